/*
 * Runs a Pinger on an AsyncTask background thread, then wakes once a second to publish progress,
 * which the main thread turns into a HopListChangedEvent on the bus. runTrace holds the task's
 * monitor throughout and waits on it, so the synchronized setPaused and cancelTrace can enter and
 * notify it. Polling continues until cancelTrace sets finished or the wait is interrupted.
 */
package com.dh.traceping.config;

import android.os.AsyncTask;

import com.dh.traceping.eventbus.BusProvider;
import com.dh.traceping.eventbus.HopListChangedEvent;
import com.squareup.otto.Produce;

public class PingTask extends AsyncTask<Object, Void, Void> {
	private static final long POLL_INTERVAL_MS = 1000L;
	private boolean paused = false;
	/**
	 * Starts true, so isFinished reports true before runTrace begins as well as after a cancel.
	 */
	private boolean finished = true;
	private Pinger pinger = null;

	@Override
	public Void doInBackground(Object... config) {
		// Only the first argument is used, and it must be a TracerConfig or the cast throws.
		return runTrace((TracerConfig) config[0]);
	}

	@Override
	public void onProgressUpdate(Void... values) {
		postProgress(values);
	}

	public synchronized Void runTrace(TracerConfig... config) {
		finished = false;
		pinger = new Pinger(config[0]);
		while (paused && !finished) {
			try {
				// wait releases the monitor, so setPaused(false) or cancelTrace can enter and wake
				// this loop. The pause is only checked before pinging starts.
				wait();
			} catch (InterruptedException e) {
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end of while
		try {
			pinger.ping();

			while (!finished) {
				// Timed wait rather than sleep releases the monitor between polls and lets
				// cancelTrace's notifyAll end the loop early.
				wait(POLL_INTERVAL_MS);
				publishProgress();
			}//end of while
		} catch (Pinger.PingException e1) {
			e1.printStackTrace();
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}
		// Reached after normal loop exit or either caught exception, so the pinger is stopped in
		// each of those cases.
		pinger.stop();
		return null;
	}

	public void postProgress(Void... values) {
		try {
			BusProvider.getInstance().post(produceHopListChanged());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Produce
	public HopListChangedEvent produceHopListChanged() {
		return new HopListChangedEvent();
	}

	public boolean isPaused() {
		return paused;
	}

	synchronized public void setPaused(boolean paused) {
		this.paused = paused;
		notifyAll();
	}

	synchronized public boolean cancelTrace() {
		finished = true;
		if (pinger != null) {
			pinger.stop();
		}//end of if
		notifyAll();
		// cancel(true) also interrupts the background thread, which breaks out of any wait in
		// runTrace.
		return super.cancel(true);
	}

	public boolean isFinished() {
		return finished;
	}

	synchronized public void setLookup(boolean toLookup) {
		// pinger is null until runTrace has run, so calling this earlier throws
		// NullPointerException.
		pinger.setResolveNames(toLookup);
	}

}
