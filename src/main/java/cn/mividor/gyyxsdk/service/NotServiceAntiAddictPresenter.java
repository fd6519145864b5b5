/*
 * Decides at login whether the player may enter. It loads AntiConfigInfo for the stored token and
 * calls one callback method on every path. A 400 failure closes the game, and any other failure
 * lets the player in. On success, checkAntiConfig tests in order: anti-addiction off or unparsed
 * lets the player in, the forbidden window closes the game, a non-empty no-real-name tip sends the
 * player to real-name, and otherwise the under-18 tips are shown and the game starts.
 */
package cn.mividor.gyyxsdk.service;

import android.content.Context;
import android.text.TextUtils;

import cn.mividor.gyyxsdk.bean.AntiConfigInfo;
import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.model.GyyxModelListener;
import cn.mividor.gyyxsdk.presenter.BasePresenter;
import cn.mividor.gyyxsdk.utils.UIThreadUtil;

/**
 * 登录时的防沉迷检查（AntiConfigInfo）：禁止登录时段关闭登录，未实名去实名，其余进入游戏
 */
public class NotServiceAntiAddictPresenter extends BasePresenter {

    public interface LoginResultForAccountAndVisitorCallback {
        void gotoGame();

        void closeGame();

        /**
         * @param isDurationLimitOpened true：未实名的可玩时长已用完，必须实名
         */
        void gotoRealName(boolean isDurationLimitOpened);
    }

    public NotServiceAntiAddictPresenter(Context context) {
        super(context);
    }

    public void loginResultForAccountAndVisitor(final LoginResultForAccountAndVisitorCallback callback) {
        AccountModel accountModel = new AccountModel(mContext);
        accountModel.loadAntiConfig(accountModel.loadAccountToken(), new GyyxModelListener() {
            @Override
            public void onSuccess(String json) {
                checkAntiConfig(AntiConfigInfo.covert4Json(json), callback);
            }

            @Override
            public void onFail(int code, String body) {
                // 服务器拒绝时关闭登录；网络或服务器异常时与实名检测一样放行
                if (code == 400) {
                    callback.closeGame();
                } else {
                    callback.gotoGame();
                }
            }
        });
    }

    private void checkAntiConfig(AntiConfigInfo info, LoginResultForAccountAndVisitorCallback callback) {
        if (info == null || !info.antiAddictLogin) {
            callback.gotoGame();
            return;
        }
        // The window is half-open: a serverTime equal to the start is blocked, but one equal to
        // the end is let in.
        if (info.serverTime >= info.antiAddictForbiddenStartTime && info.serverTime < info.antiAddictForbiddenEndTime) {
            UIThreadUtil.showToast(mContext, info.antiAddictForbiddenTips);
            callback.closeGame();
            return;
        }
        // 未实名时服务器给出剩余可玩时长的提示
        if (!TextUtils.isEmpty(info.noRealnameLoginTips)) {
            UIThreadUtil.showToast(mContext, info.noRealnameLoginTips);
            // A remaining interval of zero or less, e.g. 0 seconds, means the free play time is
            // used up, so true is passed.
            callback.gotoRealName(info.antiAddictIntervalSecond <= 0);
            return;
        }
        // 未成年人：提示规则和今天下一个时间点
        String tips = info.under18LoginTips;
        if (!info.antiTimeStack.isEmpty()) {
            // peek leaves the stack unchanged, and only the top tip is appended after a newline.
            tips = tips + "\n" + info.antiTimeStack.peek().tips;
        }
        UIThreadUtil.showToast(mContext, tips);
        callback.gotoGame();
    }
}
