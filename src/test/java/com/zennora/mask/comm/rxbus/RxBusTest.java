/*
 * Checks RxBus delivery with two subscriptions to Event, both on the Android main thread
 * scheduler; only the second also passes BackpressureStrategy.BUFFER. A worker thread posts a
 * String and an Event. Nothing runs until the main looper is idled; then each subscriber gets the
 * Event once, on the main thread. After unRegister, a further post reaches neither subscriber.
 */
package com.zennora.mask.comm.rxbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.BackpressureStrategy;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/** Events posted from a worker thread reach each subscriber of their type on the scheduler it asked for. */
@RunWith(RobolectricTestRunner.class)
public class RxBusTest {

    /**
     * A small event type, so the bus can be seen to filter posts by class; name tells the
     * deliveries apart.
     */
    static class Event {
        final String name;

        Event(String name) {
            this.name = name;
        }
    }

    @Test
    public void eventsOfTheTypeAreDeliveredOnTheAskedScheduler() throws Exception {
        // Copy-on-write lists, since the callbacks add to them and the test thread reads them.
        List<String> received = new CopyOnWriteArrayList<>();
        List<Thread> threads = new CopyOnWriteArrayList<>();
        Disposable plain = RxBus.getDefault().register(Event.class, e -> {
            received.add("plain " + e.name);
            threads.add(Thread.currentThread());
        }, AndroidSchedulers.mainThread());
        Disposable buffered = RxBus.getDefault().register(Event.class, e -> {
            received.add("buffered " + e.name);
            threads.add(Thread.currentThread());
        }, AndroidSchedulers.mainThread(), BackpressureStrategy.BUFFER);

        Thread worker = new Thread(() -> {
            // A String is not an Event, so neither subscriber may receive it; the count of 2 below
            // proves it was dropped.
            RxBus.getDefault().post("not an event");
            RxBus.getDefault().post(new Event("one"));
        });
        worker.start();
        // join makes sure both posts happened before the checks.
        worker.join();
        // Still empty, because delivery is queued on the main looper, which has not been idled
        // yet.
        assertTrue(received.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one delivery per subscriber: "plain one" and "buffered one".
        assertEquals(2, received.size());
        assertTrue(received.contains("plain one"));
        assertTrue(received.contains("buffered one"));
        for (Thread thread : threads) {
            assertEquals(Looper.getMainLooper().getThread(), thread);
        }

        RxBus.getDefault().unRegister(plain);
        RxBus.getDefault().unRegister(buffered);
        // Posted after both unRegister calls; idling delivers nothing, so the count stays at 2.
        RxBus.getDefault().post(new Event("two"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, received.size());
    }
}
