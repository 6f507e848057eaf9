package com.selnotec.main.widget.rtv.buttons;

/**
 * Receives the taps of the call screen's bottom buttons ({@link RTVBottomButtons}); each button
 * has toggled its own state before its method is called.
 */
public interface RTVButtonListener {

    void onMicClick();

    void onMuteClick();

    void onFinishClick();

    void onRecordClick();

    void onAcceptClick();

    void onRefuseClick();
}
