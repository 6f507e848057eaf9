/*
 * Abstract serializable holder that pairs a callback content string with the function name each
 * subclass returns. Its constructor is package-private, so only classes in this package can extend
 * it.
 */
package com.selnotec.main.serialization.webShowCallback;

import android.support.annotation.NonNull;

import java.io.Serializable;

public abstract class BaseWebShowCallback implements Serializable {

    private String callbackContent;

    BaseWebShowCallback(String callbackContent) {
        this.callbackContent = callbackContent;
    }

    public String getCallbackContent() {
        return callbackContent;
    }

    @NonNull
    public abstract String getCallbackFunction();
}
