/*
 * Carries 43 display and result attributes for one embedded item in a chat message and turns into
 * an ActionSpan when applied. writeTo and readFrom move every field through a SimpleBuffer in one
 * fixed sequence of ints and strings. Each value is located only by its position, so the two
 * methods must be changed together: adding, removing or reordering one field shifts every value
 * after it. Setters and getters only store and return values, except setCustomImageUrl, which
 * reshapes its input.
 */
package com.selnotec.main.chatMsg.SpanData;

import android.text.SpannableString;

import com.selnotec.main.chatMsg.span.ActionSpan;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.SimpleBuffer;

public class AppSpanData extends BaseSpanData {
    /**
     * Ints start at -1 and strings at "" (flags and level at 0). These defaults are what writeTo
     * emits for attributes that were never set. Setters accept any value, including -1, so a -1
     * read back cannot tell an unset field from one set to -1.
     */
    private int appType = -1;
    private int appWidth = -1;
    private int appHeight = -1;
    private String iconUrl = "";
    private String iconPath = "";
    private int iconState = -1;
    private String title = "";
    private String subtitle = "";
    private int colorStart = -1;
    private int colorEnd = -1;
    private int textSize = -1;
    private String fontName = "";
    private String fontPath = "";
    private int lineCount = -1;
    private int lineSpacing = -1;
    private int gravity = -1;
    private int alignment = -1;
    private String label = "";
    private String hint = "";
    private String placeholder = "";
    private String secondaryIcon = "";
    private String iconName = "";
    private String imageName = "";
    private int margin = -1;
    private String badge = "";
    private int badgeCount = -1;
    private int rank = -1;
    private int rowIndex = -1;
    private String desc = "";
    private String detail = "";
    private int flags = 0;
    private String tag = "";
    private int level = 0;
    private int depth = -1;
    private int position = -1;
    private String url = "";
    private String remark = "";
    private String customImageUrl = "";
    private String extra = "";
    private int order = -1;
    private String body = "";
    private int resultCode = -1;
    private String resultMessage = "";

    public AppSpanData() {
        super(18);
    }

    @Override
    protected void writeTo(SimpleBuffer simpleBuffer) {

        // The buffer carries no field names or count, so readFrom depends entirely on this exact
        // order of int and string writes.
        simpleBuffer.writeInt(appType);
        simpleBuffer.writeInt(appWidth);
        simpleBuffer.writeInt(appHeight);
        simpleBuffer.writeString(iconUrl);
        simpleBuffer.writeString(iconPath);
        simpleBuffer.writeInt(iconState);
        simpleBuffer.writeString(title);
        simpleBuffer.writeString(subtitle);
        simpleBuffer.writeInt(colorStart);
        simpleBuffer.writeInt(colorEnd);
        simpleBuffer.writeInt(textSize);
        simpleBuffer.writeString(fontName);
        simpleBuffer.writeString(fontPath);
        simpleBuffer.writeInt(lineCount);
        simpleBuffer.writeInt(lineSpacing);
        simpleBuffer.writeInt(gravity);
        simpleBuffer.writeInt(alignment);
        simpleBuffer.writeString(label);
        simpleBuffer.writeString(hint);
        simpleBuffer.writeString(placeholder);
        simpleBuffer.writeString(secondaryIcon);
        simpleBuffer.writeString(iconName);
        simpleBuffer.writeString(imageName);
        simpleBuffer.writeInt(margin);
        simpleBuffer.writeString(badge);
        simpleBuffer.writeInt(badgeCount);
        simpleBuffer.writeInt(rank);
        simpleBuffer.writeInt(rowIndex);
        simpleBuffer.writeString(desc);

        // The second half of the sequence does not follow declaration order. Changing the wire
        // order here without making the same change in readFrom would misalign every later field.
        simpleBuffer.writeString(detail);
        simpleBuffer.writeInt(flags);
        simpleBuffer.writeString(tag);
        simpleBuffer.writeInt(level);
        simpleBuffer.writeInt(depth);
        // extra is written between depth and order, and position after order. readFrom uses the
        // same positions, and that shared wire order, not field order, is what has to stay in
        // sync.
        simpleBuffer.writeString(extra);
        simpleBuffer.writeInt(order);
        simpleBuffer.writeInt(position);
        simpleBuffer.writeString(url);
        simpleBuffer.writeString(remark);
        simpleBuffer.writeString(customImageUrl);
        simpleBuffer.writeString(body);
        simpleBuffer.writeInt(resultCode);
        simpleBuffer.writeString(resultMessage);
    }

    @Override
    protected void readFrom(SimpleBuffer simpleBuffer) {
        // Every field is overwritten from the buffer, and no default survives a read. Reading an
        // int where a string was written would desynchronize all remaining reads.
        appType = simpleBuffer.readInt();
        appWidth = simpleBuffer.readInt();
        appHeight = simpleBuffer.readInt();
        iconUrl = simpleBuffer.readString();
        iconPath = simpleBuffer.readString();
        iconState = simpleBuffer.readInt();
        title = simpleBuffer.readString();
        subtitle = simpleBuffer.readString();
        colorStart = simpleBuffer.readInt();
        colorEnd = simpleBuffer.readInt();
        textSize = simpleBuffer.readInt();
        fontName = simpleBuffer.readString();
        fontPath = simpleBuffer.readString();
        lineCount = simpleBuffer.readInt();
        lineSpacing = simpleBuffer.readInt();
        gravity = simpleBuffer.readInt();
        alignment = simpleBuffer.readInt();
        label = simpleBuffer.readString();
        hint = simpleBuffer.readString();
        placeholder = simpleBuffer.readString();
        secondaryIcon = simpleBuffer.readString();
        iconName = simpleBuffer.readString();
        imageName = simpleBuffer.readString();
        margin = simpleBuffer.readInt();
        badge = simpleBuffer.readString();
        badgeCount = simpleBuffer.readInt();
        rank = simpleBuffer.readInt();
        rowIndex = simpleBuffer.readInt();
        desc = simpleBuffer.readString();

        detail = simpleBuffer.readString();
        flags = simpleBuffer.readInt();
        tag = simpleBuffer.readString();
        level = simpleBuffer.readInt();
        depth = simpleBuffer.readInt();
        // Mirrors writeTo, where extra sits between depth and order.
        extra = simpleBuffer.readString();
        order = simpleBuffer.readInt();
        position = simpleBuffer.readInt();
        url = simpleBuffer.readString();
        remark = simpleBuffer.readString();
        customImageUrl = simpleBuffer.readString();
        body = simpleBuffer.readString();
        resultCode = simpleBuffer.readInt();
        resultMessage = simpleBuffer.readString();
    }

    @Override
    protected Object createSpanObject(MainApp mainApp) {
        // A new ActionSpan is built on each call from the app alone; none of the stored attributes
        // are passed to it.
        return new ActionSpan(mainApp);
    }

    @Override
    public void applySpan(MainApp mainApp, SpannableString spannable) {
        // Adds nothing beyond the base class handling.
        super.applySpan(mainApp, spannable);
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * Apart from readFrom, this is the only way to set either result field, so code and message
     * are always updated as a pair.
     */
    public void setResult(int resultCode, String resultMessage) {
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
    }

    public int getAppWidth() {
        return appWidth;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setAppWidth(int appWidth) {
        this.appWidth = appWidth;
    }

    public int getAppHeight() {
        return appHeight;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setAppHeight(int appHeight) {
        this.appHeight = appHeight;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public void setIconState(int iconState) {
        this.iconState = iconState;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setColorStart(int colorStart) {
        this.colorStart = colorStart;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public void setColorEnd(int colorEnd) {
        this.colorEnd = colorEnd;
    }

    public void setSecondaryIcon(String secondaryIcon) {
        this.secondaryIcon = secondaryIcon;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setCustomImageUrl(String url){
        // Stores "custom_img_" followed by the file name taken from the URL
        int index = url.lastIndexOf('/');
        // For "a/b/pic.png" lastIndexOf('/') is 3 and the stored value becomes
        // "custom_img_pic.png". A URL ending in '/' yields just "custom_img_".
        if(index != -1){
            customImageUrl = "custom_img_" + url.substring(index + 1);
        }else{
            // When there is no slash, customImageUrl keeps its previous value ("" by default) and
            // only an error is logged.
            AppLogger.logError("ChatMsg setCustomAppImageURL url error url = " + url);
        }
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getIconState() {
        return iconState;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getColorStart() {
        return colorStart;
    }

    public int getTextSize() {
        return textSize;
    }

    public String getFontName() {
        return fontName;
    }

    public String getFontPath() {
        return fontPath;
    }

    public int getLineCount() {
        return lineCount;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public int getGravity() {
        return gravity;
    }

    public int getAlignment() {
        return alignment;
    }

    public String getLabel() {
        return label;
    }

    public String getHint() {
        return hint;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public String getSecondaryIcon() {
        return secondaryIcon;
    }

    public String getIconName() {
        return iconName;
    }

    public String getImageName() {
        return imageName;
    }

    public int getMargin() {
        return margin;
    }

    public String getBadge() {
        return badge;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public int getRank() {
        return rank;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public String getDesc() {
        return desc;
    }

    public int getFlags() {
        return flags;
    }

    public String getTag() {
        return tag;
    }

    public int getLevel() {
        return level;
    }

    public String getExtra() {
        return extra;
    }

    public String getUrl() {
        return url;
    }
}
