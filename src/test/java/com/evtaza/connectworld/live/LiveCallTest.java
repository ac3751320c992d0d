/*
 * Robolectric tests of the call flow around the host's live screen. A caller is simulated by
 * writing a call log and a call-list entry to Firebase, which makes the screen list the request.
 * Accepting it starts ZegoOnGoingActivity, whose per-second timer charges the balance, shows
 * warnings and ends the call. The helpers chain acceptedCall, accept and callRequest to reach the
 * started intent. connect builds the call screen and has a second Zego engine publish in the room.
 * declineEachRequest and row are static so that other test classes reuse them.
 */
package com.evtaza.connectworld.live;

import static com.evtaza.connectworld.live.LivePkRandomTest.click;
import static com.evtaza.connectworld.live.LivePkRandomTest.dialog;
import static com.evtaza.connectworld.live.LiveScreenHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtaza.connectworld.AppConstants;
import com.evtaza.connectworld.model.CallDetailsModel;
import com.evtaza.connectworld.utils.TimeUtils;
import com.evtaza.connectworld.zego.view.activity.ZegoHostLiveActivityNew;
import com.evtaza.connectworld.zego.view.activity.ZegoOnGoingActivity;
import com.google.firebase.database.FirebaseDatabase;
import com.milky.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Locale;
import java.util.Map;

import im.zego.zegoexpress.ZegoExpressEngine;
import im.zego.zegoexpress.entity.ZegoUser;

/**
 * A viewer's call request on the live screen, accepted or declined, and the call
 * screen it opens (its timers run on real time: a second is a second here).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveCallTest {
    /**
     * Call logs sit under this prefix, then the callee id, then the log key, as in LOGS +
     * "host1/log1/status".
     */
    private static final String LOGS = AppConstants.CALL_DB + "/calllog_detail_v4/";
    /**
     * Supplies the stubbed backend, Firebase and Zego; setUp and tearDown bracket every test with
     * it.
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
    public void callRequestShowsAndAcceptingOpensTheCallScreen() throws Exception {
        // Rate 10 against a balance of 400 pays for 40 seconds, so the call cannot end while this
        // test checks it.
        Intent call = acceptedCall("paid", 10, 400);
        assertEquals(ZegoOnGoingActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("Ravi", ((CallDetailsModel) call.getSerializableExtra("model")).from_user_name);
        // Accepting logs the host into the room named by the entry's call_log_id, "room-" plus the
        // log key.
        assertTrue(ZegoExpressEngine.getRoomUserIDs("room-log1").contains("host1"));
        assertTrue(harness.backend.calls().containsKey("room-log1"));
        // Accepting moves the log's status from call_initiate to call_accept.
        assertEquals("call_accept", LiveScreenHarness.read(LOGS + "host1/log1/status"));
    }

    /** Decline on each kind of row; the PK decline frees the host's own PK invite at once. */
    @Test
    public void decliningACallAPkInviteAndACoHostInviteMarksEachAndDropsItsRow() throws Exception {
        // The explicit type argument is needed because launch is generic and its result is used as
        // the live screen.
        ZegoHostLiveActivityNew live = harness.<ZegoHostLiveActivityNew>launch(null).get();
        declineEachRequest(live);
        // After the declines, the host opens its own PK invite; the dialog tagged "Zegohost" must
        // appear, so the declined PK invite no longer blocks it.
        click(live.findViewById(R.id.pk_invite_iv));
        click(dialog(live, "ZegoHostLiveActivity").requireView().findViewById(R.id.choice_positive));
        assertNotNull(dialog(live, "Zegohost"));
    }

    /** A viewer's call, host2's PK invite and cohost5's co-host invite to the live screen, each declined. */
    public static void declineEachRequest(Activity live) {
        RecyclerView incoming = callRequest(live, "log1", "paid", 10, 400);
        // Adds host2's PK invite, as the javadoc states, as the second row.
        LivePkInviteTest.invitedByOpponent(false);
        String coHost = AppConstants.SUB_COHOST_DB + "/sub-cohost-invite-details/host1/cohost5/status";
        FirebaseDatabase.getInstance().getReference(coHost).setValue("request");
        FirebaseDatabase.getInstance().getReference(AppConstants.SUB_COHOST_DB + "/sub-cohost-invite-list/host1/cohost5")
                .setValue(Map.of("invitelog_userid", "cohost5", "name", "Meera", "time", System.currentTimeMillis()));
        // Gives the Firebase listeners time to fill the incoming list.
        LiveScreenHarness.idle(Duration.ofMillis(200));
        // Three rows are expected: the call, the PK invite and the co-host invite.
        assertEquals(3, incoming.getAdapter().getItemCount());
        // The first row is declined each time, so the count goes 3, 2, 1, 0. The status checks
        // after the loop confirm that each kind was marked whatever order the rows were in.
        for (int left = 2; left >= 0; left--) {
            row(incoming).findViewById(R.id.call_decline).performClick();
            LiveScreenHarness.idle(Duration.ofMillis(100));
            assertEquals(left, incoming.getAdapter().getItemCount());
        }
        assertEquals("call_decline", LiveScreenHarness.read(LOGS + "host1/log1/status"));
        assertEquals("pk_missed", LiveScreenHarness.read("pk_invite/pk-invite-details/host1/host2/status"));
        assertEquals("missed", LiveScreenHarness.read(coHost));
        // The list container hides once no request is left.
        assertEquals(View.GONE, live.findViewById(R.id.callListConstraint).getVisibility());
    }

    /** The host's side: the caller's balance (the call log's) runs out; the caller ends; back live. */
    @Test
    public void paidCallChargesEachSecondUntilTheBalanceCannotPayOne() throws Exception {
        // Rate 10 against a balance of 40 in the call log gives exactly four paid seconds.
        ZegoOnGoingActivity call = connect(acceptedCall("paid", 10, 40), "viewer7", "room-log1");
        waitFor(() -> call.duration >= 1);
        // The timer may already read 2 or 3 s, since real time passes between the wait and this
        // read.
        assertTrue(text(call, R.id.call_timer_text).matches("00:0[1-3]"));
        // After n ticks the balance is 40 - 10n; at n = 1 it is 30, and the warning reads "Call
        // ends in 3s" (30 / 10).
        int left = 40 - 10 * call.duration;
        assertEquals("" + left, text(call, R.id.balance_text));
        assertEquals("Call ends in " + left / 10 + "s", text(call, R.id.call_end_warning_text));
        // The host's side ends once the balance cannot pay another second: four ticks, balance 0.
        waitFor(() -> call.isHostCallEnd);
        assertEquals("0", text(call, R.id.balance_text));
        assertEquals(4, call.duration);

        // The caller ends the call by writing call_end, and the call screen then starts the live
        // screen again.
        FirebaseDatabase.getInstance().getReference(LOGS + "host1/log1/status").setValue("call_end");
        waitFor(() -> shadowOf(call).peekNextStartedActivity() != null);
        Activity live = harness.launch(shadowOf(call).getNextStartedActivity()).get();
        // The summary line shows duration 00:00:04 and 4 × 10 = 40 diamonds spent.
        assertTrue(LiveScreenHarness.visibleTexts(live.getWindow().getDecorView()).contains(
                "Last call with Ravi\nDuration: 00:00:04\nDiamonds spent: 40\nGifts received: 0"));
    }

    /** The caller's side: its own balance is written back each second; it hangs up when out. */
    @Test
    public void callersBalanceIsWrittenBackAndTheCallerHangsUpWhenOut() throws Exception {
        // The caller's own balance is in the "diamond" preference; 20 at rate 10 pays for two
        // seconds.
        prefs("diamond", "20");
        ZegoOnGoingActivity call = connect(outgoingCall("paid"), "host9", "room-log2");
        waitFor(() -> call.duration >= 1);
        // For example, after one tick the written-back balance is "10".
        String left = "" + (20 - 10 * call.duration);
        assertEquals(left, prefs("diamond"));
        assertEquals(left, text(call, R.id.balance_text));
        waitFor(call::isFinishing);
        assertEquals("0", prefs("diamond"));
        // The log gets low_coin set, and diamond_spent equals the whole starting balance of 20.
        assertEquals(Boolean.TRUE, LiveScreenHarness.read(LOGS + "host9/log2/low_coin"));
        assertEquals("20", LiveScreenHarness.read(LOGS + "host9/log2/diamond_spent"));
    }

    @Test
    public void freeCallWarnsTheCallerAndEndsAtTheFreeTime() throws Exception {
        // On a free call the balance text shows the "card" preference instead of diamonds.
        prefs("card", "3");
        ZegoOnGoingActivity call = connect(outgoingCall("free"), "host9", "room-log2");
        // Jumping to 57 s puts the call three seconds before the 60 s free limit checked below.
        call.duration = 57; // the call has run 57 s
        waitFor(() -> call.duration >= 58);
        assertEquals("3", text(call, R.id.balance_text));
        // The expected text is computed from the current duration, because another tick may pass
        // before the read; at 58 it is "Call ends in 2s".
        assertEquals("Call ends in " + (60 - call.duration) + "s", text(call, R.id.call_end_warning_text));
        waitFor(call::isFinishing);
        // The free call is logged at exactly 60 s with nothing spent.
        assertEquals(60L, LiveScreenHarness.read(LOGS + "host9/log2/duration"));
        assertEquals("0", LiveScreenHarness.read(LOGS + "host9/log2/diamond_spent"));
    }

    @Test
    public void rewardBonusIsPaidAtTheRewardTime() throws Exception {
        prefs("bonus_diamond", "50");
        ZegoOnGoingActivity call = connect(acceptedCall("paid", 10, 100_000), "viewer7", "room-log1");
        // One tick short of 300 s, so the next tick reaches the reward time without waiting five
        // minutes.
        call.duration = 299; // the call has run 299 s
        waitFor(() -> harness.backend.diamonds("host1") == 50);
        // The local diamond balance must read 550 once the 50 bonus is added.
        waitFor(() -> "550".equals(prefs("diamond")));
        assertEquals(View.GONE, call.findViewById(R.id.reward_pending_time_txt).getVisibility());
        // Hangs up the call, whose balance of 100 000 at rate 10 would otherwise last 10 000 s.
        call.findViewById(R.id.hang_up_button).performClick();
    }

    /**
     * Back from a call hung up on the call screen, the live screen goes on with the same
     * live (node, audience, backend session) and lists the next call request; a fresh launch had
     * cleared the previous live.
     */
    @Test
    public void hangingUpGoesBackToTheSameLiveWhichListsTheNextCall() throws Exception {
        // A stale audience entry that a fresh launch must clear, as the check at 648 shows.
        FirebaseDatabase.getInstance().getReference("live_users/host1/old").setValue("gone");
        ActivityController<Activity> first = harness.launch(null);
        waitFor(() -> "LIVE".equals(LiveScreenHarness.read("live_status/host1/status")));
        assertNull(LiveScreenHarness.read("live_users/host1/old"));
        // Audience state that the return from the call must keep, as the checks at 662 and 663
        // show.
        FirebaseDatabase.getInstance().getReference("live_status/host1/count").setValue(2);
        FirebaseDatabase.getInstance().getReference("live_users/host1/viewer3").setValue("Mira");
        // Kept so the return can be shown to reuse the same live_id.
        Object liveId = LiveScreenHarness.read("live_status/host1/live_id");
        Intent accepted = accept(first.get(), "log1", "free", 0, 0);
        // The first live screen is destroyed, so the screen after the call is a new instance built
        // only from the call screen's intent.
        first.pause().stop().destroy();
        ZegoOnGoingActivity call = connect(accepted, "viewer7", "room-log1");
        call.findViewById(R.id.hang_up_button).performClick();
        Locale.setDefault(new Locale("tr", "TR")); // a Turkish phone: the restart status is still "live"
        Intent back = shadowOf(call).getNextStartedActivity();
        // setup runs the activity through create, start and resume with the call screen's intent.
        Activity live = Robolectric.buildActivity(ZegoHostLiveActivityNew.class, back).setup().get();
        waitFor(() -> "LIVE".equals(LiveScreenHarness.read("live_status/host1/status")));
        assertEquals("live", ((ZegoHostLiveActivityNew) live).liveEndStatus);
        assertEquals(liveId, LiveScreenHarness.read("live_status/host1/live_id"));
        assertEquals(2L, LiveScreenHarness.read("live_status/host1/count"));
        assertEquals("Mira", LiveScreenHarness.read("live_users/host1/viewer3"));
        // Still one backend session: the return resumed the live and did not open another.
        assertEquals(1, harness.backend.sessions().size());
        // Two string resources joined by a newline: the last-call line with Ravi, the formatted
        // duration and two zeros, then the card line.
        assertTrue(LiveScreenHarness.visibleTexts(live.getWindow().getDecorView()).contains(live.getString(
                R.string.chat_last_call, "Ravi", TimeUtils.formatDuration(call.duration), "0", "0") + "\n" + live.getString(R.string.chat_last_call_card)));
        // The same caller calls again with log2, and the resumed screen must accept it too.
        Intent next = accept(live, "log2", "paid", 10, 400); // the caller calls again
        assertEquals(ZegoOnGoingActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The live screen, a viewer's call request to it, accepted: the intent the screen starts. */
    private Intent acceptedCall(String service, int rate, int diamond) throws Exception {
        // Each use launches a fresh live screen.
        return accept(harness.launch(null).get(), "log1", service, rate, diamond);
    }

    /** A viewer's call request to the live screen, accepted: the intent the screen starts. */
    private static Intent accept(Activity live, String log, String service, int rate, int diamond) {
        RecyclerView incoming = callRequest(live, log, service, rate, diamond);
        // The request badge counts this one request.
        assertEquals("1", text(live, R.id.live_call_countTxt));
        assertEquals("Ravi", ((TextView) row(incoming).findViewById(R.id.call_name)).getText().toString());
        row(incoming).findViewById(R.id.call_accept).performClick();
        // peekNextStartedActivity only looks; getNextStartedActivity then takes the intent off the
        // queue.
        waitFor(() -> shadowOf(live).peekNextStartedActivity() != null);
        return shadowOf(live).getNextStartedActivity();
    }

    /** As the caller: the call log (key log, its terms, call_initiate), then the entry in the host's call list. */
    private static RecyclerView callRequest(Activity live, String log, String service, int rate, int diamond) {
        // The log is written first in call_initiate status with its terms, then the list entry
        // that points at it.
        FirebaseDatabase.getInstance().getReference(LOGS + "host1/" + log).setValue(Map.of(
                "status", "call_initiate", "call_service", service, "call_rate", rate, "diamond", diamond));
        // The entry links to the log through call_log_key and to the room through call_log_id,
        // "room-" plus the log key.
        FirebaseDatabase.getInstance().getReference(AppConstants.CALL_DB + "/call_list_v4/host1/viewer7").setValue(Map.of(
                "call_log_id", "room-" + log, "call_log_key", log, "from_user_id", "viewer7", "from_user_name", "Ravi",
                "to_user_id", "host1", "call_time", System.currentTimeMillis(), "utc_time", false));
        LiveScreenHarness.idle(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, live.findViewById(R.id.callListConstraint).getVisibility());
        return live.findViewById(R.id.live_incoming_recyclerView);
    }

    /** This user (host1) calling host9, who took the call: the caller's outgoing screen's intent. */
    private static Intent outgoingCall(String service) {
        // The callee's log already reads call_accept, because host9 has taken the call.
        FirebaseDatabase.getInstance().getReference(LOGS + "host9/log2").setValue(Map.of(
                "status", "call_accept", "call_service", service, "call_rate", 10));
        CallDetailsModel model = new CallDetailsModel();
        model.call_log_id = "room-log2";
        model.call_log_key = "log2";
        model.from_user_id = "host1";
        model.to_user_id = "host9";
        // The model travels as the "model" extra, which the screen reads back as a
        // CallDetailsModel.
        return new Intent(RuntimeEnvironment.getApplication(), ZegoOnGoingActivity.class).putExtra("model", model);
    }

    /** The call screen, and the other party publishing in the call's room. */
    private static ZegoOnGoingActivity connect(Intent intent, String other, String room) throws Exception {
        ZegoOnGoingActivity call = Robolectric.buildActivity(ZegoOnGoingActivity.class, intent).setup().get();
        // A second engine stands for the other party; its stream in the room is what lets the call
        // screen set startTime.
        ZegoExpressEngine party = ZegoExpressEngine.createUserEngine(null);
        party.loginRoom(room, new ZegoUser(other));
        party.startPublishingStream(other + "-stream");
        waitFor(() -> call.startTime > 0);
        return call;
    }

    /**
     * A RecyclerView only creates row views during layout, so the list is measured at exactly 1000
     * × 400 px and laid out before its first child, the top row, is returned.
     */
    static View row(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 400);
        return list.getChildAt(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String prefs(String key) {
        // Reads the "milky_user" file with mode 0 (private); returns null when the key is absent.
        return RuntimeEnvironment.getApplication().getSharedPreferences("milky_user", 0).getString(key, null);
    }

    private static void prefs(String key, String value) {
        // commit writes synchronously, so the screen sees the value as soon as it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("milky_user", 0).edit().putString(key, value).commit();
    }
}
