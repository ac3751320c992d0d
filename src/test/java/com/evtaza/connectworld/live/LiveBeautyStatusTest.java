package com.evtaza.connectworld.live;

import static org.junit.Assert.assertEquals;
import static com.evtaza.connectworld.live.LiveScreenHarness.waitFor;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evtaza.backend.BackendStub;
import com.evtaza.connectworld.databinding.ActivityHostLiveBinding;
import com.evtaza.connectworld.zego.view.activity.ZegoHostLiveActivityNew;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Jobs 6 (beauty panel) and 7 (live node status: member count, busy/offline overlay, Fix now). */
@RunWith(RobolectricTestRunner.class)
public class LiveBeautyStatusTest {
    private final LiveScreenHarness harness = new LiveScreenHarness();
    private ActivityController<ZegoHostLiveActivityNew> controller;
    private ActivityHostLiveBinding views;

    @Before
    public void setUp() throws Exception {
        harness.setUp();
        controller = harness.launch(null);
        views = controller.get().getBinding();
        // The live is started once the stream publishes: the backend's session and the live node.
        waitFor(() -> "LIVE".equals(LiveScreenHarness.read("live_status/host1/status")));
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy(); // no screen of this test hears a later test's events
        harness.tearDown();
    }

    @Test
    public void beautyButtonOpensAndClosesTheFaceUnityPanel() {
        assertEquals(View.GONE, views.fuBeautyControl.getVisibility());
        views.singleLiveBottomLayout.beautyButton.performClick();
        LiveScreenHarness.idle(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, views.fuBeautyControl.getVisibility());
        assertTrue(views.singleLiveBottomLayout.beautyButton.isSelected());
        views.singleLiveBottomLayout.beautyButton.performClick();
        LiveScreenHarness.idle(Duration.ofMillis(100));
        assertEquals(View.GONE, views.fuBeautyControl.getVisibility());
    }

    @Test
    public void liveNodeShowsCountAndOverlayAndFixNowGoesLiveAgain() {
        set("live_status/host1/count", 3L);
        assertEquals("3", views.memberCount.getText().toString());
        assertEquals(View.VISIBLE, views.memberConstraint.getVisibility());
        assertEquals(View.GONE, views.blurViewLayout.getVisibility());

        set("live_status/host1/status", "BUSY");
        assertEquals(View.VISIBLE, views.blurViewLayout.getVisibility());
        assertEquals(View.VISIBLE, views.fixNow.getVisibility());

        BackendStub.Session session = harness.backend.sessions().values().iterator().next();
        session.status = "ended";
        views.fixNow.performClick();
        waitFor(() -> "LIVE".equals(LiveScreenHarness.read("live_status/host1/status")));
        assertEquals("live", session.status);
        assertEquals(View.GONE, views.blurViewLayout.getVisibility());
        assertEquals(View.GONE, views.fixNow.getVisibility());
        assertTrue(views.fixNow.isEnabled());
    }

    /** Writes value at path as the other party would and lets the screen hear it. */
    private static void set(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        LiveScreenHarness.idle(Duration.ofMillis(100));
    }

    /** Lets the main looper and the backend's answers run until done holds (at most 5 s). */}
