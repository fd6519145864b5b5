/*
 * Shows the formal account and password passed as extras after a visitor's real-name step. Confirm
 * and the back key both go through confirm(). It opens the recharge page with the same
 * rechargeInfo when that extra exists and otherwise just closes, so both exits lead the same way.
 */
package cn.mividor.gyyxsdk.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.mividor.gyyxsdk.utils.RHelper;

/**
 * 游客实名后生成的正式账号和密码；支付流程中确认后继续支付
 */
public class GyUserRegisterInfoActivity extends GyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RHelper.getLayoutResIDByName(this, "flypig_activity_user_register_info"));
        setText("tv_formal_account", "gy_register_info_account_txt", getIntent().getStringExtra("formal_account"));
        setText("tv_formal_password", "gy_register_info_password_txt", getIntent().getStringExtra("formal_password"));
        findViewById(RHelper.getIdResIDByName(this, "btn_register_info_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    private void setText(String viewId, String formatName, String value) {
        TextView textView = findViewById(RHelper.getIdResIDByName(this, viewId));
        // A missing extra is shown as an empty string inside the format rather than as "null".
        textView.setText(String.format(RHelper.getStringResNameByName(this, formatName), value == null ? "" : value));
    }

    private void confirm() {
        // Read from the launching intent at confirm time; its presence decides whether payment
        // continues after this screen.
        Bundle rechargeInfo = getIntent().getBundleExtra("rechargeInfo");
        if (rechargeInfo != null) {
            Intent intent = new Intent(this, GyRechargeActivity.class);
            intent.putExtra("rechargeInfo", rechargeInfo);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            confirm();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
