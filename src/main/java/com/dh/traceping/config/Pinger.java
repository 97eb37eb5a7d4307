/*
 * Pings every hop in the shared HopRegistry set, staggering the starts: one call to ping walks the
 * hops once and spreads one configured interval over them. For each hop not already being pinged,
 * it submits a HopPinger to the shared executor. A HopPinger runs the ping command with no TTL
 * limit and, through processHop, updates the hop's sent, received, timing, jitter and loss figures
 * for each reply. stop sets a flag that is checked before each hop and wakes any delay in
 * progress.
 */
package com.dh.traceping.config;

import com.dh.traceping.Tools;
import com.dh.traceping.config.Hop.HopStatus;

import java.util.SortedSet;

public class Pinger {
	private static final int MILLIS_PER_SECOND = 1000;
	private SortedSet<Hop> hops;
	private TracerConfig config;
	private boolean stopped;

	public Pinger(TracerConfig config) {
		super();
		hops = HopRegistry.getHops();
		this.stopped = false;
		this.config = config;
	}

	public void stop() {
		stopped = true;
		synchronized (this) {
			notifyAll();
		}//end of synchronized
	}

	public void ping() throws PingException {
		synchronized (this) {
			// With no hops the delay below would divide by zero, so an empty set fails first with
			// PingException.
			if (hops.isEmpty()) {
				throw new PingException(this, "Trace failed, ping can't be started");
			}//end of if
			// The cast binds before the multiplication, so the interval is rounded up to whole
			// seconds first. For example, an interval of 1.5 with 4 hops gives ceil 2.0, then
			// 2*1000/4 = 500 ms between starts.
			int delay = (int) Math.ceil(config.getInterval()) * MILLIS_PER_SECOND / hops.size();
			for (Hop hop : hops) {
				if (stopped) {
					break;
				}//end of if
				try {
					// wait releases this monitor, so stop can take it and its notifyAll cuts the
					// delay short.
					wait(delay);
				} catch (InterruptedException e) {
					// ignored, the hop is pinged anyway
				}
				// Skips a hop whose previous HopPinger has not yet reached processHop, which
				// clears the flag.
				if (!hop.isPinging()) {
					hop.setPinging(true);
					Tools.getExecutor().submit(new HopPinger(this, hop));
				}//end of if
			}//end of for
		}//end of sync
	}

	public static class HopPinger extends PingRunner {

		final Pinger pinger;

		public HopPinger(Pinger pinger, Hop hop) {
			// A TTL of 0 adds no -t/-h option, and the output reader then keeps reading every
			// reply instead of stopping after the first.
			super(hop, 0, pinger.config);
			this.pinger = pinger;
		}

		private void updateStats(Hop hop) {
			int received = hop.getReceived();
			received++;
			hop.setReceived(received);
			double elapsed = hop.getTime();

			if (hop.getMaxTime() < elapsed) {
				hop.setMaxTime(elapsed);
			}//end of if
			if (hop.getMinTime() > elapsed) {
				hop.setMinTime(elapsed);
			}//end of if

			double avg = hop.getAvgTime();
			// Running mean: with avg 10, a new time of 16 and received 3, the new average is 10 +
			// 6/3 = 12. The variance accumulator adds (x - oldAvg)(x - newAvg), and the standard
			// deviation is sqrt(accumulator / (received - 1)).
			double newavg = avg + (elapsed - avg) / received;

			hop.setAvgTime(newavg);
			double stddev_m = hop.getVariance();
			stddev_m += (elapsed - avg) * (elapsed - newavg);
			hop.setVariance(stddev_m);
			hop.setStdDev(received > 1 ? Math.sqrt(stddev_m / (received - 1)) : 0);

			// jitter
			double jitter = hop.getAvgJitter();
			double jitter_factor = Math.abs(elapsed - hop.getLastTime());
			hop.setJitter(jitter_factor);
			// lastTime is 0.0 before the first reply, so the first sample cannot set the maximum
			// jitter.
			if (jitter_factor > hop.getMaxJitter() && hop.getLastTime() != 0.0) {
				hop.setMaxJitter(jitter_factor);
			}//end of if
			double newJitter = jitter + (jitter_factor - jitter) / received;
			hop.setAvgJitter(newJitter);

		}

		@Override
		public void processHop(Hop hop) {
			hop.setPinging(false);
			int sent = hop.getSent();
			sent++;
			hop.setSent(sent);

			// lastHost stays null when no reply line was parsed, so the hop is marked as
			// unanswered.
			if (lastHost == null) {
				hop.setStatus(HopStatus.NO_ANSWER);
			}//end of if
			switch (hop.getStatus()) {
			case HIT:
				updateStats(hop);
				break;
			}//end of switch

			if (pinger.config.isDoLookup() && hop.getHostname() == null) {
				hop.setHostname(hop.getAddress().getCanonicalHostName());
			}//end of if
			// Loss is rounded down to a whole percent: received 2 of sent 3 gives floor(33.33) =
			// 33.
			double loss = Math.floor(100 * (1 - (double)hop.getReceived() / sent));
			if (loss > 100) {
				hop.setLoss(100d);
			} else {
				hop.setLoss(loss);
			}//end of else
		}

		@Override
		public void run() {
			super.run();
		}
	}

	public class PingException extends Exception {
		final Pinger pinger;

		public PingException(Pinger pinger, String message) {
			super(message);
			this.pinger = pinger;
		}
	}

	public void setResolveNames(boolean toLookup) {
		config.setDoLookup(toLookup);
	}
}
