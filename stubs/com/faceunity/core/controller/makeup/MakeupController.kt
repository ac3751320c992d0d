// Stand-in for the FaceUnity core SDK, which isn't served: a plain renderer that keeps its
// parameters and hands back the input texture.
package com.faceunity.core.controller.makeup

class MakeupController {
    /** The loaded bundle's handle; 0 while none is loaded. */
    var handle = 0
    val params = HashMap<String, Double>()

    fun setParam(key: String, value: Double) {
        params[key] = value
    }
}
