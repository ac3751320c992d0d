package com.evtaza.connectworld.zego.view.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.evtaza.connectworld.AppConstants
import com.evtaza.connectworld.model.CallDetailsModel
import com.evtaza.connectworld.utils.CommonMethods
import com.milky.app.R

/**
 * The caller's screen while a 1-to-1 call rings (intent extra "model" = the call). Unanswered, the
 * call is cancelled on the 20th one-second tick (OutgoingCallTimeoutTick).
 */
class ZegoOutGoingActivity : AppCompatActivity() {
    private lateinit var model: CallDetailsModel
    @JvmField var outTimer = 0
    @JvmField val outGoingHandler = Handler(Looper.getMainLooper())
    @JvmField val outGoingRunnable: Runnable = OutGoingTimerTask()

    inner class OutGoingTimerTask : Runnable {
        @JvmField val outer = this@ZegoOutGoingActivity

        override fun run() {
            runOnUiThread(OutgoingCallTimeoutTick(this))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zego_out_going)
        model = intent.getSerializableExtra("model") as CallDetailsModel
        findViewById<View>(R.id.outgoing_cancel_button)!!.setOnClickListener { cancelCall(false) }
        // First tick one second after the call starts, so the 20th falls at about 20 s.
        outGoingHandler.postDelayed(outGoingRunnable, 1000)
    }

    /**
     * Ends the call from the caller's side: the callee's call log entry (calllog_detail_v4/<callee
     * id>/<call_log_key>) goes to "call_missed", which takes it off the callee's incoming list,
     * and the screen closes. isTimeout is true when nobody answered in time.
     */
    fun cancelCall(isTimeout: Boolean) {
        outGoingHandler.removeCallbacksAndMessages(null)
        CommonMethods().getDatabaseReference(AppConstants.CALL_DB, "calllog_detail_v4")
            .child(model.to_user_id).child(model.call_log_key).child("status").setValue("call_missed")
        if (isTimeout) Toast.makeText(this, R.string.outgoing_no_answer, Toast.LENGTH_SHORT).show()
        finish()
    }

    override fun onDestroy() {
        outGoingHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
