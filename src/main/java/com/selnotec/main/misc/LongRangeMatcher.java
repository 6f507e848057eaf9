package com.selnotec.main.misc;

public interface LongRangeMatcher {
	boolean matches(long copied, long total);
}
