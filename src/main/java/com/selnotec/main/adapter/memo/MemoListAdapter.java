/*
 * Renders memos in a RecyclerView with header and footer support from HeaderFooterAdapter, which
 * asks this class only for the data count, data ids and data binding. Each row shows the snapshot
 * text and a title, with a placeholder when the title is empty. A status line shows either a
 * formatted update time or a saving or waiting-to-sync message. Rows also carry a pin marker and
 * background, an optional label line and an image count. MemoListConfig controls whether labels
 * are shown, and release drops the adapter's activity reference.
 */
package com.selnotec.main.adapter.memo;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.HeaderFooterAdapter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.Memorandum;

public class MemoListAdapter extends HeaderFooterAdapter {

    private BaseActivity activity;
    private LayoutInflater inflater;

    /**
     * Memo key to memo; data positions index it with getAt in HashList order.
     */
    private HashList<Integer, Memorandum> memos;

    /**
     * Read on every bind, so a change to showLabels takes effect as rows are rebound.
     */
    private MemoListConfig config;

    public MemoListAdapter(BaseActivity activity, HashList<Integer, Memorandum> memos,
                           @NonNull MemoListConfig config) {

        this.activity = activity;
        this.inflater = activity.getLayoutInflater();

        this.memos = memos;
        this.config = config;
    }

    @Override
    public int getDataCount() {
        return memos.size();
    }

    /**
     * The position is used directly as the index into memos.
     */
    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {

        ((MemoViewHolder)holder).bind(memos.getAt(position));
    }

    @Override
    public View inflateItemView(ViewGroup parent, int viewType) {

        return inflater.inflate(R.layout.memorandum_list_item, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, int viewType) {

        // Each holder keeps the activity it was created with; holders made after release receive
        // null.
        return new MemoViewHolder(activity, view);
    }

    /**
     * Only the adapter's field is cleared; existing holders still hold their own activity
     * reference.
     */
    public void release() {
        activity = null;
    }

    @Override
    public long getDataItemId(int position) {
        // Ids are data positions, not memo keys.
        return position;
    }

    /**
     * Shared by reference; the adapter reads showLabels at bind time, and it is true by default.
     */
    public static class MemoListConfig{
        public boolean showLabels = true;
    }

    private class MemoViewHolder extends RecyclerView.ViewHolder {

        private BaseActivity activity;

        private RelativeLayout rootLayout;
        private TextView contentText;
        private TextView updateTimeText;
        private TextView labelText;
        private RelativeLayout labelLayout;
        private TextView titleText;
        private ImageView toppingIcon;
        private LinearLayout imageCountLayout;
        private TextView imageCountText;

        MemoViewHolder(BaseActivity activity, View view) {
            super(view);

            this.activity = activity;

            rootLayout = view.findViewById(R.id.rl_memo_root);
            contentText = view.findViewById(R.id.tv_memo_content);
            updateTimeText = view.findViewById(R.id.tv_memo_modify_time);
            labelText = view.findViewById(R.id.labelTv);
            labelLayout = view.findViewById(R.id.rl_label);
            titleText = view.findViewById(R.id.memoTitleTv);
            toppingIcon = view.findViewById(R.id.toppingIv);
            imageCountLayout = view.findViewById(R.id.imageCountLl);
            imageCountText = view.findViewById(R.id.imageCountTv);
        }

        void bind(Memorandum memorandum) {

            // A null memo is logged and the row keeps its previous content.
            if (memorandum == null) {
                AppLogger.logError("CCMemorandumListAdapter, MemoIndexViewHolder, memo is null.");
                return;
            }

            contentText.setText(memorandum.getSnapShots());

            int updateTime = memorandum.getUpdateTime();

            // Data state 0 shows the update time formatted as year-month-day hours:minutes; every
            // other state shows a status message instead of the time.
            if (memorandum.getDataState() == 0){

                updateTimeText.setText(TimeUtil.formatSeconds(updateTime, "yyyy-M-d HH:mm"));
                updateTimeText.setTextColor(
                        activity.getResources().getColor(R.color.memo_update_time_line));
            }
            else{
                // Integer.MAX_VALUE as update time marks a memo that is still being saved
                if (updateTime == Integer.MAX_VALUE) {

                    updateTimeText.setText(activity.getStringRes(R.string.saving_memo));
                    updateTimeText.setTextColor(
                            activity.getResources().getColor(R.color.memo_update_time_line));
                }
                else{
                    // Any other update time in a nonzero state shows the waiting-for-sync text in
                    // its own hint color, apart from the normal time color.
                    updateTimeText.setText(activity.getStringRes(R.string.wait_synchronous));
                    updateTimeText.setTextColor(
                            activity.getResources().getColor(R.color.memo_synchronous_hint));
                }
            }

            if (TextUtils.isEmpty(memorandum.getTitle())) {
                titleText.setText(R.string.no_title_memo);
            }
            else {
                titleText.setText(memorandum.getTitle());
            }

            // A positive topping time marks a pinned memo, which shows the pin icon and uses the
            // alternate white background; both are reset otherwise, so recycled rows do not carry
            // them over.
            toppingIcon.setVisibility(memorandum.getToppingTime() > 0 ? View.VISIBLE : View.GONE);
            rootLayout.setBackgroundResource(memorandum.getToppingTime() > 0 ?
                    R.drawable.cc_layout_bg_white_2 : R.drawable.cc_layout_bg_white);

            String labelListStr = memorandum.getLabelListStr();

            // Hidden when labels are turned off in config or the memo has no label text.
            labelLayout.setVisibility(
                    config.showLabels && !TextUtils.isEmpty(labelListStr) ?
                            View.VISIBLE : View.GONE);
            // The text is set even when the layout is hidden, so a recycled row never keeps
            // another memo's labels.
            labelText.setText(labelListStr);

            // A zero or negative image count hides the counter; its text is still set.
            imageCountLayout.setVisibility(memorandum.getImageCount() > 0 ? View.VISIBLE : View.GONE);
            imageCountText.setText(String.valueOf(memorandum.getImageCount()));
        }
    }
}
