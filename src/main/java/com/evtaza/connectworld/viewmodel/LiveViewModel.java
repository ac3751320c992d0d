package com.evtaza.connectworld.viewmodel;

import android.app.Activity;

import androidx.lifecycle.MutableLiveData;

import com.evtaza.connectworld.model.RealtimePKReqModel;

import org.json.JSONObject;

/**
 * The host's live session and PK battles on the backend. Every call posts the server's answer
 * ({"status": true|false, "message": ..., plus the fields named below}) or null when the server
 * can't be reached.
 */
public class LiveViewModel extends ApiViewModel {
    private final MutableLiveData<JSONObject> startLiveData = new MutableLiveData<>();
    private final MutableLiveData<JSONObject> restartLiveData = new MutableLiveData<>();
    private final MutableLiveData<JSONObject> endLiveData = new MutableLiveData<>();
    private final MutableLiveData<JSONObject> fixLiveData = new MutableLiveData<>();
    private final MutableLiveData<JSONObject> callAttenData = new MutableLiveData<>();
    private final MutableLiveData<JSONObject> startPKData = new MutableLiveData<>();
    private final MutableLiveData<JSONObject> mergePKData = new MutableLiveData<>();
    private final MutableLiveData<JSONObject> serverTimeData = new MutableLiveData<>();
    private final MutableLiveData<JSONObject> pkResultData = new MutableLiveData<>();
    private final MutableLiveData<JSONObject> pkEndData = new MutableLiveData<>();

    /** Opens a live session; the answer carries its "live_id". */
    public void startLive(String androidId, String name, String deviceToken, String gender, String language,
                          String userId, String userType, String userBio, String category, String location,
                          String age, String profilePicture, String callRate, String level, String channelId,
                          String followers, String following, String energy) {
        post("live/start", startLiveData, "android_id", androidId, "name", name, "device_token", deviceToken,
                "gender", gender, "language", language, "user_id", userId, "user_type", userType,
                "user_bio", userBio, "category", category, "location", location, "age", age,
                "profile_picture", profilePicture, "call_rate", callRate, "level", level,
                "channel_id", channelId, "followers", followers, "following", following, "energy", energy);
    }

    /** Resumes the open session liveId after the stream publishes again; status is "live" or "pk". */
    public void restartLive(String userId, String userType, String liveId, String status) {
        post("live/restart", restartLiveData, "user_id", userId, "user_type", userType, "live_id", liveId,
                "status", status);
    }

    /** Closes the session liveSessionId. The activity is the caller's; the answer goes to the LiveData. */
    public void endLive(Activity activity, String userId, String userType, String formattedDuration,
                        long totalDuration, String liveSessionId, String versionName) {
        post("live/end", endLiveData, "user_id", userId, "user_type", userType, "duration", formattedDuration,
                "total_duration", String.valueOf(totalDuration), "live_id", liveSessionId,
                "version_name", versionName);
    }

    /** Sets the session liveId live again (the "fix now" button). */
    public void fixLive(String userId, String userType, String liveId) {
        post("live/fix", fixLiveData, "user_id", userId, "user_type", userType, "live_id", liveId);
    }

    /** Records that the host attended the call callLogId. The activity is the caller's. */
    public void callAtten(Activity activity, String callLogId, String toUserId, String userType) {
        post("call/attend", callAttenData, "call_log_id", callLogId, "to_user_id", toUserId, "user_type", userType);
    }

    /** invite true opens a PK for a friend invite; false asks for a random match. Answer: "pk_id". */
    public void pkStartAPI(boolean invite, String userId, String userType) {
        post("pk/start", startPKData, "invite", String.valueOf(invite), "user_id", userId, "user_type", userType);
    }

    /** Joins the PK pkId that model (its realtime request) shows; answer: "invite". */
    public void pkMergeAPI(String userId, String pkId, String userType, RealtimePKReqModel model) {
        post("pk/merge", mergePKData, "user_id", userId, "pk_id", pkId, "user_type", userType,
                "host1", model == null ? "" : model.getHost1());
    }

    /** Answer: "server_time" in AppConstants.serverTimeFormat. */
    public void getServerTime() {
        post("server/time", serverTimeData);
    }

    /** index 0 is the report for hostA's side, 1 for the other side. */
    public void pkResultAPI(String hostA, String hostB, String pkId, String leftCoins, String rightCoins,
                            String result, String isLeave, String leaveUser, String status, String typeA,
                            String typeB, int index) {
        post("pk/result", pkResultData, "host_a", hostA, "host_b", hostB, "pk_id", pkId, "left_coins", leftCoins,
                "right_coins", rightCoins, "result", result, "is_leave", isLeave, "leave_user", leaveUser,
                "status", status, "type_a", typeA, "type_b", typeB, "index", String.valueOf(index));
    }

    public void pkEndAPI(String hostA, String hostB, String pkId, String typeA, String typeB) {
        post("pk/end", pkEndData, "host_a", hostA, "host_b", hostB, "pk_id", pkId, "type_a", typeA,
                "type_b", typeB);
    }

    public MutableLiveData<JSONObject> getMutableStartLiveData() {
        return startLiveData;
    }

    public MutableLiveData<JSONObject> getMutableRestartLiveData() {
        return restartLiveData;
    }

    public MutableLiveData<JSONObject> getMutableEndLiveData() {
        return endLiveData;
    }

    public MutableLiveData<JSONObject> getMutableFixLiveData() {
        return fixLiveData;
    }

    public MutableLiveData<JSONObject> getMutableCallAttenData() {
        return callAttenData;
    }

    public MutableLiveData<JSONObject> getMutableStartPKData() {
        return startPKData;
    }

    public MutableLiveData<JSONObject> getMutableMergePKData() {
        return mergePKData;
    }

    public MutableLiveData<JSONObject> getMutableServerTimeData() {
        return serverTimeData;
    }

    public MutableLiveData<JSONObject> getMutablePkResultData() {
        return pkResultData;
    }

    public MutableLiveData<JSONObject> getMutablePkEndData() {
        return pkEndData;
    }
}
