package com.evtaza.connectworld.zego.view.activity

import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import com.faceunity.nama.listener.BeautyEffectListener
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.milky.app.R
import com.evtaza.connectworld.AppConstants
import com.evtaza.connectworld.adapter.CoHostUserListAdapter
import com.evtaza.connectworld.adapter.PkCoHostAdapter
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

class ZegoHostLiveActivityNew : ZegoBaseActivity(), View.OnClickListener, View.OnTouchListener,
    ExpressManager.ExpressEventListener, PremiumUserAdapter.ChatListListener,
    GiftDialogFragment.CallRequestListener,
    EventBusListener, RealtimeChatAdapter.ChatMessageListener,
    LiveBottomButtonLayout.LiveBottomButtonListener,
    LiveActionListener, ZegoListener, BeautyEffectListener, GiftSendListener,
    ViewTreeObserver.OnGlobalLayoutListener,
    CoHostInviteDialogFragment.CoHostInviteListener,
    ZegoBaseFragment.onSomeEventListener, LiveMessageListener, LiveStateListener,
    JoinStatusListener, PkRequestDialogFragment.ChoiceDialogListener,
    LiveEventListener,
    PkInviteOneMoreDialogFragment.PkInviteOneMoreListener, PkInviteDialogFragment.PkInviteListener,
    CoHostUserListAdapter.AudienceActionListener, PkCoHostAdapter.CallItemListener {

    lateinit var binding: ActivityHostLiveBinding

    override fun someEvent(b: Boolean?) {}

    private var countDownTimer: CountDownTimer? = null
    private var pkInviteTimer: Timer? = null
    private lateinit var pkInviteTimerTask: TimerTask

    lateinit var pkReqDatabaseReference: DatabaseReference
    var pkReqValueEventListener: ValueEventListener? = null

    private var countDownTimerStart = false
    var second = 0
    var isPKManualEnd = false

    /**
     * Companion members are shared across every instance of this activity. showTimer cancels any
     * earlier ticker, so at most one runs.
     */
    companion object {
        var pkcountDownTimer: CountDownTimer? = null
        var currentPkEndTime = 0L
    }

    private var currentOpponentUserStatus: String? = null
    lateinit var opponentUserDetail: LiveDetailModel.OpponentUserDetail
    var isPKHost1 = false
    var pkTimer = 0
    var isOneMoreAccept: Boolean? = null

    var serverTime: String? = null
    private var isPKTimerStart = false

    var isFromCall = false


    /**
     * pkEndTime is treated as the current server time string ("yyyy-MM-dd HH:mm:ss"), not the end
     * instant. The end instant is read from currentPkEndTime on every tick.
     */
    fun showTimer(pkEndTime: String) {

        if (pkcountDownTimer != null) {
            pkcountDownTimer!!.cancel()
            pkcountDownTimer = null
        }
        binding.livePkLayout.countdownMotionView.visibility = View.GONE
        AppConstants.currentServerTime = pkEndTime
        // One second is taken off pkDuration before computing EndTime. That matches
        // currentTimeMills being read one second ahead of the server time.
        val invitationTime = AppConstants.pkDuration - 1
        val EndTime = TimeUtils.getEndTimeMillis(AppConstants.currentServerTime, invitationTime)
        val currentTimeMills =
            TimeUtils.toMillis(TimeUtils.addOneSecond(AppConstants.currentServerTime))

        // A Long.MAX_VALUE duration means onFinish never fires in practice. This ticker runs until
        // stopPKServerTimer or the next showTimer cancels it.
        pkcountDownTimer = object : CountDownTimer(Long.MAX_VALUE, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // The server clock is advanced locally by one second per tick instead of being
                // re-read, so the displayed time drifts if ticks are delayed.
                AppConstants.currentServerTime = TimeUtils.addOneSecond(AppConstants.currentServerTime)
                if (currentPkEndTime > 0) {
                    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    var currentdateAndTime: Date? = null
                    try {
                        currentdateAndTime = simpleDateFormat.parse(AppConstants.currentServerTime)
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }

                    val Currentmillis =
                        currentdateAndTime!!.time
                    Log.e("Currentmillis", Currentmillis.toString())

                    val timeLeft = currentPkEndTime - Currentmillis

                    if (timeLeft > 0) {
                        // Cleared on every fight-phase tick while time remains.
                        isFromCall = false
                        // The last 60 s before currentPkEndTime are the rest/punishment phase. The
                        // fight timer shows only the time before that, e.g. 185000 ms left gives
                        // 125000 ms, shown as "02:05".
                        val serverTimeLeftMillis =
                            currentPkEndTime - Currentmillis - 60000L
                        if (currentPkEndTime - Currentmillis >= 60000L) {
                            binding.livePkLayout.oneMoreButton.visibility = View.GONE

                            val timeLeftSeconds = serverTimeLeftMillis / 1000
                            // Minutes are taken mod 60, so spans of an hour or more lose the hour
                            // part.
                            val seconds = timeLeftSeconds % 60
                            val minutes = timeLeftSeconds / 60 % 60
                            pkEndString = ""
                            // Resetting this during the fight lets the "1 More Round" button start
                            // enabled in the next rest/punishment phase.
                            AppConstants.isOneMoreDisabled = false
                            binding.livePkLayout.pkTimeText.text =
                                pkEndString + String.format("%02d", minutes) + ":" + String.format(
                                    "%02d",
                                    seconds
                                ) + ""

                            // This condition holds on each of the last ten ticks, so playSvga is
                            // called once per second here.
                            if (serverTimeLeftMillis <= 10000) {
                                binding.livePkLayout.countdownMotionView.visibility = View.VISIBLE
                                commonMethods.playSvga("pk_countdown_motion.svga",
                                    binding.livePkLayout.countdownMotionView)
                            }

                            // Fires only on the tick where exactly 60000 ms remain. Because the
                            // clock moves in 1000 ms steps, this happens at most once.
                            if (serverTimeLeftMillis == 0.toLong()) {
                                pkResult()
                            }

                            // Once set, nothing here clears this flag. It becomes true after the
                            // remaining fight time drops 30 s below the span from the first tick
                            // to EndTime.
                            if (serverTimeLeftMillis <= EndTime - currentTimeMills - 30000L) {
                                isPKManualEnd = true
                            }

                        } else {
                            binding.livePkLayout.countdownMotionView.visibility = View.GONE
                            binding.livePkLayout.punishSquareImage.setImageResource(R.mipmap.pk_punishment_pic_square)
                            binding.livePkLayout.punishLineImage.setImageResource(R.mipmap.pk_punishment_pic_line)

                            var punishment = currentPkEndTime - Currentmillis
                            // Equal coin totals give a rest period instead of a punishment.
                            if (lastLeftCoins == lastRightCoins) {

                                // On a tie the last 30 s are cut off the 60 s phase, so "Rest"
                                // counts 29 s down to 0. The value goes negative below 30 s left
                                // and is clamped to 0 below.
                                punishment -= 30000L
                                pkEndString = "Rest "

                                // Values of 1000 ms or less are forced to 0, so the phase ends one
                                // tick early and the end block below runs.
                                if (punishment <= 1000) {
                                    punishment = 0L
                                }

                                Log.e("restart_pk", isRestartPk.toString() + " " +
                                        isRestOrPunish.toString())
                                // 29000 is the first rest tick (59000 ms left minus 30000).
                                // isRestOrPunish makes the restart path show the button only once.
                                if (punishment == 29000L || (isRestartPk && !isRestOrPunish)) {
                                    isRestOrPunish = true
                                    binding.livePkLayout.oneMoreButton.visibility = View.VISIBLE
                                    binding.livePkLayout.oneMoreButton.setText("1 More Round")
                                    if (!AppConstants.isOneMoreDisabled) {
                                        binding.livePkLayout.oneMoreButton.isEnabled = true
                                        binding.livePkLayout.oneMoreButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more)
                                    } else {
                                        binding.livePkLayout.oneMoreButton.isEnabled = false
                                        binding.livePkLayout.oneMoreButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more_gray)
                                    }
                                    Log.e("One more 4", "Enabled")

                                }
                            } else {
                                Log.e("restart_pk 2 ", isRestartPk.toString() + " " +
                                        isRestOrPunish.toString())

                                // 59000 is the first punishment tick. The restart path covers
                                // joining after that tick has passed.
                                if (punishment == 59000L || (isRestartPk && !isRestOrPunish)) {
                                    isRestOrPunish = true
                                    binding.livePkLayout.oneMoreButton.visibility = View.VISIBLE
                                    binding.livePkLayout.oneMoreButton.setText("1 More Round")
                                    if (!AppConstants.isOneMoreDisabled) {
                                        binding.livePkLayout.oneMoreButton.isEnabled = true
                                        binding.livePkLayout.oneMoreButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more)
                                    } else {
                                        binding.livePkLayout.oneMoreButton.isEnabled = false
                                        binding.livePkLayout.oneMoreButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more_gray)
                                    }

                                    Log.e("One more 3", "Enabled")
                                }

                                // Same clamp as the tie case, so the end block runs when 1000 ms
                                // remain.
                                if (punishment <= 1000) {
                                    punishment = 0L
                                }
                                pkEndString = "Punishment "
                            }
                            val timeLeftSeconds = punishment / 1000
                            val seconds = timeLeftSeconds % 60
                            val minutes = timeLeftSeconds / 60 % 60
                            binding.livePkLayout.pkTimeText.text =
                                pkEndString + String.format("%02d", minutes) + ":" + String.format(
                                    "%02d", seconds) + ""


                            if (punishment == 0L) {
                                // Zeroing currentPkEndTime makes any further tick skip all work,
                                // even if the cancel below has not yet taken effect.
                                currentPkEndTime = 0
                                serverTime = ""
                                isPKTimerStart = false
                                stopPKServerTimer()

                                Log.e("mode", mode + " " + ISPKVIEWING + " " + isOneMoreAccept + " " + currentOpponentUserStatus)
                                // && binds tighter than ||, so this reads (pk mode and viewing and
                                // no extra round accepted) or opponent busy. isOneMoreAccept must
                                // be non-null whenever the first two conditions hold.
                                if (mode == "pk" && ISPKVIEWING && !isOneMoreAccept!! || UserStatus.BUSY.name == currentOpponentUserStatus) {

                                    insertRealtimePkReqFirebase(
                                        currentPK_id,
                                        "",
                                        "",
                                        "",
                                        "completed",
                                        false,
                                        leaveFromPk = true,
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        URL = null
                                    )

                                    // True here only if the branch was entered through the
                                    // busy-opponent clause, because the first clause requires
                                    // isOneMoreAccept to be false.
                                    if (isOneMoreAccept!!) {
                                        isOneMoreAccept = false
                                        updateRealTimeLiveDetailForPk(
                                            currentopponentHost_id,
                                            currentopponentHost_id,
                                            0,
                                            true,
                                            "",
                                            true
                                        )
                                    } else {
                                        if (UserStatus.BUSY.name == currentOpponentUserStatus) {
                                            updateRealTimeLiveDetailForPk(
                                                currentopponentHost_id,
                                                currentopponentHost_id,
                                                0,
                                                true,
                                                "",
                                                true
                                            )
                                        } else {
                                            updateRealTimeLiveDetailForPk(
                                                currentopponentHost_id,
                                                currentopponentHost_id,
                                                0,
                                                true,
                                                "",
                                                null
                                            )
                                        }
                                    }

                                    // Inside this object expression, `this` is the CountDownTimer,
                                    // not the activity. The reset runs 2000 ms later on the main
                                    // looper.
                                    val resetPkValues =
                                        ResetPkDetailOnCountdownEnd(this)
                                    val runnable1 = Handler(Looper.getMainLooper())
                                    runnable1.postDelayed(resetPkValues, 2000)

                                    // The argument order puts the PK host-1 user first in both
                                    // branches. The call is skipped when the opponent's user type
                                    // is null.
                                    if (isPKHost1) {
                                        opponentUserDetail.getUser_type()
                                            ?.let {
                                                liveViewModel.pkEndAPI(
                                                    prefsHelper.getString(
                                                        "user_id"
                                                    ),
                                                    currentopponentHost_id,
                                                    currentPK_id,
                                                    prefsHelper.getString("user_type"),
                                                    opponentUserDetail.getUser_type()
                                                )
                                            }
                                    } else {
                                        opponentUserDetail.getUser_type()
                                            ?.let {
                                                liveViewModel.pkEndAPI(
                                                    currentopponentHost_id,
                                                    prefsHelper.getString(
                                                        "user_id"
                                                    ),
                                                    currentPK_id,
                                                    opponentUserDetail.getUser_type(),
                                                    prefsHelper.getString("user_type")
                                                )
                                            }
                                    }

                                    isPKHost1 = false
                                } else {
                                    // In this path only host 1 marks the previous PK as completed,
                                    // so the record is written once.
                                    if (mode == "pk") {
                                        if (isPKHost1) {
                                            insertRealtimePkReqFirebase(
                                                previousCurentPK_id,
                                                "",
                                                "",
                                                "",
                                                "completed",
                                                false,
                                                leaveFromPk = true,
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                "",
                                                URL = null
                                            )
                                        }
                                    }
                                    // Detaches the listener from the previous PK id before
                                    // pkReqListener re-attaches it to currentPK_id below.
                                    if (pkReqValueEventListener != null) {
                                        pkReqDatabaseReference.child(previousCurentPK_id)
                                            .removeEventListener(pkReqValueEventListener!!)
                                    }

                                    if (isPKHost1) {
                                        opponentUserDetail.getUser_type()
                                            ?.let {
                                                liveViewModel.pkEndAPI(
                                                    prefsHelper.getString(
                                                        "user_id"
                                                    ),
                                                    currentopponentHost_id,
                                                    previousCurentPK_id,
                                                    prefsHelper.getString("user_type"),
                                                    opponentUserDetail.getUser_type()
                                                )
                                            }
                                    } else {
                                        opponentUserDetail.getUser_type()
                                            ?.let {
                                                liveViewModel.pkEndAPI(
                                                    currentopponentHost_id,
                                                    prefsHelper.getString(
                                                        "user_id"
                                                    ),
                                                    previousCurentPK_id,
                                                    opponentUserDetail.getUser_type(),
                                                    prefsHelper.getString("user_type")
                                                )
                                            }
                                    }

                                    isPKHost1 = false

                                    Log.e("Check_Pk", "ShowTimer currentPK_id $currentPK_id")
                                    isRestartPk = false
                                    pkReqListener(currentPK_id)

                                }

                                // Runs for both end paths, so coin totals and PK overlays are
                                // cleared before the next round.
                                lastLeftCoins = 0
                                lastRightCoins = 0

                                pkGiftRecieved(0, 0)
                                Log.e("1 more not visible ", "3")
                                binding.livePkLayout.oneMoreButton.visibility = View.GONE
                                binding.livePkLayout.restLayout.visibility = View.GONE

                            }
                        }
                    }

                }
            }

            override fun onFinish() {
            }
        }
        pkcountDownTimer?.start()
    }

    fun startFaceDectionTimer() {
        // The guard keeps a second timer from starting while one is running. It is cleared only by
        // stopFaceDectionTimer.
        if (!countDownTimerStart) {
            countDownTimer = object : CountDownTimer(60000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // second is not reset at start. After stopFaceDectionTimer it is -1, so the
                    // next run's first tick reads 0. From the fresh value 0, the warning appears
                    // at second 5 and shows "55 secs".
                    second++
                    if (second >= 5) {
                        // CountDownTimer ticks on the creating thread's looper. UI work is still
                        // posted explicitly through runOnUiThread.
                        runOnUiThread(Runnable {
                            if (!ISPKVIEWING) {
                                binding.facDetectionText.visibility = View.VISIBLE
                                binding.facDetectionText.setText(
                                    "We can't detect your face properly. Please return to the center of the screen. " + "" +
                                            getString(
                                                R.string.closing_in) + " ${60 - second} secs")
                            } else {
                                binding.livePkLayout.pkFaceText.setText(
                                    "We can't detect your face properly. Please return to the center of the screen. " +
                                            getString(
                                                R.string.closing_in) + " ${60 - second} secs")
                            }
                        })
                    }
                }

                // If stopFaceDectionTimer is not called within the 60 s, the host leaves the room.
                override fun onFinish() {
                    leaveRoom(null)
                }
            }.start()
            countDownTimerStart = true

        }

    }

    fun startPkInviteTimer(isOneMoreInvite: Boolean) {
        // java.util.Timer runs its task on a background thread. The task gets a 1000 ms initial
        // delay and then repeats every 1000 ms.
        pkInviteTimer = Timer()
        initializePkInviteTimerTask(isOneMoreInvite)
        pkInviteTimer!!.schedule(pkInviteTimerTask, 1000, 1000)

    }

    fun stopFaceDectionTimer() {
        // -1 means the next started timer's first increment yields 0.
        second = -1
        countDownTimerStart = false

        if (countDownTimer != null) countDownTimer?.cancel()
        runOnUiThread(Runnable {
            if (!ISPKVIEWING) {
                binding.faceDetectingLayout.setTranslationZ(0f)
                binding.faceDetectingLayout.visibility = View.GONE
                binding.facDetectionText.setVisibility(View.GONE)
            } else {
                binding.livePkLayout.pkFaceLayout.setTranslationZ(0f)
                binding.livePkLayout.pkFaceLayout.visibility = View.GONE
            }
        })

    }


    fun stopPKServerTimer() {
        if (pkcountDownTimer != null) {
            pkcountDownTimer?.cancel()
            // Nulling the shared reference lets showTimer and later calls see that no PK ticker is
            // active.
            pkcountDownTimer = null
        }
    }

    fun stopPkInviteTimer() {
        if (pkInviteTimer != null) {
            pkInviteTimer?.cancel()
            pkInviteTimer = null
            // pkTimer is reset only when a timer existed. With no timer, the counter keeps its
            // value.
            pkTimer = 0
        }
    }

}
