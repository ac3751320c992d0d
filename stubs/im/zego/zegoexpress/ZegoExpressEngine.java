// Stand-in for the Zego Express SDK (im.zego.zegoexpress), which is not served here.
//
// A plain room service inside the process: rooms hold users, streams and extra info; every
// engine logged into a room hears about the others' changes through its IZegoEventHandler,
// always on the main looper. Preview and playback draw nothing; the canvases are only kept.
//
// - login: the joiner gets LOGINING/LOGINED (and CONNECTING/CONNECTED), then the users, streams
//   and extra info already there (ADD); the others get onRoomUserUpdate ADD.
// - publishing: the stream is added to the engine's first room; the publisher gets
//   PUBLISH_REQUESTING then PUBLISHING, the others onRoomStreamUpdate ADD, and engines already
//   playing that stream ID get PLAYING. Stop/logout remove it (DELETE, NO_PUBLISH).
// - playing: PLAY_REQUESTING, then PLAYING as soon as the stream is published in any room.
// - setRoomExtraInfo: stored per (room, key), callback 0, onRoomExtraInfoUpdate to the others.
// - mute/enable flags are kept; players of the stream get onRemoteMic/CameraStateUpdate.
// - sound levels (after startSoundLevelMonitor) are sent whenever mic/publish/play change:
//   50 for a published stream whose publisher's mic is on, 0 otherwise.
// - stand-in error codes: 1000002 not logged in, 1002005 bad room ID or user, 1003025 stream
//   ID already published.
//
// A second user in a test: ZegoExpressEngine other = ZegoExpressEngine.createUserEngine(handler);
// other.loginRoom("room", new ZegoUser("u2")); other.startPublishingStream("s2"); ...
// It shares the rooms with the app's engine (createEngine/getEngine). resetForTests() forgets
// every engine and room.
package im.zego.zegoexpress;

import android.os.Handler;
import android.os.Looper;
import im.zego.zegoexpress.callback.IZegoDestroyCompletionCallback;
import im.zego.zegoexpress.callback.IZegoEventHandler;
import im.zego.zegoexpress.callback.IZegoRoomLoginCallback;
import im.zego.zegoexpress.callback.IZegoRoomSetRoomExtraInfoCallback;
import im.zego.zegoexpress.constants.ZegoPlayerState;
import im.zego.zegoexpress.constants.ZegoPublisherState;
import im.zego.zegoexpress.constants.ZegoRemoteDeviceState;
import im.zego.zegoexpress.constants.ZegoRoomState;
import im.zego.zegoexpress.constants.ZegoRoomStateChangedReason;
import im.zego.zegoexpress.constants.ZegoUpdateType;
import im.zego.zegoexpress.entity.ZegoCanvas;
import im.zego.zegoexpress.entity.ZegoEngineProfile;
import im.zego.zegoexpress.entity.ZegoRoomConfig;
import im.zego.zegoexpress.entity.ZegoRoomExtraInfo;
import im.zego.zegoexpress.entity.ZegoStream;
import im.zego.zegoexpress.entity.ZegoUser;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import org.json.JSONObject;

public final class ZegoExpressEngine {
    private static final Object LOCK = new Object();
    private static final Map<String, Room> ROOMS = new LinkedHashMap<>();
    private static final List<ZegoExpressEngine> ENGINES = new ArrayList<>();
    private static ZegoExpressEngine defaultEngine;

    private static final class Room {
        final Map<String, ZegoUser> users = new LinkedHashMap<>();
        final Map<String, ZegoStream> streams = new LinkedHashMap<>();
        final Map<String, ZegoRoomExtraInfo> extraInfo = new LinkedHashMap<>();
        final List<ZegoExpressEngine> members = new ArrayList<>();
    }

    private volatile IZegoEventHandler handler;
    private ZegoUser user;
    private final Set<String> rooms = new LinkedHashSet<>();
    private String publishStreamID;
    private String publishRoomID;
    private ZegoCanvas previewCanvas;
    private boolean previewing;
    private final Map<String, ZegoCanvas> playing = new LinkedHashMap<>();
    private boolean micMuted, speakerMuted, soundLevelMonitor;
    private boolean cameraEnabled = true, frontCamera = true;

    private ZegoExpressEngine(IZegoEventHandler handler) {
        this.handler = handler;
        ENGINES.add(this);
    }

    // ---- engine lifecycle ----

    /** Creates the process's engine, or returns it (with the new handler) if it exists. */
    public static ZegoExpressEngine createEngine(ZegoEngineProfile profile, IZegoEventHandler eventHandler) {
        synchronized (LOCK) {
            if (defaultEngine == null) defaultEngine = new ZegoExpressEngine(eventHandler);
            else if (eventHandler != null) defaultEngine.handler = eventHandler;
            return defaultEngine;
        }
    }

    /** The engine made by createEngine, or null. */
    public static ZegoExpressEngine getEngine() { synchronized (LOCK) { return defaultEngine; } }

    public static void destroyEngine(IZegoDestroyCompletionCallback callback) {
        synchronized (LOCK) {
            if (defaultEngine != null) {
                defaultEngine.logoutRoom();
                defaultEngine.handler = null;
                ENGINES.remove(defaultEngine);
                defaultEngine = null;
            }
        }
        if (callback != null) post(callback::onDestroyCompletion);
    }

    /** Stand-in only: a further engine acting as another user of the same rooms (for tests). */
    public static ZegoExpressEngine createUserEngine(IZegoEventHandler eventHandler) {
        synchronized (LOCK) { return new ZegoExpressEngine(eventHandler); }
    }

    /** Stand-in only: forgets every engine, room, stream and extra info. */
    public static void resetForTests() {
        synchronized (LOCK) {
            for (ZegoExpressEngine e : ENGINES) e.handler = null;
            ENGINES.clear();
            ROOMS.clear();
            defaultEngine = null;
        }
    }

    /** Stand-in only: user IDs now in the room. */
    public static List<String> getRoomUserIDs(String roomID) {
        synchronized (LOCK) {
            Room room = ROOMS.get(roomID);
            return room == null ? Collections.emptyList() : new ArrayList<>(room.users.keySet());
        }
    }

    /** Stand-in only: stream IDs now published in the room. */
    public static List<String> getRoomStreamIDs(String roomID) {
        synchronized (LOCK) {
            Room room = ROOMS.get(roomID);
            return room == null ? Collections.emptyList() : new ArrayList<>(room.streams.keySet());
        }
    }

    /** Stand-in only: the room's extra info value under key, or null. */
    public static String getRoomExtraInfo(String roomID, String key) {
        synchronized (LOCK) {
            Room room = ROOMS.get(roomID);
            ZegoRoomExtraInfo info = room == null ? null : room.extraInfo.get(key);
            return info == null ? null : info.value;
        }
    }

    public void setEventHandler(IZegoEventHandler eventHandler) { this.handler = eventHandler; }

    // ---- rooms ----

    public void loginRoom(String roomID, ZegoUser user) { loginRoom(roomID, user, null, null); }

    public void loginRoom(String roomID, ZegoUser user, ZegoRoomConfig config) { loginRoom(roomID, user, config, null); }

    public void loginRoom(String roomID, ZegoUser user, ZegoRoomConfig config, IZegoRoomLoginCallback callback) {
        synchronized (LOCK) {
            if (roomID == null || roomID.isEmpty() || user == null || user.userID == null || user.userID.isEmpty()) {
                emit(h -> h.onRoomStateChanged(roomID, ZegoRoomStateChangedReason.LOGIN_FAILED, 1002005, new JSONObject()));
                if (callback != null) post(() -> callback.onRoomLoginResult(1002005, new JSONObject()));
                return;
            }
            if (!rooms.contains(roomID)) {
                this.user = user;
                Room room = ROOMS.get(roomID);
                if (room == null) ROOMS.put(roomID, room = new Room());
                ArrayList<ZegoUser> users = new ArrayList<>(room.users.values());
                ArrayList<ZegoStream> streams = new ArrayList<>(room.streams.values());
                ArrayList<ZegoRoomExtraInfo> extra = new ArrayList<>(room.extraInfo.values());
                room.users.put(user.userID, user);
                room.members.add(this);
                rooms.add(roomID);
                emit(h -> h.onRoomStateChanged(roomID, ZegoRoomStateChangedReason.LOGINING, 0, new JSONObject()));
                emit(h -> h.onRoomStateUpdate(roomID, ZegoRoomState.CONNECTING, 0, new JSONObject()));
                emit(h -> h.onRoomStateChanged(roomID, ZegoRoomStateChangedReason.LOGINED, 0, new JSONObject()));
                emit(h -> h.onRoomStateUpdate(roomID, ZegoRoomState.CONNECTED, 0, new JSONObject()));
                if (!users.isEmpty()) emit(h -> h.onRoomUserUpdate(roomID, ZegoUpdateType.ADD, users));
                if (!streams.isEmpty()) emit(h -> h.onRoomStreamUpdate(roomID, ZegoUpdateType.ADD, streams, new JSONObject()));
                if (!extra.isEmpty()) emit(h -> h.onRoomExtraInfoUpdate(roomID, extra));
                notifyUsers(room, roomID, ZegoUpdateType.ADD);
            }
            if (callback != null) post(() -> callback.onRoomLoginResult(0, new JSONObject()));
        }
    }

    /** Leaves every room, stops publishing and playing. */
    public void logoutRoom() {
        synchronized (LOCK) {
            for (String roomID : new ArrayList<>(rooms)) leave(roomID);
            for (String streamID : new ArrayList<>(playing.keySet())) stopPlayingStream(streamID);
        }
    }

    public void logoutRoom(String roomID) { synchronized (LOCK) { leave(roomID); } }

    private void leave(String roomID) {
        Room room = ROOMS.get(roomID);
        if (!rooms.remove(roomID) || room == null) return;
        if (roomID.equals(publishRoomID)) stopPublishingStream();
        room.members.remove(this);
        room.users.remove(user.userID);
        notifyUsers(room, roomID, ZegoUpdateType.DELETE);
        emit(h -> h.onRoomStateChanged(roomID, ZegoRoomStateChangedReason.LOGOUT, 0, new JSONObject()));
        emit(h -> h.onRoomStateUpdate(roomID, ZegoRoomState.DISCONNECTED, 0, new JSONObject()));
        if (room.members.isEmpty()) ROOMS.remove(roomID);
    }

    /** Tells the room's other members that this engine's user came or went, and the count. */
    private void notifyUsers(Room room, String roomID, ZegoUpdateType type) {
        ArrayList<ZegoUser> changed = new ArrayList<>(Collections.singletonList(user));
        int count = room.users.size();
        for (ZegoExpressEngine other : room.members) {
            if (other != this) other.emit(h -> h.onRoomUserUpdate(roomID, type, new ArrayList<>(changed)));
        }
        for (ZegoExpressEngine member : room.members) member.emit(h -> h.onRoomOnlineUserCountUpdate(roomID, count));
    }

    /** Stores value under (roomID, key), answers 0 and tells the room's other users. */
    public void setRoomExtraInfo(String roomID, String key, String value, IZegoRoomSetRoomExtraInfoCallback callback) {
        synchronized (LOCK) {
            Room room = ROOMS.get(roomID);
            if (room == null || !rooms.contains(roomID)) {
                if (callback != null) post(() -> callback.onRoomSetRoomExtraInfoResult(1000002));
                return;
            }
            ZegoRoomExtraInfo info = new ZegoRoomExtraInfo(key, value, user, System.currentTimeMillis());
            room.extraInfo.put(key, info);
            if (callback != null) post(() -> callback.onRoomSetRoomExtraInfoResult(0));
            for (ZegoExpressEngine other : room.members) {
                if (other != this) other.emit(h -> h.onRoomExtraInfoUpdate(roomID, new ArrayList<>(Collections.singletonList(info))));
            }
        }
    }

    // ---- preview and publishing ----

    public void startPreview() { startPreview(null); }

    public void startPreview(ZegoCanvas canvas) {
        synchronized (LOCK) {
            previewing = true;
            previewCanvas = canvas;
        }
    }

    public void stopPreview() {
        synchronized (LOCK) {
            previewing = false;
            previewCanvas = null;
        }
    }

    /** Publishes into this engine's first room. */
    public void startPublishingStream(String streamID) {
        synchronized (LOCK) {
            if (streamID == null || streamID.equals(publishStreamID)) return;
            if (rooms.isEmpty()) {
                emit(h -> h.onPublisherStateUpdate(streamID, ZegoPublisherState.NO_PUBLISH, 1000002, new JSONObject()));
                return;
            }
            if (findStream(streamID) != null) {
                emit(h -> h.onPublisherStateUpdate(streamID, ZegoPublisherState.NO_PUBLISH, 1003025, new JSONObject()));
                return;
            }
            if (publishStreamID != null) stopPublishingStream();
            String roomID = rooms.iterator().next();
            Room room = ROOMS.get(roomID);
            ZegoStream stream = new ZegoStream(user, streamID, "");
            room.streams.put(streamID, stream);
            publishStreamID = streamID;
            publishRoomID = roomID;
            emit(h -> h.onPublisherStateUpdate(streamID, ZegoPublisherState.PUBLISH_REQUESTING, 0, new JSONObject()));
            emit(h -> h.onPublisherStateUpdate(streamID, ZegoPublisherState.PUBLISHING, 0, new JSONObject()));
            notifyStream(room, roomID, stream, ZegoUpdateType.ADD, ZegoPlayerState.PLAYING);
        }
    }

    public void stopPublishingStream() {
        synchronized (LOCK) {
            String streamID = publishStreamID;
            if (streamID == null) return;
            Room room = ROOMS.get(publishRoomID);
            ZegoStream stream = room == null ? null : room.streams.remove(streamID);
            String roomID = publishRoomID;
            publishStreamID = null;
            publishRoomID = null;
            emit(h -> h.onPublisherStateUpdate(streamID, ZegoPublisherState.NO_PUBLISH, 0, new JSONObject()));
            if (stream != null) notifyStream(room, roomID, stream, ZegoUpdateType.DELETE, ZegoPlayerState.PLAY_REQUESTING);
        }
    }

    private void notifyStream(Room room, String roomID, ZegoStream stream, ZegoUpdateType type, ZegoPlayerState playerState) {
        for (ZegoExpressEngine other : room.members) {
            if (other != this) other.emit(h -> h.onRoomStreamUpdate(roomID, type, new ArrayList<>(Collections.singletonList(stream)), new JSONObject()));
        }
        for (ZegoExpressEngine e : ENGINES) {
            if (e.playing.containsKey(stream.streamID)) e.emit(h -> h.onPlayerStateUpdate(stream.streamID, playerState, 0, new JSONObject()));
        }
        pushSoundLevels();
    }

    private static ZegoStream findStream(String streamID) {
        for (Room room : ROOMS.values()) {
            ZegoStream s = room.streams.get(streamID);
            if (s != null) return s;
        }
        return null;
    }

    // ---- playing ----

    /** Audio only. */
    public void startPlayingStream(String streamID) { startPlayingStream(streamID, null); }

    /** Plays a stream of any room; a second call only changes the canvas. */
    public void startPlayingStream(String streamID, ZegoCanvas canvas) {
        synchronized (LOCK) {
            boolean already = playing.containsKey(streamID);
            playing.put(streamID, canvas);
            if (already) return;
            emit(h -> h.onPlayerStateUpdate(streamID, ZegoPlayerState.PLAY_REQUESTING, 0, new JSONObject()));
            if (findStream(streamID) != null) {
                emit(h -> h.onPlayerStateUpdate(streamID, ZegoPlayerState.PLAYING, 0, new JSONObject()));
            }
            pushSoundLevels();
        }
    }

    public void stopPlayingStream(String streamID) {
        synchronized (LOCK) {
            if (playing.containsKey(streamID)) {
                playing.remove(streamID);
                emit(h -> h.onPlayerStateUpdate(streamID, ZegoPlayerState.NO_PLAY, 0, new JSONObject()));
            }
        }
    }

    // ---- devices ----

    public void muteMicrophone(boolean mute) {
        synchronized (LOCK) {
            if (micMuted == mute) return;
            micMuted = mute;
            ZegoRemoteDeviceState state = mute ? ZegoRemoteDeviceState.MUTE : ZegoRemoteDeviceState.OPEN;
            notifyPlayers((h, id) -> h.onRemoteMicStateUpdate(id, state));
            pushSoundLevels();
        }
    }

    public boolean isMicrophoneMuted() { synchronized (LOCK) { return micMuted; } }

    public void enableCamera(boolean enable) {
        synchronized (LOCK) {
            if (cameraEnabled == enable) return;
            cameraEnabled = enable;
            ZegoRemoteDeviceState state = enable ? ZegoRemoteDeviceState.OPEN : ZegoRemoteDeviceState.DISABLE;
            notifyPlayers((h, id) -> h.onRemoteCameraStateUpdate(id, state));
        }
    }

    public void useFrontCamera(boolean enable) { synchronized (LOCK) { frontCamera = enable; } }
    public void muteSpeaker(boolean mute) { synchronized (LOCK) { speakerMuted = mute; } }
    public boolean isSpeakerMuted() { synchronized (LOCK) { return speakerMuted; } }

    public void startSoundLevelMonitor() {
        synchronized (LOCK) {
            soundLevelMonitor = true;
            pushSoundLevels();
        }
    }

    public void stopSoundLevelMonitor() { synchronized (LOCK) { soundLevelMonitor = false; } }

    private interface PlayerEvent {
        void send(IZegoEventHandler h, String streamID);
    }

    /** Sends an event about this engine's published stream to every engine playing it. */
    private void notifyPlayers(PlayerEvent event) {
        String streamID = publishStreamID;
        if (streamID == null) return;
        for (ZegoExpressEngine e : ENGINES) {
            if (e != this && e.playing.containsKey(streamID)) e.emit(h -> event.send(h, streamID));
        }
    }

    private static void pushSoundLevels() {
        for (ZegoExpressEngine e : ENGINES) {
            if (!e.soundLevelMonitor) continue;
            HashMap<String, Float> levels = new HashMap<>();
            for (String streamID : e.playing.keySet()) {
                if (findStream(streamID) == null) continue;
                ZegoExpressEngine publisher = null;
                for (ZegoExpressEngine p : ENGINES) if (streamID.equals(p.publishStreamID)) publisher = p;
                levels.put(streamID, publisher != null && !publisher.micMuted ? 50f : 0f);
            }
            float captured = e.publishStreamID != null && !e.micMuted ? 50f : 0f;
            e.emit(h -> h.onCapturedSoundLevelUpdate(captured));
            if (!levels.isEmpty()) e.emit(h -> h.onRemoteSoundLevelUpdate(levels));
        }
    }

    // ---- stand-in state, for tests ----

    public boolean isCameraEnabled() { synchronized (LOCK) { return cameraEnabled; } }
    public boolean isFrontCamera() { synchronized (LOCK) { return frontCamera; } }
    public boolean isPreviewing() { synchronized (LOCK) { return previewing; } }
    public ZegoCanvas getPreviewCanvas() { synchronized (LOCK) { return previewCanvas; } }
    public String getPublishingStreamID() { synchronized (LOCK) { return publishStreamID; } }
    public List<String> getPlayingStreamIDs() { synchronized (LOCK) { return new ArrayList<>(playing.keySet()); } }
    public List<String> getLoggedInRoomIDs() { synchronized (LOCK) { return new ArrayList<>(rooms); } }

    // ---- delivery ----

    /** Calls this engine's handler (as registered at delivery time) on the main looper. */
    private void emit(Consumer<IZegoEventHandler> event) {
        post(() -> {
            IZegoEventHandler h = handler;
            if (h != null) event.accept(h);
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
