/*
 * Runs a TaskScheduler on a Task that fails a set number of attempts and records each attempt
 * number, while listen() turns every Data posted on RxBus into a "running", "error:<msg>" or
 * "finished" string. The scheduler calls run off the test thread, so the test polls through
 * waitFor and moves Robolectric's emulated clock with advanceRetryInterval to make the next retry
 * due. Both recording lists are CopyOnWriteArrayList because they are written on the scheduler's
 * side and read by the test. Reading the scheduler's task list needs readBegin, then
 * getTasksLocked with the returned lock, then readEnd.
 */
package com.zennora.mask.comm.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zennora.mask.comm.rxbus.RxBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;

import io.reactivex.disposables.Disposable;

/** Publish tasks run on the scheduler's thread, retry 5 s after an error, and report each state on RxBus. */
@RunWith(RobolectricTestRunner.class)
public class TaskSchedulerTest {

    /**
     * The same TaskStatus instance is returned on every call, so whatever the task sets on it is
     * what listen() reads from each posted Data.
     */
    static class Data implements ITaskData {
        final TaskStatus status = new TaskStatus();

        @Override
        public TaskStatus getStatus() {
            return status;
        }
    }

    /** Fails its first {@code failures} attempts, then finishes. */
    static class Task extends AbstractTask<Data> {
        /**
         * Number of leading attempts that fail; Integer.MAX_VALUE makes every attempt fail.
         */
        final int failures;
        final List<Integer> tries = new CopyOnWriteArrayList<>();

        Task(int failures) {
            super(new Data());
            this.failures = failures;
        }

        @Override
        protected void run(int tryCount) {
            tries.add(tryCount);
            // Attempt numbers start at 1, so with failures = 1, try 1 sets the error "failed 1"
            // and try 2 finishes.
            if (tryCount <= failures) {
                setError(tryCount, "failed " + tryCount);
            } else {
                setFinished();
            }
        }
    }

    private final List<String> posted = new CopyOnWriteArrayList<>();

    /**
     * Polls for up to 500 × 10 ms (5 s) and does not fail on timeout, leaving that to the caller's
     * assertions. The extra 50 ms gives the scheduler time to handle the attempt's outcome,
     * because run adds to tries before it sets the error or the finish.
     */
    private static void waitFor(Task task, int tries) throws InterruptedException {
        for (int i = 0; i < 500 && task.tries.size() < tries; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
    }

    /**
     * Moves only the emulated clock by one retry interval, which is what lets a failed task become
     * due again.
     */
    private static void advanceRetryInterval() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(AbstractTask.RETRY_INTERVAL));
    }

    private Disposable listen() {
        // The running flag is checked first, then error, so a status with neither flag set is
        // reported as "finished".
        return RxBus.getDefault().register(Data.class, data -> posted.add(
                data.getStatus().isRunning() ? "running" : data.getStatus().isError() ? "error:" + data.getStatus().getMsg() : "finished"));
    }

    @Test
    public void taskIsRetriedThreeTimesThenErrorsAndStaysListed() throws Exception {
        Disposable d = listen();
        TaskScheduler<Task> scheduler = new TaskScheduler<>();
        Task task = new Task(Integer.MAX_VALUE);
        scheduler.addTask(task);
        waitFor(task, 1);
        assertEquals(1, task.tries.size());
        // Attempts 2 and 3 each need one retry interval of clock time before they run.
        for (int attempt = 2; attempt <= 3; attempt++) {
            advanceRetryInterval();
            waitFor(task, attempt);
        }
        // One more interval after the third failure, with 100 ms of real time so that a fourth
        // attempt, if one ran, would show up in the assertion below.
        advanceRetryInterval();
        Thread.sleep(100);

        assertEquals(java.util.Arrays.asList(1, 2, 3), task.tries);
        assertTrue(task.isError());
        // Expects one "running" per attempt and only the last failure's error on the bus, with no
        // post for the first two failures.
        assertEquals(java.util.Arrays.asList("running", "running", "running", "error:failed 3"), posted);
        Lock lock = scheduler.readBegin();
        assertEquals(1, scheduler.getTasksLocked(lock).size());
        scheduler.readEnd(lock);
        d.dispose();
    }

    @Test
    public void taskFinishingAfterARetryLeavesTheList() throws Exception {
        Disposable d = listen();
        TaskScheduler<Task> scheduler = new TaskScheduler<>();
        Task task = new Task(1);
        scheduler.addTask(task);
        waitFor(task, 1);
        advanceRetryInterval();
        waitFor(task, 2);

        assertTrue(task.isFinished());
        // The first attempt's failure produces no post; each attempt posts "running", and the
        // finish after the retry is posted last.
        assertEquals(java.util.Arrays.asList("running", "running", "finished"), posted);
        Lock lock = scheduler.readBegin();
        assertTrue(scheduler.getTasksLocked(lock).isEmpty());
        scheduler.readEnd(lock);
        d.dispose();
    }
}
