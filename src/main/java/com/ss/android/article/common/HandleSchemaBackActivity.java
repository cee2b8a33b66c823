/*
 * Activity base that changes what finishing does for pages opened through a scheme link. onCreate
 * reads the stay_tt extras once, and every finish call goes to handleSchemaFinish. That method
 * either finishes and starts the app's launch intent when this activity is the task root, reopens
 * the task it was opened from when asked to, or simply finishes.
 */
package com.ss.android.article.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.newmedia.activity.SSActivity;

import java.util.List;

/**
 * <p>
 * 通过 sheme 打开的 app, 按退出键时返回之前的 activity 或 launch mainactivity;
 *
 * <p>This class is a base class for all activities which should return previous page when back button pressed.
 */
public class HandleSchemaBackActivity extends SSActivity {

    /**
     * Any value other than 0 keeps the default behaviour; 0 asks to return to the previous task.
     */
    protected int mStayTt = 1;

    protected int mPreviousTaskId = -1;
    protected String mPreviousTaskIntent = null;

    @Override
    protected void onCreate(final Bundle b) {
        super.onCreate(b);
        extrasParse();
    }

    @Override
    public void finish() {
        handleSchemaFinish();
    }

    private void extrasParse() {
        final Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            final Bundle extras = intent.getExtras();
            if (extras.containsKey("stay_tt")) {
                mStayTt = extras.getInt("stay_tt");
                // previous task info for re-launch
                if (mStayTt == 0) {
                    // getInt gives 0 when the key is missing, which handleSchemaFinish treats as
                    // no previous task because it needs an id above 0.
                    mPreviousTaskId = extras.getInt("previous_task_id");
                    mPreviousTaskIntent = extras.getString("previous_task_intent");
                }
            }
        }
    }

    protected void handleSchemaFinish() {
        final boolean restorePreviousTask = mStayTt == 0;

        Intent i = null;
        // The launch page is opened only when this is the task root, since finishing the root ends
        // the task.
        if (isTaskRoot() && !restorePreviousTask) {
            i = ToolUtils.getLaunchIntentForPackage(AbsApplication.getInst(),
                    AbsApplication.getInst().getPackageName());
        }

        if (i != null) {
            super.finish();

            // quick_launch and editLaunchConfig let the started page and subclasses adjust this
            // launch.
            i.putExtra("quick_launch", true);
            editLaunchConfig(i);
            startActivity(i);
        } else {
            boolean previousTaskRestarted = false;
            if (restorePreviousTask && mPreviousTaskId > 0 && !StringUtils.isEmpty(mPreviousTaskIntent)) {
                try {
                    ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

                    // 上一个任务是来源 task 时, 重新打开它.
                    List<ActivityManager.RecentTaskInfo> rList = activityManager.getRecentTasks(2, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
                    // Recent tasks come most recent first, so index 1 is the task just before the
                    // current one; it is reopened only if it matches the recorded id.
                    ActivityManager.RecentTaskInfo prevTaskInfo = null;
                    if (rList != null && rList.size() > 1) {
                        prevTaskInfo = rList.get(1);
                    }

                    if (prevTaskInfo != null && prevTaskInfo.id == mPreviousTaskId) {
                        super.finish();
                        Intent intent = Intent.parseUri(mPreviousTaskIntent, Intent.URI_INTENT_SCHEME);
                        // The parsed intent has its selector cleared and URI grant flags removed,
                        // and is started only if it resolves to an exported activity.
                        intent.setSelector(null);
                        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                        ActivityInfo target = intent.resolveActivityInfo(getPackageManager(), 0);
                        if (target != null && target.exported) {
                            startActivity(intent);
                            previousTaskRestarted = true;
                        }
                    }
                } catch (Exception e) {
                }
            }

            // Any path that did not start the previous task, including an exception above, ends
            // with a plain finish.
            if (!previousTaskRestarted) {
                super.finish();
            }
        }
    }

    public void editLaunchConfig(Intent i) {
        // do nothing;
    }
}
