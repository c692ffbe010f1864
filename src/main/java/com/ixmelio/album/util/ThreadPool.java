/*
 * Runs jobs on four low-priority threads fed by an unbounded queue. Each submit wraps the job in a
 * Worker, which is the Runnable given to the executor, the Future returned to the caller and the
 * JobContext handed to the job. Cancelling only sets a flag: a job still queued is skipped, and a
 * running one stops early only if it polls isCancelled. The listener is then told on the worker
 * thread.
 */
package com.ixmelio.album.util;

import com.ixmelio.album.common.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Runs jobs on background threads; a job may poll its JobContext to stop early after cancel. */
public class ThreadPool {
    private static final String TAG = "ThreadPool";
    private static final int CORE_POOL_SIZE = 4;
    private static final int KEEP_ALIVE_SECONDS = 10;

    public interface Job<T> {
        T run(JobContext jc);
    }

    public interface JobContext {
        boolean isCancelled();
    }

    private final Executor mExecutor;

    public ThreadPool() {
        // Core and maximum size are equal and the queue has no bound, so the pool never grows past
        // four threads; extra jobs wait in the queue.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, CORE_POOL_SIZE,
                KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    private final AtomicInteger mCount = new AtomicInteger();

                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "thread-pool-" + mCount.incrementAndGet());
                        // One step above the lowest priority, so the workers yield to the UI and
                        // render threads.
                        t.setPriority(Thread.MIN_PRIORITY + 1);
                        return t;
                    }
                });
        // Idle threads, core ones included, exit after ten seconds, so an unused pool holds no
        // threads.
        executor.allowCoreThreadTimeOut(true);
        mExecutor = executor;
    }

    public <T> Future<T> submit(Job<T> job) {
        return submit(job, null);
    }

    public <T> Future<T> submit(Job<T> job, FutureListener<T> listener) {
        Worker<T> w = new Worker<T>(job, listener);
        mExecutor.execute(w);
        return w;
    }

    private static class Worker<T> implements Runnable, Future<T>, JobContext {
        private final Job<T> mJob;
        private final FutureListener<T> mListener;
        /**
         * Volatile so that a cancel from another thread is seen by the worker thread.
         */
        private volatile boolean mIsCancelled;

        Worker(Job<T> job, FutureListener<T> listener) {
            mJob = job;
            mListener = listener;
        }

        @Override
        public void run() {
            if (!mIsCancelled) {
                try {
                    // The job's result is discarded; callers get nothing back through Future.
                    mJob.run(this);
                } catch (Throwable ex) {
                    // The exception is logged, not rethrown, so the thread survives and the
                    // listener below still runs.
                    Log.e(TAG, "Exception in running a job", ex);
                }
            }
            // Reached whether the job ran, threw or was skipped by cancel.
            if (mListener != null) mListener.onFutureDone(this);
        }

        @Override
        public void cancel() {
            mIsCancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return mIsCancelled;
        }
    }
}
