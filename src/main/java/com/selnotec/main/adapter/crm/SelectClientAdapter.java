/*
 * Lists clients by name for selection in a RecyclerView, one row per CRMSimpleCustomData in the
 * list given to the constructor. Inflation goes through the owning activity's inflater, and click
 * handling comes from ItemClickRecyclerAdapter through the super call in onBindViewHolder.
 */
package com.selnotec.main.adapter.crm;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.objects.crm.CRMSimpleCustomData;

import java.util.ArrayList;

public class SelectClientAdapter extends ItemClickRecyclerAdapter {

    private BaseActivity activity;
    private ArrayList<CRMSimpleCustomData> clients;

    public SelectClientAdapter(BaseActivity activity, ArrayList<CRMSimpleCustomData> clients) {
        this.activity = activity;
        this.clients = clients;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The super call comes first so the base class can do its own per-row work, such as click
        // wiring, before the row's name is set.
        super.onBindViewHolder(holder, position);
        ((ClientViewHolder) holder).bind(clients.get(position));
    }

    @Override
    public View inflateItemView(ViewGroup parent, int position) {
        // Passing parent with attachToRoot false keeps the parent's layout params on the row and
        // leaves attaching the row to the RecyclerView.
        return activity.getLayoutInflater().inflate(R.layout.crm_select_client_list_item, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
        // 每个 ViewHolder 的时候调用一次，创建 view 实例
        return new ClientViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // The client list must be non-null; unlike the product adapter there is no null check
        // here.
        return clients.size();
    }

    class ClientViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;

        ClientViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.clientNameTv);
        }

        void bind(CRMSimpleCustomData data) {
            // Only the client's name is shown; the holder keeps no reference to the data it shows.
            nameText.setText(data.getCustomName());
        }

    }

}
