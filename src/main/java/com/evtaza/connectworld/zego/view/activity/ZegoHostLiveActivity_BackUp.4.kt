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

class ZegoHostLiveActivity_BackUp() :
    ZegoBaseActivity(),
    View.OnClickListener,
    View.OnTouchListener,
    ExpressManager.ExpressEventListener,
    PremiumUserAdapter.ChatListListener,
    GiftDialogFragment.CallRequestListener,
    EventBusListener,
    RealtimeChatAdapter.ChatMessageListener,
    LiveBottomButtonLayout.LiveBottomButtonListener,
    LiveActionListener, ZegoListener,com.faceunity.nama.listener.a_2 , GiftSendListener, ViewTreeObserver.OnGlobalLayoutListener,CoHostInviteDialogFragment.CoHostInviteListener,ZegoBaseFragment.onSomeEventListener,
    LiveMessageListener,LiveStateListener,JoinStatusListener,PkRequestDialogFragment.ChoiceDialogListener,LiveEventListener,PkInviteOneMoreDialogFragment.PkInviteOneMoreListener,PkInviteDialogFragment.PkInviteListener,
    CoHostUserListAdapter.AudienceActionListener
{

    private var callStatus: String? = null
    var isInvited = false
    private lateinit var callListAdapter: CallListAdapter
    private var callChildEventListener: ChildEventListener? = null
    private var subCoHostInviteDetailChildEventListener: ChildEventListener? = null
    private var pkInviteDetailChildEventListener: ChildEventListener? = null
    private val userCallList: MutableList<CallDetailsModel> = ArrayList()
    lateinit var binding: ActivityHostLiveBinding

    private fun firebasePkInviteLogMethod(model: CallDetailsModel,pkmodel:RealTimePKUserModel) {
        // Only one PK invite listener is kept at a time. The previous one is detached before the
        // field is overwritten, otherwise its reference would be lost and it could never be
        // removed.
        if (pkInviteDetailChildEventListener != null) removePkDetailChildListener(pkmodel,pkInviteDetailChildEventListener!!)
        pkInviteDetailChildEventListener=object : ChildEventListener {
            override fun onCancelled(error: DatabaseError) {
            }

            // Accept and missed are handled both here and in onChildChanged. The status may
            // already exist when the listener is attached, or it may be written later.
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if(snapshot.value!! == "pk_accept")
                {
                    mode = "pk"
                    // The old id is saved before currentPK_id is replaced, so both the previous
                    // and the new PK are still known afterwards.
                    previousCurentPK_id = currentPK_id
                    Log.e("currentPK_id 6",previousCurentPK_id)
                    currentPK_id = pkmodel.pk_id
                    ISPKVIEWING=false

                    // A one-more-round accept only locks the action button. pkReqListener is not
                    // called again for it.
                    if (pkmodel.isPk_is_one_more)
                    {
                        isOneMoreAccept=true
                        binding.livePkLayout.actionButton.isEnabled = false
                        binding.livePkLayout.actionButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more_gray)
                        binding.livePkLayout.actionButton.text="1 More Round"
                    }
                    else
                    {
                        Log.e("PK Check",currentPK_id)
                        pkReqListener(currentPK_id!!)
                    }
                    // The listener removes itself once a final status arrives, so it handles at
                    // most one accept or miss.
                    removePkDetailChildListener(pkmodel,pkInviteDetailChildEventListener!!)
                    // Both the details entry and the list entry under this host's user_id are
                    // cleared after an accept.
                    endPKInvite(AppConstants.pkInviteRoot, "pk-invite-details", prefsHelper!!.getString("user_id")!!)
                    endPKInvite(AppConstants.pkInviteRoot, "pk-invite-list", prefsHelper!!.getString("user_id")!!)
                }
                else if(snapshot.value!! == "pk_missed")
                {
                    isInvited = false
                    // A missed one-more round leaves the call list alone. Only an ordinary invite
                    // removes its entry.
                    if (!pkmodel.isPk_is_one_more)
                    {
                        if (userCallList.size > 0) {
                            userCallList.remove(model)
                            callListAdapter.notifyDataSetChanged()
                        }
                        // The incoming view and isIncomePIPEnable follow the list size after
                        // removal: hidden when it is empty, shown otherwise.
                        if (userCallList.size == 0)
                        {
                            isIncomePIPEnable = false
                            binding.incomingLayout.incomingView.setVisibility(View.GONE)
                        }
                        else
                        {
                            isIncomePIPEnable = true
                            binding.incomingLayout.incomingView.setVisibility(View.VISIBLE)
                        }
                    }
                    removePkDetailChildListener(pkmodel,pkInviteDetailChildEventListener!!)
                }
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                if(snapshot.value!! == "pk_accept")
                {
                    mode = "pk"
                    previousCurentPK_id = currentPK_id
                    currentPK_id = pkmodel.pk_id
                    ISPKVIEWING=false

                    if (pkmodel.isPk_is_one_more)
                    {
                        isOneMoreAccept=true
                        binding.livePkLayout.actionButton.isEnabled = false
                        binding.livePkLayout.actionButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more_gray)
                        binding.livePkLayout.actionButton.text="1 More Round"
                    }
                    else
                    {
                        Log.e("previousCurentPK_id",previousCurentPK_id)
                        Log.e("currentPK_id",currentPK_id)
                        // Unlike the onChildAdded path, this clears isInvited before starting the
                        // PK request listener.
                        isInvited = false
                        pkReqListener(currentPK_id!!)
                    }
                    removePkDetailChildListener(pkmodel,pkInviteDetailChildEventListener!!)
                    endPKInvite(AppConstants.pkInviteRoot, "pk-invite-details", prefsHelper!!.getString("user_id")!!)
                    endPKInvite(AppConstants.pkInviteRoot, "pk-invite-list", prefsHelper!!.getString("user_id")!!)
                }
                else if(snapshot.value!! == "pk_missed")
                {
                    isInvited = false
                    if (!pkmodel.isPk_is_one_more)
                    {
                        if (userCallList.size > 0) {
                            userCallList.remove(model)
                            callListAdapter.notifyDataSetChanged()
                        }
                        if (userCallList.size == 0)
                        {
                            isIncomePIPEnable = false
                            binding.incomingLayout.incomingView.setVisibility(View.GONE)
                        }
                        else
                        {
                            isIncomePIPEnable = true
                            binding.incomingLayout.incomingView.setVisibility(View.VISIBLE)
                        }
                    }
                    removePkDetailChildListener(pkmodel,pkInviteDetailChildEventListener!!)
                }
            }

            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {
            }

            override fun onChildRemoved(snapshot: DataSnapshot) { }

        }
        addPkDetailChildListener(pkmodel,pkInviteDetailChildEventListener!!)
    }

    // This stays null until a one-more-round accept is received.
    var isOneMoreAccept:Boolean?=null
    private fun firebaseSubCoHostLogMethod(model: CallDetailsModel) {
        // onChildAdded does nothing, so only status changes made after attaching count.
        subCoHostInviteDetailChildEventListener=object : ChildEventListener {
            override fun onCancelled(error: DatabaseError) {
            }

            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {

                if(snapshot.value!! == "accept")
                {
                    Log.e("Check_Cohost","CALL_ACCEPT")

                }
                else if(snapshot.value!! == "missed")
                {
                    Log.e("Check_Cohost","COHOST_MISSED")

                    if (userCallList.size > 0) {
                        userCallList.remove(model)
                        callListAdapter.notifyDataSetChanged()
                    }
                    // Both the call list layout and the incoming view follow whether any calls
                    // remain.
                    if (userCallList.size == 0)
                    {
                        isIncomePIPEnable = false
                        binding.callListLayout.visibility = View.GONE
                        binding.incomingLayout.incomingView.visibility = View.GONE
                    }
                    else
                    {
                        isIncomePIPEnable = true
                        binding.callListLayout.visibility = View.VISIBLE
                        binding.incomingLayout.incomingView.visibility = View.VISIBLE
                    }

                }

                // This runs after any change, including values other than accept or missed, so the
                // listener fires at most once.
                removeSubCoHostDetailChildListener(model,subCoHostInviteDetailChildEventListener!!)
            }

            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {
            }

            override fun onChildRemoved(snapshot: DataSnapshot) {

            }
        }
        addSubCoHostDetailChildListener(model,subCoHostInviteDetailChildEventListener!!)
    }

    private fun getCallListener() {
        // This only builds the listener; nothing is attached here. Only onChildAdded acts, so
        // changes to an existing call entry are ignored.
        callChildEventListener = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if (snapshot.exists()) {
                    val model = snapshot.getValue(CallDetailsModel::class.java)
                    val newTime=model!!.call_time.toLong()
                    var serverTime: Long = 0

                    // When utc_time is set, the age is measured against server time minus
                    // AppConstants.serverTimeOffset, so it uses the same clock as call_time.
                    // Otherwise the device clock is used.
                    if (model.utc_time)
                        serverTime = TimeUtils.getServerTime() - AppConstants.serverTimeOffset
                    else
                        serverTime = System.currentTimeMillis()
                    val startTime = newTime
                    val endTime = serverTime
                    val diff = endTime - startTime
                    // 18000 ms is an 18-second window. With call_time 1_000_000 and serverTime
                    // 1_017_999, diff is 17_999 and the call is handled; at 1_018_000 it is
                    // ignored. Older entries are skipped because Firebase replays every existing
                    // child through onChildAdded when a listener is attached.
                    if (diff < 18000L) //in mili second
                    {
                        checkCallCall_V3(model)
                    }
                }
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onChildRemoved(snapshot: DataSnapshot) {}
            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onCancelled(error: DatabaseError) {}
        }
    }

    private fun getFirebaseListenerPK(key: String?, model: CallDetailsModel) {
        val reference = commonMethods.getDatabaseReference(AppConstants.pkInviteRoot, "pk-invite-details")
        // Without a stored user_id nothing is read and the invite is left untouched.
        if (prefsHelper!!.getString("user_id") != null) {
            reference.child(
                prefsHelper!!.getString("user_id")!!
            ).child(
                key!!
            ).addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    // An empty snapshot produces no action and no toast.
                    if (snapshot.value != null&&userCallList  != null) {
                        callStatus = snapshot.child("status").getValue(String::class.java)
                        Log.e("Check_one","callStatus")
                        val newTime=System.currentTimeMillis().toString()
                        var serverTime: Long = 0

                        if (model.utc_time)
                            serverTime = (TimeUtils.getServerTime() - AppConstants.serverTimeOffset)
                        else
                            serverTime = newTime.toLong()
                        // The PK age is measured from pk_time, not call_time.
                        val startTime = model.pk_time
                        val endTime = serverTime
                        val diff = endTime - startTime
                        if (diff < 18000L) {
                            // Only a status still at "pk_request" inside the window is accepted.
                            // Any other status gets "PK Missed"; an expired one gets "Missed PK".
                            if (callStatus!! == "pk_request")
                            {
                                Log.e("Check_two",diff.toString())
                                isInvited = true
                                updateRealTimePkInvite(model.invitelog_userid,false)
                            }
                          else {
                                // remove() does nothing when the model is absent, so the adapter
                                // is notified in either case.
                                if (userCallList.size > 0) {
                                    userCallList.remove(model)
                                }
                                callListAdapter.notifyDataSetChanged()
                                Toast.makeText(this@ZegoHostLiveActivity_BackUp, "PK Missed", Toast.LENGTH_SHORT).show()
                            }
                        }
                        else {
                            if (userCallList.size > 0) {
                                userCallList.remove(model)
                            }
                            callListAdapter.notifyDataSetChanged()
                            Toast.makeText(this@ZegoHostLiveActivity_BackUp, "Missed PK", Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                override fun onCancelled(error: DatabaseError) {}
            })
        }
    }

    private fun getFirebaseListenerSubCoHost(key: String?, model: CallDetailsModel) {
        val reference = commonMethods.getDatabaseReference(AppConstants.subCoHostInviteRoot, "sub-cohost-invite-details")
        if (prefsHelper!!.getString("user_id") != null) {
            reference.child(
                prefsHelper!!.getString("user_id")!!
            ).child(
                key!!
            ).addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    if (snapshot.value != null&&userCallList  != null) {
                        callStatus = snapshot.child("status").getValue(String::class.java)
                        val newTime=System.currentTimeMillis().toString()
                        var serverTime: Long = 0

                        if (model.utc_time)
                            serverTime = (TimeUtils.getServerTime() - AppConstants.serverTimeOffset)
                        else
                            serverTime = newTime.toLong()
                        // The sub-co-host age is measured from subCoHost_time.
                        val startTime = model.subCoHost_time
                        val endTime = serverTime
                        val diff = endTime - startTime
                        if (diff < 18000L) {
                            // A pending "request" inside the window is answered with "accept" at
                            // once. Every other outcome drops the entry from the call list.
                            if (callStatus!! == "request") {
                                isInvited = true
                                updateRealTimeSubCoHostStatus("accept",model.invitelog_userid)
                            } else {
                                if (userCallList.size > 0) {
                                    userCallList.remove(model)
                                }
                                callListAdapter.notifyDataSetChanged()
                                Toast.makeText(this@ZegoHostLiveActivity_BackUp, "PK Missed", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            if (userCallList.size > 0) {
                                userCallList.remove(model)
                            }
                            callListAdapter.notifyDataSetChanged()
                            Toast.makeText(this@ZegoHostLiveActivity_BackUp, "Missed PK", Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                override fun onCancelled(error: DatabaseError) {}
            })
        }
    }

    private fun getFirebaseListener_V3(key: String?, model: CallDetailsModel) {
        // Calls are read from calllog_detail_v4 under this host's user_id and the given key.
        val reference = commonMethods.getDatabaseReference(AppConstants.callLogRoot, "calllog_detail_v4")
        val mContext = this
        if (prefsHelper!!.getString("user_id") != null) {
            reference.child(
                prefsHelper!!.getString("user_id")!!
            ).child(
                key!!
            ).addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    if (snapshot.value != null&&userCallList  != null) {
                        // callStatus is shared with the PK and sub-co-host reads, so it holds
                        // whichever status was read last.
                        callStatus = snapshot.child("status").getValue(String::class.java)
                        val newTime=System.currentTimeMillis().toString()
                        var serverTime: Long = 0

                        if (model.utc_time)
                            serverTime = (TimeUtils.getServerTime() - AppConstants.serverTimeOffset)
                        else
                            serverTime = newTime.toLong()
                        val startTime = model.call_time.toLong()
                        val endTime = serverTime
                        val diff = endTime - startTime
                        if (diff < 18000L) {
                            // Only a call still at "call_initiate" is attended. Both the attend
                            // API and liveViewModel.callAtten run, with the host's user_type.
                            if (callStatus!! == "call_initiate") {
                                getAttenAPI(model, mContext)
                                liveViewModel!!.callAtten(
                                    this@ZegoHostLiveActivity_BackUp, model.call_log_id, model.to_user_id, prefsHelper!!.getString("user_type")
                                )
                            } else {
                                if (userCallList.size > 0) {
                                    userCallList.remove(model)
                                }
                                // A status other than call_initiate shows "Call Missed"; an
                                // expired call shows "Missed call".
                                Toast.makeText(applicationContext, "Call Missed", Toast.LENGTH_SHORT).show()
                                callListAdapter.notifyDataSetChanged()
                            }
                        } else {
                            if (userCallList.size > 0) {
                                userCallList.remove(model)
                            }
                            Toast.makeText(applicationContext, "Missed call", Toast.LENGTH_SHORT).show()
                            callListAdapter.notifyDataSetChanged()
                        }
                    }
                }

                override fun onCancelled(databaseError: DatabaseError) {}
            })
        }
    }

}
