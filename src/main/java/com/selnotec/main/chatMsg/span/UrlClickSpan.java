package com.selnotec.main.chatMsg.span;

import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.ServerUrls;

public class UrlClickSpan extends ActionSpan
{
    private String url  = null;
    private boolean  isSend = false;

    public UrlClickSpan(MainApp app, String url_,boolean isSend)
    {
        super(app);
        this.url = url_;
        this.isSend = isSend;
        setListener(new OnSpanClickListener(){
            @Override
            public void onSpanClick(View widget)
            {
                String targetUrl = url;

                if( !targetUrl.startsWith("http") && !targetUrl.startsWith("HTTP") )
                {
                    targetUrl = "http://" + targetUrl;
                }

                BaseActivity activity = app.getActivityStackManager().getTopActivity();
                AppLogger.logVerbose("CCURLSpan, url= " + url+", m_isSend= "+isSend
                        +", act= "+(activity == null ? "act is null" : (ServerUrls.findServerBase(targetUrl) == null ? "url not match webDisk" : "url match webDisk")));


                // With no activity to start from, the URL goes to ActivitySwitcher.openUrl with
                // the application.
                if(activity == null)
                {
                    ActivitySwitcher.openUrl(app, targetUrl);
                }
                else
                {
                    if(ServerUrls.findServerBase(targetUrl) == null)
                    {
                        // The chat-aware browser is used only for received messages whose msgId
                        // was set through setMsgId; -1 means unset.
                        if(isSend == false && msgId != -1)
                        {
                            ActivitySwitcher.switchToWebBrowserWithChat(activity, targetUrl, "", 0, true,true, msgId, sourceTitle);
                        }
                        else
                        {
                            ActivitySwitcher.switchToWebBrowser(activity, targetUrl, "", 0, true,true);
                        }
                    }
                    else
                    {
                        // When checkNetdiskAvailable returns true, the click stops here and no
                        // browser opens.
                        if(app.checkNetdiskAvailable()) return;

                        if(isSend == false && msgId != -1)
                        {
                            ActivitySwitcher.switchToWebBrowserWithChat(activity, targetUrl, "", 0, true,true, msgId, sourceTitle);
                        }
                        else
                        {
                            // For server URLs, the plain browser path passes 2 where the ordinary
                            // path passes 0.
                            ActivitySwitcher.switchToWebBrowser(activity, targetUrl, "", 2, true,true);
                        }

                    }
                }

            }
        });
    }

    @Override
    public void updateDrawState(TextPaint ds)
    {
        // Both branches set the same colour, so sent and received links look alike.
        if(isSend)
        {
            ds.setColor(0xff0078ff);
        }
        else
        {
            ds.setColor(0xff0078ff);
        }
        ds.setUnderlineText(true);
        ds.clearShadowLayer();
    }


    @Override
    public void onClick(View view)
    {
        // A null URL makes the click do nothing.
        if(url == null) return;

        super.onClick(view);

        // The press highlight of the hosting TextView is set after the click has been handled.
        if(view instanceof TextView) {
            ((TextView) view).setHighlightColor(0x306394d6);
        }
    }


    public String getUrl() {
        return url;
    }

    /**
     * Defaults to -1, which keeps the listener on the plain browser path.
     */
    private int msgId = -1;

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }
    private String sourceTitle;

    public void setSourceTitle(String sourceTitle) {
        this.sourceTitle = sourceTitle;
    }
}
