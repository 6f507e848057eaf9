package com.selnotec.main.widget.newDialog.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.widget.newDialog.CommonDialog;

/**
 * 简单对话框的适配器定义
 */
public class SimpleAdapter extends ItemClickRecyclerAdapter {

    /**
     * Keys are item ids in display order, and keyAt maps a row index to its id.
     */
    private HashList<Integer, String> labels = null;
    private HashList<Integer, Integer> labelStates = null;
    private int maxLines = 0;
    private BaseActivity activity = null;
    private CommonDialog.IndexListener listener = null;
    private CommonDialog.PositionListener secondaryListener = null;
    private HashList<Integer, Boolean> checkStates = null;

    public SimpleAdapter(final CommonDialog dialog, BaseActivity activity,
                         HashList<Integer, String> labels,
                         HashList<Integer, Integer> labelStates,
                         HashList<Integer,Boolean>checkStates,
                         int maxLines, CommonDialog.IndexListener listener,
                         CommonDialog.PositionListener secondaryListener) {
        this.activity = activity;
        this.labels = labels;
        this.labelStates = labelStates;
        this.maxLines = maxLines;
        this.listener = listener;
        this.secondaryListener = secondaryListener;
        this.checkStates = checkStates;

        // Without an IndexListener no click handler is installed, so secondaryListener is never
        // reached either.
        if (this.listener != null) {
            setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int index) {
                    Integer itemId = SimpleAdapter.this.labels.keyAt(index);//简单弹出框某些选项可能不可选

                    // A state of 1 marks a row as not selectable. Its tap goes to
                    // secondaryListener and the dialog stays open. A missing or different state
                    // reports the id and dismisses.
                    if (labelStates == null
                            || labelStates.get(itemId) == null
                            || labelStates.get(itemId) != 1) {
                        if (SimpleAdapter.this.listener != null)
                            SimpleAdapter.this.listener.onIndexSelected(itemId);
                        dialog.dismiss();
                    } else {
                        if (SimpleAdapter.this.secondaryListener != null) {
                            SimpleAdapter.this.secondaryListener.onPositionSelected(itemId);
                        }
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        SimpleAdapter.SimpleViewHolder viewHolder = (SimpleAdapter.SimpleViewHolder)holder;

        Integer itemId = SimpleAdapter.this.labels.keyAt(position);
        viewHolder.label.setText(SimpleAdapter.this.labels.get(itemId));

        // Only state 1 is drawn gray.
        if (labelStates != null && labelStates.get(itemId) != null
                && labelStates.get(itemId) == 1) {
            viewHolder.label.setTextColor(activity.getColorRes(R.color.gray));
        }

        // true shows the unread icon and false hides it while keeping its space. With no entry the
        // icon is left as it is.
        if(checkStates!=null){
            if(checkStates.get(itemId)!=null){
                viewHolder.unreadIcon.setVisibility(checkStates.get(itemId) ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    @Override
    public View inflateItemView(ViewGroup parent, int viewType) {
        return activity.getLayoutInflater().inflate(R.layout.dialog_simple_item, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
        return new SimpleAdapter.SimpleViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    class SimpleViewHolder extends RecyclerView.ViewHolder {
        TextView label = null;
        ImageView unreadIcon = null;

        SimpleViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.tv_list_item);
            unreadIcon = (ImageView)itemView.findViewById(R.id.imageView_unread);
            if (SimpleAdapter.this.maxLines > 0) {
                label.setMaxLines(SimpleAdapter.this.maxLines);
            }
        }
    }
}
