package com.evtaza.connectworld.live;

import static org.junit.Assert.assertEquals;
import static com.evtaza.connectworld.live.LiveScreenHarness.slide;
import static com.evtaza.connectworld.live.LiveScreenHarness.tap;
import static com.evtaza.connectworld.live.LiveScreenHarness.waitFor;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evtaza.backend.BackendStub;
import com.evtaza.connectworld.databinding.ActivityHostLiveBinding;
import com.evtaza.connectworld.zego.view.activity.ZegoHostLiveActivityNew;
import com.faceunity.core.faceunity.FaceUnitManager;
import com.faceunity.nama.control.NewFaceBeautyControlView;
import com.google.firebase.database.FirebaseDatabase;
import com.milky.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The beauty panel, and the live node's status (member count, busy/offline overlay, Fix now). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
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

    /** Every tap lands where the user sees the view, so a panel off the screen or under another fails. */
    @Test
    public void beautyPanelOnScreenHandsItsValuesToTheRenderKitAndCloseClosesIt() {
        assertEquals(View.GONE, views.fuBeautyControl.getVisibility());
        tap(views.singleLiveBottomLayout.beautyButton);
        assertEquals(View.VISIBLE, views.fuBeautyControl.getVisibility());
        assertTrue(views.singleLiveBottomLayout.beautyButton.isSelected());
        NewFaceBeautyControlView panel = views.fuBeautyControl.controlBinding.beautyPanel;
        FaceUnitManager renderKit = FaceUnitManager.getInstance();

        tap(panel.faceShapeRadio);
        assertEquals(R.id.beauty_radio_face_shape, panel.radioGroup.getCheckedId());
        tap(panel.skinBeautyRadio);
        tap(item(panel, 1));
        assertEquals(1, panel.skinBeautyIndex);
        tap(item(panel, 0)); // Smooth
        slide(panel.seekBar, 29);
        assertEquals(0.29, renderKit.faceBeautyParams.get("skin_smooth"), 1e-9);
        tap(panel.faceShapeRadio);
        tap(panel.skinBeautyRadio);
        assertEquals(29, panel.seekBar.getProgress());
        tap(panel.refreshLayout);
        assertEquals(0.7, renderKit.faceBeautyParams.get("skin_smooth"), 1e-9);

        tap(panel.filterRadio);
        tap(item(panel, 1)); // Natural, at the saved STAND intensity or its own
        assertEquals("natural", renderKit.lutRenderModel.getFilterName());
        assertEquals(panel.seekBar.getProgress() / 100.0, renderKit.lutRenderModel.getIntensity(), 1e-9);
        slide(panel.seekBar, 60);
        assertEquals(0.6, renderKit.lutRenderModel.getIntensity(), 1e-9);

        tap(views.liveMenuButton); // Close: the panel closes and the end-live dialog asks
        assertEquals(View.GONE, views.fuBeautyControl.getVisibility());
        assertEquals(60, panel.seekBar.getProgress());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private static View item(NewFaceBeautyControlView panel, int position) {
        return panel.recyclerView.findViewHolderForAdapterPosition(position).itemView;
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
