/*
 * Holds one hop of a trace: the probed address and its distance, the address that replied, a
 * status, and ping statistics that other code writes through the setters. getStatsLine formats the
 * statistics as one report field, and HopComparator sorts hops by distance.
 */
package com.dh.traceping.config;

import java.net.InetAddress;
import java.util.Comparator;
import java.util.Locale;

/**
 * One node on the way to the target, with the statistics that Pinger and PingRunner keep for it.
 */
public class Hop {

	public enum HopStatus {
		HIT, TTL_EXCEEDED, FILTERED, DEST_UNREACHABLE, PING_ERROR, OTHER, NO_ANSWER
	}

	/**
	 * Orders hops by their distance from this device.
	 */
	public static class HopComparator implements Comparator<Hop> {
		@Override
		public int compare(Hop a, Hop b) {
			// Integer.compare gives the sign directly, with none of the overflow that subtracting
			// one distance from another could cause.
			return Integer.compare(a.distance, b.distance);
		}
	}

	private final InetAddress address;
	private final int distance;
	private InetAddress replyAddress;
	private String hostname;
	/**
	 * A hop reads as NO_ANSWER until a status is set.
	 */
	private HopStatus status = HopStatus.NO_ANSWER;
	/**
	 * volatile, so a change made on one thread is seen by a reader on another thread without
	 * locking.
	 */
	private volatile boolean pinging;
	private int sent;
	private int received;
	private double time;
	private double lastTime;
	private double avgTime;
	/**
	 * Until a value is set, getStatsLine reports 200000.0 as the best time.
	 */
	private double minTime = 200000.0;
	private double maxTime;
	/**
	 * Likewise, a hop whose loss is never set reports 100.0% loss.
	 */
	private double loss = 100.0;
	private double stdDev;
	private double variance;
	private double jitter;
	private double avgJitter;
	private double maxJitter;

	public Hop(InetAddress address, int distance) {
		this.address = address;
		this.distance = distance;
	}

	public InetAddress getAddress() {
		return address;
	}

	public InetAddress getReplyAddress() {
		return replyAddress;
	}

	public void setReplyAddress(InetAddress replyAddress) {
		this.replyAddress = replyAddress;
	}

	public String getHost() {
		// Gives the same text as toString: the numeric address, not hostname.
		return toString();
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public HopStatus getStatus() {
		return status;
	}

	public void setStatus(HopStatus status) {
		this.status = status;
	}

	public boolean isPinging() {
		return pinging;
	}

	public void setPinging(boolean pinging) {
		this.pinging = pinging;
	}

	public int getSent() {
		return sent;
	}

	public void setSent(int sent) {
		this.sent = sent;
	}

	public int getReceived() {
		return received;
	}

	public void setReceived(int received) {
		this.received = received;
	}

	public double getTime() {
		return time;
	}

	public void setTime(double time) {
		this.time = time;
	}

	public double getLastTime() {
		return lastTime;
	}

	public void setLastTime(double lastTime) {
		this.lastTime = lastTime;
	}

	public double getAvgTime() {
		return avgTime;
	}

	public void setAvgTime(double avgTime) {
		this.avgTime = avgTime;
	}

	public double getMinTime() {
		return minTime;
	}

	public void setMinTime(double minTime) {
		this.minTime = minTime;
	}

	public double getMaxTime() {
		return maxTime;
	}

	public void setMaxTime(double maxTime) {
		this.maxTime = maxTime;
	}

	public void setLoss(double loss) {
		this.loss = loss;
	}

	public void setStdDev(double stdDev) {
		this.stdDev = stdDev;
	}

	public double getVariance() {
		return variance;
	}

	public void setVariance(double variance) {
		this.variance = variance;
	}

	public void setJitter(double jitter) {
		this.jitter = jitter;
	}

	public double getAvgJitter() {
		return avgJitter;
	}

	public void setAvgJitter(double avgJitter) {
		this.avgJitter = avgJitter;
	}

	public double getMaxJitter() {
		return maxJitter;
	}

	public void setMaxJitter(double maxJitter) {
		this.maxJitter = maxJitter;
	}

	/**
	 * Loss %, sent, last, average, best, worst and std dev, joined by '-' so that the report line
	 * holds no commas or spaces.
	 */
	public String getStatsLine() {
		// Locale.US keeps '.' as the decimal mark under any device locale. For example, loss 0,
		// sent 10, time 12.34, avgTime 15, minTime 10, maxTime 20 and stdDev 2.5 give
		// "0.0%-10-12.3-15.0-10.0-20.0-2.5". The third figure is time; lastTime is not printed.
		return String.format(Locale.US, "%.1f%%-%d-%.1f-%.1f-%.1f-%.1f-%.1f", loss, sent, time, avgTime, minTime,
				maxTime, stdDev);
	}

	@Override
	public String toString() {
		// address must be non-null here; getHostAddress gives its numeric form.
		return address.getHostAddress();
	}
}
