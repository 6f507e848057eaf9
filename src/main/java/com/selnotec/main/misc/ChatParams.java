/*
 * Holds one chat message's text and its style (mode, font style code, RGB colour), parsing them
 * from a received byte block and writing them back as a length-prefixed block. setCurrent fills a
 * single shared instance and hands it to TextPacker.secondaryExtension, and clear sets both back
 * to null. getFontSize turns a style code into a text size.
 */
package com.selnotec.main.misc;

import com.selnotec.main.chatMsg.packer.TextPacker;

import java.io.UnsupportedEncodingException;

/**
 * 消息格式参数，字体，颜色等样式
 */
public class ChatParams
{
    private int mode = 0; // 消息模式
    private int style = 0; // 文字风格，取值：0-20号字，1-17号字，2-12号字
    private int colorR = 0; // 消息颜色
    private int colorG = 0; // 消息颜色
    private int colorB = 0; // 消息颜色
    private String text = null; // 文字内容

    public ChatParams(byte[] msg)
    {
        // A null array, or one of 6 bytes or fewer, leaves every field at its default and text
        // null, so hasContent reports false.
        if((msg != null) && (msg.length > 6))
        {
            // Layout read here: byte 0 is the text length n, bytes 1..n are UTF-8 text, then mode,
            // style and R, G, B sit at n+1..n+5. For n = 4 that needs at least 10 bytes, which the
            // next check enforces.
            int textOff = msg[0] & 0xFF;
            if(textOff + 6 > msg.length) return;
            byte[] textBuf = new byte[textOff];
            for(int i = 0; i < textOff; i++)
            {
                textBuf[i] = msg[i + 1];
            }
            try
            {
                text = new String(textBuf, "utf-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                text = null;
            }
            mode = msg[textOff + 1];
            style = msg[textOff + 2];
            colorR = msg[textOff + 3];
            colorG = msg[textOff + 4];
            colorB = msg[textOff + 5];
        }
    }

    private static ChatParams instance = null;

    // 设置当前消息格式对象的文字内容、模式和颜色
    public static void setCurrent(String text, int mode, int[] color)
    {
        // The first call builds the instance from null, and this method never sets style, so style
        // stays 0; color must hold at least three entries.
        if(instance == null) instance = new ChatParams(null);
        instance.text = text;
        instance.mode = mode;
        instance.colorR = color[0];
        instance.colorG = color[1];
        instance.colorB = color[2];
        TextPacker.secondaryExtension = instance;
    }

    // 清空当前参数
    public static void clear()
    {
        instance = null;
        TextPacker.secondaryExtension = null;
    }

    // 把自己生成消息包
    public boolean write(SimpleBuffer buffer)
    {
        // Without text nothing is written to the buffer and false is returned.
        if(text == null) return false;
        try
        {
            byte[] textBuf = text.getBytes("gbk");
            // The leading byte counts the text plus the six single bytes around it (text length,
            // mode, style, three colours): 4 text bytes give 10.
            buffer.writeByte((byte)(6 + textBuf.length)); // 包长度
            buffer.writeByte((byte)textBuf.length); // 文字长度
            buffer.writeBytes(textBuf); // 文字
            buffer.writeByte((byte)mode); // 消息模式
            buffer.writeByte((byte)style); // 风格
            buffer.writeByte((byte)colorR); // 消息颜色
            buffer.writeByte((byte)colorG);
            buffer.writeByte((byte)colorB);
            return true;
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    // 返回是否含有内容
    public boolean hasContent()
    {
        return text != null;
    }

    // 获取当前风格对应的字体大小
    public static float getFontSize(int style)
    {
        switch (style)
        {
            case 0:
                return 20;
            case 1:
                return 17;
            case 2:
                return 12;
        }
        // Any code outside 0 to 2 falls back to 14.
        return 14;
    }
}
