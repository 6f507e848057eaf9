/*
 * Lists reminders from the app's ChatObjectManager: mode 0 reads its main list, and any other mode
 * reads its secondary list. getView inflates a remind_item row only when there is no recycled view
 * to reuse, keeps a RemindViewHolder in the row's tag, and binds the reminder at that index. bind
 * shows either a draft marker or the reminder text, then builds a time string whose shape depends
 * on the reminder's loop type.
 */
package com.selnotec.main.adapter.remind;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.remind.RemindMainActivity;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objmgr.list.ChatObjectManager;
import com.selnotec.main.viewData.ReminderData;

public class RemindItemAdapter extends BaseAdapter {
    private RemindMainActivity activity;
    private ChatObjectManager remindManager;
    private LayoutInflater inflater;
    private int mode;

    public RemindItemAdapter(BaseActivity activity, int mode) {
        // The activity is cast to RemindMainActivity, so passing any other BaseActivity throws
        // ClassCastException here.
        this.activity = (RemindMainActivity) activity;
        this.inflater = activity.getLayoutInflater();
        this.remindManager = this.activity.getMainApp().getChatObjectManager();
        this.mode = mode;
    }

    @Override
    public int getCount() {
        // Only 0 selects the main list, and every other value selects the secondary list, the same
        // as in getItem and getView.
        if (0 == mode)
            return remindManager.mainSize();
        else
            return remindManager.secondarySize();
    }

    @Override
    public Object getItem(int i) {
        return 0 == mode ? remindManager.getMain(i) : remindManager.getSecondary(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are only the row positions, so they change whenever the list contents shift.
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        RemindViewHolder h;
        // A new row is inflated only when nothing is recycled, and a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.remind_item, null);
            h = new RemindViewHolder(convertView);
            convertView.setTag(h);
        } else
            h = (RemindViewHolder) convertView.getTag();

        h.bind(0 == mode ? remindManager.getMain(index) : remindManager.getSecondary(index));

        return convertView;
    }

    class RemindViewHolder {
        private TextView contentView;
        private TextView timeView;

        RemindViewHolder(View v) {
            contentView = (TextView) v.findViewById(R.id.content);
            timeView = (TextView) v.findViewById(android.support.v4.R.id.time);
        }

        void bind(ReminderData remindItem) {
            // A null reminder returns early and leaves the row's views as they were.
            if (remindItem == null)
                return;

            if (remindManager.getTemp(remindItem.getRemindId()) != null) { // 当前消息有草稿，显示草稿
                contentView.setText(activity.getStringRes(R.string.chat_default_draft) );
                contentView.setTextColor(activity.getColorRes(R.color.red));
            } else {
                // Without a draft for this reminder id, its own text is shown in dark gray.
                contentView.setText(remindItem.getText());
                contentView.setTextColor(activity.getColorRes(R.color.dark_gray));
            }

            // A time of 0 shows the draft label in red in place of a time.
            if (remindItem.getTime() == 0) {
                timeView.setText(activity.getStringRes(R.string.chat_default_draft));
                timeView.setTextColor(activity.getColorRes(R.color.red));
                timeView.setVisibility(View.VISIBLE);
            } else {
                timeView.setVisibility(View.VISIBLE);
                String timeStr = "";
                // 按循环类型拼接提醒时间
                switch (remindItem.getLoopType()) {
                    // Loop types 0 and 1 both show a full date and time, using the pattern
                    // yyyy-MM-dd HH:mm.
                    case 0:
                        timeStr = TimeUtil.formatSeconds(remindItem.getTime(), dateFormatFull);
                        break;
                    case 1:
                        timeStr = TimeUtil.formatSeconds(remindItem.getTime(), dateFormatFull);
                        break;
                    case 2:
                        // The loop description, a space, and then HH:mm.
                        timeStr = remindItem.describeLoopType(activity) + " " + TimeUtil.formatSeconds(remindItem.getTime(), timeFormat);
                        break;
                    case 3:
                        // Types 3 and 10 start with the selected days and then a space and HH:mm.
                        timeStr = remindItem.describeDays(activity) + " " + TimeUtil.formatSeconds(remindItem.getTime(), timeFormat);
                        break;
                    case 5:
                        // Unlike types 2 and 11, no space is added before the time; the day
                        // pattern dd号 HH:mm follows the loop description directly.
                        timeStr = remindItem.describeLoopType(activity) + TimeUtil.formatSeconds(remindItem.getTime(), dayTimeFormat);
                        break;
                    case 6:
                        timeStr = remindItem.describeLoopType(activity) + TimeUtil.formatSeconds(remindItem.getTime(), monthDayTimeFormat);
                        break;

                    case 10:
                        timeStr = remindItem.describeDays(activity) + " " + TimeUtil.formatSeconds(remindItem.getTime(), timeFormat);
                        break;
                    case 11:
                        timeStr = remindItem.describeLoopType(activity) + " " + TimeUtil.formatSeconds(remindItem.getTime(), timeFormat);
                        break;
                    // Any other loop type, such as 4 or 7, leaves timeStr empty, so the time row
                    // is visible but blank.
                    default:
                        break;
                }

                timeView.setText( timeStr);
                timeView.setTextColor(activity.getColorRes(R.color.light_gray));
            }
        }
    }

    /**
     * Date patterns passed to TimeUtil.formatSeconds; only dateFormatMonthDay is public, and it is
     * not used in this class.
     */
    private static String dateFormatFull = "yyyy-MM-dd HH:mm";
    public static String dateFormatMonthDay = "MM-dd";
    private static String timeFormat = "HH:mm";
    private static String dayTimeFormat = "dd号 HH:mm";
    private static String monthDayTimeFormat = "MM-dd HH:mm";
}
