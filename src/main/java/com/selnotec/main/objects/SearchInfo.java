/*
 * Carries one user search result (user id, digit id, phone and an in-company value), all unset
 * until the setters run.
 */
package com.selnotec.main.objects;

public class SearchInfo {
    private int userId;
    private String digitId;
    private String phone;
    private int inCompany;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getDigitId() {
        return digitId;
    }

    public void setDigitId(String digitId) {
        this.digitId = digitId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getInCompany() {
        return inCompany;
    }

    public void setInCompany(int inCompany) {
        this.inCompany = inCompany;
    }

    @Override
    public String toString() {
        // Unset strings print as null and the int fields as 0; the printed labels differ from the
        // field names.
        return "SearchInfoBean{" +
                "uid=" + userId +
                ", userDigitId='" + digitId + '\'' +
                ", userPhone='" + phone + '\'' +
                ", userInOneCompany=" + inCompany +
                '}';
    }
}
