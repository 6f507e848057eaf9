/*
 * Marks an int or String field as a settings spinner whose choices are labelled by options, with
 * optional parallel arrays of int or String values to store instead of positions. The nested
 * parser validates the annotation once against the field type. Afterwards coerceValue accepts an
 * incoming value only if it names one of the allowed choices, and returns null otherwise.
 */
package com.selnotec.main.misc.setting.annotation;

import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CollectionUtils;
import com.selnotec.main.misc.CommonUtils;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface SpinnerProperty {
    String LOG_TAG = "CCConfig";

    String name() default "";

    // The default selected position must fall within options for the annotation to be accepted.
    int index() default 0;

    String options()[] default {};

    int [] intValues() default {};

    String [] stringValues() default {};

    String action() default "";

    String postAction() default "";

    class SpinnerPropertyParser {
        /**
         * Checks run in order: options must be non-empty, index must lie inside options, and then
         * the value array matching the field type must be empty or exactly as long as options. The
         * array for the other type is not inspected. For example, three options with intValues {1,
         * 2} is rejected, while no intValues is fine.
         */
        public static SpinnerProperty getValidAnnotation(Field field) {
            SpinnerProperty annot = field.getAnnotation(SpinnerProperty.class);
            if (CollectionUtils.isEmptyArray(annot.options())) {
                AppLogger.logWarn(LOG_TAG, "options should not be empty for SpinnerProperty: " + field.getName());
                return null;
            }
            if (annot.index() < 0 || annot.index() >= annot.options().length) {
                AppLogger.logWarn(LOG_TAG, "index should be in valid range for SpinnerProperty: " + field.getName() + ", " + annot);
                return null;
            }

            if (field.getType().equals(int.class)) {
                if (!CollectionUtils.isEmptyIntArray(annot.intValues()) && annot.intValues().length != annot.options().length) {
                    AppLogger.logWarn(LOG_TAG, "intValues length should be equals to options length, otherwise left as empty for SpinnerProperty: "
                            + field.getName() + ", " + annot);
                    return null;
                }
            } else if (field.getType().equals(String.class)) {
                if (!CollectionUtils.isEmptyArray(annot.stringValues()) && annot.stringValues().length != annot.options().length) {
                    AppLogger.logWarn(LOG_TAG, "stringValues length should be equals to options length, otherwise left as empty for SpinnerProperty: "
                            + field.getName() + ", " + annot);
                    return null;
                }
            } else {
                AppLogger.logWarn(LOG_TAG, "int/String type Field is only accepted for SpinnerProperty: "
                        + field.getName() + ", " + field.getType());
                return null;
            }

            return annot;
        }

        /**
         * With options {"Low", "High"} and intValues {10, 20}, an int 20 is kept and 1 is
         * rejected. With intValues empty, 1 is kept as a position because it is checked against 0
         * and options.length - 1. String fields match against stringValues, or against the option
         * labels when stringValues is empty.
         */
        public static Object coerceValue(Object object, Field field, SpinnerProperty annotation) {
            if (field.getType().equals(int.class)) {
                if (object instanceof Integer) {
                    int intValue = (int) object;
                    int [] availableIntValues = annotation.intValues();
                    if (CollectionUtils.isEmptyIntArray(availableIntValues)) {
                        // without intValues the value is an index into options
                        return CommonUtils.inRange(intValue, 0, annotation.options().length - 1) ? object : null;
                    }
                    return CollectionUtils.indexOfInt(intValue, availableIntValues) != -1 ? object : null;
                }
            } else if (field.getType().equals(String.class)) {
                if (object instanceof String) {
                    String strValue = (String) object;
                    String [] availableStrValues = annotation.stringValues();
                    if (CollectionUtils.isEmptyArray(availableStrValues)) {
                        return CollectionUtils.indexOfObject(strValue, annotation.options()) != -1 ? object : null;
                    }
                    return CollectionUtils.indexOfObject(strValue, availableStrValues) != -1 ? object : null;
                }
            }
            // Reached for a mismatched object type or a field that is neither int nor String.
            return null;
        }
    }
}
