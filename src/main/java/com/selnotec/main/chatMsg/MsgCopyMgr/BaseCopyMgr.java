/*
 * Keeps, for one message data type, a registry that pairs placeholder strings shown in the chat
 * input with holder objects carrying the real data, and uses one regex to find those placeholders
 * in text. obtainDisplay registers a holder under a key built from its arguments and indexes it
 * both by key and by display string. getHolder then walks display to key to holder, and the text
 * methods adjustRange, countMatches, replaceKeys and collectMatches act only on regex matches that
 * resolve through that chain. replaceKeys rewrites placeholders into strings built by packSpanStr,
 * and parseSpanStr reads that layout back. save and restore persist both maps, and removeStale
 * prunes entries and saves when the dirty flag is set.
 */
package com.selnotec.main.chatMsg.MsgCopyMgr;

import android.content.Context;
import android.support.annotation.NonNull;

import com.selnotec.main.chatMsg.MsgCounts;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TextAnalysisUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subclasses supply key, display and holder construction plus per-holder counting; T is cast to
 * DataHolder in obtainDisplay and replaceKeys, so holders must extend it.
 */
public abstract class BaseCopyMgr<T> {
    protected abstract String buildKey(Object... objs);
    protected abstract String buildDisplay(Object... objs);
    protected abstract T createHolder(Object... objs);
    /**
     * holder can be null: countMatches passes null for FaceCopyMgr matches that contain emoji but
     * have no registered holder.
     */
    protected abstract void accumulate(T holder, CopyStats stats);

    /**
     * Read for the user index in save's file names, and passed as the Context when removeStale
     * saves.
     */
    MainApp app;
    HashList<String,T> dataByKey; //由key做索引
    /**
     * Values here are keys into dataByKey, so the two maps are added to and removed from together,
     * as obtainDisplay and removeStale do.
     */
    HashList<String,String>  keyByDisplay; // 由显示字符串，做索引
    private String suffix;
    private String pattern; //对所有数据均有效的匹配字符串
    private int type;//MsgData中与copy相关的几种类型
    /**
     * Set when the base obtainDisplay adds an entry or removeStale drops one; save itself does not
     * reset it, only removeStale and clear do.
     */
    private boolean dirty = false;

    /**
     * Tallies of matched placeholders filled by accumulate and countMatches; add sums every field
     * of another instance into this one.
     */
    static public class CopyStats
    {
        int plainCount = 0;
        int plainLength = 0;
        public int imageCount = 0;
        public int faceCount = 0;
        int emojiCount = 0;
        int nameCardCount = 0;
        public int totalLength = 0;

        public void add(CopyStats cs)
        {
            plainCount+=cs.plainCount;
            plainLength+=cs.plainLength;
            imageCount+=cs.imageCount;
            faceCount+=cs.faceCount;
            emojiCount+=cs.emojiCount;
            nameCardCount+=cs.nameCardCount;
            totalLength+=cs.totalLength;
        }
    }
    /**
     * Serializable payload base; besides the display and two hash keys, subclasses expose their
     * fields as a string array whose order getRawData and setRawData must share for packSpanStr
     * and parseSpanStr to round-trip.
     */
    static public abstract class DataHolder implements Serializable
    {
        final static String DIVIDE = "\n";
        /**
         * Separates the keys in the packed head line; split treats it as a regex, and it holds no
         * regex metacharacters.
         */
        final static String INNER_DIVIDE = "\t\u202C";//\u202C 为不可见字符
        final private String m_divide = "\n";

        private String m_displayString = "";//显示在编辑框中的字符串
        private String m_ownerHashkey = "";//拥有者的key
        private String m_newerHashkey = "";//最新持有者的key

        abstract protected String[] getRawData();
        abstract protected void setRawData(String aryData[]);

        void setDisplayString(String displayString)
        {
            m_displayString = displayString;
        }

        String getDisplayString()
        {
            return m_displayString;
        }

        void setOwnerHashkey(String hashkey)
        {
            m_ownerHashkey = hashkey;
        }

        public String getOwnerHashkey()
        {
            return m_ownerHashkey;
        }

        void setNewerHashkey(String hashkey)
        {
            m_newerHashkey = hashkey;
        }

        public String getNewerHashkey()
        {
            return m_newerHashkey;
        }

        String packSpanStr(){
            String str[] = getRawData();

            StringBuilder sb = new StringBuilder(m_ownerHashkey+INNER_DIVIDE+m_newerHashkey);
            if( str!= null && str.length !=0 )
            {
                for( String tmp : str )
                {
                    sb.append( "\n" );
                    sb.append( tmp );
                }
            }
            return sb.toString();
        }

        /**
         * Text before the first newline is the head; the rest is split on newlines into raw data.
         * A three-part head is read as display, owner, newer. String.split drops trailing empty
         * strings, so a head with an empty newer key yields one part and leaves both keys as they
         * were, and empty trailing raw fields shorten the array setRawData receives.
         */
        public void parseSpanStr( String str )
        {
            if( str == null || str.length()== 0 )
            {
                return;
            }
            int idx = str.indexOf( '\n' );

            if( idx != -1 )
            {
                String head = str.substring( 0, idx );
                setRawData( str.substring( idx+1 ).split( DIVIDE ) );
                str = head;
            }

            String aryTmp[] = str.split( INNER_DIVIDE );

            if( aryTmp.length == 2 )
            {
                m_ownerHashkey = aryTmp[0];
                m_newerHashkey = aryTmp[1];
            }
            else if( aryTmp.length == 3 )
            {
                m_displayString = aryTmp[0];
                m_ownerHashkey = aryTmp[1];
                m_newerHashkey = aryTmp[2];
            }
        }
    }

    /**
     * type labels the save file names, the entries from findMatchRanges and the keys from
     * replaceKeys.
     */
    protected BaseCopyMgr(MainApp app,String pattern, int type)
    {
        this.app = app;
        this.pattern = pattern;
        this.type = type;
        dataByKey = new HashList<String, T>();
        keyByDisplay = new HashList<String, String>();
        suffix = "\u202C";
    }

    /**
     * Only memory is reset; saved files stay as they are.
     */
    public void clear()
    {
        dataByKey.clear();
        keyByDisplay.clear();
        suffix = "\u202C";
        dirty = false;
    }

    protected boolean isDisplayKnown(String display)
    {
        return  keyByDisplay.containsKey(display);
    }

    /**
     * Returns null for a null display, an unknown display, or a key that has no holder.
     */
    public T getHolder(String displayStr)
    {
        if( displayStr == null )
            return null;

        String key = keyByDisplay.get(displayStr);
        if( key == null )
            return null;
        T holder = dataByKey.get(key);
        return holder;
    }

    protected String consumeSuffix(boolean increase)
    {
        String str = suffix;
        if(increase)suffix+="\u202C";
        return str;
    }

    /**
     * An existing key returns its stored display, so registering the same id twice keeps one
     * entry. Otherwise a new holder is stored in both maps with the owner key recorded.
     */
    protected String obtainDisplay(String ownerKey, Object... objs)
    {
        String key = buildKey( objs );
        T holder = dataByKey.get(key);
        if( holder != null )
        {
            return ((DataHolder)holder).getDisplayString();
        }

        String display = buildDisplay( objs );

        holder = createHolder( objs );
        ((DataHolder)holder).setDisplayString( display );
        ((DataHolder)holder).setOwnerHashkey( ownerKey );

        dataByKey.putLast( key, holder );
        keyByDisplay.putLast( display, key );

        dirty = true;
        return display;
    }

    // 区间校正，返回新[start,end]值
    public int[] adjustRange(CharSequence charSequence, int[] range)
    {
        int start, end;
        start = range[0];
        end = range[1];

        if (dataByKey.size() == 0 || pattern == null)
            return range;

        // For each registered match, newStart takes the match start if start lies inside it and
        // newEnd takes the match end if end lies inside it; the first such match wins for each.
        Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = p.matcher(charSequence);

        int newStart = -1, newEnd = -1;
        while(matcher.find()){
            String str = matcher.group();
            T holder = getHolder(str);
            if(holder == null)
                continue;
            int matchStart = matcher.start();
            int matchEnd = matcher.end();
            if (newStart == -1 && matchStart <= start && start < matchEnd)
                newStart = matchStart;
            if (newEnd == -1 && matchStart <= end && end < matchEnd)
                newEnd = matchEnd;
        }

        if (newStart == -1 && newEnd == -1)
            return range;

        if (newStart == -1)
            newStart = start;
        // end counts as inclusive: when it lies in no placeholder, newEnd is end+1 and the
        // subtraction below gives back start.
        if (newEnd == -1)
            newEnd = end + 1;
        int[] newPos = new int[2];
        newPos[0] = newStart;
        // Example: placeholder at [2,8) and range {3,5}: newStart 2, newEnd 8, so the pair is {2,
        // 8-(5-3+1)} = {2,5}.
        newPos[1] = newEnd - (end - start + 1);

        // The new pair is returned only if something moved, its first value is below its second
        // and its second is positive; otherwise the input comes back.
        if ((newPos[0] != start || newEnd != end + 1) && newPos[0] < newPos[1] && newPos[1] > 0)
            return newPos;
        else return range;
    }

    /**
     * Matching ignores case; str null gives all-zero stats. Each counted match also adds its
     * length to totalLength.
     */
    public CopyStats countMatches(String str)
    {
        CopyStats result = new CopyStats();
        if( str == null )
        {
            return result;
        }

        Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = p.matcher(str);
        while(matcher.find()){
            String subStr = matcher.group();
            T holder = getHolder(subStr);
            if(holder != null || (this instanceof  FaceCopyMgr && TextAnalysisUtil.containsEmoji(subStr)))
            {
                accumulate(holder, result);
                result.totalLength+=subStr.length();
            }
        }
        return result;
    }

    /**
     * @return 返回所有关键字的起止位置，不会返回NULL
     */
    public List<MsgCounts> findMatchRanges(CharSequence data)
    {
        List<MsgCounts>matchList = new ArrayList<>();
        if(data == null)
            return matchList;

        // Unlike the other methods this match is case-sensitive and takes every match, registered
        // or not; start goes to setSent, exclusive end to setFailed and the type to setReceived.
        Pattern pattern = Pattern.compile(this.pattern);
        Matcher matcher = pattern.matcher(data);

        while (matcher.find()) {
            MsgCounts m = new MsgCounts();
            m.setSent(matcher.start());
            m.setFailed(matcher.end());
            m.setReceived(type);
            matchList.add(m);
        }
        return matchList;
    }

    public String removeMatches(@NonNull String str)
    {
        // Removes every match, registered or not, using the case-sensitive regex.
        return str.replaceAll(pattern, "");
    }

    /**
     * null gives "" and a null pattern leaves str unchanged; each registered placeholder is
     * swapped for buildTypedKey(type, packSpanStr()) after its holder's newer key is set.
     */
    public String replaceKeys(String str, String newer)
    {
        if( str == null )
            return "";
        if( pattern == null )
            return str;

        // The matcher keeps scanning the original string even after str is reassigned, so chDays
        // maps its positions into the rewritten text: a 6-char placeholder replaced by a 40-char
        // span makes chDays 34, and a later match at 20 lands at 54.
        int chDays = 0;
        Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = p.matcher(str);
        while(matcher.find())
        {
            String subStr = matcher.group();
            int start     = matcher.start();
            int end   = matcher.end();
            T holder = getHolder(subStr);
            if( holder == null)
            {
                continue;
            }

            ((DataHolder)holder).setNewerHashkey(newer);
            String spanStr = CopyMgrHub.buildTypedKey(type, ((DataHolder)holder).packSpanStr() );
            str = str.substring(0, start + chDays) + spanStr + str.substring(end + chDays);
            chDays += spanStr.length() - subStr.length();
        }

        return str;
    }

    /**
     * Writes two files named by a fixed prefix, the type and the current user index; restore finds
     * them only when given that same value as jid.
     */
    public void save( Context ctx )
    {
        HashMap<String, String>displayToKey = new HashMap<String, String>();
        HashMap<String, T>keyToData = new HashMap<String, T>();

        for(String disp : keyByDisplay.keys())
        {
            String key = keyByDisplay.get(disp);
            T holder = dataByKey.get(key);
            displayToKey.put(disp, key);
            keyToData.put(key, holder);
        }

        HolderFileStore.saveObject( ctx, "display_to_key_map" + type +app.getUserViewData().getIndex(),  displayToKey );
        HolderFileStore.saveObject( ctx, "key_to_data" + type +app.getUserViewData().getIndex(),  keyToData );
    }

    /**
     * Entries are added to the current maps without clearing them, and nothing loads unless both
     * files come back non-null. suffix is not advanced, so buildDisplay skips over restored
     * displays by its retry loop.
     */
    public void restore( Context ctx, String jid )
    {
        HashMap<String, String>displayToKey = (HashMap<String, String>)HolderFileStore.loadObject(
                "display_to_key_map" + type +jid, ctx);
        HashMap<String, T>keyToData = (HashMap<String, T>)HolderFileStore.loadObject(
                "key_to_data" + type +jid, ctx);

        if( displayToKey!=null && keyToData!=null)
        {
            for(String disp : displayToKey.keySet())
            {
                String key = displayToKey.get(disp);
                T v = keyToData.get(key);
                keyByDisplay.putLast(disp, key);
                dataByKey.putLast( key, v );
            }
        }
    }

    /**
     * Adds each registered placeholder in order of appearance, repeats included.
     */
    public void collectMatches(List<String> list, String str)
    {
        Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = p.matcher(str);
        while(matcher.find()){
            String subStr = matcher.group();
            T holder = getHolder(subStr);
            if(holder != null)
                list.add(subStr);
        }
    }

    /**
     * A display is kept if it is a key of pendingStrs or an element of chooseStrs; all others
     * leave both maps. The save then also covers entries added since the last clear or removeStale
     * save.
     */
    public void removeStale(Hashtable<String, Integer> pendingStrs, List<String> chooseStrs)
    {
        for(String display : keyByDisplay.keys())
        {
            if ( pendingStrs.containsKey(display) || chooseStrs.contains(display))
                continue;

            String key = keyByDisplay.remove(display);
            dataByKey.remove(key);
            dirty = true;
        }

        if (dirty) {
            save(app);
            dirty = false;
        }
    }
}
