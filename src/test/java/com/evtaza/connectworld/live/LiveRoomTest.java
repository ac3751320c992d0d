/*
 * Drives the host's live screen under Robolectric through LiveScreenHarness: setUp resets the
 * database and engine, starts the backend and seeds the host, then each test launches the
 * manifest's launcher activity and acts on it by writing database nodes, clicking views and
 * running the main looper. Viewers are simulated by pushing RealtimeChatModel entries into the
 * host's chat node with say, and results are read back from that node (lines), the live node
 * (live), the Room muted_user table and fragments found by tag. Each writing helper ends with an
 * idle so listeners have fired before the next assertion, while waitFor also sleeps so work on
 * other threads can land.
 */
package com.evtaza.connectworld.live;

import static com.evtaza.connectworld.live.LiveScreenHarness.HOST_ID;
import static com.evtaza.connectworld.live.LiveScreenHarness.idle;
import static com.evtaza.connectworld.live.LiveScreenHarness.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.evtaza.backend.BackendStub;
import com.evtaza.connectworld.AppConstants;
import com.evtaza.connectworld.gift.model.GiftModel;
import com.evtaza.connectworld.gift.model.GlobalWinGiftEntity;
import com.evtaza.connectworld.model.RealtimeChatModel;
import com.evtaza.connectworld.model.RealtimePremiumModel;
import com.evtaza.connectworld.roomdb.db.AppDB;
import com.evtaza.connectworld.zego.view.activity.ZegoHostLiveActivityNew;
import com.evtaza.zegoexpress.ExpressManager;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.milky.app.R;
import com.opensource.svgaplayer.SVGAImageView;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import im.zego.zegoexpress.ZegoExpressEngine;

/** Going live, chat, audience, premium row and gifts on the host's live screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveRoomTest {
    /**
     * The host's chat node: say pushes viewers' lines here and lines() reads back both viewers'
     * and the host's own entries.
     */
    private static final String CHAT = AppConstants.REALTIME_CHAT_DB + "/" + HOST_ID;
    /**
     * The host's live node: live() reads its status and live_id, and the audience test writes its
     * count child directly.
     */
    private static final String LIVE = AppConstants.liveNodePath + "/" + HOST_ID;
    /**
     * JUnit builds a new instance for each test, so every test gets its own harness and backend.
     */
    private final LiveScreenHarness harness = new LiveScreenHarness();
    /**
     * Set by launch; view, fragment and rowText all read through it, so every test must call
     * launch before using them.
     */
    private ZegoHostLiveActivityNew screen;

    @Before
    public void setUp() throws Exception {
        // Must run before any launch, since the screen reads the seeded preferences and joined
        // room as it starts.
        harness.setUp();
    }

    @After
    public void tearDown() {
        // giftStatus is static and the gift test sets it to "disable" for a while, so it is put
        // back here to keep later tests from inheriting it.
        AppConstants.giftStatus = "enable";
        harness.tearDown();
    }

    @Test
    public void goesLiveWithPreviewNoticeAndLiveNode() throws Exception {
        launch(null);
        // The engine's preview canvas must hold the full-screen texture view itself, not some
        // other view.
        assertSame(view(R.id.full_view_texture), ZegoExpressEngine.getEngine().getPreviewCanvas().view);
        // The first chat row is the screen's safety notice, shown before any viewer line.
        assertTrue(rowText(0).startsWith("Be Careful our AI System"));
        // The room extra info under key "hostID" is a JSON object whose hostID field is the host's
        // id.
        assertEquals(HOST_ID, new JSONObject(ZegoExpressEngine.getRoomExtraInfo(HOST_ID, "hostID")).getString("hostID"));
        // The status may only be written after the launch idle has ended, so it is polled rather
        // than read once.
        waitFor(() -> "LIVE".equals(live().get("status")), "live node LIVE");
        // Launch opens exactly one backend session, and its id becomes the live node's live_id as
        // a string.
        assertEquals(1, harness.backend.sessions().size());
        BackendStub.Session session = harness.backend.sessions().values().iterator().next();
        assertEquals(LiveScreenHarness.HOST_NAME, session.info.get("name"));
        assertEquals(String.valueOf(session.id), live().get("live_id"));
    }

    /** Started before the host's own room was joined: the screen opens, with no hostID to announce. */
    @Test
    public void opensWithoutALocalParticipant() throws Exception {
        // Leaving the room joined in setUp makes the launch run with no local participant, so no
        // hostID room info is set.
        ExpressManager.Holder.INSTANCE.logoutRoom();
        launch(null);
        assertTrue(rowText(0).startsWith("Be Careful our AI System"));
        assertNull(ZegoExpressEngine.getRoomExtraInfo(HOST_ID, "hostID"));
    }

    @Test
    public void chatShowsViewersAndSendsTheHostsLines() throws Exception {
        launch(null);
        RecyclerView chat = view(R.id.chatRecycler);
        // Type "4" is a viewer entering, "1" a chat line and "5" leaving, as the memberStatus and
        // chat assertions show.
        say("4", "v1", "Vik", null, null);
        assertEquals("Vik Enter the Room", this.<TextView>view(R.id.memberStatus).getText().toString());
        say("1", "v1", "Vik", "hello @Asha", null);
        assertTrue(visibleTexts(chat).contains("hello @Asha"));
        // Digits and enclosed letters are taken out of viewers' lines (no numbers shared), nothing else.
        say("1", "v1", "Vik", "call 98765 \u24e6\u24d0 \u2665", null);
        // "call 98765 ⓦⓐ ♥" loses the five digits and the two enclosed letters but keeps the
        // spaces around them, giving "call", three spaces, then the heart.
        assertTrue(visibleTexts(chat).toString(), visibleTexts(chat).contains("call   \u2665"));
        say("5", "v1", "Vik", null, null);
        assertEquals("Vik Left the Room", this.<TextView>view(R.id.memberStatus).getText().toString());

        // Tapping the viewer's name on a chat row opens the message editor prefilled with "@Vik ".
        row(chat, "hello @Asha").findViewById(R.id.chat_name).performClick();
        EditText editor = view(R.id.live_message_text_view);
        assertEquals(View.VISIBLE, view(R.id.message_edit_layout).getVisibility());
        assertEquals("@Vik ", editor.getText().toString());
        editor.append("welcome");
        View send = view(R.id.message_edit_layout).findViewById(LiveMessageEditLayout.SEND_BUTTON_ID);
        send.performClick();
        idle(Duration.ofMillis(300));
        // The host's entries in push order: an entry of type 101 with message "test" is already
        // there, then the sent text as type 1.
        assertEquals(List.of("101:test", "1:@Vik welcome"), lines(HOST_ID));
        assertTrue(visibleTexts(chat).contains("@Vik welcome"));
        // The editor is empty after the send, so this second tap only toasts and writes nothing,
        // leaving two entries.
        send.performClick();
        idle(Duration.ofMillis(300));
        assertEquals("Empty Message are not sent", ShadowToast.getTextOfLatestToast());
        assertEquals(2, lines(HOST_ID).size());

        // Six lines fill the list so that scrolling up takes the newest rows out of view.
        for (int i = 0; i < 6; i++) say("1", "v2", "Mira", "hi there", null);
        // Scrolled away from the bottom, the list counts the next line as unread instead of
        // following it.
        chat.scrollBy(0, -400);
        say("1", "v2", "Mira", "are you there", null);
        TextView unread = view(R.id.newMessageLayout);
        assertEquals(View.VISIBLE, unread.getVisibility());
        // One line arrived while scrolled up, so the banner reads the plural string with 1.
        assertEquals(screen.getString(R.string.live_new_messages, 1), unread.getText().toString());
        // Tapping the banner brings the newest line into view and hides the banner.
        unread.performClick();
        idle(Duration.ofMillis(500));
        assertEquals(View.GONE, unread.getVisibility());
        assertTrue(visibleTexts(chat).contains("are you there"));
    }

    @Test
    public void audienceIsListedCountedAndModerated() throws Exception {
        launch(null);
        // Waits for LIVE first so the count written next lands on a node the screen already shows.
        waitFor(() -> "LIVE".equals(live().get("status")), "live node LIVE");
        say("4", "v1", "Vik", null, null);
        say("4", "v2", "Mira", null, null);
        // The count comes from the live node, not from the enter entries above.
        node(LIVE + "/count").setValue(2);
        idle(Duration.ofMillis(200));
        assertEquals("2", this.<TextView>view(R.id.memberCount).getText().toString());
        view(R.id.memberConstraint).performClick();
        idle(Duration.ofMillis(200));
        RecyclerView audience = view(R.id.audienceRecycler);
        assertTrue(visibleTexts(audience).containsAll(List.of("Vik", "Mira")));

        // Kicking Mira writes a type "7" entry under her id after her enter entry, removes her row
        // and lowers both counters from 2 to 1.
        row(audience, "Mira").findViewById(R.id.audience_kick).performClick();
        idle(Duration.ofMillis(300));
        assertEquals(List.of("4", "7"), lines("v2"));
        assertFalse(visibleTexts(audience).contains("Mira"));
        assertEquals("1", this.<TextView>view(R.id.memberCount).getText().toString());
        assertEquals(screen.getString(R.string.audience_count, "1"),
                this.<TextView>view(R.id.audienceCountText).getText().toString());

        // Mute stores v1 in the muted_user table and writes a type "103" entry; the stored row may
        // land later, so it is polled.
        profileAction(audience, "Vik", R.id.profile_mute);
        waitFor(() -> muted("v1"), "v1 stored as muted");
        assertEquals(List.of("4", "103"), lines("v1"));
        assertTrue(visibleTexts(view(R.id.chatRecycler)).contains(screen.getString(R.string.chat_muted)));
        // Unmute deletes the row and adds a type "104" entry after the "103".
        profileAction(audience, "Vik", R.id.profile_unmute);
        waitFor(() -> !muted("v1"), "v1 no longer muted");
        assertEquals(List.of("4", "103", "104"), lines("v1"));

        // The level and report buttons on the profile card open fragments tagged "Level" and
        // "Report".
        profileAction(audience, "Vik", R.id.profile_level);
        assertTrue(fragment("Level").isAdded());
        profileAction(audience, "Vik", R.id.profile_report);
        assertTrue(fragment("Report").isAdded());
    }

    @Test
    public void premiumRowFillsFromThePremiumNode() throws Exception {
        launch(null);
        DatabaseReference premium = node(AppConstants.PREMIUM_USER_DB + "/" + HOST_ID);
        // Two premium viewers under the host's premium node; the row shows each one's level text
        // in the order they were added.
        premium.child("v1").setValue(premium("v1", "Vik", "Lv7"));
        premium.child("v2").setValue(premium("v2", "Mira", "Lv9"));
        idle(Duration.ofMillis(300));
        RecyclerView row = view(R.id.premiumUserRecycler);
        assertEquals(List.of("Lv7", "Lv9"), visibleTexts(row));
        // Removing a child of the premium node drops just its item from the row.
        premium.child("v1").removeValue();
        idle(Duration.ofMillis(300));
        assertEquals(List.of("Lv9"), visibleTexts(row));
        // Tapping a premium item opens the profile card (tag "status") with that viewer's name.
        row(row, "Lv9").performClick();
        idle(Duration.ofMillis(300));
        assertTrue(visibleTexts(fragment("status").getView()).contains("Mira"));
    }

    @Test
    public void giftsOpenArrivePlayAndWinsShow() throws Exception {
        // Local HTTP server on the loopback address; port 0 lets the system pick a free port, read
        // back when building the URL.
        HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A minimal Lottie animation: 15 frames at 30 fps, 10 by 10, with no layers.
        byte[] heart = "{\"v\":\"5.5.2\",\"fr\":30,\"ip\":0,\"op\":15,\"w\":10,\"h\":10,\"layers\":[]}".getBytes();
        files.createContext("/heart.json", exchange -> {
            // Sending the exact length lets the client read the whole body before the stream
            // closes.
            exchange.sendResponseHeaders(200, heart.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(heart); }
        });
        files.start();
        try {
            launch(null);
            View giftButton = view(R.id.live_bottom_btn_gift);
            // With gifts disabled, tapping the gift button opens no "gift" fragment.
            AppConstants.giftStatus = "disable";
            giftButton.performClick();
            idle(Duration.ofMillis(300));
            assertNull(fragment("gift"));
            View giftControl = view(R.id.giftControlLayout);
            // Position of the gift control with the panel closed, to compare with its position
            // once the panel is open.
            float below = giftControl.getY();
            AppConstants.giftStatus = "enable";
            giftButton.performClick();
            idle(Duration.ofMillis(300));
            assertTrue(fragment("gift").isAdded());
            // The gift control goes up over the panel, still on screen, and stays there on the next open.
            float above = giftControl.getY();
            assertTrue(above + " from " + below, above >= 0 && above < below);

            SVGAImageView svga = view(R.id.liveGiftSVGAImg);
            // The catalog's animated gift, sent from the panel, plays from the asset it names.
            View panel = fragment("gift").getView();
            ((ViewGroup) panel.findViewById(R.id.gift_tabs)).getChildAt(1).performClick();
            idle(Duration.ofMillis(100));
            row(panel.findViewById(R.id.gift_grid), "Crown").performClick();
            panel.findViewById(R.id.gift_send).performClick();
            idle(Duration.ofMillis(300));
            assertTrue(visibleTexts(giftControl).contains("Crown"));
            // The played SVGA is loaded from the app's assets, under the file name the catalog
            // gives for Crown.
            assertTrue(svga.getVideoItem().getSource().endsWith("/android_asset/pk_result_motion_draw.svga"));
            // Sending closes the gift panel while the animation plays.
            assertNull(fragment("gift"));
            assertTrue(svga.isAnimating());
            assertEquals(View.VISIBLE, view(R.id.constraintgift).getVisibility());
            // After 1.1 s the SVGA has ended, and its view and the gift container are both hidden.
            idle(Duration.ofMillis(1100));
            assertEquals(View.GONE, svga.getVisibility());
            assertEquals(View.GONE, view(R.id.constraintgift).getVisibility());
            above = giftControl.getY(); // higher by the row of the gift
            giftButton.performClick();
            idle(Duration.ofMillis(300));
            // Reopening the panel leaves the control exactly where it was, with no further shift.
            assertEquals(above, giftControl.getY(), 0f);

            LottieAnimationView lottie = view(R.id.liveGiftLottie);
            String url = "http://127.0.0.1:" + files.getAddress().getPort() + "/heart.json";
            // A type "2" chat line carrying a Lottie gift whose animation file is the local
            // server's heart.json.
            say("2", "v1", "Vik", "Heart", gift("Heart", "lotty", url));
            // Loaded from its URL, played (to its end at once here) and hidden when it ends.
            waitFor(() -> lottie.getComposition() != null && lottie.getProgress() > 0f
                    && lottie.getVisibility() == View.GONE, "Lottie gift played");
            assertEquals(View.GONE, view(R.id.constraintgift).getVisibility());

            // Animations follow the clock from here (by default one idle runs them to their end).
            ShadowChoreographer.setPaused(true);
            // A win by the host shows both in the gift control (lucky_win with energy and gift
            // name) and in the global win banner.
            win(HOST_ID, "Clover", 50);
            assertTrue(visibleTexts(giftControl).contains(screen.getString(R.string.lucky_win, "50", "Clover")));
            assertTrue(visibleTexts(view(R.id.global_win_layout)).contains("Lv5 won 50 from Clover"));
            // A win by another user shows only in the global banner, never in the host's gift
            // control.
            win("v9", "Star", 20);
            assertFalse(visibleTexts(giftControl).contains(screen.getString(R.string.lucky_win, "20", "Star")));
            List<String> next = List.of("Lv5 won 20 from Star");
            // The banner switches to the next win only as the paused clock advances, so the looper
            // is stepped 100 ms at a time, at most 100 steps (10 s).
            for (int i = 0; i < 100 && !next.equals(visibleTexts(view(R.id.global_win_layout))); i++) idle(Duration.ofMillis(100));
            assertEquals(next, visibleTexts(view(R.id.global_win_layout)));
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            files.stop(0);
        }
    }

    // ---- helpers

    private void launch(Intent extras) throws Exception {
        // The harness setup idles 1.5 s, so the screen has finished its startup by the time it is
        // stored here.
        screen = harness.<ZegoHostLiveActivityNew>launch(extras).get();
    }

    private <T extends View> T view(int id) {
        // The return type is taken from the call site, as in this.<TextView>view(...); a wrong
        // type fails with a ClassCastException where it is used.
        return screen.findViewById(id);
    }

    private Fragment fragment(String tag) {
        // Returns null when no fragment has the tag, which the gift tests use to check that the
        // panel is closed.
        return screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private String rowText(int position) {
        RecyclerView chat = view(R.id.chatRecycler);
        // Only rows laid out on screen have a view holder, so this is used for position 0 right
        // after launch.
        return ((TextView) chat.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.chat_message))
                .getText().toString();
    }

    /** The laid-out row of list showing text. */
    private static View row(RecyclerView list, String text) {
        // Scans only the list's attached children, so the row must be on screen; on a miss it
        // fails listing every visible text.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + visibleTexts(list));
    }

    /** Opens the viewer's profile card from the audience list and taps one of its buttons. */
    private void profileAction(RecyclerView audience, String name, int button) {
        // Tapping the viewer's row opens the profile card tagged "status", whose buttons are then
        // looked up inside its view.
        row(audience, name).performClick();
        idle(Duration.ofMillis(300));
        fragment("status").getView().findViewById(button).performClick();
        idle(Duration.ofMillis(300));
    }

    private static DatabaseReference node(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> live() {
        Object live = LiveScreenHarness.read(LIVE);
        // A node that does not exist reads as null, so it is turned into an empty map and get
        // returns null instead of throwing.
        return live == null ? Map.of() : (Map<String, Object>) live;
    }

    /** A line of a viewer in the host's live chat, written as the viewer's app writes it. */
    private static void say(String type, String userId, String name, String message, GiftModel.Tab.CategoryItem gift) {
        RealtimeChatModel line = new RealtimeChatModel();
        line.user_id = userId;
        line.name = name;
        // Every simulated viewer has level Lv3.
        line.level = "Lv3";
        line.type = type;
        line.message = message;
        line.gift = gift;
        // push() adds a new child key, so every call appends an entry and never replaces an
        // earlier one.
        node(CHAT).push().setValue(line);
        idle(Duration.ofMillis(300));
    }

    /** The type (and ":message" when there is one) of userId's entries in the chat node, oldest first. */
    @SuppressWarnings("unchecked")
    private static List<String> lines(String userId) {
        List<String> lines = new ArrayList<>();
        Map<String, Map<String, Object>> chat = (Map<String, Map<String, Object>>) LiveScreenHarness.read(CHAT);
        // A TreeMap orders entries by key, and push keys sort in creation order, so the list runs
        // oldest first.
        for (Map<String, Object> line : new TreeMap<>(chat).values()) {
            if (!userId.equals(line.get("user_id"))) continue;
            Object message = line.get("message");
            // A null or empty message gives just the type, so an enter entry is "4" while a chat
            // line is "1:hello".
            lines.add(line.get("type") + (message == null || "".equals(message) ? "" : ":" + message));
        }
        return lines;
    }

    private static boolean muted(String userId) {
        // Queries the app's Room database directly; moveToFirst is true only if v1 has a row, and
        // the cursor is closed by the try.
        try (Cursor found = AppDB.getInstance(RuntimeEnvironment.getApplication())
                .query("SELECT userId FROM muted_user WHERE userId = ?", new Object[]{userId})) {
            return found.moveToFirst();
        }
    }

    private static RealtimePremiumModel premium(String userId, String name, String level) {
        RealtimePremiumModel user = new RealtimePremiumModel();
        user.user_id = userId;
        user.name = name;
        user.level = level;
        return user;
    }

    private static GiftModel.Tab.CategoryItem gift(String name, String type, String file) {
        GiftModel.Tab.CategoryItem gift = new GiftModel.Tab.CategoryItem();
        gift.name = name;
        // Marked as animated so the screen plays animation_file with the given animationType.
        gift.animation = true;
        gift.animationType = type;
        gift.animation_file = file;
        return gift;
    }

    /** A lucky win, broadcast to every room as the gift service writes it. */
    private static void win(String userId, String giftName, long energy) {
        GlobalWinGiftEntity win = new GlobalWinGiftEntity();
        // The field name is used as the model spells it.
        win.fromUsedrID = userId;
        win.fromVLevel = "Lv5";
        win.giftName = giftName;
        win.winEnergy = energy;
        // Written to the shared lucky list, which every room listens to, not to a node under the
        // host.
        node(AppConstants.LUCKY_NOTIFY_DB + "/" + AppConstants.LUCKY_NOTIFY_LIST).push().setValue(win);
        // 700 ms gives the listeners time to fire and the banner time to appear before the
        // assertions.
        idle(Duration.ofMillis(700));
    }

    private static void waitFor(BooleanSupplier done, String what) throws InterruptedException {
        // At most 300 rounds of a 20 ms sleep plus 20 ms of looper time, roughly 6 s, before the
        // final assertion fails with what.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(Duration.ofMillis(20));
        }
        assertTrue(what, done.getAsBoolean());
    }
}
