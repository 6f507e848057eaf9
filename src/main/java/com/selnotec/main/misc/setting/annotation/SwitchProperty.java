/*
 * Marks a boolean field as a settings switch with a name, an action and a post-action string. The
 * parser accepts only boolean fields, and coerceValue lets through only Boolean objects.
 */
package com.selnotec.main.misc.setting.annotation;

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
public @interface SwitchProperty {
    String LOG_TAG = "CCConfig";

    String name() default "";

    String action() default "";

    String postAction() default "";

    class SwitchPropertyParser {
        /**
         * Returns null with a warning for any non-boolean field. A boolean field yields its
         * annotation, or null if it carries none.
         */
        public static SwitchProperty getValidAnnotation(Field field) {
            SwitchProperty annot = null;
            if (field.getType().equals(boolean.class)) {
                annot = field.getAnnotation(SwitchProperty.class);
            } else {
                AppLogger.logWarn(LOG_TAG, "boolean type Field is only accepted for SwitchProperty: " + field.getName());
            }

            return annot;
        }

        public static Object coerceValue(Object object) {
            if (object instanceof Boolean) {
                return object;
            }
            return null;
        }
    }
}
