/*
 * Message holding a JSON request string, a result string, record content and a total count in a
 * Bundle. Unlike the typed messages it extends ProcessPMBase directly, and create passes the
 * constant 61 without setting a sub-command.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

public class RecordQueryMessage  extends ProcessPMBase {
    public static RecordQueryMessage create() {
        return new RecordQueryMessage(61);
    }

    public static RecordQueryMessage fromBundle(Bundle bundle) {
        return new RecordQueryMessage(bundle);
    }

    private RecordQueryMessage(int subCmd) {
        super(subCmd);
    }

    private RecordQueryMessage(Bundle bundle) {
        super(bundle);
    }

    public void setJsonString(String jsonString) {
        m_bundle.putString("m_jsonString",jsonString);
    }

    /**
     * Each string getter returns null for a key that was never set, and getTotalNumber returns 0.
     */
    public String getJsonString() {
        return m_bundle.getString("m_jsonString");
    }

    public void setResultString(String resultString) {
        m_bundle.putString("m_resultString",resultString);
    }

    public String getResultString() {
        return m_bundle.getString("m_resultString");
    }

    public void setContentRecord(String content) {
        m_bundle.putString("m_content_record",content);
    }

    public String getContentRecord() {
        return m_bundle.getString("m_content_record");
    }

    public void setTotalNumber(int number) {
        m_bundle.putInt("m_total_number",number);
    }

    public int getTotalNumber() {
        return m_bundle.getInt("m_total_number");
    }
}
