/*
 * Shares one process-wide hop set, ordered by HopComparator and safe for concurrent use. getHops
 * returns the live set itself.
 */
package com.dh.traceping.config;

import com.dh.traceping.config.Hop.HopComparator;

import java.util.SortedSet;
import java.util.concurrent.ConcurrentSkipListSet;

public class HopRegistry {
	private static SortedSet<Hop> hops = new ConcurrentSkipListSet<Hop>(new HopComparator());

	public static SortedSet<Hop> getHops() {
		return hops;
	}
}
