package com.selnotec.main.objects.crm;

import java.io.Serializable;

/**
 * A customer as the client pick list shows it: id, name and the update time that pages the list.
 */
public class CRMSimpleCustomData implements Serializable {
    private int id;
    private String customName = "";
    private int updateTime;

    public CRMSimpleCustomData(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public int getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
    }
}
