/*
 * Holds a fallback message and shows it, or a server-supplied tip, as a toast when a request
 * fails, and skips every toast once its context is no longer usable.
 */
package com.ss.android.article.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.components.baseapp.R;
import com.ss.android.article.common.http.ApiError;
import com.ss.android.common.util.ToastUtils;

public class SimpleError {

    private final Context mContext;
    private final String mContent;

    public SimpleError(Context context, String content) {
        mContext = context;
        mContent = content;
    }

    public SimpleError(Context context, int id) {
        // With an invalid context the message becomes empty, so onErrorResponse later shows
        // nothing.
        this(context, isContextValid(context) ? context.getString(id) : "");
    }

    public SimpleError(Context context, int id, Object... args) {
        this(context, isContextValid(context) ? context.getString(id, args) : "");
    }


    public void onErrorResponse(Throwable error) {
        // Returns early when the context became invalid after construction, e.g. the Activity
        // began finishing.
        if(!isContextValid(mContext)) {
            return;
        }
        // A non-empty mErrorTips from an ApiError wins over the fallback; otherwise the fallback
        // is shown only if it is non-empty.
        if (error instanceof ApiError) {
            ApiError apiError = (ApiError) error;
            String message = apiError.mErrorTips;
            if (!TextUtils.isEmpty(message)) {
                ToastUtils.showToast(mContext, message, mContext.getResources().getDrawable(R.drawable.close_popup_textpage));
                return;
            }
        }
        if (!StringUtils.isEmpty(mContent)) {
            ToastUtils.showToast(mContext, mContent, mContext .getResources().getDrawable(R.drawable.close_popup_textpage));
        }
    }

    /**
     * Context可能是Application或者是其他可以直接操作的Context (例如Wrapper等)，这些情况也返回true。
     *
     * @param context 待检测的{@link Context}
     * @return true 有效的{@link Context}，false 表示{@link Context}为null或者是{@link Activity}并且已销毁
     */
    public static boolean isContextValid(Context context) {
        if (context == null) {
            return false;
        }
        // For an Activity only isFinishing is checked; any other non-null context counts as valid.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing();
        }
        return true;
    }
}
