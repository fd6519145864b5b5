/*
 * Overlay button placed on the host activity's decor view, created on the first show() and
 * afterwards only toggled between visible and gone. Each click reads the stored login type: a
 * visitor is sent to the phone-upgrade screen, and anyone else gets a dialog to log out, switch
 * account or cancel. Both logout and switch go through logout(), which hides the bar before
 * calling GyyxMobile.logout with the registered logout listener.
 */
package cn.mividor.gyyxsdk.view.floating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.mividor.gyyxsdk.GyyxMobile;
import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.manager.ListenerManager;
import cn.mividor.gyyxsdk.view.activity.GyLoginMainActivity;

/**
 * 悬浮球：游戏窗口左侧的小按钮。游客点它去升级正式账号，正式账号可注销或切换账号。
 */
public class GyFloatingBar {
    private final Activity mActivity;
    private Button mBall;

    /**
     * Private so instances come only from create(), whose type argument is not used.
     */
    private GyFloatingBar(Activity activity) {
        mActivity = activity;
    }

    /**
     * @param type the caller passes 1; there is a single kind of bar
     */
    public static GyFloatingBar create(Activity activity, int type) {
        return new GyFloatingBar(activity);
    }

    public void show() {
        // The button is built only once, so later calls skip creation and it is never added to the
        // decor view twice.
        if (mBall == null) {
            // 48 dp converted to pixels with the screen density; for example, density 2.0 gives a
            // 96 px square button.
            int size = (int) (48 * mActivity.getResources().getDisplayMetrics().density);
            mBall = new Button(mActivity);
            mBall.setPadding(0, 0, 0, 0);
            mBall.setText(RHelper.getStringResNameByName(mActivity, "gy_ui_floating_bar"));
            mBall.setTextColor(Color.WHITE);
            mBall.setBackgroundResource(RHelper.getDrawableResIDByName(mActivity, "flypig_ui_floating_bar_bg"));
            mBall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBarClick();
                }
            });
            // Added on top of the game's window content.
            ((ViewGroup) mActivity.getWindow().getDecorView()).addView(mBall,
                    new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
        }
        mBall.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // Before the first show there is no button, so hide does nothing.
        if (mBall != null) {
            mBall.setVisibility(View.GONE);
        }
    }

    private void onBarClick() {
        // The login type is read on every click, so the bar follows account changes without being
        // rebuilt.
        if ("visitor".equals(new AccountModel(mActivity).loadLoginType())) {
            // 游客升级正式账号
            mActivity.startActivity(new Intent(mActivity, GyFloatVisitorsPositivePhoneActivity.class));
            return;
        }
        // Dialog buttons: positive logs out, neutral switches account, and negative has no
        // listener and only dismisses.
        new AlertDialog.Builder(mActivity)
                .setTitle(RHelper.getStringResNameByName(mActivity, "gy_ui_floating_title"))
                .setPositiveButton(RHelper.getStringResNameByName(mActivity, "gy_ui_logout"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                })
                .setNeutralButton(RHelper.getStringResNameByName(mActivity, "gy_ui_switch_account"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The next login completes through the game's login listener; a cancelled
                        // or failed one is not reported to it.
                        ListenerManager.isSwitchAccount = true;
                        logout();
                        mActivity.startActivity(new Intent(mActivity, GyLoginMainActivity.class));
                    }
                })
                .setNegativeButton(RHelper.getStringResNameByName(mActivity, "gy_ui_cancel"), null)
                .show();
    }

    //清除账号、隐藏悬浮球，并通知注销监听
    private void logout() {
        hide();
        GyyxMobile.getInstance().logout(ListenerManager.getLogoutListener(), mActivity);
    }
}
