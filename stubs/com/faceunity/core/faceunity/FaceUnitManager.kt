// Stand-in for the FaceUnity core SDK, which isn't served: a plain renderer that keeps its
// parameters and hands back the input texture.
package com.faceunity.core.faceunity

import com.faceunity.core.model.LutRenderModel

/** The units the SDK has loaded; each is null while not loaded. */
class FaceUnitManager private constructor() {
    var bgSegGreen: Any? = null
    var makeup: Any? = null

    /** The filter (look-up table) model. */
    @JvmField
    var lutRenderModel: LutRenderModel? = null

    /** The face beauty parameters (skin and face shape), by key, as last set. */
    @JvmField
    val faceBeautyParams = HashMap<String, Double>()

    companion object {
        private val instance = FaceUnitManager()

        @JvmStatic
        fun getInstance(): FaceUnitManager = instance
    }
}
