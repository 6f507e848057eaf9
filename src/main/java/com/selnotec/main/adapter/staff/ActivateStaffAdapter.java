/*
 * Lists staff members from an ActivateStaffManager, each row showing name, phone and an SMS
 * checkbox. setData supplies the manager and callback, and until it runs the count is zero. Each
 * row's view holder shows the contact's three-way check state and sends taps on the row or the
 * checkbox to the CheckClickListener. The adapter never changes the contact's state itself; that
 * is left to the listener.
 */
package com.selnotec.main.adapter.staff;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objects.Contact;
import com.selnotec.main.objmgr.list.ActivateStaffManager;
import com.selnotec.main.widget.ccenum.BooleanExtended;

public class ActivateStaffAdapter extends BaseAdapter {

    /**
     * Receives the tapped checkbox, the contact and the contact's state as read at tap time,
     * before any change.
     */
    public interface CheckClickListener {
        public void onCheckClick(CheckBox checkBox, Contact memmber, BooleanExtended status);
    }

    private BaseActivity mActivity;
    private ActivateStaffManager staffList;
    private CheckClickListener checkListener;

    public ActivateStaffAdapter(BaseActivity activity) {
        mActivity = activity;
    }

    /**
     * getView reads the manager directly, so this must run before the list draws any row.
     */
    public void setData(ActivateStaffManager manager,CheckClickListener listener){
        staffList = manager;
        checkListener = listener;
    }

    @Override
    public int getCount() {
        return staffList!=null?staffList.getStaffs().size():0;
    }

    @Override
    public Object getItem(int arg0) {
        return staffList!=null?staffList.getStaffs().getAt(arg0):null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int arg0, View convertView, ViewGroup parent) {
        Contact member = staffList.getStaffs().getAt(arg0);

        // A recycled view already carries its holder in its tag, so view lookups happen once per
        // inflated row; bind then overwrites every field and both click listeners.
        ActivateStaffViewHolder holder;
        if (convertView != null) {
            holder = (ActivateStaffViewHolder) convertView.getTag();
        } else {
            convertView = mActivity.getLayoutInflater().inflate(R.layout.activate_staff_item, null);
            holder = new ActivateStaffViewHolder(convertView);
            convertView.setTag(holder);
        }

        holder.bind(member);

        return convertView;
    }

    private class ActivateStaffViewHolder {
        private TextView nameView;
        private TextView phoneView;
        private CheckBox smsCheckBox;
        private TextView sentView;
        private RelativeLayout rowLayout;

        private ActivateStaffViewHolder(View v) {
            nameView = (TextView) v.findViewById(R.id.tv_name);
            phoneView = (TextView) v.findViewById(R.id.tv_phone);
            smsCheckBox = (CheckBox) v.findViewById(R.id.sendSmsCB);
            sentView = (TextView) v.findViewById(R.id.alreadySendTv);
            rowLayout = (RelativeLayout) v.findViewById(R.id.activateStaffRL);
        }

        void bind(final Contact contact) {
            nameView.setText(contact.getName());
            phoneView.setText(contact.getPhone());

            // UNDEFINE shows the 'already sent' label with an unchecked box; any other state hides
            // the label, and only TRUE checks the box.
            if (contact.getCheckState()== BooleanExtended.UNDEFINE) {
                sentView.setVisibility(View.VISIBLE);
                smsCheckBox.setChecked(false);
            } else {
                sentView.setVisibility(View.GONE);
                smsCheckBox.setChecked(contact.getCheckState() == BooleanExtended.TRUE);
            }

            // One listener serves the whole row and the checkbox, so either tap reports the same
            // contact and prior state. It is rebuilt on each bind so a recycled row reports its
            // current contact.
            View.OnClickListener clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    BooleanExtended oldStatus = contact.getCheckState();
                    if (checkListener != null) {
                        checkListener.onCheckClick(smsCheckBox, contact, oldStatus);
                    }
                }
            };
            rowLayout.setOnClickListener(clickListener);
            smsCheckBox.setOnClickListener(clickListener);
        }
    }

}
