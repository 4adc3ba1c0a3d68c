/*
 * Holds the app's shared executors and a UI handler. Image work goes to a pool built on
 * LIFOLinkedBlockingDeque, and other background SimejiRunnables go to a pool with a bounded FIFO
 * queue. runImmediately uses a cached pool that adds threads as needed. Both run-once pools
 * collapse submissions by SimejiRunnable key: while a keyed task is pending or running,
 * resubmitting that key starts nothing and returns the existing future. cancelImgRun and
 * cancelBgRun cancel through the same key map.
 */
package jp.obdanor.simeji.util;

import android.os.Handler;

import com.talrabex.android.input.riyu.util.Logging;
import com.android.java.util.concurrent.LIFOLinkedBlockingDeque;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadManager {
	private static final String TAG = ThreadManager.class.getSimpleName();
	
	public static final RunOnceThreadPoolExecutor imageExecutor = new RunOnceThreadPoolExecutor(10, new ThreadFactory() {
		
		private final AtomicInteger mCount = new AtomicInteger(1);
		
		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r,"img_thread #" + mCount.getAndIncrement());
		}
	} ,true);
	
	public static final RunOnceThreadPoolExecutor bgThreadExecutor = new RunOnceThreadPoolExecutor(3, new ThreadFactory() {
		
		private final AtomicInteger mCount = new AtomicInteger(1);
		
		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r,"bg_thread #" + mCount.getAndIncrement());
		}
	} ,false);
	
	public static final ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
	
	/**
	 * Built during class initialization with the no-argument constructor, so posts run on the
	 * looper of the thread that first loads ThreadManager.
	 */
	private static Handler uiHandler = new Handler();
	
	private ThreadManager() {};
	
	public static void runOnUI(Runnable r) {
		if (uiHandler != null) {
			uiHandler.post(r);
		}
	}
	
	public static void cancelUI(Runnable r) {
		uiHandler.removeCallbacks(r);
	}
	
	public static void runImg(SimejiRunnable r) {
		imageExecutor.submit(r);
	}
	public static void cancelImgRun(SimejiRunnable r) {
		imageExecutor.cancelAndRemove(r,true);
	}
	
	public static void runBg(SimejiRunnable r) {
		bgThreadExecutor.submit(r);
	}
	public static void cancelBgRun(SimejiRunnable r) {
		bgThreadExecutor.cancelAndRemove(r,true);
	}
	
	public static void runImmediately(SimejiRunnable r){
		cachedThreadPool.execute(r);
	}
	
	public static class RunOnceThreadPoolExecutor extends ThreadPoolExecutor {
		private static final int MAXIMUM_POOL_SIZE = 128;
		private static final int KEEP_ALIVE = 1;
		
		
		public ConcurrentHashMap<String, SoftReference<FutureTask<?>>> futureMap = new ConcurrentHashMap<String, SoftReference<FutureTask<?>>>();
		
		public RunOnceThreadPoolExecutor(int corePoolSize,
				int maximumPoolSize, ThreadFactory threadFactory, boolean isLifo) {
			// Threads beyond the core count are created only when the queue refuses a task, and
			// idle ones stop after KEEP_ALIVE seconds. With the bounded queue of 10, e.g. 3 busy
			// core threads and 10 waiting tasks, the next task starts a fourth thread. Once 128
			// threads run and 10 tasks wait, further submissions are rejected.
			super(corePoolSize, maximumPoolSize, KEEP_ALIVE,
					TimeUnit.SECONDS, isLifo ? new LIFOLinkedBlockingDeque<Runnable>()
							: new LinkedBlockingQueue<Runnable>(10),
					threadFactory);
		}

		public RunOnceThreadPoolExecutor(int corePoolSize,
				ThreadFactory threadFactory, boolean isLifo) {
			this(corePoolSize, MAXIMUM_POOL_SIZE, threadFactory, isLifo);
		}

		@Override
		public Future<?> submit(Runnable task) {
			if (task == null)
				throw new NullPointerException();
			Future<?> future = null;
			if (task instanceof SimejiRunnable) {
				
				final SimejiRunnable req = (SimejiRunnable) task;
				if (req.key == null) {
					FutureTask<?> ftask = new FutureTask<Void>(task, null);
					future = ftask;
					execute(ftask);
					
				} else {
					// Soft references let the collector clear a tracked future, after which the
					// next submit for that key runs a new task.
					SoftReference<FutureTask<?>> sr = futureMap.get(req.key);
					
					FutureTask<?> ftask = null;
					if (sr != null) {
						ftask = sr.get();
						
					}
					// A done or cancelled future counts as free, so the key can run again.
					if (ftask == null || ftask.isDone()
							|| ftask.isCancelled()) {
						ftask = new FutureTask<Void>(task, null);
						future = ftask;
						execute(ftask);
						futureMap.put(req.key, new SoftReference<FutureTask<?>>(
								ftask));
					} else {
						// a task with the same key is still pending: hand back its future
						future = ftask;
						Logging.V(TAG, "execute notRun :"+req.key);
					}
				}

			} else {
				future = super.submit(task);
			}
			return future;
		}
		
		@Override
		protected void afterExecute(Runnable r, Throwable t) {
			super.afterExecute(r, t);
			if (r instanceof SimejiRunnable) {
				SimejiRunnable request = (SimejiRunnable) r;
				if (request.key != null) {
					futureMap.remove(request.key);
				}
			}
		}
		
		public void cancelAndRemove(Runnable r, boolean mayInterruptIfRunning) {
			remove(r);
			if (r instanceof SimejiRunnable) {
				SimejiRunnable request = (SimejiRunnable) r;
				if (request.key != null) {
					// Cancellation goes through the future tracked for the key. With
					// mayInterruptIfRunning true, a running task is interrupted, so onRunning
					// stops early only if it responds to interruption.
					SoftReference<FutureTask<?>> sr = futureMap.remove(request.key);
					if(sr != null) {
						FutureTask<?> ftask = sr.get();
						if (ftask != null && !ftask.isCancelled() && !ftask.isDone())
							ftask.cancel(mayInterruptIfRunning);
					}
				}
			}
		}
	}
}
