/*
 * Wraps an incoming Bundle as an AckMessage through fromBundle, adding no fields beyond
 * TypedProcessMessage.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

public class AckMessage extends TypedProcessMessage {
    private AckMessage(Bundle bundle) {
        super(bundle);
    }

    public static AckMessage fromBundle(Bundle bundle) {
        return new AckMessage(bundle);
    }
}
