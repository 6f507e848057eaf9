/* Stand-in for the Weibo SDK (share service, not rebuilt): receivers of the client's answer. */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse response);
    }
}
