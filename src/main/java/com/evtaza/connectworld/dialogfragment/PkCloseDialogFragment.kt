/*
 * Confirm and Cancel each close the dialog first and then call onPKConfirmClick or
 * onPKCancelClick. Closing it by back press or an outside tap calls neither.
 */
package com.evtaza.connectworld.dialogfragment

import com.evtaza.connectworld.listener.LiveEventListener
import com.milky.app.R

/** Asks the host whether to end the running PK. */
class PkCloseDialogFragment : TwoButtonDialogFragment() {
    var listener: LiveEventListener? = null

    override fun bind() {
        title.setText(R.string.pk_close_title)
        message.setText(R.string.pk_close_message)
        positive.setText(R.string.action_confirm)
        negative.setText(R.string.action_cancel)
        positive.setOnClickListener {
            dismiss()
            listener?.onPKConfirmClick()
        }
        negative.setOnClickListener {
            dismiss()
            listener?.onPKCancelClick()
        }
    }
}
