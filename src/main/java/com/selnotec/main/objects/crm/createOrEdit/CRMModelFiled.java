/*
 * Describes one CRM model form field identified by a string ID, with integer codes for display,
 * required input and control type, plus a length and a self-defined flag. Every value starts at
 * zero or false and changes only through its setter.
 */
package com.selnotec.main.objects.crm.createOrEdit;

import java.io.Serializable;

public class CRMModelFiled implements Serializable{
    private String mID;
    private int mDisplay =0;
    private int mMustInput=0;
    private int mControlType=0;
    private int mLength=0;
    private boolean mSelfDefine=false;

    public boolean isSelfDefine(){return mSelfDefine;}
    public int getLength(){return mLength;}
    public void setSelfDefine(boolean isSelfDefine){mSelfDefine=isSelfDefine;}
    public void setLength(int length){mLength=length;}
    /**
     * The ID is fixed at construction; no setter exists for it.
     */
    public CRMModelFiled(String id)
    {
        mID=id;
    }
    public String getID(){return mID;}

    public int getDisplay() {
        return mDisplay;
    }

    public void setDisplay(int display) {
        this.mDisplay = display;
    }

    public int getMustInput() {
        return mMustInput;
    }

    public void setMustInput(int mustInput) {
        this.mMustInput = mustInput;
    }

    public int getControlType() {
        return mControlType;
    }

    public void setControlType(int controlType) {
        this.mControlType = controlType;
    }
}
