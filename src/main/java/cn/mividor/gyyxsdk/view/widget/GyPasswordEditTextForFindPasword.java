/*
 * Relative layout that inflates a password field and a forgot-password text. The page sets the
 * hint, reads the typed text and attaches the forgot-password handler.
 */
package cn.mividor.gyyxsdk.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mividor.gyyxsdk.utils.RHelper;

/**
 * Password field of the login screen with a "forgot password" control on its right.
 */
public class GyPasswordEditTextForFindPasword extends RelativeLayout {
    EditText mEtEditText;
    TextView mTvForgetPassword;

    public GyPasswordEditTextForFindPasword(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(RHelper.getLayoutResIDByName(context, "flypig_ui_password_find_edittext"), this);
        mEtEditText = findViewById(RHelper.getIdResIDByName(context, "gy_et_edittext"));
        mTvForgetPassword = findViewById(RHelper.getIdResIDByName(context, "gy_tv_forget_password"));
    }

    public void setEditHint(String string) {
        mEtEditText.setHint(string);
    }

    public String getEditTextTxt() {
        // Concatenating with "" turns the Editable into a String, and the text is returned
        // untrimmed.
        return mEtEditText.getText() + "";
    }

    //忘记密码
    public void setRightClickListener(OnClickListener listener) {
        // Replaces any previous click listener on the forgot-password text.
        mTvForgetPassword.setOnClickListener(listener);
    }
}
