/*
 * Callback that passes its content string unchanged to the base and names "setMembersContainGroup"
 * as the receiving function.
 */
package com.selnotec.main.serialization.webShowCallback;

import android.support.annotation.NonNull;

public class WebShowSelectMemberWithGroup extends BaseWebShowCallback {

    public WebShowSelectMemberWithGroup(String callbackContent) {
        super(callbackContent);
    }

    @NonNull
    @Override
    public String getCallbackFunction() {
        return "setMembersContainGroup";
    }
}
