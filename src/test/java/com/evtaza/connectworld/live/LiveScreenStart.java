/*
 * Smoke check of the start: launches the launcher activity through LiveScreenHarness, prints every
 * visible text of the window and draws the decor view into target/live-screen.png with native
 * graphics. It passes only if the host's name is among the texts shown.
 */
package com.evtaza.connectworld.live;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The start: runs the app's launcher screen in Robolectric, prints the texts it shows and writes
 * target/live-screen.png. README: mvn -B -q test -Dtest=LiveScreenStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveScreenStart {
    /**
     * The harness starts the backend and seeds the host, which the launch needs.
     */
    private final LiveScreenHarness harness = new LiveScreenHarness();

    @Before
    public void setUp() throws Exception {
        harness.setUp();
    }

    @After
    public void tearDown() {
        harness.tearDown();
    }

    @Test
    public void showsTheHostsLiveScreen() throws Exception {
        // The harness launch has already idled 1.5 s, so the screen is laid out with its texts
        // filled in.
        Activity screen = harness.launch(null).get();
        View root = screen.getWindow().getDecorView();
        List<String> texts = LiveScreenHarness.visibleTexts(root);
        System.out.println("Live screen shows: " + texts);

        // The bitmap matches the decor view's laid-out size; with a zero width or height
        // createBitmap throws.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The target directory must already exist, as it does under a Maven build.
        try (FileOutputStream out = new FileOutputStream("target/live-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(texts.toString(), texts.contains(LiveScreenHarness.HOST_NAME));
    }
}
