/*
 * Describes one person-picking session: a title, how many people may be chosen, the current chosen
 * list, a type code and a step index. The picking screen reads these values and calls done with
 * the result. The base done only returns to the previous activity, so subclasses do their own work
 * first and then call it.
 */
package com.selnotec.main.objects.crm.selectChargeMan;

import android.util.SparseArray;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objects.crm.ChargeMenBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectChargeManBase implements Serializable {
    private String mTitle;
    private int mMaxSelect;
    private int mIndex;                                                                             //审批流程，第几步
    private List<ChargeMenBean> mSelect;
    private int  mType;

    /**
     * Type codes for setType; the field starts at 0, which equals TYPE_OHTER until set.
     */
    public static final int TYPE_OHTER=0;
    public static final int TYPE_CUSTOM = 1;                                                        //客户负责人
    public static final int TYPE_APPROVAL = 2;                                                      //审批人
    public static final int TYPE_CC=3;                                                              //抄送人
    public void setType(int type) {
        this.mType = type;
    }
    public int getType() {
        return mType;
    }

    public SelectChargeManBase(String title, int maxSelect, List<ChargeMenBean> select) {
        mTitle = title;
        mMaxSelect = maxSelect;
        mSelect = select;
    }




    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public int getMaxSelect() {
        return mMaxSelect;
    }

    public void setMaxSelect(int maxSelect) {
        this.mMaxSelect = maxSelect;
    }

    public List<ChargeMenBean> getSelect() {
        return mSelect;
    }
    /**
     * Builds a new list of uids in the order of the chosen list; it is empty when no list is set,
     * never null.
     */
    public List<String> getSelectId() {
        List<String > list = new ArrayList<>();
        if (mSelect != null) {
            for (int i=0;i<mSelect.size();i++) {
                list.add(mSelect.get(i).getUid());
            }
        }
        return list;
    }
    /**
     * Works like getSelectId but with names, so the two lists line up index by index.
     */
    public List<String> getSelectName() {
        List<String> list = new ArrayList<>();
        if (mSelect != null) {
            for (int i=0;i<mSelect.size();i++) {
                list.add(mSelect.get(i).getName());
            }
        }
        return list;
    }

    /**
     * Stores the given list itself, so later changes by the caller show through getSelect.
     */
    public void setSelect(List<ChargeMenBean> select) {
        this.mSelect = select;
    }

    /**
     * The base completion just goes back; result is not read here.
     */
    public void done(BaseActivity context, SparseArray<String> result) {
        context.switchToLastActivity();
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }
}
