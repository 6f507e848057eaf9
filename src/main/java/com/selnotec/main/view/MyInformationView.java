/*
 * Shows the logged-in user's own profile and opens an editor for each row: head, name, id, masked
 * phone, gender, signature, QR code and one row per enterprise. Each resume reloads the head
 * image; a reusable view also queues ProcessMessage.create(0). The command 8 reply with
 * sub-command 0 and a non-null id fills the rows and sets infoLoaded, which gates the name, gender
 * and signature editors. Other handlers ask for the profile again after a sub-command 37 reply or
 * enterprise sub-commands 3 and 11. They also reload the head when object info for this user's key
 * arrives. Enterprise rows are rebuilt by EnterpriseItemHolder on each profile reply.
 */
package com.selnotec.main.view;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.MyInformationActivity;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.processPM.EnterpriseProcess;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.ProcessMessage;
import com.selnotec.main.viewData.DetailViewData;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.viewData.actions.PreviewDeleteImageOpt;
import com.selnotec.main.viewData.options.FinishCallback;
import com.selnotec.main.widget.CommonViewRL;
import com.selnotec.main.widget.bubble.BubblePopup;
import com.selnotec.main.widget.divider.DividerLinearLayout;
import com.selnotec.main.widget.newDialog.CommonDialog;

@ViewLayoutId(R.layout.my_information)
public class MyInformationView extends BaseView {

    private MyInformationActivity infoActivity = null;
    /**
     * Read from the main app in attachActivity and may be null. Most uses check for null first.
     */
    private UserViewData userInfo = null;
    private RelativeLayout headLayout = null;
    private ImageView headView = null;
    private CommonViewRL nameView = null;
    private CommonViewRL idView = null;
    private CommonViewRL genderView = null;
    private CommonViewRL signatureView = null;
    private CommonViewRL phoneView;
    private CommonViewRL workingInfoView;
    private CommonViewRL qrCodeView;
    private DividerLinearLayout contentLayout;
    private PreviewDeleteImageOpt pendingHeadPhoto;
    /**
     * Set by the first profile reply and never cleared.
     */
    private boolean infoLoaded = false;

    public static MyInformationView create(MyInformationActivity activity){
        MyInformationView view = new MyInformationView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // Attaching the same activity again is skipped, so user data is not read a second time.
        if(this.infoActivity == activity) {
            return;
        }
        super.attachActivity(activity);
        // The cast happens after super.attachActivity and throws ClassCastException for any other
        // activity type.
        this.infoActivity = (MyInformationActivity) activity;
        this.userInfo = activity.getMainApp().getUserViewData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        headLayout = (RelativeLayout) rootView.findViewById(R.id.rl_head);
        headView = (ImageView) rootView.findViewById(R.id.iv_head);
        nameView = (CommonViewRL) rootView.findViewById(R.id.cvName);
        idView = (CommonViewRL) rootView.findViewById(R.id.cvZallaRixYunId);
        phoneView = (CommonViewRL) rootView.findViewById(R.id.cvPhone);
        genderView = (CommonViewRL) rootView.findViewById(R.id.cvGender);
        signatureView = (CommonViewRL) rootView.findViewById(R.id.cvSignature);
        contentLayout = (DividerLinearLayout) rootView.findViewById(R.id.dll_content_second);
        workingInfoView = (CommonViewRL) rootView.findViewById(R.id.cvWorkingInfo);
        qrCodeView = (CommonViewRL) rootView.findViewById(R.id.cvMyQrCode);

        bindListeners();

        return rootView;
    }

    private void bindListeners(){
        //点击头像，改变用户的头像
        headLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashList<Integer,String> list = new HashList<>();
                // Dialog index 0 is the album; index 1, the camera, is what the else branch below
                // handles.
                list.putLast(0,activity.getStringRes(R.string.modify_head_icon_from_album));
                list.putLast(1,activity.getStringRes(R.string.take_photo));

                CommonDialog.Builder builder = new CommonDialog.Builder(activity);
                builder.setCancelType(2)
                        .setListItems(list)
                        .setIndexListener(new CommonDialog.IndexListener() {
                            @Override
                            public void onIndexSelected(int index) {
                                StatisticsHelper.reportCount(10036, 0);

                                // Kept in a field; the album gets it as a FinishCallback and the
                                // camera as the image handler.
                                pendingHeadPhoto = new PreviewDeleteImageOpt();
                                if(index == 0) {
                                    ActivitySwitcher.switchToPhotoAlbum(MyInformationView.this.activity,(FinishCallback) pendingHeadPhoto);
                                }else{
                                    ActivitySwitcher.switchToTakePhoto(MyInformationView.this.activity, pendingHeadPhoto);
                                }
                            }
                        })
                        .show();
            }
        });

        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The head image itself opens the chat item for the user's own data, while the
                // surrounding layout opens the photo dialog.
                ActivitySwitcher.switchToChatItem(infoActivity,userInfo);
            }
        });

        //点击用户昵称
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!infoLoaded)
                    return;

                StatisticsHelper.reportCount(10035, 0);
                // The staff selection is cleared to null before the nickname editor opens with 0
                // and the shown name.
                infoActivity.getMainApp().getSelectionHolder().setStaffViewData((DetailViewData) null);

                ActivitySwitcher.switchToModifyNickName(
                        infoActivity,
                        0,
                        nameView.getRightContent());
            }
        });
        //点击修改性别
        genderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!infoLoaded)
                    return;
                // Start is 1 or 2 when the shown text is the man's or the woman's word the row
                // was given. Otherwise it is 0, including for the "-" placeholder.
                int start = 0;
                StatisticsHelper.reportCount(10032, 0);
                String text = genderView.getRightContent();
                if (!TextUtils.isEmpty(text) && text.equals(activity.getStringRes(R.string.gender_man))) {
                    start = 1;
                }else if(!TextUtils.isEmpty(text) && text.equals(activity.getStringRes(R.string.gender_woman))) {
                    start = 2;
                }
                ActivitySwitcher.switchToModifyGender(infoActivity,start);
            }
        });
        //点击修改个性签名
        signatureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!infoLoaded)
                    return;
                StatisticsHelper.reportCount(10030, 0);
                String signatureStr = signatureView.getRightContent();
                ActivitySwitcher.switchToModifySignature(infoActivity,signatureStr);
            }
        });
        //点击我的二维码
        qrCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsHelper.reportCount(10034, 0);

                ActivitySwitcher.switchToQRCodeMyInfo(infoActivity);
            }
        });
    }

    @Override
    public void onResumeView() {
        super.onResumeView();

        // Runs on every resume, reusable or not.
        refreshUserInfo();

        if(isReusable()){

            if(userInfo != null) {
                userInfo.checkUnset(activity);
            }

            // Asks for the profile; the answer arrives on the command 8 handler below.
            infoActivity.addTask(ProcessMessage.create(0));
            // The "2/" tip shows at most as often as the guide bubble manager allows. It is marked
            // shown before the bubble appears.
            if(infoActivity.getMainApp().getGuideBubbleManager().isNeedShowGuide(infoActivity,"2/")) {
                // The bubble is posted 50 ms later and anchored to the QR code row.
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(infoActivity == null){
                            return;
                        }
                        infoActivity.getMainApp().getGuideBubbleManager().setShownGuideBubble(infoActivity, "2/");
                        BubblePopup.createFromResource(infoActivity, R.string.scan_code_add_friend, qrCodeView, new BubblePopup.ArrowPointProvider() {
                            @Override
                            public void computeArrowPoint(Rect anchorRect, Point point) {
                                // The arrow sits on the anchor's bottom edge, a third of its width
                                // from the left. A row from x 0 to 300 puts it at x 100.
                                point.x = anchorRect.left + anchorRect.width() / 3;
                                point.y = anchorRect.bottom;
                            }
                        }).setArrowMarginLeft(ScreenInfo.dpToPx(15.0F, infoActivity)).show();
                    }
                },50L);
            }
        }

        // The working-info row shows only for a non-personal account and stays hidden while
        // userInfo is null.
        workingInfoView.setVisibility(userInfo != null && !userInfo.isPersonalAccount());
    }

    //对从消息中收到的用户信息进行识别
    private void showUserInfo(ProcessMessage message) {
        //nameAndUserId
        nameView.setRightContentText(message.getName());
        idView.setRightContentText(message.getZallaRixYunId());
        String phoneStr = message.getPhone();
        // Each digit with at least three digits before it and two after it becomes "*". For
        // example, "13812345678" shows as "138******78"; an empty phone shows "--".
        phoneView.setRightContentText(TextUtils.isEmpty(phoneStr) ? "--" : phoneStr.replaceAll("(?<=\\d{3})\\d(?=\\d{2})", "*"));
        //genderAndSignature
        switch (message.getGender()){
            case 1:
                genderView.setRightContentText(R.string.gender_man);
                break;
            case 2:
                genderView.setRightContentText(R.string.gender_woman);
                break;
            // Any gender code other than 1 or 2 shows "-", which the gender click maps back to
            // start 0.
            default:
                genderView.setRightContentText("-");
                break;
        }
        signatureView.setRightContentText(message.getSignature());

        workingInfoView.setVisibility(userInfo != null && !userInfo.isPersonalAccount());

        // Old enterprise rows are removed first, so repeated replies do not stack duplicates.
        contentLayout.removeAllViews();
        int count = message.getEnterpriseCount();
        for(int i = 0;i < count;++ i) {
            EnterpriseItemHolder item = new EnterpriseItemHolder();
            item.bind(message.getEnterpriseIdAt(i),message.getEnterpriseNameAt(i),message.getDutyAt(i),message.getEnterpriseHeadAt(i));
            contentLayout.addView(item.getView());
        }
    }

    /**
     * Sets the user data's timestamp to one millisecond past the current time, then loads the head
     * image into headView.
     */
    private void refreshUserInfo() {
        if(userInfo == null){
            return;
        }

        userInfo.setTimestamp(System.currentTimeMillis() + 1);
        userInfo.loadImage(infoActivity, headView);
    }

    @Override
    protected void registerCallbacks() {
        registerHandler(2, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {

                ObjectInfoMessage message = ObjectInfoMessage.fromBundle(msg.getData());
                // Only sub-command 3 whose first text equals this user's key is used. Its url,
                // image url and icon url go to subtitle, title and memo, and then the head
                // reloads.
                if (message.getSubCMD() == 3 && userInfo != null) {
                    if(userInfo.getKey().equals(message.getText(0))) {
                        userInfo.setSubtitle(message.getUrl(0));
                        userInfo.setTitle(message.getImageUrl(0));
                        userInfo.setMemo(message.getIconUrl(0));
                        refreshUserInfo();
                    }
                }
            }
        });

        // Any command 0 message reloads the head image.
        registerHandler(0, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                refreshUserInfo();
            }
        });

        registerHandler(8, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {

                ProcessMessage processMessage = ProcessMessage.fromBundle(msg.getData());
                // The login user's group update (GroupDetail.pushGroupUpdate) also comes as
                // sub-command 0, without the profile fields; only the info reply carries the id.
                if(processMessage.getSubCMD() == 0 && processMessage.getZallaRixYunId() != null){
                    infoLoaded = true;
                    showUserInfo(processMessage);
                } else if (processMessage.getSubCMD() == 37) {
                    // a change answered (the gender screen closes before it): the profile asked again
                    infoActivity.addTask(ProcessMessage.create(0));
                }
            }
        });

        registerHandler(41, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {

                EnterpriseProcess process = EnterpriseProcess.fromBundle(msg.getData());
                int subCmd = process.getSubCMD();
                // Sub-commands 3 and 11 make the profile be requested again, which rebuilds the
                // enterprise rows.
                if(subCmd == 3
                        || subCmd == 11){
                    infoActivity.addTask(ProcessMessage.create(0));
                }
            }
        });
    }

    /**
     * Inflates one enterprise row per instance when its fields are set up, using the outer view's
     * activity, which must already be attached.
     */
    private class EnterpriseItemHolder{

        View itemView = activity.getLayoutInflater().inflate(R.layout.enterprise_info_item, null);
        TextView enterpriseNameView = (TextView)itemView.findViewById(R.id.tv_enterprise_name);
        TextView dutyView = (TextView)itemView.findViewById(R.id.tv_enterprise_duty);
        ImageView enterpriseHeadView = (ImageView)itemView.findViewById(R.id.iv_enterprise_head);

        @SuppressLint("InflateParams")
        EnterpriseItemHolder() {}

        View getView(){
            return itemView;
        }

        void bind(final int enterpriseId, String name,String duty,String url){
            enterpriseNameView.setText(name);
            // An empty duty shows as "--".
            duty = TextUtils.isEmpty(duty) ? "--" : duty;
            dutyView.setText(duty);

            // An empty url shows the default enterprise icon; otherwise the image engine loads the
            // head from the parsed uri.
            if(TextUtils.isEmpty(url)){
                enterpriseHeadView.setImageResource(R.drawable.ic_default_enterprise);
            }else {
                MainApp.getInstance().getImageEngine().loadUriHead(activity,enterpriseHeadView, Uri.parse(url));
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsHelper.reportCount(10029, 0);
                    // Opens that enterprise's information screen with the id captured in bind.
                    ActivitySwitcher.switchToMyEnterpriseInformation(activity,enterpriseId);
                }
            });
        }
    }
}
