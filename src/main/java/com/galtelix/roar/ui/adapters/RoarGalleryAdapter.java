/*
 * Shows the gallery items of a roar search response as square image tiles with rounded corners in
 * a RecyclerView, with the last list item shown first. setResponce swaps in the page's item list
 * and refreshes the view. Each bound tile stores its item's page code as its view tag. The shared
 * click listener bounces the tile and passes that tag to the Listener given to setClickListener.
 * Images come from the shared ImageLoader, which uses a rounded displayer and disk caching.
 */
package com.galtelix.roar.ui.adapters;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.galtelix.roar.R;
import com.galtelix.roar.model.roar.FilterAndSearchRoarsDataResponce;
import com.galtelix.roar.model.roar.GalleryItem;
import com.galtelix.roar.model.roar.Page;

import java.util.List;

public class RoarGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the page code of the tapped tile; it is optional, so with no listener set a tap
     * only animates.
     */
    public interface Listener {
        void loadRoarByMarkerId(String pageCode);
    }

    private DisplayImageOptions mImageDisplayer;
    private ImageLoader mImageLoader;
    private Listener mExternalClickListener;
    private List<GalleryItem> mGalleryItems;
    /**
     * One listener instance serves every tile. It finds which item was tapped from the view tag
     * set in onBindViewHolder, not from an adapter position.
     */
    private View.OnClickListener mInternalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both axes go from 0.85 to 1.05 to 1 under a bounce interpolator, so the tile
            // shrinks, overshoots and settles at normal size.
            ObjectAnimator scaleDown1 = ObjectAnimator.ofFloat(view, "scaleX", 0.85f, 1.05f, 1);
            ObjectAnimator scaleDown2 = ObjectAnimator.ofFloat(view, "scaleY", 0.85f, 1.05f, 1);
            AnimatorSet scaleDown = new AnimatorSet();
            scaleDown.setInterpolator(new BounceInterpolator());
            scaleDown.playTogether(scaleDown1, scaleDown2);
            scaleDown.setTarget(view);
            scaleDown.start();
            if (mExternalClickListener != null) {
                mExternalClickListener.loadRoarByMarkerId((String) view.getTag());
            }
        }
    };

    public RoarGalleryAdapter(Context context) {
        mImageLoader = ImageLoader.getInstance();
        mImageDisplayer = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(context.getResources().getDimensionPixelSize(R.dimen.tutorial_button_padding)))
                .cacheOnDisk(true).build();

    }

    /**
     * When the response has no page, the current list is kept, but observers are still told the
     * data changed.
     */
    public void setResponce(FilterAndSearchRoarsDataResponce response) {
        Page page = response.getPage();
        if (page != null) {
            mGalleryItems = page.getContent();
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ImageView view = new ImageView(viewGroup.getContext());
        // Each tile is a square as tall as the RecyclerView's measured height.
        int side = viewGroup.getMeasuredHeight();
        view.setLayoutParams(new RecyclerView.LayoutParams(side, side));
        view.setOnClickListener(mInternalClickListener);
        view.setScaleType(ImageView.ScaleType.CENTER);
        int horizontalPadding = viewGroup.getContext().getResources().getDimensionPixelSize(R.dimen.gallery_padding_left_right);
        int verticalPadding = viewGroup.getContext().getResources().getDimensionPixelSize(R.dimen.gallery_padding_top_bottom);
        view.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        view.setBackgroundResource(R.drawable.gallery_item_background);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageView holderImageView = (ImageView) holder.itemView;
        // Items are shown in reverse order
        int pos = mGalleryItems.size() - position - 1;
        // Example: with 5 items, position 0 binds index 4 and position 4 binds index 0.
        // getItemCount reports 0 until setResponce supplies a list.
        holderImageView.setTag(mGalleryItems.get(pos).getPageCode());
        mImageLoader.displayImage(mGalleryItems.get(pos).getMarkerImage(), holderImageView, mImageDisplayer);
    }

    @Override
    public int getItemCount() {
        return mGalleryItems == null ? 0 : mGalleryItems.size();
    }

    public void setClickListener(Listener externalClickListener) {
        mExternalClickListener = externalClickListener;
    }

    private static class ImageViewHolder extends RecyclerView.ViewHolder {

        public ImageViewHolder(View itemView) {
            super(itemView);
        }
    }

}
