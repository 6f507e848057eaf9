package com.selnotec.main.objects.crm;

import Decoder.BASE64Decoder;

import com.selnotec.main.protocol.CRMDataProtocol;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One customer label of a label group, from an entry of the label list reply: id, name and colour.
 * The name travels encoded and is decoded with the protocol's text decoder.
 */
public class CRMLabelData implements Serializable {
    private int id;
    private String name;
    private String color;

    public CRMLabelData(JSONObject json, BASE64Decoder decoder) {
        id = json.optInt("label_id");
        name = CRMDataProtocol.decodeText(json.optString("label_name"), decoder);
        color = json.optString("label_color");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The label's colour as "#RRGGBB"; empty when the label has none. */
    public String getColor() {
        return color;
    }
}
