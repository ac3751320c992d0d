package com.evtaza.connectworld.dialogfragment

import android.view.View
import com.evtaza.connectworld.listener.LiveStateListener
import com.milky.app.R

/** Shown while a random PK opponent is looked for; closed by the screen on a match, or cancelled here. */
class LiveSinglePkMatchingFragment : TwoButtonDialogFragment() {
    var listener: LiveStateListener? = null

    override fun bind() {
        isCancelable = false
        title.setText(R.string.pk_matching_title)
        message.setText(R.string.pk_matching_message)
        positive.visibility = View.GONE
        negative.setText(R.string.action_cancel)
        negative.setOnClickListener {
            dismiss()
            listener?.onPKCancelListener()
        }
    }
}
