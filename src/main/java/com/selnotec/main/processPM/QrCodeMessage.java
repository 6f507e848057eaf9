/*
 * Builds and reads messages with the what value 46, whose sub-command selects one of five
 * variants. Variant 1 carries content and an optional secondary string. Variants 2 to 5 carry
 * either a third string or a success flag with an error text. Each create factory goes through
 * create(subCMD), and fromBundle rewraps a received Bundle. Fields live under the fixed keys "1/"
 * to "7/" of the inherited m_bundle, with no per-item index.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;

public class QrCodeMessage extends TypedProcessMessage {

    public static QrCodeMessage createWithContent(String content) {
        QrCodeMessage message = create(1);
        message.setContent(content);
        return message;
    }

    public static QrCodeMessage createWithContentAndExtra(String content, String extra) {
        QrCodeMessage message = create(1);
        message.setContent(content);
        message.setSecondary(extra);
        return message;
    }

    public static QrCodeMessage createResultTwo(String query) {
        QrCodeMessage message = create(2);
        message.setThird(query);
        return message;
    }

    public static QrCodeMessage createResultThree(String extra) {
        QrCodeMessage message = create(3);
        message.setThird(extra);
        return message;
    }

    /**
     * On failure, a null or empty error is replaced by CoService's qr_code_invalid string, which
     * needs CoService.getInstance() to be available at that moment. On success no error key is
     * written, and getError returns null.
     */
    public static QrCodeMessage createResultTwoStatus(boolean success, String error) {
        QrCodeMessage message = create(2);
        message.setSuccess(success);
        if (!success) {
            if (TextUtils.isEmpty(error))
                error = CoService.getInstance().getString(R.string.qr_code_invalid);
            message.setError(error);
        }
        return message;
    }

    /**
     * Same success and error handling as createResultTwoStatus, with sub-command 3.
     */
    public static QrCodeMessage createResultThreeStatus(boolean success, String error) {
        QrCodeMessage message = create(3);
        message.setSuccess(success);
        if (!success) {
            if (TextUtils.isEmpty(error))
                error = CoService.getInstance().getString(R.string.qr_code_invalid);
            message.setError(error);
        }
        return message;
    }

    public static QrCodeMessage createResultFour(String query) {
        QrCodeMessage message = create(4);
        message.setThird(query);
        return message;
    }

    public static QrCodeMessage createResultFive(String extra) {
        QrCodeMessage message = create(5);
        message.setThird(extra);
        return message;
    }

    /**
     * Same success and error handling as createResultTwoStatus, with sub-command 4.
     */
    public static QrCodeMessage createResultFourStatus(boolean success, String error) {
        QrCodeMessage message = create(4);
        message.setSuccess(success);
        if (!success) {
            if (TextUtils.isEmpty(error))
                error = CoService.getInstance().getString(R.string.qr_code_invalid);
            message.setError(error);
        }
        return message;
    }

    /**
     * Same success and error handling as createResultTwoStatus, with sub-command 5.
     */
    public static QrCodeMessage createResultFiveStatus(boolean success, String error) {
        QrCodeMessage message = create(5);
        message.setSuccess(success);
        if (!success) {
            if (TextUtils.isEmpty(error))
                error = CoService.getInstance().getString(R.string.qr_code_invalid);
            message.setError(error);
        }
        return message;
    }

    /**
     * Every other create factory starts here: it fixes the what value at 46 and stores subCMD, and
     * callers add fields afterwards.
     */
    public static QrCodeMessage create(int subCMD) {
        QrCodeMessage message = new QrCodeMessage(46);
        message.setSubCMD(subCMD);
        return message;
    }

    public static QrCodeMessage fromBundle(Bundle bundle) {
        return new QrCodeMessage(bundle);
    }

    private QrCodeMessage(int what) {
        super(what);
    }

    private QrCodeMessage(Bundle bundle) {
        super(bundle);
    }

    /**
     * Private, so outside code sets "2/" only through createWithContentAndExtra.
     */
    private void setSecondary(String content) {
        m_bundle.putString("2/", content);
    }

    public String getSecondary() {
        return m_bundle.getString("2/");
    }

    public void setContent(String content) {
        m_bundle.putString("1/", content);
    }

    public String getContent() {
        return m_bundle.getString("1/");
    }

    /**
     * Private, so "3/" is set only by the createResultTwo to createResultFive factories.
     */
    private void setThird(String extra) {
        m_bundle.putString("3/", extra);
    }

    public String getThird() {
        return m_bundle.getString("3/");
    }

    public void setCode(byte errorCode) {
        m_bundle.putByte("4/", errorCode);
    }

    public void setError(String errorMsg) {
        m_bundle.putString("5/", errorMsg);
    }

    public String getError() {
        return m_bundle.getString("5/");
    }

    private void setSuccess(boolean success) {
        m_bundle.putBoolean("6/", success);
    }

    /**
     * Reads false when setSuccess never ran, as with messages built by the content and
     * third-string factories.
     */
    public boolean isSuccess() {
        return m_bundle.getBoolean("6/");
    }

    public void setExtraText(String extraText) {
        m_bundle.putString("7/", extraText);
    }

    public String getExtraText() {
        return m_bundle.getString("7/");
    }
}
