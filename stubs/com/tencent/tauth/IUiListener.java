/* Stand-in for the QQ open SDK (share service, not rebuilt): the listener that gets a share's answer. */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
