package com.faceunity.nama;

import com.faceunity.core.enumeration.TrackType;
import com.faceunity.core.faceunity.FUAIKit;
import com.faceunity.nama.listener.FURendererListener;

/**
 * The beauty renderer, one per process. The live screen sets itself as rendererListener, sets inUse
 * when it starts using it, and releases it with release() when it finishes.
 */
public class FURenderer {
    private static volatile FURenderer instance;

    /** The screen told about the renderer's life. */
    public FURendererListener rendererListener;
    /** True while a screen uses the renderer. */
    public boolean inUse;

    private FURenderer() {
        // The face tracker's count of faces in view goes to the screen as the status; 0 is no face.
        FUAIKit.setTrackListener(faces -> {
            FURendererListener listener = rendererListener;
            if (listener != null) {
                listener.onTrackStatusChanged(TrackType.FACE_PROCESSOR, faces);
            }
        });
    }

    public static FURenderer getInstance() {
        if (instance == null) {
            synchronized (FURenderer.class) {
                if (instance == null) {
                    instance = new FURenderer();
                }
            }
        }
        return instance;
    }

    /** Releases the renderer: it is no longer in use, and its listener hears onRelease and is dropped. */
    public void release() {
        FURendererListener listener = rendererListener;
        inUse = false;
        rendererListener = null;
        if (listener != null) {
            listener.onRelease();
        }
    }
}
