/*
 * Copy manager for quoted chat messages, built either from one message (buildQuoteText, mode 0) or
 * from several (buildQuote through buildMapQuoteText, mode 1). Each entry point sets the shared
 * mode field before calling obtainDisplay, and buildKey, buildDisplay and createQuoteHolder switch
 * on that field. They therefore read params in the layout of whichever entry point ran last.
 * QuoteDataHolder keeps the quoted message references with their counts and comFrom value, and
 * turns into a string array whose layout depends on how many references it holds.
 */
package com.selnotec.main.chatMsg.MsgCopyMgr;

import android.support.annotation.NonNull;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.chatMsg.ChatMsgManager2;
import com.selnotec.main.chatMsg.SpanData.BaseQuoteDataInfo;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.viewData.ChatMsgViewData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QuoteCopyMgr extends BaseCopyMgr
{
    /**
     * Collects one BaseQuoteDataInfo per quoted message plus text, image, face and at counts,
     * comFrom and a byte size; mGBKSize starts at -1, the same value getByteLength returns when it
     * fails.
     */
    public static class QuoteDataHolder extends DataHolder
    {
        private ArrayList<BaseQuoteDataInfo> m_info;
        private int m_textCount;
        private int m_imgCount;
        private int m_faceCount;
        private int m_atCount;
        private int m_comFrom;
        private int mGBKSize;

        public QuoteDataHolder()
        {
            m_info = new ArrayList<>();
            m_textCount = 0;
            m_imgCount = 0;
            m_faceCount = 0;
            m_atCount = 0;
            m_comFrom = 0;
            mGBKSize = -1;
        }

        public void setGBKSize(int size)
        {
            mGBKSize = size;
        }

        public int getGBKSize()
        {
            return mGBKSize;
        }

        void addQuoteDataInfo( BaseQuoteDataInfo info )
        {
            m_info.add( info );
        }

        void setQuoteContentCount( int textCount, int imgCount, int faceCount, int atCount )
        {
            m_textCount = textCount;
            m_imgCount = imgCount;
            m_faceCount = faceCount;
            m_atCount = atCount;
        }

        void setQuoteComFrom(int comFrom)
        {
            m_comFrom = comFrom;
        }

        public ArrayList<BaseQuoteDataInfo> getBaseQuoteInfo()
        {
            return m_info;
        }

        public int getTextCount()
        {
            return m_textCount;
        }

        public int getImgCount()
        {
            return m_imgCount;
        }

        public int getFaceCount()
        {
            return m_faceCount;
        }

        public int getAtCount()
        {
            return m_atCount;
        }

        public int getComFrom()
        {
            return m_comFrom;
        }

        /**
         * One reference gives five entries: "1", fingerprint, chat object name, quote index,
         * comFrom. Otherwise the array has size*2+2 entries: the count, then fingerprint and name
         * pairs, then comFrom. With two references that is six entries; with none it is just "0"
         * and comFrom. Counts and byte size are not written, and a quote index is written only in
         * the single case.
         */
        @Override
        protected String[] getRawData()
        {
            if ( m_info.size() == 1 )
            {
                BaseQuoteDataInfo baseQuoteDataInfo = m_info.get( 0 );

                return new String[]{"1", baseQuoteDataInfo.getFingerprint(), baseQuoteDataInfo.getChatObjName(),
                        String.valueOf( baseQuoteDataInfo.getQuoteIndex() ), String.valueOf(m_comFrom)};
            }

            String src[] = new String[m_info.size() * 2 + 2];
            src[0] = String.valueOf( m_info.size() );
            for ( int i = 0; i < m_info.size(); i ++ )
            {
                BaseQuoteDataInfo baseQuoteDataInfo = m_info.get( i );
                src[i * 2 + 1] = baseQuoteDataInfo.getFingerprint();
                src[i * 2 + 2] = baseQuoteDataInfo.getChatObjName();
            }
            src[m_info.size() * 2 + 1] = String.valueOf( m_comFrom );

            return src;
        }

        /**
         * Reads the layout getRawData writes, with the count in str[0] choosing the branch. For
         * count 0 it returns before reading comFrom. For more than one, each reference gets quote
         * index 0. For any nonzero count, comFrom comes from the last entry, which suits both
         * layouts. An array shorter than the count implies throws ArrayIndexOutOfBoundsException.
         * Counts and byte size keep their constructor defaults.
         */
        @Override
        protected void setRawData( String[] str )
        {
            if ( str == null || str.length <= 0 )
                return;

            int count = Integer.valueOf( str[0] );

            if ( count == 0 )
            {
                return;
            }
            else if ( count == 1 )
            {

                addQuoteDataInfo( new BaseQuoteDataInfo( str[1], str[2], Integer.parseInt( str[3] ) ) );
            }
            else
            {
                for ( int i = 0; i < count; i ++ )
                    addQuoteDataInfo( new BaseQuoteDataInfo( str[i * 2 + 1], str[2 * i + 2], 0 ) );
            }

            setQuoteComFrom( Integer.valueOf( str[str.length - 1] ) );
        }
    }

    /**
     * Selects the params layout for buildKey, buildDisplay and createQuoteHolder: 0 for a single
     * quoted message, 1 for a map of several.
     */
    private int mode = 0;

    @Override
    protected void accumulate(Object holder, CopyStats target) {
        accumulateCounts((QuoteDataHolder) holder, target);
    }

    @Override
    protected Object createHolder(Object[] params) {
        return createQuoteHolder(params);
    }

    /**
     * Passes 2 as the base constructor's third argument, the same number
     * CopyMgrHub.dispatchMessage routes to QuotePacker.
     */
    QuoteCopyMgr(MainApp app){
        super( app, "", 2 );
    }

    /**
     * After key, params are fingerprint, name, id, quote, the four counts and comFrom, which are
     * indices 0 to 8 as mode 0 reads them.
     */
    public String buildQuoteText(String key, String fingerprint, String name, int id, String quote,
                                 int textCount, int imgCount, int faceCount, int atCount,
                                 int comFrom )
    {
        mode = 0;
        return obtainDisplay(key, fingerprint, name, id, quote, textCount,
                imgCount, faceCount, atCount, comFrom);
    }

    /**
     * After key, params are the message-id-to-name map, id, quote, the four counts and comFrom,
     * which are indices 0 to 7 as mode 1 reads them.
     */
    private String buildMapQuoteText(String key, HashMap<String, String> map, int id, String quote,
                                     int textCount, int imgCount, int faceCount, int atCount,
                                     int comFrom )
    {
        mode = 1;
        return obtainDisplay(key, map, id, quote, textCount, imgCount, faceCount, atCount, comFrom );
    }

    /**
     * Mode 0 joins fingerprint and id: fingerprint "abc" and id 3 give "abc,3". Mode 1 lists each
     * map key followed by a comma, then the id. Keys m1 and m2 with id 0 give "m1,m2,0" or
     * "m2,m1,0", since HashMap iteration order is unspecified. Any other mode yields an empty key.
     */
    @Override
    protected String buildKey(Object... params) {
        String key = "";
            switch (mode) {
                case 0:
                    key = params[0] + "," + params[2];
                    break;
                case 1:
                    StringBuilder keyBuilder = new StringBuilder();
                    HashMap<String, String> map = ((HashMap<String, String>) params[0]);
                    for (String keyS : map.keySet()) {
                        keyBuilder.append(keyS).append(",");
                    }
                    keyBuilder.append(params[1]);
                    key = keyBuilder.toString();
                    break;
                default:
                    break;
            }

        return key;
    }

    @Override
    protected String buildDisplay(Object... params) {
        String text = "";
        switch (mode)
        {
            case 0:
                // The preview converts face tags, trims, turns newlines into spaces and square
                // brackets into parentheses, then keeps at most five characters. "hello world"
                // becomes "hello..", while "hi" stays "hi".
                String quote = (String) params[3];
                quote = ChatMsgViewData.replaceFaceTags(app, quote);
                quote = quote.trim().replaceAll("\n", " ").replaceAll("\\[", "(").replaceAll("\\]", ")");
                if (quote.length() > 5) {
                    quote = quote.substring(0, 5) + "..";
                }

                // Takes a new suffix from consumeSuffix(true) on every pass until isDisplayKnown
                // returns false for the text.
                do {
                    text = String.format("", quote, consumeSuffix(true));
                } while (isDisplayKnown(text));
                break;
            case 1:
                // Mode 1 ignores the quote text and varies only the suffix.
                do {
                    text = String.format("", "", consumeSuffix(true));
                } while (isDisplayKnown(text));
                break;
            default:
                break;
        }

        return text;
    }

    /**
     * Mode 0 stores one reference with the given index. Mode 1 stores one reference per map entry,
     * with key and value as the first two constructor arguments and index 0. Both record the byte
     * length of the quote text. Any other mode returns an empty holder.
     */
    protected QuoteDataHolder createQuoteHolder( Object... params )
    {
        QuoteDataHolder holder = new QuoteDataHolder();
        switch (mode)
        {
            case 0:
                holder.addQuoteDataInfo(new BaseQuoteDataInfo( (String)params[0], (String)params[1], (int)params[2]));
                holder.setQuoteContentCount((int)params[4], (int)params[5], (int)params[6], (int)params[7] );
                holder.setQuoteComFrom((int)params[8]);
                holder.setGBKSize(getByteLength((String)params[3]));
                break;
            case 1:
                HashMap<String, String> map = (HashMap<String, String>) params[0];
                for (Map.Entry<String, String> entry : map.entrySet())
                {
                    holder.addQuoteDataInfo(new BaseQuoteDataInfo( entry.getKey(), entry.getValue(), 0));
                }
                holder.setQuoteContentCount((int)params[3], (int)params[4], (int)params[5], (int)params[6]);
                holder.setQuoteComFrom((int)params[7]);
                holder.setGBKSize(getByteLength((String)params[2]));
                break;
            default:
                break;
        }

        return holder;
    }

    /**
     * Returns the number of bytes getBytes produces for text. If getBytes throws
     * UnsupportedEncodingException, it logs and returns -1, the holder's unset value.
     */
    private static int getByteLength(@NonNull String text)
    {
        try
        {
            return text.getBytes("").length;
        }
        catch(UnsupportedEncodingException e)
        {
            AppLogger.logError("get Bytes from text error");
        }

        return -1;
    }

    protected void accumulateCounts( QuoteDataHolder holder, BaseCopyMgr.CopyStats target)
    {
        // One quote counts as one plain item, however many messages it references.
        target.plainCount ++;
        target.plainLength += target.plainLength;

        target.imageCount += target.imageCount;
        target.faceCount += target.faceCount;
        target.emojiCount += target.emojiCount;

        target.nameCardCount += target.nameCardCount;
    }

    /**
     * Walks chatMsgList in index order, mapping each message id to the sender's display name and
     * appending plain texts with no separator, so "ab" and "cd" become "abcd". The first four
     * entries of countSpans are summed as text, image, face and at counts. A repeated message id
     * keeps only the last sender name, but its text and counts are still added. The result comes
     * from buildMapQuoteText with id 0 and the manager's getLastHashKey as key.
     */
    public String buildQuote(BaseActivity activity, HashList<String, ChatMsgViewData> chatMsgList, int comFrom)
    {
        HashMap<String, String> map = new HashMap<>();
        StringBuilder text = new StringBuilder();

        ChatMsgManager2 manager2 = activity.getMainApp().getChatMessageManager();
        int textCount = 0;
        int imageCount = 0;
        int faceCount = 0;
        int atCount = 0;

        ChatMsgViewData chatMsgViewData;
        for (int i = 0; i < chatMsgList.size(); i ++)
        {
            chatMsgViewData = chatMsgList.getAt(i);
            String senderName = manager2.getDisplayNameWithFlags(activity, chatMsgViewData.getSenderUid(), true, false);
            String plainText = chatMsgViewData.getPlainText();
            int[] o = chatMsgViewData.countSpans();

            map.put(chatMsgViewData.getMsgId(), senderName);
            text.append(plainText);

            textCount += o[0];
            imageCount += o[1];
            faceCount += o[2];
            atCount += o[3];
        }

        return buildMapQuoteText(manager2.getLastHashKey(), map, 0, text.toString(), textCount, imageCount, faceCount, atCount, comFrom);

    }
}
