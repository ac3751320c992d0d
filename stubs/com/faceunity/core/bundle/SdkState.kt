// Stand-in for the FaceUnity core SDK, which isn't served: a plain renderer that keeps its
// parameters and hands back the input texture.
package com.faceunity.core.bundle

/** The SDK's process-wide state: the handles of the loaded item bundles, passed to each render. */
class SdkState private constructor() {
    var items: IntArray = IntArray(0)

    companion object {
        private val instance = SdkState()

        fun getInstance(): SdkState = instance
    }
}
