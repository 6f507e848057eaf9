/*
 * Shows the signed-in user's profile page: avatar, name, digit id, an enterprise-state summary,
 * and rows that open enterprise, sharing, help and settings screens. attachActivity queues a
 * user-info request and inflates the view once per activity. onCreateView finds the widgets, fills
 * them from the app's shared UserViewData and routes every row click into onClick. onResumeView
 * re-requests user info and updates the red dots. The command handlers in registerCallbacks copy
 * incoming user info, rerun refreshUserInfo or refreshEnterpriseState, or mark the settings row
 * with new-version text. Parts that need UserViewData are skipped while it is null.
 */
package com.selnotec.main.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.iminc.ShareMenuHelper;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.MainActivity;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter.CmdListener;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.ServerUrls;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.objmgr.StatusInfo;
import com.selnotec.main.processPM.EnterpriseProcess;
import com.selnotec.main.processPM.FileUploadMessage;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.DayViewData;
import com.selnotec.main.viewData.SettingItem;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.CommonViewRL;
import com.selnotec.main.widget.menu.GridMenu;

/**
 * 个人中心页面
 */
@ViewLayoutId(R.layout.vp_my)
@SuppressLint("ValidFragment")
public class VpMyView extends BaseView implements View.OnClickListener
{
    /**
     * Set from the attached activity; attachActivity also compares against it to skip a repeat
     * attach.
     */
    private MainActivity mainActivity = null;
    private ConstraintLayout briefIntroLayout = null;
    private ImageView headImage = null;
    private TextView nameText = null;
    private TextView digitIdText = null;
    private CommonViewRL ownedBusinessView = null;
    private CommonViewRL recommendView = null;
    private CommonViewRL helpCenterView = null;
    private CommonViewRL settingView=null;
    private View qrCodeRedView = null;
    /**
     * Its key is sent in the user-info request, and incoming entries whose text equals that key
     * are copied into it by handler 2.
     */
    private SettingItem userData = new SettingItem(0);

    /**
     * Attaching here inflates the view before the fragment is shown, so onCreateView can use
     * rootView.
     */
    public static VpMyView newInstance(BaseActivity activity)
    {
        VpMyView vpMyView = new VpMyView();
        vpMyView.attachActivity(activity);
        return vpMyView;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        // Sits before the same-activity guard, so the user-info request is queued on every call,
        // including repeat attaches.
        activity.addTask(ObjectInfoMessage.createWithText(0, userData.getKey()));

        // Skipping here keeps a second attach to the same activity from inflating the view again.
        if (mainActivity == activity)
            return;

        super.attachActivity(activity);
        // The cast requires a MainActivity; any other BaseActivity throws ClassCastException.
        mainActivity = (MainActivity)activity;
        inflateView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // Widgets must be found before the refresh and bind calls below, which dereference them.
        briefIntroLayout = (ConstraintLayout)rootView.findViewById(R.id.rl_brief_intro);
        headImage = (ImageView)rootView.findViewById(R.id.iv_head);
        nameText = (TextView)rootView.findViewById(R.id.tv_name);
        digitIdText = (TextView)rootView.findViewById(R.id.tv_digit_id);
        ownedBusinessView = (CommonViewRL)rootView.findViewById(R.id.cvOwnedBusiness);
        recommendView = (CommonViewRL)rootView.findViewById(R.id.cvRecommendToFriend);
        helpCenterView = (CommonViewRL)rootView.findViewById(R.id.cvHelpCenter);
        settingView = (CommonViewRL)rootView.findViewById(R.id.cvSetting);

        qrCodeRedView = rootView.findViewById(R.id.qrCodeRedIv);

        refreshUserInfo();
        refreshEnterpriseState();
        bindClickListeners();

        return rootView;
    }

    /**
     * Summarizes enterprise membership on the owned-business row; for example day count 0 and
     * setting count 0 gives not_enter, day count 0 and setting count 2 gives apply_ing.
     */
    private void refreshEnterpriseState()
    {
        UserViewData userViewData = mainActivity.getMainApp().getUserViewData();
        if(userViewData != null)
        {
            int enterpriseSize = userViewData.getDayCount();
            int applyEnterpriseSize = userViewData.getSettingCount();
            String stateValue = "";
            if(0 == enterpriseSize)
            {
                AppLogger.logFatal("debugTest", "XYZ VpMyView(refreshEnterpriseState) : applyEnterpriseSize=" + applyEnterpriseSize);
                stateValue = mainActivity.getStringRes(0 == applyEnterpriseSize ? R.string.not_enter : R.string.apply_ing);
            }
            else
            {
                // With more than one entry the count is shown (4 gives "4"); with exactly one,
                // that entry's detail title is shown.
                stateValue = 1 < enterpriseSize ? String.valueOf(enterpriseSize) : userViewData.getDayValues().getFirst().getDetailTitle();
            }
            ownedBusinessView.setRightContentText(stateValue);
            AppLogger.logInfo("multipleEnterprise", "enterpriseSize = " + enterpriseSize);
        }
        else
        {
            AppLogger.logError("multipleEnterprise", "refreshEnterpriseState userViewData = null");
        }
    }

    /**
     * This view is the single listener for all five rows; onClick tells them apart by view id.
     */
    private void bindClickListeners()
    {
        ownedBusinessView.setOnClickListener(this);
        recommendView.setOnClickListener(this);
        helpCenterView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        briefIntroLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Each branch except the share menu reports a statistics count before switching screens.
        switch (v.getId())
        {
            //意见反馈
            case R.id.cvHelpCenter:
                StatisticsHelper.reportCount(10046, 0);
                String webBaseUrl = ServerUrls.getWebBaseUrl();
                ActivitySwitcher.switchToWebBrowser(mainActivity,
                        webBaseUrl + mainActivity.getStringRes(R.string.help_and_feedback_address),
                        mainActivity.getStringRes(R.string.help_and_feedback), 11, true, false);
                break;
            //我的企业
            case R.id.cvOwnedBusiness:
                StatisticsHelper.reportCount(10047, 0);
                // The enterprise screen opens only when user data is loaded, after the app's
                // selected index is reset to 0.
                if(mainActivity.getMainApp().getUserViewData() != null)
                {
                    activity.getMainApp().setSelectedIndex(0);
                    ActivitySwitcher.switchToEnterpriseMain(mainActivity);
                }
                break;
            //推荐给朋友
            case R.id.cvRecommendToFriend:
            {
                // The helper supplies names and icons for the grid and also handles the chosen
                // item; its boolean result is passed back to GridMenu.
                ShareMenuHelper shareMenuHelper = new ShareMenuHelper(mainActivity);
                GridMenu.create(mainActivity, mainActivity.getStringRes(R.string.share_to_friend), shareMenuHelper.getItemNames(), shareMenuHelper.getItemIcons(), new GridMenu.GridItemListener()
                {
                    @Override
                    public boolean onItemSelected(int which)
                    {
                        return shareMenuHelper.onItemSelected(which);
                    }
                });
				break;
			}
            //设置
            case R.id.cvSetting:
                StatisticsHelper.reportCount(10039, 0);
                ActivitySwitcher.switchToSetting(mainActivity);
                break;
            //个人信息
            case R.id.rl_brief_intro:
                StatisticsHelper.reportCount(10048, 0);
                ActivitySwitcher.switchToMyInformation(mainActivity);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResumeView()
    {
        // When user data is present, the same user-info request is queued here and again by
        // sendUserInfo at the end of this method.
        UserViewData userViewData = mainActivity.getMainApp().getUserViewData();
        if(userViewData != null)
        {
            ObjectInfoMessage requestMsg = ObjectInfoMessage.createWithText(0, userViewData.getKey());
            mainActivity.addTask(requestMsg);
            userViewData.notifyIfNeeded(activity);
        }

        // The QR-code dot follows the guide manager's answer for the "2/" key, so it is refreshed
        // on every resume.
        boolean bDot = mainActivity.getMainApp().getGuideBubbleManager().isNeedShowGuide(mainActivity, "2/");
        qrCodeRedView.setVisibility(bDot ? View.VISIBLE : View.GONE);

        // An active status shows new-version text on the settings row; otherwise only the plain
        // red dot is toggled.
        if (mainActivity.getMainApp().getStatusInfo().isActive())
        {
            settingView.setRedPointText(R.string.new_version);
        }
        else
        {
            // The dot is shown only when the store reports the "8/" red point (a new feature not
            // yet seen). Null user data always hides it.
            boolean newWhite = userViewData != null;
            if (newWhite && MainApp.getInstance().getGuideBubbleManager().isNeedShowGuide(MainApp.getInstance(), "8/"))
            {
                newWhite = true;
            }
            else
            {
                newWhite = false;
            }
            settingView.setRedPointHintVisible(newWhite);
        }
        sendUserInfo(mainActivity);
    }

    /**
     * Returns before touching any widget when user data is null.
     */
    private void refreshUserInfo()
    {
        UserViewData userViewData = mainActivity.getMainApp().getUserViewData();
        if (userViewData == null) return;

        // Stamps the current time on the shared user data before the avatar is loaded into
        // headImage.
        userViewData.setTimestamp(System.currentTimeMillis());
        userViewData.loadImage(mainActivity, headImage);
        nameText.setText(userViewData.getLabel());
        digitIdText.setText(userViewData.getDigitId());

        // The enterprise dot needs both no day entries and the guide flag; one entry or more
        // always hides it.
        boolean showDot = userViewData.getDayCount() < 1 && mainActivity.getMainApp().getGuideBubbleManager().isNeedShowGuide(mainActivity, "guide_enterprise_status");
        ownedBusinessView.setRedPointHintVisible(showDot);
    }

    /**
     * Queues the same ObjectInfoMessage that attachActivity builds, keyed on the loaded user's
     * key, and does nothing without user data.
     */
    private void sendUserInfo(BaseActivity activity)
    {
        if (activity.getMainApp().getUserViewData() == null) return;
        ObjectInfoMessage requestMsg = ObjectInfoMessage.createWithText(0, activity.getMainApp().getUserViewData().getKey());
        activity.addTask(requestMsg);
    }

    @Override
    protected void registerCallbacks()
    {
        // getLevel is the entry count; each entry whose text matches userData's key overwrites its
        // title, url and head url, so the last match wins.
        registerHandler(2, new CmdListener()
        {
            @Override
            public void onMessage(Message msg)
            {
                ObjectInfoMessage objectInfoMsg = ObjectInfoMessage.fromBundle(msg.getData());
                int userNumber = objectInfoMsg.getLevel();
                for (int userCount = 0; userCount < userNumber; userCount++)
                {
                    if (userData.getKey().equals(objectInfoMsg.getText(userCount)))
                    {
                        userData.setTitle(objectInfoMsg.getTitle(userCount));
                        userData.setUrl(objectInfoMsg.getUrl(userCount));
                        userData.setHeadUrl(objectInfoMsg.getImageUrl(userCount));
                    }
                }

                // Only sub-command 3 for the current user, checked through entry 0, redraws the
                // header widgets.
                if (objectInfoMsg.getSubCMD() == 3)
                {
                    final UserViewData userViewData = mainActivity.getMainApp().getUserViewData();
                    if (userViewData == null)
                    {
                        return;
                    }

                    if (userViewData.getKey().equals(objectInfoMsg.getText(0)))
                    {
                        refreshUserInfo();
                    }
                }
            }
        });

        // Command 0 redraws both the user header and the enterprise summary.
        registerHandler(0, new CmdListener()
        {
            @Override
            public void onMessage(Message msg)
            {
                VpMyView.this.refreshUserInfo();
                VpMyView.this.refreshEnterpriseState();
            }
        });

        // Sub-command 0 records state 1 and keeps the file path as the status text, and
        // sub-command 1 records state 2. Both label the settings row with new-version text; other
        // sub-commands change nothing.
        registerHandler(17, new CmdListener()
        {
            @Override
            public void onMessage(Message msg)
            {
                FileUploadMessage fileUploadMsg = FileUploadMessage.fromBundle(msg.getData());
                StatusInfo statusInfo = mainActivity.getMainApp().getStatusInfo();
                switch (fileUploadMsg.getSubCMD())
                {
                    case 0:
                        statusInfo.setState(1);
                        String newVersionText = fileUploadMsg.getFilePath();
                        statusInfo.setText(newVersionText);
                        settingView.setRedPointText(R.string.new_version);
                        break;
                    case 1:
                        statusInfo.setState(2);
                        settingView.setRedPointText(R.string.new_version);
                        break;
                    default:
                        break;
                }
            }
        });

        // Every branch needs user data, so a null value drops the message before the sub-command
        // is read.
        registerHandler(41, new CmdListener()
        {
            @Override
            public void onMessage(Message msg)
            {
                EnterpriseProcess enterprisePM = EnterpriseProcess.fromBundle(msg.getData());
                UserViewData userViewData = mainActivity.getMainApp().getUserViewData();
                if(userViewData == null)
                {
                    return;
                }
                switch (enterprisePM.getSubCMD())
                {
                    case 2:
                    case 3:
                    case 11:
                        refreshEnterpriseState();
                        break;
                    // Sub-command 5 refreshes only when the message is flagged visible.
                    case 5: {
                        if (!enterprisePM.isVisible())
                        {
                            return;
                        }
                        refreshEnterpriseState();
                        break;
                    }
                    // Sub-command 4 adds each int under key "20" as a setting when the page size
                    // is positive, then sets the notify flag and refreshes, even when nothing was
                    // added.
                    case 4:
                    {
                        int userCount = enterprisePM.getPageSize();
                        if(userCount > 0)
                        {
                            int[] listVindows = enterprisePM.getIntArray("20");
                            for(int value : listVindows)
                            {
                                userViewData.addSetting(Integer.valueOf(value));
                            }
                        }
                        userViewData.setNotifyFlag(true);
                        refreshEnterpriseState();
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onPauseView()
    {
        super.onPauseView();
    }

    /**
     * Returns null until onCreateView has run.
     */
    public View getOwnedBusinessView()
    {
        return ownedBusinessView;
    }

}
