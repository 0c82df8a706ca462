package com.pollfish.io;

import android.os.AsyncTask;

/** The SDK's background work; executeTask runs tasks side by side, execute one after another. */
public abstract class PollfishTask<R> extends AsyncTask<Void, Void, R> {
    public void executeTask(Void... params) {
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }
}
