/*
 * Shows the first login screen and sends each tap on to its handler. Account login calls
 * backAccountLoginView, visitor login and close go to GyAccountPresenter, and register opens
 * GyAccountRegisterActivity and finishes this screen. The back key cancels through the presenter
 * in the same way as the close button.
 */
package cn.mividor.gyyxsdk.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cn.mividor.gyyxsdk.presenter.account.GyAccountPresenter;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.view.interfaces.IGyBaseView;

/**
 * 登录方式首页：账号登录、游客登录、注册
 */
public class GyLoginMainActivity extends GyBaseActivity implements IGyBaseView {

    private GyAccountPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids are found by name through RHelper; an unknown name gives id 0,
        // findViewById returns null, and setting the listener then throws.
        setContentView(RHelper.getLayoutResIDByName(this, "flypig_activity_login_main"));
        // The activity is passed twice, once as the context and once as the IGyBaseView.
        mPresenter = new GyAccountPresenter(this, this);
        initEvent();
    }

    private void initEvent() {
        findViewById(RHelper.getIdResIDByName(this, "btn_login_main_account")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backAccountLoginView();
            }
        });
        findViewById(RHelper.getIdResIDByName(this, "btn_login_main_visitor")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visitor login is started by the presenter while this screen stays open.
                mPresenter.visitorLogin();
            }
        });
        findViewById(RHelper.getIdResIDByName(this, "tv_login_main_register")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GyLoginMainActivity.this, GyAccountRegisterActivity.class));
                // Finishing keeps this screen from staying under the register screen in the back
                // stack.
                finish();
            }
        });
        findViewById(RHelper.getIdResIDByName(this, "tv_login_main_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing cancels login through the presenter, the same as the back key.
                mPresenter.programCallBackCancel();
            }
        });
    }

    /**
     * 返回键取消登录
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking getRepeatCount() == 0 acts only on the first key event, so holding back does
        // not cancel more than once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            mPresenter.programCallBackCancel();
            // Returning true consumes the key, so the default back action of finishing the
            // activity does not run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
