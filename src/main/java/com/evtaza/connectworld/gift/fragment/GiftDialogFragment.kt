/*
 * Loads the gift catalog from assets each time the view is made, adds one label per catalog tab,
 * and shows the first tab's items in a four-column grid. Tapping a tab clears the selection, and
 * tapping a gift selects it. The send button hands the selected gift to sendGift, which checks the
 * global gift switch, writes the chat line, updates the PK coin nodes and notifies the listener.
 * Without a receiver set through setUserData or userBean, every send is refused. Closing the panel
 * in any way calls onGiftDismiss.
 */
package com.evtaza.connectworld.gift.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evtaza.connectworld.AppConstants
import com.evtaza.connectworld.gift.listner.GiftSendListener
import com.evtaza.connectworld.gift.model.GiftModel
import com.evtaza.connectworld.model.AllUserModeV1.UsersBean
import com.evtaza.connectworld.model.LiveDetailModel
import com.evtaza.connectworld.model.RealtimeChatModel
import com.evtaza.connectworld.zego.service.base.ZegoBaseActivity
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.milky.app.R

/**
 * The gift panel: the gifts of the catalog (assets/gift_list.json) by tab. Sending one, while gifts
 * are enabled, posts it in the receiver's live chat as a type "2" line from the signed-in user,
 * adds its price to the PK coins during a PK, and tells the listener.
 */
class GiftDialogFragment(var listener: GiftSendListener? = null) : DialogFragment() {
    /** The receiver (the room's host). */
    var userBean: UsersBean? = null
    /** Post the gift in the receiver's live chat. */
    var isLive = false
    /** The sender is the room's host. */
    var isHost = false
    /** The room is in a PK: the gift counts for the receiver's side. */
    private var isPk = false
    /**
     * The catalog tabs, and the items of the tab on screen. selected indexes the items on screen,
     * with -1 meaning none.
     */
    private var tabs: List<GiftModel.Tab> = emptyList()
    private var shown: List<GiftModel.Tab.CategoryItem> = emptyList()
    private var selected = -1
    private val adapter = GiftAdapter()

    fun setUserData(user: UsersBean, isLive: Boolean, isHost: Boolean, isPk: Boolean) {
        this.userBean = user
        this.isLive = isLive
        this.isHost = isHost
        this.isPk = isPk
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_gift, container, false)
        val tabRow = view.findViewById<LinearLayout>(R.id.gift_tabs)!!
        val grid = view.findViewById<RecyclerView>(R.id.gift_grid)!!
        grid.layoutManager = GridLayoutManager(requireContext(), 4)
        grid.adapter = adapter
        // Read and parsed on each view creation; a catalog without tabs gives an empty tab row and
        // an empty grid.
        tabs = requireContext().assets.open("gift_list.json").reader().use {
            Gson().fromJson(it, GiftModel::class.java)
        }.tabs ?: emptyList()
        for ((index, tab) in tabs.withIndex()) {
            val label = inflater.inflate(R.layout.item_gift_tab, tabRow, false) as TextView
            label.text = tab.name
            label.setOnClickListener { showTab(index, tabRow) }
            tabRow.addView(label)
        }
        // With no tabs, showTab is skipped, since tabs[0] would be out of range.
        if (tabs.isNotEmpty()) showTab(0, tabRow)
        view.findViewById<View>(R.id.gift_send)!!.setOnClickListener {
            // Nothing is sent until a gift is picked, because selected is -1 after each tab switch
            // and getOrNull(-1) is null.
            shown.getOrNull(selected)?.let { sendGift(it, selected) }
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.BOTTOM)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onGiftDismiss()
    }

    private fun showTab(index: Int, tabRow: LinearLayout) {
        // Marks only the tapped label as selected by matching child index to tab index; labels are
        // added in tab order, so the two line up.
        for (i in 0 until tabRow.childCount) tabRow.getChildAt(i).isSelected = i == index
        shown = tabs[index].items ?: emptyList()
        selected = -1
        adapter.notifyDataSetChanged()
    }

    private fun sendGift(gift: GiftModel.Tab.CategoryItem, position: Int) {
        val receiver = userBean
        // Gifts go out only when the global status is exactly "enable" and a receiver is set.
        // Anything else shows the same disabled toast and sends nothing.
        if (AppConstants.giftStatus != "enable" || receiver == null) {
            Toast.makeText(requireContext(), R.string.gift_disabled, Toast.LENGTH_SHORT).show()
            return
        }
        val prefs = (requireActivity() as ZegoBaseActivity).prefsHelper
        val database = FirebaseDatabase.getInstance()
        if (isLive) {
            val line = RealtimeChatModel()
            line.setUser_id(prefs.getString("user_id"))
            line.setName(prefs.getString("name"))
            line.image = prefs.getString("profile_picture")
            line.setLevel(prefs.getString("level"))
            line.setUser_type(prefs.getString("user_type"))
            line.setType("2")
            line.setMessage(gift.name)
            line.gift = gift
            line.isHost = isHost
            // push() gives each line a new child key under the receiver's chat node, so gifts
            // never overwrite one another.
            database.getReference(AppConstants.REALTIME_CHAT_DB).child(receiver.user_id).push().setValue(line)
        }
        // A price that is missing or not a whole number counts as 0, and addPkCoins then writes
        // nothing; a price of "50" adds 50.
        if (isPk) addPkCoins(database.getReference(AppConstants.liveNodePath), receiver.user_id, gift.price?.toLongOrNull() ?: 0L)
        // Called whether or not the chat line or PK coins were written, but not when sending was
        // refused above. The panel stays open.
        listener?.onGiftsentSuccess(gift.id, gift.name, gift.image, gift, position, null)
    }

    /** The receiver's side gains the coins; its opponent's node counts them as the other side's. */
    private fun addPkCoins(liveNodes: DatabaseReference, receiverId: String, coins: Long) {
        // Zero or negative amounts change no node.
        if (coins <= 0) return
        liveNodes.child(receiverId).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val live = snapshot.getValue(LiveDetailModel::class.java) ?: return
                // Example: if the receiver's node holds 120 coins for its side and the gift is
                // worth 50, then 170 is written.
                liveNodes.child(receiverId).child("pk_myside_gift_coins").setValue(live.pk_myside_gift_coins + coins)
                val opponentId = live.pk_opponent_userid
                // With no opponent, meaning an empty id or "0", only the receiver's own side is
                // updated.
                if (opponentId.isNullOrEmpty() || opponentId == "0") return
                val otherSide = liveNodes.child(opponentId).child("pk_opponent_gift_coins")
                otherSide.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(other: DataSnapshot) {
                        // A missing or non-number value starts from 0, so in that case the
                        // opponent's count becomes the gift's price.
                        otherSide.setValue(((other.value as? Number)?.toLong() ?: 0L) + coins)
                    }

                    override fun onCancelled(error: DatabaseError) {}
                })
            }

            // A failed read, or an empty live node, writes nothing on either side.
            override fun onCancelled(error: DatabaseError) {}
        })
    }

    private class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.gift_image)!!
        val name: TextView = view.findViewById(R.id.gift_name)!!
        val price: TextView = view.findViewById(R.id.gift_price)!!
    }

    private inner class GiftAdapter : RecyclerView.Adapter<Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_gift, parent, false))

        override fun getItemCount() = shown.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val gift = shown[position]
            Glide.with(holder.image).load(gift.image).into(holder.image)
            holder.name.text = gift.name
            holder.price.text = gift.price
            // The selected cell gets the highlight color. A tap stores the row's current index and
            // redraws all rows, so the old highlight clears.
            holder.itemView.setBackgroundResource(if (position == selected) R.color.dialogs_selected else R.color.dialogs_panel)
            holder.itemView.setOnClickListener {
                selected = holder.bindingAdapterPosition
                notifyDataSetChanged()
            }
        }
    }
}
