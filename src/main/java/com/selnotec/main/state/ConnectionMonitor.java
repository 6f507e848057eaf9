/*
 * Holds an int connection state and notifies registered listeners, in registration order, with the
 * old and new value when it changes.
 */
package com.selnotec.main.state;

import com.selnotec.main.misc.AppLogger;

import java.util.ArrayList;

public class ConnectionMonitor {
	
	private int state = 0;
	private boolean changed = false;
	private ArrayList<StateListener> listeners = null;
	
	public ConnectionMonitor () {
		listeners = new ArrayList<StateListener>();
	}
	
	public int getState() {
		return state;
	}
	
	public boolean isChanged() {
		return changed;
	}

	public void setState(int state) {
		
		if( state == 0 ) {
            AppLogger.logTrace( "devuser", "change to netdown" );
        }

		// Set on every call, even when the state is the same, so isChanged reports that setState
		// was called at least once.
		changed = true;
		
		if(state == this.state){
			return;
		}
		
		int count = listeners.size();
		for (int i = 0; i < count; ++i) {
			listeners.get(i).onStateChanged(this.state, state);
		}
		
		// Updated only after all listeners ran, so getState inside a callback still returns the
		// old value.
		this.state = state;
	}
	
	public void addListener(StateListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(StateListener listener) {
		listeners.remove(listener);
	}
}
