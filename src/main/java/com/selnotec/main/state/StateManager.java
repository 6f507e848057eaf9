/*
 * Keeps the registered states by id and switches between them, calling the old state's onExit and
 * then the new one's onEnter.
 */
package com.selnotec.main.state;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;

import java.util.Hashtable;

public class StateManager {

    private CoService service = null;
    private Hashtable<Integer, State> states = null;
    private int currentState = -1;

    public StateManager( CoService service )
    {
        this.service = service;
    }

    public void registerState( State state ) {
        // The first state registered becomes current without its onEnter being called.
        if (states == null) {
            states = new Hashtable<Integer, State>();
            currentState = state.getStateId();
        }

        states.put( state.getStateId(), state );
    }

    public void switchState( int stateId ) {
        // Switching before any registration, to the current id, or to an unknown id does nothing.
        if (states == null) {
            return;
        }

        if (currentState == stateId) {
            return;
        }

        State newState = states.get( stateId );
        if (newState == null) {
            return;
        }

        State oldState = states.get( currentState );
        if (oldState != null) {
            oldState.onExit(newState, service);
            // currentState changes between the two hooks, so getCurrentState reads the old id
            // inside onExit and the new id inside onEnter.
            currentState = stateId;
            newState.onEnter(oldState, service);
            AppLogger.logError("change state " + oldState.getStateName() + " to " + newState.getStateName());
        }
        else {
            currentState = stateId;
            newState.onEnter( null, service );
        }

    }

    public int getCurrentState() {
        return currentState;
    }
}
