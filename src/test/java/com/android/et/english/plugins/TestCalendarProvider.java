/*
 * Backs calendar content URIs with a SQLite database held in memory. onCreate builds one calendar
 * row with id 3, an Events table, and an Instances view over Events. Queries pick their table from
 * the URI's first path segment, while insert, update and delete always act on Events. An events
 * URI that carries an id narrows the rows to that id and ignores the given selection.
 */
package com.android.et.english.plugins;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

/**
 * Stands in for the system calendar provider, which Robolectric lacks: one calendar, the Events
 * table, and Instances as one instance per event (recurrence is not expanded).
 */
public class TestCalendarProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // Passing null to create gives a database that lives only in memory, so every new provider
        // instance starts with empty tables.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY)");
        db.execSQL("INSERT INTO Calendars (_id) VALUES (3)");
        db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, dtstart INTEGER,"
                + " dtend INTEGER, title TEXT, description TEXT, rrule TEXT, eventTimezone TEXT)");
        // The view gives exactly one instance row per event, taking the event's own dtstart and a
        // visible value fixed at 1.
        db.execSQL("CREATE VIEW Instances AS SELECT _id AS event_id, dtstart, title, description,"
                + " 1 AS visible FROM Events");
        return true;
    }

    private static String table(Uri uri) {
        // The first path segment "instances" selects Instances and "calendars" selects Calendars;
        // any other first segment falls through to Events.
        return uri.getPathSegments().get(0).equals("instances") ? "Instances"
                : uri.getPathSegments().get(0).equals("calendars") ? "Calendars" : "Events";
    }

    private static String byId(Uri uri, String selection) {
        // For example, events/5 becomes "_id = 5". Without an id, an empty selection becomes null,
        // so the statement has no WHERE clause.
        return table(uri).equals("Events") && uri.getPathSegments().size() > 1
                ? "_id = " + ContentUris.parseId(uri) : selection == null || selection.isEmpty() ? null : selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, byId(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id comes from db.insert, which gives -1 when the row cannot be inserted;
        // that value would then be appended to the returned URI.
        return ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, db.insert("Events", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("Events", values, byId(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("Events", byId(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
