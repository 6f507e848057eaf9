package com.selnotec.main.misc;

public interface LongRangeMatcher {
	boolean matches(long d1, long d2);
}
