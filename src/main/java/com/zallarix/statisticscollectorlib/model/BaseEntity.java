package com.zallarix.statisticscollectorlib.model;

import com.zallarix.statisticscollectorlib.db.DatabaseManager;

/**
 * A record that belongs to a user and carries a JSON property text; save() writes it to its table
 * through the DatabaseManager given at construction.
 */
public abstract class BaseEntity {
    protected DatabaseManager databaseManager;
    protected String userId;
    protected String property = "";

    public BaseEntity(DatabaseManager databaseManager) {
        this.databaseManager = databaseManager;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    /** True once the row is written; a record that isn't stays pending. */
    public abstract boolean save();
}
