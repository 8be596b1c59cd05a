/*
 * Routes content URIs to SQLite work on the helper's database. The matcher turns each URI into a
 * match code, and query, insert, delete and update switch on that code to pick a table, a by-id
 * filter, the zone-notification join or the max-createdAt aggregate. The helper is built in
 * onCreate, and each method fetches the database on every call. Each query cursor is registered
 * for change notification on the URI it was asked for, and the write methods notify afterwards so
 * those cursors can reload. Unknown URIs, and codes a method does not handle, end in
 * UnsupportedOperationException.
 */
package com.callero.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * Serves both tables under one authority. Each URI maps to one match code below. An insert
 * notifies the full-content, inserted and last-update URIs; deletes and updates notify the
 * full-content URI.
 */
public class GeoNotificationsDatabaseProvider extends ContentProvider {

    /**
     * Built once at class load; the match codes it uses are compile-time constants, so they
     * already hold their values when this runs.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();
    /**
     * Set up once in the static block below with the joined table clause; each query supplies its
     * own projection, selection and order.
     */
    private static final SQLiteQueryBuilder sGeoZonesByLocationQueryBuilder;

    private GeoNotificationDbHelper mOpenHelper;

    /**
     * Codes in the 100s are geo zone URIs and codes in the 200s are notification URIs; each by-id
     * code is its list code plus one.
     */
    static final int GEO_ZONE= 100;
    static final int GEO_ZONE_BY_ID = 101;
    static final int GEO_ZONE_WITH_GEO_NOTIFICATION = 102;
    static final int GEO_NOTIFICATION = 200;
    static final int GEO_NOTIFICATION_BY_ID = 201;
    static final int GEO_NOTIFICATION_LAST_UPDATE = 202;


    static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = GeoNotificationDbContract.CONTENT_AUTHORITY;

        // ADD GEO_ZONE
        matcher.addURI(authority, GeoNotificationDbContract.PATH_GEO_ZONE, GEO_ZONE);
        matcher.addURI(authority, GeoNotificationDbContract.PATH_GEO_ZONE + "/*", GEO_ZONE_BY_ID);
        matcher.addURI(authority, GeoNotificationDbContract.PATH_GEO_ZONE_FULL_CONTENT, GEO_ZONE_WITH_GEO_NOTIFICATION);
        // ADD GEO_NOTIFICATION
        matcher.addURI(authority, GeoNotificationDbContract.PATH_GEO_NOTIFICATION, GEO_NOTIFICATION);
        matcher.addURI(authority, GeoNotificationDbContract.PATH_GEO_NOTIFICATION + "/*", GEO_NOTIFICATION_BY_ID);
        matcher.addURI(authority, GeoNotificationDbContract.PATH_GEO_NOTIFICATION_LAST_UPDATE, GEO_NOTIFICATION_LAST_UPDATE);

        return matcher;
    }


    static{
        sGeoZonesByLocationQueryBuilder = new SQLiteQueryBuilder();

        // The INNER JOIN yields one row per zone, joined with its notification, so notifications
        // with no zone do not appear. Both tables have an _id column, so a projection or selection
        // naming _id without a table prefix is ambiguous to SQLite; write it as weather._id or
        // geo_notification._id.
        sGeoZonesByLocationQueryBuilder.setTables(
                GeoNotificationDbContract.GeoNotificationEntry.TABLE_NAME
                        + " INNER JOIN " + GeoNotificationDbContract.GeoZoneEntry.TABLE_NAME +
                        " ON " + GeoNotificationDbContract.GeoZoneEntry.TABLE_NAME + "." + GeoNotificationDbContract.GeoZoneEntry.COLUMN_NOTIFICATION_ID +
                        " = " + GeoNotificationDbContract.GeoNotificationEntry.TABLE_NAME + "." + GeoNotificationDbContract.GeoNotificationEntry._ID);
    }



    /**
     * Runs the join with no grouping or having; selection and arguments come straight from the
     * caller.
     */
    private Cursor getGeoZonesAndNotificationByLocation(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrdr) {
        return sGeoZonesByLocationQueryBuilder.query(
                db,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrdr
        );
    }


    @Override
    public boolean onCreate() {
        // Only creates the helper; the database file is opened lazily by the first get-database
        // call in a query or write. Returning true reports a successful load.
        mOpenHelper = new GeoNotificationDbHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {

        // Use the Uri Matcher to determine what kind of URI this is.
        final int match = sUriMatcher.match(uri);

        // Maps each match code to a MIME type from the contract; the last-update URI counts as an
        // item because its query yields a single aggregate row.
        switch (match) {
            case GEO_ZONE:
                return GeoNotificationDbContract.GeoZoneEntry.CONTENT_TYPE;
            case GEO_ZONE_BY_ID:
                return GeoNotificationDbContract.GeoZoneEntry.CONTENT_ITEM_TYPE;
            case GEO_ZONE_WITH_GEO_NOTIFICATION:
                return GeoNotificationDbContract.GeoZoneEntry.CONTENT_TYPE;
            case GEO_NOTIFICATION:
                return GeoNotificationDbContract.GeoNotificationEntry.CONTENT_TYPE;
            case GEO_NOTIFICATION_BY_ID:
            case GEO_NOTIFICATION_LAST_UPDATE:
                return GeoNotificationDbContract.GeoNotificationEntry.CONTENT_ITEM_TYPE;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor retCursor = null;
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // Use the Uri Matcher to determine what kind of URI this is.
        final int match = sUriMatcher.match(uri);

        switch (match) {
            case GEO_ZONE: {
                retCursor = db.query(
                        GeoNotificationDbContract.GeoZoneEntry.TABLE_NAME,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            // The id comes from the URI's last segment and is bound as an argument. The caller's
            // selection and selectionArgs are ignored here, but sortOrder still applies.
            case GEO_ZONE_BY_ID: {
                retCursor = db.query(
                        GeoNotificationDbContract.GeoZoneEntry.TABLE_NAME,
                        projection,
                        GeoNotificationDbContract.GeoZoneEntry._ID + "=?",
                        new String[]{uri.getLastPathSegment()},
                        null,
                        null,
                        sortOrder
                );
                break;
            }
            case GEO_ZONE_WITH_GEO_NOTIFICATION: {
                retCursor = getGeoZonesAndNotificationByLocation(db,projection,selection,selectionArgs,sortOrder);
                break;
            }
            // The notification cases register and return inside the switch, while the zone cases
            // break to the same registration after it; either way the cursor watches the requested
            // URI.
            case GEO_NOTIFICATION: {
                retCursor = db.query(
                        GeoNotificationDbContract.GeoNotificationEntry.TABLE_NAME,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                retCursor.setNotificationUri(getContext().getContentResolver(), uri);
                return retCursor;
            }
            case GEO_NOTIFICATION_BY_ID: {
                retCursor = db.query(
                        GeoNotificationDbContract.GeoNotificationEntry.TABLE_NAME,
                        projection,
                        GeoNotificationDbContract.GeoNotificationEntry._ID + "=?",
                        new String[]{uri.getLastPathSegment()},
                        null,
                        null,
                        sortOrder
                );
                retCursor.setNotificationUri(getContext().getContentResolver(), uri);
                return retCursor;
            }
            case GEO_NOTIFICATION_LAST_UPDATE: {
                // The caller's projection is replaced by a single max(createdAt) column. An
                // aggregate without GROUP BY always returns exactly one row, whose value is null
                // when the table is empty or the selection matches nothing. For example, rows with
                // createdAt 10 and 25 give 25.
                String[] updateAtProjection = {
                        "max("+GeoNotificationDbContract.GeoNotificationEntry.COLUMN_CREATED_AT+")"
                };
                retCursor = db.query(
                        GeoNotificationDbContract.GeoNotificationEntry.TABLE_NAME,
                        updateAtProjection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                retCursor.setNotificationUri(getContext().getContentResolver(), uri);
                return retCursor;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        retCursor.setNotificationUri(getContext().getContentResolver(), uri);
        return retCursor;
    }


    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // The by-id cases below also insert a fresh row; they do not touch the row named in the
        // URI.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        Uri returnUri;

        switch (match) {
            case GEO_NOTIFICATION: {
                long _id = db.insert(GeoNotificationDbContract.GeoNotificationEntry.TABLE_NAME, null, contentValues);
                // SQLiteDatabase.insert returns -1 when the row cannot be written, e.g. on a
                // failed constraint. A non-positive id therefore becomes an SQLException, and no
                // notification is sent.
                if ( _id > 0 )
                    returnUri = GeoNotificationDbContract.GeoNotificationEntry.buildNotificationUri(_id);
                else
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                break;
            }
            case GEO_ZONE: {
                // A zone needs a notificationId that names an existing notification row: the
                // column is NOT NULL and the foreign key is enforced, so a missing or dangling id
                // fails here.
                long _id = db.insert(GeoNotificationDbContract.GeoZoneEntry.TABLE_NAME, null, contentValues);
                if ( _id > 0 )
                    returnUri = GeoNotificationDbContract.GeoZoneEntry.buildGeozoneUri(_id);
                else
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                break;
            }
            // The id in the URI is not used; the row gets the id SQLite assigns unless the values
            // carry _id. For example, inserting into geoNotification/9 without _id can return
            // geoNotification/4.
            case GEO_NOTIFICATION_BY_ID: {
                long _id = db.insert(GeoNotificationDbContract.GeoNotificationEntry.TABLE_NAME, null, contentValues);
                if ( _id > 0 )
                    returnUri = GeoNotificationDbContract.GeoNotificationEntry.buildNotificationUri(_id);
                else
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                break;
            }
            case GEO_ZONE_BY_ID: {
                long _id = db.insert(GeoNotificationDbContract.GeoZoneEntry.TABLE_NAME, null, contentValues);
                if ( _id > 0 )
                    returnUri = GeoNotificationDbContract.GeoZoneEntry.buildGeozoneUri(_id);
                else
                    throw new android.database.SQLException("Failed to insert row into " + uri);
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // The full-content URI, the URI inserted into and the last-update URI are notified, so
        // cursors registered on any of them are told about the insert.
        getContext().getContentResolver().notifyChange(GeoNotificationDbContract.GeoZoneEntry.buildFullContentGeozoneUri(),null);
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(GeoNotificationDbContract.GeoNotificationEntry.buildGeoNotificationLastUpdateUri(), null);
        return returnUri;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int rowsDeleted;
        // Use the Uri Matcher to determine what kind of URI this is.
        final int match = sUriMatcher.match(uri);

        // The join and last-update codes fall to default and throw here, as they do in insert and
        // update, so those URIs are read-only.
        switch (match) {
            case GEO_ZONE: {
                // A null selection deletes every zone row and returns their count.
                rowsDeleted = db.delete(
                        GeoNotificationDbContract.GeoZoneEntry.TABLE_NAME,
                        selection,
                        selectionArgs
                );
                break;
            }
            case GEO_NOTIFICATION: {
                // Deleting notifications also removes their zone rows through ON DELETE CASCADE,
                // since the helper enables foreign keys. The returned count includes only
                // notification rows.
                rowsDeleted = db.delete(
                        GeoNotificationDbContract.GeoNotificationEntry.TABLE_NAME,
                        selection,
                        selectionArgs
                );
                break;
            }
            case GEO_NOTIFICATION_BY_ID: {
                // As in query, the id in the URI picks the row; the caller's selection is not used.
                rowsDeleted = db.delete(
                        GeoNotificationDbContract.GeoNotificationEntry.TABLE_NAME,
                        GeoNotificationDbContract.GeoNotificationEntry._ID + "=?",
                        new String[]{uri.getLastPathSegment()}
                );
                break;
            }
            case GEO_ZONE_BY_ID: {
                rowsDeleted = db.delete(
                        GeoNotificationDbContract.GeoZoneEntry.TABLE_NAME,
                        GeoNotificationDbContract.GeoZoneEntry._ID + "=?",
                        new String[]{uri.getLastPathSegment()}
                );
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Notify listeners only when rows were actually deleted
        if(rowsDeleted != 0){
            getContext().getContentResolver().notifyChange(GeoNotificationDbContract.GeoZoneEntry.buildFullContentGeozoneUri(),null);
        }

        return rowsDeleted;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int rowsUpdated;

        // Only the list URIs can be updated; by-id, join and last-update URIs throw, so updating
        // one row means passing an _id selection on the list URI.
        switch (sUriMatcher.match(uri)) {
            case GEO_ZONE:
                rowsUpdated = db.update(GeoNotificationDbContract.GeoZoneEntry.TABLE_NAME, values, selection,
                        selectionArgs);
                break;
            case GEO_NOTIFICATION:
                rowsUpdated = db.update(GeoNotificationDbContract.GeoNotificationEntry.TABLE_NAME, values, selection,
                        selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // When no rows change, no notification is sent, as in delete.
        if (rowsUpdated != 0) {
            getContext().getContentResolver().notifyChange(GeoNotificationDbContract.GeoZoneEntry.buildFullContentGeozoneUri(), null);
        }

        return rowsUpdated;
    }
}
