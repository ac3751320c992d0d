/*
 * Holds a queue of entrance banners for joining viewers. Each banner animates once: binding a
 * model with isAnimStarted set clears the flag, slides the row in from the right edge, and after
 * the slide plus a pause asks the listener to remove the entry, then redraws the list. The
 * listener does the removal; the adapter only finds the index.
 */
package com.evtaza.connectworld.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evtaza.connectworld.model.RealtimeChatModel
import com.milky.app.R

/**
 * The entrance banner of a ranked viewer who joined (type "4", level above Lv0): it slides in once
 * and then asks the listener to remove it.
 */
class PremiumUserAdapter(
    private val list: ArrayList<RealtimeChatModel>,
    private val listener: ChatListListener
) : RecyclerView.Adapter<PremiumUserAdapter.Holder>() {

    interface ChatListListener {
        fun onPremiumCick(chatMessageModel: RealtimeChatModel)
        fun onRemoveItem(position: Int)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.premium_user_text)!!
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Supplies a vertical linear layout only when the RecyclerView has none, so a layout
        // manager the caller set is kept.
        if (recyclerView.layoutManager == null) {
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_premium_user, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val model = list[position]
        holder.text.text = holder.itemView.context.getString(R.string.premium_user_joined, model.level, model.name)
        holder.itemView.setOnClickListener { listener.onPremiumCick(model) }
        if (model.isAnimStarted) {
            // Clearing the flag first means a rebind, such as the notifyDataSetChanged below,
            // neither slides the banner again nor schedules a second removal.
            model.isAnimStarted = false
            // The slide starts one screen width to the right (for example 1080 px on a
            // 1080-px-wide display) and ends in place after 600 ms.
            val slide = TranslateAnimation(holder.itemView.resources.displayMetrics.widthPixels.toFloat(), 0f, 0f, 0f)
            slide.duration = SLIDE_MILLIS
            holder.itemView.startAnimation(slide)
            // The banner stays a moment after sliding in, then the entry is dropped.
            holder.itemView.postDelayed({
                // The index is looked up again after the 3000 ms wait because earlier removals
                // shift the entries; if the model is already gone, nothing happens.
                val index = list.indexOf(model)
                if (index >= 0) {
                    listener.onRemoveItem(index)
                    notifyDataSetChanged()
                }
            }, SLIDE_MILLIS + SHOW_MILLIS)
        }
    }

    private companion object {
        const val SLIDE_MILLIS = 600L
        const val SHOW_MILLIS = 2400L
    }
}
