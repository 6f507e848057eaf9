/*
 * Shows the orders held by a CustomOrderManager in a RecyclerView, one row each with the business
 * name, returned and predicted amounts, and a status label. The count and each row come straight
 * from the manager, and the base ItemClickRecyclerAdapter inflates rows and creates holders
 * through the two factory methods.
 */
package com.selnotec.main.adapter.crm;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.objects.crm.createOrEdit.CRMOrderItemData;
import com.selnotec.main.objmgr.crm.CustomOrderManager;
import com.selnotec.main.widget.crm.CRMLabelView;

public class CRMOrderAdapter extends ItemClickRecyclerAdapter {
    private CustomOrderManager dataSource;

    public CRMOrderAdapter(CustomOrderManager dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        CRMOrderViewHolder viewHolder = (CRMOrderViewHolder) holder;
        viewHolder.bindData(position);
    }

    @Override
    @SuppressLint("InflateParams")
    public View inflateItemView(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(R.layout.item_crm_order, null);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View v, int viewType) {
        return new CRMOrderViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // Asked of the manager on each call, so the count reflects its current contents.
        return dataSource.getOrderCount();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class CRMOrderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Package-private fields, set once in the constructor from the item_crm_order layout.
         */
        CRMLabelView stateView;
        TextView nameView;
        TextView moneyView;

        CRMOrderViewHolder(View item) {
            super(item);
            stateView = item.findViewById(R.id.tvBusinessState);
            nameView = item.findViewById(R.id.tvContractName);
            moneyView = item.findViewById(R.id.tvPaybackContractMoney);
        }

        void bindData(int position) {
            // With no order at this position, the holder keeps whatever it last showed.
            CRMOrderItemData data = dataSource.getOrder(position);
            if (data == null) {
                return;
            }
            nameView.setText(data.getBusinessName());
            // Joins the returned amount and the predicted sale number with a slash, for example
            // 300 and 1000 become "300/1000".
            String moneyText = data.getReturnedMoney() + "/" + data.getPredictSaleNum();
            moneyView.setText(moneyText);
            // The label's look is chosen from both the order state and the business switch flag.
            stateView.applyStatus(data.getState(), data.isBusinessSwitch());
        }
    }
}
