/*
 * Inflates the agreement row, sets the checkbox's first state from the XML attribute, then
 * attaches a listener that forwards later changes to one page listener. Two link views open
 * GyAgreeContentActivity with a service_terms_type of user_service_protocol or
 * user_privacy_protocol. setClickOff lets pages uncheck the box in code, which reaches the page
 * listener like a user tap when the box was checked.
 */
package cn.mividor.gyyxsdk.view.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import cn.mividor.gyyxsdk.utils.RHelper;
import cn.mividor.gyyxsdk.view.activity.GyAgreeContentActivity;

/**
 * 用户协议勾选框：勾选状态变化通知页面，协议链接打开协议内容页。
 * The box starts checked unless the tag says android:checked="false".
 */
public class GyCommonUserProtocolLayout extends LinearLayout {
    private CheckBox mCbAgree;
    private OnCheckedChangeListener mListener;

    public GyCommonUserProtocolLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(RHelper.getLayoutResIDByName(context, "flypig_ui_user_protocol"), this);
        mCbAgree = findViewById(RHelper.getIdResIDByName(context, "gy_cb_user_protocol"));
        // Only android:checked is read, and the array is recycled right after that one value is
        // taken.
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.checked});
        // This initial setChecked runs before the internal listener is attached, so it is never
        // reported.
        mCbAgree.setChecked(array.getBoolean(0, true));
        array.recycle();
        // The page's listener is set after its views are bound, so changes before that are not reported.
        mCbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mListener != null) {
                    mListener.onAgreeContentChecked(isChecked);
                }
            }
        });
        setAgreeLink(context, "gy_tv_user_service", "user_service_protocol");
        setAgreeLink(context, "gy_tv_user_privacy", "user_privacy_protocol");
    }

    //协议链接：GyAgreeContentActivity 按 service_terms_type 加载服务条款或隐私协议
    private void setAgreeLink(final Context context, String idName, final String termsType) {
        findViewById(RHelper.getIdResIDByName(context, idName)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GyAgreeContentActivity.class);
                intent.putExtra("service_terms_type", termsType);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Only one page listener is kept: a later call replaces it, and null stops reporting.
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    //取消勾选
    public void setClickOff() {
        // Setting false on an already unchecked box changes nothing and reports nothing.
        mCbAgree.setChecked(false);
    }

    public interface OnCheckedChangeListener {
        void onAgreeContentChecked(boolean checked);
    }
}
