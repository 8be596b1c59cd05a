/*
 * Shows the geo notifications found near a location as a swipeable pager of cards with a
 * "current/count" title. Arguments and remote config supply the location and the distance limit in
 * onActivityCreated, before onResume restarts the loader that uses them. When the loader delivers
 * rows, the cursor is stored and the adapter is bound. Each page reads its own row from that
 * shared cursor, loads a circular icon and a marker image, and fills the title and message. An
 * empty result, the home button and the scan button all leave the screen through back navigation.
 */
package com.galtelix.roar.ui.fragments.popup;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galtelix.roar.R;
import com.galtelix.roar.analytics.FirebaseAnalyticsHelper;
import com.galtelix.roar.ui.loaders.GeoNotificationsLoader;
import com.galtelix.roar.ui.utils.ScalePageTransformer;
import com.galtelix.roar.utils.FirebaseManager;

import java.util.Locale;

public class ShowGeoMarkersItemaFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Loader id passed to restartLoader; the callbacks ignore it because this fragment runs only
     * one loader.
     */
    private static final int LOADER_NOTIFICATION_DATA = 1;
    /**
     * Argument key under which callers put the Location parcelable.
     */
    public static final String LOCATION_PARAM = "location_param";
    public static final String TAG = "ShowGeoMarkersItemaFragment";

    /**
     * Title format; for example, current 2 and count 5 give "2/5".
     */
    private static final String TITLE_VALUE_PATTERN = "%d/%d";

    /**
     * Corner radius in pixels for getCroppedBitmap, read from a dimension resource in
     * onActivityCreated.
     */
    private int mCoverRound;
    private View mBaseLayout;
    private ViewPager mViewPager;
    /**
     * Cursor from the last non-empty load, shared by every page of the adapter; while it is null,
     * getCount returns 0.
     */
    private Cursor mCursor;
    private ImageLoader mImageLoader;
    private LayoutInflater mLayoutInflater;
    private Location mLocation;
    /**
     * Distance limit in meters, taken from remote config and handed to the loader.
     */
    private long mNearDistenation;
    private TextView mTitle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment would not receive the home item in onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home (up) button acts like the back button.
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBaseLayout = inflater.inflate(R.layout.select_geo_roar_fragment, container, false);
        mBaseLayout.setBackgroundColor(Color.WHITE);
        mLayoutInflater = LayoutInflater.from(getContext());

        mViewPager = mBaseLayout.findViewById(R.id.geo_roar_view_pager);
        // Keeps one page on each side alive, so the adapter instantiates neighbouring pages ahead
        // of a swipe.
        mViewPager.setOffscreenPageLimit(1);

        mTitle = mBaseLayout.findViewById(R.id.geo_roar_select_title);

        mBaseLayout.findViewById(R.id.scan_it_btn).setOnClickListener(mOnClickListener);

        mImageLoader = ImageLoader.getInstance();
        return mBaseLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A restart, not an init, so every resume queries again with the current location and
        // distance, both set earlier in onActivityCreated.
        getLoaderManager().restartLoader(LOADER_NOTIFICATION_DATA, null, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments the location stays null and is passed to the loader as is.
            mLocation = args.getParcelable(LOCATION_PARAM);
        }
        mNearDistenation = new FirebaseManager(getContext()).getRemoteConfig().getLong("geo_notification_near_location_distance_in_meters");
        mCoverRound = getResources().getDimensionPixelSize(R.dimen.walmart_item_image_round_radius);

        FirebaseAnalyticsHelper.sendAction("SHOWING_GEO_ROAR", "OPEN");

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Positions are 0-based while the title is 1-based; for example, position 0 of 3
                // shows "1/3".
                showTitile(position + 1, mAdapter.getCount());
                FirebaseAnalyticsHelper.sendAction("SHOWING_GEO_ROAR", "SELECT", Integer.toString(position + 1));
            }

            @Override
            public void onPageScrollStateChanged(int state) { }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
        });
        mViewPager.setPageTransformer(false, new ScalePageTransformer());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new GeoNotificationsLoader(getContext(), mLocation, mNearDistenation);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null or empty result closes the screen. Otherwise the title for the first page is set
        // here, and the cursor is stored before the adapter is bound so that getCount already sees
        // the new rows.
        if (data != null && data.getCount() > 0) {
            showTitile(1, data.getCount());
            mCursor = data;
            mViewPager.setAdapter(mAdapter);
        } else {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) { }

    private void showTitile(int current, int count) {
        // Locale.US keeps the digits ASCII whatever the device language.
        mTitle.setText(String.format(Locale.US, TITLE_VALUE_PATTERN, current, count));
    }

    /**
     * Turns each loaded icon into a circular drawable; the other loading events are ignored.
     */
    private ImageLoadingListener mRoundedIconLoadListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Uses the view's resources so the drawable gets the display density.
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getResources(), loadedImage);
            drawable.setCircular(true);
            ((ImageView) view).setImageDrawable(drawable);
        }


        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }

    };

    /**
     * Clips marker images to rounded corners; instantiateItem uses it only up to KitKat.
     */
    private ImageLoadingListener mRoundedImageLoadListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // The bitmap is cropped to the view's measured size. If a new bitmap comes back, the
            // original is recycled; if the view has no size yet, the source itself comes back and
            // is kept.
            Bitmap bitmap = getCroppedBitmap(loadedImage, view.getMeasuredWidth(), view.getMeasuredHeight());
            if (loadedImage != bitmap) loadedImage.recycle();
            ((ImageView) view).setImageBitmap(bitmap);
        }

        /**
         * Scales the bitmap to the desired size and clips it to rounded corners
         * @param source original bitmap source
         * @param width targeted width
         * @param height targeted height
         */
        public Bitmap getCroppedBitmap(Bitmap source, int width, int height) {
            if (source.getWidth() != width || source.getHeight() != height) {
                // Scales so the source covers the target in both sides. For example, a 400x300
                // source with a 200x150 target gives factor 2 and is scaled to 200x150; a 300x300
                // one with a 400x200 target gives factor 0.75 and is scaled to 400x400.
                float factor = Math.min(source.getWidth() / (float) width, source.getHeight() / (float) height);
                // A zero target side returns the source unscaled, so nothing is drawn and the
                // caller recycles nothing.
                if (width != 0 && height != 0) {
                    source = Bitmap.createScaledBitmap(source, (int) (source.getWidth() / factor), (int) (source.getHeight() / factor), false);
                } else {
                    return source;
                }
            }
            // Paints an opaque white rounded rectangle as a mask. SRC_IN then keeps source pixels
            // only inside it. Both rects are the target size, so only the top-left width×height
            // region of the scaled source is drawn; for a 400x400 source scaled for a 400x200
            // target, the bottom 200 rows are dropped.
            Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, width, height);
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(new RectF(0f, 0f, width, height), mCoverRound, mCoverRound, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(source, rect, rect, paint);
            return output;
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }

    };

    private PagerAdapter mAdapter = new PagerAdapter() {
        // Column indexes looked up on the first page only, then reused for every later page and
        // for cursors from later loads.
        private int mIndexTitle;
        private int mIndexMessage;
        private int mIndexIcon;
        private int mIndexMarker;

        private boolean isInit;

        @Override
        public int getCount() {
            return mCursor == null ? 0 : mCursor.getCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object is the inflated view itself.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mLayoutInflater.inflate(R.layout.geo_notification_item, container, false);

            // Moves the shared cursor to this page's row before any column is read.
            mCursor.moveToPosition(position);

            if (!isInit) {
                mIndexTitle = mCursor.getColumnIndex("title");
                mIndexMessage = mCursor.getColumnIndex("message");
                mIndexIcon = mCursor.getColumnIndex("icon");
                mIndexMarker = mCursor.getColumnIndex("marker");

                isInit = true;
            }

            mImageLoader.displayImage(mCursor.getString(mIndexIcon), (ImageView) view.findViewById(R.id.notification_icon_placeholder), mRoundedIconLoadListener);
            // Up to KitKat (API 19) the marker gets the rounded-corner listener; on newer versions
            // no listener is passed and the image is shown as loaded.
            mImageLoader.displayImage(mCursor.getString(mIndexMarker), (ImageView) view.findViewById(R.id.notification_marker_placeholder), (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) ? mRoundedImageLoadListener : null);
            ((TextView)view.findViewById(R.id.notification_title)).setText(mCursor.getString(mIndexTitle));
            ((TextView)view.findViewById(R.id.notification_message)).setText(mCursor.getString(mIndexMessage));

            // The page must be in the container before it is returned, and destroyItem removes the
            // same view.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

    };

    /**
     * Listener for the scan button, which simply navigates back.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getActivity().onBackPressed();
        }
    };

}
