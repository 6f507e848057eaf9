/*
 * Shows the change history of a work task: each WorkTaskRecord in a WorkTaskRecordList becomes a
 * row with the acting member's head image and name, a formatted time, and a content line made of a
 * coloured label followed by a detail. RecordViewHolder.bind looks up the member and asks
 * buildRecordText for the label and detail, chosen by the record's type code. It then resets the
 * content to a four-line ellipsized view that a tap expands or collapses. Every member the adapter
 * names that is neither selected nor dirty is marked dirty, and an ObjectInfoMessage for its key
 * is queued on the activity.
 */
package com.selnotec.main.adapter.workTask;

import android.annotation.SuppressLint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objmgr.workCalendar.WorkTaskRecordList;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.MonthViewData;
import com.selnotec.main.viewData.RemindRepeatData;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.viewData.WorkTaskRecord;

import java.net.URLDecoder;

public class WorkTaskRecordAdapter extends BaseAdapter {

    private BaseActivity activity = null;
    private LayoutInflater inflater = null;
    private WorkTaskRecordList dataSource = null;

    /**
     * The inflater is taken from the activity here, so the activity must be non-null when the
     * adapter is built.
     */
    public WorkTaskRecordAdapter(BaseActivity activity, WorkTaskRecordList dataSource) {
        this.activity = activity;
        inflater = this.activity.getLayoutInflater();
        this.dataSource = dataSource;
    }

    @Override
    public int getCount() {
        // The row count comes straight from the source, with no extra cells.
        return dataSource.getRecordCount();
    }

    @Override
    public Object getItem(int position) {
        return dataSource.getRecord(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordViewHolder viewHolder;
        // A recycled row keeps its holder. bind overwrites the texts, the image and the content
        // layout, except after a null record, which bind skips.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.work_task_record_item, null);
            viewHolder = new RecordViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RecordViewHolder) convertView.getTag();
        }
        viewHolder.bind(dataSource.getRecord(position));
        return convertView;
    }

    private class RecordViewHolder {

        ImageView headView = null;
        TextView nameView = null;
        TextView hintView = null;
        TextView timeView = null;
        TextView contentView = null;
        // The expanded flag belongs to the holder and is reset whenever a record is bound.
        boolean expanded = false;

        RecordViewHolder(View convertView) {
            headView = (ImageView) convertView.findViewById(R.id.iv_head);
            nameView = (TextView) convertView.findViewById(R.id.tv_name);
            hintView = (TextView) convertView.findViewById(R.id.tv_edit_hint);
            timeView = (TextView) convertView.findViewById(R.id.tv_time);
            contentView = (TextView) convertView.findViewById(R.id.tv_edit_content);
            // The edit hint is hidden once per holder, and nothing in this adapter shows it again.
            hintView.setVisibility(View.GONE);
            // tapping the content toggles between collapsed and fully expanded text
            contentView.setOnClickListener(new View.OnClickListener() {

                // The first tap after a record is bound always expands.
                @Override
                public void onClick(View view) {
                    // Collapsing restores the same four-line, end-ellipsized layout that bind
                    // sets. Expanding calls setSingleLine(false), which also lifts the line cap,
                    // and drops the ellipsis so the full text shows.
                    if (expanded) {
                        expanded = false;
                        contentView.setMaxLines(4);
                        contentView.setEllipsize(TextUtils.TruncateAt.END);
                    } else {
                        contentView.setSingleLine(false);
                        contentView.setEllipsize(null);
                        expanded = true;
                    }
                }
            });
        }

        void bind(WorkTaskRecord record) {
            // A null record returns before anything is set, so the views keep whatever they showed
            // before.
            if (record == null)
                return;
            // The acting member is looked up by the record's state code, and the member's name is
            // read for the source's calendar id.
            MonthViewData member = dataSource.getMember(record.getStateCode());
            member.loadImage(activity, headView);
            nameView.setText(member.getDayName(dataSource.getCalendarId()));
            // The value from getMemberCount is formatted as a time in seconds, using the given
            // pattern.
            timeView.setText(TimeUtil.formatSeconds(record.getMemberCount(), "yyyy-MM-dd HH:mm"));
            String[] strArray = buildRecordText(record);
            // The shown text is label, a space, then detail, and the colour span covers only the
            // label; with a 5-character label, indices 0–4 take the hint colour while the space
            // and the detail keep the default.
            SpannableStringBuilder sp = new SpannableStringBuilder(strArray[1]+" "+strArray[2]);
            sp.setSpan(new ForegroundColorSpan(
                    activity.getColorRes(R.color.record_content_hint_color)), 0, strArray[1].length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            contentView.setText(sp);
            // Each binding starts collapsed again, matching the collapse branch of the click
            // handler, so a reused row never keeps the previous record's expanded layout.
            expanded = false;
            contentView.setMaxLines(4);
            contentView.setEllipsize(TextUtils.TruncateAt.END);
            // This is the same one-time info request as in the member loop of buildRecordText: it
            // is queued only for a member that is neither selected nor dirty, and the member is
            // marked dirty first.
            if (!member.isSelected() && !member.isDirty()) {
                member.markDirty();
                activity.addTask(
                        ObjectInfoMessage.createWithTextAndFlag(0,
                                member.getKey(), true));
            }
        }

        /**
         * Returns three strings chosen by the type code from getSortIndex: index 0 is always
         * empty, index 1 is the label and index 2 is the detail, often wrapped in double quotes.
         * Types 8, 12 and 13 and any unlisted code always give an empty detail.
         */
        private String[] buildRecordText(WorkTaskRecord record) {
            String[] result = new String[3];
            // One builder serves whichever case runs, and each case appends to it at most once,
            // starting from empty.
            StringBuilder ss = new StringBuilder();
            int messageType = record.getSortIndex();
            switch (messageType) {
                case 1: {
                    result[0] = "";
                    result[1] = activity.getStringRes(R.string.created_work);
                    // Type 1 quotes the calendar's current name, not a value stored in the record.
                    result[2] = ss.append("\"").append(dataSource.getCalendar().getName()).append("\"")
                            .toString();
                    break;
                }
                case 2: {
                    result[0] = "";
                    result[1] = activity.getStringRes(R.string.modify_title_to);
                    result[2] = ss.append("\"").append(record.getExtraData()).append("\"").toString();
                    break;
                }
                case 3: {
                    result[0] = "";
                    result[1] = activity.getStringRes(R.string.modify_content_to);
                    result[2] = ss.append("\"").append(record.getExtraData()).append("\"").toString();
                    break;
                }
                case 4: {
                    result[0] = "";
                    result[1] = activity.getStringRes(R.string.modify_handle_time_to);
                    // The extra data is turned into text by WorkTaskRecord.describeRepeat and then
                    // quoted.
                    result[2] = ss.append("\"").append(WorkTaskRecord.describeRepeat(activity, record.getExtraData())).append("\"")
                            .toString();
                    break;
                }
                case 5: {
                    // Type 5 compares member ids parsed from the remark, taken as before the
                    // change, with ids parsed from the extra data, taken as after it. The local
                    // user's index goes to the parser, or -1 when no user is loaded.
                    UniqueList<Integer> oldMemberList = new UniqueList<>();
                    UserViewData localUser = activity.getMainApp().getUserViewData();
                    int localUserId = (localUser != null)?localUser.getIndex():-1;
                    WorkTaskRecord.parseMembers(record.getRemark(), 0, localUserId, oldMemberList);
                    UniqueList<Integer> newMemberList = new UniqueList<>();
                    WorkTaskRecord.parseMembers(record.getExtraData(), 0, localUserId, newMemberList);
                    // members in the old list but not in the new one were deleted
                    StringBuilder deleted = new StringBuilder();
                    boolean separate = false;
                    int historyCount = oldMemberList.size();
                    // Deleted members are ids in the old list that are missing from the new one.
                    // Every name after the first is preceded by a full-width comma and a space,
                    // and a member with an empty name shows the loading placeholder. Example: old
                    // [1, 2, 3] and new [2, 3, 4] give member 1 as deleted and member 4 as added.
                    for (int i = 0; i < historyCount; i++) {
                        int key = oldMemberList.get(i);
                        if (newMemberList.contains(key))
                            continue;
                        MonthViewData monthViewData = dataSource.getMember(key);
                        if (!separate)
                            separate = true;
                        else {
                            deleted.append("，");
                            deleted.append(" ");
                        }
                        String dayName = monthViewData.getDayName(dataSource.getCalendarId());
                        if (TextUtils.isEmpty(dayName))
                            deleted.append(activity.getStringRes(R.string.loading_index));
                        else {
                            deleted.append("\"");
                            deleted.append(dayName);
                            deleted.append("\"");
                        }
                        // Each member named here gets the same one-time info request as in bind.
                        if (!monthViewData.isSelected() && !monthViewData.isDirty()) {
                            monthViewData.markDirty();
                            activity.addTask(
                                    ObjectInfoMessage.createWithTextAndFlag(0,
                                            monthViewData.getKey(), true));
                        }
                    }
                    // members in the new list but not in the old one were added
                    StringBuilder added = new StringBuilder();
                    separate = false;
                    int count = newMemberList.size();
                    // The mirror pass: ids in the new list that are missing from the old one are
                    // the added members, formatted the same way.
                    for (int i = 0; i < count; i++) {
                        int key = newMemberList.get(i);
                        if (oldMemberList.contains(key))
                            continue;
                        MonthViewData monthViewData = dataSource.getMember(key);
                        if (!separate)
                            separate = true;
                        else {
                            added.append("，");
                            added.append(" ");
                        }
                        String viewDataName = monthViewData.getDayName(dataSource.getCalendarId());
                        if (TextUtils.isEmpty(viewDataName))
                            added.append(activity.getStringRes(R.string.loading_index));
                        else {
                            added.append("\"");
                            added.append(viewDataName);
                            added.append("\"");
                        }
                        if (!monthViewData.isSelected() && !monthViewData.isDirty()) {
                            monthViewData.markDirty();
                            activity.addTask(
                                    ObjectInfoMessage.createWithTextAndFlag(0,
                                            monthViewData.getKey(), true));
                        }
                    }
                    result[0] = "";
                    // If both lists are non-empty, the edit label is used and the detail puts the
                    // added names on one new line and the deleted names on the next, added first.
                    // If only one list is non-empty, the matching add or delete label is used with
                    // its names. If neither is, the generic modify label is used with an empty
                    // detail.
                    if (deleted.length() > 0 && added.length() > 0) {
                        result[1] = activity.getStringRes(R.string.edit_task_members);
                        result[2] = ss.append("\n").append(activity.getStringRes(R.string.have_added))
                                .append(added.toString()).append("\n")
                                .append(activity.getStringRes(R.string.have_deleted))
                                .append(deleted.toString()).toString();
                        break;
                    }
                    if (deleted.length() > 0) {
                        result[1] = activity.getStringRes(R.string.delete_task_members);
                        result[2] = deleted.toString();
                        break;
                    }
                    if (added.length() > 0) {
                        result[1] = activity.getStringRes(R.string.add_task_members);
                        result[2] = added.toString();
                        break;
                    }
                    result[1] = activity.getStringRes(R.string.modify_work);
                    result[2] = "";
                    break;
                }
                case 6: {
                    // The label is set before parsing, so extra data that is null or not numeric
                    // still shows the label, with an empty detail, and the raw value is logged.
                    try {
                        result[0] = "";
                        result[1] = activity.getStringRes(R.string.modify_priority_to);
                        String value = record.getExtraData();
                        int priority = Integer.valueOf(value);
                        result[2] = ss.append("\"").append(
                                RemindRepeatData.getPriorityText(activity, priority)).append("\"").toString();
                    } catch (NumberFormatException e) {
                        result[2] = "";
                        AppLogger.logError("workCalendar~", "WorkTaskRecordAdapter(getRecordStr) error: "
                                +record.getExtraData());
                    }
                    break;
                }
                case 7: {
                    result[0] = "";
                    result[1] = activity.getStringRes(R.string.modify_work_state_to);
                    result[2] = "";
                    // The state counts as finished only when the second parsed value is 1; any
                    // other value shows the pending text, and a null result leaves the detail
                    // empty.
                    int[] values = WorkTaskRecord.parseStateString(record.getExtraData());
                    if (values != null) {
                        boolean finished = (values[1] == 1);
                        result[2] = ss.append("\"").append(finished? activity.getStringRes(R.string.remind_finished)
                                : activity.getStringRes(R.string.pending)).append("\"").toString();
                    }
                    break;
                }
                case 8: {
                    result[0] = "";
                    result[1] = activity.getStringRes(R.string.modify_work_style_to);
                    result[2] = "";
                    break;
                }
                case 10: {
                    result[0] = "";
                    result[1] = activity.getStringRes(R.string.modify_work_upload_attach);
                    // URLDecoder turns percent escapes into characters and '+' into a space before
                    // the value is quoted.
                    result[2] = ss.append("\"").append(URLDecoder.decode(record.getExtraData()))
                            .append("\"").toString();
                    break;
                }
                case 11: {
                    result[0] = "";
                    result[1] = activity.getStringRes(R.string.modify_work_delete_attach);
                    // Type 11 decodes the remark, not the extra data.
                    result[2] = ss.append("\"").append(URLDecoder.decode(record.getRemark()))
                            .append("\"").toString();
                    break;
                }
                case 12: {
                    result[0] = "";
                    result[1] = activity.getStringRes(R.string.modify_work_remind_members);
                    result[2] = "";
                    break;
                }
                case 13: {
                    result[0] = "";
                    result[1] = activity.getStringRes(R.string.modify_work_remind_time);
                    result[2] = "";
                    break;
                }
                // Any code not listed above, 9 among them, gets the generic modify label and an
                // empty detail.
                default: {
                    result[0] = "";
                    result[1] = activity.getStringRes(R.string.modify_work);
                    result[2] = "";
                }
            }
            return result;
        }
    }
}
