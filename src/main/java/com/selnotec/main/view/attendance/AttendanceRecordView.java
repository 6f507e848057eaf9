/*
 * Shows a user's attendance records for a chosen day, pairing a calendar with a record list. A
 * RecordCalendarMgr created in the constructor holds the selected date and the loaded data, and it
 * is shared with the list adapter. Every date change goes through selectDate, whether it comes
 * from the date picker, the today button, a calendar tap or resuming. selectDate asks the manager
 * to switch date, relabels the header, and refreshes or requests the day's records. Model
 * listeners redraw the list and the calendar's hint dates when data arrives, and a command handler
 * hides the loading bar once the matching reply comes in.
 */
package com.selnotec.main.view.attendance;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.calendar.listener.CalendarClickListener;
import com.library.calendar.listener.CalendarModeListener;
import com.library.calendar.view.CalendarLayout;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.adapter.attendance.AttendanceRecordAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objmgr.attendance.RecordCalendarMgr;
import com.selnotec.main.processPM.AttendancePM;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.AttendanceRecordViewData;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;
import com.selnotec.main.widget.DateTimePicker.DateTimePicker;

import java.util.ArrayList;

public class AttendanceRecordView extends BaseView implements View.OnClickListener, CalendarClickListener, CalendarModeListener {
    private TextView dateText = null;
    private TextView backToTodayText = null;
    private CalendarLayout calendarLayout = null;
    private RelativeLayout emptyHintLayout = null;
    private ProgressBar progressBar = null;
    private RecordCalendarMgr model = null;
    private AttendanceRecordAdapter recordAdapter = null;

    public AttendanceRecordView() {
        setLayoutRes(R.layout.act_attendance_record);
        // The adapter is built on the same manager, so it lists whatever day the manager currently
        // holds.
        model = new RecordCalendarMgr();
        recordAdapter = new AttendanceRecordAdapter(model);
    }

    public static AttendanceRecordView newInstance(BaseActivity activity) {
        AttendanceRecordView attendanceRecordView = new AttendanceRecordView();
        // Attaching here lets the adapter and manager register with the activity as soon as the
        // view object exists.
        attendanceRecordView.attachActivity(activity);
        return attendanceRecordView;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        recordAdapter.attach(activity);
        model.registerListeners(activity);
    }

    public void setDate(int year, int month, int day) {
        model.setQuery(year, month, day);
    }

    @Override
    public boolean handleKey(int enterpriseId) {
        // Matches this view to an incoming key by the manager's enterprise id.
        return model.getEnterpriseId() == enterpriseId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        dateText = (TextView) rootView.findViewById(R.id.dateTv);
        backToTodayText = (TextView) rootView.findViewById(R.id.backToTodayTv);
        calendarLayout = (CalendarLayout) rootView.findViewById(R.id.calendarCl);
        ListView recordListView = (ListView) rootView.findViewById(R.id.lvCalendarList);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        emptyHintLayout = (RelativeLayout) rootView.findViewById(R.id.hintOfNullRl);
        initListeners();
        recordListView.setAdapter(recordAdapter);
        recordAdapter.setListView(recordListView);

        return rootView;
    }

    private void initListeners() {
        // Any data change from the manager, successful or not, redraws the list and the empty
        // hint; item-level changes are ignored here.
        model.setListener("1/", new DataChangeListener() {
            @Override
            public void onDataChanged(boolean success) {
                refreshList();
            }

            @Override
            public void onItemChanged(int type, int code, String errMsg) {

            }
        });
        model.setListener(new RecordCalendarMgr.DateChangeListener() {
            @Override
            public void onDatesChanged(ArrayList<Integer> normalList, ArrayList<Integer> errorList) {
                // Dates arrive split into a normal list and an error list, which are handed to the
                // calendar separately.
                calendarLayout.setHintDates(normalList, errorList);
            }
        });

        recordAdapter.setListener(new AttendanceRecordAdapter.RecordSelectListener() {
            @Override
            public void onRecordSelected(@Nullable AttendanceRecordViewData item) {
                if (item == null) {
                    return;
                }
                // Only records whose appeal status is 0, 2 or 4 open the appeal editor; a null row
                // or any other status does nothing.
                if (CommonUtils.containsValue(item.getAppealStatus(),0,2,4)) {
                    ActivitySwitcher.switchToAttendanceAppealsEdit(activity, model.getEnterpriseId(), item.getRecordId());
                }
            }
        });

        calendarLayout.setOnCalendarClickListener(this);
        calendarLayout.setOnCalendarModeChangedListener(this);
        dateText.setOnClickListener(this);
        backToTodayText.setOnClickListener(this);
        dateText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dateTv:
                new DateTimePicker(activity)
                        .setMode(2)
                        .setTime(model.getCurrentDate())
                        .setListener(new DateTimePicker.DateSelectListener() {
                            @Override
                            public boolean onDateSelected(int time) {
                                // With no network the pick returns true without changing the date
                                // or the calendar.
                                if (!activity.isNetworkReady()) {
                                    return true;
                                }
                                selectDate(time, false);
                                // The calendar is moved explicitly here because the pick came from
                                // outside it.
                                calendarLayout.setNewTime(time);
                                return true;
                            }
                        })
                        .show();
                break;
            case R.id.backToTodayTv:
                if (!activity.isNetworkReady()) {
                    return;
                }
                // Today is the current seconds passed through truncateToDay; as with the picker,
                // nothing happens without a network.
                int today = TimeUtil.truncateToDay(TimeUtil.getElapsedSeconds());
                selectDate(today, false);
                calendarLayout.setNewTime(today);
                break;
        }
    }

    @Override
    public void onCalendarClick(int year, int month, int day) {
        // The calendar already shows the tapped day, so only the data side is switched and
        // setNewTime is not called.
        int time = TimeUtil.toDayStart(year, month, day);
        selectDate(time, false);
    }

    @Override
    public void onModeChanged(boolean monthMode) {
        // Asks the manager for record statuses over the range of the new mode, with monthMode
        // passed as given.
        model.requestRecordStatusRange(activity, monthMode, false);
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        // Forcing the refresh reloads the current date's records on every resume even though the
        // date did not change. The calendar is then re-synced, and statuses are requested through
        // requestStatusIfUnknown.
        selectDate(model.getCurrentDate(), true);
        calendarLayout.setNewTime(model.getCurrentDate());
        model.requestStatusIfUnknown(activity);
    }

    private void selectDate(int date, boolean forceRefresh) {
        // A new date or a forced refresh is needed: picking the date already shown with
        // forceRefresh false leaves manager, label and list untouched.
        boolean updated = forceRefresh || (model.getCurrentDate() != date);
        if (updated) {
            // switchDate receives the calendar's expanded flag and the force flag along with the
            // new date.
            model.switchDate(activity, date, calendarLayout.isExpanded(), forceRefresh);
            updateDateText();
            refreshData();
        }
    }

    private void updateDateText() {
        dateText.setText(TimeUtil.formatSeconds(model.getCurrentDate(), ""));
    }

    private void refreshData() {
        if (recordAdapter != null) {
            refreshList();
        }

        // Null day records mean the day is not loaded yet. In that case this hides the empty hint
        // that refreshList may just have shown, shows the progress bar and requests the day; the
        // bar is hidden again by the handler in registerCallbacks.
        if (model.getCurrentDayRecords() == null) {
            emptyHintLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            model.requestDayData(activity);
        }
    }

    private void refreshList() {
        if(recordAdapter != null) {
            recordAdapter.notifyDataSetChanged();
            // The empty hint is visible exactly when the adapter has no rows: a count of 0 gives
            // VISIBLE, any higher count gives GONE.
            emptyHintLayout.setVisibility(recordAdapter.getCount() > 0? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void registerCallbacks() {
        registerHandler(44, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(final Message msg) {
                AttendancePM attendancePM = AttendancePM.fromBundle(msg.getData());
                // Only a sub-command 5 reply for the enterprise, user and date currently shown
                // stops the spinner, so a late reply for a previously selected day leaves the bar
                // of the new request visible.
                if (attendancePM.getSubCMD() == 5) {
                    if (model.getEnterpriseId() == attendancePM.getCmd15()
                            && model.getUserId() == attendancePM.getCmd3()
                            && model.getCurrentDate() == attendancePM.getCmd2()) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
}
