/*
 * Robolectric tests that drive the geo-notification content provider through the application's
 * ContentResolver. The first inserts a notification and two zones, then checks the joined zone
 * query and the last-update query. The others check that deleting by item URI removes one row and
 * that an unknown path is refused.
 */
package com.callero.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.callero.database.GeoNotificationDbContract.GeoNotificationEntry;
import com.callero.database.GeoNotificationDbContract.GeoZoneEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeoNotificationsDatabaseProviderTest {

    /**
     * Each call below goes through the resolver to the provider for the contract's authority.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void notificationWithTwoZonesIsJoinedAndDated() {
        ContentValues n = new ContentValues();
        n.put(GeoNotificationEntry._ID, 7);
        n.put(GeoNotificationEntry.COLUMN_TITLE, "Clinic");
        n.put(GeoNotificationEntry.COLUMN_MESSAGE, "Come in");
        n.put(GeoNotificationEntry.COLUMN_CREATED_AT, 1234L);
        Uri uri = resolver.insert(GeoNotificationEntry.CONTENT_URI, n);
        // The returned URI is the item URI for the _ID given in the values, here 7.
        assertEquals(GeoNotificationEntry.buildNotificationUri(7), uri);
        // Zone 1 gets latitude 51 and radius 100; zone 2 gets latitude 52 and radius 200. Both
        // refer to notification 7.
        for (int zone = 1; zone <= 2; zone++) {
            ContentValues z = new ContentValues();
            z.put(GeoZoneEntry.COLUMN_NOTIFICATION_ID, 7);
            z.put(GeoZoneEntry.COLUMN_COORD_LAT, 50.0 + zone);
            z.put(GeoZoneEntry.COLUMN_COORD_LNG, 30.0);
            z.put(GeoZoneEntry.COLUMN_RADIUS, 100 * zone);
            resolver.insert(GeoZoneEntry.CONTENT_URI, z);
        }

        // The full geozone URI joins each zone to its notification, which is why a zone row can
        // carry the notification's title. Sorting by radius puts the 100 row first.
        try (Cursor c = resolver.query(GeoZoneEntry.buildFullContentGeozoneUri(),
                new String[]{GeoNotificationEntry.COLUMN_TITLE, GeoZoneEntry.COLUMN_RADIUS},
                null, null, GeoZoneEntry.COLUMN_RADIUS)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("Clinic", c.getString(0));
            assertEquals(100, c.getInt(1));
            c.moveToNext();
            assertEquals(200, c.getInt(1));
        }
        // With one notification stored, the first column holds its created-at value, 1234.
        try (Cursor c = resolver.query(GeoNotificationEntry.buildGeoNotificationLastUpdateUri(), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1234L, c.getLong(0));
        }
    }

    @Test
    public void deletingByItemUriRemovesOnlyThatNotification() {
        for (int id = 7; id <= 8; id++) {
            ContentValues n = new ContentValues();
            n.put(GeoNotificationEntry._ID, id);
            n.put(GeoNotificationEntry.COLUMN_TITLE, "Offer " + id);
            resolver.insert(GeoNotificationEntry.CONTENT_URI, n);
        }

        // Only notification 7 matches the item URI, so one row is deleted and notification 8 is
        // left as the single row listed.
        assertEquals(1, resolver.delete(GeoNotificationEntry.buildNotificationUri(7), null, null));

        try (Cursor c = resolver.query(GeoNotificationEntry.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    /**
     * A path matching none of the provider's URIs makes the query throw.
     */
    @Test(expected = UnsupportedOperationException.class)
    public void unknownUriIsRejected() {
        resolver.query(Uri.parse("content://" + GeoNotificationDbContract.CONTENT_AUTHORITY + "/weather"),
                null, null, null, null);
    }
}
