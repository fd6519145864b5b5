/*
 * Base class for the SDK screens. onCreate removes the title bar, makes the window full screen and
 * hides the navigation bar. The class also provides shared helpers for titles, toasts, results,
 * keyboard hiding and moving between the login screens. Each navigation helper starts the target
 * activity and then finishes the current one, so the current screen is replaced rather than
 * stacked. onDestroy asks UIThreadUtil to hide its dialog for this activity.
 */
package cn.mividor.gyyxsdk.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.mividor.gyyxsdk.utils.LogUtil;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.UIThreadUtil;

/*****
 * 功能描述：Activity基类
 *
 */
public class GyBaseActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题栏并全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideBottomUIMenuTwo();
    }

    /**
     * @param titleMsg 标题
     */
    protected void setTitleBar(String titleMsg) {
        // Requires the subclass layout to contain tv_title_txt; otherwise findViewById returns
        // null.
        TextView tvTitleTxt = findViewById(RHelper.getIdResIDByName(this, "tv_title_txt"));
        tvTitleTxt.setText(titleMsg);
    }

    /**
     * @param msg 弹框内容
     */
    public void showToastMsg(String msg) {
        UIThreadUtil.showToast(this, msg);
    }

    /**
     * 关闭Activity
     */
    public void viewFinish() {
        finish();
    }

    /**
     * 设置返回结果
     * @param resultCode
     * @param data
     */
    public void setFinishResultCodeAndIntent(int resultCode, Intent data) {
        // Only records the result; the activity still has to finish for the result to be
        // delivered.
        setResult(resultCode, data);
    }

    /**
     * 跳转到绑定手机号页面
     * @param bindingPhoneTypeFlag
     * @param canTurnNextViewStateFlag
     */
    public void showBindingPhoneView(String bindingPhoneTypeFlag, String canTurnNextViewStateFlag) {
        LogUtil.e("跳转到绑定手机号页面");
        Intent intentbindingphone = new Intent(this, GyPhoneBindingInputPhoneActivity.class);
        // Both flags travel as string extras, binding_phone_type_flag and real_name_turn_flag, for
        // the binding screen to read.
        intentbindingphone.putExtra("binding_phone_type_flag", bindingPhoneTypeFlag);
        intentbindingphone.putExtra("real_name_turn_flag", canTurnNextViewStateFlag);
        startActivity(intentbindingphone);
        finish();
    }


    /***
     * 跳转回到登录方式首页
     */
    public void backLoginModeView() {
        LogUtil.e("跳转回到登录方式首页");
        Intent intentbindingphone = new Intent(this, GyLoginMainActivity.class);
        startActivity(intentbindingphone);
        finish();
    }

    /***
     * 返回到账号登录页面
     */
    public void backAccountLoginView() {
        LogUtil.e("跳转回到登录方式首页");
        Intent intentbindingphone = new Intent(this, GyAccountLoginActivity.class);
        startActivity(intentbindingphone);
        finish();
    }

    /**
     * 关闭弹窗
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UIThreadUtil.hideDialog(this);
    }

    /**
     * 隐藏虚拟按键
     */
    public void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // On KitKat and later, the sticky immersive flags let the bars reappear on a swipe and
            // hide again by themselves, while the layout flags draw content beneath them.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
            // Also makes the navigation bar translucent when it does show.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        }
    }

    /**
     * 禁止使用虚拟按键
     */
    public void hideBottomUIMenuTwo() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Unlike hideBottomUIMenu, this sets the flags in the window's layout params, which
            // take effect only when setAttributes runs at the end.
            params.systemUiVisibility = uiOptions;
            // Bar colours can only be set from Lollipop on; both bars become transparent, and both
            // get translucent flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setNavigationBarColor(Color.TRANSPARENT);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
            window.setAttributes(params);
        }
    }

    //点击隐藏软键盘
    protected void setHideSoftKeyboard(View view) {
        // Attached to a blank background view, so tapping outside the fields dismisses the
        // keyboard.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });
    }

    protected void hideSoftKeyboard() {
        InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        if (imm != null) {
            // Uses the decor view's token, so the keyboard closes whichever field has focus; flags
            // 0 adds no extra hiding conditions.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
