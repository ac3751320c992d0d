/*
 * Robolectric tests of co-hosts on the host's live screen. A co-host request is written to the
 * Firebase invite nodes, listed in the incoming list and accepted. A second Zego engine plays the
 * co-host: it publishes room extra info under "coHost", which fills the host's co-host list. The
 * host's mute, unmute and removal come back to that engine as extra-info updates and chat lines.
 * coHostInfo and audioStatus build and read the doubly encoded JSON these updates carry.
 */
package com.evtaza.connectworld.live;

import static com.evtaza.connectworld.live.LiveCallTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.evtaza.connectworld.AppConstants;
import com.google.firebase.database.FirebaseDatabase;
import com.milky.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import im.zego.zegoexpress.ZegoExpressEngine;
import im.zego.zegoexpress.callback.IZegoEventHandler;
import im.zego.zegoexpress.entity.ZegoRoomExtraInfo;
import im.zego.zegoexpress.entity.ZegoUser;

/** Co-hosts on the live screen, as a co-host (database, second Zego user) sees them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveCoHostTest {
    private final LiveScreenHarness harness = new LiveScreenHarness();
    /**
     * Extra-info updates the co-host engine receives, in arrival order; they are cleared before
     * each step, so index 0 is the first update after it.
     */
    private final List<ZegoRoomExtraInfo> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        harness.setUp();
    }

    @After
    public void tearDown() {
        harness.tearDown();
    }

    @Test
    public void coHostRequestShowsAndIsAccepted() throws Exception {
        Activity live = harness.launch(null).get();
        String details = AppConstants.SUB_COHOST_DB + "/sub-cohost-invite-details/host1/cohost5";
        // The "request" status and the list entry are both written before idling; the row shows
        // with the entry's name.
        FirebaseDatabase.getInstance().getReference(details + "/status").setValue("request");
        FirebaseDatabase.getInstance().getReference(AppConstants.SUB_COHOST_DB + "/sub-cohost-invite-list/host1/cohost5")
                .setValue(Map.of("invitelog_userid", "cohost5", "name", "Meera", "time", System.currentTimeMillis()));
        LiveScreenHarness.idle(Duration.ofMillis(200));
        RecyclerView incoming = live.findViewById(R.id.live_incoming_recyclerView);
        assertEquals("Meera", text(row(incoming), R.id.call_name));
        // The kind label tells a co-host invite apart from a call in the shared incoming list.
        assertEquals("Co-host invite", text(row(incoming), R.id.call_kind));

        row(incoming).findViewById(R.id.call_accept).performClick();
        LiveScreenHarness.idle(Duration.ofMillis(100));
        // Accepting writes "accept" into the invite details and drops the row.
        assertEquals("accept", LiveScreenHarness.read(details + "/status"));
        assertEquals(0, incoming.getAdapter().getItemCount());
    }

    @Test
    public void coHostListFillsFromTheRoomAndTheHostMutesAndRemovesTheCoHost() throws Exception {
        Activity live = harness.launch(null).get();
        ZegoExpressEngine coHost = ZegoExpressEngine.createUserEngine(new IZegoEventHandler() {
            @Override
            public void onRoomExtraInfoUpdate(String roomID, ArrayList<ZegoRoomExtraInfo> list) {
                heard.addAll(list);
            }
        });
        coHost.loginRoom("host1", new ZegoUser("cohost5", "Meera"));
        // The stream id is the host id, then the co-host id, then CO_HOST_STREAM_SUFFIX.
        coHost.startPublishingStream("host1cohost5" + AppConstants.CO_HOST_STREAM_SUFFIX);
        // An "add" entry announces the co-host, and the host's list shows it.
        coHost.setRoomExtraInfo("host1", "coHost", coHostInfo("add"), null);
        LiveScreenHarness.idle(Duration.ofMillis(200));
        RecyclerView list = live.findViewById(R.id.coHostUserRecycler);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Meera", text(row(list), R.id.co_host_name));

        heard.clear();
        row(list).findViewById(R.id.co_host_mute).performClick();
        LiveScreenHarness.idle(Duration.ofMillis(100));
        // The first update after the click carries "mute", and the button label flips to "Unmute";
        // a second click reverses both.
        assertEquals("mute", audioStatus(heard.get(0)));
        assertEquals("Unmute", text(row(list), R.id.co_host_mute));
        row(list).findViewById(R.id.co_host_mute).performClick();
        LiveScreenHarness.idle(Duration.ofMillis(100));
        assertEquals("unmute", audioStatus(heard.get(1)));
        assertEquals("Mute", text(row(list), R.id.co_host_mute));

        // Tapping the avatar opens the card tagged CoHostUserDialogFragment, and its positive
        // choice removes the co-host.
        row(list).findViewById(R.id.co_host_avatar).performClick();
        LiveScreenHarness.idle(Duration.ofMillis(100));
        DialogFragment card = (DialogFragment) ((FragmentActivity) live).getSupportFragmentManager()
                .findFragmentByTag("CoHostUserDialogFragment");
        assertEquals("Meera", text(card.requireView(), R.id.choice_title));
        card.requireView().findViewById(R.id.choice_positive).performClick();
        LiveScreenHarness.idle(Duration.ofMillis(100));
        // The host's chat node maps keys to lines; removal adds a line of type "105" whose message
        // is the co-host's id.
        Map<?, ?> chat = (Map<?, ?>) LiveScreenHarness.read(AppConstants.REALTIME_CHAT_DB + "/host1");
        assertTrue(chat.values().stream().anyMatch(line ->
                "105".equals(((Map<?, ?>) line).get("type")) && "cohost5".equals(((Map<?, ?>) line).get("message"))));

        // The co-host leaves the stream: the list empties and the host announces itself alone.
        heard.clear();
        // The co-host publishes its own "delete" entry: the host's list empties, and the host's
        // next update names only itself as hostID.
        coHost.setRoomExtraInfo("host1", "coHost", coHostInfo("delete"), null);
        LiveScreenHarness.idle(Duration.ofMillis(100));
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("host1", JSON.parseObject(heard.get(0).value).getString("hostID"));
    }

    /** The room extra info a co-host publishes: {"coHost": {user id: its entry}}, entries as JSON text. */
    private static String coHostInfo(String status) {
        // The co-host's entry: id, name, status, type "1" and audio "unmute".
        Map<String, String> entry = Map.of(AppConstants.CO_HOST_USER_ID, "cohost5", AppConstants.CO_HOST_USER_NAME, "Meera",
                AppConstants.CO_HOST_USER_STATUS, status, AppConstants.CO_HOST_USER_TYPE, "1",
                AppConstants.CO_HOST_AUDIO_STATUS, "unmute");
        // Each level is JSON text inside a string, e.g. {"coHost":"{\"cohost5\":\"{...}\"}"}, so
        // readers must parse three times.
        String coHosts = JSON.toJSONString(Collections.singletonMap("cohost5", JSON.toJSONString(entry)));
        return JSON.toJSONString(Collections.singletonMap("coHost", coHosts));
    }

    /** The co-host's audio status in a coHost extra info the host published. */
    private static String audioStatus(ZegoRoomExtraInfo info) {
        // Undoes the three levels: the outer object, then the coHost map, then cohost5's entry,
        // whose audio status is returned.
        String coHosts = JSON.parseObject(info.value).getString("coHost");
        return JSON.parseObject(JSON.parseObject(coHosts).getString("cohost5")).getString(AppConstants.CO_HOST_AUDIO_STATUS);
    }

    /**
     * Returns the text of the TextView with this id under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
