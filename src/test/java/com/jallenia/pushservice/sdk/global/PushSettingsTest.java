package com.jallenia.pushservice.sdk.global;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PushSettingsTest {

    @Test
    public void reconnectWaitDoublesUpToSixteenMinutesAndResets() {
        PushSettings.resetWakeUpNetworkRetryInterval();
        int[] expected = {15, 30, 60, 120, 240, 480, 960, 960};
        for (int seconds : expected) {
            assertEquals(seconds, PushSettings.getWakeUpNetworkRetryInterval());
        }
        PushSettings.resetWakeUpNetworkRetryInterval();
        assertEquals(15, PushSettings.getWakeUpNetworkRetryInterval());
    }
}
