package com.dh.traceping.eventbus;

import com.squareup.otto.Bus;

/**
 * The one bus that Tools registers with and the trace and ping tasks post to.
 */
public final class BusProvider {
	private static final Bus BUS = new Bus();

	public static Bus getInstance() {
		return BUS;
	}

	private BusProvider() {
	}
}
