/*
 * Inflates the title-bar layout into itself and keeps the title text and left back view. Pages set
 * the title and supply a back handler through the nested interface.
 */
package cn.mividor.gyyxsdk.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.mividor.gyyxsdk.utils.RHelper;

/**
 * Title bar of the floating screens: a back control on the left and a centred title.
 */
public class FloatCustToolbar extends FrameLayout {
    private TextView mTvTitle;
    private View mLeftBack;

    public FloatCustToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(RHelper.getLayoutResIDByName(context, "flypig_ui_title_bar"), this);
        mTvTitle = findViewById(RHelper.getIdResIDByName(context, "tv_title_txt"));
        mLeftBack = findViewById(RHelper.getIdResIDByName(context, "ll_back_for_left"));
    }

    public void setTitleText(String title) {
        mTvTitle.setText(title);
    }

    /**
     * Each call wraps the given listener in a new click listener, replacing the previous one, and
     * the clicked back view is passed on.
     */
    public void setOnLeftImageClickListener(final OnLeftImageClickListener listener) {
        mLeftBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onImageClick(v);
            }
        });
    }

    public interface OnLeftImageClickListener {
        void onImageClick(View v);
    }
}
