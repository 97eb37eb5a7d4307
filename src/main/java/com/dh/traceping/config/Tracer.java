package com.dh.traceping.config;

import com.dh.traceping.Tools;
import com.dh.traceping.config.Hop.HopStatus;

import java.net.InetAddress;

/**
 * Finds the nodes on the way to the target: one-shot probes with a ttl from 1 up to the hop
 * limit. Each node found goes into HopRegistry; an echo from the target ends the trace.
 */
public class Tracer {
	private final TracerConfig config;
	private volatile boolean finished = false;
	private volatile String error = "trace not finished";

	public Tracer(TracerConfig config) {
		this.config = config;
	}

	/**
	 * Starts the probes on Tools' executor and returns.
	 */
	public void trace() {
		final InetAddress target = config.getTargetHost();
		if (target == null) {
			error = "target host did not resolve";
			finished = true;
			return;
		}
		Tools.getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				for (int ttl = 1; ttl <= config.getHoplimit() && error != null; ttl++) {
					new Probe(new Hop(target, ttl), ttl).run();
				}
				if (error != null) {
					error = "target not reached within " + config.getHoplimit() + " hops";
				}
				finished = true;
			}
		});
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * Null when the trace reached the target, else why not.
	 */
	public String getError() {
		return error;
	}

	private class Probe extends PingRunner {
		private final int distance;

		Probe(Hop hop, int ttl) {
			super(hop, ttl, config);
			distance = ttl;
		}

		@Override
		public void processHop(Hop hop) {
			if (hop.getStatus() == HopStatus.HIT) {
				HopRegistry.getHops().add(new Hop(hop.getAddress(), distance));
				error = null;
			} else if (hop.getStatus() == HopStatus.TTL_EXCEEDED) {
				HopRegistry.getHops().add(new Hop(hop.getReplyAddress(), distance));
			}
		}
	}
}
