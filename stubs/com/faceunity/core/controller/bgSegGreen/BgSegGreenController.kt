// Stand-in for the FaceUnity core SDK, which isn't served: a plain renderer that keeps its
// parameters and hands back the input texture.
package com.faceunity.core.controller.bgSegGreen

/** Green-screen segmentation: parameters are set, then applied together by commit(). */
class BgSegGreenController {
    /** The loaded bundle's handle; 0 while none is loaded. */
    var handle = 0
    private val pending = HashMap<String, Double>()
    val params = HashMap<String, Double>()

    fun setParam(key: String, value: Double) {
        pending[key] = value
    }

    fun commit() {
        params.putAll(pending)
        pending.clear()
    }
}
