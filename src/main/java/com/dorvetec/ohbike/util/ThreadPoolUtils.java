/*
 * Runs tasks on one lazily created, shared cached thread pool, which reuses idle threads and
 * creates new ones when none is free.
 */
package com.dorvetec.ohbike.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtils {

    private static ExecutorService cachedThreadPool;

    public static void addThread(Runnable runnable){
        if (cachedThreadPool==null){
            cachedThreadPool= Executors.newCachedThreadPool();
        }
        cachedThreadPool.execute(runnable);
    }
}
