/*
 * Runs one background thread that takes waiting download tasks in arrival order whenever fewer
 * than MAX_DOWNLOAD_SIZE tasks hold a download slot, and runs each task synchronously on that
 * thread. A task moves between four collections. The waiting queue is filled by addTask and
 * reordered by putTaskToFront. The downloading list is filled by run and emptied by completeTask,
 * deleteTask, pauseTask and closeQueue. The paused list is filled by pauseTask and drained by
 * beginTask, and there is a failed queue. Every contains and remove on these collections goes
 * through DownloadTask.equals, so two task objects for the same node count as one. closeQueue
 * stops the loop and drops the singleton, so the next getInstance builds a new thread.
 */
package com.zalbezo.needs.base.download;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 下载任务队列。该类本身即为下载任务队列工作的线程，启动之后会一直保持运行，直至
 * 该类的closeQueue()方法执行之后才终止该线程的运行。每一条下载记录在存入
 * 下载队列之前，都会被转换成任务的形式。DownloadQueue的addTask()方法负责将下载
 * 任务加入任务队列中。再由DownloadQueue的poll()方法将队头任务取出，在当前线程中
 * 进行下载操作。在下载过程中，如果要知道文件下载进度，可以在创建DownloadTask时传入
 * 一个DownloadListener对象。在下载结束后，下载任务会从队列中被移除。发生
 * 错误的下载任务会被放入到失败的下载任务队列中。
 */
@SuppressWarnings("deprecation")
public class DownloadQueue extends Thread {

	private static String TAG = DownloadQueue.class.getSimpleName();
	/**
	 * Shared instance; after closeQueue sets it back to null, getInstance creates a fresh object,
	 * because a Thread that has already run cannot be started again.
	 */
	private static DownloadQueue queue;

	/**
	 * Synchronized so that concurrent first callers cannot create two queues.
	 */
	public static synchronized DownloadQueue getInstance() {
		if (queue == null)
			queue = new DownloadQueue();
		return queue;
	}

	/**
	 * Upper bound on the downloading list's size that poll waits under; with the default 1, a task
	 * is handed out only once the list is empty.
	 */
	private int MAX_DOWNLOAD_SIZE = 1;
	/**
	 * Loop flag for run and both poll methods; startQueue sets it before start() so the worker
	 * sees true on entry, and closeQueue clears it to end every wait.
	 */
	private boolean isQueueRunning = false;
	private DownloadTask mCurrentDownloadTask = null;
	/**
	 * Tasks currently holding a slot; run adds each polled task here before executing it, so
	 * isQueueFulled and the slot check already count it while it runs.
	 */
	private List<DownloadTask> mDownloadingTask = Collections.synchronizedList(new ArrayList<DownloadTask>());
	/**
	 * Tasks stopped by pauseTask; they stay out of both the waiting and downloading collections
	 * until beginTask re-queues them.
	 */
	private List<DownloadTask> mPausingTask = Collections.synchronizedList(new ArrayList<DownloadTask>());
	private TaskQueue mWaitingTask = new TaskQueue();
	/**
	 * Unlike the other collections this one is not wrapped for synchronization; addToFailedQueue
	 * keeps at most one task per node in it.
	 */
	private Queue<DownloadTask> mFailedTask = new LinkedList<DownloadTask>();

	/**
	 * start() throws if this thread was already started, which is why it is wrapped in a catch.
	 */
	public void startQueue() {
		isQueueRunning = true;
		try {
			start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void run() {
		super.run();
		Log.e(TAG, "isQueueRunning:" + isQueueRunning);
		try {
			// Each pass blocks in poll until a task may run; execute() runs the task on this
			// thread, so the next task is taken only after that call returns.
			while (isQueueRunning) {
				mCurrentDownloadTask = poll();

				if (mCurrentDownloadTask != null) {
					// 将任务加入到正在下载的任务列表中
					mDownloadingTask.add(mCurrentDownloadTask);
					// 执行在当前线程队列中
					mCurrentDownloadTask.execute();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Re-checks every second. After closeQueue() the wait ends and null is returned.
	 */
	private DownloadTask poll() {

		// 如果正在下载的队列大小小于MAX_DOWNLOAD_SIZE时，弹出一个下载任务
		// 并且从等待下载的任务队列中删除任务。
		while (isQueueRunning) {
			// 查看已加入队列的任务大小
			if (mDownloadingTask.size() < MAX_DOWNLOAD_SIZE) {
				// 开始下载任务
				DownloadTask task;

				// mWaitingTask.poll() itself keeps waiting while isQueueRunning is true, so it
				// yields null only after closeQueue; the sleep below is reached when all slots are
				// taken or the queue has been closed.
				task = mWaitingTask.poll();

				if (task != null) {
					return task;
				}
			}
			try {
				// An interrupt from closeQueue ends this sleep early; the exception is printed and
				// the loop condition, now false, ends the wait.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return null;
		}
	/**
	 * Appends to the tail of the waiting queue, links the task back to this queue and starts the
	 * worker thread on first use.
	 */
	public void addTask(DownloadTask task) {
		// The offer and setDownloadQueue share the TaskQueue's monitor, which TaskQueue.poll also
		// takes, so the worker cannot take the task before its queue reference is set;
		// DownloadTask's failure paths call methods on that reference.
		synchronized (mWaitingTask) {
			mWaitingTask.offer(task);
			task.setDownloadQueue(this);
		}
		try {
			if (!isAlive()) {
				startQueue();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Duplicates are judged by DownloadTask.equals, that is by node, so a task that fails again
	 * for the same node is stored once.
	 */
	public void addToFailedQueue(DownloadTask task) {
		// 如果失败队列中不存在相同的任务，加入到队列中
		if (!mFailedTask.contains(task)) {
			mFailedTask.add(task);
		}
	}


	/**
	 * The paused task equal to the argument leaves mPausingTask and is re-queued.
	 */
	public DownloadTask beginTask(DownloadTask task) {
		// 将暂停的下载任务加入到等待队列中，并且执行
		for (DownloadTask pausedTask : mPausingTask) {
			// Removing from the list inside the for-each works only because of the break that
			// follows; continuing the iteration after a removal risks
			// ConcurrentModificationException.
			if (task.equals(pausedTask)) {
				// Re-queued at the tail, so it waits behind tasks already waiting; this method
				// does not start the worker thread.
				mWaitingTask.offer(pausedTask);
				mPausingTask.remove(pausedTask);
				break;
			}
		}
		// 该值永为null。
		return null;
	}

	public void clearFailedQueue() {
		mFailedTask.clear();
	}

	/**
	 * Stops the worker and empties the waiting, paused and downloading collections; the failed
	 * queue is kept.
	 */
	public void closeQueue() {
		isQueueRunning = false;
		// Clearing the singleton makes the next getInstance return a new, unstarted queue.
		queue = null;
		// 清除等待下载任务队列和暂停下载的队列的任务，并终止直正在下载的线程
		mWaitingTask.clear();
		mPausingTask.clear();
		for (DownloadTask task : mDownloadingTask) {
			if (task != null)
				task.cancel();

			break;

		}
		mDownloadingTask.clear();
		// Wakes the worker from its one-second sleep so it sees the cleared flag at once.
		interrupt();
	}

	/**
	 * 从列表中删除已经完成下载的任务
	 * 
	 * @param task
	 */

	public void completeTask(DownloadTask task) {
		// Removal is by equals, so completing any task object for the same node frees the slot,
		// which lets the worker poll the next task.
		if (task != null && mDownloadingTask.contains(task)) {
			mDownloadingTask.remove(task);
		}
	}

	/**
	 * Cancels the task and drops it from every collection except the failed queue, then has the
	 * node delete its stored row and file; DownloadTask's error paths call this before
	 * addToFailedQueue, so a failed task ends up only in the failed queue.
	 */
	public void deleteTask(DownloadTask task) {
		if (task != null) {
			task.cancel();
			mDownloadingTask.remove(task);
			mWaitingTask.remove(task);
			mPausingTask.remove(task);
			task.getNode().deleteFileFromLocal();
		}
	}

	/**
	 * 获取当前正在下载的任务
	 * 
	 * @return 第一个正在下载的任务
	 */
	public DownloadTask getDownloadingTask() {
		// The size check and get are two separate calls on the synchronized list; if another
		// thread empties it in between, get throws and the catch turns that into null.
		try {
			if (mDownloadingTask.size() > 0) {
				return mDownloadingTask.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 获得任务队列中正在下载的任务数
	 * 
	 * @return 正在下载的任务数
	 */
	public int getDownloadingTaskCount() {
		return mDownloadingTask.size();
	}

	/**
	 * 获取下载失败队列
	 * 
	 * @return 任务失败队列
	 */
	public Queue<DownloadTask> getFailedTaskQueue() {
		// The live queue is returned, so callers see later changes and can modify it directly.
		return mFailedTask;
	}

	/**
	 * 获取默认最大下载任务数
	 * 
	 * @return 最大下载任务数
	 */
	public int getMaxDownloadSize() {
		return MAX_DOWNLOAD_SIZE;
	}

	/**
	 * 获取暂停的任务数目
	 * 
	 * @return 暂停的任务数目
	 */
	public int getPausingTaskCount() {
		return mPausingTask.size();
	}

	/**
	 * 获取等待中的下载任务数量
	 * 
	 * @return 等待中的下载任务
	 */
	public int getWaitingTaskCount() {
		return mWaitingTask.size();
	}

	public TaskQueue getWaitingTasks() {
		return mWaitingTask;
	}

	/**
	 * 判断任务是否处于等待列表或正在下载的列表中
	 * 
	 * @param task
	 *            用于判断的任务
	 * @return 如果任务存于队列中返回true，否则返回false
	 */
	public boolean hasTask(DownloadTask task) {
		// Paused and failed tasks count as absent here.
		boolean isHas = false;

		if (task != null) {
			isHas = (mWaitingTask.contains(task) || mDownloadingTask
					.contains(task));
		}
		return isHas;
	}

	/** 下载队列是否已经达到最大容量 */
	/**
	 * 判断队列中正在下载的任务是否已经满了
	 * 
	 * @return 返回true表明满了，否则返回false.
	 */
	public boolean isQueueFulled() {
		// With MAX_DOWNLOAD_SIZE at 1, a single downloading task makes this true, since 1 >= 1.
		return mDownloadingTask.size() >= MAX_DOWNLOAD_SIZE;
	}

	/**
	 * 检查是否有已经在正在下载的队列中的任务了
	 * 
	 * @param task
	 *            需要检查的下载任务
	 */
	public boolean isTaskDownloading(DownloadTask task) {
		return mDownloadingTask.contains(task);
	}

	/**
	 * 判断任务是否处于等待列表中
	 * 
	 * @param task
	 *            用于判断的任务
	 * @return 如果任务存于队列中返回true，否则返回false
	 */
	public boolean isTaskWaiting(DownloadTask task) {
		return mWaitingTask.contains(task);
	}

	/**
	 * 暂停某个下载任务 <br>
	 * 如果该任务处于正在下载或等待下载的过程中，<br>
	 * 则会将该任务中断，并且保存该任务。任务被暂停了之后再继续执行，会<br>
	 * 继续原来的下载状态继续下载。
	 * 
	 * @param task
	 *            要暂停的下载任务
	 * @return 传入的下载任务或空
	 */
	public DownloadTask pauseTask(DownloadTask task) {

		// If task exists, pause it.
		if (task != null) {
			// 如果该任务正在下载中，暂停该下载任务
			if (mDownloadingTask.contains(task)) {
				mDownloadingTask.remove(task);
				mPausingTask.add(task);

				// cancel() sets the task's cancelled flag and stops its Polyv downloader; the flag
				// ends the copy loop of a running HTTP download.
				task.cancel();
			} else if (mWaitingTask.contains(task)) {
				mWaitingTask.remove(task);
				mPausingTask.add(task);

				task.cancel();
			}
		}
		// A task that is neither downloading nor waiting, including one already paused, is
		// returned without any change.
		return task;
	}

	/**
	 * 将某个记录放在队列的最前面优先下载
	 * 
	 * @param task
	 */
	public void putTaskToFront(DownloadTask task) {
		// Removing first keeps a single copy at the head; a task that was not waiting is inserted
		// anyway.
		try {
			mWaitingTask.remove(task);
			mWaitingTask.addFirst(task);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置默认最大下载任务数
	 * 
	 * @param iMaxNum
	 *            最大下载任务数
	 */
	public void setMaxDownloadSize(int iMaxNum) {
		// There is no range check: 0 or below means poll never hands out a task, and a new value
		// is picked up at the next once-a-second check.
		MAX_DOWNLOAD_SIZE = iMaxNum;
	}


	/**
	 * 封装的一个任务队列
	 */
	private class TaskQueue {
		/**
		 * LinkedList keeps arrival order; get and addFirst cast to it for indexed access and
		 * insertion at the head.
		 */
		private Queue<DownloadTask> taskQueue = new LinkedList<DownloadTask>();

		public TaskQueue() {
		}

		/**
		 * 判断队列是否包含任务
		 * 
		 * @param task
		 * @return
		 */
		public synchronized boolean contains(DownloadTask task) {
			return taskQueue.contains(task);
		}

		/**
		 * 将要下载的任务加入到任务队列之中
		 * 
		 * @param task
		 */
		public synchronized void offer(DownloadTask task) {
			taskQueue.offer(task);
		}

		/**
		 * 获取队列中所要下载的任务
		 * 
		 * @return
		 */
		public DownloadTask poll() {

			// Same wait as DownloadQueue.poll(): it returns a task once a download slot is free,
			// re-checking every second, or null after closeQueue().
			while (isQueueRunning) {
				// 如果正在下载的队列大小小于MAX_DOWNLOAD_SIZE时，弹出一个下载任务

				// 查看已加入队列的任务大小
				if (mDownloadingTask.size() < MAX_DOWNLOAD_SIZE) {
					// 开始下载任务
					DownloadTask task;
					// Only the poll holds the monitor, so it is free during the sleep and
					// addTask's synchronized offer is not blocked.
					synchronized (this) {
						task = taskQueue.poll();
					}

					if (task != null) {
						return task;
					}
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * 获取指定位置下的下载任务
		 * 
		 * @param position
		 *            位置
		 * @return
		 */
		public synchronized DownloadTask get(int position) {
			// Positions past the end return null; a negative position reaches LinkedList.get,
			// which throws IndexOutOfBoundsException.
			if (position >= size()) {
				return null;
			}
			return ((LinkedList<DownloadTask>) taskQueue).get(position);
		}

		/**
		 * 获取当前等待的下载任务数
		 * 
		 * @return
		 */
		public synchronized int size() {
			return taskQueue.size();
		}

		/**
		 * 清空所有任务队列
		 */
		public synchronized void clear() {
			taskQueue.clear();
		}

		/**
		 * 删除指定队列中的任务
		 * 
		 * @param position
		 * @return
		 */
		public synchronized DownloadTask remove(int position) {

			// Past the end, get gives null and that null is what is returned.
			DownloadTask task = get(position);
			taskQueue.remove(task);
			return task;
		}

		/**
		 * 将下载任务放置到队列的最前面，在该地点优先下载
		 * 
		 * @param task
		 */
		public synchronized void addFirst(DownloadTask task) {
			((LinkedList<DownloadTask>) taskQueue).addFirst(task);
		}

		/**
		 * 在队列当中删除任务，当删除成功的时候，返回true
		 * 
		 * @param task
		 * @return boolean
		 */
		public synchronized boolean remove(DownloadTask task) {
			// Null gives false without touching the list.
			if (task != null) {
				return taskQueue.remove(task);
			} else {
				return false;
			}
		}
	}
}
