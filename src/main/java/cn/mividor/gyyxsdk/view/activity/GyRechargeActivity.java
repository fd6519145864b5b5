/*
 * Payment screen driven by the rechargeInfo bundle. It shows the item name and unit price, and the
 * pay button creates an order through RechargeModel, then immediately queries that order. The
 * query result goes to the recharge listener from ListenerManager, as onComplete with order
 * numbers and amount, or as onError when the order is not marked paid, and the page closes either
 * way. Close and the back key report onCancel instead. Network failures leave the page open, so
 * pay can be pressed again, which creates a new order.
 */
package cn.mividor.gyyxsdk.view.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.mividor.gyyxsdk.GyyxError;
import cn.mividor.gyyxsdk.GyyxListener;
import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.model.GyyxModelListener;
import cn.mividor.gyyxsdk.model.RechargeModel;
import cn.mividor.gyyxsdk.utils.JsonUtil;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.manager.ListenerManager;
import cn.mividor.gyyxsdk.utils.third.reyun.TrackingProduct;

/**
 * 支付页：显示商品和金额，下单后查询订单，结果回调支付监听
 */
public class GyRechargeActivity extends GyBaseActivity {

    private Bundle mRechargeInfo;
    private RechargeModel mRechargeModel;
    private String mToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RHelper.getLayoutResIDByName(this, "flypig_activity_recharge"));
        mRechargeInfo = getIntent().getBundleExtra("rechargeInfo");
        // A missing bundle becomes empty so the getters below return null and 0.0 instead of
        // failing; the screen then shows an empty item name and price "0.0".
        if (mRechargeInfo == null) {
            mRechargeInfo = new Bundle();
        }
        mRechargeModel = new RechargeModel(this);
        mToken = new AccountModel(this).loadAccountToken();
        setText("tv_recharge_item", "gy_recharge_item_txt", mRechargeInfo.getString("PAY_ITEM_NAME"));
        // The double is turned into text by concatenation, so a price of 6 shows as "6.0" inside
        // the format string.
        setText("tv_recharge_price", "gy_recharge_price_txt", mRechargeInfo.getDouble("PAY_SINGLE_PRICE") + "");
        findViewById(RHelper.getIdResIDByName(this, "btn_recharge_pay")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOrder();
            }
        });
        findViewById(RHelper.getIdResIDByName(this, "tv_recharge_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelRecharge();
            }
        });
    }

    /**
     * Resources are looked up by name, and a null value is replaced by an empty string so the
     * format never prints "null".
     */
    private void setText(String viewId, String formatName, String value) {
        TextView textView = findViewById(RHelper.getIdResIDByName(this, viewId));
        textView.setText(String.format(RHelper.getStringResNameByName(this, formatName), value == null ? "" : value));
    }

    private void createOrder() {
        mRechargeModel.createOrder(mToken, mRechargeInfo, new GyyxModelListener() {
            @Override
            public void onSuccess(String json) {
                String data = JsonUtil.getStringByJson(json, "data");
                String orderId = JsonUtil.getStringByJson(data, "orderId");
                String amount = JsonUtil.getStringByJson(data, "amount");
                // amount stays a string for the result bundle and is parsed only for tracking; for
                // example "6.00" is tracked as 6.0f.
                TrackingProduct.order(orderId, Float.parseFloat(amount));
                queryOrder(orderId, amount);
            }

            @Override
            public void onFail(int code, String body) {
                // BaseModel 已提示失败信息，可重新支付或关闭
            }
        });
    }

    private void queryOrder(final String orderId, final String amount) {
        mRechargeModel.queryOrder(mToken, orderId, new GyyxModelListener() {
            @Override
            public void onSuccess(String json) {
                GyyxListener listener = ListenerManager.getRechargeListener();
                // The order counts as paid only when data.paid is the exact text "true"; any other
                // value, or a missing field, counts as unpaid.
                if ("true".equals(JsonUtil.getStringByJson(JsonUtil.getStringByJson(json, "data"), "paid"))) {
                    TrackingProduct.payment(orderId, "gyyx", Float.parseFloat(amount));
                    Bundle bundle = new Bundle();
                    bundle.putString("gyyx_order_no", orderId);
                    bundle.putString("game_order_no", mRechargeInfo.getString("PAY_ORDER"));
                    bundle.putString("rmb_yuan", amount);
                    listener.onComplete(bundle);
                } else {
                    listener.onError(new GyyxError("支付失败", "订单未支付"));
                }
                finish();
            }

            @Override
            public void onFail(int code, String body) {
                // BaseModel 已提示失败信息，可重新支付或关闭
            }
        });
    }

    private void cancelRecharge() {
        ListenerManager.getRechargeListener().onCancel();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event cancels, and the key is consumed so the default back handling
        // does not also close the page.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            cancelRecharge();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
