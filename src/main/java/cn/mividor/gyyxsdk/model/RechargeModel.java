package cn.mividor.gyyxsdk.model;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;

import cn.mividor.gyyxsdk.utils.UrlEnum;

/**
 * 充值订单
 */
public class RechargeModel extends BaseModel {

    public RechargeModel(Context context) {
        super(context);
    }

    /**
     * 下单，data：orderId、amount、state
     *
     * @param rechargeInfo GyyxMobile.recharge 收到的充值信息（PAY_ORDER、PAY_SINGLE_PRICE 总价、PAY_ITEM_NAME、PAY_NUM 等）
     */
    public void createOrder(String token, Bundle rechargeInfo, GyyxModelListener glm) {
        HashMap<String, String> map = getBaseRequestMap();
        map.put("token", token);
        map.put("rechargeInfo", getJson(rechargeInfo));
        postRequest(UrlEnum.CREATE_ORDER, map, glm);
    }

    /**
     * 查询订单，data：orderId、paid
     */
    public void queryOrder(String token, String orderId, GyyxModelListener glm) {
        HashMap<String, String> map = getBaseRequestMap();
        map.put("token", token);
        map.put("orderId", orderId);
        postRequest(UrlEnum.QUERY_ORDER, map, glm);
    }
}
