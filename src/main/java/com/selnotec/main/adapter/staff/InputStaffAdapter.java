/*
 * Shows an editable row for each staff entry in an AddStaffManager, with name and phone fields, a
 * submit hint, a department label and a delete button. Edits are written back as they happen: each
 * row's text watchers store the trimmed text into the staff item at the row's current position.
 * setActivity must run before the first getView, because it supplies the inflater and the activity
 * that the holders call for colors, strings, tasks and the department prompt. Deleting goes
 * through a confirm dialog that removes the entry and refreshes the list.
 */
package com.selnotec.main.adapter.staff;

import android.annotation.SuppressLint;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.addStaff.AddStaffByInputActivity;
import com.selnotec.main.objmgr.list.AddStaffManager;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.viewData.ListItemData;
import com.selnotec.main.widget.newDialog.CommonDialog;

public class InputStaffAdapter extends BaseAdapter {

    private AddStaffManager staffList;
    private AddStaffByInputActivity activity;
    private ListView listView = null;
    private LayoutInflater inflater;

    /**
     * Only the data source is set here; the activity and inflater come later from setActivity.
     */
    public InputStaffAdapter(AddStaffManager staffManager) {
        staffList = staffManager;
    }

    public void setActivity(AddStaffByInputActivity activity) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return staffList.getStaffCount();
    }

    @Override
    public Object getItem(int arg0) {
        return staffList.getStaff(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Stored and returned as-is; the adapter itself does not read it.
     */
    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public ListView getListView() {
        return listView;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int arg0, View convertView, ViewGroup parent) {

        InputStaffViewHolder holder;

        // A new holder is built only for a fresh view. Its listeners are attached once there, and
        // recycled views reuse them.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.input_staff_item, null);
            holder = new InputStaffViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (InputStaffViewHolder) convertView.getTag();
        }

        holder.bind(arg0);

        return convertView;
    }

    class InputStaffViewHolder {
        /**
         * Index of the item this row currently shows. The listeners attached in the constructor
         * read it when the event fires, so a recycled row acts on its new item.
         */
        int position = 0;
        AppCompatEditText nameEdit;
        AppCompatEditText phoneEdit;
        AppCompatTextView submitHint;
        TextView phoneTips;
        TextView departmentText;
        RelativeLayout departmentLayout;
        Button deleteButton;

        InputStaffViewHolder(View v) {
            nameEdit = (AppCompatEditText)v.findViewById(R.id.et_staff_item_name);
            phoneEdit = (AppCompatEditText)v.findViewById(R.id.et_staff_item_phone);
            submitHint = (AppCompatTextView) v.findViewById(R.id.tv_submit_hint);
            phoneTips = (TextView)v.findViewById(R.id.tv_staff_phone_tips);
            departmentText = (TextView)v.findViewById(R.id.tv_staff_item_department);
            departmentLayout = (RelativeLayout)v.findViewById(R.id.rl_staff_item_department);
            deleteButton = (Button)v.findViewById(R.id.btn_delete);

            departmentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.showEnterpriseTip(position);
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteStaff(position);
                }
            });

            nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Trimmed on every change, so the stored name has no leading or trailing
                    // spaces even while the field still shows them. This writes through the
                    // manager obtained from the activity's main app, not through staffList.
                    String str = s.toString().trim();
                    activity.getMainApp().getAddStaffManager().getStaff(position).setPrimary(str);
                }
            });

            phoneEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String str = s.toString().trim();
                    activity.getMainApp().getAddStaffManager().getStaff(position).setSecondary(str);
                }
            });
        }

        void bind(int pos) {
            ListItemData item = staffList.getStaff(pos);
            BaseViewData data = item.getSource();

            // Must be set before the setText calls below. setText fires the text watchers, which
            // write into the item at position, so setting it afterwards would copy this item's
            // text into the previously bound one.
            position = pos;

            nameEdit.setText(item.getPrimary());
            // Red when the item's visible flag is set, gray otherwise.
            nameEdit.setTextColor(activity.getColorRes(item.isVisible() ? R.color.red : R.color.gray));

            phoneEdit.setText(item.getSecondary());

            // Hidden when the item's title is null or empty.
            submitHint.setVisibility(TextUtils.isEmpty(item.getTitle()) ? View.GONE :
                    View.VISIBLE);
            submitHint.setText(item.getTitle());

            String department = data.getLabel();
            // A null or empty label shows the loading text until the department info arrives.
            if (null == department || "".equals(department)) {
                departmentText.setText(activity.getStringRes(R.string.loading));
            } else {
                departmentText.setText(department);
            }
            
            // request the department label once if it is not loaded yet
            if (!data.isSelected() && !data.isDirty()) {
                // Marking first means a rebind before the reply arrives finds the dirty flag set
                // and skips queuing another request.
                data.markDirty();
                activity.addTask(ObjectInfoMessage.createWithText(5, data.getKey()));
            }

        }
    }

    /**
     * The position is fixed when the delete button is tapped. Both buttons return true, and only
     * the confirm button changes data.
     */
    private void deleteStaff(final int position) {
        new CommonDialog.Builder(activity).setCancelType(0)
                .setMessageRes(R.string.confirm_delete_staff).setConfirmButtonRes(R.string.confirm,
                new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dialog) {
                        // After removal, notifyDataSetChanged redraws the rows, and rebinding
                        // updates each holder's position to match the shifted list.
                        staffList.removeStaff(position);
                        notifyDataSetChanged();
                        return true;
                    }
                }).setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener() {
            @Override
            public boolean onClick(CommonDialog dialog) {
                return true;
            }
        }).show();
    }
}
