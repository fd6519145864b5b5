package com.garvevio.opensdk;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Background threads for work kept off the caller's thread. */
public class ThreadPool {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static Executor getExecutor() {
        return executor;
    }
}
