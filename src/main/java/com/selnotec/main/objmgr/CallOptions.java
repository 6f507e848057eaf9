/*
 * Holds per-call options: speaker and camera flags, a frame rate, and a lazily built IdGroupStore;
 * reset returns every field to its starting value.
 */
package com.selnotec.main.objmgr;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.store.IdGroupStore;

public class CallOptions {

    public boolean speakerOn = false;
    public boolean cameraOn = false;
    private IdGroupStore voiceEngine = null;
    private int frameRate = 30;

    public void reset() {
        speakerOn = false;
        cameraOn = false;
        voiceEngine = null;
        frameRate = 30;
    }

    public void setSpeakerOn(boolean speakerOn) {
        this.speakerOn = speakerOn;
    }

    public void setCameraOn(boolean cameraOn) {
        this.cameraOn = cameraOn;
    }

    /**
     * Synchronized so concurrent first calls share one instance; after reset the next call builds
     * a new one with the given service.
     */
    public synchronized IdGroupStore getVoiceEngine(CoService service) {
        if (voiceEngine == null) {
            voiceEngine = new IdGroupStore(service);
        }
        return voiceEngine;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }
}
