/*
 * Carries the four text fields of a card item in a chat message, all starting as empty strings,
 * and round-trips them through a SimpleBuffer with writeTo and readFrom. Its span object is an
 * ActionSpan built from MainApp alone, and applySpan adds nothing beyond the base class call.
 */
package com.selnotec.main.chatMsg.SpanData;

import android.text.SpannableString;

import com.selnotec.main.chatMsg.span.ActionSpan;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.SimpleBuffer;

public class CardSpanData3 extends BaseSpanData {

    private String title = "";
    private String subtitle = "";
    private String icon = "";
    private String url = "";
    public CardSpanData3() {
        super(14);
    }

    @Override
    protected void writeTo(SimpleBuffer out) {
        // Order is title, subtitle, icon, url. readFrom must read them in this same order.
        out.writeString(title);
        out.writeString(subtitle);
        out.writeString(icon);
        out.writeString(url);

    }

    @Override
    protected void readFrom(SimpleBuffer in) {
        title = in.readString();
        subtitle = in.readString();
        icon = in.readString();
        url = in.readString();
    }

    @Override
    protected Object createSpanObject(MainApp mainApp) {
        // The ActionSpan receives only MainApp; none of the title, subtitle, icon or url values
        // are handed to it here.
        ActionSpan obj=new ActionSpan(mainApp);
        return obj;
    }

    @Override
    public void applySpan(MainApp mainApp, SpannableString ss) {
        // Only the base class span handling runs; no styling of its own is added for a card.
        super.applySpan(mainApp, ss);

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    public String getUrl() {
        return url;
    }
}
