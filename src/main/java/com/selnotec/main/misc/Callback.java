/*
 * Single-method callback that receives any number of untyped arguments.
 */
package com.selnotec.main.misc;

public interface Callback {
	void invoke(Object ...args);
}
