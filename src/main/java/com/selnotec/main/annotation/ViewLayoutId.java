package com.selnotec.main.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention keeps the layout id readable through reflection when the app runs.
 */
@Retention(RetentionPolicy.RUNTIME)
//annotate on class only
@Target(ElementType.TYPE)
public @interface ViewLayoutId
{
    //nominal value is layout-id
    int value();
}
