/*
 * Plain holder of three text lines under a key fixed at construction; the lines start as null and
 * change only through their setters, with no checks or defaults.
 */
package com.selnotec.main.viewData;

public class LabelViewData {
    private String key;
    private String firstLine;
    private String secondLine;
    private String thirdLine;

    public LabelViewData(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getFirstLine() {
        return firstLine;
    }

    public void setFirstLine(String firstLine) {
        this.firstLine = firstLine;
    }

    public String getSecondLine() {
        return secondLine;
    }

    public void setSecondLine(String secondLine) {
        this.secondLine = secondLine;
    }

    public String getThirdLine() {
        return thirdLine;
    }

    public void setThirdLine(String thirdLine) {
        this.thirdLine = thirdLine;
    }
}
