/*
 * Reads the live node once, skipping the signed-in user's entry and any entry whose status is not
 * LIVE. It then reads each remaining host's user node once and appends the result to hosts as each
 * reply arrives. The adapter draws hosts with the entry at selectedPosition highlighted. Tapping a
 * row moves the selection and redraws the list, and the send button passes the selected host and
 * isReinvite to the listener. The list is read once per created view, so hosts that go live later
 * do not appear.
 */
package com.evtaza.connectworld.dialogfragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evtaza.connectworld.AppConstants
import com.evtaza.connectworld.enumclass.UserStatus
import com.evtaza.connectworld.model.PkInviteModel
import com.evtaza.connectworld.zego.service.base.ZegoBaseActivity
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.milky.app.R

/**
 * The hosts now live (status LIVE under AppConstants.liveNodePath; their details under
 * liveUserNodePath, else on the live node), other than this one; the host picks one and invites it.
 */
class PkInviteDialogFragment : DialogFragment() {
    var listener: PkInviteListener? = null
    /** Passed on with the invite: a new invite to the same opponent after a PK. */
    var isReinvite = false
    /** The position of the host selected when the list opens (0, the first). */
    var selectedPosition = 0

    /**
     * Filled only by the Firebase callbacks, in the order the replies arrive. Appending never
     * moves earlier entries, so selectedPosition keeps pointing at the same host as more arrive.
     */
    private val hosts = ArrayList<PkInviteModel>()
    private val adapter = HostAdapter()
    private lateinit var empty: TextView
    private lateinit var invite: TextView

    interface PkInviteListener {
        fun onInviteClick(newPKmodel: PkInviteModel, isNewOneMoreInvite: Boolean)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_pk_invite, container, false)
        empty = view.findViewById(R.id.pk_invite_empty)!!
        invite = view.findViewById(R.id.pk_invite_send)!!
        val recycler = view.findViewById<RecyclerView>(R.id.pk_invite_hosts)!!
        recycler.layoutManager = LinearLayoutManager(requireContext())
        recycler.adapter = adapter
        invite.setOnClickListener {
            // Does nothing when the selection is out of range, and never closes the dialog itself.
            hosts.getOrNull(selectedPosition)?.let { listener?.onInviteClick(it, isReinvite) }
        }
        loadHosts((requireActivity() as ZegoBaseActivity).prefsHelper.getString("user_id"))
        return view
    }

    private fun loadHosts(ownId: String?) {
        hosts.clear()
        showHosts()
        val database = FirebaseDatabase.getInstance()
        database.getReference(AppConstants.liveNodePath).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                for (live in snapshot.children) {
                    val hostId = live.key
                    // The status is compared with the enum's name as text, so a missing or
                    // non-text status, or any other state such as PK, skips the host.
                    if (hostId == ownId || UserStatus.LIVE.name != live.child("status").value) continue
                    database.getReference(AppConstants.liveUserNodePath).child(hostId!!)
                        .addListenerForSingleValueEvent(object : ValueEventListener {
                            override fun onDataChange(user: DataSnapshot) {
                                // Prefers the user node, falls back to the live node's own fields,
                                // and finally to an empty model, so a host with neither is still
                                // listed.
                                val host = user.getValue(PkInviteModel::class.java)
                                    ?: live.getValue(PkInviteModel::class.java) ?: PkInviteModel()
                                // A blank id or name falls back to the node key, so a host stored
                                // under "abc" with no name is listed as "abc".
                                if (host.user_id.isNullOrEmpty()) host.user_id = hostId
                                if (host.name.isNullOrEmpty()) host.name = hostId
                                host.status = UserStatus.LIVE.name
                                hosts.add(host)
                                showHosts()
                            }

                            override fun onCancelled(error: DatabaseError) {}
                        })
                }
            }

            // A failed read adds nothing and shows no message.
            override fun onCancelled(error: DatabaseError) {}
        })
    }

    private fun showHosts() {
        // Replies can arrive after the dialog has closed; in that case nothing is drawn.
        if (!isAdded || view == null) return
        empty.visibility = if (hosts.isEmpty()) View.VISIBLE else View.GONE
        // Example: with selectedPosition 0 and no hosts, the indices are empty, so send is off.
        // The first reply makes the indices 0..0 and turns it on. A tap during layout can give -1,
        // which also turns it off.
        invite.isEnabled = selectedPosition in hosts.indices
        adapter.notifyDataSetChanged()
    }

    private class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: ImageView = view.findViewById(R.id.pk_host_avatar)!!
        val name: TextView = view.findViewById(R.id.pk_host_name)!!
        val level: TextView = view.findViewById(R.id.pk_host_level)!!
    }

    private inner class HostAdapter : RecyclerView.Adapter<Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_pk_invite_host, parent, false))

        override fun getItemCount() = hosts.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val host = hosts[position]
            Glide.with(holder.avatar).load(host.profile_image).into(holder.avatar)
            holder.name.text = host.name
            holder.level.text = host.level
            holder.itemView.setBackgroundResource(if (position == selectedPosition) R.color.dialogs_selected else R.color.dialogs_panel)
            holder.itemView.setOnClickListener {
                // Reads the row's current adapter index at tap time, because rows are rebound as
                // the list grows.
                selectedPosition = holder.bindingAdapterPosition
                showHosts()
            }
        }
    }
}
