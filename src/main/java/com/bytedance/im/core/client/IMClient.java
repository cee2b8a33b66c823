/*
 * Singleton entry point that keeps the application context, options and host bridge, and turns
 * login, logout, token refresh and incoming socket messages into calls on handler, queue and model
 * singletons. Callers are expected to run init and setBridge first: getOptions falls back to
 * defaults before init, while getBridge returns null until setBridge runs. A volatile login flag
 * gates message pulling and socket message delivery, and both login and logout wipe executors,
 * waiting checks, conversation list, search index, strangers and request queue. Pulling many
 * inboxes either fires one pull per inbox or, when combining is enabled, first asks which inboxes
 * need pulling.
 */
package com.bytedance.im.core.client;

import android.annotation.SuppressLint;
import android.content.Context;

import com.bytedance.im.core.client.callback.IRequestListener;
import com.bytedance.im.core.internal.db.fts.FTSManager;
import com.bytedance.im.core.internal.link.WaitChecker;
import com.bytedance.im.core.internal.link.handler.IMHandlerCenter;
import com.bytedance.im.core.internal.queue.IMRequestQueueManager;
import com.bytedance.im.core.internal.queue.http.HttpCallback;
import com.bytedance.im.core.internal.queue.http.HttpRequest;
import com.bytedance.im.core.internal.task.ExecutorFactory;
import com.bytedance.im.core.internal.utils.CommonUtil;
import com.bytedance.im.core.internal.utils.IMLog;
import com.bytedance.im.core.internal.utils.ObserverUtils;
import com.bytedance.im.core.internal.utils.SPUtils;
import com.bytedance.im.core.metric.IIMLogReporter;
import com.bytedance.im.core.metric.IMEventMonitorBuilder;
import com.bytedance.im.core.model.Conversation;
import com.bytedance.im.core.model.ConversationListModel;
import com.bytedance.im.core.model.IConversationObserver;
import com.bytedance.im.core.model.IMError;
import com.bytedance.im.core.model.IMessageObserver;
import com.bytedance.im.core.model.Message;
import com.bytedance.im.core.model.StrangerModel;

import java.util.List;
import java.util.Map;

public final class IMClient {

  private Context mAppContext;
  private IClientBridge mBridge;

  private IMOptions mOptions;

  /**
   * Volatile so unsynchronized readers such as onGetWsMsg and isLogin see the value written inside
   * the synchronized login and logout.
   */
  private volatile boolean mIsLogin;

  @SuppressLint("CI_StaticFieldLeak")
  private static IMClient sInstance;

  private IIMLogReporter reporter;

  /**
   * Lazily creates the single instance; the second null check inside the lock stops two threads
   * that both saw null from each creating one.
   */
  public static IMClient inst() {
    if (sInstance == null) {
      synchronized (IMClient.class) {
        if (sInstance == null) {
          sInstance = new IMClient();
        }
      }
    }
    return sInstance;
  }

  private IMClient() {
  }

  /**
   * im 初始化
   *
   * @param c    Context
   */
  public void init(final Context c, final IMOptions opts) {
    // Only the application context is kept, so the static singleton does not hold on to a
    // shorter-lived context passed in.
    mAppContext = (c == null ? null : c.getApplicationContext());
    // A null opts becomes a fresh IMOptions, and logging follows its logOpen flag.
    mOptions = (opts == null ? new IMOptions() : opts);
    IMLog.setEnabled(mOptions.logOpen);
  }

  /**
   * 注册Bridge对象，为空时使用空实现
   */
  public void setBridge(IClientBridge clientBridge) {
    // Replacing null with EmptyBridge lets later code call the bridge without null checks once
    // setBridge has run.
    mBridge = (clientBridge == null ? new EmptyBridge() : clientBridge);
  }

  public Context getContext() {
    return mAppContext;
  }

  public IMOptions getOptions() {
    // Before init this returns defaults, but setHttpHost writes mOptions directly, so it does
    // nothing until init.
    return mOptions == null ? IMOptions.defaultOptions() : mOptions;
  }

  public IClientBridge getBridge() {
    return mBridge;
  }

  public boolean isInited(int inbox) {
    return SPUtils.get().isImInit(inbox);
  }

  /**
   * 登录成功后调用此接口
   */
  public synchronized void login() {
    // The flag is set first so pulls triggered afterwards pass the login check; cleanAllTask then
    // drops leftovers of any earlier session before the fast load and the online signal.
    mIsLogin = true;
    cleanAllTask();
    ConversationListModel.inst().fastLoad();
    IMHandlerCenter.inst().sendOnline();
  }

  /**
   * 注销相关资源
   */
  public synchronized void logout() {
    // Clearing the flag before the offline signal makes socket messages and pull requests that
    // arrive meanwhile be ignored.
    mIsLogin = false;
    IMHandlerCenter.inst().sendOffline();
    cleanAllTask();
  }

  /**
   * 清理所有任务与缓存
   */
  public synchronized void cleanAllTask() {
    // All teardown happens under the instance lock, so it never interleaves with login or logout.
    ExecutorFactory.shutDown();
    WaitChecker.clearWaitingAfterLogout();
    ConversationListModel.inst().clear();
    FTSManager.getInstance().clear();
    StrangerModel.inst().clean();
    IMRequestQueueManager.inst().clear();
  }

  public boolean isLogin() {
    return mIsLogin;
  }

  public void setLogReporter(IIMLogReporter reporter) {
    this.reporter = reporter;
  }

  public IIMLogReporter getLogReporter() {
    return reporter;
  }

  /**
   * 刷新Token后重新拉取消息
   */
  public synchronized void refreshToken() {
    // Goes through the all-inbox path, so it does nothing while logged out.
    syncMsgByUser(6);
  }

  /**
   * 将ws消息嵌入到im中进行处理，仅在登录状态下生效
   *
   * @param method  消息服务方法
   * @param payload 消息体
   */
  public void onGetWsMsg(String method, byte[] payload) {
    if (mIsLogin) {
      IMRequestQueueManager.inst().receive(method, payload);
    }
  }

  /**
   * 拉取指定inbox的消息
   */
  public synchronized void syncMsgByUser(int inbox, int reason) {
    if (mIsLogin) {
      IMHandlerCenter.inst().getMessageByUser(inbox, reason);
    }
  }

  /**
   * 按所有支持的inbox拉取消息，开启时先合并检查
   *
   * @param reason
   */
  public synchronized void syncMsgByUser(int reason) {
    if (!mIsLogin) {
      return;
    }
    // A null array means no inbox is supported, so nothing is pulled.
    int[] supportInbox = CommonUtil.getInboxes();
    // 不支持就直接返回。
    if (supportInbox == null) {
      return;
    }

    // With combining off, every supported inbox is pulled directly.
    if (!IMClient.inst().getOptions().isEnableCombineMutiInbox()) {
      getMsgByUser(supportInbox, reason);
      return;
    }
    combineInbox(supportInbox, reason);
  }

  // combine
  private void combineInbox(int[] supportInbox, int reason) {
    // On success a null or empty answer falls back to the full list, and on failure the full list
    // is pulled, so a failed check never skips a pull. Example: supportInbox {0,1} and answer {1}
    // pulls inbox 1 only; answer {} pulls both.
    IMHandlerCenter.inst().checkMessageByUser(supportInbox, new IRequestListener<int[]>() {
      @Override
      public void onSuccess(int[] ints) {
        getMsgByUser(ints == null || ints.length == 0 ? supportInbox : ints, reason);
      }

      @Override
      public void onFailure(IMError imError) {
        getMsgByUser(supportInbox, reason);
      }
    });
  }

  private void getMsgByUser(int[] supportInbox, int reason) {
    if (supportInbox == null) {
      return;
    }
    for (int inbox : supportInbox) {
      // Entries of -1 are skipped, so inbox arrays may carry -1 placeholders.
      if (inbox == -1) {
        continue;
      }
      IMHandlerCenter.inst().getMessageByUser(inbox, reason);
    }
  }

  /**
   * 初始化失败，外部需要重试时调用
   */
  public synchronized void retryInit(final int inbox) {
    IMHandlerCenter.inst().retryInitIM(inbox);
  }

  /**
   * db recover
   */
  public void recover() {
    // Reports a db_crash event with the stored last reset time and reset count before the reset
    // runs.
    IMEventMonitorBuilder.newBuilder().service("core").name("db_crash")
        .putParam("last_reset_time", SPUtils.get().getResetTime())
        .putParam("reset_count", SPUtils.get().getResetCount()).monitor();
    // The runnable logs out, clears the SPUtils store, then logs in, so the new session starts
    // from reset stored state after every task was cleaned.
    IMHandlerCenter.inst().postRunnable(new Runnable() {
      @Override
      public void run() {
        logout();
        SPUtils.get().reset();
        login();
      }
    });
  }

  /**
   * 注册全局消息监听器，可以在这里注册一些全局的消息监听事件
   *
   * @param observer
   */
  public void registerGlobal(IMessageObserver observer) {
    ObserverUtils.inst().registerGlobal(observer);
  }

  /**
   * 注册全局会话事件监听器，可以在这里注册一些全局的会话监听事件
   *
   * @param observer
   */
  public void registerGlobal(IConversationObserver observer) {
    ObserverUtils.inst().registerGlobal(observer);
  }

  /**
   * 插入或更新FTS实体
   *
   * @param isRemote 是否远端消息
   * @param formatMsg  消息
   */
  public void insertOrUpdateFTSEntity(boolean isRemote, Object formatMsg) {
    FTSManager.getInstance().insertOrUpdateFTSEntity(isRemote, formatMsg);
  }

  public void setHttpHost(String host) {
    // Before init mOptions is null and the host is dropped.
    if (mOptions != null) {
      mOptions.httpHost = host;
    }
  }

  /**
   * Fallback bridge: empty strings, -1 for uid and appId, false for the connection, null for the
   * header map, extend handler and FTS proxy, and true from canShowConversation so every
   * conversation stays visible.
   */
  private static class EmptyBridge implements IClientBridge {

    @Override
    public String getDeviceId() {
      return "";
    }

    @Override
    public long getUid() {
      return -1;
    }

    @Override
    public String getSecUid() {
      return "";
    }

    @Override
    public void onTokenInvalid(int inbox) {
    }

    @Override
    public int getAppId() {
      return -1;
    }

    @Override
    public boolean isWsConnected() {
      return false;
    }

    @Override
    public void send(int serviceId, long logId, String method, byte[] payload) {
    }

    @Override
    public void sendHttp(HttpRequest request, HttpCallback callback) {
    }

    @Override
    public String getToken() {
      return "";
    }

    @Override
    public Map<String, String> getRequestCommonHeader() {
      return null;
    }

    @Override
    public void onGlobalPulling(int inbox, int reason) {
    }

    @Override
    public void onIMInitResult(int inbox, int err) {
    }

    @Override
    public void onIMInitPageResult(int inbox, long next, long total) {
    }

    @Override
    public void onPullMsg(int inbox, int reason) {
    }

    @Override
    public boolean canShowConversation(Conversation conversation) {
      return true;
    }

    @Override
    public IExtendMsgHandler getExtendMsgHandler() {
      return null;
    }

    @Override
    public void onLocalPush(List<Message> localTips) {
    }

    @Override
    public IFTSProxy getFtsProxy() {
      return null;
    }

    @Override
    public void doDBProxy() {
    }
  }
}
