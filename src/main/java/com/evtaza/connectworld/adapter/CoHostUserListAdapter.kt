/*
 * Shows the host's co-hosts from InviteCoHostModel entries and sends mute and profile taps to an
 * AudienceActionListener, which acts on them; the adapter only reflects audioStatus. Callers find
 * a row with getItemPosition and notify it with one of the string payloads, so only the mute label
 * or the speaking mark is redrawn and the avatar is not loaded again.
 */
package com.evtaza.connectworld.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evtaza.connectworld.model.InviteCoHostModel
import com.milky.app.R

/**
 * This host's co-hosts: avatar, name, a speaking mark, and for the host a mute toggle. The payloads
 * "cohost_mute"/"cohost_unmute" rebind the audio state only, "isAudio_indication_visible"/"_gone"
 * the speaking mark only.
 */
class CoHostUserListAdapter(
    private val context: Context,
    private val list: MutableList<InviteCoHostModel>,
    private val listener: AudienceActionListener,
    private val isHost: Boolean
) : RecyclerView.Adapter<CoHostUserListAdapter.Holder>() {

    interface AudienceActionListener {
        fun onCoHostMute(coHostModel: InviteCoHostModel, isMuted: Boolean)
        fun onCoHostProfile(coHostModel: InviteCoHostModel)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: ImageView = view.findViewById(R.id.co_host_avatar)!!
        val name: TextView = view.findViewById(R.id.co_host_name)!!
        val speaking: View = view.findViewById(R.id.co_host_speaking)!!
        val mute: TextView = view.findViewById(R.id.co_host_mute)!!
    }

    /** The row of this model (the same instance), or -1. */
    fun getItemPosition(model: InviteCoHostModel?): Int = list.indexOf(model)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_co_host_user, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int, payloads: MutableList<Any>) {
        // With no payload (a full notify or a new row) the ordinary bind runs instead. Unknown
        // payload strings are ignored, and when several payloads are merged into one pass, each is
        // applied in order.
        if (payloads.isEmpty()) return onBindViewHolder(holder, position)
        for (payload in payloads) when (payload) {
            "cohost_mute", "cohost_unmute" -> bindAudio(holder, list[position])
            "isAudio_indication_visible" -> holder.speaking.visibility = View.VISIBLE
            "isAudio_indication_gone" -> holder.speaking.visibility = View.INVISIBLE
        }
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val model = list[position]
        Glide.with(context).load(model.avatar).into(holder.avatar)
        holder.name.text = model.name
        // A full bind clears the speaking mark, so it shows again only after a later
        // "isAudio_indication_visible" payload.
        holder.speaking.visibility = View.INVISIBLE
        holder.mute.visibility = if (isHost) View.VISIBLE else View.GONE
        bindAudio(holder, model)
        holder.avatar.setOnClickListener { listener.onCoHostProfile(model) }
        // The flag passed is the state before the tap: true when audioStatus is "mute" now. For
        // example, audioStatus "unmute" or null passes false.
        holder.mute.setOnClickListener { listener.onCoHostMute(model, "mute" == model.audioStatus) }
    }

    private fun bindAudio(holder: Holder, model: InviteCoHostModel) {
        // Any audioStatus other than exactly "mute", null included, counts as unmuted and shows
        // the mute label.
        holder.mute.setText(if ("mute" == model.audioStatus) R.string.co_host_unmute else R.string.co_host_mute)
    }
}
