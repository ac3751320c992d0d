/*
 * Shows a user's avatar, name, id and level from the data given through setProfileData. Each tap
 * closes the card and then calls the matching LiveActionListener method. That data lives only in
 * fields that are not saved, so a card shown without it, or recreated, closes at once. The mute,
 * unmute and kick buttons appear only when canModerate is true and the user is not the signed-in
 * one.
 */
package com.evtaza.connectworld.dialogfragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.evtaza.connectworld.listener.LiveActionListener
import com.evtaza.connectworld.model.AllUserModeV1.UsersBean
import com.evtaza.connectworld.model.RealtimeChatModel
import com.evtaza.connectworld.zego.service.base.ZegoBaseActivity
import com.milky.app.R

/**
 * A user's card in the live room: level (with the chat entry's diamonds), report, and for another
 * user in the host's room mute, unmute and kick out.
 */
class LiveUserProfileDialogFragment : DialogFragment() {
    private var chatModel: RealtimeChatModel? = null
    private var bean: UsersBean? = null
    private var listener: LiveActionListener? = null

    /** False where the card is not of a viewer of this room (e.g. the PK opponent): no mute or kick. */
    var canModerate = true

    fun setProfileData(chatModel: RealtimeChatModel, bean: UsersBean, listener: LiveActionListener) {
        this.chatModel = chatModel
        this.bean = bean
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_live_user_profile, container, false)
        val user = bean
        val chat = chatModel
        if (user == null || chat == null) {
            dismissAllowingStateLoss()
            return view
        }
        Glide.with(this).load(user.profile_image).into(view.findViewById<ImageView>(R.id.profile_avatar)!!)
        view.findViewById<TextView>(R.id.profile_name)!!.text = user.name
        view.findViewById<TextView>(R.id.profile_id)!!.text = getString(R.string.profile_id, user.user_id)
        val level = view.findViewById<TextView>(R.id.profile_level)!!
        level.text = user.level
        level.setOnClickListener {
            dismiss()
            // The diamond counts come from the chat entry, not the user bean; a null count is sent
            // as "0".
            listener?.onProfileDialogLevelClick(user, chat.available_diamonds ?: "0", chat.purchased_diamonds ?: "0")
        }
        view.findViewById<View>(R.id.profile_report)!!.setOnClickListener {
            dismiss()
            listener?.onProfileDialogReportClick()
        }
        // Equal ids, as when a host taps their own card, hide all three moderation buttons even
        // when canModerate is true.
        val ownId = (requireActivity() as ZegoBaseActivity).prefsHelper.getString("user_id")
        val moderate = canModerate && user.user_id != ownId
        // Maps each moderation button id to its call, so one loop sets the visibility and click
        // handling of all three alike; mute passes true and unmute passes false.
        val actions = mapOf<Int, () -> Unit>(
            R.id.profile_mute to { listener?.onProfileDialogMuteClick(user, true) },
            R.id.profile_unmute to { listener?.onProfileDialogMuteClick(user, false) },
            R.id.profile_kick to { listener?.onProfileDialogKickOutClick(user) }
        )
        for ((id, action) in actions) {
            val button = view.findViewById<View>(id)!!
            button.visibility = if (moderate) View.VISIBLE else View.GONE
            // Closes the card before running the action, as the other buttons do.
            button.setOnClickListener {
                dismiss()
                action()
            }
        }
        return view
    }
}
