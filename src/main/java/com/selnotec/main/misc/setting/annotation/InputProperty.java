/*
 * Marks an int or String field as a settings text input with a name, a hint and an inclusive int
 * range. The parser's getValidAnnotation decides at setup whether the field can be used at all.
 * Later, coerceValue maps a raw object onto the field's type and returns null when it cannot.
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
public @interface InputProperty {
    String LOG_TAG = "CCConfig";

    String name() default "";

    String hint() default "";

    // The default bounds span the whole int range, so an unset range clamps nothing.
    int rangeSt() default Integer.MIN_VALUE;

    int rangeEd() default Integer.MAX_VALUE;

    class InputPropertyParser {
        /**
         * Returns null for fields of any other type and for int fields whose start bound exceeds
         * the end bound. String fields are accepted with their range ignored.
         */
        public static InputProperty getValidAnnotation(Field field) {
            InputProperty annotation = null;
            if (field.getType().equals(int.class)) {
                annotation = field.getAnnotation(InputProperty.class);
                if (annotation.rangeSt() > annotation.rangeEd()) {
                    AppLogger.logWarn(LOG_TAG, "invalid value in range for Int-InputProperty: "
                            + field.getName() + ", [" + annotation.rangeSt() + "," + annotation.rangeEd() + "]");
                    return null;
                }
            } else if (field.getType().equals(String.class)) {
                annotation = field.getAnnotation(InputProperty.class);
            } else {
                AppLogger.logWarn(LOG_TAG, "int/String type Field is only accepted for SwitchProperty: "
                        + field.getName() + ", " + field.getType());
            }
            return annotation;
        }

        /**
         * A wrong runtime class yields null rather than a converted value, so a String "5" is not
         * accepted for an int field.
         */
        public static Object coerceValue(Object object, Field field, InputProperty annotation) {
            if (field.getType().equals(String.class)) {
                if (object instanceof String) {
                    return object;
                }
                return null;
            } else if (field.getType().equals(int.class)) {
                if (object instanceof Integer) {
                    // clamp the value into [rangeSt, rangeEd]
                    Integer value = ((Integer) object).intValue() < annotation.rangeSt() ? annotation.rangeSt() : (Integer) object;
                    // With rangeSt 0 and rangeEd 100, an input of -5 becomes 0 on the line above
                    // and 150 becomes 100 here, while 42 passes both unchanged.
                    value = value > annotation.rangeEd() ? annotation.rangeEd() : value;
                    return value.intValue();
                }
                return null;
            } else {
                return null;
            }
        }
    }
}
