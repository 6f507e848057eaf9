/*
 * Retained at runtime so EventBus can read it by reflection; marks a public handler with its
 * labels and thread mode, NotifyThread by default.
 */
package com.selnotec.main.bus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {
    int[] label();
    ThreadMode threadMode() default ThreadMode.NotifyThread;
}
