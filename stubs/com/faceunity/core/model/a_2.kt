// Stand-in for the FaceUnity core SDK, which isn't served: a plain renderer that keeps its
// parameters and hands back the input texture.
package com.faceunity.core.model

/** A render model of the SDK, under its shrunk name; e(Boolean) sets its flag, which is kept. */
class a_2 {
    var flag = false
        private set

    fun e(flag: Boolean) {
        this.flag = flag
    }
}
