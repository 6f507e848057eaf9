/*
 * Groups three chart series of customer counts: added, lost, and with unfinished orders. Each list
 * starts empty and the getters return the live lists, so callers fill them directly.
 */
package com.selnotec.main.objects.crm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomAddStatistics implements Serializable {
    private List<CRMMoneyChartData> mAddCustomNum = new ArrayList<>();
    private List<CRMMoneyChartData> mLostCustomNum = new ArrayList<>();
    private List<CRMMoneyChartData> mUnFinishOrderCustomNum = new ArrayList<>();

    public List<CRMMoneyChartData> getAddCustomNum() {
        return mAddCustomNum;
    }

    public List<CRMMoneyChartData> getLostCustomNum() {
        return mLostCustomNum;
    }

    public List<CRMMoneyChartData> getUnFinishOrderCustomNum() {
        return mUnFinishOrderCustomNum;
    }
}
