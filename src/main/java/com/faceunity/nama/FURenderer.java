package com.faceunity.nama;

import com.faceunity.nama.listener.FURendererListener;

/**
 * The beauty renderer, one per process. The live screen sets itself as listener b, sets g when it
 * starts using it, and releases it with b() when it finishes.
 */
public class FURenderer {
    private static volatile FURenderer instance;

    /** The screen told about the renderer's life. */
    public FURendererListener b;
    /** True while a screen uses the renderer. */
    public boolean g;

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
    public void b() {
        FURendererListener listener = b;
        g = false;
        b = null;
        if (listener != null) {
            listener.onRelease();
        }
    }
}
