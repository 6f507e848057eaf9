/*
 * Holds a burn-after-reading delay in seconds and turns it into a display label through one lazily
 * built option table that all instances share.
 */
package com.selnotec.main.chatMsg.data;

import com.selnotec.main.misc.HashList;

/**
 *
 * ReadDelayConfig<br>
 * 聊天行为配置
 */
public class ReadDelayConfig {
    /**
     * 消息阅后即焚时长
     */
    private int delay = 30;

    public ReadDelayConfig() {
        delay = 30;
    }

    /**
     * 获取消息阅后即焚时长
     */
    public int getDelay() {
        return delay;
    }

    public void setDelay(int v) {
        delay = v;
    }

    /**
     * Looks up the current delay in the option table. -1 gives the "off" label, and a value not in
     * the table, such as 45, gives an empty string.
     */
    public String getDelayLabel() {
        String str = getOptions().get(delay);
        if (str != null) {
            return str;
        } else {
            return "";
        }
    }

    /**
     * Built on the first getOptions call and reused by every later call and every instance.
     */
    private static HashList<Integer, String> options = null;

    public static HashList<Integer, String> getOptions() {
        if (options != null) {
            return options;
        }

        options = new HashList<Integer, String>();

        options.putLast(-1, "关闭阅后即焚");
        options.putLast(5, "5秒");
        options.putLast(10, "10秒");
        options.putLast(30, "30秒");
        options.putLast(60, "1分钟");
        options.putLast(300, "5分钟");

        return options;
    }


}
