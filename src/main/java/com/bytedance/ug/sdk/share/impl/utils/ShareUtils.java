package com.bytedance.ug.sdk.share.impl.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.bytedance.ug.sdk.share.api.entity.ShareContent;
import com.bytedance.ug.sdk.share.api.entity.ShareResult;
import com.bytedance.ug.sdk.share.api.panel.ShareChannelType;
import com.bytedance.ug.sdk.share.impl.manager.DependManager;
import com.bytedance.ug.sdk.share.impl.manager.ShareSdkManager;
import com.bytedance.ug.sdk.share.impl.share.api.IShareChannelDepend;

import java.io.File;

public class ShareUtils {

    /**
     * A content URI of the file at path, through ShareFileProvider (authority: the app's package
     * name + ".share_sdk.fileprovider").
     */
    public static Uri getFileProviderUri(String path) {
        Context context = ShareSdkManager.getInstance().getAppContext();
        return FileProvider.getUriForFile(context, context.getPackageName() + ".share_sdk.fileprovider",
                new File(path));
    }

    /**
     * 0 when the content has a link and a title; else the code of the first one missing: 10022 the
     * link, 10021 the title.
     */
    public static int checkLink(ShareContent content) {
        if (TextUtils.isEmpty(content.getTargetUrl())) {
            return 10022;
        }
        if (TextUtils.isEmpty(content.getTitle())) {
            return 10021;
        }
        return 0;
    }

    /**
     * Tells the content's callback the outcome; the global callback is reset, as after every result.
     */
    public static void sendShareResult(int code, ShareContent content) {
        if (content == null || content.getEventCallBack() == null) {
            return;
        }
        Logger.d("share sdk", "share result code : " + code);
        content.getEventCallBack().onShareResultEvent(new ShareResult(code, content.getShareChanelType()));
        ShareSdkManager.getInstance().resetShareEventCallback();
    }

    public static boolean copyText(Context context, String label, String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
            return true;
        } catch (Exception e) {
            Logger.e(e.toString());
            return false;
        }
    }

    /**
     * Starts intent in the channel's app, or through a chooser titled title when no channel app is
     * registered; false when it can't be started.
     */
    public static boolean startShareIntent(Context context, Intent intent, ShareChannelType channel, String title) {
        IShareChannelDepend depend = DependManager.getChannel(channel);
        return start(context, depend != null ? intent.setPackage(depend.getPackageName())
                : Intent.createChooser(intent, title));
    }

    /**
     * Opens the channel's app; false when it has none or it isn't installed.
     */
    public static boolean openChannelApp(Context context, ShareChannelType channel) {
        IShareChannelDepend depend = DependManager.getChannel(channel);
        Intent launch = depend == null ? null
                : context.getPackageManager().getLaunchIntentForPackage(depend.getPackageName());
        return launch != null && start(context, launch);
    }

    private static boolean start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.e(e.toString());
            return false;
        }
    }
}
