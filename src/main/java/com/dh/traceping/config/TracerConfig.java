/*
 * Carries the settings for one probe run: target and local address, ping count, timeout, interval,
 * hop limit, packet size, a name-lookup flag and two string options. All of them are fixed
 * together through the constructor and read back through getters. Only the lookup flag has a
 * setter.
 */
package com.dh.traceping.config;

import java.net.InetAddress;

public class TracerConfig {
	
	/**
	 * Public hop limit of 15; the constructor does not fall back to it, so callers pass it
	 * themselves.
	 */
	public static final int DEFAULT_HOPLIMIT = 15;
	
	/**
	 * Fields without a modifier are package-private, so classes in this package can change them
	 * directly, bypassing the getters.
	 */
	InetAddress targetHost;
	int pingcount;
	private int timeout;
	float interval;
	int hoplimit;
	InetAddress ownAddress;
	int packetsize;
	boolean doLookup;
	/**
	 * tos and df stay raw strings; nothing here parses or checks them.
	 */
	private String tos;
	private	String df;
	
	
	/**
	 * Stores each argument exactly as given, with no range or null checks, so a zero timeout or a
	 * null address passes through unchanged.
	 */
	public TracerConfig(
			InetAddress targetHost, InetAddress ownAddress,
			float interval,
			int pingcount,
			int timeout,
			
			int hoplimit,
			int packetsize,
			boolean doLookup,
			
			String tos,
			String df
			) {
		super();
		this.targetHost = targetHost;
		this.pingcount = pingcount;
		this.timeout = timeout;
		this.interval = interval;
		this.hoplimit = hoplimit;
		this.ownAddress = ownAddress;
		
		this.packetsize = packetsize;
		this.doLookup = doLookup;
		
		this.tos = tos;
		this.df = df;
	}
	
	
	public int getPacketsize() {
		return packetsize;
	}


	public boolean isDoLookup() {
		return doLookup;
	}



	public void setDoLookup(boolean doLookup) {
		this.doLookup = doLookup;
	}


	public float getInterval() {
		return interval;
	}
	public int getTimeout() {
		return timeout;
	}
	
	public int getPingcount() {
		return pingcount;
	}
	
	public int getHoplimit() {
		return hoplimit;
	}
	
	public InetAddress getOwnAddress() {
		return ownAddress;
	}
	
	public InetAddress getTargetHost() {
		return targetHost;
	}
	public String getTos() {
		return tos;
	}
	public String getDf() {
		return df;
	}

	/**
	 * Prints every field; addresses appear through their own toString.
	 */
	@Override
	public String toString() {
		return "TracerConfig ["
				+ "pingcount=" + pingcount
				+ ", timeout=" + timeout
				+ ", hoplimit=" + hoplimit
				+ ", ownAddress=" + ownAddress
				+ ", targetHost=" + targetHost
				+ ", interval=" + interval
				+ ", packetsize=" + packetsize
				+ ", doLookup=" + doLookup
				+ ", tos=" + tos
				+ ", df=" + df
				+ "]";
	}
}
