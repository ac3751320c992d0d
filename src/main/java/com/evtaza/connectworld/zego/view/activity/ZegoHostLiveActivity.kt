package com.evtaza.connectworld.zego.view.activity

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import com.evtaza.connectworld.databinding.ActivityHostLiveBinding
import com.evtaza.connectworld.zego.service.base.ZegoBaseActivity

/**
 * The host's live screen with its timed parts: the countdown to the live's start
 * (EXTRA_LIVE_START_MILLIS, ms from now), the countdown to its end (EXTRA_LIVE_END_MILLIS), the
 * countdown of the PK EXTRA_PK_ID (EXTRA_PK_MILLIS_LEFT) in the PK layout, and the merge into that
 * PK, whose answer HostActivityPkInviteHandler takes. Each countdown runs only when its extra is
 * given; the ticks are the helper runnables, posted on the UI thread.
 */
class ZegoHostLiveActivity : ZegoBaseActivity() {
    lateinit var binding: ActivityHostLiveBinding
    private val timers = ArrayList<CountDownTimer>()

    inner class LiveStartCountDownTimer(millisInFuture: Long) : CountDownTimer(millisInFuture, 1000) {
        @JvmField val outer = this@ZegoHostLiveActivity

        override fun onTick(millisUntilFinished: Long) {
            runOnUiThread(LiveStartCountdownTick(this, millisUntilFinished))
        }

        override fun onFinish() {}
    }

    inner class LiveEndCountDownTimer(millisInFuture: Long) : CountDownTimer(millisInFuture, 1000) {
        @JvmField val outer = this@ZegoHostLiveActivity

        override fun onTick(millisUntilFinished: Long) {
            runOnUiThread(LiveEndCountdownTick(this, millisUntilFinished))
        }

        override fun onFinish() {}
    }

    /** Shows the PK's time left as pkEndString + "MM:SS", then "Next Round" at its end. */
    inner class PkCountDownTimer(millisInFuture: Long) : CountDownTimer(millisInFuture, 1000) {
        @JvmField val outer = this@ZegoHostLiveActivity

        init {
            val seconds = millisInFuture / 1000
            runOnUiThread(PkCountdownStart(this, seconds / 60, seconds % 60))
        }

        override fun onTick(millisUntilFinished: Long) {
            val seconds = millisUntilFinished / 1000
            runOnUiThread(PkCountdownTick(this, seconds / 60, seconds % 60, millisUntilFinished))
        }

        override fun onFinish() {
            runOnUiThread(ShowNextRoundText(this))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHostLiveBinding.inflate(layoutInflater)
        setContentView(binding.rootView)
        intent.getStringExtra(EXTRA_PK_ID)?.let { currentPK_id = it }

        liveViewModel.getMutableMergePKData().observe(this, HostActivityPkInviteHandler(this))
        // Started with a PK, this host asks to join it; the handler takes the answer.
        intent.getStringExtra(EXTRA_PK_ID)?.let { liveViewModel.pkMergeAPI(prefsHelper.getString("user_id"), it, prefsHelper.getString("user_type"), null) }

        val startMillis = intent.getLongExtra(EXTRA_LIVE_START_MILLIS, 0)
        if (startMillis > 0) timers += LiveStartCountDownTimer(startMillis)
        val endMillis = intent.getLongExtra(EXTRA_LIVE_END_MILLIS, 0)
        if (endMillis > 0) timers += LiveEndCountDownTimer(endMillis)
        val pkLeft = intent.getLongExtra(EXTRA_PK_MILLIS_LEFT, 0)
        if (pkLeft > 0) {
            binding.livePkLayout.pkContainer.visibility = View.VISIBLE // the PK layout holds its time
            timers += PkCountDownTimer(pkLeft)
        }
        timers.forEach { it.start() }
    }

    /** millis as H:MM:SS, e.g. 3725000 -> "1:02:05". */
    fun convertSecondsToHMmSs(millis: Long): String {
        val seconds = millis / 1000
        return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }

    override fun onDestroy() {
        timers.forEach { it.cancel() }
        super.onDestroy()
    }

    companion object {
        const val EXTRA_LIVE_START_MILLIS = "live_start_millis"
        const val EXTRA_LIVE_END_MILLIS = "live_end_millis"
        const val EXTRA_PK_MILLIS_LEFT = "pk_millis_left"
        const val EXTRA_PK_ID = "pk_id"
    }
}
