/*
 * Runs AsyncTasks and can track them by key, so that a newer task replaces an older one with the
 * same key. With an empty key a task just starts; with a key, any unfinished task under that key
 * is cancelled, the new one is stored in taskmap, the cleanup thread is started if needed, and
 * then the task runs. The cleanup thread wakes every checkTime milliseconds (10 s), drops finished
 * tasks and exits once the map is empty; the checking flag stops a second cleanup thread from
 * starting while one is looping.
 */
package jp.obdanor.simeji;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.talrabex.android.input.riyu.util.Logging;

import java.util.AbstractMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class AsyncTaskManager {

	private static AsyncTaskManager self = null;
	
	private ConcurrentHashMap<String, AsyncTask> taskmap = new ConcurrentHashMap<String, AsyncTask>();
	//用于taskmap检查的线程名字，检查该线程是否存在
	private final String THREAD_NAME = "AsyncTaskManager";
	private final long checkTime = 10000;
	private final AtomicBoolean checking = new AtomicBoolean(false);
	
	public static AsyncTaskManager getInstance(){
		if(self == null){
			self = new AsyncTaskManager();
		}
		return self;
	}
	
	//直接执行，并不存放到map里面
	public void push(AsyncTask task){
		push("", task, null);
	}
	
	public void push(String key, AsyncTask task){
		push(key, task, null);
	}
	
	//直接执行，并不存放到map里面
	public void push(AsyncTask task, IAsyncTaskExecute exec){
		push("", task, exec);
	}
	
	//如果key为空，则直接执行，如果map中存在有相同的taskkey，把原来的cancel并移除，把该任务存放到map里面，检查完毕后在执行
	public void push(String key, AsyncTask task, IAsyncTaskExecute exec){
		if(TextUtils.isEmpty(key)){
			runAsyncTask(task, exec);
			return;
		}
		// Keys in the map are unique, so at most one entry matches; an unfinished task is
		// cancelled with interruption and removed, while a finished one is only removed.
		Set<String> keys = ((AbstractMap<String, AsyncTask>) taskmap).keySet();
		for(String k : keys){
			if(k.equals(key)){
				AsyncTask ttask = taskmap.get(k);
				if(ttask == null){
					continue;
				}
				if(ttask.getStatus() != AsyncTask.Status.FINISHED){
					ttask.cancel(true);
					taskmap.remove(k);
					break;
				}
				taskmap.remove(k);
			}
		}
		taskmap.put(key, task);
		runListCheck();
		// When exec is given, exec.run() is called instead of task.execute(), so the stored task
		// starts only if exec starts it; exceptions from either are logged and swallowed.
		runAsyncTask(task, exec);
	}
	
	private void runAsyncTask(AsyncTask task, IAsyncTaskExecute exec){
		try{
			if(exec == null){
				if(task != null){
					task.execute();
				}
			}else{
				exec.run();
			}
		}catch(Exception e){
			Logging.D("AsyncTask execute fail.");
		}
	}
	
	private Runnable mapCheckRunnable = new Runnable() {
		@Override
		public void run() {
			// The inner loop sleeps before each sweep. After the flag is cleared, the outer loop
			// keeps sweeping if tasks were added meanwhile and it can claim the flag again; if a
			// push has already claimed the flag, the thread that push started takes over and this
			// one exits.
			do{
				while(!taskmap.isEmpty()){
					try {
						Thread.sleep(checkTime);
					} catch (InterruptedException e) {
					}
					Set<String> keys = ((AbstractMap<String, AsyncTask>) taskmap).keySet();
					for(String k : keys){
						AsyncTask task = taskmap.get(k);
						if(task != null && task.getStatus() == AsyncTask.Status.FINISHED){
							taskmap.remove(k);
						}
					}
				}
				checking.set(false);
			}while(!taskmap.isEmpty() && checking.compareAndSet(false, true));
		}
	};
	
	private void runListCheck(){
		if(!checking.compareAndSet(false, true)){
			return;
		}
		Thread check = new Thread(mapCheckRunnable);
		check.setName(THREAD_NAME);
		check.start();
	}
	
	/**
	 * Counts the live threads whose name matches exactly, using Thread.getAllStackTraces; it
	 * returns 0 for an empty name and the partial count if an exception occurs.
	 */
	private synchronized int getThreadNum(String threadName){
		int num = 0;
		try{
			if(TextUtils.isEmpty(threadName)){
				return 0;
			}
			Set<Thread> threadSet = Thread.getAllStackTraces().keySet();
			for(Thread th : threadSet){
				String name = th.getName();
				if(!TextUtils.isEmpty(name) && name.equals(threadName)){
					num ++;
				}
			}
			return num;
		}catch(Exception e){
			e.printStackTrace();
		}
		return num;
	}
	
	public interface IAsyncTaskExecute{
		void run();
	}
}
