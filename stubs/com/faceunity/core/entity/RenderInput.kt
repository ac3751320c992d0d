// Stand-in for the FaceUnity core SDK, which isn't served: a plain renderer that keeps its
// parameters and hands back the input texture.
package com.faceunity.core.entity

import com.faceunity.core.enumeration.CameraFacing
import com.faceunity.core.enumeration.InputType
import com.faceunity.core.enumeration.Rotation

/** One frame handed to the renderer: its texture, size and how it was captured. */
class RenderInput {
    var texture: TextureInfo? = null
    var width = 0
    var height = 0
    val config = RenderConfig()

    class TextureInfo(var id: Int, var format: TextureFormat?)

    /** The texture's kind; value is the flag sent to the engine. */
    enum class TextureFormat(val value: Int) { TEXTURE_2D(0), TEXTURE_EXTERNAL_OES(1) }

    class RenderConfig {
        var keepCache = false
        var beautifyOnly = false
        var outputMatrixEnabled = false
        var inputType = InputType.EXTERNAL_INPUT_TYPE_CAMERA
        var sensorRotation = 0
        var deviceRotation = 0
        var cameraFacing = CameraFacing.CAMERA_FRONT
        var inputTextureMatrix = Rotation.CCROT0
        var inputBufferMatrix = Rotation.CCROT0
        var outputMatrix = Rotation.CCROT0
    }
}
