/*
 * Holds a fixed array of URL strings with a wrapping cursor. getCurrent returns the item at the
 * cursor, advance moves it forward modulo the count, and getItem reads by position regardless of
 * the cursor.
 */
package com.selnotec.main.misc.polling;

import java.util.List;

import org.json.JSONArray;

public class RotatingUrlList {
    private String[] items;
    private int count;
    private int index = 0;  // 内部索引，而非引用

    public RotatingUrlList() {}

    // 从 JSONArray 加载
    public void setItemsFromJson(JSONArray arr) {
        // optString turns each array entry into a string instead of throwing, so count always
        // matches the JSON array length.
        count = arr.length();
        items = new String[count];
        for (int i = 0; i < count; i++) {
            items[i] = arr.optString(i);
        }
    }

    // 从 List<String> 加载
    public void setItems(List<String> list) {
        count = list.size();
        items = new String[count];
        for (int i = 0; i < count; i++) {
            items[i] = list.get(i);
        }
    }

    // 获取当前元素
    public String getCurrent() {
        // An empty or never-loaded list yields an empty string. The modulo keeps the cursor in
        // range after a reload with fewer items; for example, index 4 with count 3 reads item 1.
        if (count <= 0) return "";
        int i = index % count;
        return items[i];
    }

    // 推进到下一个
    public void advance() {
        if (count <= 0) {
            index = 0;
            return;
        }
        index = (index + 1) % count;
    }

    /**
     * There is no bounds check here, so i must lie between 0 and size() - 1.
     */
    public String getItem(int i){
        return items[i];
    }

    // 当前大小
    public int size() {
        // Reads the array length, so the result is 0 before any set call and equals count after
        // one.
        return items != null ? items.length : 0;
    }

    // 重置索引
    public void reset() {
        index = 0;
    }
}
