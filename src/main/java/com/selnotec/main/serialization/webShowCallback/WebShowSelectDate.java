/*
 * Callback that passes its content string unchanged to the base and names "setCalendarDate" as the
 * receiving function.
 */
package com.selnotec.main.serialization.webShowCallback;

import android.support.annotation.NonNull;

public class WebShowSelectDate extends BaseWebShowCallback {

    public WebShowSelectDate(String callbackContent) {
        super(callbackContent);
    }

    @NonNull
    @Override
    public String getCallbackFunction() {
        return "setCalendarDate";
    }
}
