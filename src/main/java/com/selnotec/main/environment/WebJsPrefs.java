/*
 * Stores a set of web-script settings (keywords, title, time bounds, page number, tokens, engine,
 * last time and an encoded script) in a PrefsStore, each under its own fixed key. Strings are
 * written with putString4, ints with putInt3 and the single long with putLong3, and each getter
 * reads back the same key its setter writes.
 */
package com.selnotec.main.environment;

import android.content.Context;

public class WebJsPrefs extends PrefsStore{

    /**
     * The only way to get an instance, since the constructor is private; every instance passes the
     * same store name, so all of them read and write one shared set of keys.
     */
    public static WebJsPrefs create( Context context )
    {
        return new WebJsPrefs( context, "WebJs" );
    }

    private WebJsPrefs( Context context, String subName ) {
        // The name handed to PrefsStore is "web_js_" plus the sub-name, which create always makes
        // "web_js_WebJs".
        super( context, "web_js_" + subName );
    }

    public String getKeyword1()
    {
        return getString("keyword1");
    }

    public void setKeyword1( String keyword1 )
    {
        putString4("keyword1", keyword1);
    }

    public void setKeyword2( String keyword2 )
    {
        putString4("keyword2", keyword2);
    }

    public String getKeyword2()
    {
        return getString( "keyword2" );
    }

    public void setTitle( String title )
    {
        putString4("title", title);
    }

    public String getTitle()
    {
        return getString( "title" );
    }

    public void setMinTime( int minTime )
    {
        putInt3("min_time", minTime);
    }

    public int getMinTime()
    {
        return getInt( "min_time" );
    }

    public void setPageNum( int pageNum )
    {
        putInt3("page_num", pageNum);
    }

    public int getPageNum()
    {
        return getInt( "page_num" );
    }

    public void setMaxTime(int maxTime)
    {
        putInt3("max_time", maxTime);
    }

    public int getMaxTime()
    {
        return getInt( "max_time" );
    }

    public void setToken1(String token1)
    {
        putString4("token1", token1);
    }

    public void setToken2(String token2)
    {
        putString4("token2", token2);
    }

    public String getToken2()
    {
        return getString( "token2" );
    }

    public void setEngine(int engine)
    {
        putInt3("engine", engine);
    }

    public int getEngine()
    {
        return getInt("engine");
    }

    public void setLastTime( long lastTime )
    {
        putLong3("last_time", lastTime);
    }

    public long getLastTime() { return getLong("last_time"); }

    public void setEncodeJs( String encodeJs )
    {
        putString4("encode_js", encodeJs);
    }

    public String getEncodeJs()
    {
        return getString("encode_js"); }
}
