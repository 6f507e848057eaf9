/*
 * Holds one attendance punch record for display, passes it between Android components as a Parcel,
 * and paints it into a row of views. setRecordTimeAndStatus forwards to
 * setRecordTimeAndStatusWithStartTime, which branches first on punchType and then on
 * attendanceStatus to set the title, time, icon, note and colours. Where the record is abnormal,
 * it calls setAppealStatusText to decide whether an appeal label shows. The Parcel constructor
 * must read fields in exactly the order writeToParcel writes them. The two static methods map an
 * attendanceStatus code straight to a string resource.
 */
package com.selnotec.main.viewData;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.misc.TimeUtil;

public class AttendanceRecordViewData implements Parcelable {
    private int recordId;
    private int recordTime;
    private int planTime;
    private int punchType;
    private int attendanceStatus;
    private int duration;
    private String locationName;
    private String remark;
    private String photoUrl;
    private String extra;
    /**
     * Starts at 0, which setAppealStatusText treats like 2 and 4: the appeal label is worked out
     * from punch type, status and time.
     */
    private int appealStatus = 0;
    private boolean selected = false;

    public AttendanceRecordViewData(int recordId) {
        this.recordId = recordId;
    }

    /**
     * Reads seven ints, then four strings, then one byte, in the same order writeToParcel writes
     * them; adding or moving a field on one side only shifts every later value into the wrong
     * field.
     */
    private AttendanceRecordViewData(Parcel in) {
        recordId = in.readInt();
        recordTime = in.readInt();
        planTime = in.readInt();
        punchType = in.readInt();
        attendanceStatus = in.readInt();
        duration = in.readInt();
        appealStatus = in.readInt();
        locationName = in.readString();
        remark = in.readString();
        photoUrl = in.readString();
        extra = in.readString();
        // Any non-zero byte reads back as true, matching the 1 or 0 that writeToParcel writes.
        selected = (in.readByte() != 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setRecordTime(int recordTime) {
        this.recordTime = recordTime;
    }

    public int getPlanTime() {
        return planTime;
    }

    public void setPlanTime(int planTime) {
        this.planTime = planTime;
    }

    public void setPunchType(int punchType) {
        this.punchType = punchType;
    }

    public int getAttendanceStatus() {
        return attendanceStatus;
    }

    public void setAttendanceStatus(int attendanceStatus) {
        this.attendanceStatus = attendanceStatus;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getRecordId() {
        return recordId;
    }

    public int getAppealStatus() {
        return appealStatus;
    }

    public void setAppealStatus(int appealStatus) {
        this.appealStatus = appealStatus;
    }

    public void setRecordTimeAndStatus(@NonNull BaseActivity activity,
                                       @NonNull ImageView statusImg,
                                       @NonNull TextView statusTitle,
                                       @NonNull TextView recTime,
                                       @NonNull TextView statusNote) {
        // Passing a null appeal view and -1 means no appeal label is ever touched, so
        // setAppealStatusText never runs from this path.
        setRecordTimeAndStatusWithStartTime(activity, statusImg, statusTitle, recTime, statusNote, null, -1);
    }

    /**
     * statusImg and tvAppealStatus may be null and are skipped when they are. Each branch sets
     * only some view properties, so a view keeps any colour or visibility it already had unless
     * the branch taken sets it.
     */
    public void setRecordTimeAndStatusWithStartTime(@NonNull BaseActivity activity,
                                                    @Nullable ImageView statusImg,
                                                    @NonNull TextView statusTitle,
                                                    @NonNull TextView recTime,
                                                    @NonNull TextView statusNote,
                                                    @Nullable TextView tvAppealStatus,
                                                    int startTimeOneDay) {
        AppLogger.logFatal("attendance~", "CCAttendanceRecordViewData(setRecordTimeAndStatus)" + punchType + " , " + attendanceStatus + " , " + appealStatus + " , " + startTimeOneDay);
        //status title
        int statusTextId = 0;
        // Types 1 and 2 set the title and go on to the status switch; 3 and 4 show a missed-punch
        // state and return early; any other value returns without changing any view.
        switch (punchType) {
            case 1:
                statusTitle.setText(R.string.punch_card_to_work);
                break;
            case 2:
                statusTitle.setText(R.string.punch_card_off_work);
                break;
            case 3: {
                if (statusImg != null) {
                    statusImg.setImageResource(R.drawable.work_anomaly);
                }
                statusTitle.setText(R.string.no_punch_card_off_work);
                // A missed punch has no time to show, so the time row is hidden and the note
                // explains the gap instead.
                recTime.setVisibility(View.GONE);
                statusNote.setVisibility(View.VISIBLE);
                statusNote.setText(R.string.no_punch_card);

                if (tvAppealStatus != null) {
                    setAppealStatusText(tvAppealStatus, startTimeOneDay);
                }
                return;
            }
            case 4: {
                if (statusImg != null) {
                    statusImg.setImageResource(R.drawable.work_anomaly);
                }
                statusTitle.setText(R.string.no_punch_card_to_work);
                recTime.setVisibility(View.GONE);
                statusNote.setVisibility(View.VISIBLE);
                statusNote.setText(R.string.absenteeism);

                if (tvAppealStatus != null) {
                    setAppealStatusText(tvAppealStatus, startTimeOneDay);
                }
                return;
            }
            default:
                return;
        }

        //status note
        switch (attendanceStatus) {
            // Statuses 1 to 8 pick a red note text; 9 returns early much like the missed-punch
            // types; 0, 10 and any other value leave statusTextId at 0 and take the normal path
            // below.
            case 1:
                statusTextId = R.string.late;
                break;
            case 2:
                statusTextId = R.string.back_early;
                break;
            case 3:
                statusTextId = R.string.back_no_card;
                break;
            case 4:
            case 8:
                statusTextId = R.string.absenteeism;
                break;
            case 5:
            case 6:
            case 7:
                statusTextId = R.string.location_error;
                break;
            case 9:
                if (statusImg != null) {
                    statusImg.setImageResource(R.drawable.work_anomaly);
                }
                // Status 9 keeps the title set by punchType but hides the time and shows
                // start_no_card as the note.
                recTime.setVisibility(View.GONE);
                statusNote.setVisibility(View.VISIBLE);
                statusNote.setText(R.string.start_no_card);

                if (tvAppealStatus != null) {
                    setAppealStatusText(tvAppealStatus, startTimeOneDay);
                }
                return;
        }

        //时间
        recTime.setVisibility(View.VISIBLE);
        // recordTime goes through TimeUtil.formatSeconds with the pattern HH:mm, so only the hour
        // and minute are shown.
        recTime.setText(TimeUtil.formatSeconds(recordTime, "HH:mm"));

        if (statusTextId == 0) { //正常

            if (statusImg != null) {
                // Punch type 1 gets the start icon; type 2, the only other value that reaches
                // here, gets the end icon.
                statusImg.setImageResource(punchType == 1 ? R.drawable.work_start : R.drawable.work_end);
            }

            // Status 10 is still treated as normal but shows the field_punch note, with both texts
            // in attendance_field_punch_color; every other normal status shows black time and
            // hides the note.
            if (attendanceStatus == 10) {
                statusNote.setVisibility(View.VISIBLE);
                statusNote.setText(R.string.field_punch);
                statusNote.setTextColor(activity.getColorRes(R.color.attendance_field_punch_color));
                recTime.setTextColor(activity.getColorRes(R.color.attendance_field_punch_color));
            } else {
                recTime.setTextColor(activity.getColorRes(R.color.black));
                statusNote.setVisibility(View.GONE);
            }
            // Normal records never show an appeal label, so it is hidden rather than passed to
            // setAppealStatusText.
            if (tvAppealStatus != null) {
                tvAppealStatus.setVisibility(View.GONE);
            }
            return;
        }

        //异常
        recTime.setTextColor(activity.getColorRes(R.color.red));

        // Abnormal path for statuses 1 to 8: anomaly icon, and the note text from statusTextId,
        // both time and note in red.
        if (statusImg != null) {
            statusImg.setImageResource(R.drawable.work_anomaly);
        }
        statusNote.setVisibility(View.VISIBLE);
        statusNote.setText(activity.getStringRes(statusTextId));
        statusNote.setTextColor(activity.getColorRes(R.color.red));

        if (tvAppealStatus != null) {
            setAppealStatusText(tvAppealStatus, startTimeOneDay);
        }
    }

    /**
     * Picks the appeal label text and shows the view only when a text is chosen; statusTextId 0
     * means hide. The text defaults to appeals and is cleared to 0 by the rules below.
     */
    private void setAppealStatusText(@NonNull TextView tvAppealStatus, int startTimeOneDay) {
        int statusTextId = R.string.appeals;
        // appealStatus 1 shows checking and 3 shows passed; 0, 2 and 4 are decided from the
        // record; any other value hides the label.
        switch (appealStatus) {
            case 1:
                statusTextId = R.string.checking;
                break;
            case 3:
                statusTextId = R.string.passed;
                break;
            case 0:
            case 2:
            case 4: {
                // Keeps the appeals label for a start punch (type 1) whose status is anything
                // other than 0 or 10, and for statuses 1, 9 or 8 on any punch type, as
                // CommonUtils.containsValue reports them.
                boolean showAppealStatus = (punchType == 1
                        && !CommonUtils.containsValue(attendanceStatus,
                        new int[]{0, 10}))
                        || CommonUtils.containsValue(attendanceStatus,
                        1,
                        9,
                        8);
                if (showAppealStatus) {
                    break;
                }

                // A negative startTimeOneDay, such as the -1 that setRecordTimeAndStatus passes,
                // leaves no window to compare against, so the label is hidden.
                if (startTimeOneDay < 0) {
                    AppLogger.logFatal("attendance~", "CCAttendanceRecordViewData(setRecordTimeAndStatus) :startTimeOneDay is not init: " + startTimeOneDay);
                    statusTextId = 0;
                    break;
                }

                boolean hideWhenTimeIn;

                int nowTime = TimeUtil.getElapsedSeconds();
                // startTime is the value TimeUtil.truncateToDay gives for now, plus the day
                // offset; earlyTime sits 86400 seconds, one day, before it.
                int startTime = TimeUtil.truncateToDay(nowTime) + startTimeOneDay;
                int earlyTime = startTime - 86400;

                String strRecordTime = TimeUtil.formatSeconds(recordTime, "yyyy-MM-dd HH:mm:ss");
                String strStartTime = TimeUtil.formatSeconds(startTime, "yyyy-MM-dd HH:mm:ss");
                AppLogger.logFatal("attendance~", "CCAttendanceRecordViewData(setRecordTimeAndStatus) : "
                        + recordTime + " , "
                        + strRecordTime + " , "
                        + nowTime + " , "
                        + startTime + " , "
                        + strStartTime + " , "
                        + earlyTime);
                // Example: truncateToDay(now) = T, offset 32400, so startTime = T+32400 and
                // earlyTime = T-54000. A record at T-3600 seen at now = T+1000 is before start,
                // now is not past start, and the record is after earlyTime, so it is hidden. The
                // same record seen after T+32400 shows appeals. A record at or after startTime is
                // always hidden.
                if (recordTime < startTime) {
                    hideWhenTimeIn = nowTime <= startTime
                            && recordTime >= earlyTime;
                } else {
                    hideWhenTimeIn = true;
                }
                if (hideWhenTimeIn) {
                    statusTextId = 0;
                }
                break;
            }
            default:
                statusTextId = 0;
                break;
        }

        // Any chosen resource id makes the label visible with that text; 0 hides it.
        if (statusTextId != 0) {
            tvAppealStatus.setVisibility(View.VISIBLE);
            tvAppealStatus.setText(statusTextId);
        } else {
            tvAppealStatus.setVisibility(View.GONE);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must stay in step with the Parcel constructor: ints, then strings, then the
        // selected byte.
        dest.writeInt(recordId);
        dest.writeInt(recordTime);
        dest.writeInt(planTime);
        dest.writeInt(punchType);
        dest.writeInt(attendanceStatus);
        dest.writeInt(duration);
        dest.writeInt(appealStatus);
        dest.writeString(locationName);
        dest.writeString(remark);
        dest.writeString(photoUrl);
        dest.writeString(extra);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    /**
     * Android uses CREATOR to rebuild records. createFromParcel delegates to the private Parcel
     * constructor, and newArray returns a typed array of the requested size with null slots.
     */
    public static final Parcelable.Creator<AttendanceRecordViewData> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return createRecord(source);
        }

        @Override
        public Object[] newArray(int size) {
            return createRecordArray(size);
        }

        public AttendanceRecordViewData createRecord(Parcel source) {
            return new AttendanceRecordViewData(source);
        }

        public AttendanceRecordViewData[] createRecordArray(int size) {
            return new AttendanceRecordViewData[size];
        }
    };

    /**
     * 获取异常考勤的提示语
     */
    @StringRes
    public static int getWarningResId(int attendanceStatus) {
        int resId;
        // Statuses 1, 4 and 8 share the start-work warning; 2 gets the off-work warning; 5 and 6
        // get the out-of-range warning; 7 gets the combined warning. Any other code, including 3,
        // 9 and 10, gets R.string.loading.
        switch (attendanceStatus) {
            case 1:
            case 4:
            case 8:
                resId = R.string.now_start_work_is_exception_if_go_on;
                break;
            case 2:
                resId = R.string.now_off_work_is_exception_if_go_on;
                break;
            case 5:
            case 6:
                resId = R.string.not_belong_attendance_range_if_go_on;
                break;
            case 7:
                resId = R.string.back_early_and_not_belong_attendance_group_if_go_on;
                break;
            default:
                resId = R.string.loading;
                break;
        }
        return resId;
    }

    /**
     * 获取考勤状态
     */
    @StringRes
    public static int getStatusResId(int status) {
        int resId;
        // Maps 1 to 8 to the same texts that setRecordTimeAndStatusWithStartTime uses for its
        // note, and adds 9; anything else gets R.string.loading.
        switch (status) {
            case 1://迟到
                resId = R.string.late;
                break;
            case 2://早退
                resId = R.string.back_early;
                break;
            case 3://下班未打卡
                resId = R.string.back_no_card;
                break;
            case 4://缺勤
            case 8:
                resId = R.string.absenteeism;
                break;
            case 5://考勤位置异常(不属于打卡地点)
            case 6:
            case 7:
                resId = R.string.location_error;
                break;
            case 9://上班未打卡
                resId = R.string.start_no_card;
                break;
            default:
                resId = R.string.loading;
                break;
        }
        return resId;
    }
}
