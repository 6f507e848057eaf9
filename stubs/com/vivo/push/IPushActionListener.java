package com.vivo.push;

/**
 * Stand-in for the vivo push SDK's callback (not served): state 0 means push was turned on.
 */
public interface IPushActionListener {
    void onStateChanged(int state);
}
