/*
 * Callback ConnectionMonitor invokes with the previous and the new state value.
 */
package com.selnotec.main.state;

public interface StateListener {

    public void onStateChanged( int oldState, int newState );
}
