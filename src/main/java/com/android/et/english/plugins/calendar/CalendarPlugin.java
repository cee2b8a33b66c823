/*
 * Handles calendar requests from a Flutter method channel: it checks whether an event id shows up
 * in the next few days, inserts a daily repeating event, and moves an existing event's times. Each
 * request reads its arguments on the calling thread. The provider work then runs as a background
 * task on TTExecutor, and the answer goes back on the activity's UI thread. All provider access
 * goes through the one Activity held since registration. Most operations first check the calendar
 * permission they rely on and fall back to false or an empty string instead of failing. Before
 * inserting, addEvent removes a matching event that starts within the next day, then writes to the
 * first calendar found.
 */
package com.android.et.english.plugins.calendar;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.bytedance.frameworks.core.thread.TTExecutor;
import com.bytedance.frameworks.core.thread.TTRunnable;
import com.ss.android.agilelogger.ALog;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarPlugin implements MethodChannel.MethodCallHandler {
  // 日历插件支持
  public static String PLUGIN_KEY = "com.android.et.english.plugins.calendar.CalendarPlugin";
  private static final String CALENDAR_METHOD_CHANNEL = "com.et.tangyuan/calendar_plugin";
  /**
   * Milliseconds in one day, 86,400,000; isEventExists looks three of these ahead and
   * deleteEventIfNeed looks one ahead.
   */
  static final long DAY_TIME = 24 * 60 * 60 * 1000;
  static final String TAG = "CalendarPlugin";

  /**
   * Supplies the content resolver, permission checks and UI thread for every call; addEvent and
   * updateEvent return their failure value when it is null.
   */
  private Activity mActivity;

  /**
   * Binds one new handler, tied to the registrar's activity, to the calendar channel name; calls
   * then arrive through onMethodCall.
   */
  public static void registerWith(PluginRegistry.Registrar registrar) {
    // 日历插件支持
    CalendarPlugin calendar = new CalendarPlugin(registrar.activity());
    MethodChannel append =
            new MethodChannel(registrar.messenger(), CALENDAR_METHOD_CHANNEL);
    append.setMethodCallHandler(calendar);

  }

  private CalendarPlugin(Activity activity) {
    mActivity = activity;
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    // Each branch reads its arguments here, runs the provider work as a background task, and hands
    // the outcome to result from the UI thread, since Flutter expects replies on the main thread.
    switch (call.method) {
      case "eventExists":
        String eventId = call.argument("eventId");
        TTExecutor.getTTExecutor().executeApiTask(new TTRunnable() {
          @Override
          public void run() {
            boolean isExists = isEventExists(eventId);
            mActivity.runOnUiThread(() -> {
              result.success(isExists);
            });
          }
        });
        break;
      case "addCalendarEvent":
        // start and end are unboxed to long, so a missing argument throws here before any task is
        // queued.
        long start = call.argument("start");
        long end = call.argument("end");
        String title = call.argument("title");
        String desc = call.argument("desc");
        TTExecutor.getTTExecutor().executeApiTask(new TTRunnable() {
          @Override
          public void run() {
            String calendarEventId = addEvent(start, end, title, desc);
            mActivity.runOnUiThread(() -> {
              result.success(calendarEventId);
            });
          }
        });
        break;
      case "updateCalendarEvent":
        // Unlike eventExists, the id is parsed up front; a null or non-numeric value throws
        // NumberFormatException on the calling thread.
        int id = Integer.parseInt(call.argument("eventId"));
        long dtstart = call.argument("start");
        long dtend = call.argument("end");
        TTExecutor.getTTExecutor().executeApiTask(new TTRunnable() {
          @Override
          public void run() {
            boolean isUpdate = updateEvent(id, dtstart, dtend);
            mActivity.runOnUiThread(() -> {
              result.success(isUpdate);
            });
          }
        });
        break;
      default:
        result.notImplemented();
    }
  }

  /**
   * Answers whether eventId has a visible instance starting between today's midnight and three
   * days later; without READ_CALENDAR it reports false.
   */
  boolean isEventExists(String eventId) {
    int permission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_CALENDAR);
    if(permission != PackageManager.PERMISSION_GRANTED) {
      return false;
    }
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.HOUR_OF_DAY, 0);     //控制小时为0时
    calendar.set(Calendar.MINUTE, 0);     //控制分钟为0分
    calendar.set(Calendar.SECOND, 0);     //控制秒为0秒
    // MILLISECOND is not reset, so start keeps the current millisecond, for example midnight plus
    // 123 ms, with end 259,200,000 ms later.
    long start = calendar.getTime().getTime();
    long end = start + (DAY_TIME * 3);
    // The Instances URI needs the begin and end times appended as path segments; the selection
    // then keeps only instances whose DTSTART falls in that range.
    Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
    ContentUris.appendId(builder, start);
    ContentUris.appendId(builder, end);
    Uri uri = builder.build();
    ContentResolver contentResolver = mActivity.getContentResolver();
    Cursor cursor = contentResolver.query(uri, new String[]{
            CalendarContract.Instances.DTSTART, CalendarContract.Instances.EVENT_ID},
            CalendarContract.Instances.DTSTART + " >= " + start + " and " + CalendarContract.Instances.DTSTART + " <= " + end +
                    " and " + CalendarContract.Instances.VISIBLE + " = 1",
            null, CalendarContract.Instances.DTSTART + " ASC");

    if (cursor == null) {
      ALog.e(TAG, "isEventExists null cursor!");
      return false;
    }
    boolean isTaskExist = false;
    while (cursor.moveToNext()) {
      try {
        long existedEventId = cursor.getLong(1);
        // eventId is parsed again for every row, and a parse failure is swallowed, so a null or
        // non-numeric id simply yields false.
        if (Long.parseLong(eventId) == existedEventId) {
          isTaskExist = true;
          break;
        }
      } catch (Exception e) {

      }
    }
    cursor.close();
    return isTaskExist;
  }

  /**
   * Returns the new event's row id as a string, or an empty string when the activity, the
   * WRITE_CALENDAR permission or a calendar is missing, or when the insert fails.
   */
  String addEvent(long start, long end, String title, String desc) {
    if (mActivity == null) {
      return "";
    }
    int permission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_CALENDAR);
    if(permission != PackageManager.PERMISSION_GRANTED) {
      return "";
    }
    int id = getCalendarId();
    // Only -1 is rejected; getCalendarId returns 0 when no calendar row exists, and that value
    // passes through.
    if (id == -1) {
      ALog.e(TAG, "invalid calendar id:" + id);
      return "";
    }
    // Removing a matching event first keeps repeated adds of the same title and description from
    // stacking daily events.
    deleteEventIfNeed(title, desc);
    ContentResolver contentResolver = mActivity.getContentResolver();
    ContentValues contentValues = new ContentValues();
    contentValues.put(CalendarContract.Events.DTSTART, start);
    contentValues.put(CalendarContract.Events.DTEND, end);
    contentValues.put(CalendarContract.Events.TITLE, title);
    contentValues.put(CalendarContract.Events.DESCRIPTION, desc);
    contentValues.put(CalendarContract.Events.CALENDAR_ID, id); // 日程表账户
    // Each event repeats every day with no end.
    contentValues.put(CalendarContract.Events.RRULE,"FREQ=DAILY");

    TimeZone tz = TimeZone.getDefault();
    // The provider requires a timezone on inserted events, so the device default is used.
    contentValues.put(CalendarContract.Events.EVENT_TIMEZONE, tz.getID());
    try {
      Uri uri = contentResolver.insert(CalendarContract.Events.CONTENT_URI, contentValues);
      // The inserted URI ends in the event's row id; a null URI throws here and is caught, giving
      // an empty string.
      return uri.getLastPathSegment();
    } catch (Exception e) {
      ALog.e(TAG, "add event error:", e);
    }
    return "";
  }

  /**
   * Moves the event's start and end and rewrites its daily rule. No permission is checked here,
   * and any provider exception leaves row at 0, so the result is false.
   */
  boolean updateEvent(long id, long start, long end) {
    if (mActivity == null) {
      return false;
    }
    ContentResolver contentResolver = mActivity.getContentResolver();
    ContentValues contentValues = new ContentValues();
    contentValues.put(CalendarContract.Events.DTSTART, start);
    contentValues.put(CalendarContract.Events.DTEND, end);
    contentValues.put(CalendarContract.Events.RRULE, "FREQ=DAILY");
    int row = 0;
    Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
    try {
      row = contentResolver.update(uri, contentValues, null, null);
    } catch (Exception e) {

    }
    return row > 0;
  }

  /**
   * Takes the _id of the first calendar row in the provider's order, with no filter; -1 means no
   * permission or no cursor.
   */
  private int getCalendarId() {
    int permission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_CALENDAR);
    if(permission != PackageManager.PERMISSION_GRANTED) {
      return -1;
    }
    ContentResolver contentResolver = mActivity.getContentResolver();
    Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
    Cursor calendarCursor = contentResolver.query(calendarUri, new String[]{"_id"}, "",
            new String[]{}, null);
    if (calendarCursor == null) return -1;
    int calId = 0;
    if (calendarCursor.moveToNext()) {
      calId = (int)calendarCursor.getLong(0);
    }
    calendarCursor.close();
    return calId;
  }

  /**
   * Looks for visible instances starting from now (not midnight) up to one day ahead whose title
   * and description both equal the given ones; empty title or description skips the search.
   */
  private void deleteEventIfNeed(String title, String desc) {
    int permission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_CALENDAR);
    if(permission != PackageManager.PERMISSION_GRANTED || TextUtils.isEmpty(title) || TextUtils.isEmpty(desc)) {
      return;
    }
    Calendar calendar = Calendar.getInstance();
    long start = calendar.getTime().getTime();
    long end = start + (DAY_TIME);
    Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
    ContentUris.appendId(builder, start);
    ContentUris.appendId(builder, end);
    Uri uri = builder.build();
    ContentResolver contentResolver = mActivity.getContentResolver();
    Cursor cursor = contentResolver.query(uri, new String[]{
                    CalendarContract.Instances.DTSTART, CalendarContract.Instances.EVENT_ID,
                    CalendarContract.Instances.TITLE, CalendarContract.Instances.DESCRIPTION},
            CalendarContract.Instances.DTSTART + " >= " + start + " and " + CalendarContract.Instances.DTSTART + " <= " + end +
                    " and " + CalendarContract.Instances.VISIBLE + " = 1",
            null, CalendarContract.Instances.DTSTART + " ASC");

    if (cursor == null) {
      ALog.e(TAG, "deleteEventIfNeed null cursor!");
      return;
    }
    long deleteEventId = -1;
    while (cursor.moveToNext()) {
      String titleInCalendar = cursor.getString(2);
      String descInCalendar = cursor.getString(3);
      // Rows come in DTSTART order and a later match overwrites an earlier one, so only the
      // latest-starting match is deleted.
      if (title.equals(titleInCalendar) && desc.equals(descInCalendar)) {
        deleteEventId = cursor.getLong(1);
      }
    }
    cursor.close();
    if (deleteEventId == -1) {
      return;
    }
    // Deleting by event id removes the whole recurring series, not just the one instance found;
    // addEvent has already checked WRITE_CALENDAR before calling here.
    int rows = mActivity.getContentResolver().delete(
            ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, deleteEventId), null, null);
    ALog.e(TAG, "delete rows:" + rows);
  }
}
