/*
 * Callback that passes its content string unchanged to the base and names "setLocation" as the
 * receiving function.
 */
package com.selnotec.main.serialization.webShowCallback;

import android.support.annotation.NonNull;

public class WebShowSelectLocation extends BaseWebShowCallback {

    public WebShowSelectLocation(String callbackContent) {
        super(callbackContent);
    }

    @NonNull
    @Override
    public String getCallbackFunction() {
        return "setLocation";
    }
}
