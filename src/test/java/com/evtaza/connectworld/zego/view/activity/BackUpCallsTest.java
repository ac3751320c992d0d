/*
 * Tests the ZegoHostLiveActivity_BackUp screen against the database, the Zego engine and the
 * backend that LiveScreenHarness sets up, using BackUpLiveTest's start, db, row and settle
 * helpers. The call test simulates a viewer writing a call, accepts it, follows the started intent
 * into ZegoOnGoingActivity, hangs up, and checks that the relaunched screen resumes the same live.
 * The co-host test joins a second user engine to the host's room and drives the screen through the
 * "coHost" room extra info that both sides write. Declines are delegated to LiveCallTest, then the
 * PK invite flow is checked.
 */
package com.evtaza.connectworld.zego.view.activity;

import static com.evtaza.connectworld.live.LiveScreenHarness.read;
import static com.evtaza.connectworld.live.LiveScreenHarness.visibleTexts;
import static com.evtaza.connectworld.zego.view.activity.BackUpLiveTest.db;
import static com.evtaza.connectworld.zego.view.activity.BackUpLiveTest.row;
import static com.evtaza.connectworld.zego.view.activity.BackUpLiveTest.settle;
import static com.evtaza.connectworld.zego.view.activity.BackUpLiveTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.evtaza.connectworld.AppConstants;
import com.evtaza.connectworld.live.LiveCallTest;
import com.evtaza.connectworld.live.LiveScreenHarness;
import com.evtaza.connectworld.model.CallDetailsModel;
import com.milky.app.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import im.zego.zegoexpress.ZegoExpressEngine;
import im.zego.zegoexpress.callback.IZegoEventHandler;
import im.zego.zegoexpress.entity.ZegoUser;

/** ZegoHostLiveActivity_BackUp: a viewer's call taken to the call screen, and a co-host on the stream. */
@RunWith(RobolectricTestRunner.class)
public class BackUpCallsTest {
    /**
     * A new harness for each test, so each has its own backend.
     */
    private final LiveScreenHarness harness = new LiveScreenHarness();

    @Before
    public void setUp() throws Exception {
        // currentLiveState is static, so it is cleared before each test to keep an earlier test's
        // live state from changing how the screen starts.
        AppConstants.currentLiveState = "";
        harness.setUp();
    }

    @After
    public void tearDown() {
        harness.tearDown();
    }

    /**
     * A viewer's call taken to the call screen and hung up there: back on this screen the same live
     * goes on (node, audience, backend session) and lists the next call; a fresh launch
     * had cleared the previous live.
     */
    @Test
    public void acceptedCallGoesToTheCallScreenAndBackToTheSameLive() throws Exception {
        // A stale audience entry written before launch; a fresh start removes it.
        db("live_users/host1/old").setValue("gone");
        ActivityController<ZegoHostLiveActivity_BackUp> first = start(null);
        assertNull(read("live_users/host1/old"));
        // A count and an audience entry written during the live, to check that both survive the
        // trip to the call screen and back.
        db("live_status/host1/count").setValue(2);
        db("live_users/host1/viewer3").setValue("Mira");
        // The live id before the call, compared with the one after the return.
        Object liveId = read("live_status/host1/live_id");
        Intent next = accept(first.get(), "log1", "call1");
        // Accepting asks the backend for the call room named by call_log_id.
        assertTrue(harness.backend.calls().containsKey("call1"));
        assertEquals("call_accept", read("call_log/calllog_detail_v4/host1/log1/status"));
        // During the call the live node reads BUSY; it returns to LIVE only after the host comes
        // back.
        assertEquals("BUSY", read("live_status/host1/status"));
        assertEquals("log1", ((CallDetailsModel) next.getSerializableExtra("model")).call_log_key);
        assertTrue(first.get().isFinishing());
        // Finishing alone leaves the controller alive, so pause, stop and destroy are run as the
        // system would.
        first.pause().stop().destroy();
        // The call screen is built from the intent the live screen started, which carries the
        // CallDetailsModel.
        ZegoOnGoingActivity call = Robolectric.buildActivity(ZegoOnGoingActivity.class, next).setup().get();
        settle();
        call.findViewById(R.id.hang_up_button).performClick();
        // Set after hang-up but before the relaunch, so the returning screen's status handling
        // runs under the Turkish locale, where case mapping of "i" differs.
        Locale.setDefault(new Locale("tr", "TR")); // a Turkish phone: the restart status is still "live"
        // Hanging up starts the backup live screen again instead of a fresh launch.
        Intent back = shadowOf(call).getNextStartedActivity();
        assertEquals(ZegoHostLiveActivity_BackUp.class.getName(), back.getComponent().getClassName());
        ZegoHostLiveActivity_BackUp screen = Robolectric.buildActivity(ZegoHostLiveActivity_BackUp.class, back).setup().get();
        // The status goes back to LIVE only after the relaunched screen resumes, so it is polled.
        LiveScreenHarness.waitFor(() -> "LIVE".equals(read("live_status/host1/status")));
        assertEquals("live", screen.liveEndStatus);
        assertEquals(liveId, read("live_status/host1/live_id"));
        // Whole numbers read back from the database are Longs, hence 2L for the count written as
        // 2.
        assertEquals(2L, read("live_status/host1/count"));
        assertEquals("Mira", read("live_users/host1/viewer3"));
        // The same backend session is reused and still open, not a second one opened.
        assertEquals(1, harness.backend.sessions().size());
        assertTrue(harness.backend.sessions().get(1).isOpen());
        assertTrue(visibleTexts(screen.binding.chatRecycler).toString().contains("Last call with Ravi"));
        // The relaunched screen must accept a further call from the same caller in the same way.
        accept(screen, "log2", "call2"); // the caller calls again
    }

    /** A viewer calls (its app writes the call log, then the call into the host's list); the host accepts. */
    private static Intent accept(ZegoHostLiveActivity_BackUp screen, String log, String room) throws Exception {
        // The log status is written before the list entry, in the order the viewer's app writes
        // them, so the screen finds the log when the call appears.
        db("call_log/calllog_detail_v4/host1/" + log + "/status").setValue("call_initiate");
        Map<String, Object> call = new HashMap<>();
        call.put("call_log_key", log);
        call.put("call_log_id", room);
        call.put("from_user_id", "viewer1");
        call.put("from_user_name", "Ravi");
        call.put("to_user_id", "host1");
        call.put("call_time", System.currentTimeMillis());
        call.put("utc_time", false);
        db("call_log/call_list_v4/host1/" + log).setValue(call);
        settle();
        // The incoming call counter shows the one pending call before the list is opened.
        assertEquals("1", screen.binding.incomingLayout.liveCallCountTxt.getText().toString());
        // Opens the incoming list so that Ravi's row is laid out and its accept button can be
        // clicked.
        screen.binding.incomingLayout.liveShowTxtConstraint.performClick();
        LiveScreenHarness.idle(java.time.Duration.ofMillis(100));
        row(screen.binding.incomingLayout.liveIncomingRecyclerView, "Ravi").findViewById(R.id.call_accept).performClick();
        settle();
        // Accepting must start ZegoOnGoingActivity; the intent is returned so the caller can
        // launch it.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ZegoOnGoingActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Decline on each kind of row; the PK decline frees the host's own PK invite at once. */
    @Test
    public void decliningACallAPkInviteAndACoHostInviteMarksEachAndDropsItsRow() throws Exception {
        ZegoHostLiveActivity_BackUp screen = start(null).get();
        // LiveCallTest declines a call, a PK invite and a co-host invite on this screen.
        LiveCallTest.declineEachRequest(screen);
        screen.binding.pkInviteIv.performClick();
        LiveScreenHarness.idle(java.time.Duration.ofMillis(300));
        // Confirming in the single PK fragment opens the host's own PK invite dialog straight
        // away, since the declined invite no longer blocks it.
        screen.liveSinglePKFragment.requireView().findViewById(R.id.choice_positive).performClick();
        LiveScreenHarness.idle(java.time.Duration.ofMillis(300));
        assertTrue(screen.pkInviteDialogFragment.isAdded());
    }

    @Test
    public void coHostJoinsSpeaksIsMutedAndLeaves() throws Exception {
        ZegoHostLiveActivity_BackUp screen = start(null).get();
        // A second user engine in the same room, acting as the co-host's app.
        ZegoExpressEngine coHost = ZegoExpressEngine.createUserEngine(new IZegoEventHandler() { });
        coHost.loginRoom("host1", new ZegoUser("viewer1", "Ravi"));
        // The co-host's stream id joins the room id, the user id and "_cohost".
        coHost.startPublishingStream("host1viewer1_cohost");
        // Announcing "add" in the room extra info puts Ravi in the co-host list, with the speaking
        // mark shown while the stream is published.
        coHost.setRoomExtraInfo("host1", "coHost", coHostInfo("add"), null);
        settle();
        View row = row(screen.binding.coHostUserRecycler, "Ravi");
        assertEquals(View.VISIBLE, row.findViewById(R.id.co_host_speaking).getVisibility());
        // Muting from the host's row rewrites the co-host's entry in the shared room info with
        // audioStatus "mute".
        row.findViewById(R.id.co_host_mute).performClick();
        settle();
        JSONObject coHosts = new JSONObject(ZegoExpressEngine.getRoomExtraInfo("host1", "coHost"));
        if (coHosts.has("coHost")) coHosts = new JSONObject(coHosts.getString("coHost")); // sent as {coHost: map}
        assertEquals("mute", new JSONObject(coHosts.getString("viewer1")).getString("audioStatus"));
        // The co-host's "delete" status removes its row from the host's list.
        coHost.setRoomExtraInfo("host1", "coHost", coHostInfo("delete"), null);
        settle();
        assertFalse(visibleTexts(screen.binding.coHostUserRecycler).contains("Ravi"));
    }

    /** The "coHost" room info as the co-host's app writes it: its entry under its user id. */
    private static String coHostInfo(String status) throws Exception {
        // Each field is a string, including isHostMute, as the screen parses it.
        JSONObject entry = new JSONObject().put("coHostUserId", "viewer1").put("coHostUserName", "Ravi")
                .put("coHostUserAvatar", "").put("coHostUserStatus", status).put("coHostUserType", "viewer")
                .put("audioStatus", "unmute").put("isHostMute", "false");
        // Nested as strings: the entry is serialised into the user-id map, and that map is
        // serialised again under "coHost", giving {"coHost":"{\"viewer1\":\"{...}\"}"}.
        return new JSONObject().put("coHost", new JSONObject().put("viewer1", entry.toString()).toString()).toString();
    }
}
