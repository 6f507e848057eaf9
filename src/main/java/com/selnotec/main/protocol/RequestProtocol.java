/*
 * Base for commands whose body starts with a subcommand byte. The plain send paths are turned off
 * by returning false. Subclasses call sendCommand instead: it gets a buffer from beforeSend,
 * writes the subcommand, asks writeCommandBody for the rest, and calls afterSend only if that
 * returns true.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.WriteBuffer;

public abstract class RequestProtocol extends BaseProtocol {

    protected RequestProtocol(int cmd, CoService owner) {
        super(cmd, owner);
    }

    @Override
    public boolean onSend(WriteBuffer wb) {
        return false;
    }

    @Override
    public boolean send() {
        return false;
    }

    @Override
    public boolean sendWithIdentity(int id) {
        return false;
    }

    public void sendCommand(int subCommand) {
        sendCommandWithParam(subCommand, 0);
    }

    public void sendCommandWithParam(int subCommand, int param) {
        WriteBuffer wb = null;
        try {
            wb = beforeSend(param);
        } catch (NoClassDefFoundError | ExceptionInInitializerError | UnsatisfiedLinkError err) {
            err.printStackTrace();
        }

        // A null buffer, including one left after a caught linkage or initializer error, ends the
        // service through exitService(6).
        if (wb == null) {

            m_service.exitService(6);

            return;
        }

        wb.writeByte((byte) subCommand);
        if (writeCommandBody(subCommand, wb)) {
            afterSend(wb);
        }
    }

    protected abstract boolean writeCommandBody(int subCommand, WriteBuffer wb);
}
