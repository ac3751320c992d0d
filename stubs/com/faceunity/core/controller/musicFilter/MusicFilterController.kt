// Stand-in for the FaceUnity core SDK, which isn't served: a plain renderer that keeps its
// parameters and hands back the input texture.
package com.faceunity.core.controller.musicFilter

/** Only created by the render controller; the stand-in has no effect of this kind to configure. */
class MusicFilterController
