/*
 * Marks a field as a settings section title with just a display name, and exposes an unchecked
 * lookup of that annotation.
 */
package com.selnotec.main.misc.setting.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface TitleProperty {
    String name() default "";

    class TitlePropertyParser {
        /**
         * No validation is done, and null comes back when the field is not annotated.
         */
        public static TitleProperty getAnnotation(Field field) {
            TitleProperty annot = field.getAnnotation(TitleProperty.class);
            return annot;
        }
    }
}
