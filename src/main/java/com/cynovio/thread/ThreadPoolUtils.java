package com.cynovio.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared background pool: idle threads are reused and end after 60 s without work.
 */
public class ThreadPoolUtils {

    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        pool.execute(runnable);
    }
}
