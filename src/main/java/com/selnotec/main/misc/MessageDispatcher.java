/*
 * Routes indexed events to callbacks on one thread: register stores a callback and returns its
 * position, sendMessage queues a Message whose what field is that position, and the handler, bound
 * to the main looper or a given one, calls that callback's onItemEvent there with the item index,
 * extra argument and object. The same handler runs delayed Runnables, and cancelAll drops every
 * queued message and task.
 */
package com.selnotec.main.misc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

/**
 * 多项目状态通知工具
 * */
public class MessageDispatcher
{
    private Handler handler = null; // 处理工具
    private ArrayList<IndexedDataCallback> callbacks = null; // 状态变化处理回调列表

    public MessageDispatcher()
    {
        this.callbacks = new ArrayList<>();
        this.handler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                // msg.what must be an index returned by register; callbacks are never removed, so
                // earlier indexes stay valid.
                IndexedDataCallback callback = callbacks.get(msg.what);
                if(callback != null)
                {
                    callback.onItemEvent(msg.arg1, msg.arg2, msg.obj);
                }
            }
        };
    }

    public MessageDispatcher(Looper looper)
    {
        this.callbacks = new ArrayList<IndexedDataCallback>();
        this.handler = new Handler(looper)
        {
            @Override
            public void handleMessage(Message msg)
            {
                IndexedDataCallback callback = callbacks.get(msg.what);
                if(callback != null)
                {
                    callback.onItemEvent(msg.arg1, msg.arg2, msg.obj);
                }
            }
        };
    }

    // 注册状态变化回调，返回回调索引
    public int register(IndexedDataCallback callback)
    {
        this.callbacks.add(callback);
        return this.callbacks.size() - 1;
    }

    // 提交一个消息
    public void sendMessage(int msgIndex, int itemIndex, int arg, Object obj)
    {
        this.handler.sendMessage(this.handler.obtainMessage(msgIndex, itemIndex, arg, obj));
    }

    // 提交一个空消息
    public void sendEmpty()
    {
        // what 0 targets the first registered callback, with zero arguments and a null object.
        this.handler.sendMessage(this.handler.obtainMessage(0, 0, 0, null));
    }

    // 提交任务，延时执行
    public void postDelayed(Runnable run, long delay)
    {
        this.handler.postDelayed(run, delay);
    }

    // 取消所有任务的执行
    public void cancelAll()
    {
        // A null token removes every pending message and Runnable on this handler.
        this.handler.removeCallbacksAndMessages(null);
    }
}
