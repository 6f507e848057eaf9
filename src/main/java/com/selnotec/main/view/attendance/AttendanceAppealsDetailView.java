/*
 * Shows one attendance appeal (a clock-in record) and lets the viewer approve it, overrule it, or
 * cancel their own appeal. bindAppeals stores the appeal id and creates an empty record.
 * onResumeView asks for the details, and the command 44 sub-command 11 reply fills the record and
 * calls refreshAppealsData. Command 2 replies fill the applicant's profile and refresh the page
 * once the profile is complete. Sub-commands 12 and 13 report the outcome of a cancel or an
 * approve/overrule request and leave the page on success. Each handler first checks that the reply
 * belongs to this record.
 */
package com.selnotec.main.view.attendance;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.attendance.AttendanceAppealsDetailActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.AttendancePM;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.AttendanceRecordViewData;
import com.selnotec.main.viewData.ClockInRecordData;
import com.selnotec.main.viewData.MonthViewData;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.ToolbarMenu;

// 使用该view的activity：AttendanceAppealsDetailActivity
public class AttendanceAppealsDetailView extends BaseView implements View.OnClickListener {

    private TextView nameTv;
    private ImageView headIv;
    private TextView typeTv, timeTv, statusTv;
    private TextView groupNameTv, defaultTimeTv, punchCardInfoTv, punchCardErrorTv, locationTv, wifiTv, reasonTv;

    private LinearLayout footBar, imagesLayout;

    private TextView agreeTv, overruleTv;

    /**
     * Appeal id: it is the key matched in handleKey and is sent with every request.
     */
    private int appealsId;

    /**
     * Null until bindAppeals runs; the click handlers and message handlers do nothing while it is
     * null.
     */
    private ClockInRecordData appealsData;

    private ImageView imageView1 = null;
    private ImageView imageView2 = null;
    private ImageView imageView3 = null;
    private ImageView imageView4 = null;


    public AttendanceAppealsDetailView() {
        setLayoutRes(R.layout.act_attendance_appeals_detail);
    }

    public static AttendanceAppealsDetailView newInstance(BaseActivity theActivity) {
        AttendanceAppealsDetailView view = new AttendanceAppealsDetailView();
        view.attachActivity(theActivity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity theActivity) {
        super.attachActivity(theActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        nameTv = (TextView) rootView.findViewById(R.id.nameTv);
        headIv = (ImageView) rootView.findViewById(R.id.headIv);

        typeTv = (TextView) rootView.findViewById(R.id.typeTv);
        timeTv = (TextView) rootView.findViewById(R.id.timeTv);
        statusTv = (TextView) rootView.findViewById(R.id.statusTv);
        groupNameTv = (TextView) rootView.findViewById(R.id.attendanceGroupNameTv);
        defaultTimeTv = (TextView) rootView.findViewById(R.id.defaultTimeTv);
        punchCardInfoTv = (TextView) rootView.findViewById(R.id.punchCardInfoTv);
        punchCardErrorTv = (TextView) rootView.findViewById(R.id.punchCardErrorInfoTv);
        locationTv = (TextView) rootView.findViewById(R.id.locationAddressTv);
        wifiTv = (TextView) rootView.findViewById(R.id.attendanceWifiTv);
        reasonTv = (TextView) rootView.findViewById(R.id.appealsReasonTv);

        footBar = (LinearLayout) rootView.findViewById(R.id.pageFootBarLl);
        agreeTv = (TextView) rootView.findViewById(R.id.agreeTv);
        overruleTv = (TextView) rootView.findViewById(R.id.overruleTv);

        imagesLayout = (LinearLayout) rootView.findViewById(R.id.imagesLl);
        imageView1 = (ImageView) rootView.findViewById(R.id.iv_1);
        imageView2 = (ImageView) rootView.findViewById(R.id.iv_2);
        imageView3 = (ImageView) rootView.findViewById(R.id.iv_3);
        imageView4 = (ImageView) rootView.findViewById(R.id.iv_4);
        adjustImagesHeight();

        bindClickListeners();

        return rootView;
    }

    /**
     * Must be called before onResumeView, which reads appealsData's item id without checking it.
     */
    public void bindAppeals(int clockInId, String userHashKey, int state) {
        appealsId = clockInId;
        appealsData = new ClockInRecordData(state);

        // With an empty key the record stays unset; the sub-command 11 handler then builds the
        // user from the reply.
        if (!TextUtils.isEmpty(userHashKey)) {
            MonthViewData user = new MonthViewData(userHashKey);
            activity.addTask(ObjectInfoMessage.createWithTextAndFlag(0, userHashKey, true));
            appealsData.setRecord(user);
        }
    }

    @Override
    public boolean handleKey(int key) {
        return appealsId == key;
    }

    /**
     * Gives each of the four image slots a quarter of the screen width minus the divider width.
     * For example, with a 1080 px screen and 120 px of dividers, the row height becomes 960 / 4 =
     * 240 px.
     */
    private void adjustImagesHeight() {
        int dividerWidth = activity.getResources().getDimensionPixelSize(R.dimen.attendance_appeals_detail_pic_extra_all_width);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels - dividerWidth;
        ViewGroup.LayoutParams params = imagesLayout.getLayoutParams();
        params.height = width / 4;
        imagesLayout.setLayoutParams(params);
    }

    private void bindClickListeners() {
        imageView1.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        imageView3.setOnClickListener(this);
        imageView4.setOnClickListener(this);

        agreeTv.setOnClickListener(this);
        overruleTv.setOnClickListener(this);
        locationTv.setOnClickListener(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            activity.onBackClicked();
        } else if (id == R.id.item_first) {
            cancelAppeals();
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        if (appealsData == null) {
            return;
        }

        // The index stays -1 for any view that is not one of the four images, and the click then
        // falls through to the agree and overrule checks.
        int clickImageIndex = -1;
        if (v == imageView1) {
            clickImageIndex = 0;
        } else if (v == imageView2) {
            clickImageIndex = 1;
        } else if (v == imageView3) {
            clickImageIndex = 2;
        } else if (v == imageView4) {
            clickImageIndex = 3;
        }

        if (clickImageIndex != -1) {
            // The preview uses the getWifiNames array, the same URLs that refreshAppealsData shows
            // as thumbnails, and opens at the clicked index.
            String[] images = appealsData.getWifiNames();
            if (images == null) {
                return;
            }

            ActivitySwitcher.switchToChatPhotoPreviewArray(activity, clickImageIndex, images, 4);

        } else if (v == agreeTv) {
            dealAppeals(true);
        } else if (v == overruleTv) {
            dealAppeals(false);
        }

    }

    /**
     * Maps a slot index 0 to 3 to its ImageView; any other index falls back to the first slot.
     */
    private ImageView getHeadLoader(int index) {
        switch (index) {
            case 0: {
                return imageView1;
            }
            case 1: {
                return imageView2;
            }
            case 2: {
                return imageView3;
            }
            case 3: {
                return imageView4;
            }

            default: {
                return imageView1;
            }
        }
    }

    private void refreshAppealsData() {
        if (appealsData == null) {
            return;
        }

        MonthViewData user = appealsData.getRecord();
        // The avatar and name wait until the profile handler has marked the user selected, so the
        // header stays empty while the profile is loading.
        if (user != null && user.isSelected()) {
            user.loadImage(activity, headIv);
            nameTv.setText(user.getDayName(appealsId));
        }

        typeTv.setText(appealsData.getCancelTextRes());
        timeTv.setText(TimeUtil.formatSeconds(appealsData.getExtraStatus(), "yyyy-MM-dd HH:mm"));

        appealsData.applyStatusText(activity, statusTv);

        // getSortIndex is the workday timestamp in seconds; the radius and extra count are added
        // to it as second offsets to give the default start and end times shown as HH:mm.
        int morningTime = appealsData.getSortIndex();

        String defaultTimeInfo = TimeUtil.formatSeconds(morningTime, "MM-dd")
                + " " + String.format(activity.getStringRes(R.string.week_day_info), TimeUtil.getWeekdayName(activity, morningTime, true))
                + " " + activity.getStringRes(R.string.default_work_time_info)
                + " " + TimeUtil.formatSeconds(morningTime + appealsData.getRadius(), "HH:mm")
                + "-" + TimeUtil.formatSeconds(morningTime + appealsData.getExtraCount(), "HH:mm");

        String clockInInfo = "";

        // Range type 1 is a start-of-work punch and 2 is an end-of-work punch; any other value
        // leaves the punch line empty.
        if (appealsData.getRangeType() == 1) {
            clockInInfo = activity.getStringRes(R.string.start_work) + " " + TimeUtil.formatSeconds(appealsData.getRangeIndex(), "MM-dd HH:mm");
        } else if (appealsData.getRangeType() == 2) {
            clockInInfo = activity.getStringRes(R.string.end_work) + " " + TimeUtil.formatSeconds(appealsData.getRangeIndex(), "MM-dd HH:mm");
        }


        AppLogger.logFatal("attendance~", "AttendanceAppealsDetailView(refreshAppealsData) : " + appealsData.getRangeType() + " , " + appealsData.getRangeIndex());

        defaultTimeTv.setText(defaultTimeInfo);
        punchCardErrorTv.setText(AttendanceRecordViewData.getStatusResId(appealsData.getCancelReason()));
        punchCardInfoTv.setText(clockInInfo);
        groupNameTv.setText(appealsData.getAddress());

        if (!TextUtils.isEmpty(appealsData.getAddressName())) {
            locationTv.setVisibility(View.VISIBLE);
            locationTv.setText(appealsData.getAddressName());
        } else {
            locationTv.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(appealsData.getWifiSsid())) {
            wifiTv.setVisibility(View.VISIBLE);
            wifiTv.setText(appealsData.getWifiSsid());
        } else {
            wifiTv.setVisibility(View.GONE);
        }

        reasonTv.setText(appealsData.getDescription());

        String[] imageUrls = appealsData.getWifiNames();
        String[] bigImageUrls = appealsData.getDevices();

        if (imageUrls != null && imageUrls.length > 0) {
            imagesLayout.setVisibility(View.VISIBLE);

            int imageCount = imageUrls.length;
            // At most four thumbnails are shown and extra URLs are ignored.
            if (imageCount > 4) {
                imageCount = 4;
            }

            // Unused slots are INVISIBLE rather than GONE so the row keeps its layout. With two
            // URLs, slots 0 and 1 load and slots 2 and 3 are hidden.
            for (int i = 0; i < 4; i++) {
                ImageView view = getHeadLoader(i);

                if (i < imageCount) {
                    view.setVisibility(View.VISIBLE);

                    String picUrl = bigImageUrls[i];
                    // The getDevices entry at the same index is preferred; when it is empty, the
                    // getWifiNames entry is used instead.
                    if (TextUtils.isEmpty(picUrl)) {
                        picUrl = imageUrls[i];
                    }

                    MainApp.getInstance().getImageEngine().loadUriHead(activity, view, Uri.parse(picUrl));
                } else {
                    view.setVisibility(View.INVISIBLE);
                }
            }

        } else {
            imagesLayout.setVisibility(View.GONE);
        }

        updateFootBar();
    }


    /**
     * Actions are offered only when the status type is 1 and a logged-in user exists. The foot bar
     * follows isEnabled, and menu item 0 (cancel) appears only when the record id equals the
     * current user's index. In every other case both are hidden.
     */
    private void updateFootBar() {
        UserViewData selfUser = activity.getMainApp().getUserViewData();

        ToolbarMenu menu =  ((AttendanceAppealsDetailActivity) activity).getMenuHelper();
        if (appealsData.getStatusType() == 1 && selfUser != null) {
            footBar.setVisibility(appealsData.isEnabled() ? View.VISIBLE : View.GONE);
            menu.setItemVisible(0, appealsData.getRecordId() == selfUser.getIndex());
        } else {
            menu.setItemVisible(0, false);
            footBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        // The request goes out only when the view is reusable; its reply arrives as command 44
        // sub-command 11.
        if (this.isReusable()) {
            AttendancePM request = AttendancePM.forCoGroupInfo(appealsData.getItemId());
            request.setCmd15(appealsId);
            activity.addTask(request);
        }
    }

    /**
     * Three checks must all pass before the cancel is sent: a record exists, its user has type 99,
     * and the current user's index equals the record id. The last check is skipped when no user is
     * logged in. The outcome returns as sub-command 12.
     */
    private void cancelAppeals() {
        if (appealsData == null) {
            AppLogger.logError("attendance~", "AttendanceAppealsDetailView(cancelAppeals) : appeals data is null");
            return;
        }

        // Type 99 is what the sub-command 11 handler assigns when the applicant's index equals the
        // current user's.
        if (appealsData.getRecord() == null || appealsData.getRecord().getType() != 99) {
            AppLogger.logError("attendance~", "AttendanceAppealsDetailView(cancelAppeals) 1: it't me");
            return;
        }

        UserViewData user = activity.getMainApp().getUserViewData();
        if (user != null && user.getIndex() != appealsData.getRecordId()) {
            AppLogger.logError("attendance~", "AttendanceAppealsDetailView(cancelAppeals) 2: it't me");
            return;
        }

        AppLogger.logFatal("attendance~", "AttendanceAppealsDetailView(cancelAppeals) : cancel appeals");
        AttendancePM request = AttendancePM.forState(appealsId, appealsData.getItemId());
        activity.addTask(request);
    }


    private void dealAppeals(boolean type) {
        // type为true是同意审批,false为否决审批
        if (appealsData == null) {
            AppLogger.logError("attendance~", "AttendanceAppealsDetailView(dealAppeals) : appeals data is null");
            return;
        }

        // Approval or rejection is carried by the type flag; the outcome returns as sub-command
        // 13.
        AttendancePM request = AttendancePM.forDisGroup(appealsId, appealsData.getItemId(), type);

        activity.addTask(request);
    }


    @Override
    protected void registerCallbacks() {

        registerHandler(44, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                AttendancePM cm = AttendancePM.fromBundle(msg.getData());

                switch (cm.getSubCMD()) {
                    case 11: {

                        // A reply whose indexed value 22 at position 0 differs from this record's
                        // item id belongs to another record and is ignored; sub-commands 12 and 13
                        // apply the same check.
                        if (appealsData == null || appealsData.getItemId() != cm.getIndexedValue22(0)) {
                            return;
                        }
                        appealsData.setExtraStatus(cm.getIndexedValue23(0));
                        appealsData.setCancelReason(cm.getIndexedValue24(0));
                        appealsData.setStatusType(cm.getIndexedValue25(0));
                        appealsData.setGroupId(cm.getIndexedValue5(0));
                        appealsData.setEnabled(cm.getFlag54());
                        appealsData.setAddress(cm.getCmd32Text());
                        appealsData.setRadius(cm.getCmd20Value());
                        appealsData.setExtraCount(cm.getCmd31());
                        appealsData.setDescription(cm.getCmd28Text());
                        appealsData.setWifiNames(cm.getCmd29Texts());
                        appealsData.setDevices(cm.getCmd34Texts());

                        appealsData.setRangeIndex(cm.getIndexedValue16(0));
                        appealsData.setSortIndex(cm.getIndexedValue52(0));
                        appealsData.setRangeType(cm.getIndexedValue17(0));

                        appealsData.setAddressData(cm.getIndexedAddress39(0));
                        // A user is built here only when bindAppeals received no hash key. The
                        // type is 99 when the reply's user index equals the current user's index,
                        // and 0 otherwise. With self index 7 and user index 7 the type is 99,
                        // which later allows cancelling. With no logged-in user the comparison is
                        // against -1.
                        if (appealsData.getRecord() == null) {
                            int userIndex = cm.getIndexedValue27(0);
                            UserViewData selfUser = activity.getMainApp().getUserViewData();
                            int userType = userIndex == (selfUser != null ? selfUser.getIndex() : -1) ? 99 : 0;
                            String userHashKey = ChatTarget.makeHashKey(userType, userIndex);

                            MonthViewData user = new MonthViewData(userHashKey);
                            activity.addTask(ObjectInfoMessage.createWithTextAndFlag(0, userHashKey, true));
                            appealsData.setRecord(user);
                        }
                        AppLogger.logFatal("attendance~", "AttendanceAppealsDetailView(onBackGroundMsg) : " + appealsData.getRangeIndex());

                        refreshAppealsData();
                        break;
                    }


                    case 12: { //撤销审批结果
                        if (appealsData == null || appealsData.getItemId() != cm.getIndexedValue22(0)) {
                            return;
                        }

                        // Code 0 means the cancel succeeded, and the page closes back to the
                        // previous activity.
                        if (cm.getCmd20() == 0) {
                            activity.showMessageRes(R.string.revoke_success);
                            activity.switchToLastActivity();
                        } else {
                            activity.showMessageRes(R.string.revoke_fail);
                        }

                        break;
                    }

                    case 13: {//同意或拒绝审批
                        if (appealsData == null || appealsData.getItemId() != cm.getIndexedValue22(0)) {
                            return;
                        }

                        int state = cm.getCmd20();

                        String message = cm.getCmd36Text();
                        // On success the page closes, and the server text is shown only if it is
                        // not empty. On failure an empty text is replaced by a generic "try later"
                        // string, so a failure always shows a message.
                        if (state == 0) {
                            activity.switchToLastActivity();
                        } else if (TextUtils.isEmpty(message)) {
                            message = activity.getStringRes(R.string.deal_fail_please_try_letter);
                        }

                        if (!TextUtils.isEmpty(message)) {
                            activity.showMessage(message);
                        }

                        break;
                    }

                }

            }
        });






        registerHandler(2, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ObjectInfoMessage cm = ObjectInfoMessage.fromBundle(msg.getData());

                // getLevel gives the number of profile entries in the reply; each entry is matched
                // against the record's key.
                int count = cm.getLevel();
                if (appealsData == null) {
                    return;
                }

                MonthViewData user = appealsData.getRecord();

                if (user == null) {
                    return;
                }

                switch (cm.getSubCMD()) {
                    case 3:
                        String key = user.getKey();
                        for (int i = 0; i < count; i++) {
                            if (!key.equals(cm.getText(i))) {
                                continue;
                            }

                            user.setLabel(cm.getTitle(i));
                            user.setCustomText(cm.getRemark(i));
                            user.setSubtitle(cm.getUrl(i));
                            user.setTitle(cm.getImageUrl(i));
                            user.setMemo(cm.getIconUrl(i));

                            // Only a reply with the primary flag fills the per-day titles, marks
                            // the user selected and refreshes the page. Other replies update the
                            // fields without redrawing.
                            if (cm.getPrimaryFlag()) {
                                int selfSignalCount = cm.getCapacity(i);
                                for (int j = 0; j < selfSignalCount; j++) {
                                    user.getOrCreateDay(cm.getSubValue(i, j)).setTitle(cm.getSubLabel(i, j));
                                }
                                user.setSelected(true);

                                refreshAppealsData();
                            }

                        }
                        break;
                }
            }
        });
    }
}
