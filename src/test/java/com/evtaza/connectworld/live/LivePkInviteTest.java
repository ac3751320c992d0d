/*
 * Robolectric tests of PK invites on the host live screen, in both directions. Outgoing invites go
 * through the PK icon's friends choice and its host list, and the test then plays the invited host
 * by writing its answer. Incoming invites are written by invitedByOpponent into this host's detail
 * and list nodes, as the opponent's app would write them. The screen shows them in its incoming
 * list or, for a one-more round, in an Invite dialog. Under pk-invite-details and pk-invite-list
 * the paths run invitee first, then inviter.
 */
package com.evtaza.connectworld.live;

import static com.evtaza.connectworld.live.LivePkRandomTest.OPPONENT;
import static com.evtaza.connectworld.live.LivePkRandomTest.await;
import static com.evtaza.connectworld.live.LivePkRandomTest.click;
import static com.evtaza.connectworld.live.LivePkRandomTest.dialog;
import static com.evtaza.connectworld.live.LivePkRandomTest.set;
import static com.evtaza.connectworld.live.LivePkRandomTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evtaza.connectworld.AppConstants;
import com.evtaza.connectworld.utils.TimeUtils;
import com.evtaza.connectworld.zego.view.activity.ZegoHostLiveActivityNew;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.milky.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** PK invites between hosts, sent by this host or by the other (its app's writes). */
@RunWith(RobolectricTestRunner.class)
public class LivePkInviteTest {
    /**
     * Invites to this host from the opponent; the detail node holds the status, the PK id and the
     * time.
     */
    private static final String MY_INVITES = "pk_invite/pk-invite-details/host1/" + OPPONENT;
    /**
     * The list entry for the same invite, with the inviter's name and the one-more flag.
     */
    private static final String MY_INVITE_LIST = "pk_invite/pk-invite-list/host1/" + OPPONENT;
    private final LiveScreenHarness harness = new LiveScreenHarness();
    private ZegoHostLiveActivityNew screen;

    @Before
    public void setUp() throws Exception {
        harness.setUp();
        LivePkRandomTest.resetLiveState();
        screen = harness.<ZegoHostLiveActivityNew>launch(null).get();
    }

    @After
    public void tearDown() {
        harness.tearDown();
    }

    @Test
    public void anInviteToALiveHostExpiresUnansweredAndASecondOneIsAccepted() {
        Map<String, Object> live = new HashMap<>(); // the opponent's live node, as its app starts it
        live.put("status", "LIVE");
        live.put("count", 0);
        live.put("pk_opponent_userid", "0");
        set("live_status/" + OPPONENT, live);
        // The first invite gets PK id pk1; the invitee's list shows this host's name and the
        // backend records the battle as an invite.
        inviteTheListedHost();
        String sent = "pk_invite/pk-invite-details/" + OPPONENT + "/host1";
        assertEquals("pk1", value(sent + "/pk_id"));
        assertEquals("Asha", value("pk_invite/pk-invite-list/" + OPPONENT + "/host1/name"));
        assertTrue(harness.backend.battles().get("pk1").invite);

        // Nobody answers, so the invite turns pk_missed; await gets 30 s here instead of its
        // default 15.
        await(() -> "pk_missed".equals(value(sent + "/status")), 30);
        assertEquals("Host not accepted the invite", ShadowToast.getTextOfLatestToast());

        // A second invite gets pk2.
        inviteTheListedHost();
        set(sent + "/status", "pk_accept"); // the opponent accepts
        // Accepting moves the PK record to accept with the opponent as host2, and then both live
        // nodes go into PK.
        assertEquals("accept", value("pk_request/pk2/status"));
        assertEquals(OPPONENT, value("pk_request/pk2/host2"));
        await(() -> "pk2".equals(value("live_status/" + OPPONENT + "/pk_current_id")));
        assertEquals("PK", value("live_status/host1/status"));
    }

    @Test
    public void anIncomingInviteIsListedAndAcceptedWhichClearsBothInviteNodes() {
        // Records every status the inviter would see, because the detail node is removed right
        // after the accept and a later read would find nothing.
        List<Object> seenByInviter = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference(MY_INVITES + "/status").addValueEventListener(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) { seenByInviter.add(snapshot.getValue()); }
            @Override public void onCancelled(DatabaseError error) { }
        });
        invitedByOpponent(false);
        // The incoming count and the list both show the single invite.
        assertEquals("1", screen.getBinding().incomingLayout.liveCallCountTxt.getText().toString());
        RecyclerView list = screen.getBinding().incomingLayout.liveIncomingRecyclerView;
        assertTrue(LiveScreenHarness.visibleTexts(list).contains("Ravi"));

        // Accepting from the list writes pk_accept for the inviter, then clears both of this
        // host's invite nodes and hides the list.
        click(list.getChildAt(0).findViewById(R.id.call_accept));
        assertTrue(seenByInviter.toString(), seenByInviter.contains("pk_accept"));
        assertNull(value("pk_invite/pk-invite-details/host1"));
        assertNull(value("pk_invite/pk-invite-list/host1"));
        assertEquals(View.GONE, screen.getBinding().incomingLayout.liveCallListConstraint.getVisibility());
    }

    @Test
    public void anIncomingOneMoreInviteIsRejectedWhichClearsBothInviteNodes() {
        invitedByOpponent(true);
        // A one-more invite opens the Invite dialog instead of the incoming list.
        Fragment oneMore = dialog(screen, "Invite");
        assertTrue(LiveScreenHarness.visibleTexts(oneMore.requireView()).contains("Ravi"));
        // Rejecting clears both nodes and dismisses the dialog.
        click(oneMore.requireView().findViewById(R.id.choice_negative));
        assertNull(value(MY_INVITES));
        assertNull(value(MY_INVITE_LIST));
        assertNull(dialog(screen, "Invite"));
    }

    /** Opens the friends' PK dialog, which lists the live hosts, and invites the first. */
    private void inviteTheListedHost() {
        // The PK icon opens the choice dialog, whose positive button picks the friends' PK.
        click(screen.findViewById(R.id.pk_invite_iv));
        click(dialog(screen, "ZegoHostLiveActivity").requireView().findViewById(R.id.choice_positive));
        View invite = dialog(screen, "Zegohost").requireView();
        LiveScreenHarness.idle(Duration.ofMillis(100)); // a layout pass
        // Only the opponent is live, so it is the single host listed.
        assertEquals(List.of(OPPONENT), LiveScreenHarness.visibleTexts(invite.findViewById(R.id.pk_invite_hosts)));
        click(invite.findViewById(R.id.pk_invite_send));
        // Sending writes pk_request into the invitee's detail node.
        await(() -> "pk_request".equals(value("pk_invite/pk-invite-details/" + OPPONENT + "/host1/status")));
    }

    /** The opponent's app invites this host to pk1 (to one more round of it when oneMore). */
    public static void invitedByOpponent(boolean oneMore) {
        // Local UTC milliseconds corrected by the app's server time offset; the same value goes
        // into both nodes.
        long now = TimeUtils.currentUtcTimeMillis() - AppConstants.serverTimeOffset;
        Map<String, Object> detail = new HashMap<>();
        detail.put("status", "pk_request");
        detail.put("pk_id", "pk1");
        detail.put("pk_time", now);
        detail.put("invite_type", 0);
        set(MY_INVITES, detail);
        Map<String, Object> entry = new HashMap<>();
        entry.put("invitelog_userid", OPPONENT);
        entry.put("name", "Ravi");
        entry.put("profile", "https://img.invalid/ravi.png");
        entry.put("pk_id", "pk1");
        entry.put("pk_time", now);
        entry.put("utc_time", true);
        entry.put("pk_is_one_more", oneMore);
        set(MY_INVITE_LIST, entry);
        LiveScreenHarness.idle(Duration.ofMillis(100)); // a layout pass
    }
}
