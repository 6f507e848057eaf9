/*
 * Holds four strings that each start empty; the setters store null as given.
 */
package com.selnotec.main.objects;

public class QuadTextData {
    private String first = "";
    private String second = "";
    private String third = "";
    private String fourth = "";

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getThird() {
        return third;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public String getFourth() {
        return fourth;
    }

    public void setFourth(String fourth) {
        this.fourth = fourth;
    }

}
