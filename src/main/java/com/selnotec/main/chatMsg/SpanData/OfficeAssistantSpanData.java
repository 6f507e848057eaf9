/*
 * Holds an event's ids and types, offsets, margins, a priority, an extra string, a JSON object,
 * and a content, event and button set, and serializes all of them through SimpleBuffer. Plain ints
 * and the extra string go first, then the JSON object as its string form. Content, event and
 * buttons are packed into a Bundle, marshalled through a Parcel and written as a length-prefixed
 * byte array. readFrom reverses the same steps in the same order, so the two methods must be
 * edited together. The span produced is an ActionSpan that takes none of these values.
 */
package com.selnotec.main.chatMsg.SpanData;

import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;

import com.selnotec.main.chatMsg.span.ActionSpan;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.SimpleBuffer;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.objects.other.officeAssistantEvent.OfficeAssistantDefineButton;
import com.selnotec.main.objects.other.officeAssistantEvent.OfficeAssistantEventBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OfficeAssistantSpanData extends BaseSpanData {
    private int eventType = -1;
    private int displayType = -1;
    private int eventId = -1;
    private int offsetStart = -1;
    private int offsetEnd = -1;
    private int marginLeft = 0, marginTop = 0, marginRight = 0;
    private JSONObject extras = null;
    private CharSequence content = null;
    private OfficeAssistantEventBase event = null;
    private ArrayList<OfficeAssistantDefineButton> buttons = null;
    private int priority = -1;
    private String extra = "";

    public OfficeAssistantSpanData() {
        super(23);
    }

    @Override
    public String toString() {
        return "OADefineSpanData{" +
                eventId + "|" + eventType + "|" + displayType + ", " +
                offsetStart + "|" + offsetEnd + ", " +
                "content=" + content + ", " +
                "btn=" + StringUtils.listToString(buttons) +
                '}';
    }

    public JSONObject getExtras() {
        return extras;
    }

    public void setExtras(JSONObject extras) {
        this.extras = extras;
    }

    public void setContent(CharSequence content) {
        this.content = content;
    }

    public CharSequence getContent() {
        return content;
    }

    public void setEvent(OfficeAssistantEventBase e) {
        event = e;
    }

    public OfficeAssistantEventBase getEvent() {
        return event;
    }

    public void setButtons(ArrayList<OfficeAssistantDefineButton> btn) {
        buttons = btn;
    }

    public List<OfficeAssistantDefineButton> getButtons() {
        return buttons;
    }

    /**
     * extra is replaced only by a non-empty argument. setBaseInfo(1, 2, 3, 4, "") sets the four
     * ints but leaves extra at its earlier value ("" by default).
     */
    public void setBaseInfo(int eventId, int eventType, int displayType, int priority, String extra) {
        this.eventId = eventId;
        this.eventType = eventType;
        this.displayType = displayType;
        this.priority = priority;
        if (!TextUtils.isEmpty(extra)) {
            this.extra = extra;
        }
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public int getEventId() {
        return eventId;
    }

    public int getEventType() {
        return eventType;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setOffset(int start, int end) {
        offsetStart = start;
        offsetEnd = end;
    }

    public int getOffsetEnd() {
        return offsetEnd;
    }

    public void setMargins(int left, int top, int right) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public int getPriority() {
        return priority;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    protected void writeTo(SimpleBuffer simpleBuffer) {
        simpleBuffer.writeInt(eventId);
        simpleBuffer.writeInt(eventType);
        simpleBuffer.writeInt(displayType);
        simpleBuffer.writeInt(offsetStart);
        simpleBuffer.writeInt(offsetEnd);
        simpleBuffer.writeInt(marginLeft);
        simpleBuffer.writeInt(marginTop);
        simpleBuffer.writeInt(marginRight);
        simpleBuffer.writeInt(priority);
        simpleBuffer.writeString(extra);
        // A null extras is written as an empty string so the string slot is always present for
        // readFrom.
        simpleBuffer.writeString(extras == null ? "" : extras.toString());
        // Content, event and buttons are written as a marshalled bundle
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putCharSequence("s", content);
        bundle.putSerializable("e", event);
        // 自定义按钮
        int btnSize = buttons == null ? 0 : buttons.size();
        bundle.putInt("btnSize", btnSize);
        if (btnSize > 0) {
            for (int i = 0; i < btnSize; i++) {
                // Each button is stored under its own key, and btnSize tells readFrom how many
                // keys to fetch. Three buttons give btnSize 3 and keys "btn0" to "btn2".
                bundle.putSerializable("btn" + i, buttons.get(i));
            }
        }
        byte[] b = toBytes(bundle);
        // The byte count comes first so readFrom knows exactly how many bytes belong to the
        // bundle.
        simpleBuffer.writeInt(b.length);
        simpleBuffer.writeBytes(b);
    }

    @Override
    protected void readFrom(SimpleBuffer simpleBuffer) {
        eventId = simpleBuffer.readInt();
        eventType = simpleBuffer.readInt();
        displayType = simpleBuffer.readInt();
        offsetStart = simpleBuffer.readInt();
        offsetEnd = simpleBuffer.readInt();
        marginLeft = simpleBuffer.readInt();
        marginTop = simpleBuffer.readInt();
        marginRight = simpleBuffer.readInt();
        priority = simpleBuffer.readInt();
        extra = simpleBuffer.readString();
        try {
            // An empty string, as written for a null extras, makes JSONObject throw. The exception
            // is caught and extras keeps its prior value, and since the string was already
            // consumed, the following reads still line up.
            extras = new JSONObject(simpleBuffer.readString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reads the length, then that many bytes, and rebuilds the Bundle with the static
        // readFrom(byte[]) overload.
        Bundle bundle = readFrom(simpleBuffer.readBytes(simpleBuffer.readInt()));
        content = bundle.getCharSequence("s");
        event = (OfficeAssistantEventBase) bundle.getSerializable("e");
        int btnSize = bundle.getInt("btnSize");
        // With btnSize 0, buttons is left untouched, so on a fresh instance it stays null rather
        // than becoming an empty list.
        if (btnSize > 0) {
            buttons = new ArrayList<>();
            for (int i = 0; i < btnSize; i++) {
                buttons.add(i, (OfficeAssistantDefineButton) bundle.getSerializable("btn" + i));
            }
        }
    }

    @Override
    protected Object createSpanObject(MainApp mainApp) {
        return new ActionSpan(mainApp);
    }

    private static byte[] toBytes(android.os.Bundle bundle) {
        // Marshals the bundle into raw bytes and recycles the pooled Parcel before returning, so
        // the Parcel must not be used after this point.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(bundle);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    private static android.os.Bundle readFrom(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the read position at the end of the data, so it must be reset to 0 or
        // readBundle would find nothing to read.
        parcel.setDataPosition(0);
        android.os.Bundle bundle = parcel.readBundle();
        parcel.recycle();
        return bundle;
    }
}
