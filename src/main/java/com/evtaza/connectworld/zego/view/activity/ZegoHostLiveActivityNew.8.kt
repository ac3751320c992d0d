package com.evtaza.connectworld.zego.view.activity

import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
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
import com.evtaza.connectworld.adapter.PkCoHostAdapter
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

open class ZegoHostLiveActivityNew : ZegoBaseActivity(), View.OnClickListener, View.OnTouchListener,
    ExpressManager.ExpressEventListener,
    PremiumUserAdapter.ChatListListener,
    GiftDialogFragment.CallRequestListener, EventBusListener,
    RealtimeChatAdapter.ChatMessageListener, LiveBottomButtonLayout.LiveBottomButtonListener,
    LiveActionListener,ZegoListener, com.faceunity.nama.listener.a_2, GiftSendListener,
    ViewTreeObserver.OnGlobalLayoutListener,CoHostInviteDialogFragment.CoHostInviteListener,
    ZegoBaseFragment.onSomeEventListener,
    LiveMessageListener,
    LiveStateListener, JoinStatusListener,
    PkRequestDialogFragment.ChoiceDialogListener,LiveEventListener,
    PkInviteOneMoreDialogFragment.PkInviteOneMoreListener, PkInviteDialogFragment.PkInviteListener,
    CoHostUserListAdapter.AudienceActionListener, PkCoHostAdapter.CallItemListener {
    lateinit var databaseReference: DatabaseReference

    companion object {
        /**
         * Millisecond value shared across instances. It is 0 when no PK end time is set.
         */
        var currentPkEndTime: Long=0

    }
    var memberValueEventListener: ValueEventListener? = null
    var coHostCurrentTime = 0.0
    private lateinit var chatChildEventListener: ChildEventListener
    private lateinit var premiumDatabaseReference: DatabaseReference
    var newPremiumValueEventListener: ChildEventListener? = null
    private lateinit var pkInviteChildEventListener: ChildEventListener
    lateinit var pkReqDatabaseReference: DatabaseReference
    var pkReqValueEventListener: ValueEventListener? = null

    private lateinit var realtimeChatAdapter: RealtimeChatAdapter
    private lateinit var audienceAdapter: AudienceAdapter
    private lateinit var premiumUserAdapter: PremiumUserAdapter
    private lateinit var premiumAdapter: PremiumAdapter
    private lateinit var callListAdapter: CallListAdapter
    private lateinit var coHostUserListAdapter: CoHostUserListAdapter
    private lateinit var leftHostPKCoHostAdapter: PkCoHostAdapter
    private lateinit var rightHostPKCoHostAdapter: PkCoHostAdapter
    private lateinit var subCoHostInviteChildEventListener: ChildEventListener
    private val realtimeChatList: ArrayList<RealtimeChatModel> = ArrayList()
    private val userCallList: ArrayList<CallDetailsModel> = ArrayList()
    private val audienceList: ArrayList<RealtimeChatModel> = ArrayList()
    private val premiumList: ArrayList<RealtimeChatModel> = ArrayList()
    private val premiumUserList: ArrayList<RealtimePremiumModel> = ArrayList()
    /**
     * Keyed by premium snapshot key. It mirrors premiumUserList so removals can be matched by key.
     */
    private val hashMapNewPremiumList: HashMap<String, RealtimePremiumModel> = HashMap()

    private var currentOpponentUserStatus: String? = null

    internal lateinit var binding: ActivityHostLiveBinding
    lateinit var opponentUserDetail: LiveDetailModel.OpponentUserDetail
    private lateinit var linearLayoutManager: LinearLayoutManager

    var isPKHost1 = false
    var isOneMoreAccept: Boolean? = null

    private var isArrowVisble = false
    private var isScrollIDLE = false
    private var newMessageCount = 0

    lateinit var model: RealtimePKReqModel
    private lateinit var newPKmodel: PkInviteModel
    private var isNewInvite = false
    private var isNewOneMoreInvite = false
    var lastInviteUser: String? = null
    var serverTime: String? = null

    private fun removeSubCoHostInviteListChildListener(listener: ChildEventListener) {
        // The query is rebuilt from the stored user id and coHostCurrentTime each time a listener
        // is removed.
        subInviteDatabaseReference.child(prefsHelper.getString("user_id")).limitToLast(1).orderByChild("time").startAt(coHostCurrentTime).removeEventListener(listener)
    }


    private lateinit var coHostUserModelsList: List<InviteCoHostModel>
    private lateinit var leftHostPKCoHostUserList: MutableList<InviteCoHostModel>
    private lateinit var rightHostPKCoHostUserList: MutableList<InviteCoHostModel>
    var isInvited = false
    private fun setCoHostUserRecycler() {

        binding.coHostUserRecycler.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        coHostUserListAdapter =
            CoHostUserListAdapter(this, coHostUserModelsList, this, true)
        binding.coHostUserRecycler.adapter = coHostUserListAdapter
        setNotifyCoHostUser()
    }


    lateinit var demoPKGiftModel: InviteCoHostModel
    private fun setLeftHostPKCoHostRecycler() {

        // Every call appends three more references to the same demoPKGiftModel before the adapter
        // is built.
        leftHostPKCoHostUserList.add(demoPKGiftModel)
        leftHostPKCoHostUserList.add(demoPKGiftModel)
        leftHostPKCoHostUserList.add(demoPKGiftModel)

        binding.livePkLayout.leftHostCoHostRecycler.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true)
        leftHostPKCoHostAdapter =
            PkCoHostAdapter(this, leftHostPKCoHostUserList, 0, this)
        binding.livePkLayout.leftHostCoHostRecycler.adapter = leftHostPKCoHostAdapter
        setNotifyLeftHostPKCoHost()

    }

    private fun setListener() {
        binding.memberLayout.setOnClickListener(this)
        binding.incomingLayout.incomingCloseButton.setOnClickListener(this)
        binding.liveCoinCloseButton.setOnClickListener(this)
        binding.onGoingChatSend.setOnClickListener(this)
        binding.incomingLayout.incomingMoreButton.setOnClickListener(this)
        binding.incomingLayout.incomingCloseButton.setOnClickListener(this)
        binding.singleLiveBottomLayout.chatButton.setOnClickListener(this)
        binding.singleLiveBottomLayout.beautyButton.setOnClickListener(this)
        binding.singleLiveBottomLayout.giftButton.setOnClickListener(this)
        binding.singleLiveBottomLayout.cameraButton.setOnClickListener(this)
        binding.singleLiveBottomLayout.pkButton.setOnClickListener(this)
        binding.singleLiveBottomLayout.moreButton.setOnClickListener(this)
        binding.fixNowImage.setOnClickListener(this)
        binding.liveMenuButton.setOnClickListener(this)
        binding.livePkLayout.pkCloseButton.setOnClickListener(this)
        binding.livePkLayout.leftHostProfileView.setOnClickListener(this)
        binding.livePkLayout.rightHostProfileView.setOnClickListener(this)
        // Touch listeners on the main layout and its children
        binding.mainLayout.setOnTouchListener(this)
        binding.singleLiveVideoLayout.setOnTouchListener(this)
        binding.chatRecycler.setOnTouchListener(this)
        binding.bottomLayout.setOnTouchListener(this)
    }

    private fun setNotifyCoHostUser() {
        binding.coHostUserRecycler.recycledViewPool.a()
        coHostUserListAdapter.notifyDataSetChanged()
    }


    private fun setNotifyLeftHostPKCoHost() {
        Log.e("Check_PKkkkkkkkk","setNotifyLeftHostPKCoHost")
        binding.livePkLayout.leftHostCoHostRecycler.recycledViewPool.a()
        leftHostPKCoHostAdapter.notifyDataSetChanged()
    }

    private fun setNotifyRightHostPKCoHost() {
        Log.e("Check_PKkkkkkkkk","setNotifyRightHostPKCoHost")

        binding.livePkLayout.rightHostCoHostRecycler.recycledViewPool.a()
        rightHostPKCoHostAdapter.notifyDataSetChanged()
    }

    /**
     * Function to add a listener for premium user data
     */
    private fun setPremiumUserListener() {
        newPremiumValueEventListener = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if (snapshot.exists()) {
                    val modal: RealtimePremiumModel? = snapshot.getValue(RealtimePremiumModel::class.java)
                    // Stores each model under its snapshot key so that onChildRemoved, which
                    // receives only the key, can find the same list entry. A null value from
                    // getValue throws here.
                    hashMapNewPremiumList[snapshot.key!!] = modal!!
                    premiumUserList.add(modal)
                    premiumAdapter.notifyDataSetChanged()

                }
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {

            }

            override fun onChildRemoved(snapshot: DataSnapshot) {
                // The map lookup supplies the exact model instance to take out of the list, so
                // this must run before the map entry is removed. An unknown key removes nothing.
                premiumUserList.remove(hashMapNewPremiumList[snapshot.key])
                hashMapNewPremiumList.remove(snapshot.key)
                premiumAdapter.notifyDataSetChanged()
            }

            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {
            }

            override fun onCancelled(error: DatabaseError) {

            }
        }
        premiumDatabaseReference.addChildEventListener(newPremiumValueEventListener!!)
    }

    private fun setRightHostPKCoHostRecycler() {

        rightHostPKCoHostUserList.add(demoPKGiftModel)
        rightHostPKCoHostUserList.add(demoPKGiftModel)
        rightHostPKCoHostUserList.add(demoPKGiftModel)

        binding.livePkLayout.rightHostCoHostRecycler.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true)
        rightHostPKCoHostAdapter =
            PkCoHostAdapter(this, rightHostPKCoHostUserList, 1, this)
        binding.livePkLayout.rightHostCoHostRecycler.adapter = rightHostPKCoHostAdapter
        setNotifyRightHostPKCoHost()

    }

    /**
     * Function to setUp audience recycler.
     */
    private fun setUpAudienceRecycler() {
        binding.audienceList.audienceRecycler.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        audienceAdapter = AudienceAdapter(this, audienceList, this, prefsHelper, true)
        binding.audienceList.audienceRecycler.adapter = audienceAdapter
    }

    /**
     * Function to setUp call recycler.
     */
    private fun setUpCallRecycler() {
        binding.incomingLayout.callRecycler.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        callListAdapter = CallListAdapter(this, userCallList, this)
        binding.incomingLayout.callRecycler.adapter = callListAdapter
    }

    /**
     * Function to SetUp Chat recycler.
     */
    private fun setUpChatRecycler() {
        linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.reverseLayout = false
        // Anchors messages to the bottom, so a short chat sits just above the input and new
        // messages appear at the bottom edge.
        linearLayoutManager.stackFromEnd = true
        binding.chatRecycler.layoutManager = linearLayoutManager
        realtimeChatAdapter =
            RealtimeChatAdapter(this, realtimeChatList, this, this, this)
        binding.chatRecycler.adapter = realtimeChatAdapter
        binding.chatRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // isScrollIDLE becomes true on the first fling (SETTLING) and nothing in this
                // listener sets it back to false.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    isScrollIDLE = true
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // A negative dy means the list moved toward older messages. The new-message banner
                // shows only if messages arrived while scrolled away.
                if (dy < 0) {
                    isArrowVisble = true
                    if (newMessageCount > 0) {
                        binding.newMessageLayout.visibility = View.VISIBLE
                    }
                } else {
                    // A zero dy, such as from a layout pass, also lands here. After any earlier
                    // fling it hides the banner and resets the unread count to 0.
                    if (isScrollIDLE) {
                        isArrowVisble = false
                        binding.newMessageLayout.visibility = View.GONE
                        newMessageCount = 0
                        getNewMessage(newMessageCount)
                    }
                }
            }
        })
    }

    /**
     * Function to setUp premier user recycler.
     */

    private fun setUpPremierRecycler() {
        premiumUserAdapter =
            PremiumUserAdapter(premiumList, this)
        binding.premiumRecycler.adapter = premiumUserAdapter
    }



    private fun updateBeautyView() {
        if (binding.fuBeautyControl.visibility == View.VISIBLE) {
            binding.fuBeautyControl.visibility = View.GONE
            binding.fuBeautyControl.d.r.setIndicatorPopupEnabled(false)
            binding.singleLiveBottomLayout.beautyButton.isSelected = false
            binding.singleLiveBottomLayout.beautyButton.setTextColor(resources.getColor(R.color.white))
        }
    }


    override fun finish() {
        // This is always BUSY here. It is the status written for both hosts when a call is in
        // progress, and the value compared with the opponent's status below.
        var userOnByAdmin = UserStatus.BUSY
        // super.finish() only asks for the activity to close; it is not destroyed yet, so the
        // fields, listeners and view model used below are still usable.
        super.finish()
        // When no call is in progress, a PK result is sent for each side: index 0 for this host
        // and 1 for the opponent, with the ids swapped.
        if (!isCallAtten) {
            if ("pk" == mode && ISPKVIEWING) {
                liveViewModel.pkResultAPI(prefsHelper.getString("user_id"), currentopponentHost_id, currentPK_id,
                    lastLeftCoins.toString(),
                    lastRightCoins.toString(), "Draw", "true", prefsHelper.getString("user_id"),
                    "idle", prefsHelper.getString("user_type"), opponentUserDetail.getUser_type(), 0)
                liveViewModel.pkResultAPI(currentopponentHost_id, prefsHelper.getString("user_id"), currentPK_id,
                    lastLeftCoins.toString(),
                    lastRightCoins.toString(), "Draw", "true", prefsHelper.getString("user_id"),
                    "idle", opponentUserDetail.getUser_type(), prefsHelper.getString("user_type"), 1)
            } else {
                // opponentUserDetail is lateinit. The isInitialized check keeps getUser_type()
                // from throwing UninitializedPropertyAccessException when no opponent was ever
                // loaded.
                if ("pk" == mode && currentPK_id != null && ::opponentUserDetail.isInitialized) {
                    liveViewModel.pkResultAPI(prefsHelper.getString("user_id"), "0", currentPK_id,
                        lastLeftCoins.toString(),
                        lastRightCoins.toString(), " ", "false", "", "idle",
                        prefsHelper.getString("user_type"), opponentUserDetail.getUser_type(), 0)
                    liveViewModel.pkResultAPI(currentopponentHost_id, prefsHelper.getString("user_id"), currentPK_id,
                        lastLeftCoins.toString(),
                        lastRightCoins.toString(), "Draw", "true", prefsHelper.getString("user_id"),
                        "idle", opponentUserDetail.getUser_type(), prefsHelper.getString("user_type"), 1)
                }
            }
        }

        if (premiumList.size > 0) {
            premiumList.clear()
        }
        if (premiumUserList.size > 0) {
            premiumUserList.clear()
        }
        // Each removal happens only if its listener was created. A non-null premium listener
        // implies premiumDatabaseReference was assigned, since it was used to attach the listener.
        newPremiumValueEventListener?.let { premiumDatabaseReference.removeEventListener(it) }
        memberValueEventListener?.let { databaseReference.removeEventListener(it) }

        pkReqValueEventListener?.let {
            pkReqDatabaseReference.child(currentPK_id).removeEventListener(it)
        }
        FURenderer.a().b()
        removeRealtimeChatCallLogChildListener(chatChildEventListener)
        stopPKServerTimer()
        // Adds this session's duration to the running total before endLive formats and sends that
        // total. For example, 300 already recorded plus a duration of 120 sends 420.
        AppConstants.totalLiveDuration = AppConstants.totalLiveDuration + duration
        Log.e("Check_End","isCallAtten "+isCallAtten)
        Log.e("Check_End","mode "+mode)
        Log.e("Check_End","ISPKVIEWING "+ISPKVIEWING)
        Log.e("Check_End","isOneMoreAccept "+isOneMoreAccept)
        Log.e("Check_End","currentPK_id "+currentPK_id)


            // isInvited is set only when this host sent a PK invite. The last invited user's
            // invite is then updated with true on exit.
            if(isInvited) {
                if (lastInviteUser != null) {
                    updateRealTimePkInvite(lastInviteUser!!, true)
                }
            }



        if (isCallAtten) {
            Log.e("Check_End","else")

            updateStatusLive(AppConstants.liveStatusNode, prefsHelper.getString("user_id"), userOnByAdmin.name)
            // The || short-circuits, so isOneMoreAccept!! is evaluated only when ISPKVIEWING is
            // false. In that case a null value throws NullPointerException.
            if (ISPKVIEWING || isOneMoreAccept!!) {
                updatePKStatusLive(AppConstants.liveStatusNode, currentopponentHost_id, userOnByAdmin.name)
            }
            AppConstants.isLiveEnded = false
        } else {
            Log.e("Check_End","if ")
            AppConstants.isLiveEnded = true
            liveViewModel.endLive(
                this, prefsHelper.getString("user_id"),
                prefsHelper.getString("user_type"),
                TimeUtils.formatDuration(AppConstants.totalLiveDuration),
                AppConstants.totalLiveDuration,
                AppConstants.liveSessionId,
                getCurrentVersionName()
            )
            // Kotlin binds && tighter than ||, so this reads ("pk" == mode && ISPKVIEWING) ||
            // isOneMoreAccept!!. A true isOneMoreAccept takes this branch even outside "pk" mode.
            // isOneMoreAccept is read only when the first part is false, and it must then be
            // non-null.
            if ("pk" == mode && ISPKVIEWING || isOneMoreAccept!!) {
                Log.e("Check_End","if 1 ")

                insertRealtimePkReqFirebase(currentPK_id, "", "",
                    "", "idle", false, true, "", "",
                    "", "", "", "", null)
                // The last argument is true only when the opponent's stored status equals the BUSY
                // name, otherwise null.
                updateRealTimeLiveDetailForPk(currentopponentHost_id,  currentopponentHost_id, 0, true, "", if (userOnByAdmin.name.equals(currentOpponentUserStatus)) true else null)

            } else if ("pk" == mode && currentPK_id != null) {
                Log.e("Check_End","else if ")

                insertRealtimePkReqFirebase(currentPK_id, "", "",
                    "", "idle", false, true, "", "",
                    "", "", "", "", null)

            }

        }
        // currentPkEndTime lives in the companion object and is shared by every instance in the
        // process, so it is reset here for the next live session.
        currentPkEndTime=0
        removePkInviteListChildListener(pkInviteChildEventListener)

removeSubCoHostInviteListChildListener(subCoHostInviteChildEventListener)
    }


    fun getMergePKViewModelData() {
        liveViewModel.getMutableMergePKData().e(NewActivityPkInviteHandler(this))


        liveViewModel.getMutableMergePKData().i(this)
    }
    fun getServerTime() {
        liveViewModel.getMutableServerTimeData().e { result ->
            if (result != null) {
                // Any exception, including a null host detail hit by the !! in the logs or a parse
                // failure, is caught and printed, and the rest of this block is skipped.
                try {
                    Log.e("Check_Pk","getServerTime")
                    Log.e("Check_Pk","isRestartPk "+isRestartPk)
                    Log.e("Check_Pk","model.getHost1() "+model.host1)
                    Log.e("Check_Pk","model.getHost1UserDetails() Name : "+model.host1_user_details!!.name)
                    Log.e("Check_Pk","model.getHost1UserDetails() "+model.host1_user_details!!.status)
                    Log.e("Check_Pk","model.getHost2UserDetails() "+model.host2_user_details!!.status)
                    Log.e("Check_Pk","current_pk_id"+currentPK_id)

                    // The host records are written only on a fresh PK, not on a restart. isPKHost1
                    // and the timer below are refreshed in both cases.
                    if (!isRestartPk) {
                        val server_time = TimeUtils.parseTimeToMillis(
                            result.getString("server_time"),
                            AppConstants.serverTimeFormat
                        )
                        // Only host1 writes both hosts' records and sets the name labels; host2
                        // skips this block.
                        if (model.host1.equals(prefsHelper.getString("user_id"))) {
                            isPKHost1 = true
                            currentopponentHost_id = model.host2
                            Log.e("OneMoreTime", server_time.toString())

                            // The two writes swap the host ids. Each one passes the user details
                            // belonging to its second id, together with the same parsed server
                            // time.
                            updateRealTimeLiveDetailForPk(
                                model.host2,
                                model.host1,
                                server_time!!,
                                false,
                                currentPK_id,
                                model.host1_user_details
                            )
                            updateRealTimeLiveDetailForPk(
                                model.host1,
                                model.host2,
                                server_time!!,
                                false,
                                currentPK_id,
                                model.host2_user_details
                            )
                            binding.livePkLayout.textLeftName.text = model.host1_username
                            binding.livePkLayout.textRightName.text = model.host2_username

                        }
                    }
                        if (model.host1.equals(prefsHelper.getString("user_id"))) {
                            isPKHost1 = true

                        } else {
                            isPKHost1 = false
                        }
                        serverTime = result.getString("server_time")
                        // The timer receives the raw server_time string, not the millisecond value
                        // parsed above.
                        showTimer(serverTime!!)

                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            // This sits outside the try, so it runs after every result, including a null one or
            // one that threw.
            liveViewModel.getMutableServerTimeData().i(this)
        }
    }


    fun getStartPKResult() {
            liveViewModel.getMutableStartPKData().e { result ->
                try {
                    if (result != null) {
                        if (result.getBoolean("status")) {
                            // When isNewInvite is false, the latest-request listener is swapped
                            // for one on the returned pk_id. When it is true, an invite is written
                            // with that pk_id and the invite timer starts.
                            if(!isNewInvite) {
                                pkReqDatabaseReference.orderByKey()
                                    .limitToLast(1)
                                    .removeEventListener(pkReqValueEventListener!!)
                                Log.e("currentPK_id 4", currentPK_id)
                                // previousCurentPK_id and currentPK_id both take the new id, so
                                // they are equal until one of them is changed elsewhere.
                                previousCurentPK_id = result.getString("pk_id")
                                currentPK_id = result.getString("pk_id")
                                Log.e("Check_Pk", "getStartPKResult currentPK_id " + currentPK_id)

                                pkReqListener(result.getString("pk_id"))
                            }else{
                                // The invite is recorded here so that finish() updates
                                // lastInviteUser's invite if the activity closes.
                                isInvited=true
                                // Estimates server time from the local clock minus the stored
                                // offset. For example, local 1,000,500 ms with an offset of 500
                                // gives 1,000,000 ms.
                                var server_time = TimeUtils.currentTimeMillis() - AppConstants.serverTimeOffset
                                pkstatuslistener(newPKmodel,isNewOneMoreInvite)
                                insertRealtimePkInvite(newPKmodel,server_time,isNewOneMoreInvite,result.getString("pk_id"), 0)
                                startPkInviteTimer(isNewOneMoreInvite)
                            }
                        }
                    }


                } catch (ex: Exception) {
                    ex.printStackTrace()
                }


            }

        }


}
