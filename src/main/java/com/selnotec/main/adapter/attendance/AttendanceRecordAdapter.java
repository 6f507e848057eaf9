/*
 * Lists one day's attendance records in a ListView, reading them from
 * RecordCalendarMgr.getCurrentDayRecords on each call rather than keeping a copy. attach must run
 * before the list is drawn, because it supplies the inflater used by getView and creates the
 * Handler. setListView must also be called, or single-row refreshes are skipped. A message
 * carrying a record id is turned into a position, and only that row is rebound through
 * refreshItem, and only if it is on screen. Tapping a row's appeal button looks up the record by
 * id and passes it to the RecordSelectListener.
 */
package com.selnotec.main.adapter.attendance;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objmgr.attendance.RecordCalendarMgr;
import com.selnotec.main.viewData.AttendanceRecordViewData;

/**
 * 考勤详情考勤记录详情适配器（每日明细中某次考勤记录）
 */
public class AttendanceRecordAdapter extends BaseAdapter {
    private BaseActivity activity = null;
    private LayoutInflater inflater = null;
    private ListView listView = null;
    private Handler handler = null;
    private RecordSelectListener listener = null;
    // 数据源，即每日考勤记录详情
    private RecordCalendarMgr dataSource;

    /**
     * A null dataSource makes getCount report zero rows and makes the handler ignore messages.
     */
    public AttendanceRecordAdapter(RecordCalendarMgr dataSource) {
        this.dataSource = dataSource;
    }

    // 申诉按钮点击监听
    public interface RecordSelectListener {
        /**
         * 处理具体申诉按钮点击事件
         *
         * @param record 该按钮所对应的考勤记录对象
         */
        void onRecordSelected(@Nullable AttendanceRecordViewData record);
    }

    public void setListener(RecordSelectListener listener) {
        this.listener = listener;
    }

    /**
     * The Handler is bound to the activity's main looper, so handleMessage and the row rebinding
     * it triggers run on the UI thread.
     */
    public void attach(BaseActivity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();

        // 异步加载消息队列，加载好数据后执行adapter数据更新
        handler = new Handler(this.activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The sender must put an Integer record id in msg.obj; a null or other object
                // fails at this cast.
                int recordId = (int) msg.obj;
                if (dataSource != null) {
                    HashList<Integer, AttendanceRecordViewData> dataList = dataSource.getCurrentDayRecords();
                    if (dataList != null) {
                        // Only positions from 0 to size-1 lead to a refresh, so a result outside
                        // the list, such as one for an id not found among the current day's
                        // records, is ignored.
                        int position = dataList.indexOfKey(recordId);
                        if (position >= 0 && position < dataList.size()) {
                            refreshItem(position);
                        }
                    }
                }
            }
        };
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    public int getCount() {
        if (dataSource == null) {
            return 0;
        }
        // Zero is returned both when there is no manager and when it has no record list for the
        // current day.
        return dataSource.getCurrentDayRecords() != null ? dataSource.getCurrentDayRecords().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        HashList<Integer, AttendanceRecordViewData> dataList = dataSource.getCurrentDayRecords();
        if (dataList != null) {
            return dataList.getAt(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View view, ViewGroup parent) {
        RecordViewHolder viewHolder;
        if (view == null) {
            // Inflating with a null parent is why the lint warning is suppressed; the layout
            // parameters declared on the item's root are not applied this way.
            view = inflater.inflate(R.layout.item_attendance_record, null);
            viewHolder = new RecordViewHolder(view);
            view.setTag(viewHolder);
        } else {
            // A recycled row already carries its holder in the tag, so findViewById runs only once
            // per inflated row.
            viewHolder = (RecordViewHolder) view.getTag();
        }
        // 绑定数据到ViewHolder
        viewHolder.bind((AttendanceRecordViewData) getItem(position));
        return view;
    }

    // 异步更新某条记录，根据消息队列收到的position
    private void refreshItem(int position) {
        if (listView == null) {
            return;
        }
        // 计算在可见区域中的位置
        int visiblePosition = position - listView.getFirstVisiblePosition();
        View view = listView.getChildAt(visiblePosition);
        if (view == null) {
            // not visible
            return;
        }

        AttendanceRecordViewData recordViewData = (AttendanceRecordViewData) getItem(position);
        // The row is rebound through its existing holder, so nothing is inflated and the rest of
        // the list is not redrawn.
        RecordViewHolder holder = (RecordViewHolder) view.getTag();
        if (recordViewData != null && holder != null) {
            // 绑定数据到ViewHolder
            holder.bind(recordViewData);
        }
    }

    /**
     * 考勤记录详情ViewHolder
     */
    class RecordViewHolder implements View.OnClickListener {

        /**
         * Despite its name, this holds the bound record's id rather than a list index; onClick
         * passes it to dataSource.getRecord.
         */
        private int position = 0;
        TextView punchCardText;            // 上下班卡信息
        ImageView recordImage;            // 打卡信息图标：逻辑处理结果图标
        TextView punchCardTimeText;        // 打卡时间信息
        TextView statusText;            // 打卡状态：逻辑处理结果文字描述
        TextView appealsText;            // 申诉按钮
        TextView addressText;            // 考勤地点名称
        TextView wifiText;                // wifi信息、或者是人脸识别图片信息
        TextView detailAddressText;        // 考勤地点详细地址信息

        RecordViewHolder(View v) {
            punchCardText = (TextView) v.findViewById(R.id.punch_card_tv);
            recordImage = (ImageView) v.findViewById(R.id.record_iv);
            punchCardTimeText = (TextView) v.findViewById(R.id.punch_card_time_tv);
            statusText = (TextView) v.findViewById(R.id.punch_card_status_tv);
            appealsText = (TextView) v.findViewById(R.id.appeals_tv);
            addressText = (TextView) v.findViewById(R.id.record_address_tv);
            wifiText = (TextView) v.findViewById(R.id.record_wifi_tv);
            detailAddressText = (TextView) v.findViewById(R.id.record_detail_address_tv);
            appealsText.setOnClickListener(this);
        }

        /**
         * 绑定数据到ViewHolder
         *
         * @param data 某条考勤记录数据
         */
        void bind(AttendanceRecordViewData data) {
            if (data == null) {
                return;
            }
            position = data.getRecordId();
            // 根据状态码设置页面考勤记录数据
            data.setRecordTimeAndStatusWithStartTime(activity, recordImage, punchCardText,
                    punchCardTimeText, statusText, appealsText, dataSource.getStatusCode());

            // 设置考勤地点
            if (!TextUtils.isEmpty(data.getLocationName())) {
                addressText.setVisibility(View.VISIBLE);
                addressText.setText(data.getLocationName());
            } else {
                addressText.setVisibility(View.GONE);
            }

            // 设置考勤地点详细地址
            if (!TextUtils.isEmpty(data.getRemark())) {
                detailAddressText.setVisibility(View.VISIBLE);
                detailAddressText.setText(data.getRemark());
            } else {
                detailAddressText.setVisibility(View.GONE);
            }

            // 设置wifi、人脸识别图片url地址
            if (!TextUtils.isEmpty(data.getPhotoUrl())) {
                wifiText.setVisibility(View.VISIBLE);
                wifiText.setText(data.getPhotoUrl());
            } else {
                wifiText.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Without a listener the tap does nothing. The record handed over can be null, which
            // is why the listener parameter is marked @Nullable.
            if (listener != null) {
                AttendanceRecordViewData data = dataSource.getRecord(position);
                listener.onRecordSelected(data);
            }
        }
    }
}
