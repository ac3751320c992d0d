package com.evtaza.connectworld.zego.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import com.evtaza.connectworld.AppConstants
import com.evtaza.connectworld.databinding.ActivityZegoOnGoingBinding
import com.evtaza.connectworld.live.LiveBottomButtonLayout
import com.evtaza.connectworld.model.CallDetailsModel
import com.evtaza.connectworld.utils.TimeUtils
import com.evtaza.connectworld.viewmodel.CommonViewModel
import com.evtaza.connectworld.zego.service.base.ZegoBaseActivity
import com.evtaza.zegoexpress.ExpressManager
import com.evtaza.zegoexpress.ZegoDeviceInfo
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.milky.app.R
import im.zego.zegoexpress.constants.ZegoPublisherState
import im.zego.zegoexpress.constants.ZegoRoomStateChangedReason
import im.zego.zegoexpress.constants.ZegoUpdateType
import im.zego.zegoexpress.entity.ZegoRoomExtraInfo
import im.zego.zegoexpress.entity.ZegoStream
import im.zego.zegoexpress.entity.ZegoUser
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask

/**
 * The 1-to-1 video call the host accepted on the live screen (intent extra "model", the call's
 * CallDetailsModel; its callee, to_user_id, is the host, and the caller pays).
 *
 * The call runs in the Zego room named by the call's call_log_id: this side shows and publishes
 * its camera and plays the other party's stream. Its record is the call log node
 * CALL_DB/calllog_detail_v4/<host>/<call_log_key>: the caller's request there gives the terms
 * (call_service, "free" for a card call; call_rate; the caller's balance as "diamond"), and its
 * status ("call_accept", written by the live screen) becomes "call_end" when either side hangs
 * up, with end_by, duration (seconds), diamond_spent and low_coin. A host goes back to the live
 * screen named by the extra "live_screen" (a class name; ZegoHostLiveActivityNew when absent).
 *
 * CountTimeTask waits, once a second, for the other party's stream (countTime). Then
 * CallTimerTask counts the call once a second (CallTimerTick): charging, the end-of-call warning,
 * the reward bonus, and the end of a free call or of a call out of diamonds.
 */
class ZegoOnGoingActivity : ZegoBaseActivity(), ExpressManager.ExpressEventListener, View.OnClickListener {
    lateinit var binding: ActivityZegoOnGoingBinding
    lateinit var model: CallDetailsModel
    lateinit var commonViewModel: CommonViewModel
    lateinit var liveBottomButtonLayout: LiveBottomButtonLayout
    lateinit var rewardPendingTimeTxt: AppCompatTextView

    /** This side is the host, the callee. */
    @JvmField var isHost = true
    /** "free": a card call lasting CALL_FREE_TIMER; any other service charges callRate a second. */
    @JvmField var callService = ""
    /** Diamonds a second, as text. */
    @JvmField var callRate = "0"
    /** The caller's balance: prefs "diamond" on the caller's side, the call log's on the host's. */
    @JvmField var totalDiamond = 0
    /** The caller's cards for free calls (prefs "card"). */
    @JvmField var totalCard = "0"
    /** callRate × seconds charged so far, as text. */
    @JvmField var diamondSpent = "0"
    /** When the call connected (epoch millis); the shown call time runs from it. */
    @JvmField var startTime = 0L
    @JvmField val CALL_FREE_TIMER = 60_000L
    /** Call time (millis) of a paid call after which the reward bonus is asked for. */
    @JvmField val REWARD_TIMER = 300_000L
    @JvmField var isReward = false
    /** The caller's diamonds ran out (HangUpOnLowCoin), on the tick lowcoincutduration. */
    @JvmField var isDiamondEmpty = false
    @JvmField var lowcoincutduration = 0
    /** Call time (millis) at which a call out of diamonds is cut; none is due until they run out. */
    @JvmField var lowCoinCutTimer = Long.MAX_VALUE
    /** On the host's side, the caller's diamonds ran out: its timers stopped until the caller's end. */
    @JvmField var isHostCallEnd = false

    private val timer = Timer("call-timer", true)
    private var countTimeTask: CountTimeTask? = null
    private lateinit var callNode: DatabaseReference
    private lateinit var callRoomId: String
    private lateinit var otherUserId: String
    private val openedAt = System.currentTimeMillis()
    private var connected = false
    private var termsRead = false
    private var callEnded = false
    /** The call log already says the call is over: this side's end is not written again. */
    private var endedByOther = false

    /** Once a second while the call connects: countTime on the UI thread. */
    inner class CountTimeTask : TimerTask() {
        @JvmField val outer = this@ZegoOnGoingActivity

        override fun run() = outer.runOnUiThread(CallTimeUpdater(this))
    }

    /** Once a second while the call runs: one tick of call time on the UI thread. */
    inner class CallTimerTask : TimerTask() {
        @JvmField val outer = this@ZegoOnGoingActivity

        override fun run() = outer.runOnUiThread(CallTimerTick(this))
    }

    /**
     * The call log node: its first value gives the call's terms and starts the call; a status
     * that ends the call (the other party hung up, declined or missed it) ends this side.
     */
    private val callNodeListener = object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            if (!termsRead) {
                termsRead = true
                readTerms(snapshot)
                joinCall()
            }
            val status = snapshot.child("status").value?.toString()
            if (status == "call_end" || status == "call_decline" || status == "call_missed") {
                endedByOther = true
                hangUpCallProcess(false)
            }
        }

        override fun onCancelled(error: DatabaseError) {
            FirebaseCrashlytics.getInstance().recordException(error.toException())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityZegoOnGoingBinding.inflate(layoutInflater)
        hideStatusBar(false)
        setContentView(binding.getRoot())
        liveBottomButtonLayout = binding.liveBottomButtonLayout
        // Of the live screen's bottom bar only the reward countdown belongs to a call.
        for (i in 0 until liveBottomButtonLayout.childCount) {
            val child = liveBottomButtonLayout.getChildAt(i)
            if (child !== liveBottomButtonLayout.rewardProgressView) child.visibility = View.GONE
        }
        rewardPendingTimeTxt = binding.rewardPendingTimeTxt
        commonViewModel = ViewModelProvider(this).get(CommonViewModel::class.java)
        model = intent.getSerializableExtra("model") as CallDetailsModel
        val myId = prefsHelper.getString("user_id")
        val hostId = model.to_user_id ?: myId
        isHost = hostId == myId
        AppConstants.isHostCall = isHost
        otherUserId = (if (isHost) model.from_user_id else model.to_user_id) ?: ""
        callRoomId = model.call_log_id ?: ""
        callNode = commonMethods.getDatabaseReference(AppConstants.CALL_DB, "calllog_detail_v4")
            .child(hostId).child(model.call_log_key ?: callRoomId)
        binding.callTimerText.setText(R.string.ongoing_connecting)
        binding.hangUpButton.setOnClickListener(this)
        commonViewModel.getMutableRewardBonusData().observe(this) { answer -> onRewardBonus(answer) }
        callNode.addValueEventListener(callNodeListener)
    }

    private fun number(text: String?): Int = text?.toDoubleOrNull()?.toInt() ?: 0

    private fun readTerms(call: DataSnapshot) {
        fun term(key: String) = call.child(key).value?.toString()
        callService = term("call_service") ?: "paid"
        callRate = number(term("call_rate") ?: prefsHelper.getString("call_rate")).toString()
        totalDiamond = number((if (isHost) term("diamond") else null) ?: prefsHelper.getString("diamond"))
        totalCard = prefsHelper.getStringOrDefault("card", "0")
        val free = callService == "free"
        if (free && !isHost) {
            binding.balanceText.text = totalCard
            binding.balanceIcon.setImageResource(R.drawable.ic_profile_card)
        } else {
            binding.balanceText.text = totalDiamond.toString()
        }
    }

    /** Joins the call's room, shows and publishes this side's camera and plays the other party. */
    private fun joinCall() {
        val express = ExpressManager.Holder.INSTANCE
        express.expressListener = this
        express.loginRoom(callRoomId, prefsHelper.getString("user_id"), prefsHelper.getString("name")) { errorCode, _ ->
            if (callEnded) return@loginRoom
            if (errorCode != 0) {
                showShortToast(getString(R.string.ongoing_join_failed))
                hangUpCallProcess(false)
                return@loginRoom
            }
            express.setPreviewView(binding.localVideoView)
            express.startPublish()
            express.setRemoteVideoView(otherUserId, binding.remoteVideoView, express.viewMode)
            countTimeTask = CountTimeTask().also { timer.schedule(it, 0, 1000) }
        }
    }

    /**
     * While the call connects: once the other party's stream is in the call, the call's clock
     * starts and CallTimerTask takes over. A call not connected CALL_CONNECT_TIMEOUT after it was
     * made (model.call_time, on the server's UTC clock when model.utc_time) is given up.
     */
    fun countTime(model: CallDetailsModel) {
        if (callEnded || connected) return
        if (ExpressManager.Holder.INSTANCE.participants[otherUserId]?.streamID != null) {
            connected = true
            countTimeTask?.cancel()
            startTime = System.currentTimeMillis()
            timer.schedule(CallTimerTask(), 1000, 1000)
            return
        }
        val now = if (model.utc_time == true) TimeUtils.currentUtcTimeMillis() - AppConstants.serverTimeOffset
        else System.currentTimeMillis()
        if (now - (model.call_time?.toLongOrNull() ?: openedAt) >= CALL_CONNECT_TIMEOUT) hangUpCallProcess(false)
    }

    /**
     * This side hangs up (the button, a free call's time over). When the caller's diamonds have
     * just run out (HangUpOnLowCoin), the cut is due on that tick: CallTimerTick's last rule then
     * ends a caller's call through hangUpCallProcess(true), while a host's side stops its timers
     * and ends with the caller's end (the call log's status, or the caller leaving the room).
     */
    fun hangupCall() {
        if (isDiamondEmpty && lowCoinCutTimer == Long.MAX_VALUE) {
            lowCoinCutTimer = lowcoincutduration * 1000L
            return
        }
        hangUpCallProcess(isDiamondEmpty)
    }

    /**
     * Ends this side of the call, once: stops the timers, records the end on the call log (unless
     * it already says the call is over), leaves the call's room and goes back: a host to the live
     * screen, restarted with the call's summary; a caller to where it came from. lowCoin: the call
     * was cut because the caller's diamonds ran out.
     */
    fun hangUpCallProcess(lowCoin: Boolean) {
        if (callEnded) return
        callEnded = true
        stopTimer()
        callNode.removeEventListener(callNodeListener)
        // A free call is paid with a card, not diamonds.
        val spent = if (callService == "free") "0" else diamondSpent
        if (!endedByOther) {
            callNode.updateChildren(
                hashMapOf<String, Any>(
                    "status" to "call_end", "end_by" to prefsHelper.getString("user_id"), "duration" to duration,
                    "diamond_spent" to spent, "low_coin" to lowCoin
                )
            )
        }
        val express = ExpressManager.Holder.INSTANCE
        // Stops playing the other party's stream, seen in the call's room.
        express.stopPKPlay(otherUserId, callRoomId)
        // Stops the camera this screen shows and publishes: the live screen publishes it anew.
        express.stopPreview()
        // A host keeps its own live room, joined first; only the call's room is left.
        if (express.localParticipant?.roomID == callRoomId) express.logoutRoom() else express.removeUser(callRoomId)
        if (express.expressListener === this) express.expressListener = null
        AppConstants.isHostCall = false
        if (isHost) {
            startActivity(
                // The live screen that took the call (intent extra "live_screen"), else the launcher's.
                Intent().setClassName(this, intent.getStringExtra("live_screen") ?: ZegoHostLiveActivityNew::class.java.name)
                    .putExtra("intent_from", "restart")
                    .putExtra("name", model.from_user_name)
                    .putExtra("image", model.from_user_profile)
                    .putExtra("duration", TimeUtils.formatDuration(duration.toLong()))
                    .putExtra("totalCoinSpend", spent)
                    .putExtra("receivedGift", "0")
                    .putExtra("callservice", callService)
                    // The caller's card goes to the host with a free call that connected.
                    .putExtra("isCardRecieved", callService == "free" && connected)
            )
        }
        finish()
    }

    /** Stops counting: both timers end for good. */
    fun stopTimer() {
        timer.cancel()
    }

    /** The reward bonus (asked for by CallTimerTick) is added to this user's diamonds. */
    private fun onRewardBonus(answer: JSONObject?) {
        if (answer == null || !answer.optBoolean("status")) {
            answer?.optString("message")?.let { showShortToast(it) }
            return
        }
        val bonus = answer.optInt("bonus")
        prefsHelper.putString("diamond", (number(prefsHelper.getString("diamond")) + bonus).toString())
        rewardPendingTimeTxt.visibility = View.GONE
        showShortToast(getString(R.string.ongoing_reward_bonus, bonus))
    }

    override fun onClick(view: View) {
        if (view.id == R.id.hang_up_button) hangupCall()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        hangupCall()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopTimer()
        callNode.removeEventListener(callNodeListener)
        val express = ExpressManager.Holder.INSTANCE
        if (express.expressListener === this) express.expressListener = null
    }

    /** The other party left the call's room without ending the call: this side ends it. */
    override fun onRoomUserUpdate(roomID: String?, updateType: ZegoUpdateType?, userInfoList: ArrayList<ZegoUser>?) {
        if (roomID == callRoomId && updateType == ZegoUpdateType.DELETE && userInfoList?.any { it.userID == otherUserId } == true) {
            hangUpCallProcess(false)
        }
    }

    // The call has no room extra info, sound levels or device states to show.
    override fun onRoomStateChanged(roomID: String?, reason: ZegoRoomStateChangedReason?, errorCode: Int, extendedData: JSONObject?) {}
    override fun onRoomStreamUpdate(roomID: String?, updateType: ZegoUpdateType?, streamList: ArrayList<ZegoStream>?, extendedData: JSONObject?) {}
    override fun onRoomExtraInfoUpdate(roomID: String?, roomExtraInfoList: ArrayList<ZegoRoomExtraInfo>?) {}
    override fun onRoomTokenWillExpire(roomID: String?, remainTimeInSecond: Int) {}
    override fun onRoomUserDeviceUpdate(deviceInfo: ZegoDeviceInfo?, roomID: String?, userID: String?) {}
    override fun onPublisherStateUpdate(streamID: String?, state: ZegoPublisherState?, errorCode: Int, extendedData: JSONObject?) {}
    override fun onCapturedSoundLevelUpdate(soundLevel: Float) {}
    override fun onRemoteSoundLevelUpdate(soundLevelMap: HashMap<String, Float>?) {}

    private companion object {
        /** Millis after a call is made within which the other party's stream must arrive. */
        const val CALL_CONNECT_TIMEOUT = 60_000L
    }
}
