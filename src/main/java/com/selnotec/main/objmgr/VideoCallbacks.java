/*
 * Declares Callback, a listener with one argument-free onEvent method.
 */
package com.selnotec.main.objmgr;

public class VideoCallbacks {

    public interface Callback {
        void onEvent();
    }
}
