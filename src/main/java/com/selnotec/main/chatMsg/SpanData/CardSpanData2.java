/*
 * Describes a card in a chat message through ids, links, offsets, app details, a completion flag
 * and a priority, all serialized in one fixed order through SimpleBuffer. createSpanObject
 * supplies an AddFriendSpan keyed by id. applySpan runs the base class handling and then lays a
 * BusinessCardSpan built from url and id over the same span range. writeTo and readFrom must be
 * edited together, because every value is found only by its position.
 */
package com.selnotec.main.chatMsg.SpanData;

import android.text.Spannable;
import android.text.SpannableString;

import com.selnotec.main.chatMsg.span.AddFriendSpan;
import com.selnotec.main.chatMsg.span.BusinessCardSpan;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.SimpleBuffer;

public class CardSpanData2 extends BaseSpanData {
    private int type = 0;
    private int id = 0;
    private String title = "";
    private String url = "";
    private int offsetStart = 0;
    private int offsetEnd = 0;
    private String imageUrl = "";
    private String shareUrl = "";
    private String appName = "";
    private String appId = "";
    private boolean complete = false;
    private int priority = 0;

    public CardSpanData2() {
        super(7);
    }

    @Override
    protected void writeTo(SimpleBuffer simpleBuffer) {
        simpleBuffer.writeInt(type);
        simpleBuffer.writeInt(id);
        simpleBuffer.writeString(title);
        simpleBuffer.writeString(url);
        simpleBuffer.writeInt(offsetStart);
        simpleBuffer.writeInt(offsetEnd);
        // complete travels as a single byte, 1 for true and 0 for false, placed between the
        // offsets and imageUrl.
        simpleBuffer.writeByte((byte) (complete ? 01 : 00));
        simpleBuffer.writeString(imageUrl);
        simpleBuffer.writeString(shareUrl);
        simpleBuffer.writeString(appName);
        simpleBuffer.writeString(appId);
        simpleBuffer.writeInt(priority);
    }

    @Override
    protected void readFrom(SimpleBuffer simpleBuffer) {
        type = simpleBuffer.readInt();
        id = simpleBuffer.readInt();
        title = simpleBuffer.readString();
        url = simpleBuffer.readString();
        offsetStart = simpleBuffer.readInt();
        offsetEnd = simpleBuffer.readInt();
        // Any byte other than 1 reads back as false.
        complete = simpleBuffer.readByte() == 01;
        imageUrl = simpleBuffer.readString();
        shareUrl = simpleBuffer.readString();
        appName = simpleBuffer.readString();
        appId = simpleBuffer.readString();
        priority = simpleBuffer.readInt();
    }

    /**
     * Returns the type field; the class has no getter named getType.
     */
    public int getType2() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setId(int id){
        this.id = id;
    }

    public int getId(){
        return id;
    }

    public void setUrl(String url){
        this.url = url;
    }

    /**
     * Both offsets are stored as given, with no check that start is not after end.
     */
    public void setOffsets(int start, int end) {
        offsetStart = start;
        offsetEnd = end;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setShareUrl(String url) {
        shareUrl = url;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getOffsetStart() {
        return offsetStart;
    }

    public int getOffsetEnd() {
        return offsetEnd;
    }

    public boolean isComplete() {
        return complete;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppId() {
        return appId;
    }

    public int getPriority() {
        return priority;
    }

    public String getUrl(){
        return url;
    }

    @Override
    protected Object createSpanObject(MainApp mainApp) {
        // Only id is passed, so a card whose id was never set gives the span 0.
        return new AddFriendSpan(mainApp, id);
    }

    @Override
    public void applySpan(MainApp mainApp, SpannableString spannable) {
        super.applySpan(mainApp, spannable);
        // The extra span covers exactly getSpanStart() to getSpanEnd() with exclusive ends, so
        // text inserted at either boundary falls outside it.
        spannable.setSpan(
                new BusinessCardSpan(mainApp, getUrl(), getId()),
                getSpanStart(),
                getSpanEnd(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
