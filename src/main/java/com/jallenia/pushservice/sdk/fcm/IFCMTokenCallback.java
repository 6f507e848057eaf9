package com.jallenia.pushservice.sdk.fcm;

/**
 * Called on the main thread, never with a null or empty token.
 */
public interface IFCMTokenCallback {
    /**
     * 更新token回调接口
     *
     * <b>注意: 此接口运行在主线程 </b>
     *
     * @param token 更新的token
     */
    void updateToken(String token);
}
