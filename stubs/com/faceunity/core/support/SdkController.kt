// Stand-in for the FaceUnity core SDK, which isn't served: a plain renderer that keeps its
// parameters and hands back the input texture.
package com.faceunity.core.support

/** The SDK's engine calls that RenderController makes. Only the orientation has state to keep. */
object SdkController {
    /** The last orientation (quarter turns, 0..3) sent to the engine; -1 before the first. */
    @JvmField
    var orientation = -1

    fun setOrientation(orientation: Int) {
        this.orientation = orientation
    }

    /** The stand-in never fails a render, so there is no error to report. */
    fun checkRenderError(): Int = 0

    /** No frame buffers or caches are held by the stand-in: nothing to clear. */
    fun clearBuffers() {}

    fun resetCache() {}
}
