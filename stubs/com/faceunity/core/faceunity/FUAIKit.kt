// Stand-in for the FaceUnity core SDK, which isn't served: a plain renderer that keeps its
// parameters and hands back the input texture.
package com.faceunity.core.faceunity

import java.util.function.IntConsumer

/**
 * The SDK's face tracker. There is no camera here, so it keeps the number of faces in view, which
 * a run sets (one at start, so a live runs normally). No frames are drawn either, so a change is
 * reported when it is set, on the setting thread, to the listener the renderer gives.
 */
object FUAIKit {
    @JvmStatic
    var trackListener: IntConsumer? = null

    @JvmStatic
    var trackedFaces = 1
        set(value) {
            if (field != value) {
                field = value
                trackListener?.accept(value)
            }
        }
}
