package com.faceunity.nama.listener;

import com.faceunity.core.enumeration.TrackType;

/**
 * What the screen using FURenderer hears from it.
 */
public interface FURendererListener {
    /** The renderer is set up; the screen calls it itself once it has set itself as listener. */
    void onPrepare();

    /** Tracking of the given kind changed status. */
    void onTrackStatusChanged(TrackType type, int status);

    /** The frame rate and the time one frame takes, in milliseconds. */
    void onFpsChanged(double fps, double frameTime);

    /** The renderer was released (FURenderer.release()). */
    void onRelease();
}
