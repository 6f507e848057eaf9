package com.selnotec.main.adapter.crm;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.crm.CRMCustomViewData;
import com.selnotec.main.processPM.CrmProcessMessage;
import com.selnotec.main.widget.crm.CRMLabelView;

/**
 * Customer rows: name, person in charge and state. A list reply carries only ids, so a row whose
 * customer is not filled yet asks the service for it once (sub-command 32); the answer updates the
 * shared object and the row is notified.
 */
public class CRMCustomListAdapter extends ItemClickRecyclerAdapter {
    private final BaseActivity activity;
    private final int enterpriseId;
    private final HashList<Integer, CRMCustomViewData> customs;

    public CRMCustomListAdapter(BaseActivity activity, int enterpriseId, HashList<Integer, CRMCustomViewData> customs) {
        this.activity = activity;
        this.enterpriseId = enterpriseId;
        this.customs = customs;
    }

    protected CRMCustomViewData getCustom(int position) {
        return customs.getAt(position);
    }

    @Override
    public int getItemCount() {
        return customs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        CRMCustomViewData data = getCustom(position);
        if (data == null) {
            return;
        }
        if (!data.isInit() && !data.isRequest()) {
            data.setRequest();
            CrmProcessMessage pm = CrmProcessMessage.create(32);
            pm.setValue1(enterpriseId);
            pm.setIndexedValue8(0, data.getId());
            activity.addTask(pm);
        }
        ((CustomHolder) holder).bind(data);
    }

    @Override
    protected View inflateItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crm_custom_list, parent, false);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
        return new CustomHolder(view);
    }

    private static class CustomHolder extends RecyclerView.ViewHolder {
        private final TextView nameText;
        private final TextView chargeText;
        private final CRMLabelView stateView;

        CustomHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.tvCustomName);
            chargeText = (TextView) view.findViewById(R.id.tvCustomChargeName);
            stateView = (CRMLabelView) view.findViewById(R.id.tvCustomState);
        }

        void bind(CRMCustomViewData data) {
            nameText.setText(data.getCustomNameForShow(true));
            chargeText.setText(data.getChargeName());
            stateView.setColorAndTextRes(R.color.screen_title_unselect, data.getCustomStateShow());
        }
    }
}
