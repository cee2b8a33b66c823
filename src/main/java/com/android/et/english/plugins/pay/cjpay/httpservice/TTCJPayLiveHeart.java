/*
 * Polls the gateway's trade query a limited number of times and reports each outcome to a Handler
 * as a Message. start launches a thread for the first pass, and later passes are reposted on the
 * Handler with a fixed delay. Each pass sends one asynchronous query built from the trade info
 * held by TTCJPayUtils. Results arrive on okhttp's thread and are forwarded through the Activity's
 * UI thread as ASK_DATA_SUCCEED with a parsed bean, or as ASK_DATA_FAILED. After the final pass,
 * ASK_DATA_ERROR marks the timeout.
 */
package com.android.et.english.plugins.pay.cjpay.httpservice;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.android.et.english.plugins.pay.cjpay.model.QueryTradeInfoBean;
import com.android.et.english.plugins.pay.cjpay.model.TTCJPayRiskInfo;
import com.android.et.english.plugins.pay.cjpay.model.TTCJPayTradeQueryBizContentParams;
import com.android.et.english.plugins.pay.cjpay.model.TTCJPayTradeQueryResponseBean;
import com.android.et.english.plugins.pay.cjpay.utils.TTCJPayBasicUtils;
import com.android.et.english.plugins.pay.cjpay.utils.TTCJPayResponseParseUtils;
import com.android.et.english.plugins.pay.cjpay.utils.TTCJPayUtils;
import com.ss.android.agilelogger.ALog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class TTCJPayLiveHeart implements Runnable, TTCJPayILiveHeart {
    /**
     * Message.what codes sent to mHandler: success carries a TTCJPayTradeQueryResponseBean in obj,
     * failure carries nothing, and error marks that polling timed out.
     */
    public static final int ASK_DATA_SUCCEED = 17;
    public static final int ASK_DATA_FAILED = 0;
    public static final int ASK_DATA_ERROR = 34;

    private static final String TAG = "PayLiveHeart";

    private Context mContext;
    private Handler mHandler = null;
    /**
     * Delay in milliseconds between passes and before the timeout message, as used by postDelayed
     * and sendMessageDelayed.
     */
    private int mTimeSpan = 400;
    private Thread mThread = null;
    /**
     * Atomic because start and stop write it while run reads it on the polling thread or the
     * handler's thread.
     */
    private AtomicBoolean mIsRunning = new AtomicBoolean(true);

    /**
     * Default query limit; both constructors replace it with the checkout config's
     * query_result_times when that value is above zero.
     */
    private int mMaxRequestCount = 3;
    /**
     * Counts queries sent and is never reset, so once it reaches the limit a later start sends no
     * further queries.
     */
    private int mCurrentRequestCount = 0;

    /**
     * The thread created here is not started; polling begins only with start, and the context must
     * be an Activity for results to be delivered.
     */
    public TTCJPayLiveHeart(Context context, Handler hander) {
        mIsRunning.set(true);
        this.mContext = context;
        this.mHandler = hander;
        this.mThread = new Thread(this);

        // Example: query_result_times 5 gives five queries, while 0 or a missing config keeps 3.
        if (TTCJPayUtils.checkoutResponseBean != null && TTCJPayUtils.checkoutResponseBean.result_page_show_conf != null) {
            if (TTCJPayUtils.checkoutResponseBean.result_page_show_conf.query_result_times > 0) {
                this.mMaxRequestCount = TTCJPayUtils.checkoutResponseBean.result_page_show_conf.query_result_times;
            }
        }
    }

    /**
     * Same as the other constructor but with a caller-chosen delay between passes.
     */
    public TTCJPayLiveHeart(Context context, Handler hander, int timeSpan) {
        mIsRunning.set(true);
        this.mContext = context;
        this.mHandler = hander;
        this.mTimeSpan = timeSpan;
        this.mThread = new Thread(this);

        if (TTCJPayUtils.checkoutResponseBean != null && TTCJPayUtils.checkoutResponseBean.result_page_show_conf != null) {
            if (TTCJPayUtils.checkoutResponseBean.result_page_show_conf.query_result_times > 0) {
                this.mMaxRequestCount = TTCJPayUtils.checkoutResponseBean.result_page_show_conf.query_result_times;
            }
        }
    }

    @Override
    public synchronized void start() {
        mIsRunning.set(true);
        // While an earlier thread is still alive, start only sets the flag back to true.
        if (mThread != null && mThread.isAlive()) {
            return;
        }
        // Drops any pass still waiting on the handler, so a restart does not leave two polling
        // chains running.
        mHandler.removeCallbacks(this);
        this.mThread = new Thread(this);
        mThread.start();
    }

    /**
     * Pending reposts are not removed; they still fire but do nothing, because run checks the flag
     * first.
     */
    @Override
    public synchronized void stop() {
        mIsRunning.set(false);
        this.mThread = null;
    }

    @Override
    public void run() {
        // With the default 400 ms span and limit 3, queries go out about 0, 400 and 800 ms after
        // start, and ASK_DATA_ERROR arrives at about 1200 ms.
        if (mIsRunning.get() && mCurrentRequestCount < mMaxRequestCount) {
            ALog.i(TAG, "ask pay result");
            // Incremented before the query is sent, so isLastRequest is already true while the
            // final query's answer is handled.
            mCurrentRequestCount ++;

            askPayResult();

            // The pass that sends the last query stops polling and sends ASK_DATA_ERROR one time
            // span later, so the last query has as long to answer as the others. With a limit of
            // 3, passes 1 and 2 repost and pass 3 times out. A query result may still arrive
            // after the timeout message; TTCJPayUtils then drops it.
            if (mCurrentRequestCount == mMaxRequestCount) {
                ALog.e(TAG, "ask pay result time out");
                Message message = Message.obtain();
                message.what = ASK_DATA_ERROR;
                mHandler.sendMessageDelayed(message, mTimeSpan);
                stop();
            } else {
                // Passes after the first run on the handler's thread, not on the thread that start
                // created.
                mHandler.postDelayed(this, mTimeSpan);
            }
        }
    }

    /**
     * Dereferences TTCJPayUtils.getInstance() without a check, so it needs an instance; the query
     * is sent asynchronously, and this method returns before any answer.
     */
    public synchronized void askPayResult(){
        TTCJPayINetResponse response = new TTCJPayINetResponse() {
            @Override
            public void response(TTCJPayINetRequest httpRequest, JSONObject response) {
                try {
                    // Runs on an okhttp worker thread, so every branch hops to the UI thread
                    // through the Activity before messaging mHandler. A null context means no
                    // message is sent. error_code also covers network failures and unparseable
                    // bodies, which TTCJPayINetResponse turns into its error object.
                    if (response.has("error_code")) {
                        ALog.e(TAG, "ask pay result data error");
                        if (mContext != null) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Message message = new Message();
                                    message.what = ASK_DATA_FAILED;
                                    mHandler.sendMessage(message);
                                }
                            });
                        }
                    } else if (response.has("response")) {
                        ALog.i(TAG, "ask pay result succeed");

                        // getJSONObject throws JSONException when "response" is not an object,
                        // which the catch below reports as ASK_DATA_FAILED.
                        final TTCJPayTradeQueryResponseBean responseBean
                                = TTCJPayResponseParseUtils.parseTradeQueryResponse(response.getJSONObject("response"));
                        if (mContext != null) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Message message = new Message();
                                    message.what = ASK_DATA_SUCCEED;
                                    message.obj = responseBean;
                                    mHandler.sendMessage(message);
                                }
                            });
                        }
                    } else {
                        ALog.e(TAG, "ask pay result data no response");
                        if (mContext != null) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Message message = new Message();
                                    message.what = ASK_DATA_FAILED;
                                    mHandler.sendMessage(message);
                                }
                            });
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ALog.e(TAG, "ask pay result data parse error");
                    if (mContext != null) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Message message = new Message();
                                message.what = ASK_DATA_FAILED;
                                mHandler.sendMessage(message);
                            }
                        });
                    }
                }
            }
        };

        TTCJPayTradeQueryBizContentParams params = new TTCJPayTradeQueryBizContentParams();
        // Without trade info, the query goes out with no trade number, process info or app_id.
        QueryTradeInfoBean tradeInfo = TTCJPayUtils.getInstance().getTradeInfo();
        if (tradeInfo != null) {
            params.trade_no = tradeInfo.tradeNo;
            params.process_info = tradeInfo.payProcessInfo;

            ALog.i(TAG, "query trade info:" + tradeInfo.tradeNo + " process info:" + tradeInfo.payProcessInfo.process_info);
        }

        params.risk_info = new TTCJPayRiskInfo();
        TTCJPayRiskInfo.RiskStrInfo strInfo = new TTCJPayRiskInfo.RiskStrInfo();
        params.risk_info.ip = TTCJPayBasicUtils.getIp(TTCJPayUtils.getInstance().getContext());
        params.risk_info.identity_token = "";

        strInfo.device_id = TTCJPayBasicUtils.getDeviceId(TTCJPayUtils.getInstance().getContext());//DEVICE ID
        strInfo.device_platform = "android";
        strInfo.device_type = Build.MODEL;
        strInfo.os_api = android.os.Build.VERSION.SDK_INT;
        strInfo.channel = "local_test";
        strInfo.openudid = TTCJPayBasicUtils.getAndroidId(TTCJPayUtils.getInstance().getContext());
        strInfo.os_version = Build.VERSION.RELEASE;
        strInfo.ac = TTCJPayBasicUtils.getNetworkState(TTCJPayUtils.getInstance().getContext());
        strInfo.brand = Build.MANUFACTURER;

        strInfo.iid = "";
        strInfo.resolution = "";
        params.risk_info.risk_str = strInfo;

        // Form fields posted to the gateway; biz_content carries the query parameters serialized
        // as a JSON string.
        Map<String, String> data = new HashMap<>();
        data.put("method", "tp.cashdesk.trade_query");
        data.put("format", "JSON");
        data.put("charset", "utf-8");
        if (tradeInfo != null) {
            data.put("app_id", tradeInfo.appId);
        }
        data.put("version", "2.0.0");
        data.put("biz_content", params.toJsonString());
        // Always targets the online server and runs asynchronously through execute(false).
        TTCJPayHttpService.newHttpRequest()
                .setResponse(response)
                .batchRun(false)
                .setData(data)
                .setUrl(TTCJPayHttpService.ONLINE_API_SERVER)
                .build()
                .execute(false);
    }

    /**
     * True from the moment the final query is counted, including while its answer is processed and
     * after stop.
     */
    public boolean isLastRequest() {
        return mCurrentRequestCount == mMaxRequestCount;
    }


}
