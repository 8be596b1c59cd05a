/*
 * Integer playback state codes held by AbsMediaPlayerHelper, plus the callback interface it
 * notifies.
 */
package com.galtelix.roar.media;

public final class MediaState {

    public final static int PAUSED      = 1 ;
    public final static int STOPPED     = 2 ;
    public final static int PLAYING     = 3 ;
    public final static int READY       = 4 ;
    public final static int NOT_READY   = 5 ;
    public final static int ERROR       = 6 ;
    public final static int REACHED_END = 0 ;

    /**
     * error follows a player failure and unload; readyForPlay fires once per load at the first
     * READY.
     */
    public interface MediaStateistener {

        public void error() ;
        public void readyForPlay() ;

    }

}
