/*
 * Builds an SMS code input field with a send button and a countdown. Tapping the button only
 * forwards to the listener given to setOnSendClick. startTimer, called separately, disables the
 * button and runs a java.util.Timer. Its ticks are posted to the UI thread to count down the
 * button text and, at zero, restore a retry label and re-enable the button.
 */
package cn.mividor.gyyxsdk.view.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.UIThreadUtil;
import cn.mividor.gyyxsdk.utils.manager.GameParamManager;

import java.util.Timer;
import java.util.TimerTask;

public class GyCheckSmsCodeEditText extends RelativeLayout {
    Button mBtnSendSmsCode;
    ImageView mImgEditLeft;
    ImageView mImgEditRight;
    RelativeLayout mRlEditRight;
    String onFoucusImgRes;
    String noFoucusImgRes;
    private RelativeLayout layout = null;
    OnClickListener listener;
    EditText mEtEditText;
    Context mContext;
    public GyCheckSmsCodeEditText(Context context) {
        super(context);
        init(context);
    }

    public GyCheckSmsCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GyCheckSmsCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext=context;
        // layout is null here on every constructor call, so inflation always runs; inflate with
        // this as root returns this.
        if (layout==null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (GameParamManager.isScreenOrientation()){
                layout = (RelativeLayout) inflater.inflate(RHelper.getLayoutResIDByName(context,"flypig_widget_check_code_edittext"),this);
            }
            else {
                layout = (RelativeLayout) inflater.inflate(RHelper.getLayoutResIDByName(context,"flypig_protrait_widget_check_code_edittext"),this);
            }
        }
        mImgEditLeft= layout.findViewById(RHelper.getIdResIDByName(context,"gy_edittext_img_left"));
        mImgEditRight= layout.findViewById(RHelper.getIdResIDByName(context,"gy_img_edittext_right"));
        mRlEditRight= layout.findViewById(RHelper.getIdResIDByName(context,"gy_rl_edittext_right"));
        mEtEditText= layout.findViewById(RHelper.getIdResIDByName(context,"gy_et_edittext"));
        // Restricts the keyboard and input to digits.
        mEtEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        mBtnSendSmsCode= layout.findViewById(RHelper.getIdResIDByName(context,"gy_btn_check_code"));
        mEtEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    int on_color=getResources().getColor(RHelper.getColorResIDByName(mContext,"gyyx_button_on"));
                    mImgEditLeft.setColorFilter(on_color);
                }else{
                    int off_color=getResources().getColor(RHelper.getColorResIDByName(mContext,"gyyx_button_off"));
                    mImgEditLeft.setColorFilter(off_color);
                }
            }
        });
        // setOnSendClick must be called before the button can be tapped, since the click goes
        // straight to listener with the button as the view.
        mBtnSendSmsCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);

            }
        });
    }
    public void setEditHint(String string){
        mEtEditText.setHint(string);
    }
    public void setSendSmsBtnTxt(String txt){
        mBtnSendSmsCode.setText(txt);
    }
    public String getEditTextTxt() {
        return mEtEditText.getText() + "";
    }
    public void setOnSendClick(OnClickListener listener){
        this.listener=listener;
    }
    /**
     * Countdown state shared between ticks; timerValue is read and changed only inside the
     * runnable posted to the UI thread.
     */
    Timer timer;
    int timerValue=60;

    /**
     * Making the button unclickable blocks further taps until the last tick of the countdown
     * re-enables it.
     */
    public void startTimer(){
        mBtnSendSmsCode.setClickable(false);
        compareCheckCodeBtn();
    }
    private void compareCheckCodeBtn() {//操作定时器
        timer=new Timer();
        // First tick after 100 ms, then one per second. Trace: ticks 1 to 60 show 60 down to 1,
        // leaving timerValue at 0. Tick 61 cancels the timer, shows the retry label, re-enables
        // the button and resets the value to 60 for the next run, so one run lasts about 60
        // seconds.
        timer.schedule(new MyTimer(),100,1000);
    }
    class MyTimer extends TimerTask{

        @Override
        public void run() {
            // A TimerTask runs on the timer's background thread, so the view updates are handed to
            // the UI thread.
            UIThreadUtil.runRunable(mContext, new Runnable() {
                @Override
                public void run() {
                    if (timerValue<=0){
                        timer.cancel();
                        mBtnSendSmsCode.setText("重新获取");
                        mBtnSendSmsCode.setClickable(true);
                        timerValue=60;
                    }else {
                        mBtnSendSmsCode.setText(String.valueOf(timerValue));
                        timerValue--;
                    }
                }
            });
        }
    }

}
