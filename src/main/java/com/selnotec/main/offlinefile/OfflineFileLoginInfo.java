/*
 * Keeps the webdisk login state for OfflineFileMgr: one address per terminal type, a login token
 * with an expiry measured in elapsed seconds, and a lazily cached pan host. Tokens are requested
 * from the server through a short-code request, and they are dropped when expired or after a
 * successful login.
 */
package com.selnotec.main.offlinefile;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.ApiUrlHelper;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.protocol.ShortCodeProtocol;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Hashtable;

@SuppressWarnings("WeakerAccess")
public class OfflineFileLoginInfo
{

    /**
     * Source-only marker: it documents the parameter but does not restrict which ints are
     * accepted.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Terminal {}
    
    private CoService coService = null;
    private String cachedId = null;

    private String token = null;
    /**
     * Absolute deadline in elapsed seconds; until setToken sets a real deadline, refreshIfExpired
     * keeps any token.
     */
    private int expireTime = Integer.MAX_VALUE;

    private Hashtable<Integer, String> terminalAddresses = null;

    public OfflineFileLoginInfo(CoService coService)
    {
        this.coService = coService;
        terminalAddresses = new Hashtable<>();
    }

    /**
     * expireTime and cachedId are left untouched.
     */
    public void reset()
    {
        terminalAddresses.clear();
        token = null;
    }

    public void removeTerminal(@Terminal int terminal)
    {
        terminalAddresses.remove(terminal);
    }

    /**
     * Hashtable rejects null values, so a null url throws NullPointerException.
     */
    public void putTerminal(@NonNull String url, @Terminal int terminal)
    {
        terminalAddresses.put(terminal, url);
    }

    public String getTerminal(@Terminal int terminal)
    {
        return terminalAddresses.get(terminal);
    }

    public boolean hasTerminal(@Terminal int terminal)
    {
        return terminalAddresses.containsKey(terminal);
    }

    /**
     * Example: at 1000 elapsed seconds with expires 300, refreshIfExpired drops the token from
     * 1300 onward.
     */
    public void setToken(String token, int expires)
    {
        this.token = token;
        this.expireTime = TimeUtil.getElapsedSeconds() + expires;
    }

    @Nullable
    String getToken()
    {
        return token;
    }

    /**
     * The host stays cached once it is non-empty; an empty result is fetched again on the next
     * call.
     */
    @Nullable
    public String getCachedId()
    {
        if (! TextUtils.isEmpty(cachedId))
        {
            return cachedId;
        }

        cachedId = ApiUrlHelper.getPanHost();
        return cachedId;
    }

    /**
     * With alsoServer true, a new short code is requested from the server; loginWebDisk then waits
     * and reads getToken again.
     */
    public void clearToken(boolean alsoServer)
    {
        token = null;
        if (alsoServer)
        {
            ShortCodeProtocol.requestShortCode(coService);
        }
    }

    public void refreshIfExpired()
    {
        if (TimeUtil.getElapsedSeconds() >= expireTime)
        {
            token = null;
        }
    }

    /**
     * Types 0, 1 and 2 map to the same name, and any other value gives an empty string.
     */
    @NonNull
    public static String getTerminalName(@Terminal int terminal)
    {
        switch (terminal)
        {
            case 0:
                return "android";
            case 1:
                return "android";
            case 2:
                return "android";
        }

        return "";
    }
}
