package com.evtaza.connectworld.zego.view.activity

import android.os.AsyncTask
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Toast
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.milky.app.R
import com.evtaza.connectworld.adapter.CoHostUserListAdapter
import com.evtaza.connectworld.adapter.PkCoHostAdapter
import com.evtaza.connectworld.adapter.PremiumUserAdapter
import com.evtaza.connectworld.adapter.RealtimeChatAdapter
import com.evtaza.connectworld.databinding.ActivityHostLiveBinding
import com.evtaza.connectworld.dialogfragment.CoHostInviteDialogFragment
import com.evtaza.connectworld.dialogfragment.GiftDialogFragment
import com.evtaza.connectworld.dialogfragment.PkInviteDialogFragment
import com.evtaza.connectworld.dialogfragment.PkInviteOneMoreDialogFragment
import com.evtaza.connectworld.dialogfragment.PkRequestDialogFragment
import com.evtaza.connectworld.gift.listner.GiftSendListener
import com.evtaza.connectworld.listener.EventBusListener
import com.evtaza.connectworld.listener.JoinStatusListener
import com.evtaza.connectworld.listener.LiveActionListener
import com.evtaza.connectworld.listener.LiveEventListener
import com.evtaza.connectworld.listener.LiveMessageListener
import com.evtaza.connectworld.listener.LiveStateListener
import com.evtaza.connectworld.live.LiveBottomButtonLayout
import com.evtaza.connectworld.model.PkInviteModel
import com.evtaza.connectworld.roomdb.entitymodel.MutedUserEntity
import com.evtaza.connectworld.zego.service.base.ZegoBaseActivity
import com.evtaza.connectworld.zego.service.base.ZegoBaseFragment
import com.evtaza.connectworld.zego.view.listener.ZegoListener
import com.evtaza.zegoexpress.ExpressManager

class ZegoHostLiveActivityNew : ZegoBaseActivity(),
    View.OnClickListener,
    View.OnTouchListener,
    ExpressManager.ExpressEventListener,
    PremiumUserAdapter.ChatListListener,
    GiftDialogFragment.CallRequestListener,
    EventBusListener,
    RealtimeChatAdapter.ChatMessageListener,
    LiveBottomButtonLayout.LiveBottomButtonListener,
    LiveActionListener,
    ZegoListener,
    com.faceunity.nama.listener.a_2,
    GiftSendListener,
    ViewTreeObserver.OnGlobalLayoutListener,
    CoHostInviteDialogFragment.CoHostInviteListener, ZegoBaseFragment.onSomeEventListener,
    LiveMessageListener, LiveStateListener, JoinStatusListener, PkRequestDialogFragment.ChoiceDialogListener,
    LiveEventListener, PkInviteOneMoreDialogFragment.PkInviteOneMoreListener,
    PkInviteDialogFragment.PkInviteListener, CoHostUserListAdapter.AudienceActionListener, PkCoHostAdapter.CallItemListener {

    lateinit var binding: ActivityHostLiveBinding
    lateinit var pkInvitestatuslistener: ValueEventListener
    var isOneMoreAccept: Boolean? = null
    var isInvited = false

    /**
     * Watches the sent PK invite in Firebase and reacts when it is accepted or missed.
     */
    fun pkstatuslistener(
        model: PkInviteModel, isOneMoreInvite: Boolean
    ) {
        // The property holds only the most recent listener, and both final branches remove it
        // through this property, so a second call replaces the reference to the first.
        pkInvitestatuslistener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A null status, or any value other than "pk_accept" or "pk_missed", does nothing
                // and leaves the listener waiting.
                if ("pk_accept" == dataSnapshot.child("status")
                        .getValue(String::class.java)
                ) {
                    isInvited = false
                    stopPkInviteTimer()
                    // The old PK id is saved before it is overwritten by the id from the accepted
                    // invite.
                    previousCurentPK_id = currentPK_id
                    currentPK_id =
                        dataSnapshot.child("pk_id").getValue(String::class.java)
                    Log.e("currentPK_id 5", currentPK_id)
                    // Removing the listener once the status is final keeps later writes to the
                    // node from running the accept path again.
                    removePkInviteStateListener(pkInvitestatuslistener, model)

                    // For a one-more invite the button is locked as "Accepted"; for a fresh invite
                    // pkReqListener starts watching the new PK id.
                    if (isOneMoreInvite) {
                        ISPKVIEWING = false
                        isOneMoreAccept = true
                        binding.livePkLayout.pkButton.isEnabled = false
                        binding.livePkLayout.pkButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more_gray)
                        binding.livePkLayout.pkButton.text = "Accepted"
                    } else {
                        ISPKVIEWING = false
                        Log.e("Check_Pk", "pkstatuslistener currentPK_id $currentPK_id")
                        pkReqListener(currentPK_id)
                    }

                    insertRealtimePkReqFirebase(
                        currentPK_id,
                        prefsHelper.h("user_id"),
                        model.user_id,
                        "true",
                        "accept",
                        true,
                        false,
                        prefsHelper.h("user_type"),
                        "2",
                        prefsHelper.h("name"),
                        model.name,
                        prefsHelper.h("profile_picture"),
                        model.profile_image,
                        model
                    )
                    // The mode becomes "pk" only after the accept record is written.
                    mode = "pk"

                } else if ("pk_missed" == dataSnapshot.child("status")
                        .getValue(String::class.java)
                ) {
                    Toast.makeText(this@ZegoHostLiveActivityNew, "Host not accepted the invite", Toast.LENGTH_SHORT).show()

                    // Both final outcomes clear isInvited and stop the invite timer before doing
                    // anything else.
                    isInvited = false
                    stopPkInviteTimer()
                    removePkInviteStateListener(pkInvitestatuslistener, model)

                    // Only a one-more invite gets its button back, so the host can send another
                    // round.
                    if (isOneMoreInvite) {
                        binding.livePkLayout.pkButton.isEnabled = true
                        Log.e("One more 1", "Enabled")
                        binding.livePkLayout.pkButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more)
                        binding.livePkLayout.pkButton.text = "1 More Round"
                    }
                }
            }

            // On cancel the listener stays attached and the invite timer keeps running.
            override fun onCancelled(databaseError: DatabaseError) {}
        }
        // Firebase calls onDataChange once with the current value as soon as the listener is
        // attached, so an invite that already has a final status is handled right away.
        addPkInviteStateListener(pkInvitestatuslistener, model)
    }


    fun saveMutedUser(userId: String, userName: String){
        var mutedUser = MutedUserEntity(userId, userName)
        // The Room insert runs on the AsyncTask thread pool, not on the main thread.
        AsyncTask.execute(SaveRoomRecordTask(this, mutedUser))
    }

}
