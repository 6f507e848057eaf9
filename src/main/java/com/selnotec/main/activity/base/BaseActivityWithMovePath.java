/*
 * Adds nothing to BaseActivityWithToolBar; subclasses inherit its behaviour under this type.
 */
package com.selnotec.main.activity.base;

public abstract class BaseActivityWithMovePath extends BaseActivityWithToolBar {

}
