package com.galtelix.roar.vuforia.model.utils;

import com.galtelix.roar.vuforia.model.objects.Object3DData;

/******************************************************************
 *  Basic interface to wrap all downloading operation of the 3D
 *  model
 ******************************************************************/
public interface IModel3dDownloader {
    void startDownload();
    void stopDownload();

    /**
     * Exactly one of these is expected per download: the parsed data, or the cause of failure.
     */
    interface Callback {
        void deliveryResult(Object3DData modelData);
        void deliveryFail(Exception e);
    }
}
