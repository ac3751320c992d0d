/*
 * Shows the chat entry's level as the title and a message built from its name and both diamond
 * counts, with each null count shown as "0". The plans button closes the dialog and then calls
 * onPlanDialog.
 */
package com.evtaza.connectworld.dialogfragment

import com.evtaza.connectworld.listener.LiveActionListener
import com.evtaza.connectworld.model.RealtimeChatModel
import com.milky.app.R

/** A user's level and diamonds, with the way to the plans. */
class LevelDialogFragment : TwoButtonDialogFragment() {
    /**
     * Set before showing; bind reads it when the view is made.
     */
    lateinit var chatModel: RealtimeChatModel
    var listener: LiveActionListener? = null

    override fun bind() {
        title.text = chatModel.level
        message.text = getString(
            R.string.level_message, chatModel.name,
            chatModel.available_diamonds ?: "0", chatModel.purchased_diamonds ?: "0"
        )
        positive.setText(R.string.level_plans)
        negative.setText(R.string.action_close)
        positive.setOnClickListener {
            dismiss()
            listener?.onPlanDialog()
        }
        negative.setOnClickListener { dismiss() }
    }
}
