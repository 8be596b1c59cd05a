/*
 * Declares the Retrofit endpoints; relative paths resolve against the base URL set in
 * RoarApiController, and Jackson converts the JSON bodies.
 */
package com.galtelix.roar.network.api.roar;

import com.galtelix.roar.model.roar.ApiEntity;
import com.galtelix.roar.model.roar.GeoNotificationResponse;
import com.galtelix.roar.model.roar.GetYoutubeDirectLinkRequest;
import com.galtelix.roar.model.roar.GetYoutubeDirectLinkResponse;
import com.galtelix.roar.model.roar.RoarContentNew;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface RoarRestApi {

    /**
     * The marker id is placed into the path segment, and Retrofit URL-encodes it.
     */
    @PUT("roar/increaseImageRecognitions/byMarkerId/{markerId}")
    @Headers("Accept:application/json")
    Call<ApiEntity> increaseRecognitions(@Path("markerId") String markerId);

    /**
     * appId goes in the query string and the session id is sent as the x-authorization header;
     * this and the next endpoint differ only in whether the path carries a marker id or a roar id.
     */
    @GET("roar/dynamo/client/byMarkerId/withoutRecognition/{markerId}")
    @Headers("Accept:application/json")
    Call<RoarContentNew> getContentNew(@Path("markerId") String markerId, @Query("appId") long AppId, @Header("x-authorization") String sessionId);

    @GET("roar/dynamo/client/byRoarId/withoutRecognition/{roarId}")
    @Headers("Accept:application/json")
    Call<RoarContentNew> getContentByRoarIdWithoutRecognitions(@Path("roarId") String roarId, @Query("appId") long AppId, @Header("x-authorization") String sessionId);

    /**
     * Coordinates go as latitude and longitude query parameters; the action passes an int
     * application id, which is widened to long here.
     */
    @GET("geoNotification/findGeoNotificationsForLocation")
    @Headers("Accept:application/json")
    Call<GeoNotificationResponse> getListOfGeoNotifications(@Query("latitude") double latitude, @Query("longitude") double longitude,
                                                            @Query("appId") long AppId);

    @POST
    @Headers("Content-Type:application/json")
    Call<GetYoutubeDirectLinkResponse> getYoutubeDirectLink(@Url String url, @Body GetYoutubeDirectLinkRequest body);
}
