package com.selnotec.main.misc;

public interface KeyComparator<K> {
	int compareKeys(K d1, K d2);
}
