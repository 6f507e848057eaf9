/*
 * Lists the current day records of a SignDayManager by name and avatar, requesting each record's
 * info the first time its row is bound. init must run before the list asks for views, since it
 * supplies the activity, inflater and main-thread handler that getView and the holders use. The
 * handler takes a record key in a message and rebinds only that row if it is on screen, so one
 * loaded record can update without redrawing the whole list. setReadOnly turns the info requests
 * off.
 */
package com.selnotec.main.adapter.sign;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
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
import com.selnotec.main.objmgr.list.SignDayManager;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.MonthViewData;

public class SignDetailAdapter extends BaseAdapter {

    private BaseActivity activity = null;
    private LayoutInflater inflater = null;
    private ListView listView = null;
    private SignDayManager dataSource = null;
    private boolean readOnly = false;

    private Handler handler = null;

    public SignDetailAdapter(SignDayManager dataSource) {
        this.dataSource = dataSource;
    }

    public void init(BaseActivity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();

        // Built on the main looper so handleMessage runs on the UI thread and may touch row views;
        // msg.obj must hold the record key as a String, and null, empty or unknown keys are
        // ignored.
        handler = new Handler(activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String spId = (String)msg.obj;
                HashList<String, MonthViewData> data = dataSource.getCurrentRecords();
                if (spId != null && !"".equals(spId) && data != null) {
                    int index = data.indexOfKey(spId);
                    if (index >= 0 && index < data.size())
                        refreshItem(index, msg.what);
                }
            }
        };
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public int getCount() {
        if (dataSource.getCurrentRecords() == null)
            return 0;
        return dataSource.getCurrentRecords().size();
    }

    @Override
    public Object getItem(int pos) {
        // Positions outside the records, or no records at all, give null instead of an exception;
        // DetailHolder.bind and refreshItem both accept that null.
        if (pos < 0 || dataSource.getCurrentRecords() == null
                || pos >= dataSource.getCurrentRecords().size())
            return null;
        return dataSource.getCurrentRecords().getAt(pos);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View v;
        DetailHolder holder;
        if (convertView == null) {
            v = inflater.inflate(R.layout.sign_de_item, null);
            holder = new DetailHolder(v);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (DetailHolder) v.getTag();
        }

        holder.bind((MonthViewData) getItem(pos));

        return v;
    }


    private void refreshItem(int position, int reqType) {

        if (listView == null) return;
        // ListView keeps child views only for visible rows, indexed from the first visible one:
        // with first = 5, record 7 is child 2, while a record scrolled off screen gives null and
        // nothing is redrawn.
        int first = listView.getFirstVisiblePosition();
        int vIndex = position - first;
        View targetView = listView.getChildAt(vIndex);
        if (targetView == null) return;

        MonthViewData item = (MonthViewData) getItem(position);
        DetailHolder holder = (DetailHolder)targetView.getTag();
        if (item != null && holder != null) {
            holder.bind(item);
        }
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    public class DetailHolder {
        TextView nameText;
        ImageView headView;

        DetailHolder(View v) {
            nameText = (TextView) v.findViewById(R.id.name);

            headView = (ImageView) v.findViewById(R.id.head);
        }

        void bind(MonthViewData data) {
            if (data == null) return;

            data.loadImage(activity, headView);
            String curName = data.getDayName(dataSource.getSpId());
            // A missing name shows the loading text until the record's info arrives and the row is
            // rebound.
            if (curName == null || curName.length() == 0)
                nameText.setText(activity.getStringRes(R.string.loading));
            else
                nameText.setText(curName);

            if (readOnly) return;

            // request the info once if it is neither loaded nor already requested
            if (!data.isLoaded() && !data.isDirty()) {
                // Marking dirty before queueing the request keeps later binds of the same record,
                // such as after scrolling back, from queueing it again.
                data.markDirty();
                activity.addTask(ObjectInfoMessage.createWithTextAndFlag(0, data.getKey(), true));
            }
        }
    }

}
