package com.evtaza.zegoexpress;

import android.view.View;
import android.view.TextureView;
import com.blankj.utilcode.util.Utils;
import im.zego.zegoexpress.ZegoExpressEngine;
import im.zego.zegoexpress.callback.IZegoEventHandler;
import im.zego.zegoexpress.callback.IZegoRoomLoginCallback;
import im.zego.zegoexpress.callback.IZegoRoomSetRoomExtraInfoCallback;
import im.zego.zegoexpress.constants.ZegoPublisherState;
import im.zego.zegoexpress.constants.ZegoRemoteDeviceState;
import im.zego.zegoexpress.constants.ZegoRoomStateChangedReason;
import im.zego.zegoexpress.constants.ZegoUpdateType;
import im.zego.zegoexpress.constants.ZegoViewMode;
import im.zego.zegoexpress.entity.ZegoCanvas;
import im.zego.zegoexpress.entity.ZegoEngineProfile;
import im.zego.zegoexpress.entity.ZegoRoomConfig;
import im.zego.zegoexpress.entity.ZegoRoomExtraInfo;
import im.zego.zegoexpress.entity.ZegoStream;
import im.zego.zegoexpress.entity.ZegoUser;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import org.json.JSONObject;

/**
 * The app's one Zego Express engine, reached as {@code ExpressManager.Holder.INSTANCE}.
 *
 * Rooms are named by their host's user ID, and a host publishes its camera under its own user ID.
 * A co-host publishes "host user ID + co-host user ID + CO_HOST_STREAM_SUFFIX" (the key the
 * activities build with AppConstants.CO_HOST_STREAM_SUFFIX). The engine is created on first use
 * with the application Context of {@code Utils.getApp()} (MilkyApplication calls
 * {@code Utils.init}); its events are forwarded to {@link #expressListener} on the main looper.
 */
public final class ExpressManager {
    /** Same value as AppConstants.CO_HOST_STREAM_SUFFIX. */
    private static final String CO_HOST_STREAM_SUFFIX = "_cohost";

    public static final class Holder {
        public static final ExpressManager INSTANCE = new ExpressManager();
    }

    /** The engine events the live screens act on. */
    public interface ExpressEventListener {
        void onRoomStateChanged(String roomID, ZegoRoomStateChangedReason reason, int errorCode, JSONObject extendedData);

        void onRoomUserUpdate(String roomID, ZegoUpdateType updateType, ArrayList<ZegoUser> userInfoList);

        void onRoomStreamUpdate(String roomID, ZegoUpdateType updateType, ArrayList<ZegoStream> streamList, JSONObject extendedData);

        void onRoomExtraInfoUpdate(String roomID, ArrayList<ZegoRoomExtraInfo> roomExtraInfoList);

        void onRoomTokenWillExpire(String roomID, int remainTimeInSecond);

        /** A remote user's microphone or camera changed; the info holds both states now. */
        void onRoomUserDeviceUpdate(ZegoDeviceInfo deviceInfo, String roomID, String userID);

        void onPublisherStateUpdate(String streamID, ZegoPublisherState state, int errorCode, JSONObject extendedData);

        void onCapturedSoundLevelUpdate(float soundLevel);

        /** Keys are stream IDs, values 0–100. */
        void onRemoteSoundLevelUpdate(HashMap<String, Float> soundLevelMap);
    }

    public ExpressEventListener expressListener;
    private ZegoParticipant localParticipant;
    /** Keyed by user ID; a host's user ID is also its room ID and its stream ID. */
    private final Map<String, ZegoParticipant> participants = new LinkedHashMap<>();
    private final ZegoViewMode viewMode = ZegoViewMode.ASPECT_FILL;
    /** Rooms this engine is logged into (or logging into). */
    private final Set<String> rooms = new LinkedHashSet<>();
    private View previewView;

    private ExpressManager() {}

    public ZegoParticipant getLocalParticipant() { return localParticipant; }

    public Map<String, ZegoParticipant> getParticipants() { return Collections.unmodifiableMap(participants); }

    public ZegoViewMode getViewMode() { return viewMode; }

    private ZegoExpressEngine engine() {
        ZegoExpressEngine engine = ZegoExpressEngine.getEngine();
        if (engine != null) return engine;
        // A new engine is in no room: what was known from an earlier one is gone.
        participants.clear();
        rooms.clear();
        localParticipant = null;
        ZegoEngineProfile profile = new ZegoEngineProfile();
        profile.application = Utils.getApp();
        engine = ZegoExpressEngine.createEngine(profile, new EventForwarder());
        engine.startSoundLevelMonitor();
        return engine;
    }

    /**
     * Joins roomID as the signed-in user. The first login (or one as another user) makes that
     * user the local participant, who publishes under its user ID; later logins with the same
     * user (the PK opponent's room) keep it. callback gets 0 on success, else an error code.
     */
    public void loginRoom(String roomID, String userID, String userName, IZegoRoomLoginCallback callback) {
        ZegoExpressEngine engine = engine();
        if (localParticipant == null || !localParticipant.userID.equals(userID)) {
            localParticipant = new ZegoParticipant(userID, userName, roomID, userID);
            participants.put(userID, localParticipant);
        }
        ZegoRoomConfig config = new ZegoRoomConfig();
        config.isUserStatusNotify = true;
        rooms.add(roomID);
        engine.loginRoom(roomID, new ZegoUser(userID, localParticipant.name), config, callback);
    }

    /** Leaves every room, stops publishing, preview and playing, and forgets the users. */
    public void logoutRoom() {
        stopPreview();
        engine().logoutRoom();
        rooms.clear();
        participants.clear();
        localParticipant = null;
    }

    /**
     * Forgets userId and, when this engine joined the room named by it (the PK opponent's, not
     * its own), leaves that room and forgets the users seen there.
     */
    public void removeUser(String userId) {
        ZegoExpressEngine engine = engine();
        if (localParticipant == null || !userId.equals(localParticipant.userID)) participants.remove(userId);
        if (localParticipant != null && userId.equals(localParticipant.roomID)) return;
        if (!rooms.remove(userId)) return;
        engine.logoutRoom(userId);
        Iterator<ZegoParticipant> it = participants.values().iterator();
        while (it.hasNext()) {
            ZegoParticipant p = it.next();
            if (p != localParticipant && userId.equals(p.roomID)) it.remove();
        }
    }

    /** Starts the camera preview (in the view set by setPreviewView, if any) and publishes it. */
    public void startPreview() {
        engine().startPreview(canvas(previewView, viewMode));
        startPublish();
    }

    /** Stops publishing and the camera preview (what startPreview, setPreviewView and startPublish start). */
    public void stopPreview() {
        ZegoExpressEngine engine = engine();
        engine.stopPublishingStream();
        engine.stopPreview();
        previewView = null;
    }

    /** Shows the local camera in view (starting the preview if it is not running). */
    public void setPreviewView(TextureView view) {
        previewView = view;
        engine().startPreview(canvas(view, viewMode));
    }

    /** Publishes the local participant's stream into the room it logged into first. */
    public void startPublish() {
        if (localParticipant != null) engine().startPublishingStream(localParticipant.streamID);
    }

    /** Plays the stream of the user (a host: the room) named roomID into view. */
    public void setRemoteVideoView(String roomID, TextureView view, ZegoViewMode viewMode) {
        engine().startPlayingStream(streamOf(roomID), canvas(view, viewMode));
    }

    /** Microphone on or off for the local stream. */
    public void enableMic(boolean enable) {
        engine().muteMicrophone(!enable);
        if (localParticipant != null) localParticipant.isMicOn = enable;
    }

    /**
     * Plays the PK opponent's stream (pkHostUserId's, from room pkHostRoomId) into view. roomId
     * and streamId are this host's own room and stream, which keep publishing as they are.
     */
    public void startPKPlay(String roomId, TextureView view, String streamId, String pkHostUserId, String pkHostRoomId) {
        ZegoParticipant host = participants.get(pkHostUserId);
        if (host == null) participants.put(pkHostUserId, host = new ZegoParticipant(pkHostUserId, pkHostUserId, pkHostRoomId, pkHostUserId));
        if (host.streamID == null) host.streamID = pkHostUserId;
        engine().startPlayingStream(host.streamID, canvas(view, viewMode));
    }

    /** Stops the PK opponent's stream and forgets the opponent as seen in its room. */
    public void stopPKPlay(String pkHostUserId, String pkHostRoomId) {
        engine().stopPlayingStream(streamOf(pkHostUserId));
        ZegoParticipant host = participants.get(pkHostUserId);
        if (host != null && host != localParticipant && host.roomID != null && host.roomID.equals(pkHostRoomId)) participants.remove(pkHostUserId);
    }

    /** Plays (audio; into view when given) the stream coHostUserId publishes as co-host of hostId in roomId. */
    public void addCoHost(String hostId, View view, String roomId, String coHostUserId) {
        String streamID = hostId + coHostUserId + CO_HOST_STREAM_SUFFIX;
        ZegoParticipant coHost = participants.get(coHostUserId);
        if (coHost == null) participants.put(coHostUserId, coHost = new ZegoParticipant(coHostUserId, coHostUserId, roomId, streamID));
        coHost.streamID = streamID;
        engine().startPlayingStream(streamID, view == null ? null : canvas(view, viewMode));
    }

    /** Plays a co-host of the PK opponent opponentId (hostId/roomId: this host, who hears it). */
    public void addOpponentCoHost(String hostId, View view, String roomId, String opponentId, String coHostUserId) {
        addCoHost(opponentId, view, opponentId, coHostUserId);
    }

    /** Stops the stream coHostUserId publishes as co-host of hostId. */
    public void removeCoHost(String coHostUserId, String hostId) {
        String streamID = hostId + coHostUserId + CO_HOST_STREAM_SUFFIX;
        engine().stopPlayingStream(streamID);
        ZegoParticipant coHost = participants.get(coHostUserId);
        if (coHost != null && streamID.equals(coHost.streamID)) coHost.streamID = null;
    }

    /**
     * Sets key to value in roomID's extra info; callback (may be null) gets 0 on success. The
     * value goes out as the JSON object {key: value}: the screens read every extra info value as
     * an object of named entries (hostID, coHost, pkHost).
     */
    public void setRoomExtraInfo(String key, String value, IZegoRoomSetRoomExtraInfoCallback callback, String roomID) {
        engine().setRoomExtraInfo(roomID, key, com.alibaba.fastjson.JSON.toJSONString(Collections.singletonMap(key, value)), callback);
    }

    /** setRoomExtraInfo with the room first. */
    public void updateRoomExtraInfo(String roomID, String key, String value, IZegoRoomSetRoomExtraInfoCallback callback) {
        setRoomExtraInfo(key, value, callback, roomID);
    }

    private String streamOf(String userID) {
        ZegoParticipant p = participants.get(userID);
        return p != null && p.streamID != null ? p.streamID : userID;
    }

    private static ZegoCanvas canvas(View view, ZegoViewMode mode) {
        if (view == null) return null;
        ZegoCanvas canvas = new ZegoCanvas(view);
        canvas.viewMode = mode;
        return canvas;
    }

    private ZegoParticipant byStream(String streamID) {
        for (ZegoParticipant p : participants.values()) if (streamID.equals(p.streamID)) return p;
        return null;
    }

    /** Keeps participants in step with the rooms and hands every event on to expressListener. */
    private final class EventForwarder extends IZegoEventHandler {
        @Override
        public void onRoomStateChanged(String roomID, ZegoRoomStateChangedReason reason, int errorCode, JSONObject extendedData) {
            if (reason == ZegoRoomStateChangedReason.LOGIN_FAILED || reason == ZegoRoomStateChangedReason.KICK_OUT
                    || reason == ZegoRoomStateChangedReason.LOGOUT) rooms.remove(roomID);
            if (expressListener != null) expressListener.onRoomStateChanged(roomID, reason, errorCode, extendedData);
        }

        @Override
        public void onRoomUserUpdate(String roomID, ZegoUpdateType updateType, ArrayList<ZegoUser> userList) {
            for (ZegoUser user : userList) {
                ZegoParticipant p = participants.get(user.userID);
                if (updateType == ZegoUpdateType.ADD) {
                    if (p == null) participants.put(user.userID, new ZegoParticipant(user.userID, user.userName, roomID, null));
                } else if (p != null && p != localParticipant && roomID.equals(p.roomID)) {
                    participants.remove(user.userID);
                }
            }
            if (expressListener != null) expressListener.onRoomUserUpdate(roomID, updateType, userList);
        }

        @Override
        public void onRoomStreamUpdate(String roomID, ZegoUpdateType updateType, ArrayList<ZegoStream> streamList, JSONObject extendedData) {
            for (ZegoStream stream : streamList) {
                ZegoParticipant p = participants.get(stream.user.userID);
                if (updateType == ZegoUpdateType.ADD) {
                    if (p == null) participants.put(stream.user.userID, p = new ZegoParticipant(stream.user.userID, stream.user.userName, roomID, null));
                    p.streamID = stream.streamID;
                } else if (p != null && stream.streamID.equals(p.streamID)) {
                    p.streamID = null;
                }
            }
            if (expressListener != null) expressListener.onRoomStreamUpdate(roomID, updateType, streamList, extendedData);
        }

        @Override
        public void onRoomExtraInfoUpdate(String roomID, ArrayList<ZegoRoomExtraInfo> roomExtraInfoList) {
            if (expressListener != null) expressListener.onRoomExtraInfoUpdate(roomID, roomExtraInfoList);
        }

        @Override
        public void onRoomTokenWillExpire(String roomID, int remainTimeInSecond) {
            if (expressListener != null) expressListener.onRoomTokenWillExpire(roomID, remainTimeInSecond);
        }

        @Override
        public void onPublisherStateUpdate(String streamID, ZegoPublisherState state, int errorCode, JSONObject extendedData) {
            if (expressListener != null) expressListener.onPublisherStateUpdate(streamID, state, errorCode, extendedData);
        }

        @Override
        public void onCapturedSoundLevelUpdate(float soundLevel) {
            if (expressListener != null) expressListener.onCapturedSoundLevelUpdate(soundLevel);
        }

        @Override
        public void onRemoteSoundLevelUpdate(HashMap<String, Float> soundLevels) {
            if (expressListener != null) expressListener.onRemoteSoundLevelUpdate(soundLevels);
        }

        @Override
        public void onRemoteMicStateUpdate(String streamID, ZegoRemoteDeviceState state) {
            ZegoParticipant p = byStream(streamID);
            if (p == null) return;
            p.isMicOn = state == ZegoRemoteDeviceState.OPEN;
            deviceUpdate(p);
        }

        @Override
        public void onRemoteCameraStateUpdate(String streamID, ZegoRemoteDeviceState state) {
            ZegoParticipant p = byStream(streamID);
            if (p == null) return;
            p.isCameraOn = state == ZegoRemoteDeviceState.OPEN;
            deviceUpdate(p);
        }

        private void deviceUpdate(ZegoParticipant p) {
            if (expressListener != null) expressListener.onRoomUserDeviceUpdate(new ZegoDeviceInfo(p.isMicOn, p.isCameraOn), p.roomID, p.userID);
        }
    }
}
