// Stand-in for the maker's small reactive helper: runs a source on one thread and delivers to another.
package com.mob.tools;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class RxMob {

	/** 执行或回调所在的线程 */
	public enum Thread {
		IMMEDIATE, NEW_THREAD, UI_THREAD
	}

	public static <T> Subscribable<T> create(QuickSubscribe<T> source) {
		return new Subscribable<T>(source);
	}

	public static abstract class QuickSubscribe<T> {
		protected abstract void doNext(Subscriber<T> subscriber) throws Throwable;
	}

	public static abstract class Subscriber<T> {
		public abstract void onNext(T data);

		public void onError(Throwable t) {
			Log.w("RxMob", t);
		}
	}

	public static class Subscribable<T> {

		private final QuickSubscribe<T> source;
		private Thread subscribeThread = Thread.IMMEDIATE;
		private Thread observeThread = Thread.IMMEDIATE;

		Subscribable(QuickSubscribe<T> source) {
			this.source = source;
		}

		public void subscribeOn(Thread thread) {
			subscribeThread = thread;
		}

		public void observeOn(Thread thread) {
			observeThread = thread;
		}

		public void subscribeOnNewThreadAndObserveOnUIThread(Subscriber<T> subscriber) {
			subscribeOn(Thread.NEW_THREAD);
			observeOn(Thread.UI_THREAD);
			subscribe(subscriber);
		}

		/** doNext在subscribeOn的线程执行，每个onNext及其抛出的异常在observeOn的线程交给subscriber */
		public void subscribe(final Subscriber<T> subscriber) {
			final Thread observe = observeThread;
			final Subscriber<T> observer = new Subscriber<T>() {
				public void onNext(final T data) {
					run(observe, () -> subscriber.onNext(data));
				}

				public void onError(final Throwable t) {
					run(observe, () -> subscriber.onError(t));
				}
			};
			run(subscribeThread, () -> {
				try {
					source.doNext(observer);
				} catch (Throwable t) {
					observer.onError(t);
				}
			});
		}

		private static void run(Thread thread, Runnable task) {
			if (Thread.NEW_THREAD == thread) {
				new java.lang.Thread(task).start();
			} else if (Thread.UI_THREAD == thread) {
				new Handler(Looper.getMainLooper()).post(task);
			} else {
				task.run();
			}
		}

	}

}
