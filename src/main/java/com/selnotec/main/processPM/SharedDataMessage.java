package com.selnotec.main.processPM;

import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.Hashtable;
import java.util.Map;

public class SharedDataMessage extends TypedProcessMessage {
    /**
     * Sub-command 2 carries the table under key "0/". ofSimple and ofExtended use 1 and 3 and
     * carry no table.
     */
    public static SharedDataMessage ofTable(@NonNull Hashtable<String, Object> table) {
        SharedDataMessage ret = ofSubCmd(2);
        ret.setTable(table);
        return ret;
    }

    public static SharedDataMessage ofSimple() {
        return ofSubCmd(1);
    }

    public static SharedDataMessage ofExtended() {
        return ofSubCmd(3);
    }

    private void setTable(Hashtable<String, Object> table) {
        m_bundle.putSerializable("0/", table);
    }

    /**
     * Accepts the stored table as any Map: a HashMap once Android's Parcel has rebuilt it, or
     * the original Hashtable before parcelling. The copy restores a Hashtable. With no table stored, the copy
     * throws, so call this only on table messages.
     */
    public Hashtable<String, Object> getTable() {
        Map map = ((Map) m_bundle.getSerializable("0/"));
        return new Hashtable<>(map);
    }

    /**
     * Every shared-data message uses command 28; the argument becomes the sub-command.
     */
    public static SharedDataMessage ofSubCmd(int subCmd) {
        SharedDataMessage msg = new SharedDataMessage(28);
        msg.setSubCMD(subCmd);
        return msg;
    }

    public static SharedDataMessage fromBundle(Bundle bundle) {
        return new SharedDataMessage(bundle);
    }

    private SharedDataMessage(int subCmd) {
        super(subCmd);
    }

    private SharedDataMessage(Bundle bundle) {
        super(bundle);
    }

    public void setFirstText(String firstText) {
        m_bundle.putString("1/", firstText);
    }

    public String getFirstText() {
        return m_bundle.getString("1/");
    }

    public void setThirdText(String thirdText) {
        m_bundle.putString("3/", thirdText);
    }

    public String getThirdText() {
        return m_bundle.getString("3/");
    }

    public void setStringArray(String[] stringArray) {
        m_bundle.putStringArray("2/", stringArray);
    }

    public String[] getStringArray2() {
        return m_bundle.getStringArray("2/");
    }
}
