/*
 * Backs a drop-down of saved accounts. mAccounts keeps the full list given at construction and
 * mShown the subset currently displayed. onFilter rebuilds mShown by prefix and notifies the view,
 * and every position-based method reads mShown, so positions refer to the filtered list.
 * isMatchKeyWord checks the full list instead.
 */
package cn.mividor.gyyxsdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mividor.gyyxsdk.utils.RHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Cached accounts of GyEditSpinner; onFilter narrows the shown list to the accounts that start
 * with the typed text.
 */
public class GyEditSpinnerAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<String> mAccounts = new ArrayList<>();
    private final List<String> mShown = new ArrayList<>();

    public GyEditSpinnerAdapter(Context context, List<String> list) {
        mContext = context;
        // A null list gives an adapter with no accounts. The elements are copied, so later changes
        // to the caller's list are not seen.
        if (list != null) {
            mAccounts.addAll(list);
        }
        mShown.addAll(mAccounts);
    }

    @Override
    public int getCount() {
        return mShown.size();
    }

    @Override
    public Object getItem(int position) {
        return mShown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, styled only when first created. Only the text changes
        // per position.
        TextView item = (TextView) convertView;
        if (item == null) {
            item = new TextView(mContext);
            // Converts 10 dp to pixels, for example 30 px at density 3.0.
            int padding = (int) (10 * mContext.getResources().getDisplayMetrics().density);
            item.setPadding(padding, padding, padding, padding);
            item.setTextColor(mContext.getResources().getColor(RHelper.getColorResIDByName(mContext, "gy_ui_text")));
            item.setBackgroundResource(RHelper.getDrawableResIDByName(mContext, "flypig_spinner_itme_selector"));
        }
        item.setText(mShown.get(position));
        return item;
    }

    public String getItemString(int position) {
        return mShown.get(position);
    }

    //输入内容与某个缓存账号完全一致
    public boolean isMatchKeyWord(String text) {
        return mAccounts.contains(text);
    }

    /**
     * 按输入过滤账号，空串显示全部
     *
     * @return true when no account is left to show
     */
    public boolean onFilter(String keyword) {
        mShown.clear();
        for (String account : mAccounts) {
            // Null entries are skipped and startsWith is case-sensitive. An empty keyword matches
            // every non-null account, and keyword "ab" keeps "abc" but not "Abc".
            if (account != null && account.startsWith(keyword)) {
                mShown.add(account);
            }
        }
        // Called even when nothing changed, so the view always redraws after filtering.
        notifyDataSetChanged();
        return mShown.isEmpty();
    }
}
