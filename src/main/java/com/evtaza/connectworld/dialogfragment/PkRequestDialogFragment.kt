/*
 * Friends is the positive button and Random the negative. Either one closes the dialog before
 * calling its listener method, and closing the dialog any other way calls neither.
 */
package com.evtaza.connectworld.dialogfragment

import com.milky.app.R

/** The host's PK choice: invite a host (friends) or be matched at random. */
class PkRequestDialogFragment : TwoButtonDialogFragment() {

    interface ChoiceDialogListener {
        fun onFriendsPKClickListener()
        fun onRandomPKClickListener()
    }

    /**
     * Optional; with no listener set, both buttons only close the dialog.
     */
    var listener: ChoiceDialogListener? = null

    override fun bind() {
        title.setText(R.string.pk_request_title)
        message.setText(R.string.pk_request_message)
        positive.setText(R.string.pk_request_friends)
        negative.setText(R.string.pk_request_random)
        positive.setOnClickListener {
            dismiss()
            listener?.onFriendsPKClickListener()
        }
        negative.setOnClickListener {
            dismiss()
            listener?.onRandomPKClickListener()
        }
    }
}
