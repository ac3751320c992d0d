package com.evtaza.connectworld;

import com.evtaza.connectworld.model.RealtimeChatModel;

import java.util.HashMap;
import java.util.HashSet;

/** Database node names, room extra-info keys and the app's process-wide state. */
public class AppConstants {
    /** The REST backend the view models call. */
    public static String apiBaseUrl = "http://127.0.0.1:8080/";

    // Realtime Database roots (children are named where they are used)
    public static final String REALTIME_CHAT_DB = "realtime_chat";
    public static final String PREMIUM_USER_DB = "premium_users";
    public static final String CALL_DB = "call_log";
    public static final String LUCKY_NOTIFY_DB = "lucky_notify";
    public static final String LUCKY_NOTIFY_LIST = "lucky_win_list";
    public static final String PK_INVITE_DB = "pk_invite";
    public static final String PK_REQUEST_DB = "pk_request";
    public static final String SUB_COHOST_DB = "sub_cohost";
    /** Reports written by users. */
    public static final String REPORT_DB = "reports";
    /** A host's live status, audience count and PK state, keyed by user id. */
    public static final String liveNodePath = "live_status";
    public static final String liveExtraNodePath = "live_extra";
    public static final String liveUserNodePath = "live_users";

    // Keys of a co-host entry in the room extra info
    public static final String CO_HOST_USER_ID = "coHostUserId";
    public static final String CO_HOST_USER_NAME = "coHostUserName";
    public static final String CO_HOST_USER_AVATAR = "coHostUserAvatar";
    public static final String CO_HOST_USER_STATUS = "coHostUserStatus";
    public static final String CO_HOST_USER_TYPE = "coHostUserType";
    public static final String CO_HOST_AUDIO_STATUS = "audioStatus";
    public static final String CO_HOST_HOST_STATUS = "isHostMute";
    /** Ends a co-host's stream id: host id + co-host id + suffix. */
    public static final String CO_HOST_STREAM_SUFFIX = "_cohost";

    public static final String channelID = "milky_live";
    public static final String serverTimeFormat = "yyyy-MM-dd HH:mm:ss";
    /** "enable" lets the host open the gift panel. */
    public static String giftStatus = "enable";
    /** Minutes of a PK round, the last of them the rest/punishment phase. */
    public static int pkDuration = 5;

    // State of the running live session
    public static String liveId = "";
    public static String liveSessionId = "";
    public static String currency = "";
    /** The signed-in user's stored details (JSON). */
    public static String userDetails;
    public static boolean isInLive;
    /** Close the user's stale live and invite nodes when a live screen opens. */
    public static boolean clearPreviousLive = true;
    public static boolean isHostLiveOpen;
    public static boolean isLiveStarted;
    public static boolean isLiveEnded;
    public static boolean isHostCall;
    public static boolean isAudienceListEnabled = true;
    public static boolean isPkAccepted;
    public static boolean isOneMoreDisabled;
    /** Local UTC clock minus the server's, in millis. */
    public static long serverTimeOffset;
    /** Server time ("yyyy-MM-dd HH:mm:ss"), advanced by the PK timer. */
    public static String currentServerTime = "";
    /** A UserStatus name. */
    public static String currentLiveState = "";
    /** Seconds live so far, over restarts of the live screen. */
    public static long totalLiveDuration;
    /** Caller id → the chat entry of their call request. */
    public static final HashMap<String, RealtimeChatModel> pendingCallMap = new HashMap<>();
    /** User id → the last system ("12") chat entry about them. */
    public static final HashMap<String, RealtimeChatModel> systemChatMap = new HashMap<>();
    public static final HashSet<String> joinedUserIds = new HashSet<>();
    public static final HashSet<String> activeUserIds = new HashSet<>();
}
