/*
 * Holds one attendance item for display: status, cancel-reason and extra-status codes set by
 * callers, plus an attached MonthViewData from which the record id, name and day count are read.
 * The two switch methods turn the codes into Android resources. getCancelTextRes returns a string
 * id, while applyStatusText writes both text and colour onto a given TextView.
 */
package com.selnotec.main.viewData;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;

/**
 * AttendanceRecordData : 定义考勤信息的显示项。
 */
public class AttendanceRecordData
{
    
    /**
     * Fixed at construction; every other field starts at zero or null until its setter runs.
     */
    private final int itemId;
    private int groupId;
    private int statusType;
    private int cancelReason;
    private int extraStatus;
    /**
     * Null until setRecord is called; while it is unset, the record getters fall back to -1, null
     * and 0.
     */
    private MonthViewData viewData;
    
    public AttendanceRecordData(int itemId)
    {this.itemId = itemId;}
    
    public int getItemId()
    {return itemId;}
    
    public int getStatusType()
    {return statusType;}
    
    public void setStatusType(int statusType)
    {this.statusType = statusType;}
    
    public int getCancelReason()
    {return cancelReason;}
    
    public void setCancelReason(int cancelReason)
    {this.cancelReason = cancelReason;}
    
    public int getExtraStatus()
    {return extraStatus;}
    
    public void setExtraStatus(int extraStatus)
    {this.extraStatus = extraStatus;}
    
    public void setGroupId(int groupId)
    {this.groupId = groupId;}
    
    public MonthViewData getRecord()
    {return viewData;}
    
    public int getRecordId()
    {return viewData == null ? -1 : viewData.getIndex();}
    
    public String getRecordName()
    {return viewData == null ? null : viewData.getKey();}
    
    public int getRecordCount()
    {return viewData == null ? 0 : viewData.getDayCount();}
    
    @StringRes
    public int getCancelTextRes()
    {
        // Several codes share a string: 4 and 8 both give the absenteeism text, and 5, 6 and 7
        // give the location-error text. Any other code, including the default 0, yields the
        // loading string.
        switch (cancelReason)
        {
            case 1:
                return R.string.cancel_late;
            case 2:
                return R.string.cancel_back_early;
            case 9:
                return R.string.cancel_start_no_card;
            case 3:
                return R.string.cancel_back_no_card;
            case 4:
            case 8:
                return R.string.cancel_absenteeism;
            case 5:
            case 6:
            case 7:
                return R.string.cancel_location_error;
            default:
                return R.string.loading;
        }
    }
    
    /**
     * Colours come through the activity's getColorRes. In the default branch only the text
     * changes, so the view keeps whatever text colour it had before this call.
     */
    public void applyStatusText(BaseActivity context, TextView itemView)
    {
        switch (statusType)
        {
            case 1:
                itemView.setText(R.string.not_processed);
                itemView.setTextColor(context.getColorRes(R.color.appeals_status_approval));
                break;
            
            case 3:
                itemView.setText(R.string.admit);
                itemView.setTextColor(context.getColorRes(R.color.appeals_status_passed));
                break;
            
            case 4:
                itemView.setText(R.string.rejected);
                itemView.setTextColor(context.getColorRes(R.color.appeals_status_rejected));
                break;
            
            case 2:
                itemView.setText(R.string.web_file_state_invalid);
                itemView.setTextColor(context.getColorRes(R.color.appeals_status_revoked));
                break;
            
            default:
                itemView.setText(R.string.loading);
                break;
        }
    }
    
    public void setRecord(@NonNull MonthViewData record)
    {this.viewData = record;}
    
}
