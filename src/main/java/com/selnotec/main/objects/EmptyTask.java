/*
 * Provides a run method that does nothing.
 */
package com.selnotec.main.objects;

public class EmptyTask {
    public void run() {
    }
}
