package com.ixmelio.album.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ThreadPoolTest {

    @Test
    public void jobRunsOnWorkerAndSeesCancel() throws Exception {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch cancelled = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Thread> runner = new AtomicReference<Thread>();
        final AtomicBoolean sawCancel = new AtomicBoolean();
        Future<Void> future = new ThreadPool().submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                runner.set(Thread.currentThread());
                started.countDown();
                try {
                    cancelled.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    return null;
                }
                sawCancel.set(jc.isCancelled());
                return null;
            }
        }, new FutureListener<Void>() {
            @Override
            public void onFutureDone(Future<Void> f) {
                done.countDown();
            }
        });
        assertTrue(started.await(5, TimeUnit.SECONDS));
        future.cancel();
        cancelled.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(sawCancel.get());
        assertTrue(runner.get() != Thread.currentThread());
    }
}
