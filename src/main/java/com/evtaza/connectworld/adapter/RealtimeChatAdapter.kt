package com.evtaza.connectworld.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evtaza.connectworld.listener.LiveActionListener
import com.evtaza.connectworld.model.RealtimeChatModel
import com.milky.app.R

/**
 * The live chat, one row per message drawn by its type: "1" text, "2" gift, "4"/"5" join/leave,
 * "12" system (or a missed call once marked), "13" the last-call summary, "103" muted, "105" a
 * co-host left, "Admin" the notice. Viewers' lines offer profile, mention, level, kick and report.
 */
class RealtimeChatAdapter(
    private val context: Context,
    private val list: ArrayList<RealtimeChatModel>,
    private val listener: ChatMessageListener,
    private val premiumListener: PremiumUserAdapter.ChatListListener,
    private val actionListener: LiveActionListener
) : RecyclerView.Adapter<RealtimeChatAdapter.Holder>() {

    interface ChatMessageListener {
        fun onChatUserItemClick(model: RealtimeChatModel, isReport: Boolean)
        fun onProfileClick(model: RealtimeChatModel)
        fun onMentionClick(name: String)
        fun onLevelClick(chatModel: RealtimeChatModel)
        fun onKickOut(model: RealtimeChatModel)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: ImageView = view.findViewById(R.id.chat_avatar)!!
        val level: TextView = view.findViewById(R.id.chat_level)!!
        val name: TextView = view.findViewById(R.id.chat_name)!!
        val message: TextView = view.findViewById(R.id.chat_message)!!
        val gift: ImageView = view.findViewById(R.id.chat_gift)!!
        val kick: TextView = view.findViewById(R.id.chat_kick)!!
        val report: TextView = view.findViewById(R.id.chat_report)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_realtime_chat, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val model = list[position]
        // Text and gift lines come from a user: they show who wrote them and the user's actions.
        val userLine = model.type == "1" || model.type == "2"
        val viewerLine = userLine && !model.isHost
        holder.message.text = when (model.type) {
            "2" -> context.getString(R.string.chat_gift_sent, model.gift?.name ?: "")
            "4" -> context.getString(R.string.chat_joined)
            "5" -> context.getString(R.string.chat_left)
            "12" -> if (model.missedCall) context.getString(R.string.chat_missed_call) else model.message
            "13" -> context.getString(
                R.string.chat_last_call, model.lastCallUserName, model.lastCallDuration,
                model.lastCallDiamondSpent, model.lastCallReceivedGift
            ) + if (model.lastCallCard == "1") "\n" + context.getString(R.string.chat_last_call_card) else ""
            "103" -> context.getString(R.string.chat_muted)
            "105" -> context.getString(R.string.chat_co_host_left)
            else -> model.message
        }
        holder.name.text = if ("13" == model.type) "" else model.name
        holder.name.visibility = if (holder.name.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.level.text = model.level
        holder.level.visibility = if (userLine) View.VISIBLE else View.GONE
        holder.kick.visibility = if (viewerLine) View.VISIBLE else View.GONE
        holder.report.visibility = if (viewerLine) View.VISIBLE else View.GONE
        val picture = if ("13" == model.type) model.lastCallUserProfile else model.image
        holder.avatar.visibility = if (userLine || "13" == model.type) View.VISIBLE else View.GONE
        if (holder.avatar.visibility == View.VISIBLE) Glide.with(context).load(picture).into(holder.avatar)
        holder.gift.visibility = if ("2" == model.type) View.VISIBLE else View.GONE
        if ("2" == model.type) Glide.with(context).load(model.gift?.image).into(holder.gift)
        holder.itemView.setBackgroundResource(if (model.isMentioned) R.color.dialogs_mention else R.color.dialogs_chat_row)

        holder.itemView.setOnClickListener {
            if ("4" == model.type) premiumListener.onPremiumCick(model) else listener.onChatUserItemClick(model, false)
        }
        holder.avatar.setOnClickListener { if (userLine) listener.onProfileClick(model) }
        holder.name.setOnClickListener { if (viewerLine) listener.onMentionClick(model.name) else holder.itemView.performClick() }
        holder.level.setOnClickListener { listener.onLevelClick(model) }
        holder.kick.setOnClickListener { listener.onKickOut(model) }
        holder.report.setOnClickListener { actionListener.onReportClick() }
    }
}
