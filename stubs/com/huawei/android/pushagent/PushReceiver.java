package com.huawei.android.pushagent;

/**
 * Stand-in for the legacy Huawei push SDK's receiver types (not served): the event kinds that
 * PushEventReceiver.onEvent reports; this machine reports none.
 */
public class PushReceiver {
    public enum Event {
    }
}
