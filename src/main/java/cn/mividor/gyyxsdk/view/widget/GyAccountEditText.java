/*
 * Builds an account input field as a compound view. It inflates one of two layouts depending on
 * GameParamManager.isScreenOrientation(), then holds both a plain EditText and a GyEditSpinner.
 * Focus on either input tints the same left icon. The plain field is the one in use until
 * setShowPhoneEditText switches to the spinner and fills it from a list. The handler and token
 * flag are passed on to the spinner, which posts its messages to that handler.
 */
package cn.mividor.gyyxsdk.view.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.manager.GameParamManager;

import java.util.List;

public class GyAccountEditText extends RelativeLayout {

    private RelativeLayout layout=null;
    ImageView mImgEditLeft;
    ImageView mImgEditRight;
    RelativeLayout mRlEditRight;
    String onFoucusImgRes;
    String noFoucusImgRes;
    EditText mEtEditText;
    GyEditSpinner mSpAccount;
    boolean mIsTokenValid = false;
    Handler mHandler;

    public GyAccountEditText(Context context) {
        this(context, null);
    }

    public GyAccountEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GyAccountEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        // inflate with a non-null root attaches the layout under this view and returns this view,
        // so layout is this; the null check only matters on a repeat call.
        if (layout==null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (GameParamManager.isScreenOrientation()){
                layout = (RelativeLayout) inflater.inflate(RHelper.getLayoutResIDByName(context,"flypig_widget_account_edittext"),this);
            }
            else {
                layout = (RelativeLayout) inflater.inflate(RHelper.getLayoutResIDByName(context,"flypig_protrait_widget_account_edittext"),this);
            }
        }
        mImgEditLeft= layout.findViewById(RHelper.getIdResIDByName(context,"gy_edittext_img_left"));
        mImgEditRight= layout.findViewById(RHelper.getIdResIDByName(context,"gy_img_edittext_right"));
        mRlEditRight= layout.findViewById(RHelper.getIdResIDByName(context,"gy_rl_edittext_right"));
        mEtEditText= layout.findViewById(RHelper.getIdResIDByName(context,"gy_account_et_edittext"));
        mEtEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setAccountIconFocusState(context, hasFocus);//设置账号图标的焦点状态
            }
        });

        // Looked up on this directly, which works because layout and this are the same view.
        mSpAccount = findViewById(RHelper.getIdResIDByName(context, "edit_sp_account"));
        // The spinner's inner EditText shares the left icon, so focus in either field tints it.
        mSpAccount.getmEditText().setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setAccountIconFocusState(context, hasFocus);//设置账号图标的焦点状态
            }
        });
    }

    /**
     * 设置账号图标的焦点状态
     * @param context
     * @param hasFocus
     */
    private void setAccountIconFocusState(Context context, boolean hasFocus) {
        if(hasFocus) {
            int on_color=getResources().getColor(RHelper.getColorResIDByName(context,"gyyx_button_on"));
            mImgEditLeft.setColorFilter(on_color);
        }else {
            int off_color = getResources().getColor(RHelper.getColorResIDByName(context, "gyyx_button_off"));
            mImgEditLeft.setColorFilter(off_color);
        }
    }

    public void setEditHint(String string){
        mEtEditText.setHint(string);
    }

    public String getEditTextTxt() {
        // Concatenating with an empty string turns the Editable into a String.
        return mEtEditText.getText() + "";
    }

    public String getSpinnerText() {
        return mSpAccount.getText();
    }

    public void setEditImeOptions(int actionid){
        mEtEditText.setImeOptions(actionid);
    }

    /**
     * Only hides the left icon; nothing here makes it visible again.
     */
    public void setImgEditLeftVisibility(){
        mImgEditLeft.setVisibility(View.GONE);
    }

    public void setShowPhoneEditText(List<String> accountList, String hintStr){

        // After this call the input is read with getSpinnerText, and getEditTextTxt reads the
        // hidden field.
        mSpAccount.setVisibility(View.VISIBLE);
        mEtEditText.setVisibility(View.GONE);
        mSpAccount.setHint(hintStr);
        // A non-empty list puts its first entry into the spinner and shows the drop-down arrow. A
        // null or empty list leaves the text alone and hides the arrow with INVISIBLE, which keeps
        // its space. The spinner's setText marks the text as a picked account, so the spinner
        // posts a message to its handler; call setHandler before this.
        if (accountList != null && accountList.size() > 0){
            mSpAccount.setText(accountList.get(0));
            mSpAccount.setItemData(accountList);
            mSpAccount.setDropDownIconShowState(View.VISIBLE);
        }
        else
            mSpAccount.setDropDownIconShowState(View.INVISIBLE);
    }

    /**
     * Stored here and passed to the spinner, which sends its what 1, 2 and 4 messages to it.
     */
    public void setHandler(Handler handler){
        mHandler = handler;
        mSpAccount.setHandler(handler);
    }

    /**
     * Stored here and forwarded; the spinner uses the flag to wipe its text when a character is
     * deleted.
     */
    public void setTokenValidState(boolean isValid){
        mIsTokenValid = isValid;
        mSpAccount.setTokenValidState(isValid);
    }

    public void dismiss(){
        if (mSpAccount != null)
            mSpAccount.dismiss();
    }
}
