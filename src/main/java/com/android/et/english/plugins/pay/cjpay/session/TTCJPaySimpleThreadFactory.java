/*
 * Thread factory that names each thread threadName-N, with N counting from 1 separately for each
 * factory instance. Unless the check is skipped, it also resets daemon status and priority.
 */
package com.android.et.english.plugins.pay.cjpay.session;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 通用线程工厂 扩展线程名称
 *
 *
 */

public class TTCJPaySimpleThreadFactory implements ThreadFactory {
    private AtomicInteger threadSeq = new AtomicInteger();

    private String threadName;
    private boolean ignoreStatusCheck;

    /**
     * 通用线程工厂
     * 线程默认为非daemon 线程优先级为5
     *
     * @param threadName 线程名字
     * @param ignoreStatusCheck 线程属性是否忽略检查
     */
    public TTCJPaySimpleThreadFactory(String threadName, boolean ignoreStatusCheck) {
        this.threadName = threadName;
        this.ignoreStatusCheck = ignoreStatusCheck;
    }

    @Override
    public Thread newThread(Runnable r) {
        int threadNumber = threadSeq.incrementAndGet();
        String name = threadName + "-" + threadNumber;

        Thread t = new Thread(r, name);

        // A new Thread inherits daemon status and priority from the thread that creates it, so
        // these lines force it to non-daemon with priority 5.
        if (!ignoreStatusCheck) {
            if (t.isDaemon()) {
                t.setDaemon(false);
            }

            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
        }

        return t;
    }
}
