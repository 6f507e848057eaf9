package com.selnotec.main.objects;

import com.selnotec.main.widget.ccenum.BooleanExtended;

/**
 * A person the enterprise screens act on by phone: a staff member to activate (name and phone,
 * with the state of its invitation SMS), a receiver of an invitation SMS, or an entry of a batch
 * verification (attribute type, index and value).
 */
public class Contact {
    private final int id;
    private String name;
    private String phone = "";
    private String remark = "";
    private int attrValue;
    private int attrType;
    private int attrIndex;
    private BooleanExtended checkState = BooleanExtended.FALSE;

    /** An SMS receiver: the name shown for it (may be empty) and its number, which getName gives. */
    public Contact(int id, String remark, String name, int attrValue) {
        this.id = id;
        this.remark = remark;
        this.name = name;
        this.attrValue = attrValue;
    }

    /** A staff member with a phone, and whether its SMS is picked (UNDEFINE once it was sent). */
    public Contact(int id, String name, String phone, int attrValue, BooleanExtended checkState) {
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.attrValue = attrValue;
        this.checkState = checkState;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getRemark() {
        return remark;
    }

    public BooleanExtended getCheckState() {
        return checkState;
    }

    public void setCheckState(BooleanExtended checkState) {
        this.checkState = checkState;
    }

    public void setAttr(int attrType, int attrIndex) {
        this.attrType = attrType;
        this.attrIndex = attrIndex;
    }

    public int getAttrType() {
        return attrType;
    }

    public int getAttrIndex() {
        return attrIndex;
    }

    public int getAttrValue() {
        return attrValue;
    }
}
