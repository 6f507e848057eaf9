/*
 * Typed message holding a single integer state. Both factories pass the constant 12 to the
 * constructor, and because setState is private, ofState is the only way to write the state.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

/**
 * 状态类消息
 *
 */
public class StateMessage extends TypedProcessMessage {
    public static StateMessage create() {
        return new StateMessage(12);
    }

    public static StateMessage ofState(int state) {
        StateMessage msg = new StateMessage(12);
        msg.setState(state);
        return msg;
    }

    public static StateMessage fromBundle(Bundle bundle) {
        return new StateMessage(bundle);
    }

    private StateMessage(int subCmd) {
        super(subCmd);
    }

    private StateMessage(Bundle bundle) {
        super(bundle);
    }

    private void setState(int state) {
        m_bundle.putInt("_state", state);
    }

    /**
     * Reads 0 for a message built by create or one whose Bundle lacks "_state".
     */
    public int getState() {
        return m_bundle.getInt("_state");
    }
}
