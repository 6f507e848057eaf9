/*
 * Turns a pipe-separated style string into Android spans over a whole string, and cuts laid-out
 * text to a maximum line count with "..." at the end. Subclasses must call init with a paint and a
 * width before ellipsize can measure anything; until then ellipsize returns its input unchanged.
 * parse is left to subclasses, which can build their result with applyStyle and ellipsize. Spans
 * are only added where the style differs from the defaults held in the fields: dark gray, not
 * bold, not italic.
 */
package com.selnotec.main.chatMsg.parsers.styles;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.selnotec.main.misc.PinyinHelper;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public abstract class SpanStyler
{
  private TextPaint paint = null;
  private int width = 0;
  private int defaultColor = Color.parseColor("#333333");
  private boolean bold = false;
  private boolean italic = false;

  protected void init(TextPaint paint, int width) {
    this.paint = paint;
    this.width = width;
  }

  public abstract CharSequence parse(Context paramContext, int paramInt, JSONObject paramJSONObject)
    throws Exception;

  /**
   * Expects exactly six fields. Field 2 is bold, field 3 underline and field 4 italic, each on
   * only when it is "1". Field 5 is a color with or without a leading '#'. Fields 0 and 1 are not
   * read. String.split drops trailing empty fields, so "a|b|1|0|0|" gives five fields and returns
   * null. Example: "a|b|1|0|1|ff0000" differs from the default color, so it gives a
   * ForegroundColorSpan and then StyleSpan(3). A bad color throws before any span is built, so the
   * catch returns null.
   */
  private List<Object> parseSpans(String styleStr)
  {
    if (styleStr == null) {
      return null;
    }

    String[] segs = styleStr.split("\\|");
    if ((segs == null) || (segs.length != 6)) {
      return null;
    }

    List<Object> spans = null;
    try {
      segs[5] = (segs[5].startsWith("#") ? segs[5] : "#" + segs[5]);
      int color = Color.parseColor(segs[5]);
      boolean bold = segs[2].equals("1");
      boolean underline = segs[3].equals("1");
      boolean italic = segs[4].equals("1");

      if (color != this.defaultColor) {
        spans = new LinkedList<>();
        spans.add(new ForegroundColorSpan(color));
      }

      if ((bold != this.bold) || (italic != this.italic)) {
        if (spans == null) {
          spans = new LinkedList<>();
        }
        // The values are Typeface constants: 0 normal, 1 bold, 2 italic, 3 bold-italic. The
        // starting 2 covers the italic-only case that the chain below leaves untouched.
        int sytle = 2;
        if ((bold) && (italic))
          sytle = 3;
        else if (bold)
          sytle = 1;
        else if (!italic) {
          sytle = 0;
        }
        spans.add(new StyleSpan(sytle));
      }

      if (underline) {
        if (spans == null) {
          spans = new LinkedList<>();
        }
        spans.add(new UnderlineSpan());
      }
    } catch (Exception e) {
    }

    return spans;
  }

  /**
   * Empty or null text gives "". Text with no differing style comes back as the plain String.
   * Otherwise every span covers the full text.
   */
  protected CharSequence applyStyle(String text, String styleStr) {
    if (TextUtils.isEmpty(text)) {
      return "";
    }

    List<Object> spans = parseSpans(styleStr);
    if ((spans == null) || (spans.size() == 0)) {
      return text;
    }

    SpannableString spanString = new SpannableString(text);
    for (Object span : spans) {
      // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted later at either edge does not
      // take the style.
      spanString.setSpan(span, 0, text.length(), 33);
    }

    return spanString;
  }

  protected CharSequence ellipsize(Context context, CharSequence content, int maxLine)
  {
    // Integer.MAX_VALUE means no limit. Zero or a negative count yields "".
    if (maxLine == 2147483647) {
      return content;
    }
    if (maxLine <= 0) {
      return "";
    }

    if ((this.width <= 0) || (this.paint == null)) {
      return content;
    }
    StaticLayout layout = buildLayout(content);
    if (layout.getLineCount() <= maxLine) {
      return content;
    }

    // If the character right after line maxLine-1 is a newline, the cut starts at the end of that
    // line; otherwise it starts at the end of the next line.
    int end = content.charAt(layout.getLineEnd(maxLine - 1)) == '\n' ? layout.getLineEnd(maxLine - 1) : layout.getLineEnd(maxLine);

    int start = layout.getLineStart(maxLine - 1);
    // Drops one character at a time until the last kept line plus "..." lays out on a single line.
    // Example: with maxLine 2, start is the first offset of line index 1.
    while ((end > start) && (buildLayout(new SpannableStringBuilder(content.subSequence(start, end)).append("...")).getLineCount() > 1))
    {
      end--;
    }

    // Before the dots are appended, one more character is removed when the last kept one is wide
    // according to PinyinHelper, and three otherwise.
    end = PinyinHelper.isWideChar(content.charAt(end - 1)) ? end - 1 : end - 3;

    SpannableStringBuilder builder = new SpannableStringBuilder(content.subSequence(0, end));
    builder.append("...");
    return builder;
  }

  /**
   * Uses the paint and width from init, line spacing multiplier 1.0, no extra spacing and no font
   * padding.
   */
  private StaticLayout buildLayout(CharSequence content) {
    return new StaticLayout(content, this.paint, this.width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
  }
}
