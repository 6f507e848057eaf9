/*
 * Marks a field as a settings button with a display name, text and action string. Its nested
 * parser checks that the annotation is usable, logging a warning and yielding null when the action
 * is empty.
 */
package com.selnotec.main.misc.setting.annotation;

import android.text.TextUtils;

import com.selnotec.main.misc.AppLogger;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ButtonProperty {
    String LOG_TAG = "CCConfig";

    String name() default "";

    String text() default "";

    String action() default "";

    class ButtonPropertyParser {
        /**
         * Expects the field to carry ButtonProperty. Any non-empty action passes, so the result is
         * either the annotation itself or null.
         */
        public static ButtonProperty getValidAnnotation(Field field) {
            ButtonProperty annot = field.getAnnotation(ButtonProperty.class);
            if (TextUtils.isEmpty(annot.action())) {
                AppLogger.logWarn(LOG_TAG, "action should not be empty in ButtonProperty: " + field.getName() + ", " + annot);
                return null;
            }
            return annot;
        }
    }
}
