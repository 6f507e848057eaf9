package com.selnotec.main.core;
public interface CmdListener extends CmdRouter.CmdListener {
}
