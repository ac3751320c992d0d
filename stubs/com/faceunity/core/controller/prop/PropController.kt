// Stand-in for the FaceUnity core SDK, which isn't served: a plain renderer that keeps its
// parameters and hands back the input texture.
package com.faceunity.core.controller.prop

/** The loaded props: each prop id maps to its bundle handle and to the parameters it declares. */
class PropController {
    val handles = LinkedHashMap<Int, Int>()
    val propParams = HashMap<Int, Map<String, Any>>()
    /** Parameters set on each handle. */
    val itemParams = HashMap<Int, HashMap<String, Double>>()

    fun setItemParam(handle: Int, key: String, value: Double) {
        itemParams.getOrPut(handle) { HashMap() }[key] = value
    }
}
