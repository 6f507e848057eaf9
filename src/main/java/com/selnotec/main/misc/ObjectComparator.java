/*
 * Compares two values of type T, returning an int result.
 */
package com.selnotec.main.misc;

public interface ObjectComparator<T> {
	int compare(T o1, T o2);
}
