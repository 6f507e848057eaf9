/*
 * Builds a HashList mapping keys 0, 2 and 1, inserted in that order, each to its own new empty
 * LinkedList of integers.
 */
package com.selnotec.main.misc;

import java.util.LinkedList;

public class QueueMapFactory {
	public static HashList<Integer, LinkedList<Integer>> createQueueMap() {
		HashList<Integer, LinkedList<Integer>> map = new HashList<Integer, LinkedList<Integer>>();
		map.putLast(Integer.valueOf(0), new LinkedList<Integer>());
		map.putLast(Integer.valueOf(2), new LinkedList<Integer>());
		map.putLast(Integer.valueOf(1), new LinkedList<Integer>());
		return map;
		}
}
