/*
 * Runs posted Runnables one at a time on a single background HandlerThread through a Handler bound
 * to its Looper. GlobalInit must run before getInstance, which returns null until then; each later
 * GlobalInit starts another thread and replaces the instance.
 */
package com.meltavex.utilities;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroudThread {
	private Handler mHandler = null;
	private HandlerThread mHandlerThread = null;

	private static BackgroudThread mInstance;

	private BackgroudThread() {
		if (null == mHandlerThread) {
			mHandlerThread = new HandlerThread("ShineBackgroudThread");
			mHandlerThread.start();
		}
		if (mHandler == null)
			mHandler = new Handler(mHandlerThread.getLooper());
	}

	public synchronized static void GlobalInit() {
		mInstance = new BackgroudThread();
	}

	public synchronized static BackgroudThread getInstance() {
		return mInstance;
	}

	public void post(Runnable runner) {
		mHandler.post(runner);
	}

	public void postDelayed(Runnable runner, long delay) {
		mHandler.postDelayed(runner, delay);
	}

	public void cancel(Runnable runner) {
		mHandler.removeCallbacks(runner);
	}
}
