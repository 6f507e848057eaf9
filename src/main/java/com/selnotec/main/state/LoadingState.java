/*
 * State 2: starts the delayed-task loops on entry and stops them on exit, so a switch away through
 * StateManager ends them.
 */
package com.selnotec.main.state;

import com.selnotec.main.core.CoService;
import com.selnotec.main.processPM.StateMessage;

public class LoadingState extends State {

    public LoadingState()
    {
        super(2, "LoadingDateState");
    }

    @Override
    public void onEnter(State lastState, CoService service) {
        service.sendPm(StateMessage.ofState(2));
        service.getDelayTaskMgr().startLoops();
    }

    @Override
    public void onExit(State nextState, CoService service) {
        service.getDelayTaskMgr().stopLoops();
    }
}
