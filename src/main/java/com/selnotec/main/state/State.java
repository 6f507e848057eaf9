/*
 * Base for the states StateManager switches between: an id, a name for logging, and enter and exit
 * hooks that do nothing unless overridden.
 */
package com.selnotec.main.state;

import com.selnotec.main.core.CoService;

public class State {

    private int stateId = -1;
    private String stateName = "";

    State( int stateId, String stateName )
    {
        this.stateId = stateId;
        this.stateName = stateName;
    }

    public int getStateId() {
        return stateId;
    }

    public String getStateName() { return stateName; }

    public void onEnter( State lastState, CoService app ) {}
    public void onExit( State nextState, CoService app ) {}
}
