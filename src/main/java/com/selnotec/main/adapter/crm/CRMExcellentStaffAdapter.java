/*
 * Lists ranked staff from a HashList cache in a RecyclerView, each row a StretchableItemView that
 * expands to show that staff member's detail figures and three progress bars. The expanded row is
 * tracked by selectedPosition together with holderRef, a soft reference to the holder bound there;
 * onExpandRequested collapses the previously recorded holder before recording a new one. Detail is
 * fetched lazily: when a row is bound or expanded without detail, a CrmProcessMessage carrying the
 * enterprise id, select time and staff id is queued on the activity. The expanded and
 * pendingRefresh flags let callers defer row refreshes while a row is open, and replay them as one
 * full refresh on collapse.
 */
package com.selnotec.main.adapter.crm;

import android.annotation.SuppressLint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.filter.ExcellentStaffDetailFilter;
import com.selnotec.main.filter.ExcellentStaffFilter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.objects.crm.CRMExcellentStaff;
import com.selnotec.main.objects.crm.CRMExcellentStaffDetail;
import com.selnotec.main.processPM.CrmProcessMessage;
import com.selnotec.main.viewData.HeadViewData;
import com.selnotec.main.widget.CustomProgressBar;
import com.selnotec.main.widget.StretchableItemView;

import java.lang.ref.SoftReference;

public class CRMExcellentStaffAdapter extends ItemClickRecyclerAdapter {
    /**
     * Supplies the avatar loader for a staff id; while unset, bindData loads no avatars.
     */
    private StaffHeadLoaderProvider callback;

    /**
     * The holder currently bound to selectedPosition. It is re-pointed in bindData, because after
     * scrolling the expanded row may sit in a different holder, and in onExpandRequested; it is
     * cleared on collapse.
     */
    private SoftReference<ExcellentStaffViewHolder> holderRef;
    /**
     * Soft reference: once it is cleared, bindData stops after the title and loadDetail sends
     * nothing.
     */
    private SoftReference<BaseActivity> activityRef;
    // 该适配器对应的数据所依赖的过滤项
    private ExcellentStaffFilter filter;
    /**
     * The rows, in display order; a null cache means zero rows.
     */
    private HashList<Integer, CRMExcellentStaff> staffCache;
    // 是否已经展开，必须保证同一时间只有一个holder有展开的选项
    private boolean expanded;
    /**
     * The adapter position of the expanded row, or RecyclerView.NO_POSITION when none is expanded.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    // 是否有待执行的刷新
    private boolean pendingRefresh;
    private boolean enableDetail = true;

    public CRMExcellentStaffAdapter(BaseActivity activity, ExcellentStaffFilter filter) {
        this.activityRef = new SoftReference<>(activity);
        this.filter = filter;
    }

    public void setEnableDetail(boolean enableDetail) {
        this.enableDetail = enableDetail;
    }

    public void setItemClickListener(StaffHeadLoaderProvider callback) {
        this.callback = callback;
    }

    public int getEnterpriseId() {
        return filter.getEnterpriseId();
    }

    public void setStaffCache(HashList<Integer, CRMExcellentStaff> staffCache) {
        this.staffCache = staffCache;
    }

    public ExcellentStaffFilter getFilter() {
        return filter;
    }

    public HashList<Integer, CRMExcellentStaff> getStaffCache() {
        return staffCache;
    }

    public int getSelectTime() {
        return filter.getSelectTime();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ExcellentStaffViewHolder viewHolder = (ExcellentStaffViewHolder) holder;
        viewHolder.bindData(position);
    }

    @Override
    @SuppressLint("InflateParams")
    public View inflateItemView(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(R.layout.item_excellent_staff, null);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View v, int viewType) {
        return new ExcellentStaffViewHolder(v);
    }

    @Override
    public int getItemCount() {
        AppLogger.logFatal("crm~", "ExcellentStaffDetailAdapter,getItemCount, " + (staffCache == null ? 0 : staffCache.size()));
        return staffCache != null ? staffCache.size() : 0;
    }

    /**
     * Collapsing while a refresh is pending redraws every row at once, because only the flag is
     * kept, not the positions that updateSelected was asked to refresh.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        if (!expanded && pendingRefresh) {
            notifyDataSetChanged();
        }
    }

    /**
     * 处于展开状态时记下待刷新，否则直接处理该位置
     *
     * @param position 当前的position
     */
    public void updateSelected(int position) {
        if (expanded) {
            this.pendingRefresh = true;
        } else {
            notifyItemChanged(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface StaffHeadLoaderProvider {
        HeadViewData getHeadLoader(int staffId);
    }

    public class ExcellentStaffViewHolder extends RecyclerView.ViewHolder implements StretchableItemView.ExpandCallback {
        private int staffId;
        /**
         * The position this holder last showed; used to reset the bars when the holder is reused
         * for another row, and to ignore percent updates meant for another row.
         */
        private int boundPosition = RecyclerView.NO_POSITION;
        private StretchableItemView stretchView;
        private TextView titleView;
        private ImageView headView;
        private TextView excellentView;
        private TextView targetAmountView;
        private TextView contractAmountView;
        private TextView paymentAmountView;

        private CustomProgressBar targetBar;
        private CustomProgressBar contractBar;
        private CustomProgressBar paymentBar;

        private TextView visitCountView;
        private TextView clientCountView;
        private TextView completionView;

        ExcellentStaffViewHolder(View item) {
            super(item);
            stretchView = item.findViewById(R.id.svItem);
            titleView = item.findViewById(R.id.tvTitle);
            headView = item.findViewById(R.id.ivHead);
            excellentView = item.findViewById(R.id.tvExcellentDetail);
            targetAmountView = item.findViewById(R.id.tvTargetAmountDetail);
            contractAmountView = item.findViewById(R.id.tvContractAmountDetail);
            paymentAmountView = item.findViewById(R.id.tvPaymentAmountDetail);

            targetBar = item.findViewById(R.id.cpTargetAmountBar);
            contractBar = item.findViewById(R.id.cpContractAmountBar);
            paymentBar = item.findViewById(R.id.cpPaymentAmountBar);

            visitCountView = item.findViewById(R.id.tvFollowRecordDetail);
            clientCountView = item.findViewById(R.id.tvClientCountDetail);
            completionView = item.findViewById(R.id.tvTargetCompletionDetail);
            stretchView.setExpandCallback(this);
        }

        /**
         * 初始化数据
         *
         * @param position 数据所对应的位置
         */
        void bindData(int position) {
            // A reused holder first clears the bars left from its previous row; on the very first
            // bind there is nothing to clear.
            if (boundPosition != position && boundPosition != RecyclerView.NO_POSITION) {
                resetBars();
            }
            boundPosition = position;
            if (staffCache == null) {
                return;
            }
            AppLogger.logFatal("crm~", "ViewHolder,setViewData, " + boundPosition + " , " + selectedPosition);
            // When this holder binds the expanded row, it becomes the recorded holder, so a later
            // expand elsewhere collapses the right view.
            if (boundPosition == selectedPosition) {
                if (holderRef != null) {
                    holderRef.clear();
                }
                holderRef = new SoftReference<>(this);
            }
            CRMExcellentStaff staff = staffCache.getAt(position);
            staffId = staff.getId();
            // The name is ellipsized to 20 characters and set before the activity checks, so the
            // title appears even if the activity is gone.
            titleView.setText(StringUtils.ellipsize(staff.getName(), 20));
            if (activityRef == null) {
                return;
            }
            BaseActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // A positive value is a drawable resource for the rank, shown to the right of the
            // title; otherwise the drawable is cleared, so reused rows do not keep another staff
            // member's cup.
            int cupDrawable = CRMExcellentStaff.getCupDrawable(staff.getRankIndex());
            excellentView.setText(staff.getShowHint(filter.getSelectType()));

            if (cupDrawable > 0) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ContextCompat.getDrawable(activity, cupDrawable), null);
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            if (callback != null) {
                callback.getHeadLoader(staffId).loadImage(activity, headView);
            }

            // The position is stored on the view, and onExpandRequested reads it back as the new
            // selectedPosition.
            stretchView.setTag(position);
            // Without detail, a request is queued and the detail texts keep their previous values
            // until the row is bound again.
            if (staff.isStaffDetailInit()) {
                CRMExcellentStaffDetail detail = staff.getStaffDetail();
                visitCountView.setText(String.valueOf(detail.getVisitCount()));
                clientCountView.setText(String.valueOf(detail.getCustomCount()));
                completionView.setText(detail.getTargetFinishedPercent());

                // Each amount is the number from the detail, formatted into the s_yuan string.
                targetAmountView.setText(String.format(activity.getStringRes(R.string.s_yuan), String.valueOf(detail.getTargetMoney())));
                contractAmountView.setText(String.format(activity.getStringRes(R.string.s_yuan), String.valueOf(detail.getContractMoney())));
                paymentAmountView.setText(String.format(activity.getStringRes(R.string.s_yuan), String.valueOf(detail.getReturnMoney())));
            } else {
                loadDetail(staff);
            }
            // Restores the expanded or collapsed state to match selectedPosition, since a reused
            // holder may still be expanded from another row; the bars are filled only for the
            // selected row.
            if (position == selectedPosition) {
                stretchView.setExpanded(true, false);
                updatePercent(selectedPosition);
            } else {
                stretchView.setExpanded(false, false);
            }
        }

        /**
         * Queues a detail request only when the staff member exists, has no detail yet, the
         * activity is still alive and the staff member's request-time check passes.
         */
        private void loadDetail(CRMExcellentStaff staff) {
            if (staff == null) {
                return;
            }
            if (staff.isStaffDetailInit()) {
                return;
            }
            if (activityRef == null) {
                return;
            }
            BaseActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (!staff.isValidRequestTime()) {
                return; // 访问1次后处于CD期间内则返回
            }
            CrmProcessMessage msg = CrmProcessMessage.create(19);
            // This local filter shadows the adapter's field, hence the qualified
            // CRMExcellentStaffAdapter.this.filter when copying the enterprise id and select time.
            ExcellentStaffDetailFilter filter = new ExcellentStaffDetailFilter();
            filter.setEnterpriseId(CRMExcellentStaffAdapter.this.filter.getEnterpriseId());
            filter.setSelectTime(CRMExcellentStaffAdapter.this.filter.getSelectTime());
            filter.setStaffId(staff.getId());
            AppLogger.logFatal("crm~", "ViewHolder,updateDetail, " + filter.toJsonString());
            msg.setSerializable(ExcellentStaffDetailFilter.class.getSimpleName(), filter);
            activity.addTask(msg);
        }

        /**
         * Fills the target bar completely and sizes the other two as fractions of
         * getTargetMoneyWithoutZero. With a base of 200, a contract of 150 and a return of 50, the
         * bars get 0.75 and 0.25; a contract of 300 would pass 1.5 unchanged.
         */
        private void updatePercent(int position) {
            AppLogger.logFatal("debugTest", "ViewHolder,setPercentData, " + boundPosition + " , " + position);
            if (boundPosition != position) {
                // 不匹配则不更新
                return;
            }
            CRMExcellentStaff staff = staffCache.getAt(position);
            if (staff == null) {
                return;
            }

            CRMExcellentStaffDetail detail = staff.getStaffDetail();
            int moneyBase = detail.getTargetMoneyWithoutZero();
            int contractPercent = detail.getContractMoney();
            int returnPercent = detail.getReturnMoney();

            targetBar.setPercent(1);
            contractBar.setPercent((float) contractPercent * 1.0F / (float) moneyBase);
            paymentBar.setPercent((float) returnPercent * 1.0F / (float) moneyBase);
        }

        private void resetBars() {
            targetBar.resetPercent();
            contractBar.resetPercent();
            paymentBar.resetPercent();
        }

        @Override
        public void onExpandStateChanged(boolean expand) {
            AppLogger.logFatal("debugTest", "ViewHolder,onEndAnimateCallback, " + expand);
            if (expand) {
                updatePercent(selectedPosition);
            } else {
                resetBars();
            }
        }

        @Override
        public void onExpandRequested(boolean expand) {

            CRMExcellentStaffAdapter.ExcellentStaffViewHolder selectedHolder = null;
            if (holderRef != null) {
                selectedHolder = holderRef.get();
            }

            if (expand) {
                // 只有不是自己的才需要逻辑更新
                if (selectedHolder != this) {
                    if (selectedHolder != null) {
                        selectedHolder.collapse();
                    }
                    holderRef = new SoftReference<>(this);
                }
                selectedPosition = (int) stretchView.getTag();
                loadDetail(staffCache.getAt(selectedPosition));
                // 打开详情
            } else {
                // A collapse from a holder other than the recorded one is logged, but the state is
                // still reset.
                if (selectedHolder != this) {
                    AppLogger.logError("debugTest", "ViewHolder,onExpandCallback, error");
                }
                if (selectedHolder != null) {
                    selectedHolder.resetBars();
                }
                if (holderRef != null) {
                    holderRef.clear();
                    holderRef = null;
                }
                selectedPosition = RecyclerView.NO_POSITION;
            }
        }

        /**
         * Changes only the view and the bars; the caller updates holderRef and selectedPosition.
         */
        private void collapse() {
            resetBars();
            stretchView.setExpanded(false, false);
        }
    }
}
