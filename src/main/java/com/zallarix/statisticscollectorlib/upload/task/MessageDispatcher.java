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
                VoiceExCallback l = listeners.get(msg.what);
                if(l != null)
                    l.onMessage(msg.arg1, msg.arg2, msg.obj);
            }
        };
    }

    public int addListener( VoiceExCallback l){
        listeners.add(l);
        return listeners.size() - 1;
    }

    public void send(int msgType, int wparam, int lparam, Object data){
        handler.sendMessage(handler.obtainMessage(msgType, wparam, lparam, data));
    }
}
