/*
 * Draws one PK side's co-host seats in item_pk_co_host: a background coloured by side, the
 * occupant's avatar, a speaking mark and a muted badge. Free seats stay in the list, so each seat
 * keeps its position, and a tap on any seat, free ones included, goes to the CallItemListener with
 * that seat's model.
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
 * The co-host seats under one PK host (side 0 left, this host; 1 right, the opponent). A model with
 * an empty userID is a free seat. Payloads as in CoHostUserListAdapter.
 */
class PkCoHostAdapter(
    private val context: Context,
    private val list: MutableList<InviteCoHostModel>,
    private val side: Int,
    private val listener: CallItemListener
) : RecyclerView.Adapter<PkCoHostAdapter.Holder>() {

    interface CallItemListener {
        fun onPKCoHostUserClick(coHostModel: InviteCoHostModel)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: ImageView = view.findViewById(R.id.pk_co_host_avatar)!!
        val speaking: View = view.findViewById(R.id.pk_co_host_speaking)!!
        val muted: TextView = view.findViewById(R.id.pk_co_host_muted)!!
    }

    /** The seat of this model (the same instance), or -1. */
    fun getItemPosition(model: InviteCoHostModel?): Int = list.indexOf(model)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_pk_co_host, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int, payloads: MutableList<Any>) {
        // With no payloads the full bind runs. A mute payload reads the model at that position
        // again, so the list entry has to be updated before the notify.
        if (payloads.isEmpty()) return onBindViewHolder(holder, position)
        for (payload in payloads) when (payload) {
            "cohost_mute", "cohost_unmute" -> bindAudio(holder, list[position])
            "isAudio_indication_visible" -> holder.speaking.visibility = View.VISIBLE
            "isAudio_indication_gone" -> holder.speaking.visibility = View.INVISIBLE
        }
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val model = list[position]
        // side 0 picks the left colour; any other value, not only 1, picks the right one.
        holder.avatar.setBackgroundResource(if (side == 0) R.color.dialogs_pk_left else R.color.dialogs_pk_right)
        // Loading null clears the avatar a recycled row may still hold, so a free seat shows only
        // the background colour.
        Glide.with(context).load(if (model.userID.isNullOrEmpty()) null else model.avatar).into(holder.avatar)
        holder.speaking.visibility = View.INVISIBLE
        bindAudio(holder, model)
        holder.itemView.setOnClickListener { listener.onPKCoHostUserClick(model) }
    }

    private fun bindAudio(holder: Holder, model: InviteCoHostModel) {
        // A free seat never shows the badge, even if its model still has audioStatus "mute".
        holder.muted.visibility =
            if (!model.userID.isNullOrEmpty() && "mute" == model.audioStatus) View.VISIBLE else View.GONE
    }
}
