package com.cydenia;

import com.cydenia.http.HttpTask;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the http tasks on the threads of the work list. A task that finds every thread busy waits in
 * the wait list, where the highest priority runs first; when the wait list is full the task is refused.
 */
public final class TaskScheduler {

    private static TaskScheduler instance;

    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 5, 60, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>());
    private int maxQueueSize = 100;

    public static synchronized TaskScheduler getInstance() {
        if (instance == null) {
            instance = new TaskScheduler();
        }
        return instance;
    }

    /**
     * False when the wait list is full.
     */
    public synchronized boolean submit(HttpTask task) {
        if (executor.getQueue().size() >= maxQueueSize) {
            return false;
        }
        executor.execute(task);
        return true;
    }

    public synchronized boolean setMaxThreads(int max) {
        if (max < 1) {
            return false;
        }
        executor.setMaximumPoolSize(Math.max(max, executor.getMaximumPoolSize()));
        executor.setCorePoolSize(max);
        executor.setMaximumPoolSize(max);
        return true;
    }

    public synchronized boolean setMaxQueueSize(int max) {
        if (max < 0) {
            return false;
        }
        maxQueueSize = max;
        return true;
    }
}
