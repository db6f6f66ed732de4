package com.cynovio.bitmaploader.bitmap;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Pool that runs the image Taskers: a fixed number of threads over an unbounded FIFO queue.
 */
public class TaskerThreadPoolExecutor extends ThreadPoolExecutor {

	private static final int POOL_SIZE = 3;

	public TaskerThreadPoolExecutor() {
		super(POOL_SIZE, POOL_SIZE, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	}

	/**
	 * Queues the tasker. A negative index first drops every task still waiting, so this one
	 * runs next.
	 */
	public void add(int index, Tasker tasker) {
		if (index < 0) getQueue().clear();
		execute(tasker);
	}

	public BlockingQueue<Runnable> getBlockingQueue() {
		return getQueue();
	}
}
