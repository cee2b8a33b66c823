/*
 * Keeps a count up to date by fetching it on a background thread and polling through a
 * WeakHandler. tryRefresh decides whether to fetch now, schedule mRefreshTask for later, or do
 * nothing, based on the last success time, the last attempt time, network state and whether any
 * client is active. A fetch runs prepareQuery, then doRefresh on a worker thread, and refreshCount
 * sends the outcome back as message 10 or 11. handleResult applies only results whose id matches
 * mReqId, calls checkResult, notifies clients and calls tryRefresh again. invalidate bumps mReqId
 * so that results still in flight are dropped, resets the count to -1 and starts over.
 */
package com.bytedance.article.baseapp.common.helper;

import android.content.Context;
import android.os.Message;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.collection.WeakContainer;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.frameworks.baselib.network.dispatcher.IRequest;
import com.ss.android.common.AbsApiThread;

/**
 * 对于定时更新 XXX 数目，考虑采用该框架
 */
public abstract class AbsUpdateCountHelper<T, R> implements WeakHandler.IHandler {

    /**
     * Lower limits for the intervals: 60,000 ms between successful refreshes and 30,000 ms between
     * attempts. tryRefresh raises any smaller configured value to these.
     */
    public static final long MIN_REFRESH_INTERVAL = 1 * 1000 * 60;
    public static final long MIN_RETRY_INTERVAL = 1 * 1000 * 30;
    protected final Context mContext;
    /**
     * notifyClients and tryRefresh skip null entries.
     */
    protected WeakContainer<IUpdateCountClient> mClients = new WeakContainer<>();
    protected final WeakHandler mHandler = new WeakHandler(this);
    /**
     * -1 means no count is known yet; invalidate sets this value.
     */
    protected int mUpdateCount = -1;
    protected boolean mIsLoading = false;
    /**
     * 30 minutes, which is 1,800,000 ms.
     */
    protected long DEFAULT_REFRESH_INTERVAL = 1 * 1000 * 60 * 30;
    protected long mRefreshInterval = DEFAULT_REFRESH_INTERVAL;
    protected long mRetryInterval = MIN_RETRY_INTERVAL;
    /**
     * Wall-clock time of the last successful refresh. It and mTryRefreshTime are reset to 0 by
     * invalidate, which makes the next tryRefresh treat both intervals as elapsed.
     */
    protected long mRefreshTime;
    protected long mTryRefreshTime;
    /**
     * Incremented for each fetch and each invalidate. handleResult ignores a result whose QueryObj
     * carries an older id.
     */
    protected int mReqId;
    /**
     * Where a tryRefresh call comes from. The three values other than FROM_NONE give up when no
     * client is active.
     */
    protected final static int FROM_NONE = 0;
    protected final static int FROM_RESULT_OK = 1;
    protected final static int FROM_RESULT_ERROR = 2;
    protected final static int FROM_HANDLER = 3;

    protected AbsUpdateCountHelper(Context context) {
        // Stores the application context, so the helper does not keep the passed context.
        mContext = context.getApplicationContext();
    }

    public void addClient(IUpdateCountClient updateCountClient) {
        mClients.add(updateCountClient);
    }

    public void removeClient(IUpdateCountClient updateCountClient) {
        mClients.remove(updateCountClient);
    }

    protected void notifyClients() {
        for (IUpdateCountClient client : mClients) {
            if (client != null) {
                client.onUpdateCountChanged(mUpdateCount);
            }
        }
    }
    public void onConditionChanged(T condition) {
        if (checkCondition(condition)) {
            invalidate();
        }
    }

    public void invalidate() {
        mReqId += 1;
        mIsLoading = false;
        mUpdateCount = -1;
        mTryRefreshTime = 0;
        mRefreshTime = 0;
        notifyClients();
        tryRefresh();
    }

    public int getUpdateCount() {
        return mUpdateCount;
    }

    public void tryRefresh() {
        tryRefresh(FROM_NONE);
    }

    /**
     * With the default intervals: if the last success is more than 30 minutes old and the last
     * attempt more than 30 s old, a fetch starts. If only the success is old, the task is reposted
     * after 30 s. If the success is recent and a client is active, the task is reposted after 30
     * minutes. When offline, the method returns if no client is active and otherwise schedules a
     * retry.
     */
    public void tryRefresh(int from) {
        long now = System.currentTimeMillis();
        if (!needRefresh())
            return;

        if (mIsLoading)
            return;

        long minRefreshInterval = mRefreshInterval < MIN_REFRESH_INTERVAL ? MIN_REFRESH_INTERVAL : mRefreshInterval;
        long minRetryInterval = mRetryInterval < MIN_RETRY_INTERVAL ? MIN_RETRY_INTERVAL : mRetryInterval;

        // Clears any pending task, so each call leaves at most one scheduled.
        mHandler.removeCallbacks(mRefreshTask);

        boolean canRunCallbacks = false;
        for (IUpdateCountClient client : mClients) {
            if (client != null && client.isActive()) {
                canRunCallbacks = true;
                break;
            }
        }
        // 如果没有处于激活的状态 则不去刷新
        if (!canRunCallbacks && (from == FROM_RESULT_OK || from == FROM_RESULT_ERROR || from == FROM_HANDLER)) {
            return;
        }

        // A FROM_NONE call still gets here with no active client, so a direct call can start one
        // fetch.
        boolean refreshNow = false;
        if (now - mRefreshTime > minRefreshInterval) {
            refreshNow = now - mTryRefreshTime > minRetryInterval;

            if (!NetworkUtils.isNetworkAvailable(mContext)) {
                if (!canRunCallbacks) {
                    return;
                }
                refreshNow = false;
            }

            if (refreshNow) {
                if (Logger.debug()) {
                    Logger.d("UpdateCounterHelper refreshNow", getClass().getSimpleName());
                }
                // mIsLoading blocks new fetches until handleResult sees the matching id. The id is
                // bumped here so that any older reply is discarded.
                mIsLoading = true;
                mReqId += 1;
                mTryRefreshTime = System.currentTimeMillis();
                final QueryObj<T, R> query = new QueryObj<>(mReqId);
                prepareQuery(query);
                new AbsApiThread("FeedCountHelperThread", IRequest.Priority.LOW) {
                    @Override
                    public void run() {
                        refreshCount(query);
                    }
                }.start();
            } else if (needPolling()) {
                mHandler.postDelayed(mRefreshTask, minRetryInterval);
            }
        } else if (canRunCallbacks && needPolling()) {
            mHandler.postDelayed(mRefreshTask, minRefreshInterval);
        }
    }

    /**
     * Runs on the worker thread. Any exception from doRefresh counts as a failure, and the outcome
     * is posted to the handler as 10 for success or 11 for failure.
     */
    void refreshCount(QueryObj<T, R> query) {
        boolean ok = false;
        try {
            ok = doRefresh(query);
        } catch (Exception ignored) {
        }
        Message msg = mHandler.obtainMessage(ok ? 10 : 11);
        msg.obj = query;
        mHandler.sendMessage(msg);
    }

    protected void handleResult(boolean refreshSuccess, QueryObj<T, R> query) {
        // A mismatched id means invalidate or a newer fetch came after this one. The result is
        // dropped and mIsLoading is left as the newer state set it.
        if (query.reqId == mReqId) {
            mIsLoading = false;
            if (refreshSuccess) {
                // Only a success moves mRefreshTime, so after a failure the next tryRefresh takes
                // the 30-second retry branch.
                mRefreshTime = System.currentTimeMillis();
                mTryRefreshTime = 0;
            }
            checkResult(refreshSuccess, query.error, query.data);
            notifyClients();
            tryRefresh(refreshSuccess ? FROM_RESULT_OK : FROM_RESULT_ERROR);
        }
    }

    @Override
    public void handleMsg(Message msg) {
        boolean refreshSuccess = false;
        switch (msg.what) {
            case 10:
                refreshSuccess = true;
                break;
            case 11:
                refreshSuccess = false;
                break;
            default:
                return;
        }
        if (msg.obj != null) {
            try {
                handleResult(refreshSuccess, (QueryObj<T, R>) msg.obj);
            } catch (Exception ignored) {
            }
        }
    }

    final protected Runnable mRefreshTask = new Runnable() {
        @Override
        public void run() {
            tryRefresh(FROM_HANDLER);
        }
    };

    protected abstract void updateCondition(T condition);

    protected abstract void checkResult(boolean refreshSuccess, int errorCode, R data);

    /**
     * Returning false stops scheduled refreshes. Fetches then come only from direct tryRefresh
     * calls and from the call at the end of each result.
     */
    protected boolean needPolling() {
        return true;
    }

    protected abstract boolean checkCondition(T condition);

    protected abstract void prepareQuery(QueryObj<T, R> query);

    protected abstract boolean doRefresh(QueryObj<T, R> query);

    protected abstract boolean needRefresh();

    /**
     * Holds one fetch: the id fixed when it is created, the condition set by prepareQuery on the
     * calling thread, and the data and error set by doRefresh on the worker.
     */
    protected static class QueryObj<T, R> {
        /*inputs*/
        public final int reqId;
        public T condition;
        /*outputs*/
        public R data;
        public int error;

        public QueryObj(int reqId) {
            this.reqId = reqId;
        }
    }

    public interface IUpdateCountClient {

        void onUpdateCountChanged(int updateCount);

        /**
         * At least one active client is needed for handler-driven and result-driven refreshes, and
         * for polling after a recent success.
         */
        boolean isActive();
    }
}
