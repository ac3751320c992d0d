/*
 * Drives per-frame rendering through the native faceunity wrapper and keeps the orientation and
 * matrix state that the SDK needs in step with each frame's input config. One lazily created
 * instance owns the feature controllers, and each controller is built only on first access.
 * applyInputConfig compares the incoming config with cached values and calls native setters or
 * updates controller parameters only on change. render then uses the cached input texture and
 * output matrices to decide whether to swap the output width and height. Work posted from other
 * threads through runOnRenderThread is queued and runs at the start of the next render call.
 */
package com.faceunity.core.support

import com.faceunity.core.avatar.control.AvatarController
import com.faceunity.core.bundle.SdkState
import com.faceunity.core.controller.action.ActionController
import com.faceunity.core.controller.animationFilter.AnimationFilterController
import com.faceunity.core.controller.antialiasing.AntialiasingController
import com.faceunity.core.controller.bgSegGreen.BgSegGreenController
import com.faceunity.core.controller.bodyBeauty.BodyBeautyController
import com.faceunity.core.controller.facebeauty.FaceBeautyController
import com.faceunity.core.controller.hairBeauty.HairBeautyController
import com.faceunity.core.controller.littleMakeup.LittleMakeupController
import com.faceunity.core.controller.makeup.MakeupController
import com.faceunity.core.controller.musicFilter.MusicFilterController
import com.faceunity.core.controller.poster.PosterController
import com.faceunity.core.controller.prop.PropController
import com.faceunity.core.entity.RenderInput
import com.faceunity.core.entity.RenderOutput
import com.faceunity.core.enumeration.CameraFacing
import com.faceunity.core.enumeration.InputType
import com.faceunity.core.enumeration.Rotation
import com.faceunity.core.faceunity.FaceUnitManager
import com.faceunity.core.utils.Logger
import com.faceunity.wrapper.faceunity
import java.util.Arrays
import java.util.Collections

/**
 * DESC：渲染控制器
 */
class RenderController private constructor() {
    companion object InstanceHolder {
        private const val TAG = "KIT_FURenderBridge"
        private const val SDK_TAG = "KIT_SDKController"

        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists, and
         * the second read inside the lock makes two racing threads create only one controller.
         */
        @Volatile
        private var instance: RenderController? = null
            @JvmName("instanceOrNew") get() {
                return field ?: synchronized(this) {
                    field ?: RenderController().also { field = it }
                }
            }

        /**
         * Reading instance goes through the custom getter, which creates the controller on demand,
         * so the !! here never sees null.
         */
        fun getInstance(): RenderController {
            return instance!!
        }
    }

    /**
     * Passed to the native call as the frame id and incremented after every native render, in
     * either render path.
     */
    private var frameId = 0
    /**
     * The fields from here to outputMatrix hold the last applied config and start as null, so
     * applyInputConfig can push values only when they differ; render reads the two matrices to
     * decide on transposition.
     */
    private var cameraFacing: CameraFacing? = null
    private var inputType: InputType? = null
    private var inputTextureMatrix: Rotation? = null
    private var inputBufferMatrix: Rotation? = null
    private var outputMatrix: Rotation? = null
    /**
     * Set once the full render path has cleared the native cache. The beautify-only path resets
     * it, so switching back to the full path clears the cache again.
     */
    private var cacheCleared = false
    private val lock = Any()
    val faceUnitController by lazy { FaceUnitManager.getInstance() }
    /**
     * Starts at -1, so the first computed orientation (0 to 3 for image and video input) counts as
     * a change.
     */
    private var orientation = -1
    private var sensorRotation = -1
    private var deviceRotation = -1
    /**
     * Created on first access. applyInputConfig reaches bgSegGreenController and makeupController
     * only after their faceUnitController entries are non-null, because the && short-circuits.
     */
    internal val faceBeautyController by lazy { FaceBeautyController() }
    val makeupController by lazy { MakeupController() }

    internal val actionController by lazy { ActionController() }
    internal val animationFilterController by lazy { AnimationFilterController() }
    internal val antialiasingController by lazy { AntialiasingController() }
    val bgSegGreenController by lazy { BgSegGreenController() }
    internal val bodyBeautyController by lazy { BodyBeautyController() }
    internal val hairBeautyController by lazy { HairBeautyController() }
    internal val littleMakeupController by lazy { LittleMakeupController() }
    internal val musicFilterController by lazy { MusicFilterController() }
    val propController by lazy { PropController() }
    internal val posterController by lazy { PosterController() }
    internal val avatarController by lazy { AvatarController() }

    /**
     * Synchronized because other threads add to it through runOnRenderThread while render drains
     * it on the render thread.
     */
    private val pendingUnits: MutableList<() -> Unit> =
        Collections.synchronizedList(ArrayList<() -> Unit>(16))
    /**
     * The thread of the last render call; until the first one it is -1, and every unit is queued.
     */
    private var renderThreadId: Long = -1

    fun render(data: RenderInput, fps: Int): RenderOutput {
        // Recorded before draining, so a queued unit that calls runOnRenderThread runs its work
        // inline instead of queueing it again.
        renderThreadId = Thread.currentThread().id
        while (pendingUnits.isNotEmpty()) {
            // Units are removed from the front, so they run in the order they were posted, and all
            // of them run before this frame's native call.
            pendingUnits.removeAt(0)()
        }
        // A missing texture gives id 0. The beautify-only path accepts 0 (it needs >= 0), but the
        // full path requires > 0.
        val textureId = data.texture?.id ?: 0 // 输入的纹理id
        val fmtIn = data.texture?.format // 输入纹理id的格式

        if (data.width > 0 && data.height > 0) {
            // width, height为出入纹理的大小
            val inputRotated90 = isRotated90(inputTextureMatrix ?: Rotation.CCROT0)
            val outputRotated90 = isRotated90(outputMatrix ?: Rotation.CCROT0)
            // Example: with an input matrix of CCROT90 and an output matrix of CCROT0, a 720x1280
            // input reports a 1280x720 output texture.
            val shouldTransposed = inputRotated90 != outputRotated90

            return if (data.config.beautifyOnly && textureId >= 0 && fmtIn != null) {
                cacheCleared = false

                // A texture id of 0 in this path sends flags 0 instead of the format.
                val flags = getRenderFlags(textureId, fmtIn.value)
                val frame = frameId++
                val items = SdkState.getInstance().items
                Logger.v(
                    SDK_TAG,
                    "fuRenderBeautifyOnly   tex_in:$textureId   w:${data.width}  h:${data.height}  flags:$flags  items:" +
                            Arrays.toString(items) + "  frame_id:$frame"
                )
                val result = faceunity.fuBeautifyImage(textureId, flags, data.width, data.height, frame, items)
                Logger.v(SDK_TAG, "fuRenderBeautifyOnly  res:$result")
                // A non-positive result triggers the error check, but it is still returned as the
                // output texture id.
                if (result <= 0) {
                    SdkController.checkRenderError()
                }
                RenderOutput(
                    texture = RenderOutput.TextureInfo(
                        id = result,
                        width = if (shouldTransposed) data.height else data.width,
                        height = if (shouldTransposed) data.width else data.height
                    )
                )
            } else if (textureId > 0 && fmtIn != null) {
                // The flag is set first, so the cache is cleared only once per run of consecutive
                // full-path frames.
                if (!cacheCleared) {
                    cacheCleared = true
                    Logger.i(SDK_TAG, "fuClearCacheResource ")
                    faceunity.fuClearCacheResource()
                }
                val flags = getRenderFlags(textureId, fmtIn.value)
                val frame = frameId++
                val items = SdkState.getInstance().items
                Logger.v(
                    SDK_TAG,
                    "fuRenderTexture   tex_in:$textureId  w:${data.width}  h:${data.height}  flags:$flags  items:" +
                            Arrays.toString(items) + "frame_id:$frame"
                )
                val result = faceunity.fuRenderTexture(data.width, data.height, frame, items, textureId, flags)
                Logger.v(SDK_TAG, "fuRenderTexture  res:$result")
                if (result <= 0) {
                    SdkController.checkRenderError()
                }
                RenderOutput(
                    RenderOutput.TextureInfo(
                        id = result,
                        width = if (shouldTransposed) data.height else data.width,
                        height = if (shouldTransposed) data.width else data.height
                    )
                )
            } else {
                // No usable texture or no format gives an empty output. No native call is made and
                // no warning is logged.
                RenderOutput()
            }
        }
        // Reached only when width or height is zero or negative.
        Logger.w(
            TAG,
            "renderInput data is illegal   width:${data.width}  height:${data.height}  "
        )
        return RenderOutput()
    }

    /**
     * Only these four rotations swap the axes, so CCROT0, CCROT180 and their plain flips count as
     * not rotated.
     */
    fun isRotated90(rotation: Rotation): Boolean {
        return rotation == Rotation.CCROT90 || rotation == Rotation.CCROT270 ||
                rotation == Rotation.CCROT90_FLIPVERTICAL || rotation == Rotation.CCROT90_FLIPHORIZONTAL
    }

    // 没有有效纹理时不传格式标志
    fun getRenderFlags(textureId: Int, format: Int): Int {
        return if (textureId <= 0) 0 else format
    }

    /**
     * A camera-facing change takes priority over a sensor change: the two branches are exclusive,
     * and the facing branch refreshes more parameters.
     */
    fun applyInputConfig(data: RenderInput) {
        // 标记输入类型、传感器方向或设备方向是否变化
        var sensorChanged = false
        // 标记相机朝向是否变化
        var updateVideoOrientation = false

        // 如果输入类型、传感器方向或设备方向变化，则更新它们，并设置 sensorChanged 标志为 true
        if (inputType != data.config.inputType || sensorRotation != data.config.sensorRotation ||
            deviceRotation != data.config.deviceRotation
        ) {
            // The new values are stored before computeRotation runs, because computeRotation reads
            // these fields.
            sensorChanged = true
            inputType = data.config.inputType
            sensorRotation = data.config.sensorRotation
            deviceRotation = data.config.deviceRotation
        }
        // 如果相机方向不一致
        if (cameraFacing != data.config.cameraFacing) {
            // 清除缓存资源
            Logger.i(SDK_TAG, "fuClearCacheResource ")
            faceunity.fuClearCacheResource()
            // 更新相机方向
            cameraFacing = data.config.cameraFacing
            // 设置 updateVideoOrientation 标志为 true，表示需要更新视频方向
            updateVideoOrientation = true
        }
        // This branch re-sends the background rotation, the makeup flip and the prop parameters
        // even when the orientation is unchanged, because the flip value depends on camera facing.
        if (updateVideoOrientation) {
            // 计算方向
            val oldOrientation = orientation
            val newOrientation = computeRotation()
            // 判断是否需要更新
            if (oldOrientation != newOrientation) {
                // 如果方向发生了变化，则更新 orientation 变量的值
                orientation = newOrientation
                // 通知 SDK 方向变化
                SdkController.clearBuffers()
                SdkController.resetCache()
                // The buffers are cleared and the cache reset before the new orientation is set.
                SdkController.setOrientation(orientation)
            }
            if (faceUnitController.bgSegGreen != null && bgSegGreenController.handle > 0) {
                bgSegGreenController.setParam("rotation_mode", orientation.toDouble())
                bgSegGreenController.commit()
            }
            if (faceUnitController.makeup != null && makeupController.handle > 0) {
                // Gives 0.0 for live input that is not on the back camera, including a null
                // facing, and 1.0 for image or video input or the back camera.
                val isFlipPoints = if (inputType != InputType.EXTERNAL_INPUT_TYPE_IMAGE && inputType != InputType.EXTERNAL_INPUT_TYPE_VIDEO && cameraFacing != CameraFacing.CAMERA_BACK
                ) {
                    0.0
                } else {
                    1.0
                }
                makeupController.setParam("is_flip_points", isFlipPoints)
            }
            // 重置道具渲染方向
            propController.apply {
                // Each prop handle is looked up by its key in propParams. Type 5 props get
                // rotation_mode, and type 10 props that declare is_flip_points get the same flip
                // rule as makeup.
                handles.forEach {
                    propParams[it.key]?.let { map ->
                        val type = map["propType"]
                        if (type == 5) {
                            setItemParam(it.value, "rotation_mode", orientation.toDouble())
                        } else if (type == 10 && map.containsKey("is_flip_points")) {
                            val isFlipPoints = inputType != InputType.EXTERNAL_INPUT_TYPE_IMAGE
                                    && inputType != InputType.EXTERNAL_INPUT_TYPE_VIDEO
                                    && cameraFacing != CameraFacing.CAMERA_BACK
                            setItemParam(it.value, "is_flip_points", if (isFlipPoints) 0.0 else 1.0)
                        }
                    }
                }
            }
        } else if (sensorChanged) {
            // Only rotation parameters are refreshed, and only when the computed orientation
            // actually changes.
            val oldOrientation = orientation
            // 计算方向
            val newOrientation = computeRotation()
            // 判断是否需要更新
            if (oldOrientation != newOrientation) {
                // 如果方向相比上一次有变化，则更新 orientation 变量的值
                orientation = newOrientation
                // 通知 SDK 方向变化
                SdkController.clearBuffers()
                SdkController.resetCache()
                SdkController.setOrientation(orientation)

                if (faceUnitController.bgSegGreen != null && bgSegGreenController.handle > 0) {
                    bgSegGreenController.setParam("rotation_mode", orientation.toDouble())
                }
                // 重置道具渲染方向
                propController.apply {
                    handles.forEach {
                        propParams[it.key]?.let { map ->
                            if (map["propType"] == 5) {
                                setItemParam(it.value, "rotation_mode", orientation.toDouble())
                            }
                        }
                    }
                }
            }
        }
        if (data.config.inputTextureMatrix != inputTextureMatrix) {
            inputTextureMatrix = data.config.inputTextureMatrix
            Logger.i(SDK_TAG, "setInputCameraTextureMatrix    matrix:${inputTextureMatrix!!.value}")
            // The cached value is also what render reads to decide on transposition.
            faceunity.fuSetInputTextureMatrix(inputTextureMatrix!!.value)
        }
        if (data.config.inputBufferMatrix != inputBufferMatrix) {
            inputBufferMatrix = data.config.inputBufferMatrix
            Logger.i(SDK_TAG, "setInputCameraBufferMatrix    matrix:${inputBufferMatrix!!.value}")
            faceunity.fuSetInputBufferMatrix(inputBufferMatrix!!.value)
        }
        if (data.config.outputMatrix != outputMatrix) {
            outputMatrix = data.config.outputMatrix
            // The matrix is cached even when output matrix is disabled. render still uses it for
            // transposition, and a later call with the same matrix does not push it.
            if (data.config.outputMatrixEnabled) {
                Logger.i(SDK_TAG, "fuSetOutputMatrix    matrix:${outputMatrix!!.value}")
                faceunity.fuSetOutputMatrix(outputMatrix!!.value)
            }
        }
    }

    // 按输入类型区分：IMAGE 固定为 0，VIDEO 按传感器角度换算，其余按相机朝向计算
    fun computeRotation(): Int {
        // Examples: video input with sensor 90 gives 3. Front camera with sensor 270 and device 0
        // gives (270+0+90)%360/90 = 0. Back camera with sensor 90 and device 90 gives
        // (90-90+270)%360/90 = 3.
        return when (inputType) {
            InputType.EXTERNAL_INPUT_TYPE_IMAGE -> {
                0
            }
            InputType.EXTERNAL_INPUT_TYPE_VIDEO -> {
                when (sensorRotation) {
                    90 -> 3
                    180 -> 2
                    270 -> 1
                    else -> 0
                }
            }
            else -> (when (cameraFacing) {
                CameraFacing.CAMERA_FRONT -> sensorRotation + deviceRotation + 90
                else -> sensorRotation - deviceRotation + 270
            }) % 360 / 90
        }
    }

    /**
     * On the render thread the unit runs at once. From any other thread it runs at the start of
     * the next render call, before that frame's native work.
     */
    fun runOnRenderThread(unit: () -> Unit) {
        if (Thread.currentThread().id == renderThreadId) {
            unit()
        } else {
            pendingUnits.add(unit)
        }
    }

}
