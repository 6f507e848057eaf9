/*
 * Declares one boolean check, validate(), for implementers to define.
 */
package com.selnotec.main.widget;

public interface Validator {
    boolean validate();
}
