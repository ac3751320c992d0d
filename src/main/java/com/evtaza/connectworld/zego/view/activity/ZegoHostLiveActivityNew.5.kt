package com.evtaza.connectworld.zego.view.activity

import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Toast
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.milky.app.R
import com.evtaza.connectworld.AppConstants
import com.evtaza.connectworld.adapter.CoHostUserListAdapter
import com.evtaza.connectworld.adapter.PkCoHostAdapter
import com.evtaza.connectworld.adapter.PremiumUserAdapter
import com.evtaza.connectworld.adapter.RealtimeChatAdapter
import com.evtaza.connectworld.adapter.CallListAdapter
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
import com.evtaza.connectworld.model.CallDetailsModel
import com.evtaza.connectworld.model.RealTimePKUserModel
import com.evtaza.connectworld.utils.TimeUtils
import com.evtaza.connectworld.zego.service.base.ZegoBaseActivity
import com.evtaza.connectworld.zego.service.base.ZegoBaseFragment
import com.evtaza.connectworld.zego.view.listener.ZegoListener
import com.evtaza.zegoexpress.ExpressManager

open class ZegoHostLiveActivityNew : ZegoBaseActivity(), View.OnClickListener, View.OnTouchListener,
    ExpressManager.ExpressEventListener, PremiumUserAdapter.ChatListListener,
    GiftDialogFragment.CallRequestListener, EventBusListener,
    RealtimeChatAdapter.ChatMessageListener, LiveBottomButtonLayout.LiveBottomButtonListener,
    LiveActionListener,ZegoListener, com.faceunity.nama.listener.a_2,
    GiftSendListener, ViewTreeObserver.OnGlobalLayoutListener,
    CoHostInviteDialogFragment.CoHostInviteListener, ZegoBaseFragment.onSomeEventListener,
    LiveMessageListener, LiveStateListener,
    JoinStatusListener, PkRequestDialogFragment.ChoiceDialogListener,
    LiveEventListener, PkInviteOneMoreDialogFragment.PkInviteOneMoreListener,
    PkInviteDialogFragment.PkInviteListener, CoHostUserListAdapter.AudienceActionListener,
    PkCoHostAdapter.CallItemListener {
    lateinit var binding: ActivityHostLiveBinding

    private lateinit var callListAdapter: CallListAdapter

    var isOneMoreAccept: Boolean? = null
    private var pkInviteDetailChildEventListener: ChildEventListener? = null
    private var subCoHostInviteDetailChildEventListener: ChildEventListener? = null
    private var callStatus: String? = null
    private var callChildEventListener: ChildEventListener? = null
    var isInvited: Boolean = false
    private val userCallList = ArrayList<CallDetailsModel>()

    private fun firebasePkInviteLogMethod(model: CallDetailsModel, pkmodel: RealTimePKUserModel) {
        // Detaches any earlier pk-invite listener first, so at most one is attached through this
        // field and an old invite cannot trigger the accept path again.
        pkInviteDetailChildEventListener?.let { removePkDetailChildListener(pkmodel, it) }
        pkInviteDetailChildEventListener = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if (snapshot.value == "pk_accept") {
                    mode = "pk"
                    // The old id is saved before currentPK_id is overwritten with the accepted
                    // PK's id.
                    previousCurentPK_id = currentPK_id
                    Log.e("currentPK_id 6", previousCurentPK_id)
                    currentPK_id = pkmodel.pk_id
                    ISPKVIEWING = false
                    // A one-more-round accept only greys out and disables the button. The
                    // non-one-more branch is the one that calls pkReqListener.
                    if (pkmodel.isPk_is_one_more) {
                        isOneMoreAccept = true
                        binding.livePkLayout.pkOneMoreButton.setEnabled(false)
                        binding.livePkLayout.pkOneMoreButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more_gray)
                        binding.livePkLayout.pkOneMoreButton.setText("1 More Round")
                    } else {
                        Log.e("PK Check", currentPK_id)
                        pkReqListener(currentPK_id)
                    }
                    // Detached right after acceptance so a later write to the same node does not
                    // repeat the mode switch. The `!!` holds because the field is assigned before
                    // the listener is added.
                    removePkDetailChildListener(
                        pkmodel,
                        pkInviteDetailChildEventListener!!
                    )
                    // Clears both the invite details and the invite list under this host's own
                    // user_id once the PK is accepted.
                    endPKInvite(
                        AppConstants.pkDatabase,
                        "pk-invite-details",
                        prefsHelper.getString("user_id")
                    )
                    endPKInvite(AppConstants.pkDatabase, "pk-invite-list", prefsHelper.getString("user_id"))
                } else if (snapshot.value == "pk_missed") {
                    isInvited = false
                    if (!pkmodel.isPk_is_one_more) {
                        // remove() relies on CallDetailsModel equality. If no equal entry is
                        // present, the list is left unchanged. Visibility below is then set from
                        // whatever size remains.
                        if (userCallList.size > 0) {
                            userCallList.remove(model)
                            callListAdapter.notifyDataSetChanged()
                        }
                        if (userCallList.size == 0) {
                            isIncomePIPEnable = false
                            binding.incomingLayout.incomingContainer.setVisibility(View.GONE)
                        } else {

                            isIncomePIPEnable = true
                            binding.incomingLayout.incomingContainer.setVisibility(View.VISIBLE)
                        }
                    }

                    removePkDetailChildListener(pkmodel, pkInviteDetailChildEventListener!!)
                }
            }

            // Handles the same statuses as onChildAdded, since the status may arrive as either a
            // new or an updated child. On a plain accept, this path also resets isInvited.
            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                if (snapshot.value == "pk_accept") {
                    mode = "pk"
                    previousCurentPK_id = currentPK_id
                    currentPK_id = pkmodel.pk_id
                    ISPKVIEWING = false
                    if (pkmodel.isPk_is_one_more()) {
                        isOneMoreAccept = true
                        binding.livePkLayout.pkOneMoreButton.setEnabled(false)
                        binding.livePkLayout.pkOneMoreButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more_gray)
                        binding.livePkLayout.pkOneMoreButton.setText("1 More Round")
                    } else {
                        Log.e("previousCurentPK_id", previousCurentPK_id)
                        Log.e("currentPK_id", currentPK_id)
                        isInvited = false
                        pkReqListener(currentPK_id)
                    }
                    removePkDetailChildListener(
                        pkmodel,
                        pkInviteDetailChildEventListener!!
                    )

                    endPKInvite(
                        AppConstants.pkDatabase,
                        "pk-invite-details",
                        prefsHelper.getString("user_id")
                    )
                    endPKInvite(AppConstants.pkDatabase, "pk-invite-list", prefsHelper.getString("user_id"))
                } else if (snapshot.value == "pk_missed") {
                    isInvited = false
                    if (!pkmodel.isPk_is_one_more) {
                        if (userCallList.size > 0) {
                            userCallList.remove(model)
                            callListAdapter.notifyDataSetChanged()
                        }
                        if (userCallList.size == 0) {
                            isIncomePIPEnable = false
                            binding.incomingLayout.incomingContainer.setVisibility(View.GONE)
                        } else {
                            isIncomePIPEnable = true
                            binding.incomingLayout.incomingContainer.setVisibility(View.VISIBLE)
                        }
                    }
                    removePkDetailChildListener(pkmodel, pkInviteDetailChildEventListener!!)
                }
            }

            override fun onChildRemoved(snapshot: DataSnapshot) {}
            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onCancelled(error: DatabaseError) {}
        }
        addPkDetailChildListener(pkmodel, pkInviteDetailChildEventListener!!)
    }

    private fun firebaseSubCoHostLogMethod(model: CallDetailsModel) {
        subCoHostInviteDetailChildEventListener = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                // Acceptance is only logged here and leaves the list untouched.
                if (snapshot.value == "accept") {
                    Log.e("Check_Cohost", "CALL_ACCEPT")
                } else if (snapshot.value == "missed") {
                    Log.e("Check_Cohost", "COHOST_MISSED")

                    if (userCallList.size > 0) {
                        userCallList.remove(model)
                        callListAdapter.notifyDataSetChanged()
                    }
                    // Unlike the PK path, this also hides the whole call list when it becomes
                    // empty.
                    if (userCallList.size == 0) {
                        isIncomePIPEnable = false
                        binding.callListLayout.setVisibility(View.GONE)
                        binding.incomingLayout.incomingContainer.setVisibility(View.GONE)

                    } else {
                        isIncomePIPEnable = true
                        binding.callListLayout.setVisibility(View.VISIBLE)
                        binding.incomingLayout.incomingContainer.setVisibility(View.VISIBLE)
                    }
                }
                // This sits outside the status checks, so the first change of any kind detaches
                // the listener, even one that is neither "accept" nor "missed".
                removeSubCoHostDetailChildListener(
                    model,
                    subCoHostInviteDetailChildEventListener!!
                )
            }

            override fun onChildRemoved(snapshot: DataSnapshot) {
            }

            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onCancelled(error: DatabaseError) {}
        }
        addSubCoHostDetailChildListener(model, subCoHostInviteDetailChildEventListener!!)
    }

    private fun getCallListener() {

        callChildEventListener = object : ChildEventListener {
            // Entries are checked only as they are added. Later changes to a call node are ignored
            // by this listener.
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if (snapshot.exists()) {
                    val value = snapshot.getValue(CallDetailsModel::class.java)
                    // Only calls whose call time plus 18000 is still ahead of the current time are handled
                    val servertime = value!!.call_time!!.toLong() + 18000L

                    // The 18000 window is in milliseconds, since both clocks return epoch millis.
                    // For example, call_time 1,000,000 is still handled at 1,017,999 but not at
                    // 1,018,000. When utc_time is true, the server-adjusted UTC clock is used
                    // instead of the device clock.
                    if (servertime > if (value.utc_time!!) TimeUtils.currentUtcTimeMillis() - AppConstants.serverTimeOffset else System.currentTimeMillis()
                    )
                        checkCallCall_V3(value)

                }
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onChildRemoved(snapshot: DataSnapshot) {}
            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onCancelled(error: DatabaseError) {}
        }
    }

    private fun getFirebaseListenerPK(childKey: String, model: CallDetailsModel) {
        val callDatabaseReference = commonMethods.getDatabaseReference(AppConstants.pkDatabase, "pk-invite-details")
        // `equals(null)` on a nullable String is true only for null, so the lookups below run only
        // when a user_id is stored.
        if (!prefsHelper.getString("user_id").equals(null)) {
            callDatabaseReference.child(prefsHelper.getString("user_id")).child(childKey)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        if (dataSnapshot.value != null && userCallList != null) {
                            callStatus =
                                dataSnapshot.child("status").getValue(String::class.java)
                           val TAG = "Check_one"
                            Log.e(TAG, "callStatus")
                            var currenttime_milli =
                                System.currentTimeMillis().toString()
                            val utcTime = TimeUtils.currentUtcTimeMillis() - AppConstants.serverTimeOffset
                            // When utc_time is set, elapsed time is measured on the
                            // server-adjusted UTC clock, to match how pk_time was recorded.
                            if (model.utc_time!!) currenttime_milli = utcTime.toString()

                            val currenttime = currenttime_milli.toLong()
                            // For example, pk_time 1,000,000 and now 1,012,000 give 12000, which
                            // is inside the 18000 ms window.
                            val finaltime = currenttime - model.pk_time
                            if (finaltime < 18000L) {
                                // An invite still pending inside the window marks this host
                                // invited and answers it without removing the entry from the list.
                                if (callStatus.equals("pk_request")) {
                                    isInvited = true
                                    Log.e("Check_two", finaltime.toString())
                                    updateRealTimePkInvite(model.invitelog_userid, false)
                                    return
                                }
                                // In both of the remaining cases the entry is dropped. Only the
                                // toast text tells a late answer apart from a status that is no
                                // longer pending.
                                if (userCallList.size > 0) {
                                    userCallList.remove(model)
                                }
                                callListAdapter.notifyDataSetChanged()
                                Toast.makeText(this@ZegoHostLiveActivityNew, "PK Missed", Toast.LENGTH_SHORT)
                                    .show()
                            } else {
                                if (userCallList.size > 0) {
                                    userCallList.remove(model)
                                }
                                callListAdapter.notifyDataSetChanged()
                                Toast.makeText(this@ZegoHostLiveActivityNew, "Missed PK", Toast.LENGTH_SHORT)
                                    .show()
                            }
                        }
                    }

                    override fun onCancelled(databaseError: DatabaseError) {}
                })
        }
    }

    private fun getFirebaseListenerSubCoHost(childKey: String, model: CallDetailsModel) {
        val callDatabaseReference =
            commonMethods.getDatabaseReference(
                AppConstants.subCoHostDatabase,
                "sub-cohost-invite-details"
            )
        if (!prefsHelper.getString("user_id").equals(null)) {
            callDatabaseReference.child(prefsHelper.getString("user_id")).child(childKey)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        if (dataSnapshot.value != null && userCallList != null) {
                            callStatus =
                                dataSnapshot.child("status").getValue(String::class.java)
                            var currenttime_milli =
                                System.currentTimeMillis().toString()
                            val utcTime = TimeUtils.currentUtcTimeMillis() - AppConstants.serverTimeOffset
                            if (model.utc_time!!) currenttime_milli = utcTime.toString()

                            val currenttime = currenttime_milli.toLong()
                            val finaltime = currenttime - model.subCoHost_time
                            if (finaltime < 18000L) {
                                // A "request" still pending inside the window is answered with
                                // "accept", and the entry stays in the list.
                                if (callStatus.equals("request")) {
                                    updateRealTimeSubCoHostStatus("accept", model.invitelog_userid)
                                    return
                                }
                                if (userCallList.size > 0) {
                                    userCallList.remove(model)
                                }
                                callListAdapter.notifyDataSetChanged()
                                Toast.makeText(this@ZegoHostLiveActivityNew, "PK Missed", Toast.LENGTH_SHORT)
                                    .show()
                            } else {
                                if (userCallList.size > 0) {
                                    userCallList.remove(model)
                                }
                                callListAdapter.notifyDataSetChanged()
                                Toast.makeText(this@ZegoHostLiveActivityNew, "Missed PK", Toast.LENGTH_SHORT)
                                    .show()
                            }
                        }
                    }

                    override fun onCancelled(databaseError: DatabaseError) {}
                })
        }
    }

    private fun getFirebaseListener_V3(childKey: String, model: CallDetailsModel) {
        val callDatabaseReference = commonMethods.getDatabaseReference(AppConstants.callLogDatabase, "calllog_detail_v4")
        if (!prefsHelper.getString("user_id").equals(null)) {
            // Captured here because inside the anonymous ValueEventListener below, `this` no
            // longer refers to the activity.
            val listener: ZegoListener = this
            callDatabaseReference.child(prefsHelper.getString("user_id")).child(childKey)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        if (dataSnapshot.value != null && userCallList != null) {
                            callStatus = dataSnapshot.child("status").getValue(String::class.java)
                            var currenttime_milli =
                                System.currentTimeMillis().toString()
                            val utcTime = TimeUtils.currentUtcTimeMillis() - AppConstants.serverTimeOffset
                            if (model.utc_time!!) currenttime_milli = utcTime.toString()

                            val currenttime = currenttime_milli.toLong()
                            // call_time is stored as text, so a non-numeric value throws here.
                            val finaltime = currenttime - (model.call_time!!).toLong()
                            if (finaltime < 18000L) {
                                // "call_initiate" means the caller is still waiting, so the call
                                // is answered through both the attend API and the view model.
                                if (callStatus.equals("call_initiate")) {
                                    getAttenAPI(model, listener)
                                    liveViewModel.callAtten(
                                        this@ZegoHostLiveActivityNew,
                                        model.call_log_id,
                                        model.to_user_id,
                                        prefsHelper.getString("user_type")
                                    )
                                    // Returning here skips the notifyDataSetChanged call at the
                                    // end, which is right because no entry was removed on this
                                    // path.
                                    return
                                }
                                if (userCallList.size > 0) {
                                    userCallList.remove(model)
                                }
                                Toast.makeText(
                                    applicationContext,
                                    "Call Missed",
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                            } else {
                                if (userCallList.size > 0) {
                                    userCallList.remove(model)
                                }
                                Toast.makeText(applicationContext, "Missed call", Toast.LENGTH_SHORT)
                                    .show()
                            }
                            // One refresh covers both removal branches above.
                            callListAdapter.notifyDataSetChanged()
                        }
                    }

                    override fun onCancelled(databaseError: DatabaseError) {}
                })
        }
    }
}
