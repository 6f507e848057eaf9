package com.selnotec.main.widget.DateTimePicker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;

import java.util.Calendar;

/**
 * A dialog that picks a moment, in seconds since the epoch (local time). Mode 2 picks a date, mode
 * 3 a time of day, any other mode a date and a time (on spinners). A pick outside the minimum or maximum shows
 * that limit's notice and keeps the dialog open; otherwise the listener gets the time, and the
 * dialog closes when it returns true.
 */
public class DateTimePicker {

    public interface DateSelectListener {
        boolean onDateSelected(int timeSec);
    }

    private final BaseActivity activity;
    private int mode = 1;
    private int time = (int) (System.currentTimeMillis() / 1000);
    private int minTime = -1;
    private String minNotify = "";
    private int maxTime = -1;
    private String maxNotify = "";
    private DateSelectListener listener;
    private AlertDialog dialog;

    public DateTimePicker(BaseActivity activity) {
        this.activity = activity;
    }

    /** -1 for min or max means no limit on that side. */
    public static void showPicker(BaseActivity activity, int mode, int time, int min, String minNotify,
                                  int max, String maxNotify, DateSelectListener listener) {
        new DateTimePicker(activity).setMode(mode).setTime(time).setMinTime(min, minNotify)
                .setMaxTime(max, maxNotify).setListener(listener).show();
    }

    public DateTimePicker setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public DateTimePicker setTime(int timeSec) {
        this.time = timeSec;
        return this;
    }

    public DateTimePicker setMinTime(int timeSec, String notify) {
        this.minTime = timeSec;
        this.minNotify = notify;
        return this;
    }

    public DateTimePicker setMaxTime(int timeSec, String notify) {
        this.maxTime = timeSec;
        this.maxNotify = notify;
        return this;
    }

    public DateTimePicker setListener(DateSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public AlertDialog show() {
        if (time <= 0) {
            // no time set yet (a memo without a reminder): the picker starts at the present
            time = (int) (System.currentTimeMillis() / 1000);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time * 1000L);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        boolean both = mode != 2 && mode != 3;
        final DatePicker datePicker = both ? new DatePicker(activity, null, 0, R.style.SpinnerDatePicker) : new DatePicker(activity);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        final TimePicker timePicker = both ? new TimePicker(activity, null, 0, R.style.SpinnerTimePicker) : new TimePicker(activity);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        if (mode != 3) {
            content.addView(datePicker);
        }
        if (mode != 2) {
            content.addView(timePicker);
        }
        dialog = new AlertDialog.Builder(activity).setView(content)
                .setPositiveButton(R.string.ensure, null).setNegativeButton(R.string.cancel, null).show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar picked = Calendar.getInstance();
                picked.setTimeInMillis(time * 1000L);
                if (mode != 3) {
                    picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                }
                if (mode != 2) {
                    picked.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                    picked.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                } else {
                    picked.set(Calendar.HOUR_OF_DAY, 0);
                    picked.set(Calendar.MINUTE, 0);
                }
                picked.set(Calendar.SECOND, 0);
                int pickedSec = (int) (picked.getTimeInMillis() / 1000);
                if (minTime != -1 && pickedSec < minTime) {
                    activity.showMessage(minNotify);
                } else if (maxTime != -1 && pickedSec > maxTime) {
                    activity.showMessage(maxNotify);
                } else if (listener == null || listener.onDateSelected(pickedSec)) {
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
