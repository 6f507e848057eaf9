/*
 * An EditText for memos that deletes "@...;" tags and quote spans as whole units, keeps the caret
 * out of quote spans and rewrites clipboard data on copy, cut and paste. setup must run first: it
 * registers the watcher built in the constructor, and it captures the key listener and movement
 * method that setEditable restores. The watcher decides in beforeTextChanged whether a deletion
 * touches a tag and finishes the removal in onTextChanged. Paste does not insert text itself; it
 * converts the clipboard text and sends it to the activity as a MemorandumPM task. Copy and cut
 * let the platform fill the clipboard, then overwrite it with text resolved through
 * MemorandumCopyUtil using the current memo's spans.
 */
package com.selnotec.main.misc.memorandum;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.method.MovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.QuoteSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.chatMsg.MsgCopyMgr.CopyMgrHub;
import com.selnotec.main.chatMsg.SpanData.BaseSpanData;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.misc.StorageUtils;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.Memorandum;
import com.selnotec.main.processPM.MemorandumPM;
import com.selnotec.main.view.memorandum.MemorandumRichEditTextView;
import com.selnotec.main.viewData.ChatMsgViewData;
import com.selnotec.main.widget.ClickableMovementMethod;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemorandumRichEditText extends EditText
{
	/**
	 * Final fields set from constant platform ids are compile-time constants, which lets them
	 * serve as case labels in onTextContextMenuItem.
	 */
	private final int pasteId = android.R.id.paste; 
	private final int copyId = android.R.id.copy; 
	private final int cutId = android.R.id.cut;
	private final int selectAllId = android.R.id.selectAll;

	private ClipboardManager clipboard = null;	
	private TextWatcher textWatcher;
	private MainApp app = null;
	private BaseActivity activity = null;
	private MemorandumRichEditTextView memoView = null;
	private ArrayList<BaseSpanData> spanDataList = null;
	/**
	 * Set in beforeTextChanged when a deletion touches a tag; onTextChanged clears it once the
	 * extra characters are deleted.
	 */
	private boolean hasPendingDelete = false;
	/**
	 * Extra range to delete, as {start, end} in the text after the edit.
	 */
	private int[] pendingRange = null;
	/**
	 * Number of image spans after the last change; a drop triggers the re-set in onTextChanged.
	 */
	private int imgCount = 0;
	/**
	 * Last caret position outside any quote span, used to push the caret back out.
	 */
	private int lastSelectionStart = 0;
	private KeyListener keyListener;
	private MovementMethod movementMethod;
	private String miuiVersion = null;
	/**
	 * Set when the text is re-set, so that onSelectionChanged restores the caret once.
	 */
	private boolean restoreSelection = false;
   
	public MemorandumRichEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		textWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
				// Runs only for changes that remove characters while no tag deletion is pending;
				// the end index passed is the last removed character, inclusive. The else branch
				// clears pendingRange, so onTextChanged deletes nothing extra.
				if (count > 0 && !hasPendingDelete) {
					pendingRange = findTagRange(text, start, start + count - 1);
					hasPendingDelete = (pendingRange != null);
				} else
					pendingRange = null;
			}

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				Editable editable = getText();
				int len = getText().length();
				ImageSpan[] spans = editable.getSpans(0, len, ImageSpan.class);

				int _imgCount = spans.length;
				// imgCount is updated before setText, so the watcher call triggered by setText
				// sees no drop and does not re-set again.
				if (!TextUtils.isEmpty(miuiVersion) && _imgCount < imgCount) {
					restoreSelection = true;
					imgCount = _imgCount;
					Editable content = getEditableText();
					setText(content);
				}
				imgCount = _imgCount;

				QuoteSpan[] quoteSpans = getText().getSpans(0, getText().length(), QuoteSpan.class);
				// When quote spans exist, a change that inserts nothing and starts inside a span
				// deletes that span's whole text; a pending tag deletion is not applied on this
				// path.
				if (quoteSpans.length > 0) {
					for (QuoteSpan quoteSpan : quoteSpans) {
						int spanStart = getText().getSpanStart(quoteSpan);
						int spanEnd = getText().getSpanEnd(quoteSpan);
						if (start >= spanStart && start <= spanEnd && count == 0)
							getText().delete(spanStart, spanEnd);
					}
				} else if (before <= 0 || !hasPendingDelete || pendingRange == null)
					return;
				else {
					// Deleting here changes the text again and re-enters the watcher, so the flags
					// are cleared right after.
					getText().delete(pendingRange[0], pendingRange[1]);
					hasPendingDelete = false;
					pendingRange = null;
				}
			}
		};
	}

	public void setup(MainApp app, MemorandumRichEditTextView memoView, CopyMgrHub copyMgrHub, BaseActivity activity)
	{
		this.app = app;
		this.memoView = memoView;
		// A non-empty value of this system property turns on the text re-set in onTextChanged.
		this.miuiVersion = StorageUtils.getSystemProperty("ro.miui.ui.version.code");
		this.activity = activity;

		addTextChangedListener(textWatcher);

		// Captured here, before any setEditable(false) nulls them, so editing can be restored
		// later.
		keyListener = getKeyListener();
		movementMethod = getMovementMethod();
	}

	public int getImgCount()
	{
		return this.imgCount;
	}
	
	// removes the block enclosed in '\u202C' markers that appendCentered adds
	private void removeHiddenBlock()
	{
		// The greedy [\s\S]+ reaches from the first U+202C to the last one, so one delete removes
		// everything between them.
		Pattern pattern = Pattern.compile('\u202C' + "[\\s\\S]+" + '\u202C');
		Matcher matcher = pattern.matcher(getText());
		if (matcher.find()) {
			int moreStart = matcher.start();
			int moreEnd = matcher.end();
			getText().delete(moreStart, moreEnd);
		}
	}

	/**
	 * Appends data centered, at 12sp and in the given color, between two U+202C markers. activity
	 * must already be set by setup.
	 */
	public void appendCentered(String data, int colorRef)
	{
        SpannableString spannableString = new SpannableString(data);

        spannableString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
				0, spannableString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new AbsoluteSizeSpan((int) ScreenInfo.spToPx(12.0F, activity)),
				0, spannableString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ForegroundColorSpan(activity.getColorRes(colorRef)),
				0, spannableString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // the '\u202C' markers delimit the block so removeHiddenBlock can find it
        getText().append('\u202C').append('\n').append('\n').
				append(spannableString).append('\n').append('\u202C');
	}

	private int[] findTagRange(CharSequence text, int start, int end)
	{
        Pattern pattern = Pattern.compile("@([^@]+?);", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(text);

		int _start = -1;
		int _end = -1;
		boolean startFound = false;
		boolean endFound = false;

		while (matcher.find()) {
			int tagStart = matcher.start();
			int tagEnd = matcher.end();

			if (!startFound && start >= tagStart && start < tagEnd) {
				startFound = true;
				_start = tagStart;
			}

			// end is the index of the last deleted character (inclusive)
			if (!endFound && end >= tagStart && end < tagEnd) {
				endFound = true;
				_end = tagEnd;
			}
		}

		if (startFound) {}
		else
			_start = start;

		if (endFound) {}
		else
			_end = end;

		// No extra range is returned when no tag is touched or when the widened range equals the
		// deletion itself.
		if ((startFound || endFound) && (_start != start || _end != (end + 1))) {
            int[] range = new int[] { _start, _end - ((end - start) + 1) };
            // range[0] < range[1] ensures there is still something left to delete.
            if (range[0] < range[1] && range[1] > 0)
                return range;
        }

		return null;
	}

	@Override
    protected void onSelectionChanged(int selStart, int selEnd)
    {
        super.onSelectionChanged(selStart, selEnd);

		// setSelection re-enters this method with the restored position, which then passes the
		// check and is recorded.
		QuoteSpan[] quoteSpans = getText().getSpans(0, getText().length(), QuoteSpan.class);
		if (quoteSpans.length > 0) {
			boolean isValidSelection = true;
			for (QuoteSpan quoteSpan : quoteSpans) {
				int spanStart = getText().getSpanStart(quoteSpan);
				int spanEnd = getText().getSpanEnd(quoteSpan);
				if (selStart >= spanStart && selStart < spanEnd) {
					isValidSelection = false;
					setSelection(lastSelectionStart);
				}
			}

			if (isValidSelection) {
				lastSelectionStart = selStart;
			}
		} else if (selStart > 0) {
			lastSelectionStart = selStart;
			if (restoreSelection) {
				restoreSelection = false;
				setSelection(lastSelectionStart);
			}
		}
	}

    @Override 
	public boolean onTextContextMenuItem(int id)
	{
		// Key built from the current user's index, passed to the copy managers for paste, copy and
		// cut.
		String hashKey = ChatTarget.makeHashKey(0, app.getUserViewData().getIndex());
		clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
   		
        switch(id)
		{
        case pasteId:        	
        {
        	clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        	
        	if (clipboard.hasText()) {
        		CharSequence msgText = clipboard.getText();
        		if (msgText != null) {
					String pasteText = msgText.toString();
        			
					((MemorandumRichEditTextView) activity.getBaseView()).setSourceText(pasteText);
					String decryptedText = app.getChatMessageManager().getCopyManager().transformText(pasteText, hashKey);
					
					decryptedText = MemorandumCopyUtil.stripImageTags(decryptedText);
					decryptedText = MemorandumCopyUtil.stripTextTags(decryptedText);
					
					MemorandumPM proto = MemorandumPM.getMemoPM(16);
					proto.setOriginalString(0, decryptedText);
					// Returning true below skips the platform paste, so the converted text reaches
					// the editor only through this task.
					activity.addTask(proto);
        		}
        	}
        	return true;	  
        }
        	 
        case selectAllId:
        	
        	// After the platform selects all, the break leads to return false.
        	super.onTextContextMenuItem(id);
        	break;

        case copyId:
        {	
        	// The platform copies the selection first; the clipboard text is then rewritten. The
        	// spans are parsed from the whole memo, and placeholders are matched against the
        	// copied text.
        	super.onTextContextMenuItem(id);
        	
        	CharSequence msgText = clipboard.getText();
        	if (msgText != null) {
        		String copyText = msgText.toString();

        		Memorandum memorandum = memoView.getMemo();

				ChatMsgViewData msgViewData = new ChatMsgViewData(app);
				msgViewData.setPlainText(memorandum.getContent());
				msgViewData.parseSpanData(memorandum.getSpans());
				spanDataList = msgViewData.getSpanList();

				if (spanDataList != null) {
					Iterator<BaseSpanData> iterator = spanDataList.iterator();
					copyText = MemorandumCopyUtil.resolveSpans(app, hashKey, copyText, iterator);
				}

				String newCopyText = MemorandumCopyUtil.resolveImageTags(app, hashKey, copyText);
				copyText = MemorandumCopyUtil.resolveEmoticonTags(app, hashKey, newCopyText);

        		clipboard.setText(copyText);
        	}

        	return true;
        }
        
        case cutId:
        {	
        	// Same rewriting as copy, applied after the platform has cut the selection.
        	super.onTextContextMenuItem(id);
        	
        	CharSequence msgText = clipboard.getText();        	
        	if (msgText != null) {
        		String copyText = msgText.toString();

        		Memorandum memorandum = memoView.getMemo();

				ChatMsgViewData msgViewData = new ChatMsgViewData(app);
				msgViewData.setPlainText(memorandum.getContent());
				msgViewData.parseSpanData(memorandum.getSpans());
				spanDataList = msgViewData.getSpanList();

				if (spanDataList != null) {
					Iterator<BaseSpanData> iterator = spanDataList.iterator();
					copyText = MemorandumCopyUtil.resolveSpans(app, hashKey, copyText, iterator);
				}

				copyText = MemorandumCopyUtil.resolveImageTags(app, hashKey, copyText);
				copyText = MemorandumCopyUtil.resolveEmoticonTags(app, hashKey, copyText);

				clipboard.setText(copyText);
        	}

			return true; 
        }
		}
		// Other menu ids are not passed to the platform.
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * In read-only mode the key listener is null and the clickable movement method handles
	 * touches. Turning editing back on restores the captured handlers and removes the block added
	 * by appendCentered.
	 */
	public void setEditable(boolean editable)
	{
		setCursorVisible(editable);
		if (editable) {
			setMovementMethod(movementMethod);
			setKeyListener(keyListener);
			removeHiddenBlock();
		} else {
			setKeyListener(null);
			setMovementMethod(ClickableMovementMethod.getSharedInstance());
		}
	}
}
