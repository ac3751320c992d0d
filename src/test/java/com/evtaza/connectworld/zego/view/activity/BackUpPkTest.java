/*
 * Exercises the PK flow of ZegoHostLiveActivity_BackUp, reusing start, settle and db from
 * BackUpLiveTest, with a fresh screen started in setUp for each test. Tests act as the other host
 * and the server by writing pk_request, pk_invite and live_status nodes. They then check the PK
 * layout, the battle records the harness backend keeps, and the nodes the screen writes back.
 * inviteAndAccept holds the shared friend-invite path and returns the PK id that later checks use
 * as a key. closePk goes through the close button and its confirm dialog.
 */
package com.evtaza.connectworld.zego.view.activity;

import static com.evtaza.connectworld.live.LiveScreenHarness.idle;
import static com.evtaza.connectworld.live.LiveScreenHarness.read;
import static com.evtaza.connectworld.zego.view.activity.BackUpLiveTest.db;
import static com.evtaza.connectworld.zego.view.activity.BackUpLiveTest.settle;
import static com.evtaza.connectworld.zego.view.activity.BackUpLiveTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evtaza.backend.BackendStub;
import com.evtaza.connectworld.AppConstants;
import com.evtaza.connectworld.live.LiveScreenHarness;
import com.evtaza.connectworld.utils.TimeUtils;
import com.faceunity.core.faceunity.FUAIKit;
import com.milky.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** ZegoHostLiveActivity_BackUp's PK: random match, friend invite, the battle to its end, ending it by hand. */
@RunWith(RobolectricTestRunner.class)
public class BackUpPkTest {
    private final LiveScreenHarness harness = new LiveScreenHarness();
    /**
     * Set in setUp, so every test begins with the screen already live.
     */
    private ZegoHostLiveActivity_BackUp screen;

    @Before
    public void setUp() throws Exception {
        AppConstants.currentLiveState = "";
        harness.setUp();
        screen = start(null).get();
    }

    @After
    public void tearDown() {
        harness.tearDown();
    }

    @Test
    public void randomPkJoinsTheWaitingHost() throws Exception {
        // The returned PK id is the key of the battle record and of the pk_request node written
        // next.
        String pk = harness.backend.addWaitingHost("host2", "2");
        Map<String, Object> waiting = new HashMap<>();
        waiting.put("host1", "host2");
        waiting.put("host1_username", "Meera");
        waiting.put("invite", "false");
        waiting.put("status", "waiting");
        waiting.put("host1_user_details", host2());
        // The request is in place before the tap, so the random match finds host2 waiting.
        db("pk_request/" + pk).setValue(waiting);
        screen.binding.pkInviteIv.performClick();
        idle(Duration.ofMillis(300));
        // choice_negative takes the random-match path, while inviteAndAccept uses choice_positive
        // for a friend invite.
        screen.liveSinglePKFragment.requireView().findViewById(R.id.choice_negative).performClick();
        settle();
        assertEquals("accept", harness.backend.battles().get(pk).status);
        // Joining fills the request's host2 slot with this host's id.
        assertEquals("host1", read("pk_request/" + pk + "/host2"));
        assertEquals("accept", read("pk_request/" + pk + "/status"));
        // host2, the PK's first host, puts both live nodes into the PK; this screen turns to it.
        Map<String, Object> node = new HashMap<>();
        node.put("status", "PK");
        node.put("pk_opponent_userid", "host2");
        node.put("pk_current_id", pk);
        // The end time is five minutes after the backend's server time, in ms.
        node.put("pk_end_time", TimeUtils.toMillis(BackendStub.serverTime()) + 5 * 60_000L);
        node.put("pk_opponent_user_detail", host2());
        db("live_status/host1").updateChildren(node);
        settle();
        assertEquals(View.VISIBLE, screen.binding.livePkLayout.pkContainer.getVisibility());
        assertEquals("Meera", screen.binding.livePkLayout.opponentNameText.getText().toString());
        // The matching fragment is dismissed once the PK shows.
        assertFalse(screen.liveSinglePkMatchingFragment.isAdded());
    }

    @Test
    public void friendInviteAcceptedStartsThePk() throws Exception {
        String pk = inviteAndAccept();
        assertEquals(View.VISIBLE, screen.binding.livePkLayout.pkContainer.getVisibility());
        assertEquals("Meera", screen.binding.livePkLayout.opponentNameText.getText().toString());
        assertEquals("PK", read("live_status/host2/status"));
        assertEquals(pk, read("live_status/host2/pk_current_id"));
        // The timer shows 03:5x a few seconds after the accept.
        assertTrue(screen.binding.livePkLayout.pkTimeText.getText().toString().startsWith("03:5"));
    }

    @Test
    public void pkRunsToItsResultAndFaceOverlayShowsInIt() throws Exception {
        String pk = inviteAndAccept();
        // With no face during a PK, the countdown shows in the PK layout's overlay and the normal
        // face layout stays hidden.
        FUAIKit.setTrackedFaces(0);
        idle(Duration.ofSeconds(6));
        assertEquals(View.GONE, screen.binding.facedetectingLayout.getVisibility());
        assertEquals(View.VISIBLE, screen.binding.livePkLayout.pkFaceLayout.getVisibility());
        assertTrue(screen.binding.livePkLayout.pkFaceText.getText().toString().startsWith("We can't detect your face. Closing in 5"));
        FUAIKit.setTrackedFaces(1);
        // Checked with no idle in between: the overlay hides as soon as a face is tracked again.
        assertEquals(View.GONE, screen.binding.livePkLayout.pkFaceLayout.getVisibility());
        // A viewer's gift to this host counts on its side.
        db("live_status/host1/pk_myside_gift_coins").setValue(99);
        idle(Duration.ofMillis(200));
        // The node value is shown as the left (this host's) coin text.
        assertEquals("99", screen.binding.livePkLayout.leftCoinText.getText().toString());
        // Four minutes of looper time takes the PK past its end, into the punishment phase.
        idle(Duration.ofMinutes(4));
        settle();
        // The backend records this host as the winner.
        assertEquals("host1", harness.backend.battles().get(pk).result);
        assertTrue(screen.binding.livePkLayout.pkTimeText.getText().toString().startsWith("Punishment 00:"));
        assertEquals(View.VISIBLE, screen.binding.livePkLayout.pkResultSvga.getVisibility());
        assertEquals("pk_result_motion_left_win.svga", screen.binding.livePkLayout.pkResultSvga.getVideoItem().getSource());
        // Sixty more seconds runs the punishment out. The battle ends and both hosts go back to
        // LIVE.
        idle(Duration.ofSeconds(60));
        settle();
        assertEquals("ended", harness.backend.battles().get(pk).status);
        assertEquals("LIVE", read("live_status/host1/status"));
        assertEquals("LIVE", read("live_status/host2/status"));
        assertEquals(View.GONE, screen.binding.livePkLayout.pkContainer.getVisibility());
    }

    @Test
    public void hostEndsThePkByHandOnlyAfter30Seconds() throws Exception {
        String pk = inviteAndAccept();
        // A close right after the start is refused with a toast, and the PK keeps running.
        closePk();
        assertEquals("Pk can't end in 30s.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.binding.livePkLayout.pkContainer.getVisibility());
        // After 30 s the same close goes through.
        idle(Duration.ofSeconds(30));
        closePk();
        idle(Duration.ofSeconds(2));
        settle();
        // Ending a PK by hand records status idle and result Draw in both the battle and the
        // request node.
        assertEquals("idle", harness.backend.battles().get(pk).status);
        assertEquals("Draw", harness.backend.battles().get(pk).result);
        assertEquals("idle", read("pk_request/" + pk + "/status"));
        assertEquals("LIVE", read("live_status/host2/status"));
        assertEquals("LIVE", read("live_status/host1/status"));
        assertEquals(View.GONE, screen.binding.livePkLayout.pkContainer.getVisibility());
    }

    /**
     * The same details serve as the request's user details, as the opponent detail and as host2's
     * live_users node.
     */
    private static Map<String, Object> host2() {
        Map<String, Object> host = new HashMap<>();
        host.put("user_id", "host2");
        host.put("name", "Meera");
        host.put("profile_image", "");
        host.put("user_type", "2");
        host.put("level", "Lv4");
        host.put("status", "PK");
        return host;
    }

    /** host2 is live; this host invites it through the PK dialogs and host2 accepts. Returns the PK id. */
    private String inviteAndAccept() throws Exception {
        Map<String, Object> live = new HashMap<>();
        live.put("status", "LIVE");
        live.put("pk_opponent_userid", "0");
        // host2 is live with no opponent, so it can be invited.
        db("live_status/host2").setValue(live);
        db("live_users/host2").setValue(host2());
        screen.binding.pkInviteIv.performClick();
        idle(Duration.ofMillis(300));
        screen.liveSinglePKFragment.requireView().findViewById(R.id.choice_positive).performClick();
        idle(Duration.ofMillis(300));
        screen.pkInviteDialogFragment.requireView().findViewById(R.id.pk_invite_send).performClick();
        settle();
        // The invite is stored under the invitee first, then the inviter.
        assertEquals("pk_request", read("pk_invite/pk-invite-details/host2/host1/status"));
        String pk = String.valueOf(read("pk_invite/pk-invite-details/host2/host1/pk_id"));
        Thread.sleep(1500); // host2 takes a moment: the invite timer ticks meanwhile
        idle(Duration.ofMillis(100));
        // Setting pk_accept acts as host2 accepting, and the screen then starts the PK.
        db("pk_invite/pk-invite-details/host2/host1/status").setValue("pk_accept");
        settle();
        return pk;
    }

    private void closePk() throws Exception {
        screen.binding.livePkLayout.pkCloseButton.performClick();
        idle(Duration.ofMillis(300));
        // The confirm dialog's positive button carries out the close. Any refusal toast comes
        // after it.
        screen.pkCloseFragment.requireView().findViewById(R.id.choice_positive).performClick();
        settle();
    }
}
