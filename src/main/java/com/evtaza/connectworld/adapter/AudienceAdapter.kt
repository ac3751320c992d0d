/*
 * Binds the room's viewer list to item_audience rows: the avatar through Glide, and the name and
 * level from each RealtimeChatModel. Row, level and kick taps go to a
 * RealtimeChatAdapter.ChatMessageListener, so the chat and this list share the same handlers; the
 * adapter itself changes no data.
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
import com.evtaza.connectworld.model.RealtimeChatModel
import com.evtaza.connectworld.utils.PrefsHelper
import com.milky.app.R

/** The viewers in the room (their join entries); the host may kick anyone but himself out. */
class AudienceAdapter(
    private val context: Context,
    private val list: ArrayList<RealtimeChatModel>,
    private val listener: RealtimeChatAdapter.ChatMessageListener,
    private val prefsHelper: PrefsHelper,
    private val isHost: Boolean
) : RecyclerView.Adapter<AudienceAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: ImageView = view.findViewById(R.id.audience_avatar)!!
        val name: TextView = view.findViewById(R.id.audience_name)!!
        val level: TextView = view.findViewById(R.id.audience_level)!!
        val kick: TextView = view.findViewById(R.id.audience_kick)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_audience, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val model = list[position]
        Glide.with(context).load(model.image).into(holder.avatar)
        holder.name.text = model.name
        holder.level.text = model.level
        // The kick button is compared against the signed-in user's id stored under "user_id" in
        // PrefsHelper, and a viewer's screen (isHost false) never shows it.
        holder.kick.visibility =
            if (isHost && model.user_id != prefsHelper.getString("user_id")) View.VISIBLE else View.GONE
        // Listeners are set again on every bind, so a recycled row reports the model now at its
        // position.
        holder.itemView.setOnClickListener { listener.onProfileClick(model) }
        holder.level.setOnClickListener { listener.onLevelClick(model) }
        holder.kick.setOnClickListener { listener.onKickOut(model) }
    }
}
