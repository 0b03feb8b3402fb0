// Stands in for the device's calendar provider, which Robolectric lacks.
// Tests register it with Robolectric.setupContentProvider(CalendarProviderStub.class,
// CalendarContract.AUTHORITY); it keeps the events the app adds, moves and removes in an
// in-memory SQLite table named after CalendarContract.Events.
package com.eldarel.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

public class CalendarProviderStub extends ContentProvider {
    private static final String TABLE = "events";
    private static final int EVENTS = 1, EVENT = 2;
    /**
     * Only events and events/<id> URIs match in this stub; any other, such as
     * CalendarContract.Calendars, throws IllegalArgumentException, unlike the platform calendar
     * provider, which also serves calendars, reminders and attendees.
     */
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URIS.addURI(CalendarContract.AUTHORITY, "events", EVENTS);
        URIS.addURI(CalendarContract.AUTHORITY, "events/#", EVENT);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (" + Events._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Events.CALENDAR_ID + " INTEGER, " + Events.TITLE + " TEXT, " + Events.DESCRIPTION + " TEXT, "
                + Events.DTSTART + " INTEGER, " + Events.DTEND + " INTEGER, " + Events.EVENT_TIMEZONE + " TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Where w = new Where(uri, selection, selectionArgs);
        return db.query(TABLE, projection, w.selection, w.args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (URIS.match(uri) != EVENTS) throw new IllegalArgumentException("Unknown URI " + uri);
        // This stub inserts whatever values come, unlike the platform provider, which refuses an
        // event without a calendar id, start time or time zone.
        long id = db.insert(TABLE, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(Events.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Where w = new Where(uri, selection, selectionArgs);
        return db.update(TABLE, values, w.selection, w.args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Where w = new Where(uri, selection, selectionArgs);
        return db.delete(TABLE, w.selection, w.args);
    }

    @Override
    public String getType(Uri uri) {
        return URIS.match(uri) == EVENT ? "vnd.android.cursor.item/event" : "vnd.android.cursor.dir/event";
    }

    /** The caller's selection, narrowed to one row for an events/<id> URI. */
    private static final class Where {
        final String selection;
        final String[] args;

        Where(Uri uri, String selection, String[] args) {
            int match = URIS.match(uri);
            if (match == EVENTS) {
                this.selection = selection;
                this.args = args;
                return;
            }
            if (match != EVENT) throw new IllegalArgumentException("Unknown URI " + uri);
            boolean more = selection != null && !selection.isEmpty();
            this.selection = Events._ID + "=?" + (more ? " AND (" + selection + ")" : "");
            String[] all = new String[1 + (args == null ? 0 : args.length)];
            all[0] = String.valueOf(ContentUris.parseId(uri));
            if (args != null) System.arraycopy(args, 0, all, 1, args.length);
            this.args = all;
        }
    }
}
