/*
 * Shows the visits held by a CustomVisitManager in a RecyclerView, reading the count and each
 * visit from the manager. Each row shows a visit-type label, the visitor, the visit date and, for
 * one type only, the visit address. The base ItemClickRecyclerAdapter inflates rows and creates
 * holders through the two factory methods.
 */
package com.selnotec.main.adapter.crm;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.crm.CRMCustomVisit;
import com.selnotec.main.objmgr.crm.CustomVisitManager;
import com.selnotec.main.widget.crm.CRMLabelView;

public class CRMVisitAdapter extends ItemClickRecyclerAdapter{
    private CustomVisitManager dataSource;

    public CRMVisitAdapter(CustomVisitManager dataSource) {
        super();
        this.dataSource = dataSource;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        CRMVisitViewHolder viewHolder = (CRMVisitViewHolder) holder;
        viewHolder.bindData(position);
    }

    @Override
    protected View inflateItemView(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(R.layout.crm_custom_visit_list_item, null);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View v, int viewType) {
        return new CRMVisitViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // Asked of the manager on each call, so the count reflects its current contents.
        return dataSource.getVisitCount();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class CRMVisitViewHolder extends RecyclerView.ViewHolder {
        private CRMLabelView stateView;
        private TextView timeView;
        private TextView peopleView;
        private TextView locationTitleView;
        private TextView locationView;

        public CRMVisitViewHolder(View item) {
            super(item);
            stateView = item.findViewById(R.id.lvState);
            timeView = item.findViewById(R.id.tvVisitTime);
            peopleView = item.findViewById(R.id.tvVisitPeople);
            locationTitleView = item.findViewById(R.id.tvVisitLocationTitle);
            locationView = item.findViewById(R.id.tvVisitLocation);
        }

        /**
         * Type 2 shows the field-visit label and the address line; type 1 shows the phone-visit
         * label and hides the address. Any other type leaves the label and address visibility as
         * the reused holder last had them.
         */
        public void bindData(int position) {
            CRMCustomVisit data = dataSource.getVisit(position);
            if (data.getVisitType() == 2) {
                stateView.setText(R.string.field_visit);
                locationTitleView.setVisibility(View.VISIBLE);
                locationView.setVisibility(View.VISIBLE);
                // The address comes from the visit place's detailed address.
                locationView.setText(data.getVisitPlace().getDetailAddress());

            } else if (data.getVisitType() == 1) {
                stateView.setText(R.string.phone_visit);
                locationTitleView.setVisibility(View.GONE);
                locationView.setVisibility(View.GONE);
            }
            peopleView.setText(data.getVisitPerson());
            // The date is visitTime shown as yyyy-MM-dd, followed by a fixed suffix in the text
            // itself rather than a string resource.
            String timeText = TimeUtil.formatSeconds(data.getVisitTime(), "yyyy-MM-dd") + " 拜访";
            timeView.setText(timeText);
        }
    }
}
