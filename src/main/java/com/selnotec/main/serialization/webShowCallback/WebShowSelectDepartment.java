/*
 * Callback that passes its content string unchanged to the base and names "setDepartment" as the
 * receiving function.
 */
package com.selnotec.main.serialization.webShowCallback;

import android.support.annotation.NonNull;

public class WebShowSelectDepartment extends BaseWebShowCallback {

    public WebShowSelectDepartment(String callbackContent) {
        super(callbackContent);
    }

    @NonNull
    @Override
    public String getCallbackFunction() {
        return "setDepartment";
    }
}
