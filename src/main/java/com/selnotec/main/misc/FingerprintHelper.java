/*
 * Runs one fingerprint scan at a time through FingerprintManagerCompat and reports its outcome to
 * an AuthListener. The constructor wires a Handler to a MyAuthCallback. System callbacks become
 * messages 0 to 3, which the handler forwards to whichever listener startAuthentication stored
 * last. cancelAuthentication stops the current scan, and release drops the held references.
 */
package com.selnotec.main.misc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

public class FingerprintHelper {

    private Context context;

    /**
     * Read when a message is handled, not when the scan starts, so any results still pending from
     * an earlier scan reach the newest listener.
     */
    private AuthListener listener = null;

    private FingerprintManagerCompat fingerprintManager;

    private FingerprintManagerCompat.AuthenticationCallback authCallback;

    /**
     * Replaced on every startAuthentication, so cancelAuthentication can only stop the most recent
     * scan.
     */
    private CancellationSignal cancellationSignal;

    private Handler handler;

    @SuppressLint("HandlerLeak")
    public FingerprintHelper(Context context){
        this.context = context;
        this.fingerprintManager = FingerprintManagerCompat.from(context.getApplicationContext());

        // The Handler binds to the Looper of the thread running the constructor, so listener
        // callbacks run on that thread. Constructing on a thread without a Looper throws.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg){
                super.handleMessage(msg);
                AppLogger.logInfo("fingerprint_dev","FingerprintUtils:handleMessage:41: flag="+msg.what);
                // Only type 0 takes its error code from arg1. Types 1 to 3 pass -1, so the help id
                // placed in arg1 for type 3 does not reach the listener.
                int errCode = -1;
                if (msg.what == 0){
                    errCode = msg.arg1;
                }
                if (listener != null){
                    listener.onAuthResult(msg.what, errCode);
                }
            }
        };

        authCallback = new MyAuthCallback(handler);
    }

    /**
     * 验证指纹
     */
    public boolean startAuthentication(AuthListener listener){
        // The listener is replaced before the availability check, so it is set even when the
        // method returns false.
        this.listener = listener;
        if (isFingerprintAvailable(context)){
            try{
                cancellationSignal = new CancellationSignal();
                // A true return only means the scan started; the verdict arrives later through the
                // handler.
                fingerprintManager.authenticate(new CryptoObjectFactory().createCryptoObject(), 0, cancellationSignal, authCallback, null);
            }catch (Exception e){
                AppLogger.logError("fingerprint_dev","FingerprintUtil:registerAuthFingerPrint:68:error="+e.getMessage());
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * release does not cancel a running scan, so call cancelAuthentication first when a scan may
     * be active. After release, context is null, so the helper must not be started again.
     */
    public void release(){
        if (context != null){
            context = null;
        }
        if (authCallback != null){
            authCallback = null;
        }
        if (cancellationSignal != null){
            cancellationSignal = null;
        }
        if (fingerprintManager != null){
            fingerprintManager = null;
        }
    }

    public static boolean isFingerprintAvailable(Context context){
        // Three conditions are checked in order: API level 23 or above, fingerprint hardware, and
        // at least one enrolled fingerprint. Each failure logs its own line and returns false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            AppLogger.logError("fingerprint_dev","FingerprintUtils:isEnableFingerPrint:100:");
            return false;
        }
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context.getApplicationContext());
        if (!fingerprintManager.isHardwareDetected()) {
            AppLogger.logError("fingerprint_dev","FingerprintUtils:isEnableFingerPrint:107:");
            return false;
        }
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            AppLogger.logError("fingerprint_dev","FingerprintUtils:isEnableFingerPrint:112:");
            return false;
        }
        return true;
    }

    public void cancelAuthentication(){
        if (cancellationSignal != null){
            cancellationSignal.cancel();
        }
    }

    /**
     * resultType: 0 error (errCode the system's error code), 1 recognised, 2 not recognised,
     * 3 help shown (e.g. the finger moved too fast).
     */
    public interface AuthListener {
        void onAuthResult(int resultType, int errCode);
    }

    /** Hands the system's results to the handler as messages 0 to 3 (see AuthListener). */
    private static class MyAuthCallback extends FingerprintManagerCompat.AuthenticationCallback {
        private final Handler handler;

        MyAuthCallback(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            // arg1 carries the system error id, which the handler passes on as errCode.
            handler.obtainMessage(0, errMsgId, 0).sendToTarget();
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            handler.obtainMessage(1).sendToTarget();
        }

        @Override
        public void onAuthenticationFailed() {
            handler.obtainMessage(2).sendToTarget();
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            handler.obtainMessage(3, helpMsgId, 0).sendToTarget();
        }
    }

    /** No key is tied to the check: the app only asks whether the finger is enrolled. */
    private static class CryptoObjectFactory {
        FingerprintManagerCompat.CryptoObject createCryptoObject() {
            return null;
        }
    }
}
