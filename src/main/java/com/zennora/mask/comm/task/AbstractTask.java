/*
 * Base class for a task whose state, attempt count and retries are driven by the scheduler's
 * handler; each status change is written into the task data and posted on the event bus. start
 * resets the attempt count and calls setRunning, which counts the attempt, posts the running
 * status and calls the subclass's run with the attempt number. The subclass reports back through
 * setError with that number, or through setFinished. setError either asks the handler for a
 * delayed retry or posts the error. setHandler must be called first, which the scheduler's addTask
 * does.
 */
package com.zennora.mask.comm.task;

import com.zennora.mask.comm.rxbus.RxBus;

/**
 * 任务内部实现
 * 1.状态
 * 2.数据
 * 3.事件通知
 * 4.Loop
 */
public abstract class AbstractTask<T extends ITaskData> {
    /**
     * Delay in milliseconds before a retry message is delivered: 5 * 1000 = 5000 ms.
     */
    static final long RETRY_INTERVAL = 5 * 1000L;     //5s
    public static final int STATE_IDLE = 1;
    public static final int STATE_RUNNING = 2;
    public static final int STATE_FINISHED = 3;
    public static final int STATE_ERROR = 4;
    public T data;
    private TaskScheduler.InnerHandler handler;
    private boolean retry = true;
    /**
     * Total attempts allowed, counting the first. With 3, failures on attempts 1 and 2 retry (1<3,
     * 2<3), and a failure on attempt 3 posts the error.
     */
    private int retryCount = 3;
    private int state = STATE_IDLE;
    private int tryCount = 0;

    public AbstractTask(T data){
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getTryCount() {
        return tryCount;
    }

    public boolean isError(){
        return STATE_ERROR==state;
    }

    public boolean isFinished(){
        return STATE_FINISHED==state;
    }

    public boolean isRetry() {
        return retry;
    }

    public boolean isRunning(){
        return STATE_RUNNING==state;
    }

    protected abstract void run(int tryCount);

    protected void onError(String msg){
        data.getStatus().setError();
        data.getStatus().setMsg(msg);
        RxBus.getDefault().post(data);
    }

    protected void onFinished(){
        data.getStatus().setFinished();
        RxBus.getDefault().post(data);
    }

    protected void onRetry(){
    }

    protected void onRunning(){
        data.getStatus().setRunning();
        RxBus.getDefault().post(data);
    }

    /**
     * 失败，可重试时延迟重新运行
     */
    public void setError(int tryCount, String errMsg){
        // A second error report for the same failure is dropped, so it schedules only one retry.
        if (STATE_ERROR==state){
            return;
        }
        // Drops a late report from an older attempt, such as one tagged 1 arriving after attempt 2
        // has started.
        if (tryCount!=this.tryCount){
            return;
        }
        // The state stays error while a retry is pending, so a restart is also accepted during the
        // delay.
        state = STATE_ERROR;
        if (isRetry() && getTryCount()<getRetryCount()){
            onRetry();
            handler.onTaskRetry(this, RETRY_INTERVAL);
        }else{
            onError(errMsg);
        }
    }

    /**
     * 成功
     */
    public void setFinished(){
        state = STATE_FINISHED;
        onFinished();
        handler.onTaskFinished(this);
    }

    public void setHandler(TaskScheduler.InnerHandler handler) {
        this.handler = handler;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    protected void setRunning(){
        // Counted before run, so run receives a 1-based attempt number that matches getTryCount.
        tryCount++;
        state = STATE_RUNNING;
        onRunning();

        run(tryCount);
    }

    public void start(){
        // Resetting tryCount gives a started or restarted task its full retry budget.
        state = STATE_IDLE;
        tryCount = 0;
        setRunning();
    }
}
