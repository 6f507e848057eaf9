/*
 * Wraps a sync message: ofSubCmd creates one with command id 48 and the given sub-command,
 * fromBundle wraps a received bundle, and the class adds no fields of its own.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

public class SyncRequest extends TypedProcessMessage {
    private SyncRequest(){
        super(48);
    }

    private SyncRequest(Bundle bundle){
        super(bundle);
    }

    public static SyncRequest ofSubCmd(int subCid){
        SyncRequest pm = new SyncRequest();
        pm.setSubCMD(subCid);
        return pm;
    }

    public static SyncRequest fromBundle(Bundle bundle){
        return new SyncRequest(bundle);
    }
}
