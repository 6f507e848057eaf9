package com.jallenia.pushservice.org.eclipse.paho.client.mqttv3;

import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPingSender;

/**
 * Paho's MqttAsyncClient with the connecting state that PushConnectionManager checks before it
 * connects again.
 */
public class MqttAsyncClient extends org.eclipse.paho.client.mqttv3.MqttAsyncClient {

    public MqttAsyncClient(String serverURI, String clientId, MqttClientPersistence persistence,
                           MqttPingSender pingSender) throws MqttException {
        super(serverURI, clientId, persistence, pingSender);
    }

    public boolean isConnecting() {
        return comms.isConnecting();
    }
}
