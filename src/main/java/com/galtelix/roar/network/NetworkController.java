/*
 * Keeps one process-wide instance that builds and caches a Retrofit object per API controller
 * class, so each controller's initApiController runs once after its first success.
 */
package com.galtelix.roar.network;

import android.util.Log;

import androidx.collection.ArrayMap;

import com.galtelix.roar.network.api.IApiController;

import java.lang.reflect.Constructor;

import retrofit2.Retrofit;

public class NetworkController {
    private final static String TAG = "NetworkController";
    private ArrayMap<Class<? extends IApiController<Retrofit>>, Retrofit> mApiMap;

    private NetworkController() {
        mApiMap = new ArrayMap<Class<? extends IApiController<Retrofit>>, Retrofit>();
    }

    /**
     * The JVM initializes this holder on the first getInstance call, which creates the single
     * instance lazily.
     */
    public static class SingletonHolder {
        public static final NetworkController HOLDER_INSTANCE = new NetworkController();
    }

    /**
     * Static accessor to get instance of Network controller
     */
    public static NetworkController getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }

    public Retrofit getApiController(Class<? extends IApiController<Retrofit>> apiClass) {
        Retrofit retrofit = mApiMap.get(apiClass);
        // On a cache miss the class is built through its public no-argument constructor. Any
        // failure is logged at debug level and null is returned with nothing cached, so the next
        // call tries again.
        if (retrofit == null) {
            try {
                Constructor<? extends IApiController<Retrofit>> constructor =
                        apiClass.getConstructor();
                IApiController<Retrofit> controller = constructor.newInstance();
                retrofit = controller.initApiController();
                mApiMap.put(apiClass, retrofit);
            } catch (Exception e) {
                Log.d(TAG, null, e);
            }
        }
        return retrofit;
    }
}
