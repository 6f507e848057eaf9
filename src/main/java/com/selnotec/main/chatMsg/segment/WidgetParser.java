/*
 * Turns a JSON widget card in the payload into an OfficeAssistantSpanData and a one-line summary.
 * parse decodes the JSON, looks up source info by the message fingerprint, fills app-specific
 * fields, then renders the title, content and buttons. The title goes through TemplateRenderer,
 * content items go through per-type renderers joined by CRLF, and buttons are filtered and
 * adjusted by states stored for that fingerprint. The decoder, renderer table and template
 * renderer are static, built lazily with the first call's Context and reused. The summary given to
 * setContent is the title prefixed with the bracketed app name.
 */
package com.selnotec.main.chatMsg.segment;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;

import com.yun.qiao.iminc.R;
import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.SpanData.OfficeAssistantSpanData;
import com.selnotec.main.chatMsg.parsers.styles.SpanStyler;
import com.selnotec.main.chatMsg.span.FixedSizeSpan;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.objects.other.officeAssistantEvent.OfficeAssistantDefineButton;
import com.selnotec.main.objects.other.officeAssistantEvent.OfficeAssistantEventParser;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class WidgetParser extends MsgParserBase {

    private static ReadBuffer decoder;
    /**
     * Keyed by a content item's type field: 0 blank lines, 1 styled text, 2 key-value pair, 3
     * nested content; filled once by initRenderers.
     */
    private static HashList<Integer, BaseRenderer> renderers;
    private static TemplateRenderer templateRenderer;

    public static void parse(MsgBuffer msgBuffer, MsgData msgData, int offset, ChatMessage chatMessage) throws Exception {
        // The reply flag is set before the JSON is parsed, so it stays set even when parsing
        // throws.
        msgData.setReply(true);
        if (decoder == null) {
            decoder = new ReadBuffer(null);
        }
        decoder.setData(msgBuffer.getPayload());

        JSONObject body = new JSONObject(decoder.readUtf8String());

        JSONObject newTitle = body.optJSONObject("newTitle");
        JSONObject widgets = body.optJSONObject("widgets");
        JSONArray content = widgets == null ? null : widgets.optJSONArray("content");
        JSONObject contentEvent = widgets == null ? null : widgets.optJSONObject("contentEvent");
        JSONArray buttons = widgets == null ? null : widgets.optJSONArray("buttons");
        // Both limits default to Integer.MAX_VALUE. A missing maxContentLength never triggers
        // buildContent's ellipsis line, but a missing contentLength with a smaller
        // maxContentLength always does.
        int contentLength = widgets == null ? Integer.MAX_VALUE : widgets.optInt("contentLength", Integer.MAX_VALUE);
        int maxLine = widgets == null ? Integer.MAX_VALUE : widgets.optInt("maxContentLength", Integer.MAX_VALUE);

        // When non-null, the array must hold at least three ints: app id, info source id and logo
        // name id. null leaves all three at -1.
        int[] sourceInfo = chatMessage.getService().getDataManager().getOfficeAssistantDb().getAppTypeStateEnterprise(chatMessage.getFingerprint());

        OfficeAssistantSpanData spanData = new OfficeAssistantSpanData();
        msgData.addSpan(spanData);

        String description = "";
        int im_appId = -1;
        int infoSourceId = -1;
        int logoNameId = -1;
        if (sourceInfo != null) {
            im_appId = sourceInfo[0];
            infoSourceId = sourceInfo[1];
            logoNameId = sourceInfo[2];
            // Only logo name ids above 2 fetch a description. It goes to setBaseInfo and is later
            // replaced by the summary from buildTitle.
            if (logoNameId > 2) {
                description = chatMessage.getService().getObjectManager().getExtra(logoNameId).getName();
            }
        }

        spanData.setBaseInfo(body.optInt("", -1), im_appId, infoSourceId, logoNameId, description);
        // App id 14 stores pattern and flag, defaulting to -1. App id 20 stores count,
        // extra.firstValid and uid, defaulting to 0, 0 and -1.
        if (im_appId == 14) {
            spanData.setOffset(body.optInt("pattern", -1), body.optInt("flag", -1));
        } else if (im_appId == 20) {
            JSONObject extra = body.optJSONObject("extra");
            int firstValid = extra == null ? 0 : extra.optInt("firstValid", 0);
            int count = body.optInt("count", 0);
            int uid = body.optInt("uid", -1);
            spanData.setMargins(count, firstValid, uid);
        }
        spanData.setExtras(newTitle);
        // The title template gets logoNameId as its app id, while the summary prefix below uses
        // im_appId.
        CharSequence title = renderTemplate(chatMessage.getService(), logoNameId, newTitle);
        spanData.setContent(buildContent(chatMessage.getService(), content, contentLength, maxLine));
        spanData.setEvent(OfficeAssistantEventParser.parseEvent(contentEvent));
        spanData.setButtons(buildButtons(chatMessage.getService(), chatMessage.getFingerprint(), buttons));

        description = buildTitle(chatMessage.getService(), im_appId, title);
        msgData.setContent(description);
    }

    /**
     * Every renderer built here shares BaseRenderer's static paint and width, sized from this
     * first Context.
     */
    private static void initRenderers(Context ctx) {
        if (renderers == null) {
            renderers = new HashList<>();
            renderers.putLast(0, new BlankLineRenderer(ctx));
            renderers.putLast(1, new TextRenderer(ctx));
            renderers.putLast(2, new KeyValueRenderer(ctx));
            renderers.putLast(3, new ContentRenderer(ctx));
        }
    }

    // Prefixes the title with the app name in brackets, if the app is known
    private static String buildTitle(CoService service, int appId, CharSequence title) {
        String appName;
        if (service.getObjectManager().containsExtra(appId)) {
            appName = service.getObjectManager().getExtra(appId).getName();
        } else {
            appName = null;
        }
        // An unknown app or an empty app name gives no prefix; e.g. app name Approval with title
        // Leave request gives [Approval] Leave request.
        String prefix = TextUtils.isEmpty(appName) ? "" : "[" + appName + "] ";
        return new StringBuilder().append(prefix).append(TextUtils.isEmpty(title) ? "" : title.toString()).toString();
    }

    /**
     * Built once with the first Context passed and reused for every later title.
     */
    private static CharSequence renderTemplate(Context ctx, int appId, JSONObject newTitle) throws Exception {
        if (templateRenderer == null) {
            templateRenderer = new TemplateRenderer(ctx);
        }
        return templateRenderer.parse(ctx, appId, newTitle);
    }

    /**
     * Skips items that aren't objects, have no renderer or render to empty text. CRLF goes only
     * between kept items, so the result never starts with a separator; e.g. a text item then a
     * key-value item gives text CRLF key: value.
     */
    private static CharSequence buildContent(Context ctx, JSONArray content, int contentLength, int maxLine) throws Exception {
        if (content == null) return "";
        initRenderers(ctx);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        JSONObject item;
        BaseRenderer renderer;
        boolean isFirst = true;
        for (int i = 0; i < content.length(); i++) {
            item = content.optJSONObject(i);
            if (item != null) {
                int type = item.optInt("type", -1);
                renderer = renderers.get(type);
                if (renderer != null) {
                    CharSequence text = renderer.parse(ctx, -1, item);
                    if (!TextUtils.isEmpty(text)) {
                        if (!isFirst) {
                            sb.append("\r\n");
                        }
                        sb.append(text);
                        isFirst = false;
                    }
                }
            }

        }
        // e.g. contentLength 120 with maxContentLength 100 appends CRLF and three dots on their
        // own line after all items.
        if (contentLength > maxLine) {
            sb.append("\r\n" + "...");
        }
        return sb;
    }

    /**
     * Returns null when parseButtons does. Otherwise it drops type-3 buttons and those whose
     * isAnShow is false, then applies the stored states.
     */
    private static ArrayList<OfficeAssistantDefineButton> buildButtons(CoService service, String fingerprint, JSONArray buttons) {
        ArrayList<OfficeAssistantDefineButton> arrayButtons = OfficeAssistantEventParser.parseButtons(buttons);
        if (arrayButtons != null) {
            // Walking from the end keeps the indices of unvisited buttons valid while removing.
            for (int i = arrayButtons.size() - 1; i >= 0; i--) {
                if (arrayButtons.get(i).getType() == 3 ||
                        !arrayButtons.get(i).isAnShow()) {
                    arrayButtons.remove(i);
                }
            }
            // Load button states
            String objJsonResult = service.getDataManager().getOaOptStateDb().getOption(fingerprint);
            // The stored JSON maps button IDs to ints: 1 removes the match, 2 disables it, and
            // other values leave it alone. If the JSON can't be parsed, no state is applied.
            if (!TextUtils.isEmpty(objJsonResult)) {
                HashList<String, Integer> hashStates = null;
                try {
                    hashStates = OfficeAssistantEventParser.parseIntMap(new JSONObject(objJsonResult));
                } catch (Exception e) {
                }
                if (hashStates != null) {
                    for (int k = 0; k < hashStates.size(); k++) {
                        String name = hashStates.keyAt(k);
                        for (int i = arrayButtons.size() - 1; i >= 0; i--) {
                            if (name.equals(arrayButtons.get(i).getID())) {
                                switch (hashStates.getAt(k)) {
                                    case 1:    // Delete the button
                                        arrayButtons.remove(i);
                                        break;
                                    case 2:
                                        arrayButtons.get(i).setEnabled(false);
                                        break;
                                }
                                // Stopping at the first match means each stored ID affects only
                                // the last button with that ID.
                                break;
                            }
                        }
                    }
                }
            }
        }
        return arrayButtons;
    }

    /**
     * All subclasses share one static 16sp TextPaint and one width, the screen width minus 50dp.
     * Both are fixed by the first construction and handed to SpanStyler.init.
     */
    private static abstract class BaseRenderer extends SpanStyler {

        private static TextPaint paint;
        private static int width;

        private static void initPaint(Context ctx) {
            if (paint == null) {
                paint = new TextPaint();
                paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, ctx.getResources().getDisplayMetrics()));
                width = ctx.getResources().getDisplayMetrics().widthPixels - ScreenInfo.dpToPx(50f, ctx);
            }
        }

        BaseRenderer(Context ctx) {
            initPaint(ctx);
            init(paint, width);
        }

        /**
         * A null key object renders as empty; absent data or style reach applyStyle as null.
         */
        CharSequence textOf(JSONObject key) {
            if (key == null) return "";
            String text = key.optString("data", null);
            String style = key.optString("style", null);
            return applyStyle(text, style);
        }

    }

    private static class BlankLineRenderer extends BaseRenderer {

        BlankLineRenderer(Context ctx) {
            super(ctx);
        }

        @Override
        public CharSequence parse(Context ctx, int appId, JSONObject item) {
            // Emits data CRLF pairs, e.g. data 2 gives two. Missing or zero data gives empty text,
            // which buildContent skips.
            int number = item.optInt("data");
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < number; i++) {
                builder.append("\r\n");
            }
            return builder;
        }
    }

    private static class TextRenderer extends BaseRenderer {

        TextRenderer(Context ctx) {
            super(ctx);
        }

        @Override
        public CharSequence parse(Context ctx, int appId, JSONObject item) {
            // An item without maxLine passes Integer.MAX_VALUE to ellipsize.
            int maxLine = item.optInt("maxLine", Integer.MAX_VALUE);
            return ellipsize(ctx, textOf(item), maxLine);
        }
    }

    private static class KeyValueRenderer extends BaseRenderer {

        KeyValueRenderer(Context ctx) {
            super(ctx);
        }

        @Override
        public CharSequence parse(Context ctx, int appId, JSONObject item) {
            // Renders key and value as key: value; without a data object it returns null, which
            // buildContent skips.
            JSONObject data = item.optJSONObject("data");
            if (data != null) {
                int maxLine = item.optInt("maxLine", Integer.MAX_VALUE);
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(textOf(data.optJSONObject("key")));
                builder.append(": ");
                builder.append(textOf(data.optJSONObject("value")));
                return ellipsize(ctx, builder, maxLine);
            }
            return null;
        }
    }

    private static class ContentRenderer extends BaseRenderer {

        ContentRenderer(Context ctx) {
            super(ctx);
        }

        @Override
        public CharSequence parse(Context ctx, int appId, JSONObject item) throws Exception {
            JSONObject data = item.optJSONObject("data");
            if (data != null) {
                // Unlike the top level, both limits default to 0 here. A nested block with a
                // positive contentLength and no maxContentLength therefore gets the ellipsis line.
                return buildContent(ctx, data.optJSONArray("content"), data.optInt("contentLength"), data.optInt("maxContentLength"));
            }
            return null;
        }

    }

    /**
     * Renders the title object: it replaces placeholder matches with names, styles the result and
     * ellipsizes it. It uses its own 17sp paint and the screen width minus 50dp.
     */
    private static class TemplateRenderer extends SpanStyler {

        private Pattern placeholderPattern = null;

        private TemplateRenderer(Context ctx) {
            placeholderPattern = Pattern.compile("");
            TextPaint paint = new TextPaint();
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17f, ctx.getResources().getDisplayMetrics()));
            init(paint, ctx.getResources().getDisplayMetrics().widthPixels - ScreenInfo.dpToPx(50f, ctx));
        }

        /**
         * Copies text between matches as is and replaces each match with a name for the integer in
         * its first group. That is the logged-in user when the integer equals the session msgKey,
         * otherwise a known account. The link_man string is used when the group isn't an integer,
         * the id is unknown or the name is empty. Empty or null input returns unchanged.
         */
        private String expandNames(CoService service, int appId, String value) {
            if (TextUtils.isEmpty(value)) return value;
            Matcher matcher = placeholderPattern.matcher(value);
            int begin = 0;

            StringBuilder sb = new StringBuilder();
            while (matcher.find()) {
                if (matcher.start() > begin) sb.append(value.substring(begin, matcher.start()));
                int id = -1;
                try {
                    id = Integer.valueOf(matcher.group(1));
                } catch (Exception e) {
                }
                String name = null;
                if (id != -1) {
                    if (id == service.getSessionState().msgKey) { //Yourself
                        name = service.getObjectManager().loadLoginUser(id).getItemNameOrDefault(appId);
                    } else if (service.getObjectManager().containsAccount(id)) { // Other user
                        name = service.getObjectManager().getAccount(id).getItemNameOrDefault(appId);
                    }
                }
                if (TextUtils.isEmpty(name)) {
                    name = service.getString(R.string.link_man);
                }
                sb.append(name);
                begin = matcher.end();
            }
            // Appends the tail after the last match, or the whole value when nothing matched.
            if (begin < value.length()) {
                sb.append(value.substring(begin, value.length()));
            }
            return sb.toString();
        }

        private CharSequence linkSpan(Context ctx, String text) {
            SpannableString ss = new SpannableString(text);
            ss.setSpan(new FixedSizeSpan(ctx), 0, ss.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            return ss;
        }

        @Override
        public CharSequence parse(Context ctx, int appId, JSONObject title) throws Exception {
            if (title == null) {
                return "";
            }
            String style = title.optString("style");
            String value = title.optString("title");
            // max_line defaults to 4 here, unlike the content renderers, which pass
            // Integer.MAX_VALUE.
            int maxLine = title.optInt("max_line", 4);

            // ctx must be a CoService, or the cast throws ClassCastException.
            CharSequence styled = applyStyle(expandNames((CoService) ctx, appId, value), style);
            // ellipsize gets the styled title behind a single space carrying FixedSizeSpan, so its
            // line limit applies to the text including that character; an empty result is returned
            // as is.
            CharSequence text = ellipsize(ctx, new SpannableStringBuilder(linkSpan(ctx, " ")).append(styled), maxLine);
            // Remove the first character - a placeholder character.
            return text.length() < 1 ? text : text.subSequence(1, text.length());
        }
    }
}
