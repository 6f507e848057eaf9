/*
 * Holds a label's name, description and url, each defaulting to an empty string. Only the
 * description can be read back.
 */
package com.selnotec.main.viewData;

public class LabelInfo {
    private String name     = "";
    private String desc     = "";
    private String url      = "";

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
