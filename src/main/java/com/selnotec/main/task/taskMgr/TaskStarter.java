package com.selnotec.main.task.taskMgr;

import com.selnotec.main.task.callback.StartListener;

/**
 * Once set, the stopped flag is never reset; it is shared by a task and its listener.
 */
public class TaskStarter {
    private  volatile boolean stopped=false;
    private StartListener listener=null;

    public void setListener(StartListener listener){
        this.listener=listener;
    }

    public void clearListener(){
        listener=null;
    }

    public void stop(){
        stopped=true;
        // The listener is read once into a local, so a clearListener between the check and the
        // call cannot cause a null call.
        StartListener current=listener;
        if(current!=null)
            current.onStop();
    }

    public boolean isStopped(){
        return stopped;
    }
}
