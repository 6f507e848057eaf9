/*
 * Callback taking copied and total counts and returning a boolean.
 */
package com.selnotec.main.misc;

public interface LongRangeMatcher {
	boolean onCopyProgress(long copied, long total);
}
