// Stand-in for the FaceUnity core SDK, which isn't served: a plain renderer that keeps its
// parameters and hands back the input texture.
package com.faceunity.core.entity

/** The rendered frame; texture is null when nothing was rendered. */
class RenderOutput(val texture: TextureInfo? = null) {
    class TextureInfo(val id: Int, val width: Int, val height: Int)
}
