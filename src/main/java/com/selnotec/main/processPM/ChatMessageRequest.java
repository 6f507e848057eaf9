/*
 * Carries chat-message data between processes as a typed message whose fields live in the
 * inherited m_bundle under short string keys. Instances come from three factories. create passes
 * the fixed base value 45 to the constructor and sets the sub-command. fromBundle wraps a received
 * bundle so the getters can read it. fromChatMessage fills a new request from a VideoMessage.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

import com.selnotec.main.chatMsg.VideoMessage;

public class ChatMessageRequest extends TypedProcessMessage
{
    // constructor
    private ChatMessageRequest(int subCMD)
    {
        // Private, so instances are made only through the static factories; the int goes straight
        // to the TypedProcessMessage constructor.
        super(subCMD);
    }

    /**
     * Wraps a bundle received from elsewhere, and the getters below read it with the same keys the
     * setters write.
     */
    private ChatMessageRequest(Bundle bundle)
    {
        super(bundle);
    }

    // create
    public static ChatMessageRequest create(int subCMD)
    {
        // The fixed 45 goes to the base constructor while the caller's value is stored separately
        // through setSubCMD, so requests built here differ only in the sub-command.
        final ChatMessageRequest chatMessageRequest = new ChatMessageRequest(45);
        chatMessageRequest.setSubCMD(subCMD);

        return chatMessageRequest;
    }

    public static ChatMessageRequest fromBundle(Bundle bundle)
    {
        return new ChatMessageRequest(bundle);
    }

    public static ChatMessageRequest fromChatMessage(VideoMessage chatMessage)
    {
        // Every request built from a VideoMessage uses sub-command 0.
        final ChatMessageRequest chatMessageRequest = create(0);

        // The pairs are as written: getText lands under the summary key "11/" and getPath under
        // the title key "10/", so a reader uses getSummary and getTitle to get them back.
        chatMessageRequest.setSummary(chatMessage.getText());
        chatMessageRequest.setTitle(chatMessage.getPath());
        chatMessageRequest.setCategory(chatMessage.getProgress());
        chatMessageRequest.setLevel(chatMessage.getContentType());
        // The setters for keys "10/" to "15/" are private, so this factory is the only way to fill
        // title, summary, category, priority, result and owner.
        chatMessageRequest.setPriority(chatMessage.getPriority());
        chatMessageRequest.setResult(chatMessage.getExtId());
        chatMessageRequest.setChatType(chatMessage.getSessionType());
        chatMessageRequest.setStatus(chatMessage.getStatus());
        chatMessageRequest.setTime(chatMessage.getTimestamp());
        chatMessageRequest.setCode(chatMessage.getChatId());
        chatMessageRequest.setOwner(chatMessage.getSenderType());

        return chatMessageRequest;
    }

    // content
    public void setContent(String content)
    {
        // getContent returns null if key "8/" was never written.
        m_bundle.putString("8/", content);
    }

    public String getContent()
    {
        return m_bundle.getString("8/");
    }

    // sender
    public void setSender(String sender)
    {
        m_bundle.putString("2/", sender);
    }

    public String getSender()
    {
        return m_bundle.getString("2/");
    }

    // text
    public void setText(String text)
    {
        m_bundle.putString("1/", text);
    }

    public String getText()
    {
        return m_bundle.getString("1/");
    }

    // time
    public long getTime()
    {
        // getLong gives 0 for an absent key, so a zero time can mean either unset or a zero copied
        // from the source message.
        return m_bundle.getLong("3/");
    }

    public void setTime(long time)
    {
        m_bundle.putLong("3/", time);
    }

    // chat type
    public int getChatType()
    {
        // Every int getter in this class calls getInt without a default, so an absent key reads as
        // 0.
        return m_bundle.getInt("4/");
    }

    public void setChatType(int chatType)
    {
        m_bundle.putInt("4/", chatType);
    }

    // status
    public int getStatus()
    {
        return m_bundle.getInt("5/");
    }

    public void setStatus(int status)
    {
        m_bundle.putInt("5/", status);
    }

    // level
    public void setLevel(int level)
    {
        m_bundle.putInt("7/", level);
    }

    public int getLevel()
    {
        return m_bundle.getInt("7/");
    }

    // priority
    private void setPriority(int priority)
    {
        m_bundle.putInt("13/", priority);
    }

    public int getPriority()
    {
        return m_bundle.getInt("13/");
    }

    // result
    private void setResult(int result)
    {
        m_bundle.putInt("14/", result);
    }

    public int getResult()
    {
        return m_bundle.getInt("14/");
    }

    // owner
    private void setOwner(int owner)
    {
        m_bundle.putInt("15/", owner);
    }

    public int getOwner()
    {
        return m_bundle.getInt("15/");
    }

    // category
    private void setCategory(int category)
    {
        m_bundle.putInt("12/", category);
    }

    public int getCategory()
    {
        return m_bundle.getInt("12/");
    }

    // code
    public int getCode()
    {
        return m_bundle.getInt("0/");
    }

    public void setCode(int code)
    {
        // fromChatMessage stores the chat id here, and the setter is also public for direct use.
        m_bundle.putInt("0/", code);
    }

    // size
    public long getSize()
    {
        // getLong gives 0 when key "9/" is absent.
        return m_bundle.getLong("9/");
    }

    // title
    private void setTitle(String title)
    {
        m_bundle.putString("10/", title);
    }

    public String getTitle()
    {
        return m_bundle.getString("10/");
    }

    // summary
    private void setSummary(String summary)
    {
        m_bundle.putString("11/", summary);
    }

    public String getSummary()
    {
        return m_bundle.getString("11/");
    }

    // enabled
    public void setEnabled(boolean enabled)
    {
        m_bundle.putBoolean("16/", enabled);
    }

    public boolean isEnabled()
    {
        // getBoolean yields false when the key is absent.
        return m_bundle.getBoolean("16/");
    }

    // position
    public void setPosition(int position)
    {
        m_bundle.putInt("17/", position);
    }

    public int getPosition()
    {
        return m_bundle.getInt("17/");
    }
}
