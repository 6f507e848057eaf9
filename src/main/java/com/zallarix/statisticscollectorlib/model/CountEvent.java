/*
 * Holds one counted event on top of BaseEntity: its event id, entrance id, net and time. It saves
 * itself through the manager's CountEventDb.
 */
package com.zallarix.statisticscollectorlib.model;

import com.zallarix.statisticscollectorlib.db.DatabaseManager;

public class CountEvent extends BaseEntity {

    private int eventId = 0;
    private int entranceId = 0;
    private int net = 0;
    private long time = 0;

    public CountEvent(DatabaseManager databaseManager) {
        super(databaseManager);
    }

    public int getEventId() {
        return this.eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public int getEntranceId() {
        return this.entranceId;
    }

    public void setEntranceId(int entranceId) {
        this.entranceId = entranceId;
    }

    public int getNet() {
        return this.net;
    }

    public void setNet(int net) {
        this.net = net;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Two events are equal when event id, entrance id, net and property match. Time and user id
     * are not compared, so the same event recorded at two times compares equal.
     */
    @Override
    public boolean equals(Object param) {
        boolean result = true;
        if (this == param) {
            return result;
        }
        if (param instanceof CountEvent) {
            CountEvent userEvent = (CountEvent) param;
            result = (this.eventId == userEvent.getEventId()) && (this.entranceId == userEvent.getEntranceId()) && (this.net == userEvent.getNet()) && (this.property.equals(userEvent.getProperty()));
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Returns the result of insertCountEvent, which is false when the insert threw.
     */
    @Override
    public boolean save() {
        return databaseManager.getCountEventDb().insertCountEvent(this);
    }
}
