/*
 * Builds the Retrofit client lazily and reuses it. The first initApiController call creates an
 * OkHttp client and a Retrofit instance that converts JSON with Jackson, and each later call
 * returns that same instance.
 */
package com.galtelix.roar.network.api.roar;

import com.galtelix.roar.network.api.IApiController;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class RoarApiController implements IApiController<Retrofit> {

    public static final String BASE_URL_SETTING = "roar.api.url";

    // region Variables
    private Retrofit mRetrofit;
    // endregion

    @Override
    public Retrofit initApiController() {
        if (mRetrofit == null) {
            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
            // Connect, read and write each time out after one minute.
            builder.connectTimeout(1, TimeUnit.MINUTES)
                    .readTimeout(1, TimeUnit.MINUTES)
                    .writeTimeout(1, TimeUnit.MINUTES);

            // The base URL ends with a slash, which Retrofit requires; RoarRestApi's relative
            // paths resolve against it. The BASE_URL_SETTING system property replaces it.
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty(BASE_URL_SETTING, "https://www.theroar.io/apiv2/"))
                    .client(builder.build())
                    .addConverterFactory(JacksonConverterFactory.create())
                    .build();
        }
        return mRetrofit;
    }

    /**
     * Error code constants for this API; UNKNOWN_ERROR is 400 while the others are 111 to 113.
     */
    public final class ErrorCode {
        public static final int UNKNOWN_ERROR = 400;
        public static final int USER_IS_NOT_ROAR_OWNER = 111;
        public static final int ROAR_IN_INAPPROPRIATE_STATUS = 112;
        public static final int OUT_OF_IMAGE_RECOGNITIONS = 113;
    }
}
