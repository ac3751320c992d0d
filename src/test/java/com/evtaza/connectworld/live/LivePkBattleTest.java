/*
 * Robolectric tests of a running PK battle on the host live screen, where this host has joined an
 * opponent already waiting for a random PK. startBattle brings each test to the same point: a
 * second Zego engine publishes the opponent's stream, the join goes through the random-PK path,
 * and once the screen knows the server time the test puts this host's live node into PK with an
 * end time. The tests then drive the timers with idle and play the opponent's database writes
 * through set and node. They check the backend's battle records and the database paths that each
 * way out of the PK leaves behind: the timer running out, the close dialog and leaving the live.
 */
package com.evtaza.connectworld.live;

import static com.evtaza.connectworld.live.LivePkRandomTest.OPPONENT;
import static com.evtaza.connectworld.live.LivePkRandomTest.await;
import static com.evtaza.connectworld.live.LivePkRandomTest.click;
import static com.evtaza.connectworld.live.LivePkRandomTest.dialog;
import static com.evtaza.connectworld.live.LivePkRandomTest.set;
import static com.evtaza.connectworld.live.LivePkRandomTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.evtaza.backend.BackendStub;
import com.evtaza.connectworld.AppConstants;
import com.evtaza.connectworld.databinding.LivePkBinding;
import com.evtaza.connectworld.utils.TimeUtils;
import com.evtaza.connectworld.zego.view.activity.ZegoHostLiveActivityNew;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.milky.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import im.zego.zegoexpress.ZegoExpressEngine;
import im.zego.zegoexpress.callback.IZegoEventHandler;
import im.zego.zegoexpress.entity.ZegoUser;

/**
 * A PK battle against a host that waited for a random PK. The opponent's
 * app is played by the test: it publishes its stream, writes the PK record and, as the PK's first
 * host, both hosts' live nodes when the server time is known; the backend answers the server time.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePkBattleTest {
    private final LiveScreenHarness harness = new LiveScreenHarness();
    private ZegoHostLiveActivityNew screen;
    private LivePkBinding pk;
    /**
     * Id of the PK record joined in startBattle; the assertions on backend battles and on
     * pk_request paths are keyed on it.
     */
    private String pkId;

    @Before
    public void setUp() throws Exception {
        harness.setUp();
        // Clears static live state that earlier tests may have left, before the screen is launched
        // and reads it.
        LivePkRandomTest.resetLiveState();
        screen = harness.<ZegoHostLiveActivityNew>launch(null).get();
        pk = screen.getBinding().livePkLayout;
    }

    @After
    public void tearDown() {
        harness.tearDown();
    }

    @Test
    public void aRoundShowsBothStreamsCountsDownScoresGiftsAndEndsWithPkEnd() {
        startBattle();
        assertEquals(View.VISIBLE, pk.pkContainer.getVisibility());
        assertEquals(View.GONE, screen.getBinding().singleLiveConstraint.getVisibility());
        assertEquals("Ravi", pk.opponentNameText.getText().toString());
        // The screen plays the opponent's stream, whose id is the opponent's user id as published
        // in startBattle.
        assertTrue(ZegoExpressEngine.getEngine().getPlayingStreamIDs().contains(OPPONENT));
        // The screen announces the PK through its room's extra info under the pkHost key.
        String pkHost = ZegoExpressEngine.getRoomExtraInfo("host1", "pkHost");
        assertTrue(pkHost, pkHost.contains("pk_start") && pkHost.contains(OPPONENT));
        // After startBattle's one-second tick the fight clock reads 03:59, which is a four-minute
        // fight.
        assertEquals("03:59", pk.pkTimeText.getText().toString());

        node().updateChildren(coins(300, 100)); // viewers' gifts, as the backend counts them
        LiveScreenHarness.idle(Duration.ZERO);
        assertEquals("300", pk.leftCoinText.getText().toString());
        assertEquals("100", pk.rightCoinText.getText().toString());
        // With 300 against 100, a 3:1 split, the left bar is checked to be more than twice as wide
        // as the right one.
        assertTrue(pk.leftProgressLayout.getLayoutParams().width > 2 * pk.rightProgressLayout.getLayoutParams().width);

        LiveScreenHarness.idle(Duration.ofSeconds(240)); // the fight's end, then the first punishment tick
        // 240 s after 03:59 the fight is over and one side leads, so the clock shows the
        // punishment, 00:59 after its first tick, and one more round is offered.
        assertEquals("Punishment 00:59", pk.pkTimeText.getText().toString());
        assertEquals(View.VISIBLE, pk.oneMoreButton.getVisibility());
        set("pk_request/" + pkId + "/result", "host1"); // the first host decides: this host won
        // This host's win plays the left-win animation, since this host takes the left side of the
        // PK view.
        assertEquals(View.VISIBLE, pk.pkResultSvga.getVisibility());
        assertEquals("pk_result_motion_left_win.svga", pk.pkResultSvga.getVideoItem().getSource());

        // Sixty-one more seconds outlast the punishment: the backend marks the battle ended, the
        // record is completed, the opponent's node is back to LIVE and the room's pkHost info
        // carries pk_end.
        LiveScreenHarness.idle(Duration.ofSeconds(61));
        await(() -> "ended".equals(harness.backend.battles().get(pkId).status));
        assertEquals("completed", value("pk_request/" + pkId + "/status"));
        assertEquals("LIVE", value("live_status/" + OPPONENT + "/status"));
        assertEquals(View.GONE, pk.pkContainer.getVisibility());
        assertTrue(ZegoExpressEngine.getRoomExtraInfo("host1", "pkHost").contains("pk_end"));
    }

    @Test
    public void oneMoreRoundInvitesTheOpponentAgainAndStartsTheNextRound() {
        startBattle();
        LiveScreenHarness.idle(Duration.ofSeconds(240)); // a draw: rest instead of punishment
        // Equal coins, 0 and 0 from startBattle, make a draw, so a rest clock reading 00:29 after
        // one tick replaces the punishment, and one more round stays enabled.
        assertEquals("Rest 00:29", pk.pkTimeText.getText().toString());
        assertTrue(pk.oneMoreButton.isEnabled());
        click(pk.oneMoreButton);
        assertEquals("Inviting", pk.oneMoreButton.getText().toString());
        // Invite paths are keyed by invitee then inviter, so this is this host's invite stored
        // under the opponent.
        String invite = "pk_invite/pk-invite-details/" + OPPONENT + "/host1";
        await(() -> "pk_request".equals(value(invite + "/status")));
        // The opponent's list entry marks the invite as a one-more round.
        assertEquals(true, value("pk_invite/pk-invite-list/" + OPPONENT + "/host1/pk_is_one_more"));
        // The invite carries the id of the next PK record, which is checked once the opponent
        // accepts.
        String nextPk = (String) value(invite + "/pk_id");

        set(invite + "/status", "pk_accept"); // the opponent accepts
        // Acceptance relabels the button and makes this host host1 of the next record.
        assertEquals("Accepted", pk.oneMoreButton.getText().toString());
        assertEquals("host1", value("pk_request/" + nextPk + "/host1"));

        LiveScreenHarness.idle(Duration.ofSeconds(28)); // the end of the rest
        // When the rest runs out the next round starts: the old battle is ended in the backend,
        // the opponent's node moves to the next PK id and the clock restarts at 03:59.
        await(() -> nextPk.equals(value("live_status/" + OPPONENT + "/pk_current_id")));
        assertEquals("ended", harness.backend.battles().get(pkId).status);
        assertEquals("PK", value("live_status/" + OPPONENT + "/status"));
        assertEquals("03:59", pk.pkTimeText.getText().toString());
        assertEquals("Ravi", pk.textRightName.getText().toString());
    }

    @Test
    public void theCloseDialogCancelsOrEndsThePkAfterItsFirst30Seconds() {
        startBattle();
        // Coins of 300 against 80 are set before the close dialog is tried, first within and then
        // after the first 30 s.
        node().updateChildren(coins(300, 80));
        click(pk.pkCloseButton);
        // The negative choice only cancels, which its toast confirms.
        click(dialog(screen, "zegohost").requireView().findViewById(R.id.choice_negative));
        assertEquals("PK host cancel click", ShadowToast.getTextOfLatestToast());
        click(pk.pkCloseButton);
        // Within the first 30 s the positive choice is refused and the PK view stays.
        click(dialog(screen, "zegohost").requireView().findViewById(R.id.choice_positive));
        assertEquals("Pk can't end in 30s.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, pk.pkContainer.getVisibility());

        // Thirty more seconds of looper time pass the 30 s limit, so ending is now allowed.
        LiveScreenHarness.idle(Duration.ofSeconds(30));
        click(pk.pkCloseButton);
        click(dialog(screen, "zegohost").requireView().findViewById(R.id.choice_positive));
        // Ending through the dialog leaves the backend battle idle with a Draw result and this
        // host as leaving user, and stores the coins written to this host's node.
        await(() -> "idle".equals(harness.backend.battles().get(pkId).status));
        BackendStub.Battle battle = harness.backend.battles().get(pkId);
        assertEquals("Draw", battle.result);
        assertEquals("host1", battle.leaveUser);
        assertEquals(Long.valueOf(300), battle.coins.get("host1")); // the second host's report
        assertEquals(Long.valueOf(80), battle.coins.get(OPPONENT));
        assertEquals("idle", value("pk_request/" + pkId + "/status"));
        assertEquals("LIVE", value("live_status/" + OPPONENT + "/status"));
        // Two seconds later the PK view is gone and the opponent's stream is no longer played.
        LiveScreenHarness.idle(Duration.ofSeconds(2));
        assertEquals(View.GONE, pk.pkContainer.getVisibility());
        assertFalse(ZegoExpressEngine.getEngine().getPlayingStreamIDs().contains(OPPONENT));
    }

    @Test
    public void leavingTheLiveDuringAPkReportsEachHostsOwnCoins() {
        startBattle();
        node().updateChildren(coins(300, 80));
        // Confirming back during a PK ends the live; the backend then holds two result reports,
        // and each host's coins match this host's node, 300 for itself and 80 for the opponent.
        screen.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> harness.backend.battles().get(pkId).results == 2); // finish()'s two reports
        assertEquals(Long.valueOf(300), harness.backend.battles().get(pkId).coins.get("host1"));
        assertEquals(Long.valueOf(80), harness.backend.battles().get(pkId).coins.get(OPPONENT));
    }

    /**
     * The opponent publishes and waits for a random PK, the host joins it; once the host has the
     * server time, the opponent's app puts the host's live node in PK: the round ends 5 minutes
     * from now, and one timer tick later the screen shows the PK.
     */
    private void startBattle() {
        // A second Zego engine acts as the opponent's app: it logs into its own room and publishes
        // under its user id, so the screen has a stream to play.
        ZegoExpressEngine opponent = ZegoExpressEngine.createUserEngine(new IZegoEventHandler() { });
        opponent.loginRoom(OPPONENT, new ZegoUser(OPPONENT));
        opponent.startPublishingStream(OPPONENT);
        pkId = LivePkRandomTest.joinWaitingOpponent(harness, screen);
        // The end time below is computed from the screen's server time, so that time must be known
        // first.
        await(() -> !AppConstants.currentServerTime.isEmpty());
        Map<String, Object> fields = coins(0, 0);
        fields.put("status", "PK");
        fields.put("pk_opponent_userid", OPPONENT);
        fields.put("pk_current_id", pkId);
        // pkDuration minutes after the server time, in milliseconds.
        fields.put("pk_end_time", TimeUtils.toMillis(AppConstants.currentServerTime) + AppConstants.pkDuration * 60_000L);
        fields.put("pk_opponent_user_detail", LivePkRandomTest.opponentDetails("PK"));
        node().updateChildren(fields);
        LiveScreenHarness.idle(Duration.ofSeconds(1));
    }

    /**
     * This host's live node, where the opponent's app writes the PK state and the gift coins.
     */
    private static DatabaseReference node() {
        return FirebaseDatabase.getInstance().getReference("live_status/host1");
    }

    /**
     * Coin fields as seen from this host: its own coins show on the left, the opponent's on the
     * right.
     */
    private static Map<String, Object> coins(long mine, long opponents) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("pk_myside_gift_coins", mine);
        fields.put("pk_opponent_gift_coins", opponents);
        return fields;
    }
}
