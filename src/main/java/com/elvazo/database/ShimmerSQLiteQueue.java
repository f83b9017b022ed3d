package com.elvazo.database;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Runs a database handler's queued instructions one at a time, in submit order, on one thread.
 */
public class ShimmerSQLiteQueue {

	/** One queued instruction of a handler; its result is ready once the queue has run it. */
	public abstract static class Job<T> {
		final DatabaseHandler handler;
		final String description;
		final int number;
		final FutureTask<T> task = new FutureTask<T>(this::run);

		Job(DatabaseHandler handler, String description, int number) {
			this.handler = handler;
			this.description = description;
			this.number = number;
		}

		abstract T run() throws Exception;

		/** Waits for the instruction; null when it failed. */
		public final T getResult() {
			try {
				return task.get();
			} catch (InterruptedException | ExecutionException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	private final File databaseFile;
	private ExecutorService executor;

	public ShimmerSQLiteQueue(File databaseFile) {
		this.databaseFile = databaseFile;
	}

	public final ShimmerSQLiteQueue start() {
		executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "Queue " + databaseFile.getName()));
		return this;
	}

	public final <J extends Job<?>> J submit(J job) {
		executor.execute(job.task);
		return job;
	}

	/** Stops taking instructions; those already queued still run unless gracefully is false. */
	public final ShimmerSQLiteQueue stop(boolean gracefully) {
		if (gracefully) {
			executor.shutdown();
		} else {
			executor.shutdownNow();
		}
		return this;
	}

	/** Waits until the queued instructions have run. */
	public final void join() throws InterruptedException {
		executor.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
	}

	public final boolean isStopped() {
		return executor == null || executor.isShutdown();
	}
}
