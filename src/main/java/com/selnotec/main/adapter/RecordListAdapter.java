/*
 * Lists recorded items from a HashList of RTVRecordItemData, one row per entry, showing the file
 * name and the recording time. Rows reuse convert views through a RecordHolder stored as the
 * view's tag. Tapping a row's upload area passes that row's record to the RecordClickListener set
 * with setListener.
 */
package com.selnotec.main.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.viewData.RTVRecordItemData;

public class RecordListAdapter extends BaseAdapter
{
    private BaseActivity activity = null;
    private HashList<String, RTVRecordItemData> records = null;
    private LayoutInflater inflater = null;
    private RecordClickListener listener = null;

    public RecordListAdapter(BaseActivity activity, HashList<String, RTVRecordItemData> records)
    {
        this.activity = activity;
        this.records = records;
        this.inflater = activity.getLayoutInflater();
    }

    public void setListener(RecordClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public int getCount()
    {
        return records.size();
    }

    @Override
    public Object getItem(int position)
    {
        return records.getAt(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        RecordHolder holder = null;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.act_check_my_local_record_item, null);
            holder = new RecordHolder(convertView);
            convertView.setTag(holder);
        } else
        {
            holder = (RecordHolder) convertView.getTag();
        }
        // The record is looked up by position on each getView, so a recycled row always shows the
        // entry at its current index.
        holder.bind(records.getAt(position));
        return convertView;
    }

    class RecordHolder
    {
        private TextView nameView, timeView;
        private RelativeLayout uploadLayout;

        RecordHolder(View view)
        {
            nameView = (TextView) view.findViewById(R.id.recordName);
            timeView = (TextView) view.findViewById(R.id.recordTime);
            uploadLayout = (RelativeLayout) view.findViewById(R.id.recordUpload);
        }

        void bind(final RTVRecordItemData record)
        {
            // getRecordTime() is read as milliseconds and shown as minutes and seconds.
            String timeStr = TimeUtil.formatMillis(record.getRecordTime(), "mm:ss");
            // Every bind writes the record and its formatted time to the log at fatal level.
            AppLogger.logFatal("realTimeVoice ", "测试 MemberHolder(setViewData) : viewdata=" + record + ",timeStr=" + timeStr);
            this.timeView.setText(timeStr);
            this.nameView.setText(record.getFileName());
            // A new click listener is set on each bind and captures this bind's record, so a
            // recycled row reports the record it currently shows.
            uploadLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // setListener must have been called before a tap arrives, because the listener
                    // is used here without a null check.
                    listener.onRecordClick(record);
                }
            });
        }
    }

    public interface RecordClickListener
    {
        void onRecordClick(RTVRecordItemData record);
    }
}
