package com.evtaza.connectworld.zego.view.activity

import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.evtaza.connectworld.AppConstants
import com.evtaza.connectworld.adapter.CallListAdapter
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
import com.evtaza.connectworld.model.CallDetailsModel
import com.evtaza.connectworld.model.InviteCoHostModel
import com.evtaza.connectworld.model.LiveDetailModel
import com.evtaza.connectworld.model.PkInviteModel
import com.evtaza.connectworld.model.RealTimeCoHostUserModel
import com.evtaza.connectworld.model.RealTimePKUserModel
import com.evtaza.connectworld.model.RealtimeChatModel
import com.evtaza.connectworld.zego.service.base.ZegoBaseActivity
import com.evtaza.connectworld.zego.service.base.ZegoBaseFragment
import com.evtaza.connectworld.zego.view.listener.ZegoListener
import com.evtaza.zegoexpress.ExpressManager

class ZegoHostLiveActivityNew : ZegoBaseActivity(), View.OnClickListener, View.OnTouchListener, ExpressManager.ExpressEventListener,
    CoHostUserListAdapter.ChatListListener, RealtimeChatAdapter.ChatMessageListener, com.faceunity.nama.listener.a_2, GiftSendListener,
    ViewTreeObserver.OnGlobalLayoutListener, ZegoBaseFragment.onSomeEventListener, LiveStateListener,
    GiftDialogFragment.ChoiceDialogListener, LiveEventListener, PkInviteDialogFragment.PkInviteListener, PkCoHostAdapter.AudienceActionListener, CoHostInviteDialogFragment.CoHostInviteListener,
    PremiumUserAdapter.CallItemListener, PkInviteOneMoreDialogFragment.PkInviteOneMoreListener, PkRequestDialogFragment.CallRequestListener,
    EventBusListener, ZegoListener, LiveActionListener, LiveBottomButtonLayout.LiveBottomButtonListener, LiveMessageListener,
    JoinStatusListener {

    private val isHost: Boolean = true
    lateinit var binding: ActivityHostLiveBinding
    private var isActivityStart: Boolean = false

    private var chatDatabaseReference: DatabaseReference? = null
    private var luckyDatabaseReference: DatabaseReference? = null
    private val realtimeChatList = mutableListOf<RealtimeChatModel>()
    private val userCallList = mutableListOf<CallDetailsModel>()
    private var realtimeChatAdapter: RealtimeChatAdapter? = null
    private var countDownTimerStart: Boolean = false
    var second: Int = -1
    private var isInviteAccpted: Boolean = false

    var isPKManualEnd: Boolean = false
    private var callListAdapter: CallListAdapter? = null
    private lateinit var callDatabaseReference_V3: DatabaseReference
    var callCurrentTime = 0.0
    private var callLogChildEventListener: ChildEventListener? = null
    private var isPKTimerStart: Boolean = false
    private var callDetailsModel: CallDetailsModel? = null
    var isFromCall: Boolean = false

    private lateinit var callLogDatabaseReference_V3: DatabaseReference

    private var isChatFirst = true
    private var isLuckyFirst = true

//PK part
    var pkCurrentTime = 0.0
    private var currentOpponentUserStatus: String = ""
    var opponentUserDetail: LiveDetailModel.OpponentUserDetail? = null

    private val pkInviteHandler: Handler = Handler()
    var pkTimer: Int = 0
    var isPKHost1: Boolean = false
    private val PK_CUT_TIMING = 20

    var isOneMoreAccept: Boolean? = false

    private var isArrowVisble: Boolean = false
    private var isScrollIDLE: Boolean = false
    private var newMessageCount: Int = 0
    private lateinit var pkInviteOneMoreDialog: PkInviteOneMoreDialogFragment
    var isInvited: Boolean = false
    var level : String = ""
    var serverTime : String = ""


    /**
     * Reads the invite detail once to check it is still pending before it is shown. The live PK
     * list delivers only the new invite entry, not its current state.
     */
    private fun checkPkInvite(model: RealTimePKUserModel) {
            pkInviteDetailDatabaseReference.child(prefsHelper.getString("user_id")).child(model.invitelog_userid)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        if (snapshot.exists()) {
                            // Only entries whose status is "pk_request" are shown. An entry
                            // without a status child throws at the !! here.
                            if (snapshot.child("status").value!!.toString() == "pk_request") {
                                Log.e("Requested","true")
                                isInvited = true
                                val pkDetailsModel = CallDetailsModel()
                                pkDetailsModel.from_user_name = model.name
                                pkDetailsModel.from_user_profile = model.profile
                                pkDetailsModel.setIspkInvite(true)
                                pkDetailsModel.invitelog_userid = model.invitelog_userid
                                pkDetailsModel.pk_time = model.pk_time
                                pkDetailsModel.pk_id = model.pk_id
                                Log.e("Is one more",model.isPk_is_one_more.toString())
                                // Ordinary pk invites go into the shared incoming list. Invites
                                // flagged as one more skip the list and open a dialog.
                                if (!model.isPk_is_one_more){
                                    userCallList.add(pkDetailsModel)
                                    if (userCallList.size == 0) {
                                        binding.incomingLayout.incomingCountLayout.visibility = View.GONE

                                    } else {
                                        isIncomePIPEnable = true
                                        binding.callListLayout.visibility = View.VISIBLE
                                        binding.incomingLayout.incomingCountLayout.visibility = View.VISIBLE
                                        // The counter shows how many calls and invites are pending
                                        // in the shared list.
                                        binding.incomingLayout.incomingCountText.text = "" + userCallList.size
                                    }
                                    callListAdapter!!.notifyDataSetChanged()
                                }else {
                                    // The dialog is shown only while the activity is started and
                                    // not finishing, and only if it is not already added, because
                                    // showing a fragment that is already added throws
                                    // IllegalStateException.
                                    if (!isFinishing && !pkInviteOneMoreDialog.isAdded && isActivityStart){
                                        pkInviteOneMoreDialog.listener = this@ZegoHostLiveActivityNew
                                        pkInviteOneMoreDialog.callDetailsModel = pkDetailsModel
                                        if (!this@ZegoHostLiveActivityNew.supportFragmentManager.D && !pkInviteOneMoreDialog.isVisible) {
                                            pkInviteOneMoreDialog.show(supportFragmentManager, "Invite")
                                        }
                                    }
                                }
                                // The invite log is watched whether the invite went to the list or
                                // to the dialog.
                                firebasePkInviteLogMethod(pkDetailsModel, model)
                            }
                        } else {
                            FirebaseCrashlytics.getInstance().log("Live pk List else Step1" + prefsHelper.getString("user_id"))
                        }
                    }

                    override fun onCancelled(error: DatabaseError) {
                        FirebaseCrashlytics.getInstance().log("Live pk List DatabaseError" + prefsHelper.getString("user_id"))
                    }
                })
    }

    /**
     * This is the co-host counterpart of checkPkInvite: read the invite state once, then list the
     * invite and watch its log.
     */
    private fun checkSubCoHost(subCoHostUserModel: RealTimeCoHostUserModel) {

        subInviteDetailDatabaseReference.child(prefsHelper.getString("user_id"))
            .child(subCoHostUserModel.invitelog_userid)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    if (snapshot.exists()) {
                        val status: String = snapshot.child("status").value!!.toString()
                        // Only invites still in the "request" state are added. Invites that were
                        // already answered are ignored.
                        if (status == "request") {
                            val callDetailsModel = CallDetailsModel()
                            callDetailsModel.from_user_name = subCoHostUserModel.name
                            callDetailsModel.from_user_profile = subCoHostUserModel.profile
                            callDetailsModel.setCoHostInvite(true)
                            callDetailsModel.subCoHost_time = subCoHostUserModel.time
                            callDetailsModel.invitelog_userid = subCoHostUserModel.invitelog_userid
                            // Add Some Data
                            userCallList.add(callDetailsModel)
                            if (userCallList.size == 0) {
                                binding.callListLayout.visibility = View.GONE
                                binding.incomingLayout.incomingCountLayout.visibility = View.GONE
                                isIncomePIPEnable = false
                            } else {
                                isIncomePIPEnable = true
                                binding.callListLayout.visibility = View.VISIBLE
                                binding.incomingLayout.incomingCountLayout.visibility = View.VISIBLE
                                binding.incomingLayout.incomingCountText.text =
                                    "" + (userCallList.size)
                            }
                            callListAdapter!!.notifyDataSetChanged()
                            firebaseSubCoHostLogMethod(callDetailsModel)
                        }
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    FirebaseCrashlytics.getInstance().recordException(error.toException())
                }
            })
    }

    /**
     * Confirms the call log entry is still at "call_initiate" before listing the call and watching
     * for its outcome.
     */
    private fun checkCallCall_V3(callDetailModel: CallDetailsModel) {
        callLogDatabaseReference_V3.child(prefsHelper.getString("user_id"))
            .child(callDetailModel.call_log_key)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    if (snapshot.exists()) {
                        val status: String = snapshot.child("status").value!!.toString()
                        // Only calls still in "call_initiate" are listed. A call answered or
                        // cancelled before this read is never shown.
                        if (status == "call_initiate") {
                            userCallList.add(callDetailModel)
                            if (userCallList.size == 0) {
                                binding.callListLayout.visibility = View.GONE
                                binding.incomingLayout.incomingCountLayout.visibility = View.GONE
                                isIncomePIPEnable = false
                            } else {
                                binding.callListLayout.visibility = View.VISIBLE
                                binding.incomingLayout.incomingCountLayout.visibility = View.VISIBLE
                                isIncomePIPEnable = true
                                binding.incomingLayout.incomingCountText.text =
                                    "" + (userCallList.size)
                            }
                            callListAdapter!!.notifyDataSetChanged()
                            firebaseCallLogMethod(callDetailModel)
                        }
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    FirebaseCrashlytics.getInstance().recordException(error.toException())
                }
            })
    }

    private fun addCallChildListener_V3(childEventListener: ChildEventListener) {
        // Stored as a Double so it matches startAt's numeric overload for the call_time
        // comparison.
        callCurrentTime = System.currentTimeMillis().toDouble()
        // Only calls whose call_time is at or after the moment of attaching are delivered, and at
        // most the newest of them. For example, if this runs at 1000 ms, an entry with call_time
        // 999 is never reported, so calls made before the screen opened stay out of the list.
        val query: Query =
            callDatabaseReference_V3.child(prefsHelper.getString("user_id"))
                .limitToLast(1)
                .orderByChild("call_time")
                .startAt(callCurrentTime)
        query.addChildEventListener(childEventListener)
    }

    private fun addCallLogChildListener_V3(
        model: CallDetailsModel,
        childEventListener: ChildEventListener
    ) {
        callLogDatabaseReference_V3.child(prefsHelper.getString("user_id")).child(model.call_log_key)
            .addChildEventListener(childEventListener)
    }

    private fun addPkInviteListChildListener(childEventListener: ChildEventListener) {
        pkCurrentTime = System.currentTimeMillis().toDouble()
        // This follows the same rule as the call query: only pk invites with pk_time at or after
        // now are delivered, newest first.
        val query: Query =
            pkInviteDatabaseReference.child(prefsHelper.getString("user_id"))
                .limitToLast(1)
                .orderByChild("pk_time")
                .startAt(pkCurrentTime)
        query.addChildEventListener(childEventListener)
    }

    private fun addPkDetailChildListener(
        pkModel: RealTimePKUserModel,
        childEventListener: ChildEventListener
    ) {
        pkInviteDetailDatabaseReference.child(prefsHelper.getString("user_id")).child(pkModel.invitelog_userid)
            .addChildEventListener(childEventListener)
    }

    private fun addPkInviteStateListener(
        childEventListener: ValueEventListener,
        callDetailsModel: PkInviteModel
    ) {
        // The path is keyed the other way round from the detail lookups: the invited user's id
        // first, then our own. A value listener stays attached and fires once at once with the
        // current value, then on every change.
        demoDetailDatabaseReference.child(callDetailsModel.user_id)
            .child(prefsHelper.getString("user_id"))
            .addValueEventListener(childEventListener)
    }


    // Cohost Part
    private fun addSubCoHostInviteListChildListener(childEventListener: ChildEventListener) {
        coHostCurrentTime = System.currentTimeMillis().toDouble()
        // This follows the same rule for co-host invites, keyed on their time field.
        val query: Query =
            subInviteDatabaseReference.child(prefsHelper.getString("user_id"))
                .limitToLast(1)
                .orderByChild("time")
                .startAt(coHostCurrentTime)
        query.addChildEventListener(childEventListener)
    }

    private fun addSubCoHostDetailChildListener(
        coHostModel: CallDetailsModel?,
        childEventListener: ChildEventListener
    ) {
        subInviteDetailDatabaseReference.child(prefsHelper.getString("user_id"))
            .child(coHostModel!!.invitelog_userid)
            .addChildEventListener(childEventListener)
    }
    private fun addRealtimeChatCallLogChildListener(childEventListener: ChildEventListener) {
        // On attach only the newest existing message is delivered; after that, every message added
        // later is delivered.
        chatDatabaseReference!!.limitToLast(1).addChildEventListener(childEventListener);
    }
    private fun addRealtimeNofifyChildListener(childEventListener: ChildEventListener) {
        // This follows the same rule as the chat listener: the newest existing entry first, then
        // each new one.
        luckyDatabaseReference!!.limitToLast(1).addChildEventListener(childEventListener);
    }

    var coHostCurrentTime = 0.0

    var mainCoHostList: HashMap<String, String> = HashMap()
    var opponentCoHostList: HashMap<String, String> = HashMap()

    var coHostUserModelList: HashMap<String, InviteCoHostModel> = HashMap()
    private var coHostUserModelsList: MutableList<InviteCoHostModel> = mutableListOf()

    private var multipleLoginData: ArrayList<String> = arrayListOf()

    private var leftHostPKCoHostUserList: MutableList<InviteCoHostModel> = mutableListOf()
    private var rightHostPKCoHostUserList: MutableList<InviteCoHostModel> = mutableListOf()
    var demoPKGiftModel = InviteCoHostModel("", "", "", "")
    var isOneMoreAcccpt: Boolean = false
    var dummy: Int = 0

    /**
     * This records which call is current. acceptCallLog is later compared with call_log_key to
     * tell the current call's decline from another caller's.
     */
    private fun commonMethod(callDetailsModel: CallDetailsModel?) {
        if (callDetailsModel != null) {
            this.callDetailsModel = callDetailsModel
            acceptCallLog = callDetailsModel.call_log_key

        } else {
            // On null, the previous callDetailsModel and acceptCallLog are kept. An exception
            // without a message is recorded only so that the event is counted.
            val exception = Exception()
            FirebaseCrashlytics.getInstance().recordException(exception)
        }
    }

    /**
     * This clears both the call detail node and the call list node kept under this user's id.
     */
    private fun eraseData() {
        val callerId: String = prefsHelper.getString("user_id")

        if (!io.reactivex.rxjava3.plugins.a_2.R(callerId)) {
            eraseCallLogData(AppConstants.callLogDatabase, "calllog_detail_v4", callerId)
            eraseCallLogData(AppConstants.callLogDatabase, "call_list_v4", callerId)
        }
    }

    /**
     * Each call log is watched for a single status change. Decline or missed removes the call from
     * the list, and a missed call from another caller is also marked in the chat.
     */
    private fun firebaseCallLogMethod(model: CallDetailsModel) {
        callLogChildEventListener = object : ChildEventListener {
            override fun onChildAdded(dataSnapshot: DataSnapshot, s: String?) {}
            // This listener is attached to the children of one call log entry, so each change
            // delivers a single field. The value is compared against status strings, and any other
            // changed value finishes the activity.
            override fun onChildChanged(dataSnapshot: DataSnapshot, s: String?) {
                val status = dataSnapshot.value!!
                if (status == "call_accept") {
                    Log.e("Call_Accept", "CALL_ACCEPT")
                } else if (status == "call_decline" || status == "call_missed") {
                    // The call being declined or missed is the one last passed to commonMethod, so
                    // every pending call mapping is dropped rather than only this caller's.
                    if (model.call_log_key == acceptCallLog) {
                        if (userCallList.size > 0) {
                            userCallList.remove(model)
                            callListAdapter!!.notifyDataSetChanged()
                            if (AppConstants.pendingCallMap.size > 0) {
                                AppConstants.pendingCallMap.clear()
                            }
                        }
                        // The incoming list is hidden and isIncomePIPEnable is cleared only when
                        // no calls or invites remain.
                        if (userCallList.size == 0) {
                            isIncomePIPEnable = false
                            binding.callListLayout.visibility = View.GONE
                            binding.incomingLayout.incomingCountLayout.visibility = View.GONE
                            removeCallLogChildListener_V3(model, callLogChildEventListener!!)
                            return
                        } else {
                            isIncomePIPEnable = true
                            binding.callListLayout.visibility = View.VISIBLE
                            binding.incomingLayout.incomingCountLayout.visibility = View.VISIBLE
                        }
                    } else {
                        if (userCallList.size > 0) {
                            if (AppConstants.pendingCallMap.size > 0 && realtimeChatList.size > 0) {
                                try {
                                    // pendingCallMap maps the caller's id to a chat entry. If that
                                    // entry is no longer in realtimeChatList, indexOf returns -1
                                    // and the lookup throws; the exception is only recorded, and
                                    // the mapping is still removed below.
                                    val model1 =
                                        realtimeChatList[realtimeChatList.indexOf(
                                            AppConstants.pendingCallMap[model.from_user_id]
                                        )]
                                    model1.setMissedCall(true)
                                } catch (exception: Exception) {
                                    FirebaseCrashlytics.getInstance().recordException(exception)
                                }
                                // Removing the mapping means each missed call is marked in the
                                // chat at most once.
                                AppConstants.pendingCallMap.remove(model.from_user_id)
                                realtimeChatAdapter!!.notifyDataSetChanged()
                            }
                            userCallList.remove(model)
                            callListAdapter!!.notifyDataSetChanged()
                        }
                        if (userCallList.size == 0) {
                            isIncomePIPEnable = false
                            binding.callListLayout.visibility = View.GONE
                            binding.incomingLayout.incomingCountLayout.visibility = View.GONE
                            removeCallLogChildListener_V3(model, callLogChildEventListener!!)
                            return
                        } else {
                            isIncomePIPEnable = true
                            binding.callListLayout.visibility = View.VISIBLE
                            binding.incomingLayout.incomingCountLayout.visibility = View.VISIBLE
                        }
                    }
                } else {
                    finish()
                }
                // Every path that does not return reaches this line, so the listener is detached
                // after the first change it sees, whatever that change was.
                removeCallLogChildListener_V3(model, callLogChildEventListener!!)
            }

            override fun onChildRemoved(dataSnapshot: DataSnapshot) {}
            override fun onChildMoved(dataSnapshot: DataSnapshot, s: String?) {}
            override fun onCancelled(databaseError: DatabaseError) {}
        }
        addCallLogChildListener_V3(model, callLogChildEventListener!!)
    }

}
