/*
 * Chooses the thread a Subscriber method runs on when an event is posted.
 */
package com.selnotec.main.bus;

public enum  ThreadMode {
    NotifyThread, // 默认，在那个线程中发的事件，执行在那个线程
    MainThread,     // 执行在主线程
    Async,          // 在主线程发出时切到线程池中执行，否则在当前线程执行
}
