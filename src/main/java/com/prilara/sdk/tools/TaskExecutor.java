/*
 * Eager singleton around one scheduler with two daemon threads, shared by delayed and periodic
 * tasks, so one long task can hold back the others.
 */
package com.prilara.sdk.tools;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs the SDK's work off the caller's thread: delayed, on a schedule, or on a thread of its own.
 */
public class TaskExecutor {

    private static final TaskExecutor instance = new TaskExecutor();

    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "prilara-task");
            // Daemon threads do not keep the process alive once the other threads end.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static TaskExecutor getInstance() {
        return instance;
    }

    public void executeDelay(Runnable task, long delayMillis) {
        scheduler.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }

    public void addScheduled(Runnable task, long initialDelay, long period, TimeUnit unit) {
        // Each run starts one period after the previous run started; if a run throws, the
        // scheduler cancels every later run of that task.
        scheduler.scheduleAtFixedRate(task, initialDelay, period, unit);
    }

    public void executeNewThread(Runnable task) {
        // Runs outside the pool, so it never takes one of the scheduler's two threads.
        new Thread(task).start();
    }
}
