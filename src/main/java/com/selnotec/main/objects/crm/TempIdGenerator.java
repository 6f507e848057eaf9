/*
 * Hands out increasing ids from one static counter: the first call returns 100, the next 101;
 * resetCounter restarts at 100.
 */
package com.selnotec.main.objects.crm;

import com.selnotec.main.viewData.HeadViewData;

public class TempIdGenerator extends HeadViewData {
    private static int counter = 100;

    public static int nextId() {
        return counter++;
    }

    public static void resetCounter() {
        counter = 100;
    }

    protected TempIdGenerator() {
        super(0, 0);
    }
}
