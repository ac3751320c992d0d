package com.evtaza.connectworld.zego.view.activity

import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.milky.app.R
import com.evtaza.connectworld.AppConstants
import com.evtaza.connectworld.adapter.CoHostUserListAdapter
import com.evtaza.connectworld.adapter.PremiumUserAdapter
import com.evtaza.connectworld.adapter.RealtimeChatAdapter
import com.evtaza.connectworld.databinding.ActivityHostLiveBinding
import com.evtaza.connectworld.dialogfragment.CoHostInviteDialogFragment
import com.evtaza.connectworld.dialogfragment.GiftDialogFragment
import com.evtaza.connectworld.dialogfragment.PkInviteDialogFragment
import com.evtaza.connectworld.dialogfragment.PkInviteOneMoreDialogFragment
import com.evtaza.connectworld.dialogfragment.PkRequestDialogFragment
import com.evtaza.connectworld.enumclass.UserStatus
import com.evtaza.connectworld.gift.listner.GiftSendListener
import com.evtaza.connectworld.listener.EventBusListener
import com.evtaza.connectworld.listener.JoinStatusListener
import com.evtaza.connectworld.listener.LiveActionListener
import com.evtaza.connectworld.listener.LiveEventListener
import com.evtaza.connectworld.listener.LiveMessageListener
import com.evtaza.connectworld.listener.LiveStateListener
import com.evtaza.connectworld.live.LiveBottomButtonLayout
import com.evtaza.connectworld.model.LiveDetailModel
import com.evtaza.connectworld.utils.TimeUtils
import com.evtaza.connectworld.zego.service.base.ZegoBaseActivity
import com.evtaza.connectworld.zego.service.base.ZegoBaseFragment
import com.evtaza.connectworld.zego.view.listener.ZegoListener
import com.evtaza.zegoexpress.ExpressManager
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Timer
import java.util.TimerTask

class ZegoHostLiveActivity_BackUp : ZegoBaseActivity(), View.OnClickListener, View.OnTouchListener,
    ExpressManager.ExpressEventListener, PremiumUserAdapter.ChatListListener,
    GiftDialogFragment.CallRequestListener, EventBusListener, RealtimeChatAdapter.ChatMessageListener,
    LiveBottomButtonLayout.LiveBottomButtonListener, LiveActionListener, ZegoListener,
    com.faceunity.nama.listener.a_2, GiftSendListener, ViewTreeObserver.OnGlobalLayoutListener,
    CoHostInviteDialogFragment.CoHostInviteListener,
    ZegoBaseFragment.onSomeEventListener, LiveMessageListener, LiveStateListener, JoinStatusListener,
    PkRequestDialogFragment.ChoiceDialogListener, LiveEventListener,
    PkInviteOneMoreDialogFragment.PkInviteOneMoreListener, PkInviteDialogFragment.PkInviteListener,
    CoHostUserListAdapter.AudienceActionListener {

    lateinit var opponentUserDetail: LiveDetailModel.OpponentUserDetail
    internal lateinit var binding: ActivityHostLiveBinding
    /**
     * Counts face detection ticks. It is -1 after a stop.
     */
    internal var second = 0
    private var countDownTimer: CountDownTimer? = null
    private var isPKTimerStart = false
    var isPKManualEnd: Boolean = false
    private var countDownTimerStart = false
    var pkReqValueEventListener: ValueEventListener? = null
    private var currentOpponentUserStatus: String? = null
    private lateinit var pkInviteTimerTask: TimerTask
    private lateinit var pkInviteTimer: Timer
    /**
     * Decides argument order for pkEndAPI. It is reset to false after every round end.
     */
    var isPKHost1: Boolean = false
    /**
     * Null until set. It is read with !! when a phase ends.
     */
    var isOneMoreAccept: Boolean? = null
    var serverTime: String? = null
    var isFromCall: Boolean = false
    var pkReqDatabaseReference: DatabaseReference? = null

    fun startFaceDectionTimer() {
        // The flag keeps a second timer from starting while one is running. The flag is cleared
        // only by stopFaceDectionTimer.
        if (!countDownTimerStart) {
            // Runs for 60 s with a 1 s tick. The overlay appears from the fifth tick on and shows
            // 60 minus the tick count. If stopFaceDectionTimer is not called first, onFinish
            // leaves the room.
            countDownTimer = object : CountDownTimer(60000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    second++
                    if (second >= 5) {
                        runOnUiThread(Runnable {
                            binding.facDetectionText.visibility = View.VISIBLE
                            binding.facDetectionText.text = "" + (60 - second)
                            binding.faceDetectingLayout.visibility = View.VISIBLE
                            binding.livePkLayout.pkFaceDetectingLayout.visibility = View.VISIBLE
                            binding.faceDetectingLayout.translationZ = 3f
                            binding.livePkLayout.pkFaceDetectingLayout.translationZ = 3f
                        })
                    }
                }

                override fun onFinish() {
                    leaveRoom(null)
                }
            }
            countDownTimerStart = true
            countDownTimer!!.start()
        }
    }

    fun startPkInviteTimer(isOneMoreInvite: Boolean) {
        // A new Timer is made on every call. Its task runs on the Timer's own background thread,
        // first after 1 s and then every 1 s with fixed delay.
        pkInviteTimer = Timer()
        initializePkInviteTimerTask(isOneMoreInvite)
        pkInviteTimer.schedule(pkInviteTimerTask, 1000, 1000)
    }

    fun stopFaceDectionTimer() {
        // Set to -1 because startFaceDectionTimer does not reset it, so the first tick of the next
        // run brings it back to 0.
        second = -1
        countDownTimerStart = false
        if (countDownTimer != null) countDownTimer!!.cancel()
        runOnUiThread(Runnable { // UI code goes here
            // Start shows both overlays, but stop hides only the one that matches the current
            // view.
            if (!ISPKVIEWING) {
                binding!!.faceDetectingLayout.translationZ = 0f
                binding!!.faceDetectingLayout.visibility = View.GONE
                binding!!.facDetectionText.visibility = View.GONE
            } else {
                binding!!.livePkLayout.pkFaceDetectingLayout.translationZ = 0f
                binding!!.livePkLayout.pkFaceDetectingLayout.visibility = View.GONE
            }
        })
    }

    fun showTimer(endTime: String) {
        // The timer lives in the companion, so only one PK countdown can tick for all instances.
        // Any running one is replaced here.
        if (pkcountDownTimer != null) {
            pkcountDownTimer!!.cancel()
            pkcountDownTimer = null
        }
        binding.livePkLayout.pkCountdownAnimation.visibility = View.GONE
        AppConstants.pkServerTime = endTime
        val pkEndTime = TimeUtils.getEndTimeInMillis(endTime, AppConstants.pkDuration - 1.toLong())
        val currentCountTime =
            TimeUtils.toMillis(TimeUtils.nextSecond(AppConstants.pkServerTime)).toLong()
        // With Long.MAX_VALUE the timer never finishes, so onFinish is empty. It ends only through
        // stopPKServerTimer or when showTimer starts a new one.
        pkcountDownTimer = object : CountDownTimer(java.lang.Long.MAX_VALUE, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val status = UserStatus.BUSY
                // Time moves forward by one second per tick from the server value, not from the
                // device clock.
                AppConstants.pkServerTime =
                    TimeUtils.nextSecond(AppConstants.pkServerTime)
                if (currentPkEndTime > 0) {
                    // pkServerTime must match this pattern. The date!! below needs the parse to
                    // succeed.
                    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    var date: Date? = null
                    try {
                        date = format.parse(AppConstants.pkServerTime)
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                    val dateInMillis = date!!.time
                    Log.e("Currentmillis", dateInMillis.toString())
                    if (currentPkEndTime - dateInMillis > 0) {
                        isFromCall = false
                        val leftPkLayout = binding.livePkLayout
                        // The last 60 s before currentPkEndTime are the rest or punishment phase,
                        // and the fight time shown leaves them out. For example, 125000 ms left
                        // gives 65000 ms of fight, shown as 01:05.
                        if (currentPkEndTime - dateInMillis - 60 * 1000 >= 0) {
                            leftPkLayout.oneMoreRoundButton.visibility = View.GONE
                            val timeDifferenceInMillis = currentPkEndTime - dateInMillis - 60 * 1000
                            val seconds = timeDifferenceInMillis / 1000
                            // Minutes wrap at 60 and hours are dropped, so times under one hour
                            // display correctly.
                            val secondsRemaining = seconds % 60
                            val minutesRemaining = seconds / 60 % 60
                            pkEndString = ""
                            // Cleared on every fight tick, so a one-more request only lasts
                            // through the phase after the fight.
                            AppConstants.isOneMoreRequest = false
                            binding.livePkLayout.pkTimerText.text = ("" + pkEndString + String.format(
                                "%02d",
                                minutesRemaining
                            ) +
                                    ":" +
                                    String.format("%02d", secondsRemaining))
                            // The countdown animation plays during the last 10 s of the fight.
                            if (timeDifferenceInMillis <= 10000) {
                                binding.livePkLayout.pkCountdownAnimation.visibility = View.VISIBLE
                                commonMethods.loadSvga(
                                    "pk_countdown_motion.svga",
                                    binding.livePkLayout.pkCountdownAnimation
                                )
                            }
                            // An exact match is needed, so the result shows on the tick where the
                            // fight time left is exactly 0. With 60000 ms left that tick lands
                            // here, and the next tick, at 59000, enters the phase branch.
                            if (timeDifferenceInMillis == 0L) {
                                pkResult()
                            }
                            if (timeDifferenceInMillis <= pkEndTime - currentCountTime - 30 * 1000) {
                                isPKManualEnd = true
                            }
                        } else {
                            leftPkLayout.pkCountdownAnimation.visibility = View.GONE
                            // The punishment images are set again on every tick of this phase.
                            binding.livePkLayout.pkSquareImage.setImageResource(R.mipmap.pk_punishment_pic_square)
                            binding.livePkLayout.pkLineImage.setImageResource(R.mipmap.pk_punishment_pic_line)

                            val leftValue = lastLeftCoins
                            val rightValue = lastRightCoins
                            var remaining = currentPkEndTime - dateInMillis

                            // A tie in coins gives a 30 s "Rest" instead of the 60 s "Punishment".
                            // For example, 45000 ms left becomes 15000, shown as Rest 00:15.
                            if (leftValue == rightValue) {
                                remaining -= 30 * 1000
                                pkEndString = "Rest "
                                // Anything at or below 1 s is clamped to 0, so the phase ends one
                                // tick early and negative values never reach the display.
                                if (remaining <= 1000) {
                                    remaining = 0
                                }
                                Log.e("restart_pk", isRestartPk.toString() + " " + isRestOrPunish.toString())
                                // 29000 is the first rest tick, since 59000 minus 30000 gives
                                // 29000. The isRestartPk term covers a timer restarted in the
                                // middle of the phase. isRestOrPunish makes sure this block runs
                                // once.
                                if (remaining == 29000.toLong() || (isRestartPk && !isRestOrPunish)) {
                                    isRestOrPunish = true
                                    binding.livePkLayout.oneMoreRoundButton.visibility = View.VISIBLE
                                    binding.livePkLayout.oneMoreRoundButton.text = "1 More Round"
                                    // While a one-more request is pending, the button stays
                                    // visible but greyed out and disabled.
                                    if (!AppConstants.isOneMoreRequest) {
                                        binding.livePkLayout.oneMoreRoundButton.isEnabled = true
                                        binding.livePkLayout.oneMoreRoundButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more)
                                    } else {
                                        binding.livePkLayout.oneMoreRoundButton.isEnabled = false
                                        binding.livePkLayout.oneMoreRoundButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more_gray)
                                    }
                                    Log.e("One more 4", "Enabled")
                                }
                            } else {
                                Log.e("restart_pk 2 ", isRestartPk.toString() + " " + isRestOrPunish.toString())
                                // 59000 is the first punishment tick, because at 60000 the fight
                                // branch still runs.
                                if (remaining == 59000.toLong() || (isRestartPk && !isRestOrPunish)) {
                                    isRestOrPunish = true
                                    binding.livePkLayout.oneMoreRoundButton.visibility = View.VISIBLE
                                    binding.livePkLayout.oneMoreRoundButton.text = "1 More Round"
                                    if (!AppConstants.isOneMoreRequest) {
                                        binding.livePkLayout.oneMoreRoundButton.isEnabled = true
                                        binding.livePkLayout.oneMoreRoundButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more)
                                    } else {
                                        binding.livePkLayout.oneMoreRoundButton.isEnabled = false
                                        binding.livePkLayout.oneMoreRoundButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more_gray)
                                    }
                                    Log.e("One more 3", "Enabled")
                                }
                                if (remaining <= 1000) {
                                    remaining = 0
                                }
                                pkEndString = "Punishment "
                            }

                            // Update time display for both cases
                            val seconds = remaining / 1000
                            val secondsRemaining = seconds % 60
                            val minutesRemaining = seconds / 60 % 60

                            binding.livePkLayout.pkTimerText.text = ("" + pkEndString + String.format(
                                "%02d",
                                minutesRemaining
                            ) + ":" + String.format("%02d", secondsRemaining))

                            // Zeroing currentPkEndTime makes the guard above skip any later tick.
                            // The timer is also stopped here.
                            if (remaining == 0L) {
                                currentPkEndTime = 0
                                serverTime = ""
                                isPKTimerStart = false
                                stopPKServerTimer()
                                Log.e(
                                    "mode",
                                    mode + " " + ISPKVIEWING.toString() + " " + isOneMoreAccept + " " + currentOpponentUserStatus
                                )
                                // isOneMoreAccept is unwrapped with !!. It must not be null
                                // whenever this branch can be reached, including when the branch
                                // is entered through the opponent being BUSY.
                                if ((mode.equals("pk") && ISPKVIEWING && !isOneMoreAccept!!) || status.name.equals(
                                        currentOpponentUserStatus
                                    )
                                ) {
                                    insertRealtimePkReqFirebase(
                                        currentPK_id,
                                        "",
                                        "",
                                        "",
                                        "completed",
                                        false,
                                        true,
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        null
                                    )
                                    if (!isOneMoreAccept!!) {
                                        // The last argument is null unless the opponent is BUSY,
                                        // in which case it is true.
                                        if (!status.name.equals(currentOpponentUserStatus)) updateRealTimeLiveDetailForPk(
                                            currentopponentHost_id,
                                            currentopponentHost_id,
                                            0,
                                            true,
                                            "",
                                            null
                                        )
                                        else updateRealTimeLiveDetailForPk(
                                            currentopponentHost_id,
                                            currentopponentHost_id,
                                            0,
                                            true,
                                            "",
                                            true
                                        )
                                    } else {
                                        // An accepted one-more is used up here, so the next round
                                        // end takes the normal path.
                                        isOneMoreAccept = false
                                        updateRealTimeLiveDetailForPk(
                                            currentopponentHost_id,
                                            currentopponentHost_id,
                                            0,
                                            true,
                                            "",
                                            true
                                        )
                                    }

                                    val handler = Handler(Looper.getMainLooper())
                                    val delayMillis = 2000
                                    // Socket services stop 2 s later on the main looper. That
                                    // delay does not depend on this timer, which is already
                                    // cancelled.
                                    handler.postDelayed(Runnable {
                                        stopSocketServices()
                                    }, delayMillis.toLong())
                                    // opponentUserDetail is lateinit and must be set before a PK
                                    // phase reaches zero.
                                    val userType = opponentUserDetail.getUser_type()
                                    // The argument order follows who is host 1: host 1 passes its
                                    // own id and type first, otherwise the opponent's come first.
                                    // No end call is made when the opponent's user type is null.
                                    if (isPKHost1) {
                                        if (userType != null) {
                                            liveViewModel.pkEndAPI(
                                                prefsHelper.getString("user_id"),
                                                currentopponentHost_id,
                                                currentPK_id,
                                                prefsHelper.getString("user_type"),
                                                opponentUserDetail.getUser_type()
                                            )
                                        }
                                    } else if (userType != null) {
                                        liveViewModel.pkEndAPI(
                                            currentopponentHost_id,
                                            prefsHelper.getString("user_id"),
                                            currentPK_id,
                                            opponentUserDetail.getUser_type(),
                                            prefsHelper.getString("user_type")
                                        )
                                    }
                                    isPKHost1 = false
                                } else {
                                    // This is the round-continues path. The previous PK id is
                                    // marked completed and its listener detached, then the
                                    // listener is attached to currentPK_id.
                                    if (mode.equals("pk") && isPKHost1) {
                                        insertRealtimePkReqFirebase(
                                            previousCurentPK_id,
                                            "",
                                            "",
                                            "",
                                            "completed",
                                            false,
                                            true,
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            null
                                        )
                                    }
                                    // pkReqDatabaseReference must be non-null whenever a listener
                                    // is stored.
                                    if (pkReqValueEventListener != null) {
                                        pkReqDatabaseReference!!.child(previousCurentPK_id)
                                            .removeEventListener(pkReqValueEventListener!!)
                                    }
                                    val userType = opponentUserDetail.getUser_type()
                                    if (isPKHost1) {
                                        if (userType != null) {
                                            liveViewModel.pkEndAPI(
                                                prefsHelper.getString("user_id"),
                                                currentopponentHost_id,
                                                previousCurentPK_id,
                                                prefsHelper.getString("user_type"),
                                                opponentUserDetail.getUser_type()
                                            )
                                        }
                                    } else if (userType != null) {
                                        liveViewModel.pkEndAPI(
                                            currentopponentHost_id,
                                            prefsHelper.getString("user_id"),
                                            previousCurentPK_id,
                                            opponentUserDetail.getUser_type(),
                                            prefsHelper.getString("user_type")
                                        )
                                    }
                                    isPKHost1 = false
                                    Log.e("Check_Pk", "ShowTimer currentPK_id " + currentPK_id)
                                    isRestartPk = false
                                    pkReqListener(currentPK_id)
                                }

                                // Coins go back to 0-0 so the tie check in the next round does not
                                // read old totals.
                                lastLeftCoins = 0
                                lastRightCoins = 0
                                pkGiftRecieved(0, 0)
                                Log.e("1 more not visible ", "3")
                                binding.livePkLayout.oneMoreRoundButton.visibility = View.GONE
                                binding.livePkLayout.pkEndOverlay.visibility = View.GONE
                            }
                        }
                    }
                }
            }
            override fun onFinish() {
            }
        }
        pkcountDownTimer!!.start()
    }

    fun stopPKServerTimer() {
        if (pkcountDownTimer != null) {
            pkcountDownTimer!!.cancel()
            pkcountDownTimer = null
        }
    }

    override fun someEvent(value: Boolean?) {

    }


    companion object {
        /**
         * Static state shared by every instance and kept across recreation of the activity.
         */
        @JvmField
        var pkcountDownTimer: CountDownTimer? = null
        @JvmField
        var currentPkEndTime: Long = 0L
    }

}
