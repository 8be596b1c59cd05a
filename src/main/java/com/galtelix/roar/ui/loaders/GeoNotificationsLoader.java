/*
 * Loads geozone notification rows from a content provider on a background thread and, when a
 * location is given, keeps only the rows within a distance of it. The constructor registers a
 * content observer on the geozone URI that triggers a reload on change, and onReset unregisters
 * it. loadInBackground runs the base query, then copies the rows that are in range into a
 * MatrixCursor. ARLocationPoint is a Parcelable holder for one point's id, texts and Location, so
 * a point can be passed between components.
 */
package com.galtelix.roar.ui.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.loader.content.CursorLoader;

import com.callero.database.GeoNotificationDbContract;

/**
 * The location will be calculated down here, not on the client call of {@link GeoNotificationsLoader#loadInBackground()}
 */
public class GeoNotificationsLoader extends CursorLoader {

    /**
     * Reference point for filtering; when null, loadInBackground returns the unfiltered query
     * result.
     */
    private Location mLocation;
    /**
     * Maximum distance in meters, compared with Location.distanceBetween; a row exactly at this
     * distance is kept.
     */
    private long mNearDistance;

    /**
     * new Handler() binds to the Looper of the thread that builds the loader, so change callbacks
     * run there, and that thread must have a Looper.
     */
    private ContentObserver mInternalObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // onContentChanged forces a reload if the loader is started, or else marks the content
            // as changed, so the filtered cursor is rebuilt after geozone data changes.
            onContentChanged();
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        // The base implementation forwards to onChange(boolean), so notifications that carry a URI
        // still reach the reload above.
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
        }
    };

    public GeoNotificationsLoader(Context context, Location location, long nearDistance) {
        // The four nulls ask for all columns, with no selection and the default sort order;
        // filtering by distance happens afterwards in loadInBackground.
        super(context, GeoNotificationDbContract.GeoZoneEntry.buildFullContentGeozoneUri(),
                null, null, null, null);
        mLocation = location;
        mNearDistance = nearDistance;
        // notifyForDescendants is true, so changes to any URI under the geozone URI also fire the
        // observer; the registration lasts until onReset.
        context.getContentResolver().registerContentObserver(GeoNotificationDbContract.GeoZoneEntry.buildFullContentGeozoneUri(), true, mInternalObserver);
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Balances the registration made in the constructor.
        getContext().getContentResolver().unregisterContentObserver(mInternalObserver);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        if (mLocation != null) { // We have to calculate near notifications

            // One element is enough because distanceBetween writes the distance into index 0 and
            // fills bearings only when the array is longer.
            float[] distanceX = new float[1];
            // Column indexes
            int iLat = cursor.getColumnIndex("lat");
            // The indexes are looked up once, outside the loop, since every row has the same
            // columns.
            int iLng = cursor.getColumnIndex("lng");
            int iTitle = cursor.getColumnIndex("title");
            int iMsg = cursor.getColumnIndex("message");
            int iIcon = cursor.getColumnIndex("icon");
            int iMarker = cursor.getColumnIndex("marker");
            int iId = cursor.getColumnIndex("_id");

            // Lists _id first with the same column names as the query, so consumers read the
            // filtered cursor the same way as the unfiltered one.
            MatrixCursor matrixCursor = new MatrixCursor(new String[]{"_id", "title", "message", "icon", "marker", "lat",
                    "lng"});
            while (cursor.moveToNext() ){
                // Distance in meters from the row's point to mLocation. For example, with
                // mNearDistance 500, a row 320 m away is copied and one 740 m away is skipped.
                Location.distanceBetween(cursor.getDouble(iLat), cursor.getDouble(iLng), mLocation.getLatitude(), mLocation.getLongitude(), distanceX);
                if (distanceX[0] <= mNearDistance) { // Add to cursor
                    matrixCursor.newRow()
                            .add("_id", cursor.getLong(iId))
                            .add("title", cursor.getString(iTitle))
                            .add("message", cursor.getString(iMsg))
                            .add("icon",cursor.getString(iIcon))
                            .add("marker", cursor.getString(iMarker))
                            .add("lat", cursor.getDouble(iLat))
                            .add("lng", cursor.getDouble(iLng));
                }
            }
            // The filtered copy replaces the query result, which is closed. It keeps only in-range
            // rows, in query order.
            cursor.close();
            cursor = matrixCursor;
        }

        return cursor;
    }

    /**
     * Value object for one geolocated point; the provider string given to its Location is only a
     * label.
     */
    public static class ARLocationPoint implements Cloneable, Parcelable {
        private long mId;
        private String mTitle;
        private String  mMessage;
        private String mIcon;
        private String mMarker;
        private Location mLocation;

        /**
         * Leaves every field at its default, so getLocation returns null for such an instance.
         */
        public ARLocationPoint() {

        }

        /**
         * Latitude, longitude and altitude are kept only inside the Location; the other arguments
         * are stored directly.
         */
        public ARLocationPoint(long id, String title, String message, String icon, String marker, double lat, double lng, double alt) {
            mLocation = new Location("ARPoint");
            mLocation.setLatitude(lat);
            mLocation.setLongitude(lng);
            mLocation.setAltitude(alt);

            mId = id;
            mTitle = title;
            mMessage = message;
            mIcon = icon;
            mMarker = marker;
        }

        public Location getLocation() {
            return mLocation;
        }

        public long getId() {
            return mId;
        }
        public String getTitle() {
            return mTitle;
        }

        public String getMessage() {
            return mMessage;
        }

        public String getIcon(){
            return mIcon;
        }
        public String getMarker() {
            return mMarker;
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them, the id, four strings,
         * then the Location; changing one order without the other misreads every later field.
         */
        protected ARLocationPoint(Parcel in) {
            mId = in.readLong();
            mTitle = in.readString();
            mMessage = in.readString();
            mIcon = in.readString();
            mMarker = in.readString();
            // Location's class loader lets readParcelable resolve the Location type.
            mLocation = in.readParcelable(Location.class.getClassLoader());

        }

        @Override
        public int describeContents() {
            // 0 means the parcel contents hold no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(mId);
            dest.writeString(mTitle);
            dest.writeString(mMessage);
            dest.writeString(mIcon);
            dest.writeString(mMarker);
            dest.writeParcelable(mLocation, flags);
        }

        /**
         * The Parcelable machinery looks up this static field to rebuild instances; it delegates
         * to the Parcel constructor.
         */
        public static final Creator<ARLocationPoint> CREATOR
                = new Creator<ARLocationPoint>() {
            @Override
            public ARLocationPoint createFromParcel(Parcel in) {
                return new ARLocationPoint(in);
            }

            @Override
            public ARLocationPoint[] newArray(int size) {
                return new ARLocationPoint[size];
            }
        };
    }
}
