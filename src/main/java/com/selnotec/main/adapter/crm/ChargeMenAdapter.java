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
import com.selnotec.main.objects.crm.ChargeMenBean;

/**
 * Everyone who can be put in charge, grouped under role header rows (which cannot be selected).
 * A selected person's row is checked.
 */
public class ChargeMenAdapter extends ItemClickRecyclerAdapter {
    private final HashList<String, ChargeMenBean> allMen;
    private final HashList<String, ChargeMenBean> selectedMen;

    public ChargeMenAdapter(BaseActivity activity, HashList<String, ChargeMenBean> allMen, HashList<String, ChargeMenBean> selectedMen) {
        this.allMen = allMen;
        this.selectedMen = selectedMen;
    }

    @Override
    public int getItemCount() {
        return allMen.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ChargeMenBean man = allMen.getAt(position);
        TextView option = (TextView) holder.itemView.findViewById(R.id.tvOption);
        option.setText(man.getName());
        option.setTextColor(holder.itemView.getResources().getColor(man.isCanSelect() ? R.color.black : R.color.text_gray));
        holder.itemView.findViewById(R.id.ivOptionSelected).setVisibility(
                man.isCanSelect() && selectedMen.containsKey(man.getUid()) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected View inflateItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_screen_option, parent, false);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
        return new RecyclerView.ViewHolder(view) {
        };
    }
}
