/*
 * Holds one verification reply entry on top of SettingItem: codes, counts, time, sequence, an
 * applicant's text fields, and a growing list of reply messages. addMessage stores each message as
 * its type and text joined by '&', and the static splitReply takes such a string apart again.
 * mapReplyType translates a reply method byte into a type number.
 */
package com.selnotec.main.viewData;

import android.text.TextUtils;

import java.util.ArrayList;

public class VerifyReplyData extends SettingItem
{
    /**
     * Starts at 2 until setStatus is called; every other int field starts at 0.
     */
    private int status = 2;
    private String label;
    private int replyCode;
    private int replyNumber;
    private int replyFlag;
    private int count;
    private int replyTime;
    private String replyText;
    private String extra;
    private ArrayList<String> messages;
    private int replySeq;
    /** The applicant's account number, phone, default head id and note. */
    private String digitId = "";
    private String phone = "";
    private String iconId = "";
    private String note = "";
    
    public VerifyReplyData(int code)
    {super(code);}
    
    public void setReplyCode(int code)
    {replyCode = code;}
    
    public int getReplyCode()
    {return replyCode;}
    
    public void setStatus(int status)
    {this.status = status;}
    
    public int getStatus()
    {return status;}
    
    public void setReplyNumber(int number)
    {replyNumber = number;}
    
    public int getReplyNumber()
    {return replyNumber;}
    
    public void setReplyFlag(int replyFlag)
    {this.replyFlag = replyFlag;}
    
    public int getReplyFlag()
    {return replyFlag;}
    
    /**
     * Overrides SettingItem's label accessors so the label is kept in this class's own field.
     */
    @Override
    public String getLabel()
    {return label;}
    
    @Override
    public void setLabel(String title)
    {label = title;}
    
    public int getCount()
    {return count;}
    
    public void setCount(int count)
    {this.count = count;}
    
    public int getReplyTime()
    {return replyTime;}
    
    public void setReplyTime(int replyTime)
    {this.replyTime = replyTime;}
    
    public String getReplyText()
    {return replyText;}
    
    public void setReplyText(String replyText)
    {this.replyText = replyText;}
    
    public int getReplySeq()
    { return replySeq; }
    
    public void setReplySeq(int seq)
    { replySeq = seq; }
    
    public String getExtra()
    { return extra; }
    
    public void setExtra(String extra)
    { this.extra = extra; }
    
    /**
     * Creates the list on first use, turns a null or empty text into '-', keeps that text as
     * replyText, then appends 'type&text'. For example, addMessage(3, "") stores "3&-" and sets
     * replyText to "-".
     */
    public void addMessage(int type, String message)
    {
        if (messages == null)
        {messages = new ArrayList<String>();}
        if (TextUtils.isEmpty(message))
        {message = "-";}
        replyText = message;
        String content = String.valueOf(type) + "&"
            + message;
        messages.add(messages.size(), content);
    }
    
    /**
     * Never returns null: an empty list is created if none exists. The stored list itself is
     * returned, so changes to it change this object.
     */
    public ArrayList<String> getMessages()
    {
        if (messages == null)
        {messages = new ArrayList<String>();}
        return messages;
    }
    
    public void clearMessages()
    {
        if (messages != null)
        {messages.clear();}
    }
    
    /**
     * String.split treats & as a plain character here. "3&-" gives two parts, but a text that
     * itself contains & gives more, and the array is returned whatever its length.
     */
    public static String[] splitReply(String replyContent)
    {
        String[] replyArr = replyContent.split("&");
        final int REPLY_PARAM_COUNT = 2;// 验证回复消息参数正确个数
        
        if (replyArr.length != REPLY_PARAM_COUNT)
        {new NullPointerException("验证回复消息解析不正确");}
        
        return replyArr;
    }
    
    /**
     * Swaps methods 1 and 2 to types 2 and 1, keeps 0 and 3, and returns -1 for any other byte.
     */
    public static int mapReplyType(byte method)
    {
        switch (method)
        {
            case 0:
                return 0;
            case 1:
                return 2;
            case 2:
                return 1;
            case 3:
                return 3;
            default:
                return -1;
        }
    }

    public String getDigitId() { return digitId; }

    /**
     * These setters store null as an empty string, so the matching getters never return null.
     */
    public void setDigitId(String digitId) { this.digitId = digitId == null ? "" : digitId; }

    public String getPhone() { return phone; }

    public void setPhone(String phone) { this.phone = phone == null ? "" : phone; }

    public String getIconId() { return iconId; }

    public void setIconId(String iconId) { this.iconId = iconId == null ? "" : iconId; }

    /** The applicant's head picture address, which loadImage shows (kept as the memo). */
    public void setIconFile(String url) { setMemo(url); }

    public String getNote() { return note; }

    public void setNote(String note) { this.note = note == null ? "" : note; }
}
