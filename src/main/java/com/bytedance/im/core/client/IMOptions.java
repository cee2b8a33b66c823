/*
 * Carries the SDK's settings as public mutable fields whose defaults come from field initializers.
 * defaultOptions only constructs an instance, so callers set fields directly on the result.
 * Several int fields take their values from IMEnum nested classes. The one derived setting is
 * inbox combining, which isEnableCombineMutiInbox decides from its flag together with
 * CommonUtil.getInboxes().
 */
package com.bytedance.im.core.client;

import android.os.Looper;

import com.bytedance.im.core.internal.utils.CommonUtil;

import java.util.concurrent.ExecutorService;

/**
 * IM SDK 的配置项类，详细解释见每个字段描述
 */
public final class IMOptions {

    public int versionCode;

    public String channel;

    /**
     * SDK默认是不打印log的，如果需要打印，请设置：true
     */
    public boolean logOpen = false;
    /**
     * Takes an IMEnum.LogMode value: DEFAULT, JSON or JSON_FORMAT.
     */
    public int logMode = IMEnum.LogMode.DEFAULT;

    /**
     * 是否使用WCDB
     */
    public boolean enableWCDB = true;

    /**
     * 用来指定单个消息payload的最大长度
     * 单位是字节
     */
    public int payloadLength = 6 * 1024;

    /**
     * 用来指定payload压缩的阈值
     * 即如果要发送的data的长度大于该值就会进行压缩否则不压缩
     */
    public int payloadCompressStartPoint = 1024;

    public int maxConversation = -1;

    public int netType = IMEnum.NetType.AUTO;

    public int httpContentType = IMEnum.HttpContentType.PB;

    public int wsMaxRetry = 3;
    /**
     * Milliseconds, like httpRetryInterval: 5000 is 5 seconds. It sits beside wsMaxRetry despite
     * the "wx" spelling.
     */
    public int wxRetryInterval = 5000; // ms


    public int httpMaxRetry = 3;
    public int httpRetryInterval = 5000; // ms

    /**
     * Each instance gets its own array from its initializer, so changing one instance's array
     * leaves the others untouched.
     */
    public int[] supportInboxType = new int[]{IMEnum.InBoxType.DEFAULT};

    public int[] initInboxType = null;

    /**
     * Read through isEnableCombineMutiInbox, which also requires more than one inbox.
     */
    public boolean enableCombineMutiInbox = false;

    public String httpHost;

    /**
     * 30 * 1000 = 30000 ms, i.e. 30 seconds.
     */
    public int requestTimeOutMills = 30 * 1000; // ms

    /**
     * 请求的数据是byte[]还是Object
     * 当为Object时，交由HttpClient进行序列化
     * 参考：IMEnum.HttpBodyMode
     */
    public int httpDataMode = IMEnum.HttpBodyMode.BYTE;

    /**
     * 会话列表以及消息列表的 order_index 是用服务器的还是用本地的
     * 默认是用本地
     */
    public int msgOrderIndexMode = IMEnum.MsgOrderIndexMode.USE_LOCAL;

    /**
     * 会话列表拉取情况
     * 参考：IMEnum.PullConversationMode
     */
    public int pullConversationMode = IMEnum.PullConversationMode.EACH_PAGE;

    /**
     * 是否由SDK自动改变发送过程中消息的状态
     */
    public boolean autoChangeSendMsgStatus = false;

    /**
     * 发送消息时默认【不会】进行附件内容的合并
     * 如果需要自动合并，该属性设置为true
     */
    public boolean autoMergeAttachment = false;

    /**
     * 是否根据消息自动创建空会话
     * 默认为true
     */
    public boolean autoCreateEmptyConversationByMessage = true;

    /**
     * 密码
     */
    public String passWord = null;

    /**
     * 全局使用服务器时间
     */
    public boolean useServerTime = false;

    /**
     * 置顶时更新时间戳
     */
    public boolean updateTimeWhenStickTop = false;

    /**
     * 是否允许使用期望的uid
     * true : 有可能使用期望的，也可能使用服务器分配的uid
     * false : 只会使用服务器分配的uid
     *
     */
    public boolean enableExpectedUid = false;

    /**
     * 是否使用快速启动模式
     */
    public boolean fastMode = false;
    // 快速启动模式下首次加载的会话列表数目
    public int fastLoadConversationLimit = 20;

    /**
     * 是否使用快照模式
     */
    public boolean snapshotMode = false;
    // 快照模式下缓存的会话数目
    public int snapshotConversationLimit = 10;
    // 快照模式下的更新间隔
    public long snapshotInterval = 5 * 1000; // 5s

    /**
     * 默认线程池
     */
    public ExecutorService defaultExecutor = null;

    // FTS 使用的Looper
    public transient Looper ftsLooper = null;

    public String deleteMsgByType = "";

    /**
     * 是否需要拉取某个用户的消息
     */
    public boolean needGetMsgByUser = true;


    /**
     * Returns false right away when the flag is off, without calling CommonUtil.getInboxes().
     * Otherwise it returns true only for a non-null array of length two or more. For example, {0,
     * 1} gives true, while {0} or null gives false.
     */
    public boolean isEnableCombineMutiInbox() {
        if (!enableCombineMutiInbox) {
            return false;
        }
        int[] inboxes = CommonUtil.getInboxes();
        if (inboxes != null && inboxes.length > 1) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Every call builds a new instance, so changes to one result never reach another.
     */
    public static IMOptions defaultOptions() {
        return new IMOptions();
    }

}
