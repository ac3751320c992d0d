/*
 * Robolectric tests of the random PK path on the host live screen, plus the helpers that the other
 * PK tests import. A host below Lv3 is refused. Otherwise the PK icon's dialog leads to a matching
 * dialog, and the backend either opens a new waiting PK or merges the host into one where an
 * opponent is waiting. The static helpers drive the main looper without moving its clock: value,
 * set, click and dialog each idle it once, and await idles and sleeps until a condition holds or
 * its time runs out.
 */
package com.evtaza.connectworld.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.evtaza.backend.BackendStub;
import com.evtaza.connectworld.AppConstants;
import com.evtaza.connectworld.dialogfragment.LiveSinglePkMatchingFragment;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The host asks for a random PK (level gate, matching, pkStartAPI, merge). */
@RunWith(RobolectricTestRunner.class)
public class LivePkRandomTest {
    /**
     * The opponent's user id, which the battle test also uses as its stream id and room id.
     */
    static final String OPPONENT = "host2";
    private final LiveScreenHarness harness = new LiveScreenHarness();

    @Before
    public void setUp() throws Exception {
        harness.setUp();
        resetLiveState();
    }

    @After
    public void tearDown() {
        harness.tearDown();
    }

    @Test
    public void hostBelowLv3GetsTheToastAndNoPkDialog() throws Exception {
        // The level is committed before launch, so the screen reads Lv1.
        RuntimeEnvironment.getApplication().getSharedPreferences("milky_user", Context.MODE_PRIVATE)
                .edit().putString("level", "Lv1").commit();
        ZegoHostLiveActivityNew screen = harness.<ZegoHostLiveActivityNew>launch(null).get();
        click(screen.findViewById(R.id.pk_invite_iv));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("lower than Lv3"));
        // No PK choice dialog is added under its tag.
        assertNull(dialog(screen, "ZegoHostLiveActivity"));
    }

    @Test
    public void withNobodyWaitingTheHostOpensAPkAndWaitsUntilItCancels() throws Exception {
        ZegoHostLiveActivityNew screen = harness.<ZegoHostLiveActivityNew>launch(null).get();
        // With nobody waiting, the backend opens pk1 with this host as host1, and the record
        // waits.
        chooseRandomPk(screen);
        await(() -> "waiting".equals(value("pk_request/pk1/status")));
        BackendStub.Battle battle = harness.backend.battles().get("pk1");
        assertEquals("host1", battle.host1);
        assertEquals("waiting", battle.status);
        assertEquals("host1", value("pk_request/pk1/host1"));

        // The same tag now holds the matching dialog, whose negative button cancels: the record
        // goes idle and the backend ends the battle.
        click(dialog(screen, "ZegoHostLiveActivity").requireView().findViewById(R.id.choice_negative));
        await(() -> "idle".equals(value("pk_request/pk1/status")));
        await(() -> "ended".equals(harness.backend.battles().get("pk1").status));
    }

    @Test
    public void aWaitingHostIsJoinedThroughTheMerge() throws Exception {
        ZegoHostLiveActivityNew screen = harness.<ZegoHostLiveActivityNew>launch(null).get();
        // Joining makes this host host2 of the waiting opponent's battle, and no second battle is
        // created.
        String pkId = joinWaitingOpponent(harness, screen);
        BackendStub.Battle battle = harness.backend.battles().get(pkId);
        assertEquals("host1", battle.host2);
        assertEquals(1, harness.backend.battles().size());
        assertEquals("host1", value("pk_request/" + pkId + "/host2"));
        assertEquals("Asha", value("pk_request/" + pkId + "/host2_username"));
    }

    /** The opponent waits for a random PK (its app's record), and the host chooses random PK. */
    static String joinWaitingOpponent(LiveScreenHarness harness, ZegoHostLiveActivityNew screen) {
        // The backend learns of the waiting host first and returns the PK id; the record below is
        // the one the opponent's app would write.
        String pkId = harness.backend.addWaitingHost(OPPONENT, "2");
        Map<String, Object> record = new HashMap<>();
        record.put("host1", OPPONENT);
        record.put("host1_username", "Ravi");
        record.put("host1_user_details", opponentDetails("PK"));
        record.put("invite", "false");
        record.put("status", "waiting");
        set("pk_request/" + pkId, record);
        chooseRandomPk(screen);
        // The join is done once the record turns to accept.
        await(() -> "accept".equals(value("pk_request/" + pkId + "/status")));
        return pkId;
    }

    static void chooseRandomPk(ZegoHostLiveActivityNew screen) {
        click(screen.findViewById(R.id.pk_invite_iv));
        // The negative choice picks random PK, and the dialog under the same tag must then be the
        // matching one.
        click(dialog(screen, "ZegoHostLiveActivity").requireView().findViewById(R.id.choice_negative));
        assertTrue(dialog(screen, "ZegoHostLiveActivity") instanceof LiveSinglePkMatchingFragment);
    }

    /** The opponent as its app describes itself on a PK record or live node. */
    static Map<String, Object> opponentDetails(String status) {
        Map<String, Object> detail = new HashMap<>();
        detail.put("user_id", OPPONENT);
        detail.put("name", "Ravi");
        detail.put("profile_image", "https://img.invalid/ravi.png");
        detail.put("level", "Lv6");
        detail.put("user_type", "2");
        // The caller sets the status, PK for a record or live node in a battle.
        detail.put("status", status);
        return detail;
    }

    /** The process-wide live state a previous test's screen left behind. */
    static void resetLiveState() {
        AppConstants.currentLiveState = "";
        AppConstants.isOneMoreDisabled = false;
        AppConstants.currentServerTime = "";
        // The current PK end time is kept in the activity's companion, so it is reset through it.
        ZegoHostLiveActivityNew.Companion.setCurrentPkEndTime(0);
    }

    /** The value at path in the database stand-in, read without moving the main looper's clock. */
    static Object value(String path) {
        // A one-element array carries the value out of the anonymous listener.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) { value[0] = snapshot.getValue(); }
            @Override public void onCancelled(DatabaseError error) { }
        });
        // Idling delivers the single-value callback; null comes back if it was not delivered or if
        // the node is missing.
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    static void set(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        // Idling lets the listeners, the screen's among them, react before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View view) {
        // performClick returns true only when a click listener ran, so a view without one fails
        // the test.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment dialog(ZegoHostLiveActivityNew screen, String tag) {
        // Idling first commits pending fragment transactions, so a dialog just shown is found;
        // null means no fragment has that tag.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Runs the main looper (without moving its clock) until the backend and database have answered. */
    static void await(BooleanSupplier done) {
        await(done, 15);
    }

    static void await(BooleanSupplier done, int seconds) {
        // seconds times 50 tries with a 20 ms sleep each: 15 gives 750 tries, about 15 s of real
        // time plus the idling.
        for (int i = 0; i < seconds * 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after each idle, so one that is already met returns on the
            // first pass.
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }
}
