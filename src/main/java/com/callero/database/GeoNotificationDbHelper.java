/*
 * Opens the SQLite file that holds the notification and geo zone tables, and creates or rebuilds
 * their schema. Foreign keys are switched on for each connection before creation. As a result, a
 * zone row must point at an existing notification and disappears when that notification is
 * deleted.
 */
package com.callero.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GeoNotificationDbHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 1;
    // Database name
    static final String DATABASE_NAME = "geonotification.db";


    /**
     * No cursor factory is passed; the file is created or opened lazily on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public GeoNotificationDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onConfigure(SQLiteDatabase db) {
        // SQLite leaves foreign keys off per connection; without this, the ON DELETE CASCADE and
        // the reference check on notificationId are not enforced.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        final String SQL_CREATE_NOTIFICATION_TABLE;
        final String SQL_CREATE_GEOZONE_TABLE;

        // CREATE NOTIFICATION TABLE
        SQL_CREATE_NOTIFICATION_TABLE = "CREATE TABLE " + GeoNotificationDbContract.GeoNotificationEntry.TABLE_NAME + " (" +
                GeoNotificationDbContract.GeoNotificationEntry._ID + " INTEGER PRIMARY KEY," +
                GeoNotificationDbContract.GeoNotificationEntry.COLUMN_TITLE + " TEXT, " +
                GeoNotificationDbContract.GeoNotificationEntry.COLUMN_MESSAGE + " TEXT, " +
                GeoNotificationDbContract.GeoNotificationEntry.COLUMN_MARKER + " TEXT, " +
                GeoNotificationDbContract.GeoNotificationEntry.COLUMN_ICON + " TEXT, " +
                GeoNotificationDbContract.GeoNotificationEntry.COLUMN_CREATED_AT + " INTEGER " +
                ");";

        // AUTOINCREMENT keeps zone ids from being reused after deletes, while the notification _id
        // is a plain rowid alias that may be reused.
        SQL_CREATE_GEOZONE_TABLE = "CREATE TABLE " + GeoNotificationDbContract.GeoZoneEntry.TABLE_NAME + " (" +
                GeoNotificationDbContract.GeoZoneEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                GeoNotificationDbContract.GeoZoneEntry.COLUMN_RADIUS + " INTEGER, " +
                GeoNotificationDbContract.GeoZoneEntry.COLUMN_COORD_LAT + " REAL, " +
                GeoNotificationDbContract.GeoZoneEntry.COLUMN_COORD_LNG + " REAL, " +
                GeoNotificationDbContract.GeoZoneEntry.COLUMN_NOTIFICATION_ID +" INTEGER NOT NULL, "+
                "FOREIGN KEY (" + GeoNotificationDbContract.GeoZoneEntry.COLUMN_NOTIFICATION_ID + ") REFERENCES " +
                GeoNotificationDbContract.GeoNotificationEntry.TABLE_NAME + " (" + GeoNotificationDbContract.GeoNotificationEntry._ID + ") ON DELETE CASCADE);";

        // The referenced notification table is created first, then the zone table that points at
        // it.
        sqLiteDatabase.execSQL(SQL_CREATE_NOTIFICATION_TABLE);
        sqLiteDatabase.execSQL(SQL_CREATE_GEOZONE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Drop the tables and start over
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + GeoNotificationDbContract.GeoNotificationEntry.TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + GeoNotificationDbContract.GeoZoneEntry.TABLE_NAME);

        // Rebuilds an empty schema; rows from the old version are gone and nothing is migrated.
        onCreate(sqLiteDatabase);
    }
}
