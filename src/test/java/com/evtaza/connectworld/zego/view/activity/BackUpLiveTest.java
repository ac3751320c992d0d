/*
 * Drives ZegoHostLiveActivity_BackUp under Robolectric, with a LiveScreenHarness set up and torn
 * down around each test, and checks both the screen's views and what it writes to the realtime
 * database. Every test opens the screen through start, which builds the activity from an intent
 * and then calls settle. settle interleaves real sleeps with main-looper idling, so that database
 * answers from other threads reach the screen. Tests act as viewers or the server by writing nodes
 * through db and line, then check the results with read, visibleTexts and row. BackUpPkTest reuses
 * start, settle and db.
 */
package com.evtaza.connectworld.zego.view.activity;

import static com.evtaza.connectworld.live.LiveScreenHarness.read;
import static com.evtaza.connectworld.live.LiveScreenHarness.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtaza.connectworld.AppConstants;
import com.evtaza.connectworld.live.LiveScreenHarness;
import com.evtaza.connectworld.roomdb.db.AppDB;
import com.evtaza.zegoexpress.ExpressManager;
import com.faceunity.core.faceunity.FUAIKit;
import com.google.firebase.database.DatabaseReference;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import im.zego.zegoexpress.ZegoExpressEngine;

/** ZegoHostLiveActivity_BackUp started by intent: going live, chat, audience, gifts, beauty, its live node. */
@RunWith(RobolectricTestRunner.class)
public class BackUpLiveTest {
    /**
     * A new harness comes with each test instance, and its backend records the sessions the screen
     * opens.
     */
    private final LiveScreenHarness harness = new LiveScreenHarness();

    @Before
    public void setUp() throws Exception {
        // These statics outlive a single test. Clearing the live state and the cached Room
        // instance before the harness starts means each test begins empty, and mutedUsers later
        // reads whatever instance gets set during this test.
        AppConstants.currentLiveState = "";
        AppDB.dbinstance = null;
        harness.setUp();
    }

    @After
    public void tearDown() {
        harness.tearDown();
    }

    @Test
    public void goesLive() throws Exception {
        // start has already settled when it returns, so the session and the status node must both
        // be written by then.
        start(null);
        assertEquals(1, harness.backend.sessions().size());
        assertEquals("LIVE", read("live_status/host1/status"));
        // read returns the chat node as a map. Its string form lists the fields of every pushed
        // line, so a substring check finds a type-101 line without knowing its push key.
        assertTrue(String.valueOf(read("realtime_chat/host1")).contains("type=101"));
    }

    @Test
    public void showsViewersLinesAndSendsTheHostsOwn() throws Exception {
        ZegoHostLiveActivity_BackUp screen = start(null).get();
        // A viewer line that mixes text, symbols and digits. The assertion below expects the
        // digits to be dropped and everything else kept.
        db("realtime_chat/host1").push().setValue(line("1", "viewer1", "Ravi", "hi ♥ @Asha call 98765"));
        settle();
        screen.binding.singleLiveBottomLayout.chatButton.performClick();
        // Idling lets the chat sheet fragment attach; requireView throws if it is not yet added.
        LiveScreenHarness.idle(Duration.ofMillis(300));
        View sheet = screen.bottomChatDialogFragment.requireView();
        ((TextView) sheet.findViewById(R.id.bottom_chat_input)).setText("welcome 2 all");
        sheet.findViewById(R.id.bottom_chat_send).performClick();
        settle();
        String chat = visibleTexts(screen.binding.chatRecycler).toString();
        // Digits are stripped from shown lines. The viewer's "call 98765" shows as "call ", and
        // the host's "welcome 2 all" shows as "welcome  all" with two spaces.
        assertTrue(chat, chat.contains("hi ♥ @Asha call ") && !chat.contains("98765"));
        assertTrue(chat, chat.contains("welcome  all"));
    }

    @Test
    public void mutesUnmutesAndKicksAViewer() throws Exception {
        ZegoHostLiveActivity_BackUp screen = start(null).get();
        // The count is set before the lines, so the member count reads 1 before the kick.
        db("live_status/host1/count").setValue(1);
        // An entrance line with an empty message, then a chat line "hello" that profileAction and
        // the kick button locate by its text.
        db("realtime_chat/host1").push().setValue(line("4", "viewer1", "Ravi", ""));
        db("realtime_chat/host1").push().setValue(line("1", "viewer1", "Ravi", "hello"));
        settle();
        assertEquals("Ravi Enter the Room", screen.binding.memberStatus.getText().toString());
        assertEquals("1", screen.binding.memberCount.getText().toString());
        // mutedUsers joins ids with no separator, so one muted viewer gives exactly "viewer1" and
        // none gives an empty string.
        profileAction(screen, R.id.profile_mute);
        assertEquals("viewer1", mutedUsers());
        profileAction(screen, R.id.profile_unmute);
        assertEquals("", mutedUsers());
        // The kick button sits on the chat row itself, not on the profile card.
        row(screen.binding.chatRecycler, "hello").findViewById(R.id.chat_kick).performClick();
        settle();
        String store = String.valueOf(read("realtime_chat/host1"));
        // Kicking viewer1 must leave lines of types 103, 104 and 7 for that user in the chat node.
        for (String type : new String[]{"103", "104", "7"}) assertTrue(type, store.contains("type=" + type + ", user_id=viewer1"));
        // The kick lowers the shown count from 1 to 0.
        assertEquals("0", screen.binding.memberCount.getText().toString());
    }

    @Test
    public void premiumViewersRowFollowsItsNodeAndARankedEntranceShowsItsBanner() throws Exception {
        ZegoHostLiveActivity_BackUp screen = start(null).get();
        Map<String, Object> premium = new HashMap<>();
        premium.put("user_id", "viewer2");
        premium.put("name", "Kiran");
        premium.put("level", "Lv9");
        // Writing the premium node alone adds the row; the row follows this node and not the chat.
        db("premium_users/host1/viewer2").setValue(premium);
        settle();
        assertTrue(visibleTexts(screen.binding.premiumUserRecycler).contains("Lv9"));
        // A ranked viewer's entrance banner shows on its own row, then goes; the premium row stays.
        Map<String, Object> entering = line("4", "viewer3", "Kabir", "");
        // Overrides line's default Lv3, so the banner reads "Lv7 …".
        entering.put("level", "Lv7");
        db("realtime_chat/host1").push().setValue(entering);
        settle();
        assertEquals(List.of("Lv7 Kabir joined"), visibleTexts(screen.binding.premiumRecycler));
        assertTrue(visibleTexts(screen.binding.premiumUserRecycler).contains("Lv9"));
        // Three seconds of looper time is enough for the banner to be cleared.
        LiveScreenHarness.idle(Duration.ofSeconds(3));
        assertEquals(List.of(), visibleTexts(screen.binding.premiumRecycler));
        // Tapping the premium row opens the same profile dialog used for chat lines, filled from
        // the node's fields.
        row(screen.binding.premiumUserRecycler, "Lv9").performClick();
        settle();
        assertTrue(visibleTexts(screen.getLiveUserProfileDialog().requireView()).contains("Kiran"));
        // Removing the node removes the row.
        db("premium_users/host1/viewer2").removeValue();
        settle();
        assertFalse(visibleTexts(screen.binding.premiumUserRecycler).contains("Lv9"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void giftPanelOpensAndAViewersGiftPlaysOverTheScreen() throws Exception {
        ZegoHostLiveActivity_BackUp screen = start(null).get();
        // The resting position before the panel first opens.
        float below = screen.binding.giftControlLayout.getY();
        screen.binding.singleLiveBottomLayout.giftButton.performClick();
        LiveScreenHarness.idle(Duration.ofMillis(300));
        assertTrue(screen.giftDialogFragment.isAdded());
        // The gift control goes up over the panel, still on screen, and stays there on the next open.
        float above = screen.binding.giftControlLayout.getY();
        // Higher on screen means a smaller y. The value must also stay at or above 0.
        assertTrue(above + " from " + below, above >= 0 && above < below);
        // The panel's recipient is the host itself.
        assertEquals("host1", screen.giftDialogFragment.getUserBean().getUser_id());
        Map<String, Object> gift = new HashMap<>();
        gift.put("name", "Crown");
        gift.put("animation", true);
        gift.put("animationType", "svga");
        gift.put("animation_file", "https://cdn.invalid/crown.svga");
        Map<String, Object> line = line("2", "viewer1", "Ravi", "Crown");
        line.put("gift", gift);
        db("realtime_chat/host1").push().setValue(line);
        // Only 200 ms of looper time passes, with no settle, so the overlay is checked while it
        // still plays.
        LiveScreenHarness.idle(Duration.ofMillis(200));
        assertTrue(visibleTexts(screen.binding.giftControlLayout).toString().contains("Crown"));
        assertEquals(View.VISIBLE, screen.binding.constraintgift.getVisibility());
        // An incoming gift closes the open panel.
        assertFalse(screen.giftDialogFragment.isAdded());
        LiveScreenHarness.idle(Duration.ofSeconds(2));
        assertEquals(View.GONE, screen.binding.constraintgift.getVisibility());
        above = screen.binding.giftControlLayout.getY(); // higher by the row of the gift
        screen.binding.singleLiveBottomLayout.giftButton.performClick();
        LiveScreenHarness.idle(Duration.ofMillis(300));
        // A delta of 0 means the second open must put the control at exactly the same y.
        assertEquals(above, screen.binding.giftControlLayout.getY(), 0f);
    }

    @Test
    public void beautyButtonOpensAndClosesThePanel() throws Exception {
        ZegoHostLiveActivity_BackUp screen = start(null).get();
        screen.binding.singleLiveBottomLayout.beautyButton.performClick();
        assertEquals(View.VISIBLE, screen.binding.fuBeautyControl.getVisibility());
        // The button's selected state follows the open panel.
        assertTrue(screen.binding.singleLiveBottomLayout.beautyButton.isSelected());
        screen.binding.singleLiveBottomLayout.beautyButton.performClick();
        assertEquals(View.GONE, screen.binding.fuBeautyControl.getVisibility());
    }

    @Test
    public void liveNodeStatusDrivesCountAndFixNow() throws Exception {
        ZegoHostLiveActivity_BackUp screen = start(null).get();
        Map<String, Object> node = new HashMap<>();
        node.put("status", "BUSY");
        node.put("count", 3);
        // updateChildren merges status and count into the node and leaves its other children as
        // they are.
        db("live_status/host1").updateChildren(node);
        settle();
        assertEquals("3", screen.binding.memberCount.getText().toString());
        // With a status of BUSY, the fixNow button appears.
        assertEquals(View.VISIBLE, screen.binding.fixNow.getVisibility());
        screen.binding.fixNow.performClick();
        settle();
        // fixNow writes LIVE back, and hides itself once that status comes back through the node.
        assertEquals("LIVE", read("live_status/host1/status"));
        assertEquals(View.GONE, screen.binding.fixNow.getVisibility());
    }

    @Test
    public void faceNotDetectedCountsDownThenLeaves() throws Exception {
        ZegoHostLiveActivity_BackUp screen = start(null).get();
        // FUAIKit's tracked face count drives the face countdown. 0 means no face.
        FUAIKit.setTrackedFaces(0);
        LiveScreenHarness.idle(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, screen.binding.facedetectingLayout.getVisibility());
        // After 10 s of looper time with no face, the text shows 49 seconds left.
        assertEquals("We can't detect your face. Closing in 49 secs", screen.binding.facdetectionTextview.getText().toString());
        FUAIKit.setTrackedFaces(1);
        // With a face back, 61 s passes, longer than the countdown, without the screen closing.
        LiveScreenHarness.idle(Duration.ofSeconds(61));
        assertEquals(View.GONE, screen.binding.facedetectingLayout.getVisibility());
        assertFalse(screen.isFinishing());
        FUAIKit.setTrackedFaces(0);
        // A second stretch with no face runs the countdown out. The screen finishes, sets the
        // status to ONLINE and closes the session at index 1.
        LiveScreenHarness.idle(Duration.ofSeconds(61));
        settle();
        assertTrue(screen.isFinishing());
        assertEquals("ONLINE", read("live_status/host1/status"));
        assertFalse(harness.backend.sessions().get(1).isOpen());
    }

    @Test
    public void endLiveClosesTheSessionAndItsFaceCountdown() throws Exception {
        // The controller is kept so this screen can be destroyed before the second start.
        ActivityController<ZegoHostLiveActivity_BackUp> ended = start(null);
        ZegoHostLiveActivity_BackUp screen = ended.get();
        FUAIKit.setTrackedFaces(0); // the face countdown runs when the live is ended
        // Eight seconds with no face, so the countdown is running when the live is ended.
        LiveScreenHarness.idle(Duration.ofSeconds(8));
        // The menu opens an AlertDialog, and its positive button ends the live.
        screen.binding.liveMenuButton.performClick();
        LiveScreenHarness.idle(Duration.ofMillis(100));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(screen.isFinishing());
        assertFalse(harness.backend.sessions().get(1).isOpen());
        assertEquals("ONLINE", read("live_status/host1/status"));
        // A new live runs on past its 60 s.
        FUAIKit.setTrackedFaces(1);
        // Runs the ended screen through the rest of its lifecycle before a second screen starts.
        ended.pause().stop().destroy();
        // Logs the host back into the room through the ExpressManager singleton, so the room user
        // check at the end can pass.
        ExpressManager.Holder.INSTANCE.loginRoom("host1", "host1", "Asha", null);
        screen = start(null).get();
        LiveScreenHarness.idle(Duration.ofSeconds(61));
        settle();
        assertFalse(screen.isFinishing());
        assertEquals("LIVE", read("live_status/host1/status"));
        assertTrue(ZegoExpressEngine.getRoomUserIDs("host1").contains("host1"));
    }

    /** BackUp started by intent, as the app starts it, once its first answers are in. */
    static ActivityController<ZegoHostLiveActivity_BackUp> start(Intent extras) throws Exception {
        // An explicit intent for the activity class, as the app builds it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZegoHostLiveActivity_BackUp.class);
        // extras may be null, in which case the intent carries no extras.
        if (extras != null) intent.putExtras(extras);
        // setup runs create, start, postCreate, resume and visible in order.
        ActivityController<ZegoHostLiveActivity_BackUp> controller =
                Robolectric.buildActivity(ZegoHostLiveActivity_BackUp.class, intent).setup();
        settle();
        return controller;
    }

    /** Lets the backend answer (real time) and the screen take the answers (looper time). */
    static void settle() throws InterruptedException {
        // Twenty rounds of a 60 ms sleep and 50 ms of looper idling give about 1.2 s of real time
        // and 1 s of looper time per call.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(60);
            LiveScreenHarness.idle(Duration.ofMillis(50));
        }
    }

    static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    static Map<String, Object> line(String type, String userId, String name, String message) {
        // Callers can put extra keys, such as level or gift, over these defaults before pushing
        // the map.
        Map<String, Object> line = new HashMap<>();
        line.put("type", type);
        line.put("user_id", userId);
        line.put("name", name);
        line.put("message", message);
        line.put("level", "Lv3");
        return line;
    }

    /** The child of list (a row, a tab) that shows text. */
    static View row(ViewGroup list, String text) {
        // Only direct children are searched, and the first whose texts include text wins. The
        // AssertionError message lists everything the list shows, to help debugging.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (visibleTexts(child).contains(text)) return child;
        }
        throw new AssertionError("no row shows " + text + " in " + visibleTexts(list));
    }

    /** Taps the viewer's chat line, then action on its profile card. */
    private static void profileAction(ZegoHostLiveActivity_BackUp screen, int action) throws Exception {
        // Needs a chat line reading "hello". The 300 ms idle lets the profile card attach before
        // requireView.
        row(screen.binding.chatRecycler, "hello").performClick();
        LiveScreenHarness.idle(Duration.ofMillis(300));
        screen.getLiveUserProfileDialog().requireView().findViewById(action).performClick();
        settle();
    }

    /** The ids in the Room table of muted users, once the screen's background write is in. */
    private static String mutedUsers() throws InterruptedException {
        // A fixed one-second real-time wait for the screen's write to the muted_user table.
        Thread.sleep(1000);
        StringBuilder ids = new StringBuilder();
        // Raw SQL through Room's open helper. Try-with-resources closes the cursor even if the
        // loop throws.
        try (Cursor rows = AppDB.dbinstance.getOpenHelper().getReadableDatabase().query("SELECT userId FROM muted_user")) {
            while (rows.moveToNext()) ids.append(rows.getString(0));
        }
        return ids.toString();
    }
}
