package com.dh.traceping.eventbus;

public class TraceFinishedEvent {
	private final String error;

	/**
	 * @param error why the trace did not reach its target, null when it did
	 */
	public TraceFinishedEvent(String error) {
		this.error = error;
	}

	public String getError() {
		return error;
	}

	public boolean isSuccessful() {
		return error == null;
	}
}
