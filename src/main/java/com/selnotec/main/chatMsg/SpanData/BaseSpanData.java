/*
 * Abstract base for one styled piece of a chat message. Each subclass keeps its own payload, while
 * this class keeps the type code, the character range and the display adjustments: reversal, fixed
 * end, trimming and padding. toBytes writes a header of type, start and end as shorts, then the
 * subclass fields from writeTo. fromBytes picks a subclass by the leading type code, and
 * loadFromBytes reads the same header back before calling readFrom. applySpan builds the span
 * object lazily through createSpanObject and attaches it over the adjusted range.
 */
package com.selnotec.main.chatMsg.SpanData;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.WindowManager;

import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.SimpleBuffer;
import com.selnotec.main.view.LongChatView;

//定义基类用于表示消息体中不同的内容
public abstract class BaseSpanData {
	/**
	 * Type code written first by toBytes; fromBytes switches on it to choose which subclass to
	 * construct.
	 */
	private int type = -1;
	private int start = -1;
	private int end = -1;
	/**
	 * Cached result of createSpanObject. It stays null while creation returns null, so getSpan
	 * retries on each call until creation succeeds or clearSpan resets it.
	 */
	private Object span = null;
	private boolean selected = false;
	/**
	 * When set, a span that implements LongChatView.ActionListener gets onAction from
	 * setRecycleOnUse(true) and from every later getSpan call.
	 */
	private boolean recycleOnUse = false;
	private int fixedPosition = -1;
	private boolean fixedFlag = false;
	private boolean reversed = false;
	private int reverseOffset = 0;
	private boolean trimmed = false;
	/**
	 * Maximum visible length that getSpanEnd applies when trimmed is set.
	 */
	private int trimWidth = 400;
	private int padding = 0;
	private boolean visible = true;

	BaseSpanData(int type){
		this.type = type;
	}
	
	public boolean isVisible() { return visible; }
	public void setVisible(boolean v) { visible = v; }
	
	public void setTrimmed(boolean b){
		trimmed = b;
	}

	public void setTrimWidth(int width){
		trimWidth = width;
	}
	
	public void setReverseOffset(int reverseOffset){
		this.reverseOffset = reverseOffset;
	}
	
	public void setReversed(boolean reversed){
		this.reversed = reversed;
	}
	
	public int getEnd(){
		return end;
	}
	
	public int getStart(){
		return start;
	}

	public void setRange(int start, int end){
		this.start = start;
		this.end = end;
	}
	
	public int getType(){
		return type;
	}
	
	/**
	 * Reversal shifts the start back by reverseOffset, and padding is added in both cases. For
	 * example, start 20, reverseOffset 5 and padding 2 give 17 when reversed and 22 otherwise.
	 */
	public int getSpanStart(){
		if (reversed){
			return start - reverseOffset + padding;
		} 
		return start + padding;
	}
	
	public void setFixedPosition(boolean fixedFlag, int fixedPosition){
		this.fixedFlag = fixedFlag;
		this.fixedPosition = fixedPosition;
	}
	
	/**
	 * A fixed position overrides both reversal and trimming. Trimming subtracts (end - start -
	 * trimWidth), which leaves start + trimWidth: start 10, end 500 and trimWidth 400 give 410,
	 * then reverseOffset is subtracted if reversed, and padding is added.
	 */
	public int getSpanEnd(){
		if (fixedFlag){
			return fixedPosition + padding;
		} 
		int reverseEnd = end;
		if (reversed){
			reverseEnd -= reverseOffset;
		}
		if (trimmed){
			reverseEnd -= (end - start - trimWidth);
		}
		return reverseEnd + padding;
	}
	
	/**
	 * The header is type, start and end as shorts, followed by the subclass fields; loadFromBytes
	 * must read them in this same order.
	 */
	public byte[] toBytes(){
		SimpleBuffer buffer = new SimpleBuffer();
		buffer.writeShort(type);
		buffer.writeShort(start);
		buffer.writeShort(end);
		writeTo(buffer);
		return buffer.toByteArray();
	}
	
	/**
	 * Starts from byte zero, so it rereads the type that fromBytes already consumed, then leaves
	 * the buffer at the subclass fields for readFrom.
	 */
	private void loadFromBytes(byte[] data){
		SimpleBuffer buffer = new SimpleBuffer(data);
		type = buffer.readShort();
		start = buffer.readShort();
		end = buffer.readShort();
		readFrom(buffer);
	}
	
	public boolean isSpecial(){
		return false;
	}
	
	/**
	 * Creates the span lazily. With recycleOnUse set, a listener span gets onAction on every call,
	 * not only the first.
	 */
	public Object getSpan(MainApp app){
		if (span == null){
			span = createSpanObject(app);
		}
		if (recycleOnUse && span != null && span instanceof LongChatView.ActionListener){
			LongChatView.ActionListener al = (LongChatView.ActionListener)span;
			al.onAction();
		}
		return span;
	}
	
	/**
	 * An out-of-range start or end is caught and printed, so the message renders without this span
	 * instead of failing.
	 */
	public void applySpan(MainApp app, SpannableString span){
		if (this.span == null){
			getSpan(app);
		}
		try {
			span.setSpan(this.span, getSpanStart(), getSpanEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (IndexOutOfBoundsException ex){
			ex.printStackTrace();
		}
	}
	
	public void clearSpan(){
		this.span = null;
	}

	abstract protected void writeTo(SimpleBuffer buffer);
	abstract protected void readFrom(SimpleBuffer buffer);
	abstract protected Object createSpanObject(MainApp app);
	
	/**
	 * An unknown type code leaves bsd null and the method returns null, so callers must check the
	 * result.
	 */
	public static BaseSpanData fromBytes(byte[] data){
		BaseSpanData bsd = null;
		SimpleBuffer buffer = new SimpleBuffer(data);
		switch (buffer.readShort()){
		case 0:
			bsd = new GifSpanData(false);
			break;
		case 1:
			bsd = new ImageSpanData();
			break;
		case 2:
			bsd = new VoiceSpanData();
			break;
		case 3:
			bsd = new SelectableTextSpanData();
			break;
		case 4:
			bsd = new ReferenceSpanData();
			break;
		case 5:
			bsd = new CallSpanData();
			break;
		case 7:
			bsd = new CardSpanData2();
			break;
		case 10:
			bsd = new GrayTextSpanData();
			break;
		case 12:
			bsd = new UnderlineTextSpanData();
			break;
		case 13:
			bsd = new BoldSpanData();
			break;				
		case 14:
			bsd = new CardSpanData3();
			break;
		case 15:
			bsd = new LocationSpanData();
			break;
		case 16:
			bsd = new ReplySpanData();
			break;
		case 17:
			bsd = new SizedSpanData();
			break;
		case 18:
			bsd = new AppSpanData();
			break;
		case 19:
			bsd = new CardSpanData();
			break;
		case 20:
			bsd = new VoiceSpanData2();
			break;
		case 26:
			bsd = new EmoticonSpanData();
			break;
		case 21:
			bsd = new ListSpanData();
			break;
		case 23:
			bsd = new OfficeAssistantSpanData();
			break;
		case 24:
			bsd = new VideoSpanData();
			break;
		case 25:
			bsd = new AudioSpanData();
			break;
		case 27:
			bsd = new FileSpanData();
			break;
		}
		if (bsd != null){
			bsd.loadFromBytes(data);
		}
		
		return bsd;
	}
	
	public void setSelected(boolean selected){
		this.selected = selected;
	}
	
	/**
	 * Package-private so that subclasses in this package can vary their rendering by selection, as
	 * VoiceSpanData does when picking its icon.
	 */
	boolean isSelected(){
		return selected;
	}
	
	/**
	 * Returns 13, or 15 when the default display is wider than 480 pixels; without a WindowManager
	 * it returns 13.
	 */
	public static int getDisplayType(Context c) {
		int type = 13;
		//对其它屏幕放大
		WindowManager wm = (WindowManager)c.getSystemService(Context.WINDOW_SERVICE);
		if (wm == null){
			return type;
		}
		
		int width = wm.getDefaultDisplay().getWidth();
		if (width > 480){
			type = 15;
		}
		return type;
	}

	/**
	 * Turning the flag on fires onAction at once if a listener span already exists.
	 */
	public void setRecycleOnUse(boolean reco){
		recycleOnUse = reco;
		if (recycleOnUse && span != null && span instanceof LongChatView.ActionListener){
			LongChatView.ActionListener al = (LongChatView.ActionListener)span;
			al.onAction();
		}
	}

	public void setPadding(int padding){
		this.padding = padding;
	}
}
