/*
 * Fills a device list from a HashList of MemberInfo keyed by string, one row per entry in list
 * order. Row 0 is the current device: it shows the "my device" label and hides the check icon,
 * while every other row shows the icon instead. The row text comes from MemberInfo getters: the
 * nickname is the device name, getAvatar() is the type text, and getRole() is formatted as a date.
 */
package com.selnotec.main.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.viewData.MemberInfo;

public class DeviceManagerAdapter extends BaseAdapter
{
    private HashList<String,MemberInfo> devices;
    private BaseActivity activity;
    public DeviceManagerAdapter(BaseActivity activity,HashList<String,MemberInfo> devices)
    {
        this.devices = devices;
        this.activity = activity;
    }

    @Override
    public int getCount()
    {
        return devices.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the MemberInfo at this list position, and getView binds the same entry.
        return devices.getAt(position);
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
        DeviceHolder holder;
        if(convertView == null)
        {
            convertView = activity.getLayoutInflater().inflate(R.layout.device_manager_item,null);
            holder = new DeviceHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (DeviceHolder)convertView.getTag();
        }

        // Only position 0 counts as the user's own device, so whichever entry is first in the
        // HashList gets the label and never shows a check icon.
        holder.bind(devices.getAt(position), position == 0);

        return convertView;
    }

    class DeviceHolder
    {
        private TextView deviceNameView,deviceTypeView , timeView,myDeviceLabel;
        private ImageView checkIcon;

        DeviceHolder(View view){
            timeView = (TextView)view.findViewById(R.id.timeTv);
            myDeviceLabel = (TextView)view.findViewById(R.id.myDeviceTv);
            checkIcon = (ImageView) view.findViewById(R.id.checkboxIv);
            deviceNameView = (TextView)view.findViewById(R.id.deviceNameTv);
            deviceTypeView = (TextView)view.findViewById(R.id.deviceTypeTv);
        }

        void  bind(MemberInfo memberInfo, boolean isMyDevice)
        {
            if(isMyDevice){
                myDeviceLabel.setVisibility(View.VISIBLE);
                checkIcon.setVisibility(View.GONE);
            }else{
                checkIcon.setVisibility(View.VISIBLE);
                myDeviceLabel.setVisibility(View.GONE);
                // isMuted() drives the check state: true draws bg_selected and false draws
                // bg_unselect. The first row skips this, because its icon is hidden.
                boolean checked = memberInfo.isMuted();
                checkIcon.setBackgroundResource(checked? R.drawable.bg_selected:R.drawable.bg_unselect);
            }

            deviceNameView.setText(memberInfo.getNickname());
            // getRole() is treated as a count of seconds and shown with year, month, day, hours
            // and minutes.
            timeView.setText(TimeUtil.formatSeconds(memberInfo.getRole(),"yyyy-MM-dd HH:mm"));
            deviceTypeView.setText(memberInfo.getAvatar());
        }
    }

}
