package com.obvanex.appcloud.download;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Works like AsyncTask (doInBackground on a worker thread, the other callbacks on the main thread),
 * but cancel(boolean) can be overridden, and a running task may wait on pauseLock; cancel wakes it.
 */
public abstract class BaseLoadTask {

	/**
	 * A cached pool starts a new thread when none is idle, so tasks never queue behind each other.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	protected final Object pauseLock = new Object();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled = false;
	private Future<?> future;

	protected abstract Object doInBackground(Object... params);

	protected void onPostExecute(Object result) {
	}

	protected void onProgressUpdate(Object... values) {
	}

	protected void onCancelled() {
	}

	public final BaseLoadTask execute(final Object... params) {
		future = EXECUTOR.submit(new Runnable() {
			@Override
			public void run() {
				final Object result = doInBackground(params);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The flag is read on the main thread when the result arrives. A cancel
						// made after doInBackground returned still yields onCancelled instead of
						// onPostExecute.
						if (cancelled) {
							onCancelled();
						} else {
							onPostExecute(result);
						}
					}
				});
			}
		});
		return this;
	}

	/**
	 * As in AsyncTask, nothing is published once the task is cancelled. Progress published on the
	 * main thread (as from a constructor) is handled at once, so its state holds from that moment.
	 */
	protected final void publishProgress(final Object... values) {
		if (!cancelled && Looper.myLooper() == Looper.getMainLooper()) {
			onProgressUpdate(values);
		} else if (!cancelled) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					onProgressUpdate(values);
				}
			});
		}
	}

	public boolean cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		// Wakes a worker waiting on pauseLock so it can see the cancelled state.
		synchronized (pauseLock) {
			pauseLock.notifyAll();
		}
		// Before execute there is no future, and cancel returns true.
		return future == null || future.cancel(mayInterruptIfRunning);
	}
}
