// Stand-in for the FaceUnity core SDK, which isn't served: a plain renderer that keeps its
// parameters and hands back the input texture.
package com.faceunity.core.enumeration

enum class CameraFacing { CAMERA_FRONT, CAMERA_BACK }

/** Where frames come from: the live camera, a still image, or a video file. */
enum class InputType { EXTERNAL_INPUT_TYPE_CAMERA, EXTERNAL_INPUT_TYPE_IMAGE, EXTERNAL_INPUT_TYPE_VIDEO }

/** A texture transform; value is the engine's code (quarter turns, flipped ones above 4). */
enum class Rotation(val value: Int) {
    CCROT0(0), CCROT90(1), CCROT270(3), CCROT90_FLIPVERTICAL(5), CCROT90_FLIPHORIZONTAL(7)
}

/** The kind of tracking whose status a renderer listener hears about. The renderer tracks faces only. */
enum class TrackType { FACE_PROCESSOR }
