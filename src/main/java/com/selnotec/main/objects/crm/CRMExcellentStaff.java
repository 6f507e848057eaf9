/*
 * Represents one staff member in a top-sales ranking and wraps a CRMExcellentStaffDetail that
 * holds the figures. Values arrive one metric at a time through setCurrentTypeData, or all at once
 * through setStaffDetail. getShowHint formats the chosen metric with a unit. Ranks are worked out
 * in list order: each staff member calls updateExcellentStaffRank with the one before it, and
 * getCupDrawable maps ranks 1 to 3 to medal images.
 */
package com.selnotec.main.objects.crm;

import com.yun.qiao.iminc.R;
import com.selnotec.main.misc.AppLogger;

import java.io.Serializable;

public class CRMExcellentStaff implements Serializable {

    private int id;
    private String name;
    /**
     * Counter for isValidRequestTime; it cycles from 0 to 3.
     */
    private int requestTime;
    private int rankIndex = -1;//显示时存储，0表示不上榜，1代表金牌，以次类推
    private CRMExcellentStaffDetail staffDetail;

    public CRMExcellentStaff(int id, int timeType){
        this.id = id;
        staffDetail = new CRMExcellentStaffDetail(id, timeType);
    }

    /**
     * Copies figures into the existing detail instead of replacing it; the detail rejects a
     * different id.
     */
    public void setStaffDetail(CRMExcellentStaffDetail staffDetail){
        this.staffDetail.setStaffDetail(staffDetail);
    }

    public CRMExcellentStaffDetail getStaffDetail(){
        return staffDetail;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isStaffDetailInit(){
        return staffDetail.isInitAllData();
    }

    /**
     * True only when the counter was 0 before the increment. Starting from 0, successive calls
     * give true (0→1), false (1→2), false (2→3), false (3→4, reset to 0), then true again, so one
     * call in four passes.
     */
    public boolean isValidRequestTime(){
        boolean isValid = (requestTime++ == 0);
        if(requestTime > 3){//3次后就重置
            requestTime = 0;
        }
        return isValid;
    }

    public int getRankIndex(){
        return rankIndex;
    }

    /**
     * showType 1 to 5 picks target, returned, contract, visit count or new customers; any other
     * value is only logged.
     */
    public void setCurrentTypeData(int value, int showType){
        switch (showType){
            case 1:
                staffDetail.setTargetMoney(value);
                break;
            case 2:
                staffDetail.setReturnMoney(value);
                break;
            case 3:
                staffDetail.setContractMoney(value);
                break;
            case 4:
                staffDetail.setVisitCount(value);
                break;
            case 5:
                staffDetail.setCustomCount(value);
                break;
            default:
                AppLogger.logError("crm~", "CRMExcellentStaff,setDataByExcellentStaffList, type error");
                break;
        }
    }

    /**
     * Units are 元 for the three money figures, 次 for visits and 个 for customers; unknown types
     * give "".
     */
    public String getShowHint(int showType){
        switch (showType){
            case 1:
                return String.valueOf(staffDetail.getTargetMoney()) + "元";
            case 2:
                return String.valueOf(staffDetail.getReturnMoney()) + "元";
            case 3:
                return String.valueOf(staffDetail.getContractMoney()) + "元";
            case 4:
                return String.valueOf(staffDetail.getVisitCount()) + "次";
            case 5:
                return String.valueOf(staffDetail.getCustomCount()) + "个";
            default:
                return "";
        }
    }

    /**
     * The first staff member (null predecessor) gets rank 1 if its value is positive. The
     * comparison uses getCurrentData, which switches on the detail's timeType, not on a showType.
     */
    public void updateExcellentStaffRank(CRMExcellentStaff lastRankStaff){
        if(lastRankStaff == null){
            rankIndex = getRankIndexByLastData(-1, -1, staffDetail.getCurrentData());
        }
        else{
            rankIndex = getRankIndexByLastData(lastRankStaff.getRankIndex(), lastRankStaff.staffDetail.getCurrentData(), staffDetail.getCurrentData());
        }
    }

    public static int getCupDrawable(int rankIndex){
        switch (rankIndex){
            case 1:
                return R.drawable.medal_gold;
            case 2:
                return R.drawable.medal_silver;
            case 3:
                return R.drawable.medal_bronze;
            default:
                return -1;
        }
    }

    /**
     * Dense ranking with ties. Values 500, 500, 300, 200, 100 give ranks 1, 1, 2, 3, 0: an equal
     * value copies the previous rank, a change steps 1→2→3, and past 3 the rank is 0. A value of
     * zero or less always gets 0, and once a 0 is given every later value also gets 0.
     */
    public static int getRankIndexByLastData(int lastRank, double lastData, double currentData){
        if (currentData <= 0) {
            return 0;
        } else if (lastRank == -1) {
            return 1;
        } else if(lastData == currentData){
            return lastRank;
        }
        else {
            switch (lastRank) {
                case 1 :
                    return 2;
                case 2 :
                    return 3;
                default:
                    return 0;
            }
        }
    }
}
