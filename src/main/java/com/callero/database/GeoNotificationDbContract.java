/*
 * Defines the content authority, URIs, MIME types and column names that the helper and provider
 * share. There is one entry class per table, and each builds item URIs by appending a row id to
 * its table's base URI. The full-content and last-update URIs sit directly under the authority,
 * not under a table path. The provider's matcher maps those two URIs to a join query and a
 * max-timestamp query.
 */
package com.callero.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class GeoNotificationDbContract {

    public static final String CONTENT_AUTHORITY = "com.advanced.cosmetic.scanner.app";

    /**
     * Every URI in this contract starts from this base, and the provider's matcher also uses
     * CONTENT_AUTHORITY, so the two stay in step.
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    public static final String PATH_GEO_ZONE = "geoZone";
    public static final String PATH_GEO_NOTIFICATION ="geoNotification";
    public static final String PATH_GEO_ZONE_FULL_CONTENT = "fullcontent";
    public static final String PATH_GEO_NOTIFICATION_LAST_UPDATE = "lastupdate";

    public static final class GeoZoneEntry implements BaseColumns {

        // Table name
        public static final String TABLE_NAME = "weather";

        public static final String COLUMN_RADIUS = "radius";
        public static final String COLUMN_COORD_LAT = "lat";
        public static final String COLUMN_COORD_LNG = "lng";
        /**
         * Holds the _id of the owning notification row; the helper declares it NOT NULL with a
         * cascading foreign key.
         */
        public static final String COLUMN_NOTIFICATION_ID = "notificationId";


        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_GEO_ZONE).build();

        /**
         * Directory MIME type for many geo zone rows, e.g.
         * vnd.android.cursor.dir/<authority>/geoZone.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/"
                        + PATH_GEO_ZONE;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/"
                        + PATH_GEO_ZONE;


        public static Uri buildGeozoneUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        public static Uri buildFullContentGeozoneUri() {
            return BASE_CONTENT_URI.buildUpon().appendPath(PATH_GEO_ZONE_FULL_CONTENT).build();
        }
    }


    public static final class GeoNotificationEntry implements BaseColumns {

        // Table name
        public static final String TABLE_NAME = "geo_notification";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_GEO_NOTIFICATION).build();

        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_MESSAGE = "message";
        public static final String COLUMN_ICON = "icon";
        public static final String COLUMN_MARKER = "marker";
        public static final String COLUMN_CREATED_AT = "createdAt";

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/"
                        + PATH_GEO_NOTIFICATION;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/"
                        + PATH_GEO_NOTIFICATION;


        public static Uri buildNotificationUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        /**
         * Takes no id; the provider answers this URI with the max createdAt over the notification
         * table.
         */
        public static Uri buildGeoNotificationLastUpdateUri() {
            return BASE_CONTENT_URI.buildUpon().appendPath(PATH_GEO_NOTIFICATION_LAST_UPDATE).build();
        }
    }
}
