/*
 * Fills the shared two-button dialog with the co-host's avatar and name. Remove closes the card
 * and then reports the co-host through onCoHostExit; Close only closes it.
 */
package com.evtaza.connectworld.dialogfragment

import android.view.View
import com.bumptech.glide.Glide
import com.evtaza.connectworld.model.InviteCoHostModel
import com.milky.app.R

/** A co-host's card, from which the host removes the co-host from the stream. */
class CoHostUserDialogFragment : TwoButtonDialogFragment() {
    /**
     * Must be set before the dialog's view is created, since bind reads it there.
     */
    lateinit var coHostModel: InviteCoHostModel
    var listener: CoHostInviteDialogFragment.CoHostInviteListener? = null

    override fun bind() {
        avatar.visibility = View.VISIBLE
        Glide.with(this).load(coHostModel.avatar).into(avatar)
        title.text = coHostModel.name
        message.setText(R.string.co_host_card_message)
        positive.setText(R.string.co_host_remove)
        negative.setText(R.string.action_close)
        positive.setOnClickListener {
            dismiss()
            listener?.onCoHostExit(coHostModel)
        }
        negative.setOnClickListener { dismiss() }
    }

    companion object {
        const val TAG = "CoHostUserDialogFragment"
    }
}
