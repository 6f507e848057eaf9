/*
 * Link span drawn in a given colour. A URL with the "WebBroswerActivity///" prefix and a type
 * number opens an in-app special page. Any other URL opens in the in-app web browser, or goes to
 * ActivitySwitcher.openUrl when there is no top activity.
 */
package com.selnotec.main.chatMsg.span;

import android.text.TextPaint;
import android.view.View;

import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;

/**
 * 特殊URLSpan
 */
public class SpecialUrlSpan extends ActionSpan {
    private int color = 0;

    private String url = "";

    /**
     * 构造函数
     */
    public SpecialUrlSpan(MainApp app, String s, int i) {
        super(app);
        color = i;
        url = s;
        setListener(new OnSpanClickListener() {
            @Override
            public void onSpanClick(View view) {
                String str = url;
                BaseActivity act = SpecialUrlSpan.this.app.getActivityStackManager().getTopActivity();
                // The rest after the prefix must parse as an integer, so "WebBroswerActivity///8"
                // gives type 8. Integer.valueOf throws NumberFormatException on non-numeric text,
                // and types other than 4 and 8 do nothing.
                if (str.startsWith("WebBroswerActivity///")) {
                    str = str.substring("WebBroswerActivity///".length());
                    AppLogger.logVerbose("messageLogin, CCSpecialURLSpan, str= " + str + ", length= " + str.length());
                    int type = Integer.valueOf(str);
                    switch (type) {
                        case 4:
                            openSpecialPage(act, 4);
                            break;
                        case 8:
                            openSpecialPage(act, 8);
                    }
                } else {
                    AppLogger.logVerbose("messageLogin, CCSpecialURLSpan, url= " + str + ", act= " + (act ==
                            null
                            ? "null" : "not null"));
                    if (!str.startsWith("http") && !str.startsWith("HTTP")) {
                        str = "http://" + str;
                    }
                    if (act != null) {
                        ActivitySwitcher.switchToWebBrowser(act, str, "", 0, true, true);
                    } else {
                        ActivitySwitcher.openUrl(SpecialUrlSpan.this.app, str);
                    }
                }
            }
        });
    }

    /**
     * Type 4 opens browser type 6 and type 8 opens browser type 8. With a null activity, the call
     * is only logged.
     */
    private void openSpecialPage(BaseActivity act, int type) {
        if (act != null) {
            switch (type) {
                case 4:
                    ActivitySwitcher.switchToWebBrowserType(act, 6, true);
                    break;
                case 8:
                    AppLogger.logVerbose("messageLogin, CCSpecialURLSpan, switch to modify password view.");
                    ActivitySwitcher.switchToWebBrowserType(act, 8, true);
            }
        } else {
            AppLogger.logError("CCSpecialURLSpan, act is null, type= " + type);
        }
    }

    /**
     * 更新显示状态
     *
     * @param ds 文本风格
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        // super is not called, so no underline; only the given colour is applied.
        ds.setColor(color);
    }

    @Override
    public void onClick(View widget) {
        super.onClick(widget);
    }
}
