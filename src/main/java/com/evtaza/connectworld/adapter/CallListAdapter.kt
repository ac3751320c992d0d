/*
 * Lists CallDetailsModel entries in item_call_list rows and labels each by its kind. Accept and
 * decline go to a CallRequestDialogFragment.CallRequestListener. Binding a plain call also copies
 * the caller's latest system chat entry from AppConstants.systemChatMap into
 * AppConstants.pendingCallMap, so these shared maps link this list with the chat.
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
import com.evtaza.connectworld.AppConstants
import com.evtaza.connectworld.dialogfragment.CallRequestDialogFragment
import com.evtaza.connectworld.model.CallDetailsModel
import com.milky.app.R

/** The host's incoming list: 1-to-1 calls, PK invites and co-host invites, each to accept or decline. */
class CallListAdapter(
    private val context: Context,
    private val list: ArrayList<CallDetailsModel>,
    private val listener: CallRequestDialogFragment.CallRequestListener
) : RecyclerView.Adapter<CallListAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: ImageView = view.findViewById(R.id.call_avatar)!!
        val name: TextView = view.findViewById(R.id.call_name)!!
        val kind: TextView = view.findViewById(R.id.call_kind)!!
        val accept: TextView = view.findViewById(R.id.call_accept)!!
        val decline: TextView = view.findViewById(R.id.call_decline)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_call_list, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val model = list[position]
        Glide.with(context).load(model.from_user_profile).into(holder.avatar)
        holder.name.text = model.from_user_name
        holder.kind.setText(
            when {
                // A model flagged as both a PK invite and a co-host invite shows as PK, because
                // the first matching branch wins.
                model.ispkInvite -> R.string.call_kind_pk
                model.coHostInvite -> R.string.call_kind_co_host
                else -> R.string.call_kind_call
            }
        )
        // A caller's last system line in the chat is pending while the call is listed; the screen
        // marks it as a missed call if another call is taken instead.
        val callerLine = AppConstants.systemChatMap[model.from_user_id]
        // Only plain calls are recorded. If the caller has no system entry yet, nothing is put and
        // any older pending entry for that id stays; a rebind puts the same key again, which
        // overwrites it rather than adding a second one.
        if (!model.ispkInvite && !model.coHostInvite && callerLine != null) {
            AppConstants.pendingCallMap[model.from_user_id] = callerLine
        }
        holder.avatar.setOnClickListener { listener.onProfileClick(model) }
        holder.accept.setOnClickListener {
            // The position is read at click time rather than captured at bind, because rows can
            // shift after binding; NO_POSITION, a row being removed, makes the tap do nothing.
            val index = holder.bindingAdapterPosition
            if (index != RecyclerView.NO_POSITION) listener.onAcceptCall(model, index)
        }
        holder.decline.setOnClickListener { listener.onDeclineCall(model) }
    }
}
