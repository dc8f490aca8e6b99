/*
 * One shared cached thread pool that reuses idle threads and creates new ones as tasks arrive.
 */
package com.leo.platformlib.tools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static final ExecutorService sPool = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        sPool.execute(task);
    }
}
