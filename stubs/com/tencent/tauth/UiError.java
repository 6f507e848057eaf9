/* Stand-in for the QQ open SDK (share service, not rebuilt): an error answer, under the field names the app reads. */
package com.tencent.tauth;

public class UiError {

    /** Error code. */
    public int a;
    /** Error message. */
    public String b;
    /** Error detail. */
    public String c;

    public UiError(int code, String message, String detail) {
        this.a = code;
        this.b = message;
        this.c = detail;
    }
}
