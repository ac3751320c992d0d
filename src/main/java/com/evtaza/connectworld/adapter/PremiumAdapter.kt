/*
 * Shows premium viewers as avatar and level chips in item_premium rows. A tap turns the
 * RealtimePremiumModel into a new RealtimeChatModel carrying its user id, name, image and level,
 * so the same ChatListListener.onPremiumCick that the entrance banners use can handle it.
 */
package com.evtaza.connectworld.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evtaza.connectworld.model.RealtimeChatModel
import com.evtaza.connectworld.model.RealtimePremiumModel
import com.milky.app.R

/** The row of premium viewers in the room (AppConstants.PREMIUM_USER_DB); a tap opens the profile. */
class PremiumAdapter(
    private val list: ArrayList<RealtimePremiumModel>,
    private val listener: PremiumUserAdapter.ChatListListener
) : RecyclerView.Adapter<PremiumAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: ImageView = view.findViewById(R.id.premium_avatar)!!
        val level: TextView = view.findViewById(R.id.premium_level)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_premium, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val model = list[position]
        // Glide is tied to the ImageView, so the load follows that view's lifecycle and the
        // adapter needs no Context.
        Glide.with(holder.avatar).load(model.image).into(holder.avatar)
        holder.level.text = model.level
        holder.itemView.setOnClickListener {
            // The chat model is built at click time from the bound entry; its other fields keep
            // RealtimeChatModel's defaults.
            val chat = RealtimeChatModel()
            chat.setUser_id(model.user_id)
            chat.setName(model.name)
            chat.image = model.image
            chat.setLevel(model.level)
            listener.onPremiumCick(chat)
        }
    }
}
