/*
 * Provides a form that collects a user ID and an optional start and end date, then queues a log
 * request as a SharedDataMessage with sub-command 5 through the activity. Each date text view
 * keeps its picked time in seconds as its tag and shows it formatted as yyyyMMdd. The two date
 * pickers check those tags against each other so that the start does not fall after the end. The
 * upload button sends the shown date texts, with "0" for an empty one.
 */
package com.selnotec.main.view.config;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.processPM.SharedDataMessage;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.DateTimePicker.DateTimePicker;

/**
 * 获取用户日志
 */

public class GetNormalLogView extends BaseView
{
    private TextView startTimeView;
    private TextView endTimeView;
    private Button uploadButton;
    private EditText userIdEdit;

    public static GetNormalLogView create(BaseActivity activity)
    {
        GetNormalLogView view = new GetNormalLogView();
        view.attachActivity(activity);
        return view;
    }

    public GetNormalLogView()
    {
        setLayoutRes(R.layout.layout_get_normal_log);
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        super.attachActivity(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // All four views must be found before bindClickListeners, which uses them.
        startTimeView = (TextView) rootView.findViewById(R.id.startTimeTv);
        endTimeView = (TextView) rootView.findViewById(R.id.endTimeTv);
        uploadButton = (Button) rootView.findViewById(R.id.uploadBtn);
        userIdEdit = (EditText) rootView.findViewById(R.id.userIDEt);
        bindClickListeners();

        return rootView;
    }

    private void bindClickListeners()
    {
        // One listener serves all three views and chooses its branch by view ID.
        final View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.startTimeTv:
                        showDatePicker(new DateTimePicker.DateSelectListener() {
                            @Override
                            public boolean onDateSelected(int seconds) {
                                // An unset end tag counts as 0 and is skipped, so a start is
                                // checked only against a chosen end; with end 1000, a start of
                                // 1200 is rejected and the picker is told false.
                                int endTime = endTimeView.getTag() == null ? 0 : (Integer) endTimeView.getTag();
                                if(endTime != 0 && seconds > endTime)
                                {
                                    activity.showMessageRes(R.string.end_time_must_bigger_start_time);
                                    return false;
                                }
                                startTimeView.setTag(seconds);
                                startTimeView.setText(formatDate(seconds));
                                return true;
                            }
                        });
                        break;

                    case R.id.endTimeTv:
                        showDatePicker(new DateTimePicker.DateSelectListener() {
                            @Override
                            public boolean onDateSelected(int seconds) {
                                // An unset start counts as 0, so any end passes; with start 1200,
                                // an end of 1000 is rejected.
                                int startTime = startTimeView.getTag() == null ? 0 : (Integer) startTimeView.getTag();
                                if(startTime > seconds)
                                {
                                    activity.showMessageRes(R.string.end_time_must_bigger_start_time);
                                    return false;
                                }
                                endTimeView.setTag(seconds);
                                endTimeView.setText(formatDate(seconds));
                                return true;
                            }
                        });
                        break;

                    case R.id.uploadBtn:
                        // An empty user ID stops the upload with a message, and nothing is queued.
                        String userID = userIdEdit.getText().toString();
                        if(TextUtils.isEmpty(userID))
                        {
                            activity.showMessage("用户id不能为空");
                            return;
                        }
                        // The sent values are the shown yyyyMMdd texts, not the seconds in the
                        // tags, and an empty field becomes "0".
                        String startTime = TextUtils.isEmpty(startTimeView.getText().toString()) ? "0" : startTimeView.getText().toString();
                        String endTime = TextUtils.isEmpty(endTimeView.getText().toString()) ? "0" : endTimeView.getText().toString();
                        SharedDataMessage m = SharedDataMessage.ofSubCmd(5);
                        m.setThirdText(userID);
                        // The message carries the user ID as its third text and the start and end
                        // dates as a two-element array, start first.
                        m.setStringArray(new String[]{startTime, endTime});
                        activity.addTask(m);

                        break;
                }
            }
        };

        uploadButton.setOnClickListener(onClickListener);
        endTimeView.setOnClickListener(onClickListener);
        startTimeView.setOnClickListener(onClickListener);
    }

    private String formatDate(int seconds)
    {
        // Zero is the unset value and shows as an empty string.
        if(seconds == 0) return "";
        return TimeUtil.formatSeconds(seconds, "yyyyMMdd");
    }

    /** @描述 显示日期对话框
     * @param listener 日期选择监听器
     */
    private void showDatePicker(DateTimePicker.DateSelectListener listener)
    {
        // Each picker starts at the time from TimeUtil.getElapsedSeconds, not at the date already
        // chosen.
        new DateTimePicker(activity)
            .setMode(2)
            .setTime(TimeUtil.getElapsedSeconds())
            .setListener(listener)
            .show();
    }
}
