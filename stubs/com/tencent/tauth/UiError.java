/* Stand-in for the QQ open SDK (share service, not rebuilt): an error answer, under the SDK's field names. */
package com.tencent.tauth;

public class UiError {

    /** Error code. */
    public int errorCode;
    /** Error message. */
    public String errorMessage;
    /** Error detail. */
    public String errorDetail;

    public UiError(int code, String message, String detail) {
        this.errorCode = code;
        this.errorMessage = message;
        this.errorDetail = detail;
    }
}
