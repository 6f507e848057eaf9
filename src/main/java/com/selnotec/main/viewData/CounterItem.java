/*
 * Named counter that starts at zero and can only grow, one step per increment; it has no reset or
 * decrement.
 */
package com.selnotec.main.viewData;

public class CounterItem {
    private String name;
    private int count = 0;

    public CounterItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void increment() {
        count += 1;
    }
}
