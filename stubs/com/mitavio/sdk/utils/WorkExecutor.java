// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: runs SDK work off the main thread, one task after another.
package com.mitavio.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WorkExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
