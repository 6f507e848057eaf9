/*
 * Feeds a ListView with join-application rows from the app's shared VerifyNorgroupManager, picking
 * the list by the mode given at construction: 0 shows getGroupItems(), 1 shows getOtherItems(),
 * and any other value gives an empty list. getView reuses the VerifyNorgroupHolder stored in each
 * row's tag, and bind redraws the row from the item's status byte. In mode 0 each row has admit
 * and reject buttons. Their clicks, sometimes after a confirm dialog, build a GroupApplyPM and
 * queue it on the activity. In both modes, tapping the row opens the detail screen for the item's
 * type id.
 */
package com.selnotec.main.adapter.verifynorgroup;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.verifyNorgroup.VerifyNorgroupActivity;
import com.selnotec.main.objmgr.list.VerifyNorgroupManager;
import com.selnotec.main.processPM.GroupApplyPM;
import com.selnotec.main.viewData.ItemDetail;
import com.selnotec.main.widget.newDialog.CommonDialog;

public class VerifyNorgroupAdapter extends BaseAdapter
{
    private VerifyNorgroupActivity activity;
    private VerifyNorgroupManager dataSource;

    /**
     * Stays -1 until the constructor runs. Only 0 and 1 select a list, so any other value makes
     * getCount return 0 and getItem return null.
     */
    private int mode = -1;

    public VerifyNorgroupAdapter(VerifyNorgroupActivity activity, int mode){
        this.activity = activity;
        this.mode = mode;
        // The manager is looked up once, but getCount and getItem read its lists on every call, so
        // they always see the current contents.
        dataSource = activity.getMainApp().getVerifyNorgroupManager();
    }

    @Override
    public int getCount() {
        if (mode == 0) {
            return dataSource.getGroupItems().size();
        } else if (mode == 1) {
            return dataSource.getOtherItems().size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (mode == 0) {
            return dataSource.getGroupItems().getAt(position);
        } else if (mode == 1) {
            return dataSource.getOtherItems().getAt(position);
        }
        return null;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever items are inserted or removed.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VerifyNorgroupHolder holder;
        // A recycled row already carries the holder set by setTag below, so the findViewById
        // lookups run once per inflated row, not once per bind.
        if (convertView != null) {
            holder = (VerifyNorgroupHolder)(convertView.getTag());
        } else {
            LayoutInflater inflater = activity.getLayoutInflater();
            // Inflated with a null parent, so the root's layout attributes from XML are not
            // applied. The @SuppressLint above silences that lint warning.
            convertView = inflater.inflate(R.layout.verify_norgroup_item,null);
            holder = new VerifyNorgroupHolder(convertView);
            convertView.setTag(holder);
        }
        holder.bind((ItemDetail)getItem(position));
        return convertView;
    }

    /**
     * Caches one row's child views so bind can refill a recycled row. It reads mode and activity
     * from the enclosing adapter.
     */
    class VerifyNorgroupHolder
    {
        private RelativeLayout container;
        private ImageView headView;
        private TextView nameView;
        private TextView nameUnderline;
        private TextView hintView;
        private TextView hintUnderline;
        private Button admitButton;
        private Button rejectButton;
        private TextView applyResultView;
        private RelativeLayout buttonContainer;

        VerifyNorgroupHolder(View itemView)
        {
            container = (RelativeLayout)itemView.findViewById(R.id.container);
            headView = (ImageView)itemView.findViewById(R.id.head);
            nameView = (TextView)itemView.findViewById(R.id.name);
            nameUnderline = (TextView)itemView.findViewById(R.id.name_underline);
            hintView = (TextView)itemView.findViewById(R.id.hint);
            hintUnderline = (TextView)itemView.findViewById(R.id.hint_underline);
            admitButton = (Button)itemView.findViewById(R.id.admit);
            rejectButton = (Button)itemView.findViewById(R.id.reject);
            applyResultView = (TextView)itemView.findViewById(R.id.tv_apply_res);
            buttonContainer = (RelativeLayout)itemView.findViewById(R.id.rl_btns);
        }

        void bind(final ItemDetail item)
        {
            // A null item leaves the row showing whatever it was last bound to.
            if (item == null) return;
            // Final so the button listener below can still test the status at click time.
            final byte status = item.getFlags();
            boolean isGroup = (mode == 0);

            // Group rows show the button container and hint underline; mode 1 rows show the name
            // underline instead.
            nameUnderline.setVisibility(isGroup ? View.GONE : View.VISIBLE);
            buttonContainer.setVisibility(isGroup ? View.VISIBLE : View.GONE);
            hintUnderline.setVisibility(isGroup ? View.VISIBLE : View.GONE);

            if (isGroup) {
                // Left empty for statuses that show no result text, so applyResultView is hidden
                // by the isEmpty check below.
                String strStatus = "";
                boolean enableAdmit = false;
                // Statuses 0 and 4 show admit and reject with no result text. Statuses 1 and 3
                // show the agreed text, 2 the refused text, and 6 the no-permission text. Any
                // other value, for example 5, shows neither buttons nor text.
                switch (status) {
                    case 0: // 待审批
                        enableAdmit = true;
                        break;
                    case 1: // 同意
                        strStatus = activity.getStringRes(R.string.agreed);
                        break;
                    case 2: // 拒绝
                        strStatus = activity.getStringRes(R.string.refused);
                        break;
                    case 3:
                        strStatus = activity.getStringRes(R.string.agreed);
                        break;
                    case 4: // 其他管理员已拒绝
                        enableAdmit = true;
                        break;
                    case 6:
                        strStatus = activity.getStringRes(R.string.admin_not_have_premission);
                        break;
                    default:
                        break;
                }
                admitButton.setVisibility(enableAdmit ? View.VISIBLE : View.GONE);
                rejectButton.setVisibility(enableAdmit ? View.VISIBLE : View.GONE);
                applyResultView.setVisibility(TextUtils.isEmpty(strStatus) ? View.GONE : View.VISIBLE);
                applyResultView.setText(strStatus);
                nameView.setText(item.getDescription());
                hintView.setText(activity.getStringRes(R.string.apply_for_cogroup));
                hintUnderline.setText(item.getSubtitle2());
                item.loadImage(activity, headView);
            }
            else {
                nameUnderline.setText(item.getSubtitle2());
                nameView.setText(activity.getStringRes(R.string.apply_for_cogroup));
                // With no user view data, the avatar view keeps whatever image it already had.
                if (activity.getMainApp().getUserViewData() != null) {
                    activity.getMainApp().getUserViewData().loadImage(activity, headView);
                }
                // Red is the default, so only statuses 0 and 1 replace it.
                String str; int resId = R.color.red;
                // Status 0 shows the checking text in work_report_color2, and 1 shows the accepted
                // text in work_report_select. Status 2 and any other value fall through to the
                // deny text in red.
                switch (status) {
                    case 0:
                        str = activity.getStringRes(R.string.apply_checking);
                        resId = R.color.work_report_color2;
                        break;
                    case 1:
                        str = activity.getStringRes(R.string.apply_accepted);
                        resId = R.color.work_report_select;
                        break;
                    case 2:
                    default:
                        str = activity.getStringRes(R.string.apply_deny);
                        break;
                }
                hintView.setText(str);
                hintView.setTextColor(activity.getColorRes(resId));
            }

            // Both modes open the detail screen, passing the current mode so it knows which list
            // the type id came from.
            RelativeLayout.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivitySwitcher.switchToVerifyNorgroupDetail(activity, mode, item.getTypeId());
                }
            };

            container.setOnClickListener(clickListener);

            // One listener serves both buttons and tells them apart by view id, so the two buttons
            // need distinct ids in the layout.
            View.OnClickListener buttonClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean audit = v.getId() == admitButton.getId();
                    // For status 4, a reject sends nothing and only shows a message. An admit
                    // first asks for confirmation and submits 1 from the dialog's confirm button.
                    if (!audit && status == 4) {
                        activity.showMessageRes(R.string.other_admin_reject_apply);
                    } else if (audit && status == 4) {
                        new CommonDialog.Builder(activity)
                                .setCancelType(2)
                                .setTitleRes(R.string.confirm_agree_apply)
                                .setMessageRes(R.string.other_admin_reject_will_agree)
                                .setBottomTipRes(R.string.cancel)
                                .setConfirmButtonResColor(R.string.confirm, R.color.scan_blue, new CommonDialog.ButtonClickListener() {
                                    @Override
                                    public boolean onClick(CommonDialog dialog) {
                                        submitAudit((byte) 1, item);
                                        return true;
                                    }
                                }).show();
                    } else {
                        // Every status other than 4 submits directly: 1 for admit, 0 for reject.
                        submitAudit(audit ? (byte) 1 : 0, item);
                    }
                }
            };

            // Listeners are replaced on every bind, so a recycled row never acts on the item it
            // showed before.
            admitButton.setOnClickListener(buttonClickListener);
            rejectButton.setOnClickListener(buttonClickListener);
        }

        /**
         * Builds a GroupApplyPM created with 8, holding one applicant. It sets the group key as
         * id, the sort key as applicant uid at index 0, the type id as apply id at index 0, and
         * the decision byte, then queues it on the activity. The list itself is not changed here.
         */
        private void submitAudit(byte isAduit, ItemDetail item) {
            GroupApplyPM process = GroupApplyPM.create(8);
            process.setId(item.getGroupKey());
            process.setApplyUidAt(0, item.getSortKey());
            process.setApplyOpt(isAduit);
            process.setApplyIdAt(0, item.getTypeId());
            activity.addTask(process);
        }
    }
}
