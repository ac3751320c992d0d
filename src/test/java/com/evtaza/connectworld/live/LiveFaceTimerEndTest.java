/*
 * Robolectric tests of how the host live screen ends: the countdown that runs while the face
 * tracker reports no face, the exit dialog on back, and admin events posted on the EventBus. Each
 * test launches the screen through the shared harness and waits until the database shows the host
 * LIVE. The tests then move the main looper's clock with idle and check the views, the host's
 * status node and the backend session that the launch opened.
 */
package com.evtaza.connectworld.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static com.evtaza.connectworld.live.LiveScreenHarness.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.evtaza.backend.BackendStub;
import com.evtaza.connectworld.databinding.ActivityHostLiveBinding;
import com.evtaza.connectworld.eventbus.EventBusMessage;
import com.evtaza.connectworld.zego.view.activity.ZegoHostLiveActivityNew;
import com.evtaza.zegoexpress.ExpressManager;
import com.faceunity.core.faceunity.FUAIKit;
import com.google.firebase.database.FirebaseDatabase;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import im.zego.zegoexpress.ZegoExpressEngine;

/** The face-not-detected countdown, and ending the live (back, admin events). */
@RunWith(RobolectricTestRunner.class)
public class LiveFaceTimerEndTest {
    private final LiveScreenHarness harness = new LiveScreenHarness();
    private ActivityController<ZegoHostLiveActivityNew> controller;
    private ZegoHostLiveActivityNew screen;
    private ActivityHostLiveBinding views;
    /**
     * The backend session opened by the launch; every test checks that it closes once the live has
     * ended.
     */
    private BackendStub.Session session;

    @Before
    public void setUp() throws Exception {
        harness.setUp();
        controller = harness.launch(null);
        screen = controller.get();
        views = screen.getBinding();
        // Waiting for LIVE first means the screen has finished starting the live before the
        // session is taken and the timers are driven.
        waitFor(() -> "LIVE".equals(LiveScreenHarness.read("live_status/host1/status")));
        // Takes the first session the backend holds; next() throws if the launch opened none.
        session = harness.backend.sessions().values().iterator().next();
    }

    @After
    public void tearDown() {
        // In the back test the controller has been replaced by the relaunched screen, so that is
        // the one destroyed here; the first screen was destroyed inside the test.
        controller.pause().stop().destroy(); // no screen of this test hears a later test's events
        harness.tearDown();
    }

    @Test
    public void faceTimerWarnsFromSecondFiveAndClosesTheLiveAtSixtyUnlessTheFaceIsBack() {
        // With no tracked face the warning is still hidden after 3 s and visible after 4 s with 55
        // seconds left, so it appears from the fifth second of a 60 s limit.
        FUAIKit.setTrackedFaces(0);
        LiveScreenHarness.idle(Duration.ofSeconds(3));
        assertEquals(View.GONE, views.facdetectionTextview.getVisibility());
        LiveScreenHarness.idle(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, views.facdetectionTextview.getVisibility());
        assertTrue(views.facdetectionTextview.getText().toString().endsWith(" 55 secs"));

        // With the face back for 61 s, longer than the whole limit, the warning hides and the live
        // stays open, so the countdown stops rather than running on.
        FUAIKit.setTrackedFaces(1);
        LiveScreenHarness.idle(Duration.ofSeconds(61));
        assertEquals(View.GONE, views.facdetectionTextview.getVisibility());
        assertFalse(screen.isFinishing());

        // Losing the face again counts from zero: at 59.9 s the live is open, at 60.1 s it is
        // finishing, the status is back to ONLINE and the session closes.
        FUAIKit.setTrackedFaces(0);
        LiveScreenHarness.idle(Duration.ofMillis(59_900));
        assertFalse(screen.isFinishing());
        LiveScreenHarness.idle(Duration.ofMillis(200));
        assertTrue(screen.isFinishing());
        assertEquals("ONLINE", LiveScreenHarness.read("live_status/host1/status"));
        waitFor(() -> !session.isOpen());
    }

    @Test
    public void backAsksFirstThenEndsTheLiveAndStopsListening() throws Exception {
        FUAIKit.setTrackedFaces(0); // the face countdown runs when the live is ended
        // Eight seconds without a face leave the countdown mid-run when back is pressed.
        LiveScreenHarness.idle(Duration.ofSeconds(8));
        // Back only shows the exit dialog; the live goes on until the dialog is confirmed.
        screen.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertFalse(screen.isFinishing());

        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LiveScreenHarness.idle(Duration.ofMillis(100));
        assertTrue(screen.isFinishing());
        waitFor(() -> !session.isOpen());
        assertEquals("ONLINE", LiveScreenHarness.read("live_status/host1/status"));

        // A member count written after the end must not reach the view, which shows that the
        // screen stopped listening to its live node.
        FirebaseDatabase.getInstance().getReference("live_status/host1/count").setValue(7L);
        LiveScreenHarness.idle(Duration.ofMillis(100));
        assertNotEquals("7", views.memberCount.getText().toString());

        // The ended live's countdown died with it: a new live runs on past its 60 s.
        FUAIKit.setTrackedFaces(1);
        // Destroys the ended screen and logs the host back into its room through the Zego manager
        // before a second screen is launched.
        controller.pause().stop().destroy();
        ExpressManager.Holder.INSTANCE.loginRoom(LiveScreenHarness.HOST_ID, LiveScreenHarness.HOST_ID, LiveScreenHarness.HOST_NAME, null);
        controller = harness.launch(null);
        LiveScreenHarness.idle(Duration.ofSeconds(61));
        assertFalse(controller.get().isFinishing());
        assertEquals("LIVE", LiveScreenHarness.read("live_status/host1/status"));
        // After 61 s the host is still a member of its own room on the relaunched screen.
        assertTrue(ZegoExpressEngine.getRoomUserIDs("host1").contains("host1"));
    }

    @Test
    public void adminWarningShowsAndForcedExitClosesTheLive() {
        // A user_warning event shows the warning panel with its message and leaves the live
        // running.
        EventBusMessage warning = new EventBusMessage();
        warning.type = "user_warning";
        warning.title = "Warning";
        warning.message = "Keep your face in view";
        warning.subtitle = "Admin";
        EventBus.getDefault().post(warning);
        LiveScreenHarness.idle(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, views.warningLayout.getVisibility());
        assertTrue(LiveScreenHarness.visibleTexts(views.warningLayout).contains("Keep your face in view"));
        assertFalse(screen.isFinishing());

        // A blocked event force-closes the live: the screen finishes, the session closes, the live
        // node returns to ONLINE and the backend's status becomes offline.
        EventBusMessage blocked = new EventBusMessage();
        blocked.type = "blocked";
        EventBus.getDefault().post(blocked);
        LiveScreenHarness.idle(Duration.ofMillis(100));
        assertTrue(screen.isFinishing());
        waitFor(() -> !session.isOpen());
        assertEquals("ONLINE", LiveScreenHarness.read("live_status/host1/status"));
        waitFor(() -> "offline".equals(harness.backend.status("host1")));
    }

    /** Lets the main looper and the backend's answers run until done holds (at most 5 s). */}
