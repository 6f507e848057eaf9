/*
 * Attaches general settings metadata to a field: whether it is stored, a sort order defaulting to
 * 0, and flags restricting visibility to online or offline state.
 */
package com.selnotec.main.misc.setting.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Property {
    boolean storage() default true;

    int order() default 0;

    boolean onlyOnlineVisible() default false;

    boolean onlyOfflineVisible() default false;
}
