package com.selnotec.main.misc;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What is forwarded: messages of a chat (type 1, by fingerprint, from the chat screen, the record
 * or a search: comFrom), images (type 3, by address) or a short video (type 4, by its key id).
 */
public class CCTransmit implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int type;
    private String hashKey = null;
    private ArrayList<String> fingerPrint = new ArrayList<>();
    private ArrayList<String> imageUrls = new ArrayList<>();
    private int comFrom = 0;
    private int videoKeyId = -1;

    public CCTransmit(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getHashKey() {
        return hashKey;
    }

    public void setHashKey(String hashKey) {
        this.hashKey = hashKey;
    }

    public ArrayList<String> getFingerPrint() {
        return fingerPrint;
    }

    public void setFingerPrint(ArrayList<String> fingerPrint) {
        this.fingerPrint = fingerPrint == null ? new ArrayList<String>() : fingerPrint;
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls == null ? new ArrayList<String>() : imageUrls;
    }

    public int getComFrom() {
        return comFrom;
    }

    public void setComFrom(int comFrom) {
        this.comFrom = comFrom;
    }

    public int getVideoKeyId() {
        return videoKeyId;
    }

    public void setVideoKeyId(int videoKeyId) {
        this.videoKeyId = videoKeyId;
    }
}
