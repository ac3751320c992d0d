// Stand-in for the FaceUnity core SDK, which isn't served: a plain renderer that keeps its
// parameters and hands back the input texture.
package com.faceunity.wrapper;

/** The engine's entry points. Rendering returns the input texture unchanged; matrices are kept. */
public final class faceunity {
    public static int inputTextureMatrix;
    public static int inputBufferMatrix;
    public static int outputMatrix;

    private faceunity() {
    }

    public static int fuBeautifyImage(int texIn, int flags, int w, int h, int frameId, int[] items) {
        return texIn;
    }

    public static int fuRenderTexture(int w, int h, int frameId, int[] items, int texIn, int flags) {
        return texIn;
    }

    /** The stand-in caches no resources: nothing to clear. */
    public static void fuClearCacheResource() {
    }

    public static void fuSetInputTextureMatrix(int matrix) {
        inputTextureMatrix = matrix;
    }

    public static void fuSetInputBufferMatrix(int matrix) {
        inputBufferMatrix = matrix;
    }

    public static void fuSetOutputMatrix(int matrix) {
        outputMatrix = matrix;
    }
}
