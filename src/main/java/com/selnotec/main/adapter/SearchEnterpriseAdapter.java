/*
 * Lists enterprises found by a search in a RecyclerView, reading each one by position from an
 * EnterpriseSearchManager. Each row shows an icon, the name, a prefixed enterprise number and an
 * apply button. The button's state depends on whether the current user already belongs to that
 * enterprise and on the enterprise's apply state. Button clicks go to an optional
 * OnEnterpriseApplyListener, which callers may set at any time because it is read when the click
 * happens.
 */
package com.selnotec.main.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objects.other.SearchedEnterprise;
import com.selnotec.main.objmgr.list.EnterpriseSearchManager;
import com.selnotec.main.viewData.UserViewData;

import java.text.MessageFormat;

public class SearchEnterpriseAdapter extends ItemClickRecyclerAdapter{

    private EnterpriseSearchManager data;
    /**
     * Null until setItemClickListener is called; clicks made while it is null do nothing.
     */
    private OnEnterpriseApplyListener listener = null;
    private BaseActivity activity;

    public SearchEnterpriseAdapter(BaseActivity activity, EnterpriseSearchManager data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        EnterpriseViewHolder enterpriseViewHolder = (EnterpriseViewHolder) viewHolder;
        enterpriseViewHolder.bind(position);
    }

    @Override
    public View inflateItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(activity).inflate(R.layout.item_enterprise, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
        return new EnterpriseViewHolder(view);
    }

    //企业列表，申请加入组织机构接口
    public interface OnEnterpriseApplyListener{
        /**
         * Called with the enterprise of the row whose apply button was pressed.
         */
        void onApply(SearchedEnterprise entity);
    }

    public void setItemClickListener(OnEnterpriseApplyListener listener){
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return data.getCount();
    }

    class EnterpriseViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView nameView;
        private TextView idView;
        private Button applyButton;
        private View lineView;

        EnterpriseViewHolder(View view) {
            super(view);

            nameView = view.findViewById(R.id.tv_group_name);
            idView = view.findViewById(R.id.tv_group_id);
            applyButton = view.findViewById(R.id.btn_operate);
            iconView = view.findViewById(R.id.iv_group_head);
            applyButton.setVisibility(View.VISIBLE);
            lineView = view.findViewById(R.id.v_line);

        }

        void bind(int position){

            final SearchedEnterprise enterprise = data.getEnterprise(position);
            AppLogger.logFatal("debugTest", "YGD SearchViewHolder(setSearchViewData) : url=" + enterprise.getIcon());
            // An empty icon URL falls back to the bundled default image instead of going to the
            // image engine.
            if (TextUtils.isEmpty(enterprise.getIcon())) {
                this.iconView.setImageResource(R.drawable.ic_default_enterprise);
            } else {
                MainApp.getInstance().getImageEngine().loadUriHead(activity, iconView, Uri.parse(enterprise.getIcon()));
            }
            this.nameView.setText(enterprise.getName());
            // An id of -1 prints as an empty string, so the row shows only the number prefix; an
            // id of 1024 would show the prefix followed by 1024.
            String enterpriseId = enterprise.getEnterpriseId() == -1 ? "" : String.valueOf(enterprise.getEnterpriseId());
            idView.setText(MessageFormat.format("{0}{1}", activity.getStringRes(R.string.enterprise_number_prefix), enterpriseId));
            // A new click listener is set on every bind so a recycled button reports the
            // enterprise now in its row.
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onApply(enterprise);
                    }
                }
            });

            //当前用户已在该企业时，禁用申请按钮
            UserViewData currentUser = activity.getMainApp().getUserViewData();
            // With no current user, the button keeps whatever enabled state and text it had from
            // earlier binds.
            if (currentUser != null) {
                if (currentUser.containsDay(enterprise.getEnterpriseId())) {
                    applyButton.setEnabled(false);
                    applyButton.setText(R.string.has_been_in_enterprise);
                } else {
                    applyButton.setEnabled(true);
                    // State 1 offers to cancel an existing application; any other state offers to
                    // apply.
                    applyButton.setText(enterprise.getState() == 1 ? R.string.cancel_apply : R.string.apply_for_cogroup);
                }
            }

            // The divider is hidden only under the last row.
            lineView.setVisibility(position == data.getCount() - 1 ? View.GONE : View.VISIBLE);
        }
    }
}
