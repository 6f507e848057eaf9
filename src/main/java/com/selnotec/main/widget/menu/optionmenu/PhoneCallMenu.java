/*
 * Shows a call-choice menu for one contact: network voice call and video call, plus mobile and
 * work phone calls when numbers are given. buildItems fills items, and the constructor then passes
 * items and selectedItems to a colored list dialog. That dialog's index listener hands the chosen
 * key to onItemSelected. Phone calls go through callNumber, which shows a hint the first time per
 * user before dialing.
 */
package com.selnotec.main.widget.menu.optionmenu;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.environment.AppInfoPrefs;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.PhoneHelper;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.newDialog.CommonDialog;

public class PhoneCallMenu extends BaseOptionMenu {
    /**
     * Target for network voice and video calls; declared non-null at the constructor and create.
     */
    private String netCallTarget = null;
    /**
     * null hides the mobile row; an empty string shows a not-bound row instead of a number.
     */
    private String phoneNumber = null;
    private String workPhone = null;

    private PhoneCallMenu(BaseActivity activity, @NonNull String netCallTarget,
                          @Nullable String phoneNumber, @Nullable String workPhone) {
        super(activity);
        this.netCallTarget = netCallTarget;
        this.phoneNumber = phoneNumber;
        this.workPhone = workPhone;
        buildItems();
        dialog = new CommonDialog.Builder(activity)
                .setCancelType(2)
                .setListItemsColored(items, selectedItems)
                .setIndexListener(new CommonDialog.IndexListener() {
                    @Override
                    public void onIndexSelected(int index) {
                        onItemSelected(index);
                    }
                }).create();
    }

    @Override
    protected void onItemSelected(int index) {
        switch (index) {
            case 0: {//网络语音电话
                PhoneHelper.openNumberAction(activity, netCallTarget);
                break;
            }
            case 1: {//拨打手机号
                if (!TextUtils.isEmpty(phoneNumber)) {
                    callNumber(phoneNumber);
                }
                break;
            }
            case 2: {//拨打工作电话
                callNumber(workPhone);
                break;
            }
            case 3: {//视频通话
                activity.getMainApp().getRtvStateMgr().joinRTVChannel(activity, netCallTarget, 2);
                break;
            }
            default:
                break;
        }
    }
    /**
     * 单击拨号
     *
     * @param number 号码
     */
    private void callNumber(String number) {
        // flag becomes true only the first time for this user's digit id: the preference is set
        // before the dialog appears, so later calls dial directly. With no user data the hint is
        // skipped.
        AppInfoPrefs appInfo = AppInfoPrefs.getInstance(activity);
        boolean flag = false;
        UserViewData data = activity.getMainApp().getUserViewData();
        if (data != null) {
            String uid = data.getDigitId();
            if (!appInfo.isPhoneClickInChat(uid)) {
                appInfo.setPhoneClickInChat(uid, true);
                flag = true;
            }
        }
        if (flag) {
            // The hint lets the user either continue with the phone call or switch to a network
            // call on netCallTarget.
            new CommonDialog.Builder(activity)
                    .setCancelType(2)
                    .setMessageRes(R.string.nomal_call_hint)
                    .setConfirmButtonRes(R.string.continue_call, new CommonDialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(CommonDialog dialog) {
                            PhoneHelper.callPhone(activity, number);
                            //当第一次进行呼叫没进行选择直接拨打电话时，不再进行弹框处理
                            return true;
                        }
                    })
                    .setCancelButtonRes(R.string.change_to_net_call, new CommonDialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(CommonDialog dialog) {
                            PhoneHelper.openNumberAction(activity, netCallTarget);
                            return true;
                        }
                    })
                    .show();
        } else {
            PhoneHelper.callPhone(activity, number);
        }
    }

    @Override
    protected void buildItems() {
        // Rows 0 and 3 are always added first; the mobile and then the work row follow when
        // present.
        items.putLast(0, activity.getStringRes(R.string.real_time_call));
        items.putLast(3, activity.getStringRes(R.string.video_call));
        if(null != phoneNumber){
            if("".equals(phoneNumber)){
                // selectedItems is created only here and marks key 1; the constructor passes it to
                // setListItemsColored.
                selectedItems = new HashList<>();
                items.putLast(1, activity.getStringRes(R.string.phone_not_bind));
                selectedItems.putLast(1,1);
            }else {
                items.putLast(1, activity.getStringRes(R.string.call_phone) + " " + phoneNumber);
            }
        }
        // Added only for a non-empty work number, shown after a space in the label.
        if (!TextUtils.isEmpty(workPhone)) {
            items.putLast(2, activity.getStringRes(R.string.call_work_telephone) + " " + workPhone);
        }
    }

    public static PhoneCallMenu create(BaseActivity activity, @NonNull String netCallTarget,
                                       @Nullable String phoneNumber, @Nullable String workPhone) {
        return new PhoneCallMenu(activity, netCallTarget,
                phoneNumber, workPhone);
    }
}
