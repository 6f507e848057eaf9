/*
 * Stand-in for the result listener of the zxing capture helpers (the app's copy of the zxing
 * Android client is not served): QRCodeScanView hands it the text of each code it reads.
 */
package zxing.util;

public interface OnScanResultListener {
    void onScanResult(String result);
}
