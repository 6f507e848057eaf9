package com.zallarix.statisticscollectorlib.model;

import com.zallarix.statisticscollectorlib.db.DatabaseManager;

/**
 * An image upload measurement, one row of the imageStatData table; toString gives the row as the
 * '|'-separated line that DataManager.packImageData sends as an event body.
 */
public class ImageEventRecord extends BaseEntity {
    private int uid;
    private long time;
    private String serverNum;
    private String logName;
    private String clientId;
    private String eventId;
    private String labelId;
    private String platform;
    private int netType;
    private String ip;
    private String picIp;
    private String countDimension;
    private String countValue;

    public ImageEventRecord(DatabaseManager databaseManager) {
        super(databaseManager);
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getServerNum() {
        return serverNum;
    }

    public void setServerNum(String serverNum) {
        this.serverNum = serverNum;
    }

    public String getLogName() {
        return logName;
    }

    public void setLogName(String logName) {
        this.logName = logName;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getLabelId() {
        return labelId;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public int getNetType() {
        return netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPicIp() {
        return picIp;
    }

    public void setPicIp(String picIp) {
        this.picIp = picIp;
    }

    public String getCountDimension() {
        return countDimension;
    }

    public void setCountDimension(String countDimension) {
        this.countDimension = countDimension;
    }

    public String getCountValue() {
        return countValue;
    }

    public void setCountValue(String countValue) {
        this.countValue = countValue;
    }

    @Override
    public boolean save() {
        return databaseManager.getImageStatDataDb().insertImageStatData(this);
    }

    @Override
    public String toString() {
        return uid + "|" + time + "|" + serverNum + "|" + logName + "|" + clientId + "|" + eventId + "|" + labelId
                + "|" + platform + "|" + netType + "|" + ip + "|" + picIp + "|" + countDimension + "|" + countValue;
    }
}
