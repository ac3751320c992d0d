package com.evtaza.connectworld.zego.view.activity

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.faceunity.nama.FURenderer
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.milky.app.R
import com.evtaza.connectworld.AppConstants
import com.evtaza.connectworld.adapter.AudienceAdapter
import com.evtaza.connectworld.adapter.CallListAdapter
import com.evtaza.connectworld.adapter.CoHostUserListAdapter
import com.evtaza.connectworld.adapter.PremiumAdapter
import com.evtaza.connectworld.adapter.PremiumUserAdapter
import com.evtaza.connectworld.adapter.RealtimeChatAdapter
import com.evtaza.connectworld.databinding.ActivityHostLiveBinding
import com.evtaza.connectworld.dialogfragment.CoHostInviteDialogFragment
import com.evtaza.connectworld.dialogfragment.GiftDialogFragment
import com.evtaza.connectworld.dialogfragment.PkInviteDialogFragment
import com.evtaza.connectworld.dialogfragment.PkInviteOneMoreDialogFragment
import com.evtaza.connectworld.dialogfragment.PkRequestDialogFragment
import com.evtaza.connectworld.enumclass.UserStatus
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
import com.evtaza.connectworld.model.RealtimeChatModel
import com.evtaza.connectworld.model.RealtimePKReqModel
import com.evtaza.connectworld.model.RealtimePremiumModel
import com.evtaza.connectworld.utils.TimeUtils
import com.evtaza.connectworld.zego.service.base.ZegoBaseActivity
import com.evtaza.connectworld.zego.service.base.ZegoBaseFragment
import com.evtaza.connectworld.zego.view.listener.ZegoListener
import com.evtaza.zegoexpress.ExpressManager
import java.util.TimerTask

/**
 * Host side of a live stream. It implements many listener interfaces so that adapters, dialogs and
 * the Zego and Express layers all call back into this one activity.
 */
class ZegoHostLiveActivity_BackUp : ZegoBaseActivity(), ExpressManager.ExpressEventListener,
    View.OnClickListener,
    PremiumUserAdapter.ChatListListener,
    GiftDialogFragment.CallRequestListener,
    EventBusListener,
    RealtimeChatAdapter.ChatMessageListener, ZegoListener, View.OnTouchListener,
    GiftSendListener, com.faceunity.nama.listener.a_2,
    LiveBottomButtonLayout.LiveBottomButtonListener, LiveActionListener,
    ViewTreeObserver.OnGlobalLayoutListener,
    CoHostInviteDialogFragment.CoHostInviteListener,
    ZegoBaseFragment.onSomeEventListener, LiveMessageListener,
    LiveStateListener, JoinStatusListener,
    PkRequestDialogFragment.ChoiceDialogListener,
    LiveEventListener,
    PkInviteOneMoreDialogFragment.PkInviteOneMoreListener, PkInviteDialogFragment.PkInviteListener,
    CoHostUserListAdapter.AudienceActionListener {

    companion object {
        @JvmField
        var currentPkEndTime = 0L
    }

    var opponentUserDetail: LiveDetailModel.OpponentUserDetail? = null
    /**
     * getServerTime() reads this. If it is still unset, the access throws and that method's catch
     * swallows the exception.
     */
    lateinit var model: RealtimePKReqModel
    private var currentOpponentUserStatus: String? = null
    /**
     * Bound to the main looper, so the invite timer's ticks and its UI and Firebase updates run on
     * the main thread, not the timer thread.
     */
    private val pkInviteHandler = Handler(Looper.getMainLooper())
    var pkTimer: Int = 0
    private lateinit var pkInviteTimerTask: TimerTask
    lateinit var pkReqDatabaseReference: DatabaseReference
    var pkReqValueEventListener: ValueEventListener? = null
    private lateinit var pkInviteChildEventListener: ChildEventListener
    private lateinit var subCoHostInviteChildEventListener: ChildEventListener
    private lateinit var chatChildEventListener: ChildEventListener
    /**
     * This is the startAt bound for the co-host invite query.
     * removeSubCoHostInviteListChildListener rebuilds the query with the current value, so this
     * value should not change after the listener is attached.
     */
    var coHostCurrentTime: Double = 0.0
    var serverTime: String? = null
    var isInvited = false
    var lastInviteUser: String? = null
    private var newMessageCount = 0
    var isPKHost1 = false


    internal lateinit var binding: ActivityHostLiveBinding
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var realtimeChatAdapter: RealtimeChatAdapter
    private lateinit var audienceAdapter: AudienceAdapter
    private lateinit var premiumUserAdapter: PremiumUserAdapter
    private lateinit var premiumAdapter: PremiumAdapter
    private lateinit var coHostUserListAdapter: CoHostUserListAdapter
    private lateinit var coHostUserModelsList: MutableList<InviteCoHostModel>
    private val realtimeChatList: MutableList<RealtimeChatModel> = ArrayList()
    private var isArrowVisble = false
    private var isScrollIDLE = false
    private var isNewInvite = false
    private var isNewOneMoreInvite = false
    private lateinit var newPKmodel: PkInviteModel
    lateinit var databaseReference: DatabaseReference
    var isOneMoreAccept: Boolean? = null
    var newPremiumValueEventListener: ChildEventListener? = null
    var memberValueEventListener: ValueEventListener? = null
    private var isInviteAccpted = false

    private val userCallList: MutableList<CallDetailsModel> = ArrayList()
    private lateinit var callListAdapter: CallListAdapter
    private lateinit var callChildEventListener: ChildEventListener
    private lateinit var premiumDatabaseReference: DatabaseReference


    private val audienceList: MutableList<RealtimeChatModel> = ArrayList()
    private val premiumList: MutableList<RealtimeChatModel> = ArrayList()
    private val premiumUserList: MutableList<RealtimePremiumModel> = ArrayList()
    /**
     * Maps the Firebase child key to the exact model instance added to premiumUserList, so a
     * removal event can find and drop that same object.
     */
    private val hashMapNewPremiumList = HashMap<String, RealtimePremiumModel>()

    lateinit var pkRunnable: Runnable
    /**
     * coHostUserModelsList must be assigned before this runs, or the lateinit access throws.
     */
    private fun setCoHostUserRecycler() {
        binding.coHostUserRecycler.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        coHostUserListAdapter =
            CoHostUserListAdapter(
                this,
                coHostUserModelsList,
                this,
                true
            )
        binding.coHostUserRecycler.adapter = coHostUserListAdapter
        setNotifyCoHostUser()
    }

    private fun setListener() {
        binding.liveCloseButton.setOnClickListener(this)
        binding.callRequestLayout.callAcceptButton.setOnClickListener(this)
        binding.switchCameraButton.setOnClickListener(this)
        binding.menuButton.setOnClickListener(this)
        binding.callRequestLayout.callCloseButton.setOnClickListener(this)
        binding.callRequestLayout.callAcceptButton.setOnClickListener(this)

        binding.bottomButtonLayout.chatButton.setOnClickListener(this)
        binding.bottomButtonLayout.beautyButton.setOnClickListener(this)
        binding.bottomButtonLayout.giftButton.setOnClickListener(this)
        binding.bottomButtonLayout.micButton.setOnClickListener(this)
        binding.bottomButtonLayout.cameraButton.setOnClickListener(this)
        binding.bottomButtonLayout.moreButton.setOnClickListener(this)
        binding.coHostButton.setOnClickListener(this)
        binding.pkButton.setOnClickListener(this)
        binding.pkLayout.pkCloseButton.setOnClickListener(this)
        binding.pkLayout.pkHost1Image.setOnClickListener(this)
        binding.pkLayout.pkHost2Image.setOnClickListener(this)
        binding.remoteVideoView.setOnTouchListener(this)
        binding.localVideoView.setOnTouchListener(this)
        binding.chatRecycler.setOnTouchListener(this)
        binding.videoContainer.setOnTouchListener(this)
    }


    private fun setNotifyCoHostUser() {
        // Emptying the pool makes the full rebind below create fresh holders instead of reusing
        // pooled ones.
        binding.coHostUserRecycler.recycledViewPool.clear()
        coHostUserListAdapter.notifyDataSetChanged()
    }

    /**
     * premiumDatabaseReference and premiumAdapter must be initialised first. The listener is kept
     * in a field so finish() can detach it.
     */
    private fun setPremiumUserListener() {
        newPremiumValueEventListener = object : ChildEventListener {
            override fun onChildAdded(dataSnapshot: DataSnapshot, s: String?) {
                if (dataSnapshot.exists()) {
                    val model: RealtimePremiumModel =
                        dataSnapshot.getValue(RealtimePremiumModel::class.java)!!
                    hashMapNewPremiumList[dataSnapshot.key!!] = model
                    premiumUserList.add(model)
                    premiumAdapter.notifyDataSetChanged()
                }
            }

            override fun onChildChanged(dataSnapshot: DataSnapshot, s: String?) {
            }

            override fun onChildRemoved(dataSnapshot: DataSnapshot) {
                // Removing by the stored instance works even if the model has no equals(). A key
                // that was never added is skipped, and the map removal is then a no-op.
                hashMapNewPremiumList[dataSnapshot.key!!]?.let { premiumUserList.remove(it) }
                hashMapNewPremiumList.remove(dataSnapshot.key)
                premiumAdapter.notifyDataSetChanged()
            }

            override fun onChildMoved(dataSnapshot: DataSnapshot, s: String?) {
            }

            override fun onCancelled(databaseError: DatabaseError) {
            }
        }
        premiumDatabaseReference.addChildEventListener(newPremiumValueEventListener as ChildEventListener)
    }

    private fun setUpAudienceRecycler() {
        binding.audienceLayout.audienceRecycler.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        audienceAdapter =
            AudienceAdapter(
                this,
                audienceList,
                this, prefsHelper, true
            )
        binding.audienceLayout.audienceRecycler.adapter = audienceAdapter
    }

    private fun setUpCallRecycler() {
        binding.callRequestLayout.callRecycler.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        callListAdapter =
            CallListAdapter(this, userCallList, this)
        binding.callRequestLayout.callRecycler.adapter = callListAdapter
    }

    private fun setUpChatRecycler() {
        linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.reverseLayout = false
        // stackFromEnd keeps the newest messages at the bottom when the list is shorter than the
        // screen.
        linearLayoutManager.stackFromEnd = true
        binding.chatRecycler.setLayoutManager(linearLayoutManager)

        realtimeChatAdapter =
            RealtimeChatAdapter(this, realtimeChatList, this, this, this)
        binding.chatRecycler.adapter = realtimeChatAdapter
        binding.chatRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Set only on a fling and never cleared here. Until the first fling, downward
                // scrolls leave the arrow and the count untouched.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    isScrollIDLE = true
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Scrolling up shows the new-message arrow; scrolling down hides it and resets the count
                if (dy < 0) {
                    isArrowVisble = true
                    if (newMessageCount > 0) {
                        binding.newMessageArrow.visibility = View.VISIBLE
                    }
                } else {
                    if (isScrollIDLE) {
                        isArrowVisble = false
                        binding.newMessageArrow.visibility = View.GONE
                        newMessageCount = 0
                        // Passes the freshly reset count, always 0 here.
                        getNewMessage(newMessageCount)
                    }
                }
            }
        })
    }

    private fun setUpPremierRecycler() {
        premiumUserAdapter = PremiumUserAdapter(premiumList, this)
        binding.premiumUserRecycler.adapter = premiumUserAdapter
    }

    /**
     * Only closes the panel. If it is already hidden, nothing changes.
     */
    private fun updateBeautyView() {
        if (binding.beautyControlView.visibility == View.VISIBLE) {
            binding.beautyControlView.setVisibility(View.GONE)
            binding.beautyControlView.beautyPanel.beautySeekBar.setIndicatorPopupEnabled(false)
            binding.bottomButtonLayout.beautyButton.isSelected = false
            binding.bottomButtonLayout.beautyButton.setTextColor(resources.getColor(R.color.white))
        }
    }

    override fun onBackPressed() {
        // Back press goes through the exit dialog rather than finishing straight away.
        showExitDialog(isLive, null)
    }

    /**
     * super.finish() runs first. Everything after it reports the outcome and detaches listeners.
     * chatChildEventListener, pkInviteChildEventListener and subCoHostInviteChildEventListener are
     * lateinit and must be set by now, or this throws.
     */
    override fun finish() {
        super.finish()
        // An unfinished PK is reported as idle for both hosts
        if (!isCallAtten) {
            if ("pk" == mode && ISPKVIEWING) {
                // Each PK result is sent twice, once from each host's side. The host ids and user
                // types are swapped, and the last argument is 0 for this host and 1 for the
                // opponent. In this branch opponentUserDetail must be non-null.
                liveViewModel.pkResultAPI(
                    prefsHelper.getString("user_id"),
                    currentopponentHost_id,
                    currentPK_id,
                    lastLeftCoins.toString(),
                    lastRightCoins.toString(),
                    "Draw",
                    "true",
                    prefsHelper.getString("user_id"),
                    "idle",
                    prefsHelper.getString("user_type"),
                    opponentUserDetail!!.getUser_type(),
                    0
                )

                liveViewModel.pkResultAPI(
                    currentopponentHost_id,
                    prefsHelper.getString("user_id"),
                    currentPK_id,
                    lastLeftCoins.toString(),
                    lastRightCoins.toString(),
                    "Draw",
                    "true",
                    prefsHelper.getString("user_id"),
                    "idle",
                    opponentUserDetail!!.getUser_type(),
                    prefsHelper.getString("user_type"),
                    1
                )
            } else {
                if ("pk" == mode && currentPK_id != null && opponentUserDetail != null) {
                    // This host's record has the opponent as "0" and an empty result with "false".
                    // The opponent's record still gets a "Draw".
                    liveViewModel.pkResultAPI(
                        prefsHelper.getString("user_id"),
                        "0",
                        currentPK_id,
                        lastLeftCoins.toString(),
                        lastRightCoins.toString(),
                        " ",
                        "false",
                        "",
                        "idle",
                        prefsHelper.getString("user_type"),
                        opponentUserDetail!!.getUser_type(),
                        0
                    )

                    liveViewModel.pkResultAPI(
                        currentopponentHost_id,
                        prefsHelper.getString("user_id"),
                        currentPK_id,
                        lastLeftCoins.toString(),
                        lastRightCoins.toString(),
                        "Draw",
                        "true",
                        prefsHelper.getString("user_id"),
                        "idle",
                        opponentUserDetail!!.getUser_type(),
                        prefsHelper.getString("user_type"),
                        1
                    )
                }
            }
        }
        if (premiumList.size > 0) {
            premiumList.clear()
        }
        if (premiumUserList.size > 0) {
            premiumUserList.clear()
        }

        newPremiumValueEventListener?.let {
            premiumDatabaseReference.removeEventListener(it)
        }

        memberValueEventListener?.let {
            databaseReference.removeEventListener(it)
        }
        pkReqValueEventListener?.let {
            // Detached from the child for the current currentPK_id. It only matches the
            // registration if currentPK_id has not changed since pkReqListener attached it.
            pkReqDatabaseReference.child(currentPK_id).removeEventListener(it)
        }
        FURenderer.a().b()

        removeRealtimeChatCallLogChildListener(chatChildEventListener)
        stopPKServerTimer()
        // This session's duration is added before endLive reads the total, so the formatted time
        // includes it.
        AppConstants.totalLiveDuration += duration
        Log.e("Check_End", "isCallAtten $isCallAtten")
        Log.e("Check_End", "mode $mode")
        Log.e("Check_End", "ISPKVIEWING $ISPKVIEWING")
        Log.e("Check_End", "isOneMoreAccept $isOneMoreAccept")
        Log.e("Check_End", "currentPK_id $currentPK_id")
        if (isInvited) {
            // This is the same call the invite timer makes on expiry, so leaving during an invite
            // ends it as a timeout would.
            lastInviteUser?.let { updateRealTimePkInvite(it, true) }
        }
        // When isCallAtten is set the live is not ended. Instead the host, and the PK opponent if
        // any, are marked BUSY and isLiveEnded stays false.
        if (!isCallAtten) {
            Log.e("Check_End", "if ")
            AppConstants.isLiveEnded = true
            liveViewModel.endLive(
                this,
                prefsHelper.getString("user_id"),
                prefsHelper.getString("user_type"),
                TimeUtils.formatDuration(AppConstants.totalLiveDuration),
                AppConstants.totalLiveDuration,
                AppConstants.liveEarnedCoins,
                getCurrentVersionName()
            )
            // && binds tighter than ||. isOneMoreAccept is read only when the PK check fails, and
            // then it must be non-null or !! throws.
            if ("pk" == mode && ISPKVIEWING || isOneMoreAccept!!) {
                Log.e("Check_End", "if 1 ")
                insertRealtimePkReqFirebase(
                    currentPK_id,
                    "",
                    "",
                    "",
                    "idle",
                    false,
                    true,
                    "",
                    "",
                    "",
                    "",
                    "",
                    "", null
                )
                val busy = UserStatus.BUSY.name == currentOpponentUserStatus
                updateRealTimeLiveDetailForPk(
                    currentopponentHost_id, currentopponentHost_id,
                    0L, true, "", if (busy) true else null)
            } else if ("pk" == mode && currentPK_id != null) {
                Log.e("Check_End", "else if ")
                insertRealtimePkReqFirebase(
                    currentPK_id,
                    "",
                    "",
                    "",
                    "idle",
                    false,
                    true,
                    "",
                    "",
                    "",
                    "",
                    "",
                    "", null
                )

            }
        } else {
            Log.e("Check_End", "else")
            updateStatusLive(
                AppConstants.liveNodePath,
                prefsHelper.getString("user_id"),
                UserStatus.BUSY.name
            )

            // ISPKVIEWING short-circuits. Otherwise isOneMoreAccept must be non-null.
            if (ISPKVIEWING || isOneMoreAccept!!) {
                updatePKStatusLive(
                    AppConstants.liveNodePath,
                    currentopponentHost_id,
                    UserStatus.BUSY.name
                )
            }
            AppConstants.isLiveEnded = false
        }
        currentPkEndTime = 0L
        removePkInviteListChildListener(pkInviteChildEventListener)
        removeSubCoHostInviteListChildListener(subCoHostInviteChildEventListener)
    }

    private fun removeSubCoHostInviteListChildListener(listener: ChildEventListener) {
        // Rebuilds the exact path and query, orderByChild("time") with startAt(coHostCurrentTime),
        // that the listener is expected to be attached to.
        subInviteDatabaseReference.child(prefsHelper.getString("user_id"))
            .orderByChild("time")
            .startAt(coHostCurrentTime)
            .removeEventListener(listener)
    }

    fun getMergePKViewModelData() {
        liveViewModel.getMutableMergePKData().e(MergePKObserver(this))
        liveViewModel.getMutableMergePKData().i(this)
    }




    fun getServerTime() {
        liveViewModel.getMutableServerTimeData().e {
            // Any failure inside, including an unset model or a missing server_time, is caught and
            // printed. The observer call after the try still runs either way.
            try {
                if (it != null) {
                    Log.e("Check_Pk", "getServerTime")
                    Log.e("Check_Pk", "isRestartPk $isRestartPk")
                    Log.e("Check_Pk", "model.getHost1() ${model.getHost1()}")
                    Log.e("Check_Pk","model.getHost1UserDetails() Name : ${model.getHost1_user_details().getName()}")
                    Log.e("Check_Pk","model.getHost1UserDetails() ${model.getHost1_user_details().getStatus()}")
                    Log.e("Check_Pk","model.getHost2UserDetails() ${model.getHost2_user_details().getStatus()}")
                    Log.e("Check_Pk","current_pk_id$currentPK_id")
                    // Only host1 writes both live-detail records, and only on a fresh PK. A
                    // restart leaves the existing records alone.
                    if (!isRestartPk){
                        val currentPkTime = TimeUtils.parseTime(it.getString("server_time"), AppConstants.serverTimeFormat)
                        if (model.getHost1().equals(prefsHelper.getString("user_id"))) {
                            isPKHost1 = true
                            currentopponentHost_id = model.getHost2()
                            Log.e("OneMoreTime", currentPkTime.toString())
                            // Written once per host, with the two ids swapped and the opposite
                            // host's details, using the same server start time for both.
                            updateRealTimeLiveDetailForPk(
                                model.getHost2(),
                                model.getHost1(),
                                currentPkTime,
                                false,
                                currentPK_id,
                                model.getHost1_user_details()
                            )

                            updateRealTimeLiveDetailForPk(
                                model.getHost1(),
                                model.getHost2(),
                                currentPkTime,
                                false,
                                currentPK_id,
                                model.getHost2_user_details()
                            )
                            binding.pkLayout.pkHost1Name.text = model.getHost1_username()
                            binding.pkLayout.pkHost2Name.text = model.getHost2_username()
                        }
                    }

                    // Recomputed on every server-time update, including restarts, unlike the block
                    // above.
                    if (model.getHost1().equals(prefsHelper.getString("user_id"))) {
                        isPKHost1 = true
                    } else isPKHost1 = false

                    serverTime = it.getString("server_time")
                    showTimer(serverTime!!)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            liveViewModel.getMutableServerTimeData().i(this)
        }
    }

    /**
     * isNewInvite picks the path. False means this host's own PK request was accepted, so it
     * switches listening to the new pk_id. True means an invite is being sent out, so it is
     * written and its expiry timer started.
     */
    fun getStartPKResult() {
        liveViewModel.getMutableStartPKData().e {
            try {
                if (it != null && it.getBoolean("status")) {
                    if (!isNewInvite) {
                        pkReqDatabaseReference.orderByKey().limitToLast(1)
                            .removeEventListener(pkReqValueEventListener!!)
                        // Logs the id before it is replaced.
                        Log.e("currentPK_id 4", currentPK_id)
                        currentPK_id= it.getString("pk_id")!!
                        // Copied after the update, so previousCurentPK_id holds the new id, not
                        // the old one.
                        previousCurentPK_id = currentPK_id
                        Log.e("Check_Pk", "getStartPKResult currentPK_id $currentPK_id")
                        pkReqListener(currentPK_id)
                    } else {
                        isInvited = true
                        // Shifts the local clock by serverTimeOffset toward server time. For
                        // example, a local time of 10000 and an offset of 500 give 9500.
                        val time = TimeUtils.getCurrentTime() - AppConstants.serverTimeOffset
                        pkstatuslistener(newPKmodel, isNewOneMoreInvite)
                        insertRealtimePkInvite(
                            newPKmodel, time, isNewOneMoreInvite, it.getString("pk_id")!!, 0
                        )
                        startPkInviteTimer(isNewOneMoreInvite)
                    }

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Each tick runs on the main looper and adds 1 to pkTimer. Ticks are chained through
     * pkRunnable with a 1000 ms delay, so the limits below mean roughly 20 s and 10 s.
     */
    fun initializePkInviteTimerTask(isOneMoreInvite: Boolean) {
        pkInviteTimerTask = object : TimerTask() {
            override fun run() {
                pkInviteHandler.post {
                    pkTimer = pkTimer + 1
                    // The invite expires after 20 ticks, or 10 ticks for a one-more invite
                    if (pkTimer == 20 && !isOneMoreInvite || pkTimer == 10 && isOneMoreInvite) {
                        updateRealTimePkInvite(lastInviteUser,true)
                        stopPkInviteTimer()
                        // Drops every pending post on this handler, including a queued pkRunnable,
                        // so no further tick follows expiry.
                        pkInviteHandler.removeCallbacksAndMessages(null)
                    } else {
                        pkInviteHandler.postDelayed(pkRunnable, 1000)
                    }
                }
            }
        }
    }

    /**
     * Set for every accepted entry, even a PK invite that is refused below.
     */
    override fun onAcceptCall(model: CallDetailsModel, position: Int) {

        isInviteAccpted = true
        if (model.getIspkInvite()) {
            // The entry is removed before the PK check, so a refused PK invite also leaves the
            // list.
            userCallList.remove(model)
            callListAdapter.notifyDataSetChanged()
            // The request panel hides once the last pending entry is gone.
            if (userCallList.size == 0) {
                binding.callRequestLayout.callListContainer.visibility = View.GONE
            }
            if (!(ISPKVIEWING)) {
                getFirebaseListenerPK(model.getInvitelog_userid(), model)
            } else {
                Toast.makeText(
                    this,
                    "You on another PK call. Please wait!!",
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else if (model.getCoHostInvite()) {
            userCallList.remove(model)
            callListAdapter.notifyDataSetChanged()
            if (userCallList.size == 0) {
                binding.callRequestLayout.callListContainer.visibility = View.GONE
            }
            getFirebaseListenerSubCoHost(model.getInvitelog_userid(), model)
        } else {
            // A plain call clears every other pending request and stops listening for new calls
            // before following the accepted call's log.
            commonMethod(model)
            userCallList.clear()
            callListAdapter.notifyDataSetChanged()
            removeCallChildListener_V3(callChildEventListener)
            getFirebaseListener_V3(acceptCallLog, model)
        }
    }

    override fun onCapturedSoundLevelUpdate(soundLevel: Float) {
    }
}
