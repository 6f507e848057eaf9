/*
 * Adapts a HashList of MemberInfo entries into list rows, one row per entry in the list's order.
 * setActivity must be called before any row is drawn, because the row inflater and the holder's
 * string and color lookups come from that activity. Each row view is inflated once and keeps a
 * ClientMemberHolder in its tag, which bind refills when the view is reused. The row at position 0
 * is labelled differently from every other row.
 */
package com.selnotec.main.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.viewData.MemberInfo;

/**
 * 客户端 登录设备列表
 */
public class ClientMemberAdapter extends BaseAdapter {

    private BaseActivity activity = null;
    private LayoutInflater inflater = null;
    private ListView listView = null;
    private HashList<String, MemberInfo> members;

    /**
     * The HashList is kept by reference, so changes to it show once notifyDataSetChanged is
     * called.
     */
    public ClientMemberAdapter(HashList<String, MemberInfo> members) {
        this.members = members;
    }

    /**
     * Also takes the LayoutInflater from the activity, and getView uses that inflater without a
     * null check.
     */
    public void setActivity(BaseActivity activity) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
    }

    public void setListView(ListView lv) {
        listView = lv;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.getAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ClientMemberHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.login_client_member_item, null);
            holder = new ClientMemberHolder(view);
            view.setTag(holder);
        } else {
            holder = (ClientMemberHolder) view.getTag();
        }

        MemberInfo item = members.getAt(position);
        // Only position 0 gets the own-device label, so index 0 of the HashList is the entry shown
        // as this device.
        holder.bind(item, position == 0);

        return view;
    }

    class ClientMemberHolder {
        // 名称 登录方式、时间 是否本设备按钮
        TextView nameText;
        TextView typeText;
        TextView timeText;
        TextView mineText;

        ClientMemberHolder(View view) {
            nameText = (TextView) view.findViewById(R.id.login_client_member_name);
            typeText = (TextView) view.findViewById(R.id.client_login_type);
            timeText = (TextView) view.findViewById(R.id.client_login_time);
            mineText = (TextView) view.findViewById(R.id.client_of_mine);
        }

        /**
         * A true first shows the my_equipment string in black, and a false first shows the delete
         * string in red. Both branches set text and color, so a recycled view never keeps the
         * other state.
         */
        void bind(MemberInfo item, boolean first) {
            if (first) {
                mineText.setText(activity.getStringRes(R.string.my_equipment));
                mineText.setTextColor(activity.getColorRes(R.color.black));
            } else {
                mineText.setText(activity.getStringRes(R.string.delete));
                mineText.setTextColor(activity.getColorRes(R.color.red));
            }
            nameText.setText(item.getNickname());
            // The value from getRole is passed to TimeUtil.formatSeconds with the yyyy-MM-dd HH:mm
            // pattern.
            timeText.setText(TimeUtil.formatSeconds(item.getRole(), "yyyy-MM-dd HH:mm"));
            typeText.setText(item.getAvatar());
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
