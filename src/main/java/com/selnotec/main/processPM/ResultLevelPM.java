/*
 * Wraps a result byte and a level byte in the inherited bundle, either for a message forSubCmd
 * builds with 52 passed to the base constructor or for one fromBundle reads back; unset bytes read
 * as 0.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

public class ResultLevelPM extends TypedProcessMessage {

    public static ResultLevelPM forSubCmd(int subCmd) {
        ResultLevelPM rst = new ResultLevelPM(52);
        rst.setSubCMD(subCmd);
        return rst;
    }

    public static ResultLevelPM fromBundle(Bundle bundle) {
        return new ResultLevelPM(bundle);
    }

    public ResultLevelPM(int subCmd) {
        super(subCmd);
    }

    public ResultLevelPM(Bundle bundle) {
        super(bundle);
    }

    public void setResult(byte result) {
        m_bundle.putByte("result", result);
    }

    public byte getResult() {
        return m_bundle.getByte("result");
    }

    public void setLevel(byte level) {
        m_bundle.putByte("level", level);
    }

    public byte getLevel() {
        return m_bundle.getByte("level");
    }


}
