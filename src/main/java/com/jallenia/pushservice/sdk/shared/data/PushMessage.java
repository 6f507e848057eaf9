package com.jallenia.pushservice.sdk.shared.data;

import java.io.Serializable;

/**
 * A message from the MQTT broker, read by MessagePackObjectMapper from a map whose keys are these
 * field names. type 1 carries an AES payload (iv in Base64), type 2 with action 3 asks for a
 * resync; style 1 is a notification (commonContentMessage), style 2 a custom message.
 */
public class PushMessage implements Serializable {
    public int type;
    public int action;
    public int style;
    public boolean isGroup;
    public String targetId;
    public String packageName;
    public String iv;
    public byte[] payload;
    public CommonContentMessage commonContentMessage;
}
