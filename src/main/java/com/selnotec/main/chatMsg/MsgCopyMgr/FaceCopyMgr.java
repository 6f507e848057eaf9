/*
 * Handles inline face images and emoji in chat text under type 3. convertFaces finds face codes
 * "@!#1&name#!@", registers each name through the overridden obtainDisplay, whose display is the
 * GifSpanData image tag for that file, and swaps the code for a SpannableString carrying the image
 * span. The result then goes through TextAnalysisUtil.spanEmoji. refreshFaces reruns this on an
 * EditText's content and keeps the cursor. The regex matches either a face code or a character
 * from the listed ranges, and countMatches also counts those characters when they contain emoji.
 */
package com.selnotec.main.chatMsg.MsgCopyMgr;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.widget.EditText;

import com.selnotec.main.chatMsg.SpanData.GifSpanData;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.TextAnalysisUtil;

public class FaceCopyMgr extends BaseCopyMgr {

    /**
     * Raw data is the file name alone; the GifSpanData gets its image url and range in
     * newFaceHolder.
     */
    protected static class FaceDataHolder extends DataHolder
    {
        private String m_fileFn = "";
        private MainApp m_app;

        private GifSpanData m_faceSpanData;

        FaceDataHolder(MainApp app)
        {
            m_app = app;
            m_faceSpanData = new GifSpanData( true );
        }

        public void setFileName( String fileName )
        {
            m_fileFn = fileName;
        }
        public String getFileName()
        {
            return m_fileFn;
        }

        GifSpanData getFaceSpanData()
        {
            return m_faceSpanData;
        }

        /**
         * Builds a new SpannableString of the image tag on each call and applies the span to it
         * with m_app, then clears the span state held in m_faceSpanData.
         */
        SpannableString getSpanString()
        {
            String faceStr = m_faceSpanData.getImageTag();
            SpannableString str  = new SpannableString( faceStr );
            m_faceSpanData.applySpan( m_app, str );
            m_faceSpanData.clearSpan();

            return str;
        }

        @Override
        protected String[] getRawData() {
            return new String[]{m_fileFn};
        }

        @Override
        protected void setRawData(String[] rawArray) {
            // Only a one-element array sets the file name.
            if( rawArray.length == 1 )
            {
                m_fileFn = rawArray[0];
            }
        }
    }

    @Override
    protected void accumulate(Object holder, BaseCopyMgr.CopyStats stats)
    {
        // Holder may be null for emoji-only matches; the cast passes null through and the overload
        // only counts.
        accumulate((FaceDataHolder) holder, stats);
    }

    FaceCopyMgr(MainApp app)
    {
        super(app,
                "@!#[1]&[\\w\\$\\#\\=\\.\\-]+#!@|(?:[\ud83c\udf00-\ud83d\uddff]|[\ud83e\udd00-\ud83e\uddff]|[\ud83d\ude00-\ud83d\ude4f]|[\ud83d\ude80-\ud83d\udeff]|[\u2600-\u26ff]\ufe0f?|[\u2700-\u27bf]\ufe0f?|\u24c2\ufe0f?|[\ud83c\udde6-\ud83c\uddff]{1,2}|[\ud83c\udd70\ud83c\udd71\ud83c\udd7e\ud83c\udd7f\ud83c\udd8e\ud83c\udd91-\ud83c\udd9a]\ufe0f?|[#*0-9]\ufe0f?\u20e3|[\u2194-\u2199\u21a9-\u21aa]\ufe0f?|[\u2b05-\u2b07\u2b1b\u2b1c\u2b50\u2b55]\ufe0f?|[\u2934\u2935]\ufe0f?|[\u3030\u303d]\ufe0f?|[\u3297\u3299]\ufe0f?|[\ud83c\ude01\ud83c\ude02\ud83c\ude1a\ud83c\ude2f\ud83c\ude32-\ud83c\ude3a\ud83c\ude50\ud83c\ude51]\ufe0f?|[\u203c\u2049]\ufe0f?|[\u25aa\u25ab\u25b6\u25c0\u25fb-\u25fe]\ufe0f?|[\u00a9\u00ae]\ufe0f?|[\u2122\u2139]\ufe0f?|\ud83c\udc04\ufe0f?|\ud83c\udccf\ufe0f?|[\u231a\u231b\u2328\u23cf\u23e9-\u23f3\u23f8-\u23fa]\ufe0f?)",
                3);
    }

    public String getDisplayFor(String fileName)
    {
        // Faces are registered with an empty owner key.
        return obtainDisplay("", fileName );
    }

    public void refreshFaces( EditText editText, Context ctx )
    {
        if( editText == null || editText.getText() == null )
            return;

        String str = editText.getText().toString();
        // The cursor is read before the text is replaced and restored only if it still fits, since
        // conversion can change the length.
        int sel = editText.getSelectionStart();

        editText.setText("");
        SpannableString sp = new SpannableString( str );
        editText.setText(convertFaces( sp, ctx ));

        if(sel <= editText.length()){
            editText.setSelection(sel);
        }
    }

    public SpannableString convertFaces( SpannableString str, Context ctx )
    {
        String text = str.toString();
        if( str.length() <= 0 )
        {
            return str;
        }

        SpannableStringBuilder ss = new SpannableStringBuilder(str);

        // Same as the face code at the start of the regex; offset 5 skips it, and tailOffset is
        // the length of "#!@".
        final String faceIdentifier = "@!#1&";
        final int offset = faceIdentifier.length();
        final int tailOffset = 3;
        int start = 0;
        int end   = 0;
        int idx   = 0;
        int tail  = 0;
        boolean done = false;

        // Example: "hi@!#1&smile.gif#!@" gives start 2 and tail 16, and no other start marker lies
        // before 16. So end is 19, the name is "smile.gif", [2,19) is replaced, and because end
        // equals the length the loop stops.
        while(!done)
        {
            start = text.indexOf( faceIdentifier, idx );
            tail  = text.indexOf( "#!@", tail );

            if(start == -1 || tail == -1){
                break;
            }
            else if(tail < start){
                // An end marker before the start marker is skipped; the next end search begins
                // past this start marker.
                tail = start + offset + 1;
            }
            else{ // 找到了左右标识符号,现在需要验证在这两个对符号之间没有其他标识符号
                // Another start marker before tail means this code does not close; scanning
                // restarts from that inner marker.
                int temp = text.indexOf( faceIdentifier, start+offset+1 );
                if(temp == -1 || temp > tail){
                    end = tail+tailOffset;
                    String fileName = text.substring( start + offset, tail );
                    SpannableString sp = getSpan( getDisplayFor(fileName));
                    if(sp!= null){
                        ss.replace(start, end, sp);
                    }
                    // The next start search begins just past this marker and the end search just
                    // past this code.
                    idx = start + offset + 1; tail = end + 1;
                }else{
                    if( temp < tail ){//有交叉的情况,从下一个标识符号开始
                        idx = temp;//新的起点
                    }
                    //else 永远不可能==tail, 因为两种标识符号的首字符不同
                    continue; // 立即开始下一个循环
                }
            }

            // Stops once a replacement reaches the end of the text; otherwise the loop ends when
            // either indexOf returns -1.
            if( end == text.length() )
            {
                done = true;
            }
        }

        return TextAnalysisUtil.spanEmoji( ss, ctx );
    }

    @Override
    protected String obtainDisplay(String ownerKey, Object... objs)
    {
        String key = buildKey( objs );
        FaceDataHolder holder = (FaceDataHolder)dataByKey.get(key);
        if( holder != null )
        {
            return ((DataHolder)holder).getDisplayString();
        }

        holder = newFaceHolder(objs);
        String display = holder.getFaceSpanData().getImageTag();
        holder.setDisplayString( display );
        holder.setOwnerHashkey(ownerKey);

        dataByKey.putLast( key, holder );
        keyByDisplay.putLast( display, key );
        return display;
    }

    @Override
    protected String buildKey(Object... objs) {
        return (String)objs[0];
    }

    @Override
    protected String buildDisplay(Object... objs) {
        return "";
    }

    protected FaceDataHolder newFaceHolder(Object... objs)
    {
        FaceDataHolder holder = new FaceDataHolder(app);
        GifSpanData sd = holder.getFaceSpanData();
        String fn = (String)objs[0];
        sd.setImageUrl( fn );
        // The range spans the whole tag, so getSpanString covers the entire string.
        sd.setRange(0, sd.getImageTag().length());
        return holder;
    }

    protected void accumulate(FaceDataHolder holder, BaseCopyMgr.CopyStats stats)
    {
        stats.faceCount++;
    }

    public SpannableString getSpan( String displayStr )
    {
        // Returns null when the display is not registered.
        FaceDataHolder faceHolder = (FaceDataHolder)getHolder( displayStr );
        if( faceHolder == null )
        {
            return null;
        }
        return faceHolder.getSpanString();
    }

    @Override
    protected Object createHolder(Object[] objs) {
        return newFaceHolder( objs );
    }
}
