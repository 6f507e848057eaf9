/*
 * Base unit of work identified by a name; subclasses override run and stop and call super, where
 * run resets state to 0.
 */
package com.zallarix.statisticscollectorlib.upload.task;

public class Task {

    protected String name = null;
    protected TaskResult data = null;
    protected int state = 0;

    public Task(String name){
        this.name = name;
        this.state = 0;

        data = new TaskResult();
    }


    public void run(){
        state = 0;
    }

    public void stop(){

    }

    public String getName(){ return name; }
}
