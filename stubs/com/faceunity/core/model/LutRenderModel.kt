// Stand-in for the FaceUnity core SDK, which isn't served: a plain renderer that keeps its
// parameters and hands back the input texture.
package com.faceunity.core.model

/**
 * A render model of the SDK: the filter (look-up table) of that name at an intensity in 0..1;
 * e(Boolean) sets its flag, which is kept.
 */
class LutRenderModel(val filterName: String, val intensity: Double) {
    var flag = false
        private set

    fun e(flag: Boolean) {
        this.flag = flag
    }
}
