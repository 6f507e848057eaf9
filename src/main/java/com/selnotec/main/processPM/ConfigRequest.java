/*
 * Builds and reads configuration messages whose fields sit in the inherited m_bundle under keys
 * "/1" to "/10". create and both send helpers pass the fixed base value 58 to the constructor and
 * then set a sub-command, while fromBundle wraps a received bundle for reading. sendUpdate and
 * sendDelete also hand the finished message to BaseActivity.addTask, so their callers never hold
 * it. Getters return Bundle defaults (0, false, null) for keys that were never written.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.TimeUtil;

public class ConfigRequest extends TypedProcessMessage
{
    // priority
    public void setPriority(int priority)
    {
        // Written by sendUpdate from its int argument as well as by callers of this public setter.
        m_bundle.putInt("/9", priority);
    }

    public int getPriority()
    {
        return m_bundle.getInt("/9");
    }

    // retries
    public void setRetries(int retries)
    {
        // sendUpdate stores TimeUtil.getElapsedSeconds() under this key.
        m_bundle.putInt("/10", retries);
    }

    public int getRetries()
    {
        return m_bundle.getInt("/10");
    }

    // title
    public void setTitle(String title)
    {
        m_bundle.putString("/7", title);
    }

    public String getTitle()
    {
        return m_bundle.getString("/7");
    }

    // description
    public void setDescription(String description)
    {
        m_bundle.putString("/6", description);
    }

    public String getDescription()
    {
        return m_bundle.getString("/6");
    }

    // enabled
    public void setEnabled(boolean enabled)
    {
        m_bundle.putBoolean("/5", enabled);
    }

    public boolean isEnabled()
    {
        return m_bundle.getBoolean("/5");
    }

    // visible
    public void setVisible(boolean visible)
    {
        m_bundle.putBoolean("/3", visible);
    }

    public boolean isVisible()
    {
        return m_bundle.getBoolean("/3");
    }

    // body
    public String getBody()
    {
        return m_bundle.getString("/4");
    }

    public void setBody(String body)
    {
        m_bundle.putString("/4", body);
    }

    // url
    public void setUrl(String url)
    {
        m_bundle.putString("/2", url);
    }

    public String getUrl()
    {
        return m_bundle.getString("/2");
    }

    // kind
    public void setKind(int kind)
    {
        m_bundle.putInt("/1", kind);
    }

    public int getKind()
    {
        return m_bundle.getInt("/1");
    }

    // constructor
    private ConfigRequest(int subCMD)
    {
        super(subCMD);
    }

    /**
     * Wraps a received bundle so the getters read the keys another process wrote.
     */
    private ConfigRequest(Bundle bundle)
    {
        super(bundle);
    }

    // from bundle
    public static ConfigRequest fromBundle(Bundle bundle)
    {
        return new ConfigRequest(bundle);
    }

    // create
    public static ConfigRequest create(int subCMD)
    {
        // 58 also appears in sendUpdate and sendDelete, which call the constructor directly, so a
        // change here alone would make those messages differ from ones built by create.
        final ConfigRequest processMessage = new ConfigRequest(58);
        processMessage.setSubCMD(subCMD);

        return processMessage;
    }

    // sendUpdate
    public static void sendUpdate(BaseActivity baseActivity, int offset)
    {
        // Same as create(5) followed by the setters: the offset key is set to 0 and the argument
        // goes to the priority key.
        final ConfigRequest processMessage = new ConfigRequest(58);
        processMessage.setSubCMD(5);
        processMessage.setOffset(0);
        processMessage.setPriority(offset);
        // The elapsed seconds are sampled when the message is built, before it is queued.
        processMessage.setRetries(TimeUtil.getElapsedSeconds());
        // The message is handed over and not returned, so nothing can be set on it after this
        // call.
        baseActivity.addTask(processMessage);
    }

    // sendDelete
    public static void sendDelete(BaseActivity baseActivity, int offset)
    {
        // Sub-command 4 with the caller's offset; no priority or retries are set, so those read
        // back as 0.
        final ConfigRequest processMessage = new ConfigRequest(58);
        processMessage.setSubCMD(4);
        processMessage.setOffset(offset);
        baseActivity.addTask(processMessage);
    }

    // offset
    private void setOffset(int offset)
    {
        // Private, so only sendUpdate and sendDelete write key "/8"; a message from create reads
        // offset 0 unless its bundle came through fromBundle.
        m_bundle.putInt("/8", offset);
    }

    public int getOffset()
    {
        return m_bundle.getInt("/8");
    }
}
