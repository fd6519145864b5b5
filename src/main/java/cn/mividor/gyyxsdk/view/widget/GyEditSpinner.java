/*
 * Combines an EditText with a drop-down list of cached accounts shown in a ListPopupWindow
 * anchored under the text. Every text change, typed or set from code, passes through
 * afterTextChanged. That method reports the text to the caller's Handler as what 1 or 2, filters
 * the adapter and shows or hides the popup; closing the popup posts what 4. The Handler should be
 * set before any text change or dismissal. setItemData creates the popup lazily; before it, arrow
 * taps and filtering do nothing. A token-valid flag makes deleting a character wipe the whole
 * field.
 */
package cn.mividor.gyyxsdk.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.mividor.gyyxsdk.adapter.GyEditSpinnerAdapter;
import cn.mividor.gyyxsdk.utils.LOGGER;
import cn.mividor.gyyxsdk.utils.RHelper;

import java.util.List;

public class GyEditSpinner extends RelativeLayout implements View.OnClickListener,
        AdapterView.OnItemClickListener, TextWatcher {
    private GyEditSpinnerAdapter mAdapter;
    private ListPopupWindow mListPopupWindow;
    private EditText mEditText;
    private ImageView mRightIv;
    private Animation mAnimation;
    private Animation mResetAnimation;
    /**
     * Time of the last popup dismissal, used by onClick to ignore arrow taps within 200 ms of it.
     */
    private long mPopupWindowHideTime;
    private View mRightImageTopView;
    private Handler mHandler;
    private boolean mIsTokenValid = false; //token是否有效
    /**
     * Text length after the previous change, compared with the new length to detect a deletion.
     */
    private int mInputTextLength = 0;
    /**
     * Tags the next text change as a chosen account, so afterTextChanged sends what 2 without
     * asking the adapter.
     */
    private boolean mIsSelectedCachedAccount = false;
    private Context mContext;

    public GyEditSpinner(Context context, AttributeSet set) {
        super(context, set);
        this.mContext = context;
        initView();
        initAnimation();
    }

    public void setItemData(List<String> list) {
        mAdapter = new GyEditSpinnerAdapter(mContext, list);
        setAdapter(mAdapter);
    }

    public void setText(String string) {
        // Resetting the length first keeps the deletion check from firing. With "abcdef" shown and
        // a valid token, setting "abc" would otherwise compare 6 > 3 and clear the field.
        mInputTextLength = 0;
        mIsSelectedCachedAccount = true;
        mEditText.setText(string);

    }

    public void setTextColor(int color) {
        mEditText.setTextColor(color);
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    public void setHint(String string) {
        mEditText.setHint(string);
    }

    public void setAdapter(GyEditSpinnerAdapter mAdapter) {
        this.mAdapter = mAdapter;
        setBaseAdapter(this.mAdapter);
    }

    private void initAnimation() {
        mAnimation = new RotateAnimation(0, -90,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // Both rotations take 300 ms and keep their end angle, so the arrow stays turned while the
        // popup is open and turns back on dismissal.
        mAnimation.setDuration(300);
        mAnimation.setFillAfter(true);
        mResetAnimation = new RotateAnimation(-90, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mResetAnimation.setDuration(300);
        mResetAnimation.setFillAfter(true);
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(RHelper.getLayoutResIDByName(mContext, "flypig_widget_edit_spinner"), this);
        mEditText = findViewById(RHelper.getIdResIDByName(mContext, "gy_spinner_account_edittext"));
        mRightIv = findViewById(RHelper.getIdResIDByName(mContext, "gy_spinner_expand"));    //向下箭头
        mRightImageTopView = findViewById(RHelper.getIdResIDByName(mContext, "gy_spinner_expand_above"));//点击箭头    RelativeLayout
        mRightImageTopView.setOnClickListener(this);
        // The overlay above the arrow only takes taps while the popup is shown; the overridden
        // show enables it and an item click disables it again.
        mRightImageTopView.setClickable(false);
        mRightIv.setOnClickListener(this);
        mRightIv.setRotation(90);
        mEditText.addTextChangedListener(this);
    }

    /**
     * 设置Adapter，生成PopupWindow需要一个BaseAdapter
     *
     * @param adapter
     */
    private final void setBaseAdapter(BaseAdapter adapter) {
        // The popup is built once, on the first adapter; later adapters replace the list in the
        // same popup.
        if (mListPopupWindow == null) {

            initPopupWindow();
        }
        mListPopupWindow.setAdapter(adapter);
    }

    //初始化 PopupWindow
    private void initPopupWindow() {
        mListPopupWindow = new ListPopupWindow(mContext) {
            @Override
            public void show() {
                super.show();
                mRightImageTopView.setClickable(true);
            }

            @Override
            public void dismiss() {
                super.dismiss();
            }
        };
        mListPopupWindow.setOnItemClickListener(this);
        mListPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mListPopupWindow.setPromptPosition(ListPopupWindow.POSITION_PROMPT_BELOW);//设置提示的显示方向
        mListPopupWindow.setWidth(LayoutParams.WRAP_CONTENT);
        mListPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        mListPopupWindow.setAnchorView(mEditText);//设置PopuWindow组件锚点，以该组件的左下角或右下角位置为起点
        Drawable drawable = mContext.getResources().getDrawable(RHelper.getDrawableResIDByName(mContext, "flypig_spinner_itme_selector"));
        mListPopupWindow.setListSelector(drawable);
        mListPopupWindow.setBackgroundDrawable(null);
        // Every dismissal records the time, rotates the arrow back and posts what 4, so mHandler
        // must already be set.
        mListPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPopupWindowHideTime = System.currentTimeMillis();
                mRightIv.startAnimation(mResetAnimation);
                Message msg = mHandler.obtainMessage();
                msg.what = 4;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 点击右侧箭头
     *
     * @param v view
     */
    @Override
    public final void onClick(View v) {
        // The 200 ms guard stops a tap that just closed the popup from reopening it at once. The
        // empty filter is applied first, and showPopWindow then shows the popup whenever an
        // adapter exists, whatever onFilter returned.
        if (System.currentTimeMillis() - mPopupWindowHideTime > 200 && mAdapter != null
                && mListPopupWindow != null) {
            showFilterData("");
            mRightIv.startAnimation(mAnimation);
            showPopWindow();
        }
    }

    /**
     * 点击PopupWindow的ListView时回调
     *
     * @param parent   AdapterView
     * @param view     view
     * @param position position
     * @param id       id
     */

    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
                                  int position, long id) {
        try {
            // The flags are set before setText because setText runs afterTextChanged at once; they
            // make that pass send what 2 and skip the deletion wipe. That pass may reopen the
            // popup through showFilterData, so dismiss comes last.
            mIsSelectedCachedAccount = true;
            mInputTextLength = 0;
            GyEditSpinnerAdapter adapt = (GyEditSpinnerAdapter) parent.getAdapter();
            String accountString = adapt.getItemString(position);
            mEditText.setText(accountString);
            mRightImageTopView.setClickable(false);
            mListPopupWindow.dismiss();
        } catch (Exception e) {
            LOGGER.info(e);
        }
    }

    /**
     * 显示PopupWindow,
     */
    private void showPopWindow() {
        if (mListPopupWindow != null && mAdapter != null) {
            mListPopupWindow.show();
        } else {//空数据隐藏
            if (mListPopupWindow != null)
                mListPopupWindow.dismiss();
        }
    }

    public void setDropDownIconShowState(int dropDownShow) {
        mRightIv.setVisibility(dropDownShow);
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * TextWatcher中的方法，在文本改变后回调
     *
     * @param editable 被编辑的Editable
     */
    @Override
    public final void afterTextChanged(Editable editable) {
        try {
            // With a valid token, any shrink wipes the field, for example length 8 to 7 after one
            // backspace. setText("") runs this method again with mInputTextLength at 0, so that
            // pass only reports the empty text and closes the popup. The token flag stays false
            // afterwards.
            if (mInputTextLength > editable.length() && mIsTokenValid) {
                mInputTextLength = 0;
                mIsTokenValid = false;
                mEditText.setText("");
                return;
            }
            // what 2 marks a picked account or text the adapter matches by isMatchKeyWord; what 1
            // is any other text. The flag is cleared here, so only one change counts as picked.
            if (mIsSelectedCachedAccount
                    || (mAdapter != null && mAdapter.isMatchKeyWord(editable.toString()))) {
                mIsSelectedCachedAccount = false;
                Message msg = mHandler.obtainMessage();
                msg.what = 2;
                msg.obj = editable.toString();
                mHandler.sendMessage(msg);
            } else {
                Message msg = mHandler.obtainMessage();
                msg.what = 1;
                msg.obj = editable.toString();
                mHandler.sendMessage(msg);
            }
            mInputTextLength = editable.length();
            String actul = editable.toString();
            // Empty text closes the popup; otherwise the list is filtered by the text.
            if (TextUtils.isEmpty(actul) || mInputTextLength == 0) {
                dismiss();
            } else {
                showFilterData(actul);
            }
            // Puts the cursor at the end, which matters after text is set from code.
            mEditText.setSelection(actul.length());
        } catch (Exception e) {
            LOGGER.info(e);
        }
    }

    public EditText getmEditText() {
        return mEditText;
    }

    /**
     * TextWatcher中的方法，在文本改变前回调
     *
     * @param s     CharSequence
     * @param start start
     * @param count count
     * @param after after
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count,
                                        int after) {
    }

    /**
     * TextWatcher中的方法，在文本改变时回调
     *
     * @param s      CharSequence
     * @param start  start
     * @param before before
     * @param count  count
     */
    @Override
    public final void onTextChanged(CharSequence s, int start, int before,
                                    int count) {
    }

    /**
     * While true, the next deletion clears the whole field; afterTextChanged sets it back to false
     * when that happens.
     */
    public void setTokenValidState(boolean isValid) {
        mIsTokenValid = isValid;
    }

    private void showFilterData(String value) {
        // With no popup or no adapter there is nothing to filter, so any popup is closed. onFilter
        // returning true closes the popup; false shows it if not already shown.
        if (mListPopupWindow == null || mAdapter == null) {
            if (mListPopupWindow != null)
                mListPopupWindow.dismiss();
        } else if (mAdapter.onFilter(value)) {
            mListPopupWindow.dismiss();
        } else {
            if (!mListPopupWindow.isShowing())
                mListPopupWindow.show();
        }
    }

    public void dismiss() {
        if (mListPopupWindow != null)
            mListPopupWindow.dismiss();
    }
}
