package com.selnotec.main.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注后该类不压入Activity栈
 * */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE) // TYPE == class or interface
public @interface NotPushToActivityStack
{

}
