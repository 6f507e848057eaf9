/*
 * Chat input field that keeps special tokens whole, opens the @ picker and applies paste and send
 * limits. Its TextWatcher works in two steps that share state. beforeTextChanged records which
 * quote token, copy-filter range or quote span an edit cuts into, and onTextChanged then deletes
 * what is left of it; that delete re-enters the watcher. afterTextChanged opens the @ contact
 * picker when a single '@' is typed just before the cursor. Paste checks the combined stats of the
 * field and the clipboard against an image limit and widens the length filter. Send checks the SMS
 * length and quote support, throttles to one send per second, then clears the field.
 */
package com.selnotec.main.widget;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.chatMsg.MsgCopyMgr.BaseCopyMgr;
import com.selnotec.main.chatMsg.MsgCopyMgr.CopyMgrHub;
import com.selnotec.main.chatMsg.QuoteManager;
import com.selnotec.main.chatMsg.SpanData.ReferenceSpanData;
import com.selnotec.main.exceptiondata.SubmissionExceptionData;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.LengthInputFilter;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.viewData.GroupNode;
import com.selnotec.main.viewData.MentionText;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.bar.ChatFootBar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName: CCEditText
 * @Description: 聊天输入框，处理引用、表情和@输入
 */
@SuppressLint("AppCompatCustomView")
public class CCEditText extends EditText {
    /**
     * Taken from the constructor's context, which must be a BaseActivity or the cast fails;
     * release sets it to null, after which send, paste and the watcher's lookups can no longer
     * reach the main app.
     */
    private BaseActivity activity = null;
    /**
     * Elapsed-second tick of the last accepted send; it starts at zero, so a send while the
     * elapsed clock still reads below one second is refused.
     */
    private int lastSendTick = 0;
    /**
     * True when the text holds anything besides whitespace; refreshed on every change and read
     * through hasTextContent.
     */
    private boolean textNotEmpty = false;
    private TextWatcher textWatcher;
    private ChatFootBar chatFootBar = null;

    private boolean chatAble = true;
    /**
     * Compiled by countLength on its first call and reused afterwards.
     */
    private Pattern quotePattern = null;

    private boolean needShowFaceToast = false;    // 是否需发送的内容存在emoj表情，要超过一定数目时，需要在发送消息后显示提示吐司
    private boolean needShowTextToast = false;    // 是否需发送的内容文字超过一定数目时，需要在发送消息后显示提示吐司
    /**
     * Static, so both limits are shared by every instance; init resets them to 50 and 30000 and
     * updateFilter replaces them.
     */
    private static int maxEmoCount = 50;    //可输入的最大emoj表情数
    private static int maxTextCount = 30000;    //可输入的最大文字数

    private boolean sending = false;    //正在发送消息


    /**
     * Set by beforeTextChanged when an edit cuts into a token with span data. While it is true,
     * the nested callbacks caused by the cleanup delete in onTextChanged skip recomputing, so the
     * cleanup is not expanded again. quoteRange holds the post-edit start and exclusive end still
     * to remove.
     */
    private boolean pendingQuoteDelete = false;
    private int[] quoteRange = null;


    private CopyMgrHub copyMgr = null;
    /**
     * Range returned by the copy manager's filters before an edit, kept only when it differs from
     * the edited range; onTextChanged deletes it and then clears it.
     */
    private int[] copyRange = null;

    // 处理引用消息的管理类
    private QuoteManager chatMsgMgr = null;

    /**
     * Quote span hit by an edit, found through QuoteManager before the change; spanText keeps the
     * span's full text so the quote can be removed from the manager when the span is deleted.
     */
    private boolean pendingSpanDelete = false;
    private int[] spanRange = null;
    private String spanText = null;

    /**
     * Last line count, 2 or 3, for which the foot bar's mode was refreshed.
     */
    private int lineCount = 0;
    /**
     * Weighted length from countLength, where each special token counts as four; it feeds the SMS
     * counter and the SMS send limit.
     */
    private int textLength = 0;

    public CCEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (BaseActivity) context;
        init(activity);
    }

    /**
     * Set while a draft is loaded so that change does not open the @ picker; afterTextChanged
     * clears it after every change, so it covers one change only.
     */
    private boolean settingDraft = false;

    public void setIsSettingDraft(boolean settingDraft) {
        this.settingDraft = settingDraft;
    }

    private void init(BaseActivity context) {
        activity = context;
        chatMsgMgr = activity.getMainApp().getChatMessageManager().getTextProcessor();
        chatMsgMgr.setEditText(this);

        textNotEmpty = false;

        copyMgr = activity.getMainApp().getChatMessageManager().getCopyManager();

        textWatcher = new TextWatcher() {
            // Whole text before the change, kept so afterTextChanged can detect a single-character
            // insertion by comparing lengths.
            String lastText = "";

            @Override
            public void afterTextChanged(Editable s) {
                if (!settingDraft) {
                    int position = getSelectionStart();
                    String chatHashKey = activity.getMainApp().getChatMessageManager().getSessionKey();
                    if (isAbleAtFunction(activity, chatHashKey)) {
                        // Only a net growth of exactly one character counts, so pasting or
                        // replacing text that contains '@' does not open the picker; the '@' must
                        // sit just before the cursor.
                        if (lastText.length() + 1 == s.length()) {
                            // 如果插入的字符是在光标的前一个
                            if (position > 0 && position <= s.length() && s.charAt(position - 1) == '@') {
                                // 弹出@好友列表
                                chatFootBar.resetPanel();
                                chatFootBar.hideSoftInput();
                                StatisticsHelper.reportCount(10208, 0);
                                int HashType = ChatTarget.parseType(chatHashKey);
                                // -1 is passed for any session that is not a group chat (type 3).
                                int groupId = -1;
                                // 群聊时带上群id
                                if (HashType == 3) {
                                    groupId = ChatTarget.parseId(activity.getMainApp().getChatMessageManager().getSessionKey());
                                }
                                ActivitySwitcher.switchToAt(activity, chatHashKey, groupId, true);
                            }
                        }
                    }
                }
                settingDraft = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastText = s == null ? "" : s.toString();
                // Only edits that remove or replace characters (count > 0) are checked;
                // findQuoteRange widens an edit that cuts into a token to the whole token.
                if (count > 0 && !pendingQuoteDelete) {
                    quoteRange = findQuoteRange(s, start, start + count - 1);
                    pendingQuoteDelete = quoteRange == null ? false : true;
                } else {
                    quoteRange = null;
                }

                // copyRange is computed only while no copy cleanup is pending; in the nested
                // callback from that cleanup it is non-null, so this branch resets it instead.
                if (count > 0 && copyRange == null) {
                    final int[] tmpRange = new int[] { start, start + count - 1 };
                    copyRange = copyMgr.applyFilters(s, tmpRange);
                    // An unchanged range means no token is cut, so nothing extra needs deleting.
                    if (tmpRange[0] == copyRange[0] && tmpRange[1] == copyRange[1])
                        copyRange = null;
                } else {
                    copyRange = null;
                }

                if (count > 0 && !pendingSpanDelete) {
                    spanRange = chatMsgMgr.findQuoteSpan(s, start, count + start - 1);
                    pendingSpanDelete = spanRange == null ? false : true;
                    if (spanRange != null) {
                        // subSequence's end is exclusive, so the +1 also takes the span's
                        // inclusive last character.
                        spanText = s.subSequence(spanRange[0], spanRange[1] + 1).toString();
                    }
                } else {
                    spanRange = null;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // chatFootBar is used here without a null check, so setChatFootBar must be called
                // before the text first changes.
                textNotEmpty = s == null ? false : s.toString().trim().length() > 0;
                chatFootBar.refreshRecordButton();
                // The cleanup deletes below re-enter this method, so textLength and the SMS
                // counter end up reflecting the text after cleanup.
                textLength = countLength(getText().toString());
                chatFootBar.updateSmsCount(textLength);

                if (before > 0 && pendingQuoteDelete && quoteRange != null) {
                    AppLogger.logDebug("CCEditText onTextChanged delete , text:" + getText() + ",textLength" + getText().length() + ",start:" + quoteRange[0] + ",end:" + quoteRange[1]);
                    // Bounds are checked against the post-edit text before the rest of the token
                    // is removed; a failing delete is only logged.
                    if (quoteRange[0] < getText().length() && quoteRange[1] <= getText().length()) {
                        try {
                            getText().delete(quoteRange[0], quoteRange[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    pendingQuoteDelete = false;
                    quoteRange = null;
                }
                if (before > 0 && pendingSpanDelete && spanRange != null) {
                    chatMsgMgr.removeQuote(spanText);
                    getText().delete(spanRange[0], spanRange[1]);
                    pendingSpanDelete = false;
                    spanRange = null;
                }

                // The foot bar's mode is refreshed only when the line count changes to 2 or 3; one
                // line, or more than three, leaves it unchanged.
                if (getLineCount() <= 3 && getLineCount() > 1 && lineCount != getLineCount()) {
                    lineCount = getLineCount();
                    chatFootBar.refreshMode();
                }

                if (before > 0 && copyRange != null) {
                    getText().delete(copyRange[0], copyRange[1]);
                    copyRange = null;
                }
            }
        };

        addTextChangedListener(textWatcher);

        // Each new field resets the shared static limits to 50 emoticons and 30000 characters,
        // whatever an earlier instance left in them.
        maxEmoCount = 50;
        maxTextCount = 30000;
        setFilters(new InputFilter[]{new LengthInputFilter(activity, this, maxEmoCount, maxTextCount)});
    }

    /**
     * Each special token counts as 4: a bracketed quote, card or image tag, or an @ mention token.
     * Every other character counts as 1. Example: "ab" followed by one image tag gives 1 × 4 + 2 =
     * 6.
     */
    private int countLength(String content) {
        if (null == quotePattern) {
            final String mentionPatternImg = "\\[引用：[^\\]]+?\\]";
            final String mentionPatternCard = "\\[名片[^\\]]+?\\]";
            final String mentionPatternText = "\\[图片[^\\]]+?\\]";
            final String mentionPatternAt = "@!#[1]&([\\w\\$\\#\\=\\.\\-]+)#!@";
            quotePattern = Pattern.compile(mentionPatternImg + "|" + mentionPatternCard + "|" + mentionPatternText + "|" + mentionPatternAt, Pattern.CASE_INSENSITIVE);
        }

        int length = 0;

        Matcher matcher = quotePattern.matcher(content);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        length += count * 4;

        // The same alternation is built again for replaceAll; removing every token and adding the
        // length that remains gives the plain-character part.
        final String mentionPatternImg = "\\[引用：[^\\]]+?\\]";
        final String mentionPatternCard = "\\[名片[^\\]]+?\\]";
        final String mentionPatternText = "\\[图片[^\\]]+?\\]";
        final String mentionPatternAt = "@!#[1]&([\\w\\$\\#\\=\\.\\-]+)#!@";
        length += (content.replaceAll(mentionPatternImg + "|" + mentionPatternCard + "|" + mentionPatternText + "|" + mentionPatternAt, "").length());
        return length;
    }

    /**
     * Returns the post-edit range of what remains of any span-data token the edit cuts into, start
     * inclusive and end exclusive, or null. Example: a token spanning 5 to 9 (end exclusive) and a
     * delete of the character at 8 give quoteStart 5 and quoteEnd 9. The result is {5, 9 - 1} =
     * {5, 8}, the three token characters left after the delete.
     */
    private int[] findQuoteRange(CharSequence s, int startPos, int endPos) {
        int[] result = null;
        Matcher m = Pattern.compile(MentionText.mentionPattern, Pattern.CASE_INSENSITIVE).matcher(s);
        boolean startInQuote = false;
        boolean endInQuote = false;
        int quoteStart = -1;
        int quoteEnd = -1;
        while (m.find()) {
            String keyword = m.group();
            int start = m.start();
            int end = m.end();
            ReferenceSpanData data = getSpanData(keyword);
            if (data != null) {
                // Only matches that resolve to span data count; other matches of the pattern are
                // ignored.
                if (!startInQuote && (startPos >= start && startPos < end)) {
                    startInQuote = true;
                    quoteStart = start;
                }
                if (!endInQuote && (endPos >= start && endPos < end)) {
                    endInQuote = true;
                    quoteEnd = end;
                }
            }
        }

        if (!startInQuote)
            quoteStart = startPos;
        if (!endInQuote)
            quoteEnd = endPos;

        // An edit that exactly covers one token, or touches none, needs no extra deletion and
        // yields null.
        if ((startInQuote || endInQuote) && !(quoteStart == startPos && quoteEnd == endPos + 1)) {
            result = new int[] { quoteStart, quoteEnd - (endPos - startPos + 1) };
            if (!(result[0] < result[1] && result[1] > 0))
                result = null;
        }
        return result;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Before the paste goes through, stats for the current text and the clipboard text are
        // summed; an empty total skips the limit checks.
        if (id == android.R.id.paste) {
            CharSequence pasteText = getPasteText();
            if (copyMgr != null) {
                final BaseCopyMgr.CopyStats currentStat = copyMgr.collectStats(getText().toString());

                final BaseCopyMgr.CopyStats pasteStat = copyMgr.collectStats(pasteText == null ? "" : pasteText.toString());

                BaseCopyMgr.CopyStats sumStat = new BaseCopyMgr.CopyStats();
                sumStat.add(currentStat);
                sumStat.add(pasteStat);

                if (sumStat.totalLength != 0) {
                    // The paste is refused when it carries images and the summed image count plus
                    // the emoticons already in the field exceed 50; the menu item is then reported
                    // as not handled.
                    if (pasteStat.imageCount > 0 && sumStat.imageCount + currentStat.faceCount > 50) {
                        activity.showMessage(activity.getStringRes(R.string.pass_input_limit));
                        return false;
                    } else {
                        applyCopyLimits(sumStat);
                    }
                }
            }

            setFocusableInTouchMode(true);
            requestFocus();
            boolean shouldPaste = super.onTextContextMenuItem(id);
            // After the paste, faces in the field are refreshed and any pending limit tips are
            // shown.
            sendAndNotify();
            return shouldPaste;
        } else {
            return super.onTextContextMenuItem(id);
        }
    }

    /**
     * Sets paste-time limits from stats, or from the current text when stats is null. The
     * character limit becomes the stats length plus 30000 and the image limit 50 minus the stats
     * image count. Example: length 100 with 10 images gives updateFilter(40, 30100).
     */
    public void applyCopyLimits(BaseCopyMgr.CopyStats stats) {
        if (stats == null)
            stats = copyMgr.collectStats(getText().toString());

        int mMaxCharacters = stats.totalLength + 30000;

        int mMaxImageCount = 50 - stats.imageCount;

        updateFilter(mMaxImageCount, mMaxCharacters);
    }

    private CharSequence getPasteText() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getText();
    }

    /**
     * In SMS mode the weighted length must not exceed 500. Example: 520 shows a message stating 20
     * over, and nothing is sent. Text with quotes is refused when supportSendPattern is false.
     */
    public void send(boolean isSmsModelOpened) {
        if (isSmsModelOpened) {
            final int maxLen = 500;
            if (textLength > maxLen) {
                String msg = activity.getStringRes(R.string.toast_sms_text_max) + (textLength - maxLen) + activity.getStringRes(R.string.max_word);
                activity.showMessage(msg);
                return;
            }
        }
        final String raw = getText().toString();
        if (!supportSendPattern && activity.getMainApp().getChatMessageManager().getTextProcessor().hasQuote(raw)) {
            activity.showMessageRes(R.string.corruption_report_not_support_quote);
            return;
        }
        sendText(isSmsModelOpened, getText().toString());

        // The field is cleared and both limits restored to 50 and 30000 once sendText returns.
        setText("");
        updateFilter(50, 30000);
    }

    /**
     * Throttles by whole elapsed seconds: a send in the same second as the last accepted one is
     * refused with a message and leaves the tick unchanged.
     */
    private void sendText(boolean isSmsModelOpened, String text) {
        int now = TimeUtil.getElapsedSeconds();
        // A tick ahead of the clock is pulled down to now; that send is refused, and the next one
        // a second later passes.
        if (now < lastSendTick) {
            lastSendTick = now;
        }
        if (now - lastSendTick < 1) {
            activity.showMessage(activity.getStringRes(R.string.please_slow_send_speed));
            return;
        } else {
            lastSendTick = now;
        }
        if (isSmsModelOpened) {
            activity.getMainApp().getChatMessageManager().sendText(activity, text);
        } else {
            activity.getMainApp().getChatMessageManager().sendText(activity, text);
        }
    }

    /**
     * Only ACTION_DOWN is dispatched; the delete goes through normal key handling, so the
     * watcher's token cleanup still applies.
     */
    public void sendBackspace() {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        dispatchKeyEvent(event);
    }

    /**
     * @Description: 遍历内容，处理所有的表情改为对应的字符串，检测达到一定数量的不显示
     */
    private void sendAndNotify() {
        // sending is true only while this method runs and is read through isSending.
        sending = true;
        Editable retEd = getEditableText();
        final String content = retEd.toString();
        // A failed face refresh is reported with the content captured before the refresh and does
        // not stop the tips below.
        try {
            copyMgr.getFaceCopyMgr().refreshFaces(this, activity);

        } catch (Exception e) {
            e.printStackTrace();
            String extraData = "msg exception\n";
            extraData += "crash info:" + e.getMessage() + "\n";
            extraData += "original msg :" + content;
            SubmissionExceptionData data = new SubmissionExceptionData();
            data.setExtraData(extraData);
            data.sendBGExceptionData(activity);
        }

        // Example: with maxTextCount at 30000 the text tip states 15000, while the emoticon tip
        // always states 50.
        final String tip1 = activity.getString(R.string.type_max_num) + (maxTextCount / 2) + activity.getString(R.string.max_word);
        final String tip2 = activity.getString(R.string.type_max_num) + "50" + activity.getString(R.string.max_face);

        // Each flag is cleared once its tip is shown; when both are set, the two tips go out in
        // one message.
        if (needShowFaceToast) {
            if (needShowTextToast) {
                activity.showMessage(tip1 + "\n" + tip2);
                setNeedShowFaceToast(false);
                setNeedShowTextToast(false);
            } else {
                activity.showMessage(tip2);
                setNeedShowFaceToast(false);
            }
        } else {
            if (needShowTextToast) {
                activity.showMessage(tip1);
                setNeedShowTextToast(false);
            }
        }

        sending = false;
    }

    public boolean hasTextContent() {
        return textNotEmpty;
    }

    public void setChatFootBar(ChatFootBar chatFootBar) {
        this.chatFootBar = chatFootBar;
    }

    public void setChatAble(boolean chatable) {
        // Calling again with the current value does nothing; TYPE_NULL stops the keyboard from
        // entering text into the field.
        if (chatable == chatAble) {
            // 未改变
            return;
        }
        chatAble = chatable;

        if (chatAble) {
            // android.R.attr.editTextStyle:
            // android.widget.EditText 的 InputType 属性缺省为：文字类型（TYPE_CLASS_TEXT）
            setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            setInputType(InputType.TYPE_NULL);
        }
    }

    public void setNeedShowFaceToast(boolean needShowToast) {
        this.needShowFaceToast = needShowToast;
    }

    public void setNeedShowTextToast(boolean needShowTextToast) {
        this.needShowTextToast = needShowTextToast;
    }

    public boolean isSending() {
        return sending;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // When QuoteManager returns an adjusted pair, super is notified with it instead of the raw
        // ends; a null result keeps the raw ends.
        if (chatMsgMgr != null) {
            int[] selection = chatMsgMgr.adjustSelection(new int[] { selStart, selEnd });
            if (selection != null) {
                super.onSelectionChanged(selection[0], selection[1]);
                return;
            }
        }

        super.onSelectionChanged(selStart, selEnd);
    }

    /**
     * Looks up emoticon span data by a token's text; findQuoteRange treats a non-null result as a
     * token to keep whole.
     */
    public ReferenceSpanData getSpanData(String key) {
        return activity.getMainApp().getChatMessageManager().getEmoticon(key);
    }

    /**
     * The filter is rebuilt only when either limit changes, and the new values go into the static
     * fields shared by all instances.
     */
    public void updateFilter(int emo, int text) {
        AppLogger.logInfo("CCEditText, updateNewFilter, maxEmo=" + emo + ", maxText=" + text);
        if (emo != maxEmoCount || text != maxTextCount) {
            maxEmoCount = emo;
            maxTextCount = text;
            setFilters(new InputFilter[]{new LengthInputFilter(activity, this, emo, text)});
        }
    }

    public int getTextLenIfSmsMode() {
        return textLength;
    }

    /*
     释放持有的引用和监听
      */
    public void release() {
        // Drops the activity and foot bar, detaches the watcher and unlinks this field from
        // QuoteManager; send and paste must not be used afterwards, since they reach the activity.
        activity = null;
        chatFootBar = null;
        copyRange = null;
        removeTextChangedListener(textWatcher);
        textWatcher = null;
        if (chatMsgMgr != null) {
            chatMsgMgr.setEditText(null);
        }
        chatMsgMgr = null;
    }


    /**
     * Decides from the session type in the hash key whether typing '@' may open the picker. Type 1
     * allows it only when a foot bar is set and not in SMS mode, type 2 always, and type 3 (group)
     * by the current user's limit in that group. An empty key gives false.
     */
    public boolean isAbleAtFunction(@NonNull BaseActivity activity, @Nullable String chatHashKey) {
        if (TextUtils.isEmpty(chatHashKey))
            return false;
        boolean rs = false;
        int[] idArray = ChatTarget.parseHashKey(chatHashKey);
        switch ((idArray[0])) {
            case 1:
                rs = chatFootBar != null && !chatFootBar.isSmsMode();
                break;
            case 2:
                rs = true;
                break;
            case 3:
                // 群聊：检查当前用户在群里的发言限制
                GroupNode coGroupViewData = activity.getMainApp().getFriendGroupManager().getViewItem(activity.getMainApp().getFriendGroupManager().getPosition(idArray[1]));
                if (coGroupViewData != null) {
                    UserViewData userViewData = activity.getMainApp().getUserViewData();
                    if (userViewData != null) {
                        int limitType = userViewData.getCoGroupLimit(coGroupViewData.getIndex(), activity);
                        // A limit of -2 or 2 denies @; any other value allows it.
                        rs = (limitType != -2 && limitType != 2);
                    } else {
                        AppLogger.logError("at~", "CCEditText(isAbleAtFunction) :userViewData is null");
                    }
                } else {
                    AppLogger.logError("at~", "CCEditText(isAbleAtFunction) : coGroupView Data is null");
                }
                break;
            // Unknown session types leave the result false, as do missing group or user data.
            default:

                break;
        }
        return rs;
    }

    // 为false时不支持发送含引用的内容
    private boolean supportSendPattern = true;

    public void setSupportSendPattern(boolean supportSendPattern) {
        this.supportSendPattern = supportSendPattern;
    }
}
