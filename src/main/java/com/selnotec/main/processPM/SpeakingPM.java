/*
 * Carries a list of speaking user ids under "speaking_uid" plus the index, a speaking number under
 * "speaking_number", a token under "0" and two ints under "2" and "3". forSubCmd always passes 42
 * to the base constructor and then sets the sub-command; fromBundle wraps a received bundle.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

public class SpeakingPM extends TypedProcessMessage {

    /**
     * These keys are bare digits without the slash used by the other messages here, so "2" and
     * "2/" would be different entries.
     */
    public static final String KEY0_ITEM = "0";

    public static final String KEY2_ITEM = "2";

    public static final String KEY3_ITEM = "3";

    public static SpeakingPM forSubCmd(int subCmd) {
        SpeakingPM rst = new SpeakingPM(42);
        rst.setSubCMD(subCmd);
        return rst;
    }

    public static SpeakingPM fromBundle(Bundle bundle) {
        return new SpeakingPM(bundle);
    }

    private SpeakingPM(int subCmd) {
        super(subCmd);
    }

    private SpeakingPM(Bundle bundle) {
        super(bundle);
    }

    public void setSpeakingUid(int index, int speakingUid) {
        m_bundle.putInt("speaking_uid" + index, speakingUid);
    }

    public void setSpeakingNumber(int speakingNumber){
        m_bundle.putInt("speaking_number", speakingNumber);
    }

    public int getSpeakingUid(int index) {
        return m_bundle.getInt("speaking_uid" + index);
    }

    public int getSpeakingNumber(){
        return m_bundle.getInt("speaking_number");
    }

    public void setValueTwo(int value){
        m_bundle.putInt(KEY2_ITEM,value);
    }

    public void setValueThree(int value){
        m_bundle.putInt(KEY3_ITEM,value);
    }

    public int getValueTwo(){
        return m_bundle.getInt(KEY2_ITEM,0);
    }

    public int getValueThree(){
        return m_bundle.getInt(KEY3_ITEM,0);
    }

    public void setToken(String token){
        m_bundle.putString(KEY0_ITEM,token);
    }

    public String getToken(){
        return m_bundle.getString(KEY0_ITEM);
    }
}
