/*
 * Shows one office-assistant chat message as a card and sends taps on the card to the matching
 * screen. The constructor looks up each child view once and attaches the click handlers. bind()
 * takes the message's first span and chooses an icon, a title and a set of visible rows from its
 * app type. It fills those rows through setRowContent and setMargins, then sets the state label
 * from a cached style. bind() stores the span and the message time in fields that the root click
 * handler reads later, so a tap does nothing until bind has stored a non-null span.
 */
package com.selnotec.main.widget.chatitem;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.chatMsg.SpanData.AppSpanData;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.other.OADefineStyle;
import com.selnotec.main.objmgr.list.AppViewData;
import com.selnotec.main.processPM.MemorandumPM;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.viewData.ChatMsgViewData;
import com.selnotec.main.viewData.RemindRepeatData;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.OAStateLabel;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MsgItemOfficeAssistantLayout extends MsgItemHolder {

    private RelativeLayout rootLayout = null;
    private ImageView iconView = null;
    private TextView titleView = null;
    private TextView timeView = null;

    private TextView content1View = null;
    private TextView content2View = null;

    private LinearLayout content3Layout = null;
    private TextView content3_1View = null;
    private TextView content3_2View = null;
    private TextView content3_3View = null;

    private LinearLayout content4Layout = null;
    private TextView content4_1View = null;
    private TextView content4_2View = null;
    private TextView content4_3View = null;

    private LinearLayout content5Layout = null;
    private TextView content5_1View = null;
    private TextView content5_2View = null;
    private TextView content5_3View = null;

    private LinearLayout content6Layout = null;
    private TextView content6_1View = null;
    private TextView content6_3View = null;

    private LinearLayout content7Layout = null;
    private TextView content7_1View = null;
    private TextView content7_2View = null;
    private TextView content7_3View = null;
    private TextView content7_4View = null;

    private OAStateLabel stateLabel = null;

    private View virtualBtnView = null;
    private TextView enterpriseNameView = null;

    private BaseActivity baseActivity = null;
    /**
     * Written by bind() and read by the root click handler. bind() assigns it before its null
     * check, so a message without a span leaves it null and taps are ignored.
     */
    private AppSpanData spanData = null;
    /**
     * Message time in seconds, stored by bind(). The calendar branch of the click handler uses it
     * when no task id is present.
     */
    private int timestamp = 0;

    /**
     * initViews must run before initListeners, because the listeners are attached to views that
     * initViews looks up.
     */
    public MsgItemOfficeAssistantLayout(BaseActivity activity, View rootView) {
        super(activity, rootView, 6);
        this.baseActivity = activity;
        initViews();
        initListeners();
    }

    /**
     * Casts the root to RelativeLayout, so the inflated layout's root must be one. Each row
     * TextView is later cast to LinearLayout.LayoutParams in setMargins, so those views must sit
     * inside LinearLayouts.
     */
    private void initViews() {
        rootLayout = (RelativeLayout) rootView;
        iconView = rootView.findViewById(R.id.iv_title);
        titleView = rootView.findViewById(R.id.tv_title);
        content1View = rootView.findViewById(R.id.tv_content1);
        content2View = rootView.findViewById(R.id.tv_content2);
        content3Layout = rootView.findViewById(R.id.ll_content3);
        content3_1View = rootView.findViewById(R.id.tv_content3_1);
        content3_2View = rootView.findViewById(R.id.tv_content3_2);
        content3_3View = rootView.findViewById(R.id.tv_content3_3);
        content4Layout = rootView.findViewById(R.id.ll_content4);
        content4_1View = rootView.findViewById(R.id.tv_content4_1);
        content4_2View = rootView.findViewById(R.id.tv_content4_2);
        content4_3View = rootView.findViewById(R.id.tv_content4_3);
        content5Layout = rootView.findViewById(R.id.ll_content5);
        content5_1View = rootView.findViewById(R.id.tv_content5_1);
        content5_2View = rootView.findViewById(R.id.tv_content5_2);
        content5_3View = rootView.findViewById(R.id.tv_content5_3);
        content6Layout = rootView.findViewById(R.id.ll_content6);
        content6_1View = rootView.findViewById(R.id.tv_content6_1);
        content6_3View = rootView.findViewById(R.id.tv_content6_3);
        content7Layout = rootView.findViewById(R.id.ll_content7);
        content7_1View = rootView.findViewById(R.id.tv_content7_1);
        content7_2View = rootView.findViewById(R.id.tv_content7_2);
        content7_3View = rootView.findViewById(R.id.tv_content7_3);
        content7_4View = rootView.findViewById(R.id.tv_content7_4);

        timeView = rootView.findViewById(R.id.tv_time);
        stateLabel = rootView.findViewById(R.id.label);

        virtualBtnView = rootView.findViewById(R.id.rl_virtual_btn);
        enterpriseNameView = rootView.findViewById(R.id.tvEnterpriseName);

        rootLayout.setBackgroundResource(R.drawable.office_assistant_msg_item_bg_no_header);
    }

    private void initListeners() {
        // The virtual button only forwards its tap to the root, so both views share one handler.
        virtualBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rootLayout.performClick();
            }
        });

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (spanData == null) {
                    return;
                }
                // The key is built from the app type. Only the fallback web-app branch uses it.
                String targetKey = ChatTarget.makeHashKey(4, spanData.getAppType());
                AppViewData listDataMgr = baseActivity.getMainApp().getCacheManager();
                int appType = spanData.getAppType();
                // Type 12 opens the detail screen only while the chat object manager still holds
                // the id in appHeight. Otherwise it shows a deleted notice.
                if (appType == 12) {
                    if (baseActivity.getMainApp().getChatObjectManager().containsObject(spanData.getAppHeight())) {
                        ActivitySwitcher.switchToRemindDetail(baseActivity, spanData.getAppHeight());
                    } else {
                        baseActivity.showMessage(baseActivity.getStringRes(R.string.the_timer_has_deleted));
                    }
                } else if (appType == 11) {
                    // Type 11 does not navigate from here. It only queues a request built from the
                    // id in appHeight.
                    baseActivity.addTask(MemorandumPM.genPMRequestCheckMemoExist(spanData.getAppHeight()));
                } else if (appType == 16) {
                    // Passes two fixed entries and index 0 to the netdisk screen. Nothing in them
                    // depends on the span.
                    final String[] urlByMethod = {
                            "-2&-200&" + 0, "-2&-202&" + 0
                    };
                    ActivitySwitcher.switchToNetdiskIdStacks(baseActivity, 0, urlByMethod);
                } else if (appType == 20) {
                    // A positive id in appHeight means a single task. Zero or a negative value
                    // opens the calendar overview instead.
                    int workId = spanData.getAppHeight();
                    boolean isWorkType = workId > 0;

                    if (isWorkType && baseActivity.getMainApp().getChatMessageManager().isDismissedId(workId)) {
                        baseActivity.showMessage(baseActivity.getStringRes(R.string.this_task_is_deleted));
                    } else {
                        final UserViewData userData = baseActivity.getMainApp().getUserViewData();
                        if (userData != null) {
                            // Whichever screen opens next, the current user's index is stored in
                            // the cache manager first. Without user data the tap only shows a wait
                            // message.
                            listDataMgr.setRequest(userData.getIndex(), "");
                            if (isWorkType) {
                                int info = spanData.getFlags();
                                // This local shadows the field. Here the sort order is a weekday
                                // index taken from the span flags, not the message time.
                                int timestamp = TimeUtil.getWeekdayIndex(info);
                                AppLogger.logInfo("workCalendar~", "MsgItemOfficeAssistantLayout(onClick, work detail) : " + TimeUtil.formatShortTime(timestamp) + " , " + info + " , " + timestamp);
                                // Hands the task's interval (from level) and label (from
                                // resultCode) to the task screen through the cache manager's
                                // header data.
                                RemindRepeatData repeatData = new RemindRepeatData(workId);
                                repeatData.setInterval(spanData.getLevel());
                                repeatData.setLabel(String.valueOf(spanData.getResultCode()));
                                listDataMgr.setHeaderData(repeatData);
                                listDataMgr.setSortOrder(timestamp);
                                ActivitySwitcher.switchToWorkTask(baseActivity, false);
                            } else {

                                // The field timestamp is used here, since the local above exists
                                // only in the task branch. It is truncated to its day before the
                                // calendar opens.
                                listDataMgr.setSortOrder(TimeUtil.truncateToDay(timestamp));
                                ActivitySwitcher.switchToWorkCalendarMain(baseActivity, spanData.getResultCode());
                            }
                        } else {
                            baseActivity.showMessage(baseActivity.getString(R.string.wait_until_data_loaded));
                        }
                    }
                } else {
                    AppLogger.logInfo("multipleEnterprise", "MsgItemOfficeAssistantLayout(onClick) : " + spanData.getResultCode());
                    // Any type not matched above opens a web app, passing the app key, the id in
                    // appHeight and colorStart.
                    ActivitySwitcher.openAppWebWithCallback(baseActivity, spanData.getResultCode(), targetKey, 3, spanData.getAppHeight(), spanData.getColorStart(), null);
                }
            }
        });
    }

    public void setVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden card takes no space in the list.
        rootLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void bind(ChatMsgViewData msg) {
        if (msg == null) {
            AppLogger.logDebug("officeAssistant", "MsgItemOfficeAssistantLayout, CCMsgViewData is null.");
            return;
        }

        // Assigned before the null check, so a message without a span also clears the span left by
        // a previous bind.
        spanData = msg.findFirstPSpan();
        timestamp = msg.getMsgTime();
        if (spanData == null) {
            AppLogger.logDebug("officeAssistant", "MsgItemOfficeAssistantLayout, OfficeAssistantSpanData is null.");
            return;
        }
        // The enterprise name is shortened by StringUtils.ellipsize with a limit of 20.
        enterpriseNameView.setText(StringUtils.ellipsize(spanData.getResultMessage(), 20));

        int appType = spanData.getAppType();
        int iconState = spanData.getAppWidth();
        // A message ackSeq other than -1 replaces the span's appWidth as the state used for the
        // label, e.g. appWidth 0 with ackSeq 2 gives state 2.
        if (msg.getAckSeq() != -1) {
            iconState = msg.getAckSeq();
        }
        // The fallback branch raises content1 to four lines. Resetting to one line here keeps that
        // limit from carrying over when bind runs again on the same views.
        content1View.setMaxLines(1);
        AppLogger.logError("officeAssistant, msgItemOfficeAssistantLayout, appType= " + appType + ", appTitle= " + spanData.getIconUrl() + ", state1= " + msg.getAckSeq() + ", state2= " + spanData.getAppWidth());

        if (appType == 1) {
            setIconAndTitle(R.drawable.office_assistant_vote, R.string.receive_a_new_vote);
            // For type 1, setSectionVisibility shows content1, row 3 and row 4 and hides the rest.
            setSectionVisibility(appType, false);
            setRowContent(null, content1View, null, null, 15, 0, 2, spanData.getIconUrl(), "");
            setRowContent(null, content3_1View, content3_2View, content3_3View, 16, 0, 2, R.string.sponsor, spanData.getTitle());
            // An iconState of 0 means no deadline. Any other value is taken as seconds and
            // formatted as date and minute.
            if (spanData.getIconState() == 0) {
                setRowContent(null, content4_1View, content4_2View, content4_3View, 9, 15, 2, R.string.deadline, R.string.no_time_limit);
            } else {
                setRowContent(null, content4_1View, content4_2View, content4_3View, 9, 15, 2, R.string.deadline, TimeUtil.formatSeconds(spanData.getIconState(), "yyyy-MM-dd HH:mm"));
            }
            // Integer.MAX_VALUE as the third argument matches no case in updateLabelVisibility, so
            // only the type and state are checked.
            updateLabelVisibility(appType, iconState, Integer.MAX_VALUE);
        } else if (appType == 2) {
            setIconAndTitle(R.drawable.office_assistant_announcement, R.string.receive_a_new_announcement);
            setSectionVisibility(appType, false);
            setRowContent(null, content1View, null, null, 15, 0, 2, spanData.getIconUrl(), "");
            setRowContent(null, content2View, null, null, 7, 15, 2, spanData.getSubtitle(), "");
            updateLabelVisibility(appType, iconState, Integer.MAX_VALUE);
        } else if (appType == 14) {
            /*
                textSize_approvalType:0审批内容，1请假条，2报销单，3出差单，4外出单
            */
            int approvalState = spanData.getColorStart();
            // colorStart drives both the title wording in getApprovalTitle and the label choice at
            // the end of this branch.
            setIconAndTitle(R.drawable.office_assistant_approval, getApprovalTitle(spanData.getIconUrl(), approvalState));

            // The approval branch sets every section's visibility itself instead of calling
            // setSectionVisibility, because which rows exist depends on textSize.
            content1View.setVisibility(View.GONE);
            content2View.setVisibility(View.GONE);
            content7Layout.setVisibility(View.GONE);
            int approvalType = spanData.getTextSize();
            if (approvalType == 0) {
                // Across the approval layouts the first row gets a 15dp top margin, middle rows
                // 9dp, and the last visible row an 18dp bottom margin.
                setRowContent(content3Layout, content3_1View, content3_2View, content3_3View, 15, 0, 2, R.string.approval_content, spanData.getFontName());
                setRowContent(content4Layout, content4_1View, content4_2View, content4_3View, 9, 18, 2, R.string.approval_details, spanData.getFontPath());
                content5Layout.setVisibility(View.GONE);
                content6Layout.setVisibility(View.GONE);
            } else if (approvalType == 1) {
                setRowContent(content3Layout, content3_1View, content3_2View, content3_3View, 15, 0, 2, R.string.leave_type, getHolidayTypeName(spanData.getLineCount()));
                // Both ends of the leave are second timestamps shown as dates, joined by a fixed
                // separator.
                setRowContent(content4Layout, content4_1View, content4_2View, content4_3View, 9, 0, 2, R.string.leave_time, TimeUtil.formatSeconds(spanData.getLineSpacing(), "yyyy-MM-dd") + " 至 " + TimeUtil.formatSeconds(spanData.getGravity(), "yyyy-MM-dd"));
                // The day count is followed by the localized day unit, e.g. 3 becomes "3" plus
                // that unit.
                setRowContent(content5Layout, content5_1View, content5_2View, content5_3View, 9, 0, 2, R.string.leave_days, spanData.getAlignment() + baseActivity.getResources().getString(R.string.office_assistant_day));
                // Row 6 has no middle view, so its label carries its own trailing colon.
                setRowContent(content6Layout, content6_1View, null, content6_3View, 9, 18, 2, baseActivity.getStringRes(R.string.leave_reasons) + "：", spanData.getLabel());
            } else if (approvalType == 2) {
                setRowContent(content3Layout, content3_1View, content3_2View, content3_3View, 15, 0, 2, R.string.reimbursement_amount, spanData.getHint());
                setRowContent(content4Layout, content4_1View, content4_2View, content4_3View, 9, 0, 2, R.string.reimbursement_category, spanData.getPlaceholder());
                // With no expense details, row 4 becomes the last row. Passing null texts only
                // re-applies margins, which gives it the 18dp bottom margin.
                if (spanData.getSecondaryIcon().isEmpty()) {
                    setRowContent(null, content4_1View, content4_2View, content4_3View, 9, 18, 2, null, null);
                    content5Layout.setVisibility(View.GONE);
                } else {
                    setRowContent(content5Layout, content5_1View, content5_2View, content5_3View, 9, 18, 2, R.string.details_of_charges, spanData.getSecondaryIcon());
                }
                content6Layout.setVisibility(View.GONE);
            } else if (approvalType == 3) {
                if (!spanData.getIconName().isEmpty()) {
                    setRowContent(content3Layout, content3_1View, content3_2View, content3_3View, 15, 0, 2, R.string.business_trip_plcae, spanData.getIconName());
                } else {
                    setRowContent(content3Layout, content3_1View, content3_2View, content3_3View, 15, 0, 2, R.string.business_trip_plcae, "");
                }

                setRowContent(content4Layout, content4_1View, null, content4_3View, 9, 0, 2, R.string.business_trip_time, spanData.getImageName());
                // A margin of -1 means no trip-day count, so row 5 is hidden and row 4 keeps a
                // zero bottom margin for now.
                if (spanData.getMargin() == -1) {
                    content5Layout.setVisibility(View.GONE);
                    setRowContent(null, content4_1View, content4_2View, content4_3View, 9, 0, 2, null, null);
                } else {
                    setRowContent(content5Layout, content5_1View, null, content5_3View, 9, 0, 2, R.string.business_trip_days, spanData.getMargin() + baseActivity.getResources().getString(R.string.office_assistant_day));
                }
                // With no trip reason, row 6 is hidden and row 5 becomes the last row with an 18dp
                // bottom margin.
                if (spanData.getBadge().isEmpty()) {
                    setRowContent(null, content5_1View, content5_2View, content5_3View, 9, 18, 2, null, null);
                    content6Layout.setVisibility(View.GONE);
                } else {
                    setRowContent(content6Layout, content6_1View, null, content6_3View, 9, 18, 2, baseActivity.getStringRes(R.string.business_trip_reasons) + "：", spanData.getBadge());
                }
                // When both the day count and the reason are missing, row 4 is the last visible
                // row, so it gets the closing 18dp margin.
                if (spanData.getMargin() == -1 && spanData.getBadge().isEmpty()) {
                    setRowContent(null, content4_1View, content4_2View, content4_3View, 9, 18, 2, null, null);
                }
            } else if (approvalType == 4) {
                // Both ends of the outing are second timestamps formatted to the minute.
                setRowContent(content3Layout, content3_1View, content3_2View, content3_3View, 15, 0, 2, R.string.out_time, TimeUtil.formatSeconds(spanData.getBadgeCount(), "yyyy-MM-dd HH:mm") + " 至 " + TimeUtil.formatSeconds(spanData.getRank(), "yyyy-MM-dd HH:mm"));
                setRowContent(content4Layout, content4_1View, content4_2View, content4_3View, 9, 0, 2, R.string.out_hour, spanData.getRowIndex() + baseActivity.getResources().getString(R.string.office_assistant_hour));
                setRowContent(content5Layout, content5_1View, content5_2View, content5_3View, 9, 18, 2, R.string.out_detail, spanData.getDesc());
                content6Layout.setVisibility(View.GONE);
            }
            // Passes approvalState (colorStart) as the third argument, which updateLabelVisibility
            // reads as its approvalType parameter.
            updateLabelVisibility(appType, iconState, approvalState);
        } else if (appType == 20) {
            setIconAndTitle(R.drawable.office_assistant_work_calendar, spanData.getIconUrl());
            // Parses the task titles from the span tag. A malformed tag gives no tasks or only the
            // titles read before the error.
            String[] taskList = parseWorkCalendarTasks(spanData.getTag());
            setMargins(content7_1View, 15, 0, 2);
            // content7 is shown only when at least one task title exists.
            boolean isWork = taskList.length >= 1;
            setSectionVisibility(appType, isWork);
            TextView firstTextView = null;
            TextView lastTextView = null;
            if (isWork) {
                firstTextView = content7_1View;
                lastTextView = firstTextView;
                // A lone task is shown without a number. With two or more tasks the first gets
                // "1.".
                lastTextView.setText((taskList.length == 1 ? "" : "1.") + taskList[0]);
            }
            boolean isNoteList = taskList.length >= 2;
            content7_2View.setVisibility(isNoteList ? View.VISIBLE : View.GONE);
            if (isNoteList) {
                lastTextView = content7_2View;
                lastTextView.setText(String.format("2.%s", taskList[1]));
            }
            boolean isImportant = taskList.length >= 3;
            content7_3View.setVisibility(isImportant ? View.VISIBLE : View.GONE);
            if (isImportant) {
                lastTextView = content7_3View;
                lastTextView.setText(String.format("3.%s", taskList[2]));
            }

            // Only three titles are shown. A fourth or later adds one "..." row instead of more
            // text.
            boolean hasOthers = taskList.length >= 4;
            content7_4View.setVisibility(hasOthers ? View.VISIBLE : View.GONE);
            if (hasOthers) {
                lastTextView = content7_4View;
                lastTextView.setText("...");
            }

            // Example: one task leaves first and last on the same view, giving it 18dp above and
            // below. With three tasks the first gets 18dp top and the third gets 5dp top and 18dp
            // bottom. With no tasks both are null and setMargins returns at once.
            if (firstTextView == lastTextView) {
                setMargins(firstTextView, 18, 18, 2);
            } else {
                setMargins(firstTextView, 18, 0, 2);
                setMargins(lastTextView, 5, 18, 2);
            }

            stateLabel.setVisibility(View.GONE);
        } else if (appType == 11) {
            setIconAndTitle(R.drawable.office_assistant_memmor, R.string.memorandum_reminder);
            setSectionVisibility(appType, false);
            // Memorandum cards show only content1, with 15dp margins on both sides since it is the
            // only row.
            setRowContent(null, content1View, null, null, 15, 15, 2, spanData.getIconUrl(), "");
            stateLabel.setVisibility(View.GONE);
        } else if (appType == 12) {
            setIconAndTitle(R.drawable.office_assistant_timer, R.string.reminder_has_sended);
            setSectionVisibility(appType, false);
            setRowContent(null, content1View, null, null, 15, 0, 2, spanData.getIconUrl(), "");
            // The recipient list comes from the JSON in the span's extra field, with the current
            // user's name first.
            setRowContent(null, content3_1View, content3_2View, content3_3View, 15, 15, 2, R.string.remind_objects, buildTargetNames(spanData.getExtra()));
            stateLabel.setVisibility(View.GONE);
        } else if (appType == 16) {
            setIconAndTitle(R.drawable.office_assistant_netdisk, spanData.getIconUrl());
            setSectionVisibility(appType, false);
            // The netdisk card shows the span URL in content2. setSectionVisibility keeps content1
            // hidden for type 16.
            setRowContent(null, content2View, null, null, 15, 15, 2, spanData.getUrl(), "");
            stateLabel.setVisibility(View.GONE);
        } else {
            // A type of -1 is only logged. It is then rendered like any other unknown type.
            if (appType == -1) {
                AppLogger.logDebug("officeAssistant", "MsgItemOfficeAssistantLayout, appType is -1");
            }
            setIconAndTitle(R.drawable.office_assistant_custom_head, spanData.getIconUrl());
            // Integer.MAX_VALUE matches none of the types in setSectionVisibility, so only
            // content1 stays visible.
            setSectionVisibility(Integer.MAX_VALUE, false);
            setRowContent(null, content1View, null, null, 15, 15, 2, spanData.getBody(), "");
            // Unknown types show the span body on up to four wrapped lines.
            content1View.setSingleLine(false);
            content1View.setMaxLines(4);
        }

        timeView.setText(TimeUtil.formatSeconds(timestamp, "yyyy-MM-dd HH:mm:ss"));
        // Whatever the branch above set, the label's final visibility is decided here for every
        // type. It is shown only when a cached style exists for the app type and its setStyle
        // returns true.
        boolean flag = false;
        HashList<Integer, OADefineStyle> styles = baseActivity.getMainApp().getCacheManager().getStyles();
        if (styles != null && styles.containsKey(appType)) {
            OADefineStyle style = styles.get(appType);
            flag = style.setStyle(baseActivity, stateLabel, spanData, false);
        }
        if (flag) {
            stateLabel.setVisibility(View.VISIBLE);
        } else {
            stateLabel.setVisibility(View.GONE);
        }
    }

    /*
        Builds the ";"-separated names of the remind targets, starting with the current user's name.
        Each entry of the JSON array is a pair [objectType, id].
    */
    private String buildTargetNames(String jsonData) {
        // With no user data the list starts empty. Without that the first name would not be
        // preceded by ";".
        final UserViewData uvd = baseActivity.getMainApp().getUserViewData();
        StringBuilder names = new StringBuilder();
        if (uvd != null) {
            names = new StringBuilder(uvd.getLabel());
        }

        try {
            JSONArray array = new JSONArray(jsonData);
            for (int i = 0; i < array.length(); ++i) {
                JSONArray subArray = array.optJSONArray(i);
                if (subArray == null) {
                    continue;
                }
                // Skips entries that are not exactly two Integer values, such as strings, longs or
                // fractions.
                if ((subArray.length() != 2) || !(subArray.get(0) instanceof Integer) || !(subArray.get(1) instanceof Integer)) {
                    continue;
                }

                int objType = subArray.getInt(0);
                int objUid = subArray.getInt(1);
                BaseViewData viewData;
                // Object type 0 keeps key type 0, 1 becomes 3 and 2 becomes 1. Other types are
                // used unchanged. Example: [[0,5],[2,7]] looks up keys (0,5) and (1,7).
                if (objType == 0) {
                    viewData = baseActivity.getMainApp().getViewDataMgr().getViewData(ChatTarget.makeHashKey(0, objUid));
                } else {
                    if (objType == 1) {
                        objType = 3;
                    } else if (objType == 2) {
                        objType = 1;
                    }
                    viewData = baseActivity.getMainApp().getViewDataMgr().getViewData(ChatTarget.makeHashKey(objType, objUid));
                }
                String label = viewData.getLabel();
                // Marking the object dirty before queueing the info request means later binds that
                // still find no label do not queue the same request again.
                if (TextUtils.isEmpty(label) && !viewData.isSelected() && !viewData.isDirty()) {
                    viewData.markDirty();
                    baseActivity.addTask(ObjectInfoMessage.createWithTextAndFlag(5, viewData.getKey(), true));
                }

                // Targets with no label yet are left out. Each named one adds ";" and its label
                // after the user's name.
                if (!TextUtils.isEmpty(label)) {
                    names.append(";").append(label);
                }
            }
        } catch (Exception e) {
            AppLogger.logDebug("officeAssistant", "MsgItemOfficeAssistantLayout, parseTimerTargets exception.");
        }

        return names.toString();
    }

    private String[] parseWorkCalendarTasks(String jsonData) {
        List<String> titleList = new LinkedList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); ++i) {
                // Only string elements are kept. Numbers and nested arrays are skipped, so the
                // result may be shorter than the JSON array.
                if (jsonArray.get(i) instanceof String) {
                    titleList.add(jsonArray.getString(i));
                }
            }
        } catch (JSONException ignores) {
            AppLogger.logDebug("officeAssistant", "MsgItemOfficeAssistantLayout, parserWorkCalendarTasks exception.");
        }
        return titleList.toArray(new String[titleList.size()]);
    }

    /**
     * flags 1 takes the margins as pixels, 2 treats them as dp, and any other value sets both to
     * zero. A null view is ignored.
     */
    private void setMargins(TextView textView, int topMargin, int bottomMargin, int flags) {
        if (textView == null) {
            return;
        }
        if (flags == 1) {
            // margins are used as given
        } else if (flags == 2) {
            // Converts dp to pixels rounded to nearest, e.g. 15dp at density 1.5 gives 22.5 + 0.5
            // = 23px.
            float density = baseActivity.getResources().getDisplayMetrics().density;
            float tempTopMargin = topMargin * density;
            topMargin = (int) (tempTopMargin + 0.5f);
            float tempBottomMargin = bottomMargin * density;
            bottomMargin = (int) (tempBottomMargin + 0.5f);
        } else {
            topMargin = 0;
            bottomMargin = 0;
        }

        // Requires the view's parent to be a LinearLayout, since the layout params are cast to
        // LinearLayout.LayoutParams.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
        params.topMargin = topMargin;
        params.bottomMargin = bottomMargin;
        textView.setLayoutParams(params);
    }

    /**
     * Codes 1 to 9 map to localized leave types. Any other code gives an empty string.
     */
    private String getHolidayTypeName(int typeCode) {
        String result = "";
        switch (typeCode) {
            case 1:

                result = baseActivity.getStringRes(R.string.holiday_type_business);
                break;
            case 2:

                result = baseActivity.getStringRes(R.string.holiday_type_sick);
                break;
            case 3:

                result = baseActivity.getStringRes(R.string.holiday_type_year);
                break;
            case 4:

                result = baseActivity.getStringRes(R.string.holiday_type_rest);
                break;
            case 5:

                result = baseActivity.getStringRes(R.string.holiday_type_marry);
                break;
            case 6:

                result = baseActivity.getStringRes(R.string.holiday_type_others);
                break;
            case 7:

                result = baseActivity.getStringRes(R.string.holiday_type_birth);
                break;
            case 8:

                result = baseActivity.getStringRes(R.string.holiday_type_company_birth);
                break;
            case 9:

                result = baseActivity.getStringRes(R.string.holiday_type_trip);
                break;
        }
        return result;
    }

    /**
     * Returns an empty string for an empty title or for any state other than 1, 2 or 3.
     */
    private String getApprovalTitle(String approvalTitle, int iconState) {
        String approvalString = "";
        if (TextUtils.isEmpty(approvalTitle)) {
            AppLogger.logDebug("officeAssistant", "MsgItemOfficeAssistantLayout, approvalTitle is empty.");
            return approvalString;
        }

        if (iconState == 1) {
            approvalString = approvalTitle + baseActivity.getStringRes(R.string.please_note);
        } else if (iconState == 2) {
            // split() treats the localized string as a regular expression. The text after its
            // first match becomes the title, e.g. "X<sep>Y" gives "Y" followed by the "need your
            // approval" string.
            String[] approvalStringFirst = approvalTitle.split(baseActivity.getStringRes(R.string.receive_approval_request));
            if (approvalStringFirst.length > 1) {
                approvalString = approvalStringFirst[1] + baseActivity.getStringRes(R.string.need_your_approval);
            } else {
                approvalString = approvalTitle;
            }
        } else if (iconState == 3) {
            String[] approvalStringFirst = approvalTitle.split(baseActivity.getStringRes(R.string.approval_copy_with_bracket));
            if (approvalStringFirst.length > 1) {
                // Drops the separator and keeps only the first two parts, e.g. "A<sep>B<sep>C"
                // gives "AB" followed by the copy suffix. A title without the separator is
                // returned unchanged.
                approvalString = approvalStringFirst[0] + approvalStringFirst[1] + baseActivity.getStringRes(R.string.approval_copy);
            } else {
                approvalString = approvalTitle;
            }
        }
        return approvalString;
    }

    /**
     * An Integer is treated as a string resource id and a String as literal text. Anything else,
     * including null, leaves the previous title on screen.
     */
    private void setIconAndTitle(int iconResId, Object title) {
        iconView.setImageResource(iconResId);
        if (title instanceof Integer) {
            titleView.setText((Integer) title);
        } else if (title instanceof String) {
            titleView.setText((String) title);
        }
    }

    /**
     * Example: type 1 shows content1, row 3 and row 4. Type 12 shows content1 and row 3. Type 16
     * shows only content2. Type 20 hides content1 and shows content7 only when asked. Rows 5 and 6
     * are always hidden.
     */
    private void setSectionVisibility(int messageType, boolean showContent7Layout) {
        boolean flag = (messageType == 20) || (messageType == 16);
        content1View.setVisibility(flag ? View.GONE : View.VISIBLE);
        flag = (messageType == 2) || (messageType == 16);
        content2View.setVisibility(flag ? View.VISIBLE : View.GONE);
        flag = (messageType == 1) || (messageType == 12);
        content3Layout.setVisibility(flag ? View.VISIBLE : View.GONE);
        flag = messageType == 1;
        content4Layout.setVisibility(flag ? View.VISIBLE : View.GONE);
        content5Layout.setVisibility(View.GONE);
        content6Layout.setVisibility(View.GONE);
        content7Layout.setVisibility(showContent7Layout ? View.VISIBLE : View.GONE);
    }

    /**
     * flag and margin are the top and bottom margins, and marginFlag is their unit mode for
     * setMargins. contentX fills content1 and contentY fills content3, while content2 only gets
     * margins. Null texts leave the current text and only re-apply margins.
     */
    private void setRowContent(LinearLayout targetLayout, TextView content1, TextView content2, TextView content3, int flag, int margin, int marginFlag, Object contentX, Object contentY) {
        if (targetLayout != null) {
            targetLayout.setVisibility(View.VISIBLE);
        }
        setMargins(content1, flag, margin, marginFlag);
        if (contentX != null) {
            if (contentX instanceof Integer) {
                content1.setText((Integer) contentX);
            } else if (contentX instanceof String) {
                content1.setText((String) contentX);
            }
        }
        // Single-view rows stop here, so content3 is touched only when a middle or right view is
        // passed.
        if (content2 == null && content3 == null) {
            return;
        }
        if (content2 != null) {
            setMargins(content2, flag, margin, marginFlag);
        }
        setMargins(content3, flag, margin, marginFlag);
        if (contentY != null) {
            if (contentY instanceof Integer) {
                content3.setText((Integer) contentY);
            } else if (contentY instanceof String) {
                content3.setText((String) contentY);
            }
        }
    }

    /**
     * Decides only whether the state has a label at all. The colour and text are chosen in
     * setLabelStyle. approvalType is read only for message type 14.
     */
    private void updateLabelVisibility(int msgType, int iconState, int approvalType) {
        boolean flag = false;
        if (msgType == 1) {
            if (iconState == 1 || iconState == 2 || iconState == -2) {
                flag = true;
            }
        } else if (msgType == 2) {
            if (iconState == 1 || iconState == -2) {
                flag = true;
            }
        } else if (msgType == 14) {
            if (approvalType == 1) {
                if (iconState == 1 || iconState == 2 || iconState == 3 || iconState == -2) {
                    flag = true;
                }
            } else if (approvalType == 2) {
                if (iconState == 1 || iconState == 2 || iconState == 3 || iconState == 4 || iconState == -2) {
                    flag = true;
                }
            } else if (approvalType == 3) {
                if (iconState == 1 || iconState == -2) {
                    flag = true;
                }
            }
        }
        if (flag) {
            // The visibility of a shown label is not set here. The style check at the end of bind
            // decides it.
            setLabelStyle(msgType, iconState, approvalType);
        } else {
            stateLabel.setVisibility(View.GONE);
        }
    }

    private void setLabelStyle(int msgType, int iconState, int approvalType) {
        int labelColor = -1;
        String labelText = null;
        if (msgType == 1) {
            if (iconState == 1) {
                labelColor = Color.parseColor("#88547042");
                labelText = baseActivity.getStringRes(R.string.already_voted);
            } else if (iconState == 2) {
                labelColor = Color.parseColor("#88ff4c4c");
                labelText = baseActivity.getStringRes(R.string.has_closed);
            } else if (iconState == -2) {
                labelColor = Color.parseColor("#88ff4c4c");
                labelText = baseActivity.getStringRes(R.string.already_delete);
            }
        } else if (msgType == 2) {
            if (iconState == 1) {
                labelColor = Color.parseColor("#882088f9");
                labelText = baseActivity.getStringRes(R.string.already_query);
            } else if (iconState == -2) {
                labelColor = Color.parseColor("#88ff4c4c");
                labelText = baseActivity.getStringRes(R.string.already_delete);
            }
        } else if (msgType == 14) {
            if ((approvalType == 1 || approvalType == 2) && iconState == 1) {
                labelColor = Color.parseColor("#8854c042");
                labelText = baseActivity.getStringRes(R.string.approve);
            } else if ((approvalType == 1 || approvalType == 2) && iconState == 2) {
                labelColor = Color.parseColor("#88ff4c4c");
                labelText = baseActivity.getStringRes(R.string.rejected);
            } else if ((approvalType == 1 && iconState == 3) || (approvalType == 2 && iconState == 4)) {
                labelColor = Color.parseColor("#88888888");
                labelText = baseActivity.getStringRes(R.string.revoked);
            } else if ((approvalType == 1 || approvalType == 2 || approvalType == 3) && iconState == -2) {
                labelColor = Color.parseColor("#88ff4c4c");
                labelText = baseActivity.getStringRes(R.string.already_delete);
            } else if (approvalType == 2 && iconState == 3) {
                labelColor = Color.parseColor("#882088f9");
                labelText = baseActivity.getStringRes(R.string.has_transmitted);
            } else if (approvalType == 3 && iconState == 1) {
                labelColor = Color.parseColor("#882088f9");
                labelText = baseActivity.getStringRes(R.string.already_query);
            }
        }

        // If no combination matched, the label keeps the colour and text from its previous use.
        if (labelColor != -1 && labelText != null) {
            stateLabel.setLabel(labelColor, labelText);
        }
    }
}
