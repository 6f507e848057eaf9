/*
 * Generic predicate whose matches reports whether one item qualifies; the task managers use it to
 * select tasks.
 */
package com.selnotec.main.task.callback;

public interface Matcher2<T> {
    boolean matches(T t);
}
