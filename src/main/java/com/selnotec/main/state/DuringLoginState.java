/*
 * State 1: on entering, it only sends a state message carrying 1 through the service; leaving it
 * does nothing.
 */
package com.selnotec.main.state;

import com.selnotec.main.core.CoService;
import com.selnotec.main.processPM.StateMessage;

public class DuringLoginState extends State {

    public DuringLoginState()
    {
        super(1, "DuringLoginState");
    }

    @Override
    public void onEnter(State lastState, CoService service) {
        service.sendPm(StateMessage.ofState(1));
    }
}
