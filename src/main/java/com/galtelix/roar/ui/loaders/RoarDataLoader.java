/*
 * Fetches the content for one scanned item on a loader background thread and wraps it in a
 * ModelDelegat. It first calls increaseRecognitions for the uuid, and only if that succeeds does
 * it request the content itself, choosing the endpoint by whether the uuid is all digits and
 * attaching a bearer token when the user has one. Video sources are then rewritten: YouTube links
 * go through the link extractor, and other URLs are resolved against the content's CloudFront
 * path. Network failures and unsuccessful responses come back as ErrorDataModel delegates, not as
 * exceptions.
 */
package com.galtelix.roar.ui.loaders;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.galtelix.roar.RoarApplication;
import com.galtelix.roar.model.ErrorDataModel;
import com.galtelix.roar.model.ModelDelegat;
import com.galtelix.roar.model.RoarDataModel;
import com.galtelix.roar.model.controllers.UserDataController;
import com.galtelix.roar.model.roar.ApiEntity;
import com.galtelix.roar.model.roar.Config;
import com.galtelix.roar.model.roar.RoarContentNew;
import com.galtelix.roar.model.roar.Src;
import com.galtelix.roar.model.roar.UserViewModel;
import com.galtelix.roar.model.roar.Video;
import com.galtelix.roar.network.NetworkController;
import com.galtelix.roar.network.api.roar.RoarApiController;
import com.galtelix.roar.network.api.roar.RoarRestApi;
import com.galtelix.roar.youtube.YoutubeLinkExtractorController;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.List;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;

public class RoarDataLoader extends AsyncTaskLoader<ModelDelegat> {
    private static final String TAG = "RoarDataLoader";
    /**
     * Sent with every request; when it is all digits, the content request uses the endpoint
     * without recognitions.
     */
    private final String mUuid;
    private final long mAppId;

    public RoarDataLoader(Context context, String uuid, long appId) {
        super(context);
        this.mUuid = uuid;
        // The app id from the remote config goes to the backend with each content request.
        this.mAppId = appId;
    }

    @Override
    public ModelDelegat loadInBackground() {
        RoarRestApi service;
        // A fresh Retrofit service proxy is created on each load from the Roar API controller.
        service = NetworkController.getInstance().getApiController(RoarApiController.class).create(RoarRestApi.class);
        Call<ApiEntity> apiEntityCall = service.increaseRecognitions(mUuid);
        Response<ApiEntity> apiEntityResponse;
        try {
            // execute is synchronous, which loadInBackground allows because it runs off the main
            // thread; an IOException such as a timeout becomes UNKNOWN_ERROR.
            apiEntityResponse = apiEntityCall.execute();
        } catch (IOException e) {
            Log.e(TAG, null, e);
            return ErrorDataModel.getDelegateProxy(RoarApiController.ErrorCode.UNKNOWN_ERROR);
        }

        // isSuccessful accepts any 2xx code, so the check for exactly 200 sends a 204, for
        // example, to the error path.
        if (apiEntityResponse.code() == 200 && apiEntityResponse.isSuccessful()) {
            ApiEntity apiEntity = apiEntityResponse.body();
            // A 200 response whose body reports failure is still treated as an error.
            if (apiEntity.isSuccess()) {
                // The token is read only after the recognition call succeeds; with no user data or
                // an empty token it stays null.
                InitAuthData initAuthData = new InitAuthData().invoke();
                String authToken = initAuthData.getAuthToken();

                // For example, uuid 12345 goes to getContentByRoarIdWithoutRecognitions and abc123
                // goes to getContentNew.
                Call<RoarContentNew> roarContentNewCall = (android.text.TextUtils.isDigitsOnly(mUuid))
                        ? service.getContentByRoarIdWithoutRecognitions(mUuid, mAppId, authToken)
                        : service.getContentNew(mUuid, mAppId, authToken);

                Response<RoarContentNew> roarContentNewResponse;
                try {
                    roarContentNewResponse = roarContentNewCall.execute();
                } catch (IOException e) {
                    Log.e(TAG, null, e);
                    return ErrorDataModel.getDelegateProxy(RoarApiController.ErrorCode.UNKNOWN_ERROR);
                }

                if (roarContentNewResponse.code() == 200 && roarContentNewResponse.isSuccessful()) {
                    RoarContentNew roarContentNew = roarContentNewResponse.body();
                    ModelDelegat delegateProxy = RoarDataModel.getDelegateProxy(mUuid, roarContentNew);


                    // initModel runs before the video URLs below are rewritten.
                    delegateProxy.initModel(getContext());
                    // Check if its the youtube content and extract its content
                    List<Video> videos = roarContentNew.getRoar().getArContent().getVideos();
                    if (videos != null && !videos.isEmpty()) {
                        for (Video video : videos) {
                            Src src = video.getData().getSrc();
                            String finalURL = src.getDataUrl();
                            Config config = video.getData().getConfig();
                            // A Config, when present, decides by its source type, and only a null
                            // Config falls back to the data's isYoutube flag; a Config with any
                            // other type is not treated as YouTube even if that flag is set.
                            if (config != null ? config.getSourceType().equals("YOUTUBE") : video.getData().isYoutube()) {
                                // A new extractor is built for each YouTube video, and its
                                // synchronous extract result replaces the data URL.
                                YoutubeLinkExtractorController extractor = new YoutubeLinkExtractorController
                                        .YoutubeLinkExtractorControllerImpl(RoarApplication.APP, service);
                                src.setDataUrl(extractor.extract(finalURL));
                            } else {
                                // if we have relative URL - then prepend domain
                                src.setDataUrl(com.galtelix.roar.utils.TextUtils.getFullResourcesUrl(roarContentNew.getRoar()
                                                .getCloudFrontPath(),
                                        finalURL));
                            }
                        }
                    }
                    return delegateProxy;
                }
                // A non-200 content response is mapped to an error code the same way as a failed
                // recognition call.
                return getErrorModelBasedOnResponse(roarContentNewResponse);
            } else {  // API response is not successful
                return getErrorModelBasedOnResponse(apiEntityResponse);
            }
        } else {
            return getErrorModelBasedOnResponse(apiEntityResponse);
        }
    }

    /**
     * Parse error code from errorBody
     */
    @NonNull
    private ModelDelegat getErrorModelBasedOnResponse(Response response) {
        // Uses the Roar controller's converter for the Error type, so error bodies are parsed with
        // the same setup as normal responses.
        Converter converter =
                NetworkController.getInstance().getApiController(RoarApiController.class)
                        .responseBodyConverter(com.galtelix.roar.network.model.Error.class, new Annotation[0]);
        com.galtelix.roar.network.model.Error error = null;
        try {
            error = (com.galtelix.roar.network.model.Error) converter.convert(response.errorBody());
        } catch (IOException e) {
            Log.e(TAG, null, e);
        }
        // A parsed error code wins; otherwise the HTTP status is used, so a 404 whose body cannot
        // be converted yields error code 404.
        int errorCode = error != null
                ? error.getCode()
                : response.code();
        return ErrorDataModel.getDelegateProxy(errorCode);
    }

    /**
     * Inner Class for grouping authToken initialization.
     */
    private class InitAuthData {
        /**
         * Stays null unless the stored user data has a non-empty token.
         */
        private String mAuthToken;

        public String getAuthToken() {
            return mAuthToken;
        }

        /**
         * Returns this so that creating, loading and reading the token fit into one expression.
         */
        public InitAuthData invoke() {
            UserViewModel userData = UserDataController.getInstance().getUserData(getContext());

            if (userData != null && !TextUtils.isEmpty(userData.getToken())) {
                // Uses the bearer form of the HTTP Authorization header value.
                mAuthToken = "Bearer " + userData.getToken();
            }
            return this;
        }
    }
}
