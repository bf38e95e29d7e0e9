/*
 * Runs background jobs on one shared cached pool; the ThreadHandler form hands run's return value
 * to result on the handler's thread.
 */
package com.zennolio.uestc.commons;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the UI thread; a ThreadHandler's result goes back through the given Handler.
 */
public class ThreadHelper {
	/**
	 * One pool is shared by all instances; it reuses idle threads and creates new ones as needed.
	 */
	private static final ExecutorService POOL = Executors.newCachedThreadPool();
	private final Handler handler;

	public ThreadHelper(Handler handler) {
		this.handler = handler;
	}

	public void dataHander(final ThreadHandler threadHandler) {
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				final Object obj = threadHandler.run();
				handler.post(new Runnable() {
					@Override
					public void run() {
						threadHandler.result(obj);
					}
				});
			}
		});
	}

	public void dataHander(Runnable runnable) {
		POOL.execute(runnable);
	}
}
