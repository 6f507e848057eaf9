/*
 * Row view for one attendance work shift. It inflates its layout into itself, shows the shift's
 * start and end as hour-minute hints, and lets the user change either one through a time picker.
 * setWorkTimeDataAndUpdateView must be called before either row is tapped, because both pickers
 * read and write the held WorkTimeData. Picks are written back into that same object as seconds of
 * the day, so the owner sees changes without a callback. Only the header row's right-hand image
 * reports out, through DeleteListener.
 */
package com.selnotec.main.view.attendance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.attendance.WorkTimeData;
import com.selnotec.main.widget.CommonViewRL;
import com.selnotec.main.widget.DateTimePicker.DateTimePicker;

public class AttendanceClassesView extends RelativeLayout implements View.OnClickListener {

    /**
     * Header row, made non-clickable in bindViews so that only its right-hand image, toggled by
     * setDeleteVisibility, reacts to taps.
     */
    private CommonViewRL workHintView;
    private CommonViewRL toWorkView;
    private CommonViewRL offWorkView;
    private DeleteListener deleteListener;
    /**
     * The same object passed to setWorkTimeDataAndUpdateView; picker callbacks change its to-work
     * and off-work seconds in place.
     */
    private WorkTimeData workTime;
    private BaseActivity activity;

    public AttendanceClassesView(BaseActivity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.act_attendance_classes_view, this);
        // Binding must follow inflate, since findViewById only finds the rows once the layout has
        // been added to this view.
        bindViews();
    }

    private void bindViews() {
        workHintView = (CommonViewRL) findViewById(R.id.cvWorkHint);
        toWorkView = (CommonViewRL) findViewById(R.id.cvToWork);
        offWorkView = (CommonViewRL) findViewById(R.id.cvOffWork);
        workHintView.setClickable(false);
        toWorkView.setOnClickListener(this);
        offWorkView.setOnClickListener(this);
        workHintView.setRightImageClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the image with no listener set is ignored.
                if (deleteListener != null) {
                    deleteListener.onDelete();
                }
            }
        });
    }

    public void setDeleteVisibility(boolean visible) {
        workHintView.setRightImageVisible(visible);
    }

    public void setWorkTimeDataAndUpdateView(WorkTimeData workTimeData) {
        this.workTime = workTimeData;
        // Initial values go in as hints; a pick later sets the content text instead, see onClick.
        toWorkView.setRightContentHint(TimeUtil.formatHourMinute(workTimeData.getToWorkTime()));
        offWorkView.setRightContentHint(TimeUtil.formatHourMinute(workTimeData.getOffWorkTime()));
    }

    public interface DeleteListener {
        void onDelete();
    }

    public void setDeleteListener(DeleteListener listener) {
        deleteListener = listener;
    }

    @Override
    public void onClick(View v) {
        DateTimePicker toWorkTimePicker;
        switch (v.getId()) {
            // Both bounds are built on the current seconds minus their getSecondOfDay value: the
            // minimum adds 18000 (5 × 3600) and the maximum adds the stored off-work seconds. If
            // now is 36000 seconds into the day, the minimum lands 18000 seconds before now.
            case R.id.cvToWork:
                // 上班时间须在当天5点之后、下班时间之前
                toWorkTimePicker = new DateTimePicker(activity).setMode(3)
                        .setTime(TimeUtil.getElapsedSeconds())
                        .setMinTime((TimeUtil.getElapsedSeconds() - TimeUtil.getSecondOfDay(TimeUtil.getElapsedSeconds()) + 18000), String.format(activity.getStringRes(R.string.to_work_time_not_before_clock),
                                5))
                        .setMaxTime(TimeUtil.getElapsedSeconds() - TimeUtil.getSecondOfDay(TimeUtil.getElapsedSeconds()) + workTime.getOffWorkTime(), activity.getStringRes(R.string.to_work_time_must_before_off_work))
                        .setListener(new DateTimePicker.DateSelectListener() {
                            @Override
                            public boolean onDateSelected(int time) {
                                // Only the time-of-day part of the pick is kept in workTime, while
                                // the row shows the full picked value formatted by formatSeconds.
                                workTime.setToWorkTime(TimeUtil.getSecondOfDay(time));
                                toWorkView.setRightContentText(TimeUtil.formatSeconds(time, ""));
                                return true;
                            }
                        });
                toWorkTimePicker.show();
                break;
            case R.id.cvOffWork:
                // The minimum is now minus (second of day minus stored to-work seconds), the same
                // day base plus the to-work time; no maximum is set for the end time.
                DateTimePicker offWorkTimePicker = new DateTimePicker(activity).setMode(3)
                        .setTime(TimeUtil.getElapsedSeconds())
                        .setMinTime(TimeUtil.getElapsedSeconds() - (TimeUtil.getSecondOfDay(TimeUtil.getElapsedSeconds()) - workTime.getToWorkTime()),
                                activity.getStringRes(R.string.off_work_time_must_after_to_work))
                        .setListener(new DateTimePicker.DateSelectListener() {
                            @Override
                            public boolean onDateSelected(int time) {
                                workTime.setOffWorkTime(TimeUtil.getSecondOfDay(time));
                                offWorkView.setRightContentText(TimeUtil.formatSeconds(time, ""));
                                AppLogger.logFatal("debugTest","XYZ AttendanceCreateView(onDismissMenu) : time="+ time);
                                return true;
                            }
                        });
                offWorkTimePicker.show();
                break;
            default:
                break;
        }
    }
}
