/*
 * Supplies the main screen's fixed four-entry menu, pairing TITLES and ICONS by index. The scan
 * entry shows a red hint while its guide is still pending. Each click reports a statistics count
 * and then routes to a screen or a message through the activity and app-level managers.
 */
package com.selnotec.main.widget.menu.expandmenu;

import android.view.View;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.MainActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.serialization.QRScan.QRScanBase;
import com.selnotec.main.viewData.MediaViewData;

public class MainMenu extends ExpandMenuBase {

    // 私有数据
    private MainActivity mainActivity = null;

    private MediaViewData viewData = null;


    //是否显示二维码扫描的小红点
    private boolean qrScanEnabled = false;

    //TITLES:会议、添加好友、二维码、发送到个人电脑
    private static final int[] TITLES = {R.string.rtv_conference, R.string.add_relative_friend, R.string.scan_qr_code,R.string.send_msg_to_computer,};
    //ICONS:视频会议、添加、扫一扫、发送到电脑
    private static final int[] ICONS = {R.drawable.menu_conf_call, R.drawable.menu_add, R.drawable.menu_qr_scan,R.drawable.menu_send_to_computer};


    private MainMenu(BaseActivity activity) {
        super(activity);
        // The cast requires the menu to be opened from a MainActivity; any other BaseActivity
        // throws ClassCastException.
        this.mainActivity = (MainActivity) activity;
        // Read once here. The scan click records the guide as shown, but this field keeps its
        // value for the menu's lifetime.
        qrScanEnabled = this.activity.getMainApp().getGuideBubbleManager().isNeedShowGuide(this.activity, "1/");
    }


    public static MainMenu create(BaseActivity activity, View anchor) {
        MainMenu menu = new MainMenu(activity);
        menu.showAtBottom(anchor);
        return menu;
    }

    @Override
    public int getItemCount() {
        // TITLES and ICONS must keep the same length and order as the cases in handleItemClick,
        // since a position indexes all three.
        return TITLES.length; // 4
    }

    @Override
    public int getIconRes(int position) {
        return ICONS[position];
    }

    @Override
    public void bindLabel(TextView label, int position) {
        label.setText(TITLES[position]);
    }

    @Override
    public boolean hasRedHint(int position) {
        // Only the scan entry at index 2 can show the hint.
        return position == 2 && qrScanEnabled;
    }

    @Override
    public boolean isItemVisible(int position) {
        return true;
    }

    @Override
    public boolean handleItemClick(int position) {
        MainApp mainApp = mainActivity.getMainApp();
        switch (position) {
            // 03.点击会议项目
            case 0:
                StatisticsHelper.reportCount(10242, 0);
                mainActivity.getMainApp().getRtvStateMgr().joinRTVChannel(mainActivity, null, 1);
                break;

            // 02.点击添加项目
            case 1:
                // Network monitor state 3 opens the add-contacts screen, state 0 shows the network
                // error, and any other state shows the please-wait message.
                if(mainApp.getNetworkMonitor().getState()==3){
                    StatisticsHelper.reportCount(10241, 0);
                    ActivitySwitcher.switchToAddContacts(mainActivity);
                }else if(mainApp.getNetworkMonitor().getState()==0){
                    mainActivity.showMessage(mainActivity.getStringRes(R.string.net_error_please_check));
                }else{
                    mainActivity.showMessage(mainActivity.getStringRes(R.string.msg_loading_please_hold_on));
                }
                break;

            // 01.点击扫一扫项目
            case 2:
                StatisticsHelper.reportCount(10240, 0);
                // The guide is marked shown and red dot 2 hidden only when the hint was showing;
                // the scan screen opens either way.
                if (qrScanEnabled) {
                    mainActivity.getMainApp().getGuideBubbleManager().setShownGuideBubble(mainActivity, "1/");
                    mainActivity.getRedDotHelper().setRedDotVisible(2, false);
                }
                ActivitySwitcher.switchToQRScan(mainActivity, new QRScanBase());
                break;
            case 3:
                StatisticsHelper.reportCount(10239, 0);
                // Opens a chat keyed by ChatTarget.makeHashKey(0, 5) and titled with the
                // my_computer string.
                String id = ChatTarget.makeHashKey(0, 5);
                String name = mainActivity.getResources().getString(R.string.my_computer);
                ActivitySwitcher.preSwitchToChat(mainActivity, id,name);
                break;
        }
        // Positions outside 0 to 3 fall through the switch and are still reported as handled.
        return true;
    }

    @Override
    protected boolean isItemEnabled(int index) {
        return true;
    }
}
