package com.evtaza.connectworld.zego.view.activity

import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.evtaza.connectworld.AppConstants
import com.evtaza.connectworld.adapter.CallListAdapter
import com.evtaza.connectworld.adapter.CoHostUserListAdapter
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
import com.evtaza.zegoexpress.ZegoParticipant

/**
 * This is the host side of a live session. Dialogs, adapters and the Express engine report back
 * through the listener interfaces it implements.
 */
class ZegoHostLiveActivity_BackUp : ZegoBaseActivity(), View.OnClickListener,
    View.OnTouchListener, ExpressManager.ExpressEventListener, PremiumUserAdapter.ChatListListener,
    GiftDialogFragment.CallRequestListener, EventBusListener,
    RealtimeChatAdapter.ChatMessageListener,
    LiveBottomButtonLayout.LiveBottomButtonListener,
    LiveActionListener, ZegoListener, com.faceunity.nama.listener.a_2, GiftSendListener,
    ViewTreeObserver.OnGlobalLayoutListener,
    CoHostInviteDialogFragment.CoHostInviteListener, ZegoBaseFragment.onSomeEventListener,
    LiveMessageListener, LiveStateListener, JoinStatusListener,
    PkRequestDialogFragment.ChoiceDialogListener, LiveEventListener,
    PkInviteOneMoreDialogFragment.PkInviteOneMoreListener, PkInviteDialogFragment.PkInviteListener,
    CoHostUserListAdapter.AudienceActionListener {

    /**
     * These lateinit references must be assigned before any add or check method runs, or they
     * throw on first access.
     */
    private lateinit var callDatabaseReference_V3: DatabaseReference
    private lateinit var callLogDatabaseReference_V3: DatabaseReference
    private var callDetailsModel: CallDetailsModel? = null
    private lateinit var callLogChildEventListener: ChildEventListener

    lateinit var binding: ActivityHostLiveBinding

    var callCurrentTime: Double = 0.0
    var coHostCurrentTime: Double = 0.0
    var pkCurrentTime: Double = 0.0

    private val isHost = true

    private var countDownTimerStart: Boolean = false

    private lateinit var chatDatabaseReference: DatabaseReference
    private lateinit var luckyDatabaseReference: DatabaseReference

    var second: Int = -1
    var isPKManualEnd: Boolean = false
    private var isChatFirst: Boolean = true
    private var isLuckyFirst: Boolean = true
    private var currentOpponentUserStatus: String = ""
    var opponentUserDetail: LiveDetailModel.OpponentUserDetail? = null
    var isPKHost1: Boolean = false
    /**
     * Handler() binds to the looper of the thread that builds the activity.
     */
    private val pkInviteHandler = Handler()
    var pkTimer = 0
    private val PK_CUT_TIMING = 20
    var isOneMoreAccept: Boolean? = false

    private var isArrowVisble = false
    private var isScrollIDLE = false
    private var newMessageCount = 0

    var isInvited: Boolean = false
    var level = ""
    var serverTime = ""
    private var isActivityStart = false
    private var isInviteAccpted = false
    private var isPKTimerStart: Boolean = false

    //call
    private val userCallList: MutableList<CallDetailsModel> = ArrayList()
    private lateinit var callListAdapter: CallListAdapter
    private lateinit var pkInviteOneMoreDialog: PkInviteOneMoreDialogFragment
    private lateinit var realtimeChatAdapter: RealtimeChatAdapter
    private val realtimeChatList: MutableList<RealtimeChatModel> = ArrayList()

    var isFromCall: Boolean = false
    var isOneMoreAcccpt: Boolean = false

    // Co-Host
    var mainCoHostList: HashMap<String, String> = HashMap()

    var coHostUserModelList: HashMap<String, InviteCoHostModel> = HashMap()
    private var coHostUserModelsList: MutableList<InviteCoHostModel> = arrayListOf()

    var dummy = 0

    /**
     * Acts only when isShowSource is set and streamID is non-empty. A local stream stops the
     * preview on the full view, and a remote one starts previewing that stream there.
     */
    fun setRenderToView(streamID: String?, isShowSource: Boolean, isLocal: Boolean) {
        val participant: ZegoParticipant? = ExpressManager.Holder.INSTANCE.participants[streamID]

        if (isShowSource && streamID != null && !TextUtils.isEmpty(streamID)) {
            val userView = binding.fullViewTexture
            if (isLocal) {
                ExpressManager.Holder.INSTANCE
                    .stopPreview(userView)
            } else {
                ExpressManager.Holder.INSTANCE.startPreview(
                    streamingId = streamID,
                    canvas = userView,
                    viewMode = ExpressManager.Holder.INSTANCE.viewMode
                )
            }
        }
    }

    // -----------------------calling-------------------------

    private fun addCallChildListener_V3(listener: ChildEventListener) {
        // startAt(now) keeps only entries whose call_time is at or after the moment of attaching,
        // so older calls are never delivered. call_time must be stored as a number in milliseconds
        // for this comparison to match.
        callCurrentTime = System.currentTimeMillis().toDouble()
        callDatabaseReference_V3.child(prefsHelper.getString("user_id"))
            .orderByChild("call_time").startAt(callCurrentTime).addChildEventListener(listener)
    }

    private fun addPkInviteListChildListener(listener: ChildEventListener) {
        // Same rule as the call list: only PK invites with pk_time at or after the moment of
        // attaching arrive here.
        pkCurrentTime = System.currentTimeMillis().toDouble()
        pkInviteDatabaseReference.child(prefsHelper.getString("user_id")).orderByChild("pk_time")
            .startAt(pkCurrentTime).addChildEventListener(listener)
    }

    private fun addSubCoHostInviteListChildListener(listener: ChildEventListener) {
        // Only co-host invites whose time is at or after the moment of attaching are delivered.
        coHostCurrentTime = System.currentTimeMillis().toDouble()
        subInviteDatabaseReference.child(prefsHelper.getString("user_id")).orderByChild("time")
            .startAt(coHostCurrentTime).addChildEventListener(listener)
    }

    /**
     * The listener is scoped to one call log key, so each queued call has its own status watcher.
     */
    private fun addCallLogChildListener_V3(model: CallDetailsModel, listener: ChildEventListener) {
        callLogDatabaseReference_V3.child(prefsHelper.getString("user_id")).child(model.call_log_key)
            .addChildEventListener(listener)
    }

    private fun addRealtimeChatCallLogChildListener(listener: ChildEventListener) {
        // limitToLast(1) delivers the newest existing message once as onChildAdded on attach, then
        // each later message.
        chatDatabaseReference.limitToLast(1).addChildEventListener(listener)
    }

    private fun addRealtimeNofifyChildListener(listener: ChildEventListener) {
        // As with chat, the newest existing entry arrives once on attach, followed by each new
        // one.
        luckyDatabaseReference.limitToLast(1).addChildEventListener(listener)
    }

    private fun addPkDetailChildListener(model: RealTimePKUserModel, listener: ChildEventListener) {
        // Details are keyed by the inviter's invitelog_userid under this host's own id.
        pkInviteDetailDatabaseReference.child(prefsHelper.getString("user_id"))
            .child(model.invitelog_userid).addChildEventListener(listener)
    }

    private fun addSubCoHostDetailChildListener(
        model: CallDetailsModel,
        listener: ChildEventListener
    ) {
        subInviteDetailDatabaseReference.child(prefsHelper.getString("user_id"))
            .child(model.invitelog_userid).addChildEventListener(listener)
    }

    private fun addPkInviteStateListener(listener: ValueEventListener, model: PkInviteModel) {
        // The path is inverted compared with the other listeners: the inviter's user_id comes
        // first, then this host's own id.
        demoDetailDatabaseReference.child(model.user_id).child(prefsHelper.getString("user_id"))
            .addValueEventListener(listener)
    }

    /**
     * A one-shot read checks the current call state before the call is listed, so a call that has
     * already ended never shows.
     */
    private fun checkCallCall_V3(model: CallDetailsModel) {
        callLogDatabaseReference_V3.child(prefsHelper.getString("user_id")).child(model.call_log_key)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(error: DatabaseError) {
                    FirebaseCrashlytics.getInstance().recordException(error.toException())
                }

                override fun onDataChange(snapshot: DataSnapshot) {
                    // Only calls still in call_initiate are queued. When the node exists, it must
                    // contain a status child, or the non-null assertion throws.
                    if (snapshot.exists() && snapshot.child("status").value!!.toString() == "call_initiate") {
                        userCallList.add(model)
                        if (userCallList.size == 0) {
                            isIncomePIPEnable = false
                            binding.callListLayout.visibility = View.GONE
                            binding.incomingLayout.incomingCallContainer.visibility = View.GONE
                        } else {
                            isIncomePIPEnable = true
                            binding.incomingLayout.callCountText.text = "${userCallList.size}"
                            binding.callListLayout.visibility = View.VISIBLE
                            binding.incomingLayout.incomingCallContainer.visibility = View.VISIBLE
                        }
                        callListAdapter.notifyDataSetChanged()
                        // The status listener is attached only after the call is queued, so its
                        // decline and missed branches can remove the same model.
                        firebaseCallLogMethod(model)
                    }
                }
            })
    }

    private fun checkPkInvite(model: RealTimePKUserModel) {
        pkInviteDetailDatabaseReference.child(prefsHelper.getString("user_id")).child(model.invitelog_userid)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    if (snapshot.exists()) {
                        // Only invites still in pk_request are turned into a list entry or dialog.
                        // Other statuses are ignored silently.
                        if (snapshot.child("status").value!!.toString() == "pk_request") {
                            Log.e("Requested", "true")
                            isInvited = true
                            val inviteModel = CallDetailsModel()
                            inviteModel.setFrom_user_name(model.name)
                            inviteModel.setFrom_user_profile(model.profile)
                            inviteModel.setIspkInvite(true)
                            inviteModel.setInvitelog_userid(model.invitelog_userid)
                            inviteModel.setPk_time(model.pk_time)
                            inviteModel.setPk_id(model.pk_id)
                            Log.e("Is one more", model.isPk_is_one_more.toString())
                            // Ordinary invites join the shared call list. A one more invite goes
                            // to the dialog only, and is dropped when the activity is finishing,
                            // not started, or the dialog is already added.
                            if (!model.isPk_is_one_more) {
                                userCallList.add(inviteModel)
                                if (userCallList.size == 0) {
                                    binding.incomingLayout.incomingCallContainer.visibility = View.GONE
                                } else {
                                    isIncomePIPEnable = true
                                    binding.incomingLayout.callCountText.text = "${userCallList.size}"
                                    binding.callListLayout.visibility = View.VISIBLE
                                    binding.incomingLayout.incomingCallContainer.visibility = View.VISIBLE
                                }
                                callListAdapter.notifyDataSetChanged()
                            } else if (!isFinishing && !pkInviteOneMoreDialog.isAdded && isActivityStart) {
                                // A "one more" PK round is offered in its own dialog instead of the call list
                                pkInviteOneMoreDialog.listener = this@ZegoHostLiveActivity_BackUp
                                pkInviteOneMoreDialog.callDetailsModel = inviteModel
                                // This second check keeps a dialog that is already visible from
                                // being shown again.
                                if (!supportFragmentManager.D && !pkInviteOneMoreDialog.isVisible) {
                                    pkInviteOneMoreDialog.show(supportFragmentManager, "Invite")
                                }
                            }
                            // The invite log listener is attached for both kinds of invite,
                            // including a one more invite whose dialog was not shown.
                            firebasePkInviteLogMethod(inviteModel, model)
                        }
                    } else {
                        FirebaseCrashlytics.getInstance()
                            .log("Live pk List else Step1" + prefsHelper.getString("user_id"))
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    FirebaseCrashlytics.getInstance()
                        .log("Live pk List DatabaseError" + prefsHelper.getString("user_id"))
                }
            })
    }

    private fun checkSubCoHost(model: RealTimeCoHostUserModel) {
        subInviteDetailDatabaseReference.child(prefsHelper.getString("user_id")).child(model.invitelog_userid)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(error: DatabaseError) {
                    FirebaseCrashlytics.getInstance().recordException(error.toException())
                }

                override fun onDataChange(snapshot: DataSnapshot) {
                    // Only sub co-host invites whose status is request become entries in the
                    // shared call list, marked as co-host invites.
                    if (snapshot.exists() && snapshot.child("status").value!!.toString() == "request") {
                        val inviteModel = CallDetailsModel()
                        inviteModel.setFrom_user_name(model.name)
                        inviteModel.setFrom_user_profile(model.profile)
                        inviteModel.setCoHostInvite(true)
                        inviteModel.setSubCoHost_time(model.time)
                        inviteModel.setInvitelog_userid(model.invitelog_userid)
                        userCallList.add(inviteModel)
                        if (userCallList.size == 0) {
                            isIncomePIPEnable = false
                            binding.callListLayout.visibility = View.GONE
                            binding.incomingLayout.incomingCallContainer.visibility = View.GONE
                        } else {
                            isIncomePIPEnable = true
                            binding.incomingLayout.callCountText.text = "${userCallList.size}"
                            binding.callListLayout.visibility = View.VISIBLE
                            binding.incomingLayout.incomingCallContainer.visibility = View.VISIBLE
                        }
                        callListAdapter.notifyDataSetChanged()
                        firebaseSubCoHostLogMethod(inviteModel)
                    }
                }
            })
    }

    /**
     * A null model records a bare exception, and the stored model and acceptCallLog keep their
     * earlier values.
     */
    private fun commonMethod(callDetailsModel: CallDetailsModel?) {
        if (callDetailsModel != null) {
            this.callDetailsModel = callDetailsModel
            acceptCallLog = callDetailsModel.call_log_key
        } else {
            val e = Exception()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Removes this user's nodes under calllog_detail_v4 and call_list_v4. Both are skipped when
     * the check on uid returns true.
     */
    private fun eraseData() {
        val uid = prefsHelper.getString("user_id")
        if (!io.reactivex.rxjava3.plugins.a_2.R(uid)) {
            eraseCallLogData(AppConstants.callDatabaseRoot, "calllog_detail_v4", uid)
            eraseCallLogData(AppConstants.callDatabaseRoot, "call_list_v4", uid)
        }
    }

    private fun firebaseCallLogMethod(model: CallDetailsModel) {
        // A new listener replaces the field on every call, and the callbacks below remove whatever
        // listener the field holds when they run.
        callLogChildEventListener = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {

            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                // snapshot is the changed child under this call log node, so its value is compared
                // directly with the status strings.
                if (snapshot.value!! == "call_accept") {
                    Log.e("Call_Accept", "CALL_ACCEPT")
                    removeCallLogChildListener_V3(model, callLogChildEventListener)
                } else if ((snapshot.value == "call_decline") || (snapshot.value == "call_missed")) {
                    // This branch applies only when the changed log is the one recorded in
                    // acceptCallLog by commonMethod. It clears the whole callRequestChatMap, not
                    // just this caller's entry.
                    if (model.call_log_key == acceptCallLog) {
                        if (userCallList.size > 0) {
                            userCallList.remove(model)
                            callListAdapter.notifyDataSetChanged()
                            if (AppConstants.callRequestChatMap.size > 0) {
                                AppConstants.callRequestChatMap.clear()
                            }
                        }
                        if (userCallList.size == 0) {
                            isIncomePIPEnable = false
                            binding.callListLayout.visibility = View.GONE
                            binding.incomingLayout.incomingCallContainer.visibility = View.GONE
                            removeCallLogChildListener_V3(model, callLogChildEventListener)
                        } else {
                            isIncomePIPEnable = true
                            binding.callListLayout.visibility = View.VISIBLE
                            binding.incomingLayout.incomingCallContainer.visibility = View.VISIBLE
                            removeCallLogChildListener_V3(model, callLogChildEventListener)
                        }
                    } else {
                        if (userCallList.size > 0) {
                            // Mark the caller's chat message as a missed call
                            if (AppConstants.callRequestChatMap.size > 0 && realtimeChatList.size > 0) {
                                try {
                                    // indexOf gives -1 when the caller's message is not in
                                    // realtimeChatList, and the indexed access then throws. The
                                    // catch records it, and the map entry is still removed below.
                                    realtimeChatList[realtimeChatList.indexOf(AppConstants.callRequestChatMap[model.from_user_id])].missedCall =
                                        true
                                } catch (e: Exception) {
                                    FirebaseCrashlytics.getInstance().recordException(e)
                                }
                                AppConstants.callRequestChatMap.remove(model.from_user_id)
                                realtimeChatAdapter.notifyDataSetChanged()
                            }
                            userCallList.remove(model)
                            callListAdapter.notifyDataSetChanged()
                        }
                        if (userCallList.size == 0) {
                            isIncomePIPEnable = false
                            binding.callListLayout.visibility = View.GONE
                            binding.incomingLayout.incomingCallContainer.visibility = View.GONE
                        } else {
                            isIncomePIPEnable = true
                            binding.callListLayout.visibility = View.VISIBLE
                            binding.incomingLayout.incomingCallContainer.visibility = View.VISIBLE
                        }
                        removeCallLogChildListener_V3(model, callLogChildEventListener)
                    }
                } else {
                    // Any changed value other than call_accept, call_decline or call_missed ends
                    // the activity.
                    finish()
                    removeCallLogChildListener_V3(model, callLogChildEventListener)
                }
            }

            override fun onChildRemoved(snapshot: DataSnapshot) {

            }


            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {

            }

            override fun onCancelled(error: DatabaseError) {

            }
        }
        addCallLogChildListener_V3(model, callLogChildEventListener)
    }
}
