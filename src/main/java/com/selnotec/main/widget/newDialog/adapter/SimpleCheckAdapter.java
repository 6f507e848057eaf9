/*
 * Lists rows with a main label and a smaller sub-label, and puts a check icon on the row whose id
 * equals selectedId. A tap reports that row's id and closes the dialog. Rows are keyed by the ids
 * in labels: keyAt turns a position into an id, and subLabels is read at the same position. Taps
 * are handled only when an index listener is given. The checked flag set by a tap also makes the
 * next bind of the last row dismiss the dialog if it is still showing.
 */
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

public class SimpleCheckAdapter extends ItemClickRecyclerAdapter {

    private HashList<Integer, String> labels = null;
    private HashList<Integer, String> subLabels = null;
    /**
     * Id of the checked row; -1 checks no row unless some key is -1.
     */
    private int selectedId = -1;
    private BaseActivity activity = null;
    private CommonDialog.IndexListener listener = null;
    private CommonDialog dialog;
    /**
     * Set by the first tap and never reset afterwards.
     */
    private boolean checked;

    public SimpleCheckAdapter(final CommonDialog editDialog, BaseActivity activity, HashList<Integer, String> labels,
                              HashList<Integer, String> subLabels, int selectedId,
                              CommonDialog.IndexListener listener) {
        this.activity = activity;
        this.labels = labels;
        this.subLabels = subLabels;
        this.selectedId = selectedId;
        this.listener = listener;
        this.dialog=editDialog;

        // Without a listener no click handler is installed, so the rows only display.
        if (this.listener != null) {
            setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int index) {
                    // Stores the tapped id, marks that a choice was made, redraws so the check
                    // moves, then reports the id and closes the dialog.
                    Integer itemId = SimpleCheckAdapter.this.labels.keyAt(index);
                    SimpleCheckAdapter.this.selectedId = itemId;
                    checked=true;
                    notifyDataSetChanged();

                    if (SimpleCheckAdapter.this.listener != null) {
                        SimpleCheckAdapter.this.listener.onIndexSelected(itemId);
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            });
        }
    }

    @Override
    public View inflateItemView(ViewGroup parent, int viewType) {
        return activity.getLayoutInflater().inflate(R.layout.dialog_simple_check_item, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
        return new SimpleCheckAdapter.SimpleCheckViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // Only labels decides the row count. subLabels must have at least as many entries, because
        // onBindViewHolder reads it at the same positions.
        return labels == null ? 0 : labels.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        SimpleCheckAdapter.SimpleCheckViewHolder viewHolder = (SimpleCheckAdapter.SimpleCheckViewHolder)holder;

        Integer bigId = SimpleCheckAdapter.this.labels.keyAt(position);
        Integer smallId=SimpleCheckAdapter.this.subLabels.keyAt(position);
        viewHolder.bigText.setText(SimpleCheckAdapter.this.labels.get(bigId));
        viewHolder.smallText.setText(SimpleCheckAdapter.this.subLabels.get(smallId));

        // keyAt gives an Integer that unboxes for the == against the int selectedId, so ids
        // compare by value.
        viewHolder.checkIcon.setVisibility(SimpleCheckAdapter.this.labels.keyAt(position)
                == SimpleCheckAdapter.this.selectedId ? View.VISIBLE : View.GONE);

        // 选中后刷新到最后一项时关闭对话框
        if(position==SimpleCheckAdapter.this.labels.size()-1) {
            // A second dismiss path after a tap; the isShowing check keeps it from acting once the
            // click handler has already closed the dialog.
            if (checked) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    class SimpleCheckViewHolder extends RecyclerView.ViewHolder {
        TextView bigText;
        TextView smallText;
        ImageView checkIcon;

        SimpleCheckViewHolder(View itemView) {
            super(itemView);
            bigText = (TextView) itemView.findViewById(R.id.tv_big_item);
            smallText=(TextView)itemView.findViewById(R.id.tv_small_item);
            checkIcon = (ImageView)itemView.findViewById(R.id.iv_check);
        }
    }
}
