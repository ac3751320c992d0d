/*
 * Drives the render controller under Robolectric with hand-built texture frames and checks what
 * comes back: the output size under input and output rotations, the empty result for texture 0 or
 * a non-positive size, the orientation value handed to SdkController, and inline running of
 * render-thread work. The render helper always applies the input config before rendering, while
 * the orientation tests call applyInputConfig alone.
 */
package com.faceunity.core.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.faceunity.core.entity.RenderInput;
import com.faceunity.core.entity.RenderOutput;
import com.faceunity.core.enumeration.CameraFacing;
import com.faceunity.core.enumeration.Rotation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenderControllerTest {
    private final RenderController controller = RenderController.InstanceHolder.getInstance();

    /**
     * Builds a 2D-texture frame with the given id and size; every other config field keeps its
     * default.
     */
    private static RenderInput frame(int textureId, int width, int height) {
        RenderInput input = new RenderInput();
        input.setTexture(new RenderInput.TextureInfo(textureId, RenderInput.TextureFormat.TEXTURE_2D));
        input.setWidth(width);
        input.setHeight(height);
        return input;
    }

    private RenderOutput.TextureInfo render(RenderInput input, Rotation in, Rotation out) {
        input.getConfig().setInputTextureMatrix(in);
        input.getConfig().setOutputMatrix(out);
        // The config is applied before each render, so the two rotations set just above are the
        // ones this frame uses; getTexture may come back null, as several tests expect.
        controller.applyInputConfig(input);
        return controller.render(input, 30).getTexture();
    }

    @Test
    public void quarterTurnOnOneSideOnlySwapsOutputSize() {
        // One quarter turn swaps width and height and keeps texture id 5; with quarter turns on
        // both sides the test expects 1280 by 720 unchanged.
        RenderOutput.TextureInfo swapped = render(frame(5, 1280, 720), Rotation.CCROT90, Rotation.CCROT0);
        assertEquals(5, swapped.getId());
        assertEquals(720, swapped.getWidth());
        assertEquals(1280, swapped.getHeight());

        RenderOutput.TextureInfo both = render(frame(5, 1280, 720), Rotation.CCROT90, Rotation.CCROT270);
        assertEquals(1280, both.getWidth());
        assertEquals(720, both.getHeight());
    }

    @Test
    public void beautifyOnlyPathAcceptsTextureZero() {
        RenderInput input = frame(0, 640, 480);
        // Texture id 0 gives no texture until beautifyOnly is set.
        assertNull(render(input, Rotation.CCROT0, Rotation.CCROT0));

        input.getConfig().setBeautifyOnly(true);
        RenderOutput.TextureInfo out = render(input, Rotation.CCROT0, Rotation.CCROT0);
        assertEquals(0, out.getId());
        assertEquals(640, out.getWidth());
        assertEquals(480, out.getHeight());
    }

    @Test
    public void nonPositiveSizeGivesEmptyOutput() {
        assertNull(render(frame(5, 0, 720), Rotation.CCROT0, Rotation.CCROT0));
        assertNull(render(frame(5, 1280, -1), Rotation.CCROT0, Rotation.CCROT0));
    }

    private void capture(CameraFacing facing, int sensor, int device) {
        RenderInput input = frame(5, 1280, 720);
        input.getConfig().setCameraFacing(facing);
        input.getConfig().setSensorRotation(sensor);
        input.getConfig().setDeviceRotation(device);
        controller.applyInputConfig(input);
    }

    @Test
    public void orientationSentOnlyOnChange() {
        capture(CameraFacing.CAMERA_BACK, 90, 0); // (90 - 0 + 270) % 360 / 90 = 0
        capture(CameraFacing.CAMERA_FRONT, 270, 90); // (270 + 90 + 90) % 360 / 90 = 1
        assertEquals(1, SdkController.orientation);

        // -1 marks that nothing has been sent since; the next capture gives the same orientation 1
        // as before, so the value must stay untouched.
        SdkController.orientation = -1;
        capture(CameraFacing.CAMERA_FRONT, 90, 270); // new angles, still 1: nothing sent
        assertEquals(-1, SdkController.orientation);

        capture(CameraFacing.CAMERA_FRONT, 90, 180); // 0
        assertEquals(0, SdkController.orientation);
    }

    @Test
    public void unitOnTheRenderThreadRunsAtOnce() {
        // Rendering first makes the test thread the one that rendered, so the block is expected to
        // run before runOnRenderThread returns; from Java the Kotlin lambda must return
        // Unit.INSTANCE.
        render(frame(5, 1280, 720), Rotation.CCROT0, Rotation.CCROT0);
        boolean[] ran = {false};
        controller.runOnRenderThread(() -> {
            ran[0] = true;
            return kotlin.Unit.INSTANCE;
        });
        assertTrue(ran[0]);
    }
}
