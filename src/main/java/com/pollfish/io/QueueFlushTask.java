package com.pollfish.io;

import android.app.Activity;

import java.io.File;

/** Drops the assets downloaded for survey loads that never got an answer. */
public class QueueFlushTask extends PollfishTask<Void> {
    private final File dir;

    public QueueFlushTask(Activity activity) {
        dir = new File(activity.getCacheDir(), "pollfish");
    }

    @Override
    protected Void doInBackground(Void... params) {
        File[] files = dir.listFiles();
        if (files != null)
            for (File f : files)
                f.delete();
        return null;
    }
}
