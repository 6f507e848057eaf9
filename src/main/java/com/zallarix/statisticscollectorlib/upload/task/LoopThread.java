/*
 * Base for a worker that calls dispatch again and again on its own thread, between onStart and
 * onStop. A dispatch that did work resets an idle budget to 80 and pauses sleepInterval ms. Each
 * idle dispatch spends one unit and sleeps 50 ms. A thread built with quitWhenIdle therefore stops
 * about 4 seconds (80 × 50 ms) after its last piece of work.
 */
package com.zallarix.statisticscollectorlib.upload.task;

import android.os.SystemClock;

public abstract class LoopThread extends ThreadBase {

    private boolean running = false;

    private int idleCount = 0;

    /**
     * Milliseconds to pause after a dispatch that did work; 0 skips the pause.
     */
    private int sleepInterval = 50;

    private boolean quitWhenIdle = false;

    public LoopThread(boolean quitWhenIdle){
        this.quitWhenIdle = quitWhenIdle;
    }

    @Override
    public boolean start(){
        // Returns false while the loop is still marked running, telling the caller no new thread
        // was made.
        if(running){
            return false;
        }

        thread = new Thread(){
            @Override
            public void run(){
                onStart();
                while(running){
                    if(dispatch()){
                        idleCount = 80;
                        if(sleepInterval != 0)
                            LoopThread.this.sleep(sleepInterval);
                    }else{
                        if(idleCount > 0){
                            --idleCount;
                            LoopThread.this.sleep(50);
                            continue;
                        }

                        if(quitWhenIdle){
                            break;
                        }

                        LoopThread.this.sleep(50);
                    }
                }

                // Clearing running here lets a later start call build a new thread.
                running = false;
                onStop();
            }
        };

        // Because the budget starts at zero, a fresh quit-when-idle thread whose first dispatch
        // finds nothing stops at once.
        idleCount = 0;
        running = true;
        thread.start();

        return true;
    }



    protected abstract void onStart();

    @Override
    protected abstract boolean dispatch();

    protected abstract void onStop();

    private void sleep(int interval){
        SystemClock.sleep(interval);
    }

    public void setSleepInterval(int interval){
        sleepInterval = interval;
    }
}
