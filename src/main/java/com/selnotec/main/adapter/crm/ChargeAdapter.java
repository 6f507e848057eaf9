/*
 * Shows the names of chosen people from a HashList as plain text rows. The onCreateViewHolder
 * override only delegates to the base adapter, which inflates through inflateItemView and builds
 * the holder through createViewHolder, which in turn calls newHolder. onBindViewHolder looks up
 * the entry at the position and sets its name; it does not call the base adapter's bind.
 */
package com.selnotec.main.adapter.crm;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.crm.ChargeMenBean;

public class ChargeAdapter extends ItemClickRecyclerAdapter {

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
        return newHolder(itemView, viewType);
    }

    class ChargeViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;

        public ChargeViewHolder(View view) {
            super(view);

            nameText = (TextView)view.findViewById(R.id.tvChooseName);
        }

        public void setName(String name) {
            nameText.setText(name);
        }
    }

    /**
     * The reference is final, so the adapter always reads this same HashList, though its contents
     * may change.
     */
    private final HashList<String, ChargeMenBean> chargeMen;

    public ChargeAdapter(HashList<String, ChargeMenBean> chargeMen) {
        this.chargeMen = chargeMen;
    }

    @Override
    protected View inflateItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_item_already_choose_charge, null);
    }

    /**
     * Protected so a subclass can supply its own holder. onBindViewHolder casts to
     * ChargeViewHolder, so any replacement must extend it.
     */
    protected ChargeViewHolder newHolder(View itemView, int viewType) {
        return new ChargeViewHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChargeViewHolder chargeHolder = (ChargeViewHolder)holder;
        chargeHolder.setName(chargeMen.getAt(position).getName());
    }

    @Override
    public int getItemCount() {
        return chargeMen.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions, so an id follows the index, not the person.
        return position;
    }


}
