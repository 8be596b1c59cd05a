package com.galtelix.roar.youtube;

import android.content.Context;
import android.util.Log;

import com.galtelix.roar.R;
import com.galtelix.roar.model.roar.GetYoutubeDirectLinkRequest;
import com.galtelix.roar.model.roar.GetYoutubeDirectLinkResponse;
import com.galtelix.roar.network.api.roar.RoarRestApi;

import java.io.IOException;

import retrofit2.Response;

/**
 * Turns a video page's url into a direct link to its stream.
 */
public interface YoutubeLinkExtractorController {

    /**
     * Blocks until the answer comes; gives back the page's url when no direct link is had.
     */
    String extract(String url);

    /**
     * Asks the backend's direct-link service (its path is a string resource, relative to the API's
     * base URL).
     */
    class YoutubeLinkExtractorControllerImpl implements YoutubeLinkExtractorController {
        private static final String TAG = YoutubeLinkExtractorControllerImpl.class.getSimpleName();

        private final Context mContext;
        private final RoarRestApi mApi;

        public YoutubeLinkExtractorControllerImpl(Context context, RoarRestApi api) {
            mContext = context;
            mApi = api;
        }

        @Override
        public String extract(String url) {
            GetYoutubeDirectLinkRequest request = new GetYoutubeDirectLinkRequest();
            request.setUrl(url);
            try {
                Response<GetYoutubeDirectLinkResponse> response = mApi
                        .getYoutubeDirectLink(mContext.getString(R.string.youtube_direct_link_path), request)
                        .execute();
                GetYoutubeDirectLinkResponse body = response.body();
                if (response.isSuccessful() && body != null && !body.isError() && body.getResult() != null) {
                    return body.getResult();
                }
            } catch (IOException e) {
                Log.e(TAG, null, e);
            }
            return url;
        }
    }
}
