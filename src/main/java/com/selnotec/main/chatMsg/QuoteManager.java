/*
 * Keeps bracketed 引用 placeholders whole inside a CCEditText. Registered quotes live in a HashList
 * keyed by the exact placeholder text. adjustSelection compares each new selection with the
 * previous one and pushes edges out of any placeholder, findQuoteSpan maps a selection onto the
 * registered placeholders it touches, and stripQuotes swaps registered placeholders for encoded
 * segment keys. setEditText must come first, since removeQuote and adjustSelection give false or
 * null without it.
 */
package com.selnotec.main.chatMsg;

import com.selnotec.main.chatMsg.SpanData.SegmentSpanData;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.widget.CCEditText;

import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuoteManager
{
	/**
	 * trimQuotes cuts the list down to this many entries.
	 */
	private final int FILTER_LIMIT = 11;
	
	private MainApp mainApp;
	private CCEditText editText;
	private HashList<String, SegmentSpanData> quotes;
	private HashSet<String> names;
	/**
	 * The previous [start, end] pair seen by adjustSelection, starting at {0, 0}. Movement
	 * direction is judged against it.
	 */
	private int[] selection;
	
	public QuoteManager(MainApp mainApp)
	{
		this.mainApp = mainApp;
		editText = null;
		quotes = new HashList<String, SegmentSpanData>();
		names = new HashSet<String>();
		selection = new int[]{0, 0};
	}
	
	public void setEditText(CCEditText editText)
	{
		this.editText = editText;
	}
	
	private SegmentSpanData findQuote(String name)
	{
		if(name == null)
			return null;
		
		return quotes.get(name);
	}
		
	/**
	 * Removes entries from the front until at most 11 remain; for example, 14 entries lose 3. With
	 * 11 or fewer, removeCount is not positive and the loop does nothing.
	 */
	public void trimQuotes()
	{
		AppLogger.logDebug("QuoteMgr, cleanInvalidQuote, oriSize=" + quotes.size() + ", maxSize=" + FILTER_LIMIT);
		int removeCount = quotes.size() - FILTER_LIMIT;
		for (int i = 0; i < removeCount; i++)
			quotes.removeFirst();
	}
	
	/**
	 * After the key is dropped, the filter limits are recomputed as 50 minus each remaining
	 * quote's end and 30000 minus each remaining quote's begin. For example, one remaining quote
	 * at begin 4, end 9 gives updateFilter(41, 29996).
	 */
	public boolean removeQuote(String key)
	{			
		if(editText == null || key == null)
			return false;
		
		SegmentSpanData spanData = quotes.get(key);
		AppLogger.logDebug("QuoteMgr, removeQuote, name=" + key + ", spanData=" + (spanData == null ? "null" : spanData.toString()));
		
		if (spanData == null)
			return false;
		quotes.remove(key);
		
		int maxContent = 50;
		int maxSize = 30000;
		for (int i = 0; i < quotes.size(); i++)
		{
			SegmentSpanData ssd = quotes.getAt(i);
			maxContent -= ssd.getEnd();
			maxSize -= ssd.getBegin();
		}
		
		editText.updateFilter(maxContent, maxSize);
		
		return true;
	}
	
	private static final Pattern QUOTE_PATTERN = Pattern.compile("\\[引用：[^\\]]+?\\]", Pattern.CASE_INSENSITIVE);
	/**
	 * The start snaps to the begin of the first registered placeholder containing selectionStart,
	 * and the end to the end of the one containing selectionEnd. An unmatched side keeps its
	 * selection value, and the second entry is then reduced by selection length plus one. For
	 * example, a 6-character placeholder at 2..8 with both positions at 4 gives {2, 7}.
	 */
	public int[] findQuoteSpan(CharSequence strBuffer, int selectionStart, int selectionEnd)
	{			
		if (quotes.size() == 0)
			return null;
		
		Matcher matcher = QUOTE_PATTERN.matcher(strBuffer);		
		int mappedStart = -1, mappedEnd = -1;
		while (matcher.find())
		{
			String quote = matcher.group();
			SegmentSpanData spanData = findQuote(quote);
			if (spanData == null)
				continue;
			
			int begin = matcher.start();
			int end = matcher.end();
						
			if (mappedStart == -1 && (begin <= selectionStart && selectionStart < end))
				mappedStart = begin;
			
			if (mappedEnd == -1 && (begin <= selectionEnd && selectionEnd < end))
				mappedEnd = end;
		}
				
		if (mappedStart == -1 && mappedEnd == -1)
			return null;
		if (mappedStart == -1)
			mappedStart = selectionStart;
		if (mappedEnd == -1)
			mappedEnd = selectionEnd;
		
		int[] array = { mappedStart, mappedEnd - (selectionEnd - selectionStart + 1) };
		// Null when the mapping adds nothing beyond the selection itself, or when the range is
		// empty or ends at or before 0.
		if ((mappedStart == selectionStart) && (mappedEnd == selectionEnd + 1) 
				|| (array[0] >= array[1] || array[1] <= 0))
			return null;
		
		return array;
	}
	
	/**
	 * Stores the request as the previous selection before adjusting, so the next call measures
	 * direction from it. The edit text is moved, and the pair returned, only when the result
	 * differs from the request.
	 */
	public int[] adjustSelection(int[] newSelection)
	{
		//format [start, stop]
		if(editText == null || newSelection == null || newSelection.length != 2)
			return null;
		
		int[] oldSelection = selection;
		selection = newSelection;
		int[] result = adjustForQuotes(oldSelection[0], oldSelection[1], newSelection[0], newSelection[1]);
		if (result != null)
			selection = result;
		
		if (!(selection[0] == newSelection[0] && selection[1] == newSelection[1]))
		{
			editText.setSelection(selection[0], selection[1]);
			return selection;
		}
		
		return null;
	}
	
	/**
	 * goLeft means the start did not move right, and goRight means the end did not move left.
	 * Every placeholder is checked, whether registered or not. A collapsed cursor inside a
	 * placeholder jumps to its begin when moving left and to its end otherwise. For example, with
	 * a placeholder at 2..8, a cursor moving from 9 to 5 lands at 2, and one moving from 1 to 5
	 * lands at 8.
	 */
	private int[] adjustForQuotes(int lastSelectionStart, int lastSelectionEnd, int selectionStart, int selectionEnd)
	{
		if(quotes.size() == 0 || editText == null)
			return null;

		String inputStr = editText.getEditableText().toString();
		
		boolean hasSelection = selectionStart != selectionEnd;
		
		boolean goLeft = lastSelectionStart >= selectionStart;
		boolean goRight = lastSelectionEnd <= selectionEnd;
		
		int[] newEdge = {selectionStart, selectionEnd};
		
		Matcher matcher = QUOTE_PATTERN.matcher(inputStr);
		while (matcher.find())
		{	
			int begin = matcher.start();
			int end = matcher.end();	
		
			//edges overlap and the quote is not fully covered by the selection
			if(newEdge[0] < end && newEdge[1] > begin && (newEdge[0] > begin || newEdge[1] < end))
			{
				if (hasSelection)
				{
					//left boundary in range 
					if(begin < newEdge[0])
					{
						if (goLeft)
						{
							newEdge[0] = begin;	
						}
						else
						{
							// The start moved right into the placeholder, so it jumps to end. An
							// end still inside is pulled along, collapsing the selection there.
							if(newEdge[1] < end)
							{
								newEdge[0] = end;
								newEdge[1] = end;
							}
							else
							{
								newEdge[0] = end;
							}
						}
					}
							
					//right boundary in range
					if(end > newEdge[1])
					{
						if (goRight)
							newEdge[1] = end;
						else
						{
							// Shrinking from the right drops the placeholder: the end returns to
							// begin, and a start inside is pulled back too.
							if(newEdge[0] > begin)
								newEdge[0] = begin;
							newEdge[1] = begin;
						}
					}			
				}
				else
				{
					//no selection area: move cursor to a quote boundary
					if(goLeft)
					{
						newEdge[0] = begin;
						newEdge[1] = begin;
					}
					else
					{
						newEdge[0] = end;
						newEdge[1] = end;
					}
				}
			}
				
		}
		
		if(newEdge[0] == selectionStart && newEdge[1] == selectionEnd)
			return null;
		
		return newEdge;		
	}	
	
	/**
	 * The matcher scans the original string while input is rebuilt, so offset tracks the length
	 * change so far. For example, a 6-character placeholder replaced by a 10-character key gives
	 * offset 4, and a later match at 12..18 is cut at 16..22. Unregistered placeholders stay as
	 * they are.
	 */
	public String stripQuotes(String input)
	{
		if (input == null)
			return "";
		
		Pattern p = QUOTE_PATTERN;		
		Matcher matcher = p.matcher(input);
		
		int offset = 0;
		while (matcher.find())
		{	
			String name = matcher.group();
			SegmentSpanData spanData = findQuote(name);
			if (spanData == null)
				continue;
			
			String segKey = spanData.getEncodedKey();
			int begin = matcher.start();
			int end = matcher.end();
		
			String prefix = input.substring(0, begin + offset);
			String postfix = input.substring(end + offset);					
			
			input = prefix + segKey + postfix; //inject segmentKey
			offset += (segKey.length() - name.length());
		}
		
		return input;
	}
		
	/**
	 * True on any placeholder text, registered or not.
	 */
	public boolean hasQuote(String input)
	{
		Pattern p = QUOTE_PATTERN;
		Matcher matcher = p.matcher(input);		
			
		return matcher.find();
	}
}
