/*
 * Lists labels in HashList order. Each row shows the label text and a check image that reflects
 * whether its key is in a second, selected-labels HashList. Positions map to labels through getAt
 * and keyAt, and selection is matched by key only. The inflater comes from a provider interface,
 * so the adapter holds no activity, and clear drops all three references.
 */
package com.selnotec.main.adapter.label;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.misc.HashList;

public class LabelSelectAdapter extends ItemClickRecyclerAdapter {

    private HashList<Integer, String> labels;
    /**
     * Key set of selected labels; only containsKey is used, so its values are never read.
     */
    private HashList<Integer, String> selectedLabels;

    private LayoutInflaterProvider inflaterProvider;

    public LabelSelectAdapter(HashList<Integer, String> labels, HashList<Integer, String> selectedLabels,
                              LayoutInflaterProvider inflaterProvider) {
        this.labels = labels;
        this.selectedLabels = selectedLabels;
        this.inflaterProvider = inflaterProvider;
    }

    /**
     * After this call getItemCount, binding and inflation dereference null fields, so the adapter
     * must not be used again.
     */
    public void clear(){

        labels = null;
        selectedLabels = null;
        inflaterProvider = null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        super.onBindViewHolder(holder, position);
        ((LabelViewHolder)holder).bind(position);
    }

    @Override
    public View inflateItemView(ViewGroup parent, int viewType) {
        return inflaterProvider.getInflater().inflate(R.layout.item_label_list, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
        return new LabelViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    /**
     * Maps a row position to the key at the same position in labels.
     */
    public int getLabelId(int position) {
        return labels.keyAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when labels are inserted or removed.
        return position;
    }


    /**
     * Supplies the inflater at inflation time rather than at construction.
     */
    public interface LayoutInflaterProvider {
        LayoutInflater getInflater();
    }

    class LabelViewHolder extends RecyclerView.ViewHolder {

        TextView contentText;
        ImageView selectedIcon;

        LabelViewHolder(View view) {

            super(view);

            contentText = view.findViewById(R.id.tv_content);

            selectedIcon = view.findViewById(R.id.iv_is_selected);
        }

        void bind(int position) {

            String label = labels.getAt(position);
            // An empty or null label leaves the text view's current text in place.
            if (!TextUtils.isEmpty(label)) {

                contentText.setText(label);
            }

            // Checked when the key at this position is in selectedLabels; for example, key 7 at
            // position 2 is checked if selectedLabels holds key 7.
            selectedIcon.setImageResource(selectedLabels.containsKey(labels.keyAt(position)) ?
                    R.drawable.photo_item_selected : R.drawable.photo_item_unselected);
        }
    }
}
