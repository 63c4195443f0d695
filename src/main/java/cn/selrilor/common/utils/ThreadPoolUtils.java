/*
 * Runs tasks on one static cached pool, which reuses idle threads and creates new ones when all
 * are busy.
 */
package cn.selrilor.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool of background threads.
 */
public class ThreadPoolUtils {

	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	public static void execute(Runnable runnable) {
		POOL.execute(runnable);
	}
}
