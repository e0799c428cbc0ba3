/*
 * Process-wide singleton that runs ScheduledTask objects on a four-thread scheduled pool, keeping
 * each one's ScheduledFuture under its id so it can be cancelled. Schedule type 1 runs once after
 * the delay; any other type repeats at a fixed rate, with delay and period in seconds. shutdown
 * cancels every tracked future, clears the map, stops the pool and drops the singleton, so the
 * next getInstance builds a fresh runner.
 */
package com.cydenia;

import com.cydenia.task.ScheduledTask;
import com.cydenia.util.IoUtils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ScheduledTaskRunner {

	private static ScheduledTaskRunner instance;

	private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(4);
	
	private ConcurrentHashMap<UUID, ScheduledFuture<?>> futures = new ConcurrentHashMap<UUID, ScheduledFuture<?>>(8);

	public static synchronized ScheduledTaskRunner getInstance() {
		if (instance == null)
			instance = new ScheduledTaskRunner();

		return instance;
	}

	private ScheduledTaskRunner() {
	}

	public final void shutdown() {
		for (Map.Entry<UUID, ScheduledFuture<?>> entry : futures.entrySet()) {
			// Passing true also interrupts a task that is running at that moment.
			entry.getValue().cancel(true);
		}
		
		IoUtils.clear(futures);
		executor.shutdown();
		instance = null;
	}

	public final void schedule(ScheduledTask task) {
		if (task == null)
			return;

		ScheduledFuture<?> future;

		if (task.getScheduleType() == 1)
			future = executor.schedule(task, task.getDelay(), TimeUnit.SECONDS);
		else
			future = executor.scheduleAtFixedRate(task, task.getDelay(), task.getPeriod(), TimeUnit.SECONDS);
		
		// A task scheduled again under its id replaces its earlier run, which is cancelled.
		ScheduledFuture<?> earlier = futures.put(task.getId(), future);
		if (earlier != null)
			earlier.cancel(true);
	}

	public final void cancel(ScheduledTask task) {
		ScheduledFuture<?> future = futures.remove(task.getId());
		if (future != null) {
			future.cancel(true);
		}
	}
}
