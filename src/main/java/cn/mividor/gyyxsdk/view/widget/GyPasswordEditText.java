/*
 * Builds a password input field as a compound view. It inflates one of two layouts depending on
 * GameParamManager.isScreenOrientation(), tints the left icon on focus, and turns the right-side
 * container into an eye toggle. showPassword holds the toggle state. Each tap flips it, swaps the
 * text transformation between plain and masked, keeps the cursor at the end and changes the eye
 * icon to match.
 */
package cn.mividor.gyyxsdk.view.widget;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.utils.ScreenUtil;
import cn.mividor.gyyxsdk.utils.manager.GameParamManager;

public class GyPasswordEditText extends RelativeLayout {

    private RelativeLayout layout = null;
    ImageView mImgEditLeft;
    ImageView mImgEditRight;
    RelativeLayout mRlEditRight;
    String onFoucusImgRes;
    String noFoucusImgRes;
    /**
     * False until the first tap on the eye, so the first tap always reveals the text; the field's
     * look before that tap is set by the layout.
     */
    boolean showPassword = false;
    EditText mEtEditText;
    RelativeLayout rlRight;
    private Context mContext;

    public GyPasswordEditText(Context context) {
        this(context, null);
    }

    public GyPasswordEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GyPasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init(mContext);
    }

    private void init(final Context context) {
        // layout is null on every constructor call; inflate with this as root attaches the layout
        // and returns this.
        if (layout == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (GameParamManager.isScreenOrientation()) {
                layout = (RelativeLayout) inflater.inflate(RHelper.getLayoutResIDByName(context, "flypig_widget_password_edittext"), this);
            } else {
                layout = (RelativeLayout) inflater.inflate(RHelper.getLayoutResIDByName(context, "flypig_protrait_widget_password_edittext"), this);
            }
        }
        mImgEditLeft = layout.findViewById(RHelper.getIdResIDByName(context, "gy_edittext_img_left"));
        mImgEditRight = layout.findViewById(RHelper.getIdResIDByName(context, "gy_img_edittext_right"));
        mRlEditRight = layout.findViewById(RHelper.getIdResIDByName(context, "gy_rl_edittext_right"));
        mEtEditText = layout.findViewById(RHelper.getIdResIDByName(context, "gy_et_edittext"));
        // This uses the same id as mRlEditRight, so both refer to the right-side container holding
        // the eye icon.
        rlRight = layout.findViewById(RHelper.getIdResIDByName(context, "gy_rl_edittext_right"));
        // The eye icon is shown whatever visibility the layout gives it.
        mImgEditRight.setVisibility(View.VISIBLE);
        mEtEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    int off_color = getResources().getColor(RHelper.getColorResIDByName(context, "gyyx_button_off"));
                    mImgEditLeft.setColorFilter(off_color);
                } else {
                    int on_color = getResources().getColor(RHelper.getColorResIDByName(context, "gyyx_button_on"));
                    mImgEditLeft.setColorFilter(on_color);
                }
            }
        });
        // A tap flips the state. Revealing uses HideReturnsTransformationMethod, which shows the
        // characters, and the eye_on icon; hiding goes through hidePassword.
        rlRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showPassword) {
                    hidePassword(context);
                } else {
                    showPassword = true;
                    mEtEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Moves the cursor to the end after the transformation change.
                    mEtEditText.setSelection(mEtEditText.getText().length());
                    mImgEditRight.setImageResource(RHelper.getDrawableResIDByName(context, "flypig_password_eye_on"));
                }
            }
        });
    }

    public void setEditHint(String string) {
        mEtEditText.setHint(string);
    }

    public String getEditTextTxt() {
        return mEtEditText.getText() + "";
    }

    public void setLeftImgHint() {
        mImgEditLeft.setVisibility(View.GONE);
        // The value px2dip returns for 160 is passed to setPadding, which takes pixels. Top, right
        // and bottom padding become 0, replacing any the layout set.
        mEtEditText.setPadding(ScreenUtil.px2dip(mContext, 160), 0, 0, 0);
    }

    /**
     * Masks the text with PasswordTransformationMethod and sets the eye_off icon; this method and
     * the toggle keep showPassword in step with the icon.
     */
    private void hidePassword(Context context) {
        showPassword = false;
        mEtEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mEtEditText.setSelection(mEtEditText.getText().length());
        mImgEditRight.setImageResource(RHelper.getDrawableResIDByName(context, "flypig_password_eye_off"));
    }
}
