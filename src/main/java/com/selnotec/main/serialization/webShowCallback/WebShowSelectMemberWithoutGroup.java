/*
 * Callback that passes its content string unchanged to the base and names "setMember" as the
 * receiving function.
 */
package com.selnotec.main.serialization.webShowCallback;

import android.support.annotation.NonNull;

public class WebShowSelectMemberWithoutGroup extends BaseWebShowCallback {

    public WebShowSelectMemberWithoutGroup(String callbackContent) {
        super(callbackContent);
    }

    @NonNull
    @Override
    public String getCallbackFunction() {
        return "setMember";
    }
}
