/*
 * Posts messages to the main looper and hands each one to a listener picked by index. Work
 * finished on a background thread is thereby handled on the main thread.
 */
package com.zallarix.statisticscollectorlib.upload.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

public class MessageDispatcher {

    Handler handler = null;
    ArrayList<VoiceExCallback> listeners = null;

    public MessageDispatcher(){
        listeners = new ArrayList<VoiceExCallback>();

        handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg){
                // msg.what carries the index returned by addListener.
                VoiceExCallback listener = listeners.get(msg.what);
                if(listener != null)
                    listener.onMessage(msg.arg1, msg.arg2, msg.obj);
            }
        };
    }

    /**
     * The returned position is the listenerIndex that callers pass to send.
     */
    public int addListener( VoiceExCallback listener){
        listeners.add(listener);
        return listeners.size() - 1;
    }

    public void send(int listenerIndex, int arg1, int arg2, Object obj){
        handler.sendMessage(handler.obtainMessage(listenerIndex, arg1, arg2, obj));
    }
}
