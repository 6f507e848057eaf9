package com.zallarix.statisticscollectorlib.model;

import com.zallarix.statisticscollectorlib.db.DatabaseManager;

/**
 * A user's row in the userInfo table: gender, age, user type and registration time, as
 * StatisticsCollector.saveUserInfo hands them in, and when it was saved.
 */
public class UserInfo extends BaseEntity {
    private int userType;
    private int age;
    private int gender;
    private long regTime;
    private long time;

    public UserInfo(DatabaseManager databaseManager) {
        super(databaseManager);
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public long getRegTime() {
        return regTime;
    }

    public void setRegTime(long regTime) {
        this.regTime = regTime;
    }

    public long getTime() {
        return time;
    }

    public void setCreateTime(long time) {
        this.time = time;
    }

    @Override
    public boolean save() {
        return databaseManager.getUserInfoDb().insertUserInfo(this);
    }
}
