/*
 * Dispatches queued tasks to a fixed-size thread pool from its own thread. addTask casts each task
 * to ParameterizedTask, gives it the shared parameters map and queues it; run() moves tasks from
 * that queue into the executor until terminate() clears running, then shuts the pool down.
 */
package task;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import errors.AuthException;
import errors.InvalidStateException;
import logging.ErrorLogger;
import worker.ParameterizedTask;

public class TaskManager extends Thread {
	protected ThreadPoolExecutor executor;
	protected HashMap<String, Object> parameters;
	protected boolean running;
	protected BlockingQueue<Runnable> taskQueue;

	protected static int processorCount = Runtime.getRuntime()
			.availableProcessors();
	protected static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;

	protected TaskManager() {
		running = false;
		taskQueue = new LinkedBlockingQueue<Runnable>();
		// Core and maximum size are equal, so the pool stays at processorCount threads and surplus
		// tasks wait in its own queue.
		executor = new ThreadPoolExecutor(processorCount, processorCount, 1,
				keepAliveUnit, new LinkedBlockingQueue<Runnable>());

		parameters = new HashMap<String, Object>();
	}

	protected void registerParameters(Object... objects) {
		// Keyed by simple class name, so a second object of the same class replaces the first.
		for (Object object : objects)
			parameters.put(object.getClass().getSimpleName(), object);
	}

	/**
	 * A null runnable or one that is not a ParameterizedTask is reported as AuthException.
	 */
	public void addTask(Runnable runnable) throws AuthException, InvalidStateException {
		try {
			ParameterizedTask parameterizedTask = (ParameterizedTask) runnable;
			parameterizedTask.setParameters(parameters);

			taskQueue.add(parameterizedTask);
		} catch (ClassCastException | NullPointerException
				| IllegalArgumentException e) {
			String runnableName = (runnable == null) ? "null" : runnable
					.getClass().getSimpleName();
			throw new AuthException("잘못된 파라메터(runnable=" + runnableName
					+ ") 전달", e);
		} catch (IllegalStateException e) {
			throw new InvalidStateException("유효하지 않은 상태", e);
		}
	}

	public void terminate() {
		running = false;
	}

	@Override
	public void run() {
		running = true;

		// running is checked only after take() returns, so after terminate() the loop still waits
		// for one more task, which is dispatched before it exits.
		while (running) {
			Runnable task;

			try {
				task = taskQueue.take();
				executor.execute(task);
			} catch (NullPointerException | InterruptedException
					| RejectedExecutionException e) {
				/*
				 * Task를 탈취하는 도중 interruption되거나 Task를 수행할 수
				 * 없을 때(Executor가 shutting down된 경우 발생함) TaskManger를
				 * 정상적으로 종료하지 않고 에러 메세지만 출력한다.
				 */
				ErrorLogger.getInstance().log("TaskManager 실행중 오류 발생", e);
			}

		}

		executor.shutdown();
	}

}
