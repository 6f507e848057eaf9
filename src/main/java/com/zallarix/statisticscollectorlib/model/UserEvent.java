package com.zallarix.statisticscollectorlib.model;

import com.zallarix.statisticscollectorlib.db.DatabaseManager;

/**
 * A value event row: what happened (eventId, entranceId), the network at the time, when it started
 * and ended (0: no end), its value and status (-1: none).
 */
public class UserEvent extends BaseEntity {
    private int eventId;
    private int entranceId;
    private int net;
    private long startTime;
    private long endTime;
    private double value;
    private int status = -1;

    public UserEvent(DatabaseManager databaseManager) {
        super(databaseManager);
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public int getEntranceId() {
        return entranceId;
    }

    public void setEntranceId(int entranceId) {
        this.entranceId = entranceId;
    }

    public int getNet() {
        return net;
    }

    public void setNet(int net) {
        this.net = net;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public boolean save() {
        return databaseManager.getValueEventDb().insertValueEvent(this);
    }
}
