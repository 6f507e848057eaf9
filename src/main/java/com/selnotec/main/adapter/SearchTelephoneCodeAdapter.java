/*
 * Backs a RecyclerView of country names with their telephone codes, taken by position from a
 * HashList that callers supply through setData. Until data is set the list shows nothing: the
 * count is zero, getItem returns null and binding a null entry leaves the row untouched. release
 * drops the inflater, data and parent references.
 */
package com.selnotec.main.adapter;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.other.NameIndexEntry;

public class SearchTelephoneCodeAdapter extends ItemClickRecyclerAdapter {

    private HashList<String, NameIndexEntry> data = null;
    private RecyclerView recyclerView = null;
    private LayoutInflater inflater;

    public SearchTelephoneCodeAdapter(BaseActivity activity) {
        this.inflater = activity.getLayoutInflater();
    }

    public void release() {
        inflater = null;
        data = null;
        recyclerView = null;
    }

    public void setData(HashList<String, NameIndexEntry> data) {
        // The old list is cleared before it is replaced, so the previous HashList object is also
        // emptied for anything else that holds it.
        if (this.data != null) {
            this.data.clear();
        }
        this.data = data;
        this.notifyDataSetChanged();
    }

    @SuppressLint("InflateParams")
    @Override
    public View inflateItemView(ViewGroup parent, int viewType) {
        // Keeps the RecyclerView from the first inflation; later calls leave it unchanged.
        if (recyclerView == null) {
            this.recyclerView = (RecyclerView) parent;
        }
        return inflater.inflate(R.layout.item_telephone_code, null);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
        return new TelephoneCodeViewHolder(view);
    }

    @Override
    public int getItemCount() {
        AppLogger.logFatal("debugTest", "SearchTelephoneCodeAdapter(getItemCount) : " + (data == null ? 0 : data.size()));
        return data != null ? data.size() : 0;
    }

    public NameIndexEntry getItem(int position) {
        if (data == null) {
            return null;
        }
        return data.getAt(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The base class binding runs first; the row then shows the entry at this position, or
        // stays as it was when there is none.
        super.onBindViewHolder(viewHolder, position);
        TelephoneCodeViewHolder holder = (TelephoneCodeViewHolder) viewHolder;
        holder.bind(getItem(position));
    }

    class TelephoneCodeViewHolder extends RecyclerView.ViewHolder {

        TextView countryNameView;
        TextView telCodeView;

        TelephoneCodeViewHolder(View itemView) {
            super(itemView);
            this.countryNameView = itemView.findViewById(R.id.tv_country_name);
            this.telCodeView = itemView.findViewById(R.id.tv_tel_code);
        }

        void bind(NameIndexEntry entry) {
            if (entry == null) {
                return;
            }
            countryNameView.setText(entry.getName());
            // The entry's key is shown as its telephone code.
            telCodeView.setText(entry.getKey());
        }
    }
}
