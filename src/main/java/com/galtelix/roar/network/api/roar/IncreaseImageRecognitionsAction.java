/*
 * Asks the server to record one more image recognition for a marker id. The id is set through
 * setMarkerId or read back from a Parcel, and getApiCall then builds a PUT request through the
 * shared Retrofit instance for RoarApiController. The marker id is the only state, so
 * writeToParcel and the Parcel constructor carry just that string. No result post-processing is
 * overridden here, so the base class handles the response.
 */
package com.galtelix.roar.network.api.roar;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtelix.roar.model.roar.ApiEntity;
import com.galtelix.roar.network.NetworkController;
import com.galtelix.roar.network.action.AbsNetworkAction;
import com.galtelix.roar.network.action.ApiActionResultListener;

import retrofit2.Call;
import retrofit2.Retrofit;

public class IncreaseImageRecognitionsAction extends AbsNetworkAction<ApiEntity, ApiActionResultListener<Parcelable, com.galtelix.roar.network.model.Error>> {
    // region Constants
    public static final String ACTION_INCREASE_IMAGE_RECOGNITIONS = "ACTION_INCREASE_IMAGE_RECOGNITIONS";
    private static final String TAG = IncreaseImageRecognitionsAction.class.getSimpleName();
    // endregion

    // region Variables
    private String mMarkerId;
    // endregion

    // region Constructors
    public IncreaseImageRecognitionsAction(Parcel parcel) {
        // Reads the single string written by writeToParcel.
        mMarkerId = parcel.readString();
    }

    public IncreaseImageRecognitionsAction() {
    }
    // endregion

    // region Setters
    public void setMarkerId(String markerId) {
        mMarkerId = markerId;
    }
    // endregion

    @Override
    public Call<ApiEntity> getApiCall() {
        // The request uses whatever marker id is set; the no-argument constructor leaves it null
        // until setMarkerId is called.
        Retrofit retrofit = NetworkController.getInstance().getApiController(RoarApiController.class);
        RoarRestApi api = retrofit.create(RoarRestApi.class);
        return api.increaseRecognitions(mMarkerId);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mMarkerId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isGlobal() {
        // Returns false, unlike the geo notification action, which returns true.
        return false;
    }

    @Override
    public String getAction() {
        return ACTION_INCREASE_IMAGE_RECOGNITIONS;
    }

    public static final Creator<IncreaseImageRecognitionsAction> CREATOR = new Creator<IncreaseImageRecognitionsAction>() {
        @Override
        public IncreaseImageRecognitionsAction createFromParcel(Parcel parcel) {
            return new IncreaseImageRecognitionsAction(parcel);
        }

        @Override
        public IncreaseImageRecognitionsAction[] newArray(int size) {
            return new IncreaseImageRecognitionsAction[size];
        }
    };
}
