package com.jallenia.pushservice.sdk.fcm;

/**
 * Receives pass-through data messages; never called with null or empty text.
 */
public interface IFCMMsgCallback {
    /**
     * 消息回调接口<br/>
     * 注意：
     * <li>此接口运行在主线程</li>
     *
     * @param msg 收到的消息字符串
     */
    void receiveMsg(String msg);
}
