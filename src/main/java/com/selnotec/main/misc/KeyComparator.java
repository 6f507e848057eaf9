/*
 * Compares two keys of type K, returning an int result.
 */
package com.selnotec.main.misc;

public interface KeyComparator<K> {
	int compareKeys(K key1, K key2);
}
