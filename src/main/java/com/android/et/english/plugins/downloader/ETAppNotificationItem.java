/*
 * Builds and posts the system notification for one download, with its content and click targets
 * chosen from the download's current status. The framework base class calls updateNotificationItem
 * with fresh DownloadInfo, which stores the save path, file name and extra used later, and calls
 * updateNotification, which builds and posts a notification through createNotification.
 * createNotification maps the status to a visibility type through AppDownloadUtils and fills
 * either plain builder text on very old platforms or a custom RemoteViews layout elsewhere. Action
 * intents all target DownloadHandlerService and carry this item's id.
 */
package com.android.et.english.plugins.downloader;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.android.et.english.R;
import com.ss.android.socialbase.appdownloader.AppDownloadUtils;
import com.ss.android.socialbase.appdownloader.AppDownloader;
import com.ss.android.socialbase.appdownloader.DownloadHandlerService;
import com.ss.android.socialbase.appdownloader.ResourceUtils;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.notification.AbsNotificationItem;

public class ETAppNotificationItem extends AbsNotificationItem {

  private static final String TAG = "DownloaderPlugin";

  /**
   * Keeps the application context rather than the caller's, so the item does not keep a
   * shorter-lived context alive; its Resources are cached once for the string lookups in
   * createNotification.
   */
  public ETAppNotificationItem(Context context, int id, String title, String savePath, String name, String extra) {
    super(id, title);
    this.targetSavePath = savePath;
    this.targetFileName = name;
    this.extra = extra;
    mContext = context.getApplicationContext();
    res = mContext.getResources();
  }

  /**
   * Refreshes path, name and extra after the base class update, because createNotification reads
   * them to check whether the APK is installed and whether the action button may show.
   */
  @Override
  public void updateNotificationItem(DownloadInfo downloadInfo) {
    super.updateNotificationItem(downloadInfo);
    targetSavePath = downloadInfo.getSavePath();
    targetFileName = downloadInfo.getName();
    extra = downloadInfo.getExtra();
  }

  /**
   * Does nothing once there is no context, and catches any exception from building or posting, so
   * a failed notification never reaches the downloader that called this.
   */
  @Override
  protected void updateNotification(BaseException e, boolean highPriority) {
    if (mContext == null) {
      return;
    }
    try {
      notify(createNotification(e, highPriority));
    } catch (Exception e1) {
      e1.printStackTrace();
    }
  }

  /**
   * Millisecond units that formatDuration divides by; each unit is built from the one before it.
   */
  private static final long SECOND_IN_MILLIS = 1000;
  private static final long MINUTE_IN_MILLIS = SECOND_IN_MILLIS * 60;
  private static final long HOUR_IN_MILLIS = MINUTE_IN_MILLIS * 60;

  /**
   * res and mContext are set once in the constructor; the other three fields start from
   * constructor arguments and are overwritten by each updateNotificationItem.
   */
  private Resources res;
  private Context mContext;
  private String targetSavePath;
  private String targetFileName;
  private String extra;

  /**
   * Returns null when AppDownloadUtils maps the current status to visibility type 0; types 1, 2
   * and 3 each get their own intents, text and layout below.
   */
  private Notification createNotification(BaseException e, boolean highPriority) {
    NotificationCompat.Builder builder;
    String notificationChannelId = AppDownloader.getInstance().getNotificationChannelId();

    // Channels only exist from Android O, so older versions use the channel-less builder; from O
    // an empty channel id from AppDownloader is replaced by the one AppDownloadUtils supplies.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      builder = new NotificationCompat.Builder(mContext);
    } else {
      if (TextUtils.isEmpty(notificationChannelId)) {
        notificationChannelId = AppDownloadUtils.getNotificationChannelId(mContext);
      }
      try {
        builder = new NotificationCompat.Builder(mContext, notificationChannelId);
      } catch (NoSuchMethodError e1) {
        // older support library without the channel constructor
        builder = new NotificationCompat.Builder(mContext);
      }
    }
    // Stays null unless a percentage can be computed, in which case it becomes the old-platform
    // content text.
    String name = null;
    // Uses the first-show time rather than now, so the timestamp stays fixed across the repeated
    // rebuilds during a download.
    builder.setWhen(getFirstShowTime());
    int curStatus = getStatus();
    int finalVisibility = AppDownloadUtils.getNotificationType(curStatus);
    if (finalVisibility == 0) {
      return null;
    }
    builder.setSmallIcon(R.mipmap.logo);
    // The request code is the download id, so each download keeps its own PendingIntents, and
    // FLAG_UPDATE_CURRENT lets a rebuild replace their extras. Types 1 and 2 share a tap intent;
    // only type 1 is ongoing.
    switch (finalVisibility) {
      case 1:
      case 2:
        Intent clickIntent = new Intent(mContext, DownloadHandlerService.class);
        clickIntent.setAction("android.ss.intent.action.DOWNLOAD_DELETE");
        clickIntent.putExtra("extra_click_download_ids", getId());
        builder.setContentIntent(PendingIntent.getService(mContext, getId(), clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setOngoing(finalVisibility == 1);
        builder.setAutoCancel(false);
        break;
      // Type 3 can be swiped away: its tap opens the file, except for status -1 or -4, where it
      // sends the delete action. Swiping sends DOWNLOAD_HIDE. The content and delete intents share
      // a request code but differ in action, so Android keeps them as separate PendingIntents.
      case 3:
        builder.setOngoing(false);
        builder.setAutoCancel(true);
        String action = "android.ss.intent.action.DOWNLOAD_OPEN";
        if (curStatus == -1 || curStatus == -4) {
          action = "android.ss.intent.action.DOWNLOAD_DELETE";
        }
        Intent finishedClickIntent = new Intent(mContext, DownloadHandlerService.class);
        finishedClickIntent.setAction(action);
        finishedClickIntent.putExtra("extra_click_download_ids", getId());
        builder.setContentIntent(PendingIntent.getService(mContext, getId(), finishedClickIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        Intent deleteIntent = new Intent(mContext, DownloadHandlerService.class);
        deleteIntent.setAction("android.ss.intent.action.DOWNLOAD_HIDE");
        deleteIntent.putExtra("extra_click_download_ids", getId());
        builder.setDeleteIntent(PendingIntent.getService(mContext, getId(), deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        break;
    }
    long total = getTotalBytes();
    long curBytes = getCurBytes();
    int progress = 0;
    // Guarded by total > 0 so an unknown size cannot divide by zero. The product is taken in long
    // before dividing: 256 of 1024 bytes gives 25600 / 1024 = 25.
    if (finalVisibility == 1 && total > 0) {
      progress = (int) ((100 * curBytes) / total);
      name = this.res.getString(ResourceUtils.getStringId(mContext, "appdownloader_download_percent"), Integer.valueOf(progress));
    }
    String title = getTitle();
    if (TextUtils.isEmpty(title)) {
      title = this.res.getString(ResourceUtils.getStringId(mContext, "appdownloader_download_unknown_title"));
    }
    RemoteViews contentView = null;
    // At FROYO and below the builder's own title, text and progress are used; newer versions take
    // the custom layout branch instead.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
      builder.setContentTitle(title);
      builder.setContentText(name);
      if (finalVisibility == 1) {
        builder.setContentInfo(null);
        builder.setProgress(100, progress, false);
      } else if (finalVisibility == 2) {
        builder.setContentText(this.res.getString(ResourceUtils.getStringId(mContext, "appdownloader_notification_paused_in_background")));
      } else if (finalVisibility == 3) {
        // Only status -3 gets a completion text, worded by whether the APK at the stored path and
        // name is already installed; any other non-failure status leaves the earlier text. Error
        // code 1006 selects the space-failed string over the generic failed one.
        if (getStatus() != -1 && getStatus() != -4) {
          if (getStatus() == -3) {
            if (AppDownloadUtils.isApkInstalled(mContext,targetSavePath,targetFileName)) {
              builder.setContentText(this.res.getText(ResourceUtils.getStringId(mContext, "appdownloader_notification_download_complete_open")));
            } else {
              builder.setContentText(this.res.getText(ResourceUtils.getStringId(mContext, "appdownloader_notification_download_complete")));
            }
          }
        } else if (e == null || e.getErrorCode() != 1006) {
          builder.setContentText(this.res.getText(ResourceUtils.getStringId(mContext, "appdownloader_notification_download_failed")));
        } else {
          builder.setContentText(this.res.getText(ResourceUtils.getStringId(mContext, "appdownloader_notification_download_space_failed")));
        }
      }
    } else {
      contentView = new RemoteViews(mContext.getPackageName(), ResourceUtils.getLayoutId(mContext, "appdownloader_notification_layout"));
      // The material background tint is optional, so a missing resource or a failing lookup is
      // swallowed and the layout keeps its default background.
      try {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH && AppDownloadUtils.isMaterialNotification(mContext)) {
          contentView.setInt(ResourceUtils.getId(mContext, "appdownloader_root"), "setBackgroundColor",
              mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "appdownloader_notification_material_background_color")));
        }
      } catch (Throwable th) {
      }
      // The layout's action button gets its own DOWNLOAD_CLICK intent carrying the title and
      // download id, separate from the whole-notification content intent.
      Intent clickIntent = new Intent(this.mContext, DownloadHandlerService.class);
      clickIntent.setAction("android.ss.intent.action.DOWNLOAD_CLICK");
      clickIntent.putExtra("notification_name", getTitle());
      clickIntent.putExtra("extra_click_download_ids", getId());
      contentView.setOnClickPendingIntent(ResourceUtils.getId(mContext, "appdownloader_action"),
          PendingIntent.getService(this.mContext, getId(), clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));
      
      contentView.setTextViewText(ResourceUtils.getId(this.mContext, "appdownloader_desc"), title);
      // progress is still 0 here unless type 1 with a known total.
      contentView.setProgressBar(ResourceUtils.getId(this.mContext, "appdownloader_download_progress"), 100, progress, highPriority);
      
      contentView.setImageViewResource(ResourceUtils.getId(this.mContext, "appdownloader_icon"), R.mipmap.logo);
      String srcSize = "";
      String status = "";
      String actionText = "";
      if (finalVisibility == 1) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(AppDownloadUtils.bytesToHuman(getCurBytes()));
        stringBuilder.append("/");
        stringBuilder.append(AppDownloadUtils.bytesToHuman(getTotalBytes()));
        srcSize = stringBuilder.toString();
        status = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "appdownloader_notification_downloading"));
        actionText = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "appdownloader_notification_download_pause"));
        contentView.setViewVisibility(ResourceUtils.getId(this.mContext, "appdownloader_download_progress"), View.VISIBLE);
        contentView.setViewVisibility(ResourceUtils.getId(this.mContext, "appdownloader_download_success"), View.GONE);
        contentView.setViewVisibility(ResourceUtils.getId(this.mContext, "appdownloader_download_text"), View.VISIBLE);
        // The pause or resume button shows only on HONEYCOMB or later and only when extra is not a
        // bind-app download.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !AppDownloadUtils.isBindApp(extra)) {
          contentView.setViewVisibility(ResourceUtils.getId(this.mContext, "appdownloader_action"), View.VISIBLE);
        } else {
          contentView.setViewVisibility(ResourceUtils.getId(this.mContext, "appdownloader_action"), View.GONE);
        }
      } else if (finalVisibility == 2) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(AppDownloadUtils.bytesToHuman(getCurBytes()));
        stringBuilder.append("/");
        stringBuilder.append(AppDownloadUtils.bytesToHuman(getTotalBytes()));
        srcSize = stringBuilder.toString();
        status = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "appdownloader_notification_download_pause"));
        actionText = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "appdownloader_notification_download_resume"));
        contentView.setViewVisibility(ResourceUtils.getId(mContext, "appdownloader_download_progress"), View.GONE);
        contentView.setViewVisibility(ResourceUtils.getId(mContext, "appdownloader_download_success"), View.GONE);
        contentView.setViewVisibility(ResourceUtils.getId(mContext, "appdownloader_download_text"), View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !AppDownloadUtils.isBindApp(extra)) {
          contentView.setViewVisibility(ResourceUtils.getId(mContext, "appdownloader_action"), View.VISIBLE);
        } else {
          contentView.setViewVisibility(ResourceUtils.getId(mContext, "appdownloader_action"), View.GONE);
        }
      } else if (finalVisibility == 3) {
        // For status -3 the size shows the total and the action reads install; for status -1 or -4
        // the size is cleared, its success view hidden, and the action reads restart.
        if (getStatus() != -1 && getStatus() != -4) {
          if (getStatus() == -3) {
            srcSize = AppDownloadUtils.bytesToHuman(getTotalBytes());
            if (AppDownloadUtils.isApkInstalled(mContext,targetSavePath,targetFileName)) {
              status = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "appdownloader_notification_download_complete_open"));
            } else {
              status = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "appdownloader_notification_download_complete"));
            }
            actionText = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "appdownloader_notification_download_install"));
          }
        } else {
          srcSize = "";
          contentView.setViewVisibility(ResourceUtils.getId(mContext, "appdownloader_download_success_size"), View.GONE);
          if (e == null || e.getErrorCode() != 1006) {
            status = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "appdownloader_notification_download_failed"));
          } else {
            status = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "appdownloader_notification_download_space_failed"));
          }
          actionText = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "appdownloader_notification_download_restart"));
        }
        // In type 3 the success group replaces progress and text, and the action button is hidden
        // even though its text is still set below.
        contentView.setViewVisibility(ResourceUtils.getId(mContext, "appdownloader_download_progress"), View.GONE);
        contentView.setViewVisibility(ResourceUtils.getId(mContext, "appdownloader_download_success"), View.VISIBLE);
        contentView.setViewVisibility(ResourceUtils.getId(mContext, "appdownloader_download_text"), View.GONE);
        contentView.setViewVisibility(ResourceUtils.getId(mContext, "appdownloader_action"), View.GONE);
      }
      // Both text groups get the same size and status strings; only the visibility set above
      // decides which one the user sees.
      contentView.setTextViewText(ResourceUtils.getId(mContext, "appdownloader_download_size"), srcSize);
      contentView.setTextViewText(ResourceUtils.getId(mContext, "appdownloader_download_status"), status);
      contentView.setTextViewText(ResourceUtils.getId(mContext, "appdownloader_download_success_size"), srcSize);
      contentView.setTextViewText(ResourceUtils.getId(mContext, "appdownloader_download_success_status"), status);
      contentView.setTextViewText(ResourceUtils.getId(mContext, "appdownloader_action"), actionText);
    }
    Notification notiFication = builder.build();
    // Type 1 gets the ongoing flag again directly on the built notification, matching
    // setOngoing(true) above.
    if (finalVisibility == 1) {
      notiFication.flags |= Notification.FLAG_ONGOING_EVENT;
    }
    // The custom layout is attached only when it was built, that is above FROYO.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO && contentView != null) {
      notiFication.contentView = contentView;
    }
    return notiFication;
  }

  /**
   * Rounds to the nearest whole unit by adding half a unit before integer division, using the
   * largest unit the duration reaches. For example 90000 ms is at least a minute, so (30000 +
   * 90000) / 60000 gives 2 minutes, while 89999 ms gives 119999 / 60000 = 1.
   */
  private CharSequence formatDuration(Resources res, long duration) {
    int resource;
    long count;
    if (duration >= HOUR_IN_MILLIS) {
      resource = ResourceUtils.getStringId(mContext, "appdownloader_duration_hours");
      count = (HOUR_IN_MILLIS / 2) + duration;
      return res.getString(resource, new Object[]{Integer.valueOf((int) (count / HOUR_IN_MILLIS))});
    } else if (duration >= MINUTE_IN_MILLIS) {
      resource = ResourceUtils.getStringId(mContext, "appdownloader_duration_minutes");
      count = (MINUTE_IN_MILLIS / 2) + duration;
      return res.getString(resource, new Object[]{Integer.valueOf((int) (count / MINUTE_IN_MILLIS))});
    } else {
      resource = ResourceUtils.getStringId(mContext, "appdownloader_duration_seconds");
      count = (SECOND_IN_MILLIS / 2) + duration;
      return res.getString(resource, new Object[]{Integer.valueOf((int) (count / SECOND_IN_MILLIS))});
    }
  }
}
