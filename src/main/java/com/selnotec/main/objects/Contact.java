package com.selnotec.main.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotec.main.widget.ccenum.BooleanExtended;

/**
 * A person the enterprise screens reach by phone: a staff member to activate (name and phone, with
 * the state of its activation SMS), a receiver of an invitation SMS (shown by its remark, or by
 * its number when it has none), or an entry of a batch verification (attribute type, index and
 * value). It travels to the SMS screen in an intent.
 */
public class Contact implements Parcelable {
    private final int id;
    private final String name;
    private final String phone;
    private final String remark;
    private final int attrValue;
    private int attrType;
    private int attrIndex;
    private BooleanExtended checkState = BooleanExtended.FALSE;

    /** An invitation SMS receiver known only by its number. */
    public Contact(int id, String remark, String phone, int attrValue) {
        this(id, phone, phone, remark, attrValue);
    }

    /** A staff member with a phone, and whether its SMS is picked (UNDEFINE once it was sent). */
    public Contact(int id, String name, String phone, int attrValue, BooleanExtended checkState) {
        this(id, name, phone, name, attrValue);
        this.checkState = checkState;
    }

    private Contact(int id, String name, String phone, String remark, int attrValue) {
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.remark = remark;
        this.attrValue = attrValue;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(remark);
        dest.writeInt(attrValue);
        dest.writeInt(attrType);
        dest.writeInt(attrIndex);
        dest.writeInt(checkState.ordinal());
    }

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            Contact contact = new Contact(in.readInt(), in.readString(), in.readString(), in.readString(), in.readInt());
            contact.setAttr(in.readInt(), in.readInt());
            contact.checkState = BooleanExtended.values()[in.readInt()];
            return contact;
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
