/*
 * Delivers one event's arguments to one handler method of one subscriber.
 */
package com.selnotec.main.bus.poster;

import com.selnotec.main.bus.SubscriberMethod;

public interface Poster {
    void post(Object subscriber, SubscriberMethod subscriberMethod, Object... params);
}
