/*
 * Runs a Tracer on an AsyncTask background thread and polls every 500 ms, publishing progress as a
 * HopListChangedEvent. Polling stops when the tracer reports it is finished or the configured
 * timeout runs out. Afterwards the main thread posts a TraceFinishedEvent.
 */
package com.dh.traceping.config;

import android.os.AsyncTask;

import com.dh.logsdk.log.Log;
import com.dh.traceping.eventbus.BusProvider;
import com.dh.traceping.eventbus.HopListChangedEvent;
import com.dh.traceping.eventbus.TraceFinishedEvent;
import com.squareup.otto.Produce;

public final class TraceTask extends AsyncTask<TracerConfig, Void, Void> {
	private Tracer tracer;
	private static final int POLL_MS = 500;

	@Override
	public Void doInBackground(TracerConfig... config) {
		return runTrace(config);
	}

	@Override
	public void onPostExecute(Void result) {
		postResult(result);
	}

	@Override
	public void onProgressUpdate(Void... values) {
		postProgress(values);
	}

	public Void runTrace(TracerConfig... config) {
		try {
			tracer = new Tracer(config[0]);
			tracer.trace();
			Log.d("this.tracer.trace()");
			// Converts the timeout from seconds to a millisecond budget: a timeout of 10 allows at
			// most 20 polls of 500 ms. Only the sleeps are counted against it.
			long countdown = config[0].getTimeout() * 1000;
			while (!tracer.isFinished() && countdown > 0) {
				try {
					// Schedules onProgressUpdate on the main thread, which posts the hop-list
					// event there.
					publishProgress();
					Thread.sleep(POLL_MS);
				} catch (InterruptedException e) { 
					e.printStackTrace();
					// An interrupt, for example from cancel(true), ends polling early. The tracer
					// itself is not stopped here.
					break;
				}//end of try-catch
				countdown -= POLL_MS;
			}//end of while
			
		} catch (Exception e) {
			// Exceptions from building or starting the tracer are logged and swallowed, so
			// runTrace still returns null normally.
			Log.e("Reported TraceAsyncTask ex: " + e.getMessage());
		}
		return null;
	}

	public void postProgress(Void... values) {
		try {
			BusProvider.getInstance().post(new HopListChangedEvent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void postResult(Void params) {
		// Runs on the main thread after runTrace returns. The tracer's error text, if any, is
		// carried in TraceFinishedEvent. No tracer means runTrace failed before the trace began.
		String error = tracer != null ? tracer.getError() : "trace not started";
		Log.d("onPostExecute : " + error);
		try {
			BusProvider.getInstance().post(produceTraceFinished(error));

		} catch (Exception e) {
			Log.e("in TraceAsyncTask post execute: " + e.getMessage());
			e.printStackTrace();
		}
	}

	@Produce
	public TraceFinishedEvent produceTraceFinished(String error) {
		return new TraceFinishedEvent(error);
	}
}
