/*
 * Collects thread pool and HandlerThread timing statistics and sends them as JSON reports through
 * a pluggable IMonitor sink. Pools are registered into a concurrent map keyed by executor; worker
 * code then calls recordTaskRunStart and recordTaskRunEnd around each task to build per-thread run
 * counts and wall and CPU totals. HandlerThreads are timed by installing a Printer on their
 * Looper, which accumulates per-name totals. The monitorX methods read this shared static state
 * and pass each JSON report to monitorCommon. Every entry point except unwatchThreadPool returns
 * early when monitoring is disabled, but disabling clears no state and removes no installed
 * printer.
 */
package com.bytedance.platform.thread.monitor;

import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;
import android.util.Printer;

import com.bytedance.platform.thread.ThreadPoolType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadMonitorManager {
    private static final String TAG = "ThreadMonitorManager";
    private static final int MSG_WATCH_HANDLER_THREAD = 1;
    /**
     * Prefixes of the lines a Looper prints before and after each message it dispatches; the
     * Printer below matches on them to pair a start with an end.
     */
    private static final String START = ">>>>> Dispatching";
    private static final String END = "<<<<< Finished";

    private static List<ThreadPoolExecutor> sThreadInfos = new ArrayList();
    /**
     * Guarded by the class lock in watchHandlerThread; membership stops a second Printer from
     * being installed on the same thread's Looper.
     */
    private static List<HandlerThread> sHandlerThreadInfos = new ArrayList();
    /**
     * Keyed by thread name, so HandlerThreads sharing a name add into one HandlerInfo.
     */
    private static Map<String, HandlerInfo> sHandlerInfoMap = new ConcurrentHashMap<>();
    /**
     * One ThreadPoolInfo per executor; lookups here decide whether the record and report methods
     * do anything for a given pool.
     */
    private static Map<ThreadPoolExecutor, ThreadPoolInfo> sThreadPoolInfoMap = new ConcurrentHashMap<>();
    private static boolean sDebug = false;
    private static boolean sEnableMonitor = true;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void enable(boolean enable) {
        sEnableMonitor = enable;
    }

    public static boolean isEnableMonitor() {
        return sEnableMonitor;
    }

    /**
     * 监控一个线程池
     *
     * @param threadPoolExecutor 线程池
     * @param name               线程池名字
     */
    public static void watchThreadPool(ThreadPoolExecutor threadPoolExecutor, String name, ThreadPoolType type) {
        if (!sEnableMonitor) {
            return;
        }
        watchThreadPool(new ThreadPoolInfo(threadPoolExecutor, name, type));
    }

    /**
     * The first registration for an executor wins; a later ThreadPoolInfo for the same executor is
     * ignored rather than replacing it.
     */
    public static void watchThreadPool(ThreadPoolInfo info) {
        if (!sEnableMonitor) {
            return;
        }
        if (!sThreadPoolInfoMap.containsKey(info.getExecutor())) {
            sThreadPoolInfoMap.put(info.getExecutor(), info);
        }
    }

    public static void unwatchThreadPool(ThreadPoolExecutor executor) {
        sThreadPoolInfoMap.remove(executor);
    }

    public static void watchTaskWaitTimeout(Runnable runnable) {

    }

    public static void unwatchTaskWaitTimeout(Runnable runnable) {

    }

    public static void watchTaskRunTimeout(Thread runnableThread, Runnable runnable) {

    }

    public static void unwatchTaskRunTimeout(Runnable runnable) {

    }

    /**
     * Synchronized because sHandlerThreadInfos is a plain ArrayList. HandlerThread.getLooper
     * returns null for a thread that is not alive, so only started threads are watched;
     * setMessageLogging replaces any Printer already set on that Looper.
     */
    public static synchronized void watchHandlerThread(HandlerThread handlerThread) {
        if (!sEnableMonitor) {
            return;
        }
        if (!sHandlerThreadInfos.contains(handlerThread) && handlerThread.getLooper() != null) {
            sHandlerThreadInfos.add(handlerThread);

            handlerThread.getLooper().setMessageLogging(new Printer() {
                // Per-Printer state; println runs on the HandlerThread itself, so
                // currentThreadTimeMillis measures that thread's CPU time for the message.
                long startThreadTime, endThreadTime, startWallTime, endWallTime;

                @Override
                public void println(String x) {
                    if (x.startsWith(START)) {
                        startThreadTime = SystemClock.currentThreadTimeMillis();
                        startWallTime = SystemClock.elapsedRealtime();
                    } else if (x.startsWith(END)) {
                        endThreadTime = SystemClock.currentThreadTimeMillis();
                        endWallTime = SystemClock.elapsedRealtime();

                        String threadName = handlerThread.getName();

                        HandlerInfo handlerInfo = sHandlerInfoMap.get(threadName);
                        if (handlerInfo == null) {
                            handlerInfo = new HandlerInfo(threadName);
                            sHandlerInfoMap.put(threadName, handlerInfo);
                        }

                        handlerInfo.runCount += 1;
                        handlerInfo.threadTime += endThreadTime - startThreadTime;
                        handlerInfo.wallTime += endWallTime - startWallTime;
                    }
                }
            });
        }
    }


    /**
     * Must run on the pool's worker thread before the task, because the entry is keyed by the
     * current thread's name; it only stamps start times and counts nothing until recordTaskRunEnd.
     */
    public static void recordTaskRunStart(ExecutorService executorService, Runnable runnable) {
        if (!sEnableMonitor) {
            return;
        }
        ThreadPoolInfo threadPoolInfo = sThreadPoolInfoMap.get(executorService);
        if (threadPoolInfo != null) {
            String name = Thread.currentThread().getName();
            TaskInfo taskInfo = threadPoolInfo.threadInfo.get(name);
            if (taskInfo == null) {
                taskInfo = new TaskInfo();
                taskInfo.threadName = name;
                threadPoolInfo.threadInfo.put(name, taskInfo);
            }
            taskInfo.curStartTime = SystemClock.elapsedRealtime();
            taskInfo.curStartThreadTime = SystemClock.currentThreadTimeMillis();
        }
    }

    /**
     * Pairs with recordTaskRunStart on the same thread. Example: curStartTime 5000 and an end at
     * 5120 add 120 ms to threadTotalWallTime and one to runCount.
     */
    public static void recordTaskRunEnd(ExecutorService executorService, Runnable runnable) {
        if (!sEnableMonitor) {
            return;
        }
        ThreadPoolInfo threadPoolInfo = sThreadPoolInfoMap.get(executorService);
        if (threadPoolInfo != null) {
            String name = Thread.currentThread().getName();
            TaskInfo taskInfo = threadPoolInfo.threadInfo.get(name);
            // An end with no entry yet only creates the entry and returns, so that run is not
            // counted and no stale start time is used.
            if (taskInfo == null) {
                taskInfo = new TaskInfo();
                taskInfo.threadName = name;
                threadPoolInfo.threadInfo.put(name, taskInfo);
                return;
            }
            taskInfo.runCount += 1;
            taskInfo.threadTotalWallTime += (SystemClock.elapsedRealtime() - taskInfo.curStartTime);
            taskInfo.threadTotalCpuTime += (SystemClock.currentThreadTimeMillis() - taskInfo.curStartThreadTime);
        }
    }

    /**
     * 拒绝策略处理
     *
     * @param r        被拒绝的runnable
     * @param executor 线程池
     */
    public static void monitorReject(Runnable r, ThreadPoolExecutor executor, String taskStack) {
        if (!sEnableMonitor) {
            return;
        }
        ThreadPoolInfo threadPoolInfo = sThreadPoolInfoMap.get(executor);
        if (threadPoolInfo != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("service", "task_reject");
                object.put("service_name", "task_reject");
                object.put("poolName", threadPoolInfo.getName());
                object.put("taskName", r.getClass().getName());
                object.put("poolType", threadPoolInfo.getPoolType().name());
                object.put("poolSize", threadPoolInfo.getPoolSize());
                object.put("taskStack", taskStack);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            monitorCommon(object);
            if (sDebug) Log.i(TAG, "Reject::" + object.toString());
        }
    }

    /**
     * Task等待超时监控
     *
     * @param waitTime 等待时间
     * @param r        任务
     * @param executor 执行该任务的线程池
     */
    public static void monitorTaskWaitTimeOut(long waitTime, Runnable r, ThreadPoolExecutor executor) {
        if (!sEnableMonitor) {
            return;
        }
        int size = executor.getQueue().size();
        ThreadPoolInfo threadPoolInfo = sThreadPoolInfoMap.get(executor);
        if (threadPoolInfo != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("service", "task_wait_time_out");
                object.put("service_name", "task_wait_time_out");
                object.put("queueSize", size);
                object.put("duration", waitTime);
                object.put("poolName", threadPoolInfo.getName());
                object.put("taskName", r.getClass().getName());
                object.put("poolType", threadPoolInfo.getPoolType().name());
                object.put("poolSize", threadPoolInfo.getPoolSize());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            monitorCommon(object);
            if (sDebug) Log.i(TAG, "WaitTimeOut::" + object.toString());
        }
    }

    /**
     * Task执行超时监控
     * @param executeTime    执行时间
     * @param r              任务
     * @param executor       线程池
     */
    public static void monitorTaskExecuteTimeOut(long executeTime, Runnable r, ThreadPoolExecutor executor) {
        if (!sEnableMonitor) {
            return ;
        }
        int size = executor.getQueue().size();
        ThreadPoolInfo threadPoolInfo = sThreadPoolInfoMap.get(executor);
        if (threadPoolInfo != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("service", "task_execute_time_out");
                object.put("service_name", "task_execute_time_out");
                object.put("queueSize", size);
                object.put("duration", executeTime);
                object.put("poolName", threadPoolInfo.getName());
                object.put("taskName", r.getClass().getName());
                object.put("poolType", threadPoolInfo.getPoolType().name());
                object.put("poolSize", threadPoolInfo.getPoolSize());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            monitorCommon(object);
            if (sDebug) Log.i(TAG, "ExecuteTimeOut::" + object.toString());
        }
    }

    /**
     * 监控线程池信息
     *
     * @param process 上报服务名前缀
     */
    public static void monitorThreadPoolInfo(String process) {
        if (!sEnableMonitor) {
            return;
        }
        List<ThreadPoolInfo> data = new ArrayList(sThreadPoolInfoMap.values());
        int allPoolThreadCount = 0;
        int allPoolAliveCount = 0;
        for (ThreadPoolInfo threadPoolInfo : data) {
            int aliveCount = threadPoolInfo.getAliveCount();
            int poolSize = threadPoolInfo.getPoolSize();
            // Running totals for the summary. Example: two pools with poolSize 4 and 2 give
            // allPoolThreadCount 6.
            allPoolAliveCount += aliveCount;
            allPoolThreadCount += poolSize;
            JSONObject object = new JSONObject();
            try {
                object.put("service", process + "_pool");
                object.put("service_name", process + "_pool");
                object.put("completeTaskCount", threadPoolInfo.getCompleteTaskCount());
                object.put("taskCount", threadPoolInfo.getTaskCount());
                object.put("corePoolSize", threadPoolInfo.getCorePoolSize());
                object.put("largestPoolSize", threadPoolInfo.getLargestPoolSize());
                object.put("queueSize", threadPoolInfo.getQueueSize());
                object.put("name", threadPoolInfo.getName());
                object.put("poolType", threadPoolInfo.getPoolType().name());
                object.put("poolSize", poolSize);
                object.put("aliveCount", aliveCount);

                JSONArray json = new JSONArray();
                long processTotalTime = 0;
                long processTotalCpuTime = 0;
                long processTotalRunCount = 0;
                // Sums each worker thread's TaskInfo into pool totals while also listing every
                // thread in the taskInfo array; totals are cumulative since registration, not
                // since the last report.
                for (TaskInfo taskInfo : threadPoolInfo.threadInfo.values()) {
                    JSONObject threadObject = new JSONObject();
                    processTotalTime += taskInfo.threadTotalWallTime;
                    processTotalCpuTime += taskInfo.threadTotalCpuTime;
                    processTotalRunCount += taskInfo.runCount;
                    threadObject.put("threadName", taskInfo.threadName);
                    threadObject.put("runCount", taskInfo.runCount);
                    threadObject.put("threadTotalWallTime", taskInfo.threadTotalWallTime);
                    threadObject.put("threadTotalCpuTime", taskInfo.threadTotalCpuTime);
                    json.put(threadObject);
                }
                object.put("poolTotalTime", processTotalTime);
                object.put("poolTotalCpuTime", processTotalCpuTime);
                object.put("poolTotalRunCount", processTotalRunCount);
                object.put("taskInfo", json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            monitorCommon(object);
            if (sDebug) Log.i(TAG, "ThreadPoolInfo::" + object.toString());
        }
        JSONObject object = new JSONObject();
        try {
            object.put("service", process + "_pool_summary");
            object.put("service_name", process + "_pool_summary");
            object.put("allPoolAliveCount", allPoolAliveCount);
            object.put("allPoolThreadCount", allPoolThreadCount);
            // Holds -1 when getAllAliveThread cannot read the thread group.
            object.put("allAppThreadCount", getAllAliveThread());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        monitorCommon(object);
        if (sDebug) Log.i(TAG, "ThreadPoolInfoSummary::" + object.toString());
    }

    /**
     * 监控HandlerThread耗时
     *
     * @param process 上报服务名前缀
     */
    public static void monitorHandlerThreadInfo(String process) {
        if (!sEnableMonitor) {
            return;
        }
        List<HandlerInfo> datas = new ArrayList(sHandlerInfoMap.values());
        for (HandlerInfo info : datas) {
            JSONObject object = new JSONObject();
            try {
                object.put("service", process + "_handler_thread");
                object.put("service_name", process + "_handler_thread");
                object.put("name", info.name);
                object.put("runCount", info.runCount);
                object.put("wallTime", info.wallTime);
                object.put("threadTime", info.threadTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            monitorCommon(object);
            if (sDebug) Log.i(TAG, "HandlerThreadInfo::" + object.toString());
        }
    }

    /**
     * 获取系统全部线程数
     *
     * @return 线程数
     */
    public static int getAllAliveThread() {
        try {
            Field groupField = ThreadGroup.class.getDeclaredField("systemThreadGroup");
            groupField.setAccessible(true);
            ThreadGroup threadGroup = (ThreadGroup) groupField.get(null);
            return threadGroup.activeCount();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return -1;
    }

    private static IMonitor sMonitor;

    /**
     * Reads sMonitor once into a local so a concurrent setMonitorImpl(null) between the check and
     * the call cannot cause a null dereference; reports are dropped while no sink is set. All
     * reports share the service name thread_monitor, with the payload's service field telling the
     * kinds apart.
     */
    private static void monitorCommon(JSONObject object) {
        IMonitor monitor = sMonitor;
        if (monitor != null) {
            monitor.monitorLog("thread_monitor", object);
        }
    }

    public static void setMonitorImpl(IMonitor monitor) {
        sMonitor = monitor;
    }

    /**
     * Sink for every report built here; serviceName is always thread_monitor when called from
     * monitorCommon.
     */
    public interface IMonitor {
        void monitorLog(String serviceName, JSONObject json);
    }
}
