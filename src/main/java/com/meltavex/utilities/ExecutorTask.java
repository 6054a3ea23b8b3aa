package com.meltavex.utilities;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each instance owns one single-thread executor: doInBackground runs there, then onPostExecute on
 * the main thread. An instance executes once; its thread ends after the task.
 */
public abstract class ExecutorTask {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ExecutorService mexecutor_service;


    public ExecutorTask() {
        mexecutor_service = Executors.newSingleThreadExecutor();
    }

    public void execute() {
        mexecutor_service.execute(new Runnable() {
            @Override
            public void run() {
                ExecutorTask.this.doInBackground();
                // Posted only after doInBackground returns normally; if it throws, onPostExecute
                // never runs.
                handler.post(() -> {
                    ExecutorTask.this.onPostExecute();
                });
            }
        });
        mexecutor_service.shutdown();
    }

    protected abstract void doInBackground();

    protected abstract void onPostExecute();
}
