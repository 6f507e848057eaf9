/*
 * State 0: entering sets CoService ready to true and sends a state message carrying 0; leaving
 * sets ready back to false.
 */
package com.selnotec.main.state;

import com.selnotec.main.core.CoService;
import com.selnotec.main.processPM.StateMessage;

public class NetDownState extends State {

    public NetDownState()
    {
        super(0, "NetDownState");
    }

    @Override
    public void onEnter(State lastState, CoService app) {
        CoService.setReady(true);
        app.sendPm(StateMessage.ofState(0));
    }

    @Override
    public void onExit(State nextState, CoService app) {
        CoService.setReady( false );
    }
}
