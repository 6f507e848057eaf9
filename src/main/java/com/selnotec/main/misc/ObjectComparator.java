package com.selnotec.main.misc;

public interface ObjectComparator<T> {
	int compare(T d1, T d2);
}
