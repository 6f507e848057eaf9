/*
 * Posts to Sina Weibo through the Weibo share SDK and reports the outcome. On a first create it
 * builds a WeiboMultiMessage from the intent extras key_title, key_content and key_url and sends
 * it through startCoService. A recreated instance, and onNewIntent, instead pass the intent to
 * handleWeiboResponse, which calls onResponse. onResponse shows a message for the result code and
 * finishes the activity, as do the failure branches of startCoService.
 */
package com.selnotec.iminc;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.annotation.NotPushToActivityStack;
import com.selnotec.main.misc.AppLogger;

import java.util.UUID;

@NotPushToActivityStack
public class SinaWBShareActivity extends BaseActivity implements IWeiboHandler.Response
{
    private IWeiboShareAPI shareApi = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        isActivityOf(SinaWBShareActivity.class);
        setReleaseOnSwitchOut(false);
        super.onCreate(savedInstanceState);

        // The API object is created and registered before either sending or handling a response,
        // both of which follow.
        this.shareApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        this.shareApi.registerApp();

        // Only a fresh launch sends the share; when state is being restored the send is not
        // repeated and the intent is handled as a possible response.
        if (savedInstanceState == null)
            this.startCoService();
        else
            this.shareApi.handleWeiboResponse(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A response delivered to the running instance arrives as a new intent and is routed to
        // onResponse.
        this.shareApi.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResp)
    {
        AppLogger.logInfo("recommendAcmeAppToFriend", "SinaWBShareActivity, onResponse, baseResp= " + baseResp + ", lastIntent= " + this.getMainApp().getActivityStackManager().getTopIntent());
        if (baseResp != null)
        {
            // Codes other than these three show no message but still reach finish below.
            switch (baseResp.errCode)
            {
                case WBConstants.ErrorCode.ERR_OK:
                    this.showMessage(this.getStringRes(R.string.errcode_success));
                    break;
                case WBConstants.ErrorCode.ERR_CANCEL:
                    this.showMessage(this.getStringRes(R.string.errcode_cancel));
                    break;
                case WBConstants.ErrorCode.ERR_FAIL:
                    this.showMessage(this.getStringRes(R.string.errcode_fail) +  "Error Message: " + baseResp.errMsg);
                    break;
            }
        }
        else
            this.showMessage(this.getStringRes(R.string.errcode_fail));
        // Every response, including null, closes the activity.
        this.finish();
    }

    private void startCoService()
    {
        if (this.shareApi != null)
        {
            // Both checks must pass to send. A missing app gets the not-supported message, and an
            // installed app without API support gets the generic failure message.
            if (this.shareApi.isWeiboAppInstalled() && this.shareApi.isWeiboAppSupportAPI())
            {
                AppLogger.logInfo("recommendAcmeAppToFriend", "SinaWBShareActivity, recommendAcmeAppToFriend, 分享到新浪微博");
                final WeiboMultiMessage multiMessage = new WeiboMultiMessage();
                final Intent intent = this.getIntent();

                final String title = intent.getStringExtra("key_title");
                final String description = intent.getStringExtra("key_content");
                final String url = intent.getStringExtra("key_url");
                // TextUtils.isEmpty counts null as empty, so a missing title or description falls
                // back to the default text object built from string resources.
                multiMessage.textObject = TextUtils.isEmpty(title) || TextUtils.isEmpty(description) ? this.fixScaledDensity() : this.buildTextObject(title, description);
                // The launcher icon is attached as the image in every sent message.
                multiMessage.imageObject = this.restoreLoginState();
                // A webpage card is added only when the URL extra is present and not empty.
                if (!TextUtils.isEmpty(url))
                    multiMessage.mediaObject = this.initSecModule(url);

                final SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                // The current time in milliseconds serves as the request's transaction id.
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.multiMessage = multiMessage;
                this.shareApi.sendRequest(this, request);
            }
            else if (!this.shareApi.isWeiboAppInstalled())
            {
                this.showMessage(this.getStringRes(R.string.current_environment_not_support_share_to_sina_blog));
                this.finish();
            }
            else
            {
                this.showMessage(this.getStringRes(R.string.errcode_fail));
                this.finish();
            }
        }
        else
        {
            this.showMessage(this.getStringRes(R.string.errcode_fail));
            this.finish();
        }
    }

    /**
     * Builds the fallback text from the share title and the Weibo-specific description in string
     * resources.
     */
    private TextObject fixScaledDensity()
    {
        final TextObject textObject = new TextObject();
        textObject.title = this.getString(R.string.yun_qiao_share_title);
        textObject.text = this.getString(R.string.sina_blog_share_description);
        return textObject;
    }

    private TextObject buildTextObject(String title, String description)
    {
        final TextObject textObject = new TextObject();
        textObject.title = title;
        textObject.text = description;
        return textObject;
    }

    /**
     * Title, description and default text all use the same web_link string, and the identify field
     * gets a fresh random UUID for each message.
     */
    private WebpageObject initSecModule(String url)
    {
        final WebpageObject webpageObject = new WebpageObject();
        // The launcher icon is decoded anew on each call to serve as the card's thumbnail.
        webpageObject.setThumbImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher));
        final String stringRes = this.getStringRes(R.string.web_link);
        webpageObject.title = stringRes;
        webpageObject.actionUrl = url;
        webpageObject.description = stringRes;
        webpageObject.identify = UUID.randomUUID().toString();
        webpageObject.defaultText = stringRes;
        return webpageObject;
    }

    /**
     * Wraps a freshly decoded launcher icon bitmap as the message image.
     */
    private ImageObject restoreLoginState()
    {
        final ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher));
        return imageObject;
    }

    /**
     * No layout is set; the activity only hosts the share request and its response.
     */
    @Override
    protected void initViews()
    {

    }

    public void onShareFinished()
    {
        // Reverses the setting made in onCreate before switching to the main screen and going
        // back.
        this.setReleaseOnSwitchOut(true);
        ActivitySwitcher.switchToMainDefault(this);
        this.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, whatever its request or result code, ends the share flow.
        this.onShareFinished();
    }
}
