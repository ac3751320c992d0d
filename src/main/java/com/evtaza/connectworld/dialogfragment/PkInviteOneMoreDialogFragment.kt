/*
 * Shows the inviter's avatar and name, and cannot be dismissed by back press or an outside tap.
 * Accept, Reject and the end of the countdown all go through answer. answer stops the timer,
 * closes the dialog and only then calls the listener. onInviteReject gets true only when time ran
 * out.
 */
package com.evtaza.connectworld.dialogfragment

import android.os.CountDownTimer
import android.view.View
import com.bumptech.glide.Glide
import com.evtaza.connectworld.model.CallDetailsModel
import com.milky.app.R

/** The opponent asks for one more PK round; unanswered, it is rejected when the countdown ends. */
class PkInviteOneMoreDialogFragment : TwoButtonDialogFragment() {
    lateinit var callDetailsModel: CallDetailsModel
    var listener: PkInviteOneMoreListener? = null
    private var timer: CountDownTimer? = null

    interface PkInviteOneMoreListener {
        fun onInviteAccept(model: CallDetailsModel)
        fun onInviteReject(isTimerEnd: Boolean, model: CallDetailsModel)
    }

    override fun bind() {
        isCancelable = false
        val model = callDetailsModel
        avatar.visibility = View.VISIBLE
        Glide.with(this).load(model.from_user_profile).into(avatar)
        title.text = model.from_user_name
        positive.setText(R.string.action_accept)
        negative.setText(R.string.action_reject)
        positive.setOnClickListener { answer { listener?.onInviteAccept(model) } }
        negative.setOnClickListener { answer { listener?.onInviteReject(false, model) } }
        timer = object : CountDownTimer(ANSWER_MILLIS, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Seconds are rounded up, so the count starts at 10 and never shows 0: 9,400 ms
                // left shows 10, and 400 ms shows 1.
                message.text = getString(R.string.pk_one_more_message, ((millisUntilFinished + 999) / 1000).toInt())
            }

            override fun onFinish() {
                answer { listener?.onInviteReject(true, model) }
            }
        }.start()
    }

    private fun answer(action: () -> Unit) {
        // Stopping the timer first means onFinish cannot send a second, timed-out reject after a
        // button press.
        timer?.cancel()
        timer = null
        if (isAdded) dismissAllowingStateLoss()
        action()
    }

    override fun onDestroyView() {
        // If the view goes away by another path, the timer stops and no timed-out reject follows.
        timer?.cancel()
        timer = null
        super.onDestroyView()
    }

    private companion object {
        /** A one-more invite waits 10 s on the inviting side. */
        const val ANSWER_MILLIS = 10_000L
    }
}
