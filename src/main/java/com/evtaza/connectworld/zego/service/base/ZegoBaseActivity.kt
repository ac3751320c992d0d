package com.evtaza.connectworld.zego.service.base

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.evtaza.connectworld.AppConstants
import com.evtaza.connectworld.dialogfragment.LevelDialogFragment
import com.evtaza.connectworld.dialogfragment.LiveUserProfileDialogFragment
import com.evtaza.connectworld.dialogfragment.ReportDialogFragment
import com.evtaza.connectworld.enumclass.UserStatus
import com.evtaza.connectworld.gift.fragment.GiftDialogFragment
import com.evtaza.connectworld.listener.LiveActionListener
import com.evtaza.connectworld.model.AllUserModeV1
import com.evtaza.connectworld.model.CallDetailsModel
import com.evtaza.connectworld.model.LiveDetailModel
import com.evtaza.connectworld.model.PkInviteModel
import com.evtaza.connectworld.model.RealtimeChatModel
import com.evtaza.connectworld.utils.CommonMethods
import com.evtaza.connectworld.utils.PrefsHelper
import com.evtaza.connectworld.viewmodel.LiveViewModel
import com.evtaza.connectworld.zego.view.listener.ZegoListener
import com.evtaza.zegoexpress.ExpressManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.DatabaseReference
import com.milky.app.R
import org.json.JSONObject

/**
 * Base of the host's live screens: the signed-in user's preferences, the live view model, the
 * live and PK state both screens share, and their writes to the Realtime Database.
 *
 * Nodes written (root constants in AppConstants):
 * - liveNodePath/<host>: status (a UserStatus name), count, live_id and the PK fields
 *   pk_opponent_userid ("0" = none), pk_current_id, pk_end_time, pk_opponent_user_detail and the
 *   two gift-coin totals, as getMemberCount reads them;
 * - REALTIME_CHAT_DB/<host>/<push key>: a RealtimeChatModel;
 * - PK_REQUEST_DB/<pk id>: a RealtimePKReqModel;
 * - PK_INVITE_DB/pk-invite-list/<invitee>/<inviter>: a RealTimePKUserModel, and
 *   pk-invite-details/<invitee>/<inviter>: status (pk_request, pk_accept, pk_missed), pk_id;
 * - SUB_COHOST_DB/sub-cohost-invite-details/<host>/<invitee>/status;
 * - CALL_DB/calllog_detail_v4/<host>/<call log key>/status.
 */
open class ZegoBaseActivity : AppCompatActivity() {
    lateinit var prefsHelper: PrefsHelper
    lateinit var commonMethods: CommonMethods
    lateinit var liveViewModel: LiveViewModel

    /** "live", or "pk" while a PK is set up or running. */
    var mode = "live"
    @JvmField var ISPKVIEWING = false
    /** The live screen came back (after a call) into a running PK. */
    @JvmField var isRestartPk = false
    var isRestOrPunish = false
    var isLive = false
    /** The host went to a call; leaving the screen then keeps the live open as BUSY. */
    var isCallAtten = false
    var isIncomePIPEnable = false
    @JvmField var currentPK_id = "0"
    var previousCurentPK_id = "0"
    @JvmField var currentopponentHost_id = "0"
    var lastLeftCoins = 0L
    var lastRightCoins = 0L
    @JvmField var pkEndString = ""
    /** "live" or "pk": the state the live session is restarted in. */
    @JvmField var liveEndStatus = "live"
    /** The call log key of the call being accepted. */
    var acceptCallLog = ""
    var from: String? = null
    var userId: String? = null
    var hostuid: String? = null
    var device_token: String? = null
    /** Seconds this screen has been live; counted by runnable on handler. */
    @JvmField
    var duration = 0
    var mScreenWidth = 0
    val androidID: String
        get() = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    lateinit var giftDialogFragment: GiftDialogFragment
    var levelDialogFragment = LevelDialogFragment()
    var reportDialogFragment = ReportDialogFragment()
    var liveUserProfileDialog = LiveUserProfileDialogFragment()

    lateinit var liveMessageEditLayout: View
    lateinit var liveMessageEditText: EditText
    lateinit var liveSendBtn: View
    lateinit var inputMethodManager: InputMethodManager
    val handler = Handler(Looper.getMainLooper())
    val runnable: Runnable = object : Runnable {
        override fun run() {
            duration++
            handler.postDelayed(this, 1000)
        }
    }

    lateinit var pkInviteStateDatabaseReference: DatabaseReference
    lateinit var pkInviteDatabaseReference: DatabaseReference
    lateinit var pkInviteDetailDatabaseReference: DatabaseReference
    lateinit var subInviteDatabaseReference: DatabaseReference
    lateinit var subInviteDetailDatabaseReference: DatabaseReference
    lateinit var subStatusDetailDatabaseReference: DatabaseReference

    private var attenCall: CallDetailsModel? = null
    private var attenListener: ZegoListener? = null
    private var fixView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefsHelper = PrefsHelper(this)
        commonMethods = CommonMethods()
        liveViewModel = ViewModelProvider(this).get(LiveViewModel::class.java)
        inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        hostuid = prefsHelper.getString("user_id")
    }

    private val myId: String get() = prefsHelper.getString("user_id") ?: ""

    private fun liveNode(userId: String?): DatabaseReference =
        commonMethods.getDatabaseReference(AppConstants.liveNodePath, userId ?: "")

    /** The PK fields of a live node. No PK is opponent "0" and PK id "" (currentPK_id is "0" then). */
    private fun pkFields(opponentId: String?, pkId: String?, endTime: Long, detail: Any?) = hashMapOf(
        "pk_opponent_userid" to opponentId, "pk_current_id" to pkId, "pk_end_time" to endTime,
        "pk_opponent_user_detail" to detail, "pk_myside_gift_coins" to 0, "pk_opponent_gift_coins" to 0
    )

    /** The answer when it says status true; otherwise its message (or "no response") is shown. */
    private fun accepted(answer: JSONObject?): JSONObject? {
        if (answer != null && answer.optBoolean("status")) return answer
        showShortToast(answer?.optString("message") ?: getString(R.string.response_is_null))
        return null
    }

    private fun startDurationCount() {
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, 1000)
    }

    /** Full screen; hideNavigation also hides the navigation bar until the user swipes. */
    fun hideStatusBar(hideNavigation: Boolean) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        var flags = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        if (hideNavigation) {
            flags = flags or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
        window.decorView.systemUiVisibility = flags
    }

    /** No messaging service here: the token is the one stored with the signed-in user. */
    fun getFirebaseToken() {
        device_token = prefsHelper.getString("device_token")
    }

    fun showShortToast(message: String) {
        Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
    }

    fun setFirebaseEvent(userId: String?, event: String) {
        FirebaseCrashlytics.getInstance().log("$event user_id=$userId")
    }

    fun getCurrentVersionName(): String = try {
        packageManager.getPackageInfo(packageName, 0).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }

    /**
     * "Fix now": isLive asks the backend to set the session live again, and the live node follows
     * once it agrees (getFixLive); otherwise the node is marked OFFLINE. view stays disabled until
     * then.
     */
    fun updateLive(isLive: Boolean, view: View) {
        view.isEnabled = false
        fixView = view
        if (isLive) {
            liveViewModel.fixLive(myId, prefsHelper.getString("user_type"), AppConstants.liveId)
        } else {
            updateStatusLive(AppConstants.liveNodePath, myId, UserStatus.OFFLINE.name)
            view.isEnabled = true
        }
    }

    // ---- live node

    /**
     * Closes the live at path/userId: status becomes status, the audience count 0, the PK fields
     * "no PK", and live_id liveId ("" for none); remove deletes the node instead.
     */
    fun endLive(path: String, userId: String?, status: String, liveId: String, remove: Boolean) {
        val node = commonMethods.getDatabaseReference(path, userId ?: "")
        if (remove) {
            node.removeValue()
            return
        }
        val fields = pkFields("0", "", 0, null)
        fields["status"] = status
        fields["count"] = 0
        fields["live_id"] = liveId
        node.updateChildren(fields)
    }

    /** Deletes path/userId (the extra and audience nodes of a live). */
    fun endLive(path: String, userId: String?) {
        commonMethods.getDatabaseReference(path, userId ?: "").removeValue()
    }

    fun updateStatusLive(node: String, userId: String?, status: String) {
        commonMethods.getDatabaseReference(node, userId ?: "").child("status").setValue(status)
    }

    /** Sets, on userId's live node, the status of its PK opponent (this host) as userId sees it. */
    fun updatePKStatusLive(node: String, userId: String?, status: String) {
        commonMethods.getDatabaseReference(node, userId ?: "").child("pk_opponent_user_detail/status")
            .setValue(status)
    }

    /**
     * The PK state of userId's live node. When the PK starts (isEnd false) the node goes PK against
     * opponentId: pkId, its end (time, the server's start in millis, plus AppConstants.pkDuration
     * minutes), detail (the opponent's details) and coins at 0. When it ends (isEnd true) the PK
     * fields are cleared and the status goes back to LIVE, unless detail is true: then it is kept
     * (the host is BUSY in a call, or one more round follows).
     */
    fun updateRealTimeLiveDetailForPk(
        userId: String?, opponentId: String?, time: Long, isEnd: Boolean, pkId: String?, detail: Any?
    ) {
        val fields: HashMap<String, Any?>
        if (isEnd) {
            fields = pkFields("0", pkId, 0, null)
            if (detail != true) fields["status"] = UserStatus.LIVE.name
        } else {
            fields = pkFields(opponentId, pkId, time + AppConstants.pkDuration * 60_000L, detail)
            fields["status"] = UserStatus.PK.name
        }
        liveNode(userId).updateChildren(fields)
    }

    // ---- chat

    /**
     * Adds an entry to this host's live chat while isLive: type "1" is a message of userId, the
     * other types are events about userId (kicked out, muted …). The host's own entries carry
     * its level, type and, unless image is given, its picture.
     */
    fun insertHostRealtimeChatFirebase(
        userId: String?, name: String?, type: String, message: String?, image: String, isLive: Boolean
    ) {
        if (!isLive) return
        val chat = RealtimeChatModel()
        chat.user_id = userId
        chat.name = name
        chat.type = type
        chat.message = message
        chat.image = image
        if (userId == myId) {
            if (image.isEmpty()) chat.image = prefsHelper.getString("profile_picture")
            chat.level = prefsHelper.getString("level")
            chat.user_type = prefsHelper.getString("user_type")
        }
        commonMethods.getDatabaseReference(AppConstants.REALTIME_CHAT_DB, myId).push().setValue(chat)
    }

    // ---- PK request and invites

    /**
     * A host of a PK request, in PK: this host from the preferences, the other from invitee (the
     * invited host) where name, picture or type are not given.
     */
    private fun hostDetails(
        id: String, name: String?, picture: String?, type: String?, invitee: PkInviteModel?
    ): LiveDetailModel.OpponentUserDetail {
        val host = LiveDetailModel.OpponentUserDetail()
        if (id == myId) {
            host.age = prefsHelper.getString("age")
            host.level = prefsHelper.getString("level")
            host.device_token = prefsHelper.getString("device_token")
            host.call_rate = prefsHelper.getString("call_rate")
            host.language = prefsHelper.getString("language")
            host.location = prefsHelper.getString("location")
            host.energy = prefsHelper.getString("energy")
        } else if (invitee != null) {
            host.age = invitee.age
            host.level = invitee.level
            host.device_token = invitee.device_token
            host.call_rate = invitee.call_rate
            host.language = invitee.language
            host.location = invitee.location
            host.energy = invitee.energy
        }
        host.user_id = id
        host.name = if (name.isNullOrEmpty()) invitee?.name else name
        host.profile_image = if (picture.isNullOrEmpty()) invitee?.profile_image else picture
        host.user_type = if (type.isNullOrEmpty()) invitee?.user_type else type
        host.status = UserStatus.PK.name
        return host
    }

    /**
     * Writes the PK request pkId. isNew replaces the record, otherwise the given (non-empty)
     * fields are updated: invite, status and each host given (id, name, and its details from the
     * preferences for this host, from invitee, the invited host, for the other). leaveFromPk writes
     * the end of the PK instead: "idle" and "completed" are its status, anything else ("Draw" or
     * the winner's id) its result.
     */
    fun insertRealtimePkReqFirebase(
        pkId: String?, host1: String?, host2: String?, invite: String, status: String?, isNew: Boolean,
        leaveFromPk: Boolean, host1Type: String?, host2Type: String?, host1Name: String?, host2Name: String?,
        host1Pic: String?, host2Pic: String?, invitee: PkInviteModel?
    ) {
        if (pkId.isNullOrEmpty()) return
        val request = commonMethods.getDatabaseReference(AppConstants.PK_REQUEST_DB, pkId)
        val fields = HashMap<String, Any?>()
        if (leaveFromPk) {
            val ended = status == "idle" || status == "completed"
            fields[if (ended) "status" else "result"] = status
            request.updateChildren(fields)
            return
        }
        if (invite.isNotEmpty()) fields["invite"] = invite
        if (!status.isNullOrEmpty()) fields["status"] = status
        if (!host1.isNullOrEmpty()) {
            fields["host1"] = host1
            fields["host1_username"] = host1Name
            fields["host1_user_details"] = hostDetails(host1, host1Name, host1Pic, host1Type, null)
        }
        if (!host2.isNullOrEmpty()) {
            fields["host2"] = host2
            fields["host2_username"] = if (host2Name.isNullOrEmpty()) invitee?.name else host2Name
            fields["host2_user_details"] = hostDetails(host2, host2Name, host2Pic, host2Type, invitee)
        }
        if (isNew) request.setValue(fields) else request.updateChildren(fields)
    }

    /**
     * Invites model's host to the PK pkId: the invite detail (status "pk_request") and the entry of
     * its invite list, pk_time serverTime on the server's UTC clock.
     */
    fun insertRealtimePkInvite(
        model: PkInviteModel, serverTime: Long, isOneMore: Boolean, pkId: String?, inviteType: Int
    ) {
        pkInviteDetailDatabaseReference.child(model.user_id).child(myId).setValue(
            hashMapOf(
                "status" to "pk_request", "pk_id" to pkId, "pk_time" to serverTime, "invite_type" to inviteType
            )
        )
        pkInviteDatabaseReference.child(model.user_id).child(myId).setValue(
            hashMapOf(
                "invitelog_userid" to myId, "name" to prefsHelper.getString("name"),
                "profile" to prefsHelper.getString("profile_picture"), "pk_id" to pkId, "pk_time" to serverTime,
                "utc_time" to true, "pk_is_one_more" to isOneMore
            )
        )
    }

    /**
     * missed: the invite this host sent to inviteUserId expired ("pk_missed"); otherwise this
     * host accepts the invite inviteUserId sent it ("pk_accept").
     */
    fun updateRealTimePkInvite(inviteUserId: String?, missed: Boolean) {
        if (inviteUserId.isNullOrEmpty()) return
        val detail = if (missed) pkInviteDetailDatabaseReference.child(inviteUserId).child(myId)
        else pkInviteDetailDatabaseReference.child(myId).child(inviteUserId)
        detail.child("status").setValue(if (missed) "pk_missed" else "pk_accept")
    }

    /** Removes root/node/userId: the user's invite list or details. */
    fun endPKInvite(root: String, node: String, userId: String?) {
        commonMethods.getDatabaseReference(root, node).child(userId ?: "").removeValue()
    }

    /** Removes the invite inviteLogUserId sent userId from root/node. */
    fun rejectPKInvite(root: String, node: String, userId: String?, inviteLogUserId: String?) {
        commonMethods.getDatabaseReference(root, node).child(userId ?: "").child(inviteLogUserId ?: "")
            .removeValue()
    }

    // ---- co-host invites and calls

    fun updateRealTimeSubCoHostStatus(status: String, inviteLogUserId: String?) {
        subStatusDetailDatabaseReference.child(myId).child(inviteLogUserId ?: "").child("status")
            .setValue(status)
    }

    fun updateRealTimeCallAttenStatus(status: String, callLogKey: String?) {
        commonMethods.getDatabaseReference(AppConstants.CALL_DB, "calllog_detail_v4").child(myId)
            .child(callLogKey ?: "").child("status").setValue(status)
    }

    /** Removes userId's calls or call logs under root/node. */
    fun eraseCallLogData(root: String, node: String, userId: String?) {
        commonMethods.getDatabaseReference(root, node).child(userId ?: "").removeValue()
    }

    /**
     * Waits for the backend's answer to the liveViewModel.callAtten that follows: when it attends
     * the call, the host joins the call's room (its call_log_id) and listener hears
     * onJoinSuccess("call"); otherwise onJoinFailed.
     */
    fun getAttenAPI(model: CallDetailsModel, listener: ZegoListener) {
        attenCall = model
        attenListener = listener
        val data = liveViewModel.getMutableCallAttenData()
        if (data.hasObservers()) return
        data.observe(this) { answer ->
            val call = attenCall ?: return@observe
            val callListener = attenListener ?: return@observe
            attenCall = null
            if (accepted(answer) != null) {
                joinZegoCloud(call.call_log_id, prefsHelper.getString("name"), callListener, "call")
            } else {
                callListener.onJoinFailed()
            }
        }
    }

    // ---- rooms

    /** Joins roomId as this host; listener hears onJoinSuccess(type) or onJoinFailed. */
    fun joinZegoCloud(roomId: String?, userName: String?, listener: ZegoListener, type: String) {
        ExpressManager.Holder.INSTANCE.loginRoom(roomId, myId, userName) { errorCode, _ ->
            if (errorCode == 0) listener.onJoinSuccess(type) else listener.onJoinFailed()
        }
    }

    /**
     * Leaves the live: every room, the live node set back to ONLINE, the extra and audience
     * nodes removed; the screen closes. reason, when given, is shown.
     */
    fun leaveRoom(reason: String?) {
        if (reason != null) showShortToast(reason)
        handler.removeCallbacks(runnable)
        ExpressManager.Holder.INSTANCE.logoutRoom()
        endLive(AppConstants.liveNodePath, myId, UserStatus.ONLINE.name, "", false)
        endLive(AppConstants.liveExtraNodePath, myId)
        endLive(AppConstants.liveUserNodePath, myId)
        finish()
    }

    /** At the end of a PK round: leaves the opponent's room joined for the PK. */
    fun leaveOpponentRoom() {
        ExpressManager.Holder.INSTANCE.removeUser(currentopponentHost_id)
    }

    // ---- dialogs

    /** Asks before closing; confirming leaves the live (leaveRoom) when isLive, else just closes. */
    fun showExitDialog(isLive: Boolean, message: String?) {
        AlertDialog.Builder(this)
            .setMessage(message ?: getString(
                if (isLive) R.string.base_exit_live_message else R.string.base_exit_message
            ))
            .setPositiveButton(R.string.base_exit_confirm) { _, _ -> if (isLive) leaveRoom(null) else finish() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * The card of another user (a viewer, or the PK opponent) in liveUserProfileDialog, shown under
     * tag: mute and kick out are offered when canMute or canKickOut; the diamonds go to its level.
     */
    fun showProfileLiveDialog(
        listener: LiveActionListener, bean: AllUserModeV1.UsersBean, canMute: Boolean, canKickOut: Boolean,
        availableDiamonds: String?, purchasedDiamonds: String?, tag: String
    ) {
        if (liveUserProfileDialog.isAdded || supportFragmentManager.isStateSaved) return
        val chat = RealtimeChatModel()
        chat.user_id = bean.user_id
        chat.name = bean.name
        chat.image = bean.profile_image
        chat.level = bean.level
        chat.user_type = bean.user_type
        chat.available_diamonds = availableDiamonds
        chat.purchased_diamonds = purchasedDiamonds
        liveUserProfileDialog.setProfileData(chat, bean, listener)
        liveUserProfileDialog.canModerate = canMute || canKickOut
        liveUserProfileDialog.show(supportFragmentManager, tag)
    }

    // ---- backend answers

    /** A started live: its id is kept, the live node goes LIVE with no audience and no PK. */
    fun getStartLive() {
        liveViewModel.getMutableStartLiveData().observe(this) { answer ->
            val started = accepted(answer) ?: return@observe
            AppConstants.liveId = started.optString("live_id")
            AppConstants.liveSessionId = AppConstants.liveId
            AppConstants.isLiveStarted = true
            AppConstants.isLiveEnded = false
            val fields = pkFields("0", "", 0, null)
            fields["status"] = UserStatus.LIVE.name
            fields["count"] = 0
            fields["live_id"] = AppConstants.liveId
            liveNode(myId).setValue(fields)
            startDurationCount()
        }
    }

    /** A resumed live (after a call): the live node goes back to LIVE or PK. */
    fun getRestartLive() {
        liveViewModel.getMutableRestartLiveData().observe(this) { answer ->
            val resumed = accepted(answer) ?: return@observe
            AppConstants.liveId = resumed.optString("live_id", AppConstants.liveId)
            AppConstants.liveSessionId = AppConstants.liveId
            AppConstants.isLiveStarted = true
            val status = resumed.optString("live_status", liveEndStatus).uppercase()
            updateStatusLive(AppConstants.liveNodePath, myId, status)
            startDurationCount()
        }
    }

    /**
     * A closed live session: nothing of it is kept for the next. The answer comes after the screen
     * has closed, so this observer outlives it until then.
     */
    fun getEndLive() {
        val data = liveViewModel.getMutableEndLiveData()
        data.observeForever(object : Observer<JSONObject?> {
            override fun onChanged(answer: JSONObject?) {
                data.removeObserver(this)
                if (accepted(answer) == null) return
                AppConstants.liveId = ""
                AppConstants.liveSessionId = ""
                AppConstants.totalLiveDuration = 0
                AppConstants.isLiveStarted = false
            }
        })
    }

    /** "Fix now" answered: the live node goes LIVE (which hides the overlay); the button works again. */
    fun getFixLive() {
        liveViewModel.getMutableFixLiveData().observe(this) { answer ->
            fixView?.isEnabled = true
            if (accepted(answer) == null) return@observe
            updateStatusLive(AppConstants.liveNodePath, myId, UserStatus.LIVE.name)
        }
    }

    /** Stops observing the answers this screen waits for (the end of the live excepted). */
    fun removeObserve() {
        liveViewModel.getMutableStartLiveData().removeObservers(this)
        liveViewModel.getMutableRestartLiveData().removeObservers(this)
        liveViewModel.getMutableFixLiveData().removeObservers(this)
        liveViewModel.getMutableCallAttenData().removeObservers(this)
    }
}
