package com.selnotec.main.task.taskMgr;

import com.selnotec.main.task.callback.StartListener;

/**
 * Once set, the started flag is never reset; it is shared by a task and its listener.
 */
public class TaskStarter {
    private  volatile boolean started=false;
    private StartListener listener=null;

    public void setListener(StartListener listener){
        this.listener=listener;
    }

    public void clearListener(){
        listener=null;
    }

    public void start(){
        started=true;
        // The listener is read once into a local, so a clearListener between the check and the
        // call cannot cause a null call.
        StartListener current=listener;
        if(current!=null)
            current.onStart();
    }

    public boolean isStarted(){
        return started;
    }
}
