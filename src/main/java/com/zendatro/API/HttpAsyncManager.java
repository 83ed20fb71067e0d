/*
 * Runs submitted tasks on one shared worker thread in submission order.
 */
package com.zendatro.API;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 异步事件分发管理器
 */

class HttpAsyncManager {
    private static final int CORE_POOL_SIZE = 1;
    private static final int MAXIMUM_POOL_SIZE = 1;
    private static final long KEEP_ALIVE_TIME = 1L;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    /**
     * Created eagerly when the class loads, so every caller of getInstance shares the same pool
     * and queue.
     */
    private static final HttpAsyncManager instance = new HttpAsyncManager();
    private BlockingQueue<Runnable> mHttpRequestWorkQueue;
    private final ThreadPoolExecutor mHttpRequestThreadPool;

    private HttpAsyncManager() {
        mHttpRequestWorkQueue = new LinkedBlockingQueue<>();
        // With one core and one maximum thread and an unbounded queue, tasks never run in parallel
        // and extra tasks wait without being rejected; the core thread does not time out, so the
        // keep-alive has no effect.
        mHttpRequestThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT, mHttpRequestWorkQueue);
    }

    static HttpAsyncManager getInstance() {
        return instance;
    }

    /**
     * 执行异步任务
     * @param r Runnable
     */
    void excuteAsyncAction(Runnable r) {
        mHttpRequestThreadPool.execute(r);
    }
}
