package common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread, on worker threads kept while there is work.
 */
public final class BackgroundTask {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private BackgroundTask() {
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
