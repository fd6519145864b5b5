/*
 * Shown when SDK initialisation fails and offers exit or retry. Exit notifies the init listener's
 * onCancel, closes every activity in the task and ends the process. Retry hands this activity to
 * BasePresenter.checkAcceptTerms and closes only this screen.
 */
package cn.mividor.gyyxsdk.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.mividor.gyyxsdk.R;
import cn.mividor.gyyxsdk.presenter.BasePresenter;
import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.manager.GameParamManager;
import cn.mividor.gyyxsdk.utils.manager.ListenerManager;

public class GyInitFailNotificationActivity extends GyBaseActivity {
    BasePresenter presenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(GameParamManager.isScreenOrientation()){
            setContentView(RHelper.getLayoutResIDByName(this,"flypig_activity_init_fail_notification"));
        }else{
            setContentView(RHelper.getLayoutResIDByName(this,"flypig_activity_protrait_init_fail_notification"));
        }
        presenter = new BasePresenter(this);
        initView();
    }

    private void initView() {
        // Button ids come straight from R.id here, so both orientation layouts must declare these
        // exact ids.
        Button btnExit= findViewById(R.id.btn_init_fail_exit);

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onCancel runs before finishAffinity and System.exit, while the process is still
                // alive to deliver the callback.
                ListenerManager.getInitListener().onCancel();
                finishAffinity();
                System.exit(0);
            }
        });
        Button btnRetry = findViewById(R.id.btn_init_fail_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkAcceptTerms receives this activity as its context before finish() is
                // queued.
                presenter.checkAcceptTerms(GyInitFailNotificationActivity.this);
                finish();
            }
        });
    }


}
