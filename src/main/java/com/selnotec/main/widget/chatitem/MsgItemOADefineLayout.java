/*
 * Renders a chat message that carries an OfficeAssistantSpanData as a card with a title, state
 * label, time, enterprise name, content and up to three action buttons. bind() picks the first
 * such span from the message and stores it with the message and its id, then fills every view from
 * it. The click listeners read those stored fields, so they do nothing until a bind has found a
 * span. A click on the card dispatches on the event type, and the buttons hand off to their own
 * button objects. Titles come from one static TitleSpanBuilder, which turns {{digits}}
 * placeholders into display names and puts a fixed-size span in front.
 */
package com.selnotec.main.widget.chatitem;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.ChatMsgAdapter;
import com.selnotec.main.chatMsg.ChatMsgManager2;
import com.selnotec.main.chatMsg.SpanData.BaseSpanData;
import com.selnotec.main.chatMsg.SpanData.OfficeAssistantSpanData;
import com.selnotec.main.chatMsg.parsers.styles.SpanStyler;
import com.selnotec.main.chatMsg.span.FixedSizeSpan;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.other.OADefineStyle;
import com.selnotec.main.objects.other.officeAssistantEvent.OfficeAssistantDefineButton;
import com.selnotec.main.objects.other.officeAssistantEvent.OfficeAssistantEventBase;
import com.selnotec.main.processPM.MemorandumPM;
import com.selnotec.main.objmgr.list.AppViewData;
import com.selnotec.main.viewData.ChatMsgViewData;
import com.selnotec.main.viewData.MediaViewData;
import com.selnotec.main.viewData.RemindRepeatData;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.OAStateLabel;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MsgItemOADefineLayout extends MsgItemHolder{

    private BaseActivity activity;
    /**
     * Message id of the last bound message, passed to button and event handlers when they fire.
     */
    private String fingerprint = null;
    private ChatMsgViewData msgData = null;
    /**
     * First OfficeAssistantSpanData of the last bound message, or null when none was found; every
     * listener checks it before acting.
     */
    private OfficeAssistantSpanData spanData = null;

    private RelativeLayout rootLayout = null;
    private RelativeLayout titleLayout = null;
    private ImageView titleIcon = null;
    private TextView titleView = null;
    private OAStateLabel stateLabel = null;
    private TextView timeView = null;
    private TextView enterpriseNameView = null;
    private TextView contentView = null;

    private ButtonGroup buttonGroup = null;

    /**
     * Static, so it is shared by every instance; buildTitle creates it once with the first context
     * it receives, and that context fixes its text size and width.
     */
    private static TitleSpanBuilder textBuilder;

    public MsgItemOADefineLayout(BaseActivity activity, ChatMsgAdapter adapter, View itemView) {
        super(activity, itemView,6);
        this.activity = activity;
        // initViews must run first, since bindListeners attaches to rootLayout and would otherwise
        // hit a null field.
        initViews();
        bindListeners();
    }

    private void initViews(){
        rootLayout = (RelativeLayout)rootView;
        titleLayout = (RelativeLayout)rootView.findViewById(R.id.rl_title);
        titleIcon = (ImageView)rootView.findViewById(R.id.iv_title);
        titleView = (TextView)rootView.findViewById(R.id.tv_title);
        stateLabel = (OAStateLabel) rootView.findViewById(R.id.label);
        timeView = (TextView)rootView.findViewById(R.id.tv_time);
        enterpriseNameView = (TextView)rootView.findViewById(R.id.tvEnterpriseName);
        contentView = (TextView)rootView.findViewById(R.id.tv_content);
        buttonGroup = new ButtonGroup(rootView);
    }

    private void bindListeners(){
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields stay null until bind has run with a message holding an
                // office-assistant span, so earlier clicks are ignored.
                if(spanData != null && msgData != null){
                    ChatTarget.makeHashKey(4, spanData.getEventType());
                    AppViewData appViewData = activity.getMainApp().getCacheManager();
                    int eventType = spanData.getEventType();
                    switch (eventType){
                        case 20:
                            int taskId = spanData.getEventId();
                            // Only a positive event id counts as a specific task; zero or a
                            // negative id opens the calendar instead of a task.
                            boolean isValidTask = (taskId > 0);
                            // A positive id that the message manager reports as dismissed only
                            // shows a notice and never reaches the screen switch.
                            if (isValidTask && activity.getMainApp().getChatMessageManager().isDismissedId(taskId)) {
                                activity.showMessage(activity.getStringRes(R.string.this_task_is_deleted));
                                break;
                            }
                            UserViewData userViewData = activity.getMainApp().getUserViewData();
                            if(userViewData != null){
                                // The request is set on the shared cache before either branch
                                // switches screens; without user data, neither screen is opened.
                                appViewData.setRequest(userViewData.getIndex(), "");
                                if (isValidTask) {
                                    int sortOrder = spanData.getMarginTop();
                                    // The margin-top value is truncated to its day, and that
                                    // result becomes the sort order set just before the switch.
                                    int reminderTime = TimeUtil.truncateToDay(sortOrder);
                                    AppLogger.logFatal("workCalendar~", "MsgItemOADefineLayout(onClick, work detail) : " + spanData.getPriority() + " , " + TimeUtil.formatShortTime(reminderTime) + " , "  + sortOrder + " , " + reminderTime);
                                    // The repeat data carries the task id, the margin-right value
                                    // as the interval, and the priority converted to a string as
                                    // its label.
                                    RemindRepeatData repeatData = new RemindRepeatData(taskId);
                                    repeatData.setInterval(spanData.getMarginRight());
                                    repeatData.setLabel(String.valueOf(spanData.getPriority()));
                                    appViewData.setHeaderData(repeatData);
                                    appViewData.setSortOrder(reminderTime);
                                    ActivitySwitcher.switchToWorkTask(activity, false);
                                }else{
                                    long createTime = msgData.getMsgTime();
                                    // The calendar opens on the day the message was sent.
                                    int sortOrder = TimeUtil.truncateToDay((int) createTime);
                                    appViewData.setSortOrder(sortOrder);
                                    ActivitySwitcher.switchToWorkCalendarMain(activity, spanData.getPriority());
                                }
                            }else{
                                activity.showMessage(activity.getString(R.string.wait_until_data_loaded));
                            }
                            break;
                        // The remind detail opens only while the object manager still holds the
                        // event id; otherwise a deleted-timer notice is shown.
                        case 12:
                            if(activity.getMainApp().getChatObjectManager().containsObject(spanData.getEventId())){
                                ActivitySwitcher.switchToRemindDetail(activity, spanData.getEventId());
                            }else{
                                activity.showMessage(activity.getStringRes(R.string.the_timer_has_deleted));
                            }
                            break;
                        case 11:
                            // Queues a memo-exists check for the event id; no screen is switched
                            // here.
                            activity.addTask(MemorandumPM.genPMRequestCheckMemoExist(spanData.getEventId()));
                            break;
                        default:
                            // Any other type delegates to the span's own event with the
                            // fingerprint; a null event makes the click a no-op.
                            OfficeAssistantEventBase oaEvent = spanData.getEvent();
                            if(oaEvent != null)
                                oaEvent.triggerEvent(activity, spanData, fingerprint);
                            break;
                    }
                }
            }
        });
    }

    public void setLayoutVisible(boolean visible){
        rootLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void bind(ChatMsgViewData msgData) {
        // The message, fingerprint and span are replaced before the span check, so a message
        // without an office-assistant span leaves spanData null and the views unchanged.
        if(msgData == null) return;
        this.msgData = msgData;
        this.fingerprint = msgData.getMsgId();
        spanData = findSpanData(msgData);
        if(spanData != null){
        ChatMsgManager2 dbm = activity.getMainApp().getChatMessageManager();
        int position = dbm.getPosition(msgData.getMsgId());
        AppLogger.logVerbose("debugTest","MsgItemOADefineLayout, setData, fp" + fingerprint + ", " + spanData.getDisplayType() + ", " + position);
        // A position of -1 means the manager does not know the message, and the span then keeps
        // its existing display type.
        if(position != -1){
            spanData.setDisplayType(position);
        }

        // The priority value and the extras JSON are passed on to TitleSpanBuilder.parse as its
        // session type and title data.
        titleView.setText(buildTitle(activity,spanData.getPriority(),spanData.getExtras()));
        timeView.setText(TimeUtil.formatSeconds(msgData.getMsgTime(), "yyyy-MM-dd HH:mm:ss"));
        // Shortens the enterprise-name text to 20 characters.
        enterpriseNameView.setText(StringUtils.ellipsize(spanData.getExtra(), 20));
        CharSequence content = spanData.getContent();
        // Empty or null content is replaced by a prompt telling the user to click for details.
        if(TextUtils.isEmpty(content))
            content = activity.getStringRes(R.string.no_data_please_click_to_view_detail);
        contentView.setText(content);
            // The icon is looked up with the same hash key shape as the click handler (4 plus the
            // event type); with no match, a default drawable is shown.
            MediaViewData mediaViewData = activity.getMainApp().getCacheManager().findApp(ChatTarget.makeHashKey(4, spanData.getEventType()));
            if(mediaViewData == null){
                titleIcon.setImageResource(R.drawable.menu_add_group);
            }else{
                mediaViewData.loadImage(activity, titleIcon);
            }

        // The label is shown only when a style exists for this event type and its setStyle call
        // returns true.
        HashList<Integer, OADefineStyle> styles = activity.getMainApp().getCacheManager().getStyles();
        boolean hasStyle = false;
        if(styles != null && styles.containsKey(spanData.getEventType())){
            OADefineStyle style = styles.get(spanData.getEventType());
            hasStyle = style.setStyle(activity, stateLabel, spanData, false);
        }
        stateLabel.setVisibility(hasStyle ? View.VISIBLE : View.GONE);

        buttonGroup.bindSpanData(spanData);
        }
    }

    /**
     * Returns the first matching span in list order; a null message, a null list or no match all
     * give null.
     */
    private OfficeAssistantSpanData findSpanData(ChatMsgViewData msgData){
        if(msgData == null) return null;
        List<BaseSpanData> spans = msgData.getSpanList();
        if(spans == null) return null;
        for(BaseSpanData spanData : spans)
            if(spanData instanceof OfficeAssistantSpanData)
                return (OfficeAssistantSpanData)spanData;
        return null;
    }

    private static CharSequence buildTitle(Context context, int priorityType, JSONObject priorities){
        // Lazy creation means later calls with another context reuse the builder made from the
        // first one.
        if(textBuilder == null) textBuilder = new TitleSpanBuilder(context);
        return textBuilder.parse(context, priorityType, priorities);
    }

    private static class TitleSpanBuilder extends SpanStyler{

        // matches "{{123}}" placeholders in the title
        private Pattern idPattern;

        private TitleSpanBuilder(Context context){
            super();
            // Group 1 captures the digits between the double braces.
            idPattern = Pattern.compile("\\{\\{([\\d]+)\\}\\}");
            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, context.getResources().getDisplayMetrics()));
            // The paint uses 17sp text, and the layout width is the screen width minus 50dp.
            init(textPaint, context.getResources().getDisplayMetrics().widthPixels - ScreenInfo.dpToPx(50, context));
        }

        // replaces each {{id}} placeholder with the display name for that id
        private String replaceIds(BaseActivity activity, int sessionType, String style){
            // Null or empty input is returned unchanged.
            if(TextUtils.isEmpty(style)) return style;
            Matcher matcher = idPattern.matcher(style);
            // offset marks the end of the last copied match; the text between matches is copied as
            // it stands, so "Hi {{12}}!" becomes "Hi " plus the name for 12 plus "!".
            int offset = 0;
            StringBuilder builder = new StringBuilder();
            ChatMsgManager2 dbm = activity.getMainApp().getChatMessageManager();
            while(matcher.find()){
                if(matcher.start() > offset) builder.append(style.substring(offset, matcher.start()));
                // If the digits overflow an int, valueOf throws, the id stays -1 and the
                // placeholder becomes an empty string.
                Integer id = -1;
                try {
                    id = Integer.valueOf(matcher.group(1));
                }catch(Exception e){

                }
                String name = (id == -1) ? "" : dbm.getDisplayNameAt(activity, id, sessionType);
                builder.append(name);
                offset = matcher.end();
            }
            // Copies the text after the last placeholder, or the whole string when nothing
            // matched.
            if(offset < style.length()) builder.append(style.substring(offset, style.length()));
            return builder.toString();
        }

        @Override
        public CharSequence parse(Context context, int priorityType, JSONObject data) {
            // Null data gives an empty title, with no leading span.
            if(data == null) return "";
            // Missing keys give empty strings from optString, and max_line defaults to 4 lines.
            String style = data.optString("style");
            String title = data.optString("title");
            int maxLines = data.optInt("max_line", 4);
            // The context must be a BaseActivity or this cast throws; the priority type is used as
            // the session type for name lookup.
            title = replaceIds((BaseActivity) context, priorityType, title);
            CharSequence styledTitle = ellipsize(context, applyStyle(title, style), maxLines);
            // The four placeholder characters are covered by a FixedSizeSpan and then the styled
            // title is appended after them.
            SpannableString spannableString = new SpannableString("logo");
            spannableString.setSpan(new FixedSizeSpan(context), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableStringBuilder builder = new SpannableStringBuilder(spannableString).append(styledTitle);
            return builder;
        }
    }

    /**
     * Inner class, so its listener reads the outer spanData and fingerprint as they are at click
     * time, not at construction.
     */
    private class ButtonGroup{
        private View buttonRootView = null;
        private View buttonLineView = null;
        /**
         * The three text views are kept in layout order, so a view's list index matches the index
         * of its button in the span's button list.
         */
        private List<TextView> buttonViews = null;
        private View virtualButton = null;
        private TextView viewDetailView = null;

        ButtonGroup(View rootView){
            buttonRootView = rootView.findViewById(R.id.rl_btn);
            buttonLineView = rootView.findViewById(R.id.rl_btn_line_1);
            buttonViews = new LinkedList<>();
            buttonViews.add((TextView) rootView.findViewById(R.id.tv_1));
            buttonViews.add((TextView) rootView.findViewById(R.id.tv_2));
            buttonViews.add((TextView) rootView.findViewById(R.id.tv_3));
            virtualButton = rootView.findViewById(R.id.rl_virtual_btn);
            viewDetailView = (TextView)rootView.findViewById(R.id.tvViewDetail);

            View.OnClickListener buttonListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(spanData == null) return;
                    if(v == virtualButton){
                        // The virtual button forwards to the card click, so it runs the same
                        // event-type dispatch.
                        if(rootLayout != null) rootLayout.performClick();
                    }else{
                        List<OfficeAssistantDefineButton> buttons = spanData.getButtons();
                        int index = buttonViews.indexOf(v);
                        // Views beyond the span's button count are ignored.
                        if(index >= 0 && index < buttons.size()) buttons.get(index).performClick(activity, spanData, fingerprint);
                    }
                }
            };
            virtualButton.setOnClickListener(buttonListener);
            for(int i = 0; i < buttonViews.size(); ++i) buttonViews.get(i).setOnClickListener(buttonListener);
        }

        /**
         * With no buttons, the view-detail text and the virtual button are shown only if the span
         * has an event; the whole button area is hidden when neither applies.
         */
        void bindSpanData(OfficeAssistantSpanData spanData){
            List<OfficeAssistantDefineButton> buttons = spanData.getButtons();
            boolean hasButtons = buttons != null && buttons.size() > 0;
            bindButtons(buttonLineView, buttonViews, buttons);
            boolean withViewDetail = !hasButtons && spanData.getEvent() != null;
            viewDetailView.setVisibility(withViewDetail ? View.VISIBLE : View.GONE);
            virtualButton.setVisibility(withViewDetail ? View.VISIBLE : View.GONE);
            buttonRootView.setVisibility((hasButtons || withViewDetail) ? View.VISIBLE : View.GONE);
        }

        private void bindButtons(View buttonRoot, List<TextView> options, List<OfficeAssistantDefineButton> buttons){
            boolean hasOptions = (buttons != null && buttons.size() > 0);
            // With no buttons, the row is hidden and the three text views are left as they were.
            buttonRoot.setVisibility(hasOptions ? View.VISIBLE : View.GONE);
            if(hasOptions){
                // At most three buttons are drawn, even if the span has more.
                int count = Math.min(options.size(), buttons.size());
                for(int i = 0; i < count; ++i){
                    TextView button = options.get(i);
                    buttons.get(i).applyToView(button);
                    button.setVisibility(View.VISIBLE);
                    // The backgrounds round the outer corners: one button gets the fully rounded
                    // bottom, two get left and right, and three get left, middle and right.
                    if(i == 0) {
                        if(i == (count - 1)){
                            button.setBackgroundResource(R.drawable.round_rantangle_bottom);
                        }else{
                            button.setBackgroundResource(R.drawable.round_rantangle_bottom_left);
                        }
                    }else{
                        if(i == (count - 1)){
                            button.setBackgroundResource(R.drawable.round_rantangle_bottom_right);
                        }else{
                            button.setBackgroundResource(R.drawable.round_rantangle_bottom_middle);
                        }
                    }
                }
                // Hides the views past the button count, so two buttons leave the third view gone.
                for(int i = buttons.size(); i < options.size(); ++i){
                    options.get(i).setVisibility(View.GONE);
                }
            }
        }
    }
}
