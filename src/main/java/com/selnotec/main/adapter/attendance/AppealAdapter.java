/*
 * Shows appeal records in a RecyclerView, one row per entry of an integer-keyed HashList. The base
 * ItemClickRecyclerAdapter builds each row through inflateItemView and createViewHolder.
 * onBindViewHolder then hands the position to the holder, which reads the entry with getDataItem.
 * While binding, the holder queues an ObjectInfoMessage task on the activity for any member that
 * is neither selected nor dirty. It marks the member dirty first, so later binds of the same
 * member do not queue the request again.
 */
package com.selnotec.main.adapter.attendance;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.AttendanceRecordData;
import com.selnotec.main.viewData.MonthViewData;

/**
 * 我的申诉或待我申诉数据适配器
 */
public class AppealAdapter extends ItemClickRecyclerAdapter {
    private BaseActivity activity;
    private int attendanceType;
    // 包含我的申诉记录或待我申诉数据数据
    private HashList<Integer, AttendanceRecordData> dataList;

    /**
     * The list is stored as given, not copied, so the rows reflect whatever the caller later puts
     * into it; attendanceType is only used as the argument to getDayName when naming the user.
     */
    public AppealAdapter(BaseActivity activity, int attendanceType, HashList<Integer, AttendanceRecordData> dataList) {
        this.activity = activity;
        this.attendanceType = attendanceType;
        this.dataList = dataList;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base bind runs first, then the row is filled; the cast relies on createViewHolder
        // returning an AppealViewHolder.
        super.onBindViewHolder(holder, position);
        ((AppealViewHolder) holder).bindData(position);
    }

    @Override
    public View inflateItemView(ViewGroup parent, int viewType) {
        return activity.getLayoutInflater().inflate(R.layout.item_attendance_my_appeal, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View v, int viewType) {
        return new AppealViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public AttendanceRecordData getDataItem(int position) {
        return dataList.getAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes whenever entries are inserted or
        // removed before it.
        return position;
    }

    /**
     * 我的申诉或待我申诉数据ViewHolder
     */
    public class AppealViewHolder extends RecyclerView.ViewHolder {
        private ImageView headImage;        // 用户头像
        TextView nameText;                // 用户姓名
        TextView timeText;                // 申诉时间
        TextView typeText;                // 补卡或者打卡时间申诉类型
        TextView statusText;            // 申诉状态

        AppealViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.name_tv);
            headImage = (ImageView) v.findViewById(R.id.head_iv);
            timeText = (TextView) v.findViewById(R.id.time_tv);
            typeText = (TextView) v.findViewById(R.id.type_tv);
            statusText = (TextView) v.findViewById(R.id.status_tv);
        }

        /**
         * ViewHolder绑定数据
         *
         * @param position 数据索引
         */
        void bindData(int position) {
            // Type, status and time are set before the null check below, so a record without a
            // MonthViewData still shows them, while name and avatar are left untouched in that
            // case.
            AttendanceRecordData recordData = getDataItem(position);
            typeText.setText(recordData.getCancelTextRes());
            // 申诉状态
            recordData.applyStatusText(activity, statusText);
            // 申诉时间
            timeText.setText(TimeUtil.formatSeconds(recordData.getExtraStatus(), "yyyy-MM-dd HH:mm"));
            MonthViewData data = recordData.getRecord();
            if (data == null) {
                return;
            }
            // 用户姓名
            nameText.setText(data.getDayName(attendanceType));
            // 设置用户头像
            data.loadImage(activity, headImage);
            // The request goes out only when the member is neither selected nor dirty, and it is
            // marked dirty first; binding the same member again while either flag holds sends
            // nothing.
            if (!(data.isSelected() || data.isDirty())) {
                data.markDirty();
                activity.addTask(ObjectInfoMessage.createWithTextAndFlag(0, data.getKey(), true));
            }
        }
    }
}
