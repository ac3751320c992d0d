package com.evtaza.connectworld.zego.view.activity

import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.faceunity.nama.FURenderer
import com.faceunity.nama.data.s1
import com.faceunity.nama.listener.FURendererListener
import com.google.firebase.database.ChildEventListener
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
import com.evtaza.connectworld.dialogfragment.BottomChatDialogFragment
import com.evtaza.connectworld.dialogfragment.CallRequestDialogFragment
import com.evtaza.connectworld.dialogfragment.CoHostInviteDialogFragment
import com.evtaza.connectworld.dialogfragment.CoHostUserDialogFragment
import com.evtaza.connectworld.dialogfragment.LiveSinglePkMatchingFragment
import com.evtaza.connectworld.dialogfragment.PkCloseDialogFragment
import com.evtaza.connectworld.dialogfragment.PkInviteDialogFragment
import com.evtaza.connectworld.dialogfragment.PkInviteOneMoreDialogFragment
import com.evtaza.connectworld.dialogfragment.PkRequestDialogFragment
import com.evtaza.connectworld.gift.fragment.GiftDialogFragment
import com.evtaza.connectworld.gift.listner.GiftSendListener
import com.evtaza.connectworld.gift.ui.GlobalWinNotifyManager
import com.evtaza.connectworld.listener.EventBusListener
import com.evtaza.connectworld.listener.JoinStatusListener
import com.evtaza.connectworld.listener.LiveEventListener
import com.evtaza.connectworld.listener.LiveStateListener
import com.evtaza.connectworld.listener.LiveMessageListener
import com.evtaza.connectworld.listener.LiveActionListener
import com.evtaza.connectworld.live.LiveBottomButtonLayout
import com.evtaza.connectworld.model.AllUserModeV1
import com.evtaza.connectworld.model.CallDetailsModel
import com.evtaza.connectworld.model.InviteCoHostModel
import com.evtaza.connectworld.model.LiveDetailModel
import com.evtaza.connectworld.model.PkInviteModel
import com.evtaza.connectworld.model.RealtimeChatModel
import com.evtaza.connectworld.model.RealtimePKReqModel
import com.evtaza.connectworld.model.RealtimePremiumModel
import com.evtaza.connectworld.roomdb.dao.AppDao
import com.evtaza.connectworld.roomdb.db.AppDB
import com.evtaza.connectworld.utility.ScreenUtils
import com.evtaza.connectworld.zego.service.base.ZegoBaseActivity
import com.evtaza.connectworld.zego.service.base.ZegoBaseFragment
import com.evtaza.connectworld.zego.view.listener.ZegoListener
import com.evtaza.zegoexpress.ExpressManager
import com.evtaza.zegoexpress.ZegoParticipant
import im.zego.zegoexpress.callback.IZegoRoomSetRoomExtraInfoCallback
import jp.wasabeef.glide.transformations.BlurTransformation
import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

class ZegoHostLiveActivityNew : ZegoBaseActivity(), View.OnClickListener, View.OnTouchListener,
    ExpressManager.ExpressEventListener, PremiumUserAdapter.ChatListListener,
    CallRequestDialogFragment.CallRequestListener,
    EventBusListener, RealtimeChatAdapter.ChatMessageListener,
    LiveBottomButtonLayout.LiveBottomButtonListener, LiveActionListener, ZegoListener,
    FURendererListener, GiftSendListener, ViewTreeObserver.OnGlobalLayoutListener,
    CoHostInviteDialogFragment.CoHostInviteListener, ZegoBaseFragment.onSomeEventListener,
    LiveMessageListener, LiveStateListener, JoinStatusListener,
    PkRequestDialogFragment.ChoiceDialogListener, LiveEventListener,
    PkInviteOneMoreDialogFragment.PkInviteOneMoreListener,
    PkInviteDialogFragment.PkInviteListener, CoHostUserListAdapter.AudienceActionListener,
    PkCoHostAdapter.CallItemListener {
    private var isNewInvite = false
    private var isNewOneMoreInvite = false
    lateinit var model: RealtimePKReqModel
    private var isHost = false
    private var countDownTimerStart = false
    internal var second = 0
    var isPKManualEnd = false
    var level: String? = null

    lateinit var pkRunnable: Runnable

    var isFromCall = false
    private var isActivityStart = false
    private var isInviteAccpted = false
    var isInvited = false
    private var isArrowVisble = false

    private var newMessageCount = 0
    private var isScrollIDLE = false


    internal lateinit var binding: ActivityHostLiveBinding
    lateinit var databaseReference: DatabaseReference
    lateinit var globalWinNotifyManager: GlobalWinNotifyManager

    lateinit var myDb: AppDB
    lateinit var myDao: AppDao

    var localParticipant: ZegoParticipant? = null
    /**
     * Serialized with JSON.toJSONString as the room's coHost value. An empty map means no
     * co-hosts, and the code then falls back to pkHost or hostID.
     */
    lateinit var mainCoHostList : HashMap<String, String>
    lateinit var opponentCoHostList : HashMap<String, String>
    lateinit var coHostUserModelList: HashMap<String, InviteCoHostModel>
    private lateinit var coHostUserModelsList: List<InviteCoHostModel>
    private lateinit var multipleLoginData: ArrayList<String>
    private var hostID: String? = null
    private lateinit var chatDatabaseReference: DatabaseReference
    private lateinit var premiumDatabaseReference: DatabaseReference
    private lateinit var callDatabaseReference_V3: DatabaseReference
    private lateinit var callLogDatabaseReference_V3: DatabaseReference
    private lateinit var luckyDatabaseReference: DatabaseReference
    private lateinit var userBeanModel: AllUserModeV1.UsersBean
    private var lastCallUserName: String? = null
    private var lastCallUserProfile: String? = null
    private var lastCallDuration: String? = null
    private var lastCallDiamondSpent: String? = null
    private var lastCallReceivedGift: String? = null
    private var lastCallCards: String? =null

    private val realtimeChatList = ArrayList<RealtimeChatModel>()
    private lateinit var realtimeChatAdapter: RealtimeChatAdapter
    private val userCallList = ArrayList<CallDetailsModel>()
    private lateinit var callListAdapter: CallListAdapter
    private lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var bottomChatDialogFragment: BottomChatDialogFragment
    private lateinit var callDetailsModel: CallDetailsModel
    private lateinit var chatChildEventListener: ChildEventListener
    private lateinit var luckyChildEventListener: ChildEventListener
    private var callStatus: String? = null
    private var callChildEventListener: ChildEventListener? = null
    private var callLogChildEventListener: ChildEventListener? = null


    private val audienceList = ArrayList<RealtimeChatModel>()
    private lateinit var audienceAdapter: AudienceAdapter
    private val hashMapAudienceList = HashMap<String, RealtimeChatModel>()

    //Premium List
    private val hashMapPremiumUser = HashMap<String, List<RealtimePremiumModel>>()
    private lateinit var premiumUserAdapter: PremiumUserAdapter
    private var isPremium = false
    private val premiumList = ArrayList<RealtimeChatModel>()
    private val premiumUserList = ArrayList<RealtimePremiumModel>()
    private val hashMapNewPremiumList = HashMap<String,RealtimePremiumModel>()
    lateinit var newPremiumValueEventListener: ChildEventListener
    private lateinit var premiumAdapter: PremiumAdapter

    //PK Battle
    lateinit var pkReqDatabaseReference: DatabaseReference
    lateinit var liveSinglePKFragment: PkRequestDialogFragment
    lateinit var liveSinglePkMatchingFragment: LiveSinglePkMatchingFragment
    lateinit var pkCloseFragment: PkCloseDialogFragment
    lateinit var pkReqValueEventListener: ValueEventListener
    lateinit var pkinitiateReqValueEventListener: ValueEventListener
    lateinit var pkInvitestatuslistener: ValueEventListener
    var pkCurrentTime = 0.0
    var maincoHostObject : JSONObject? = null
    var pkCoHostObj : JSONObject? = null
    companion object{
        /**
         * These companion fields are shared by every instance of this activity and outlive any
         * single instance.
         */
        var currentPkEndTime : Long = 0
        internal val TAG: String = ZegoHostLiveActivityNew::class.java.simpleName
        var pkcountDownTimer: CountDownTimer? = null
    }


    private lateinit var newPKmodel : PkInviteModel

    private lateinit var pkInviteChildEventListener: ChildEventListener
    private lateinit var pkInviteTimer: Timer
    private var pkInviteTimerTask: TimerTask? = null
    lateinit var pkInviteDialogFragment: PkInviteDialogFragment
    private var pkInviteDetailChildEventListener: ChildEventListener? = null
    private lateinit var pkInviteOneMoreDialog: PkInviteOneMoreDialogFragment
    lateinit var pkInviteModelonemore: PkInviteModel

    private lateinit var subCoHostInviteChildEventListener: ChildEventListener
    private lateinit var subCoHostInviteDetailChildEventListener: ChildEventListener
    private lateinit var coHostUserDialogFragment: CoHostUserDialogFragment
    private lateinit var coHostUserListAdapter: CoHostUserListAdapter
    private lateinit var leftHostPKCoHostAdapter: PkCoHostAdapter
    private lateinit var rightHostPKCoHostAdapter: PkCoHostAdapter

    //Left Host PK CoHost list
    private var leftHostPKCoHostUserList: List<InviteCoHostModel> = ArrayList()
    private var rightHostPKCoHostUserList: List<InviteCoHostModel> = ArrayList()

    //Demo
    lateinit var demoPKGiftModel: InviteCoHostModel

    private var currentOpponentUserStatus: String? = null
    lateinit var opponentUserDetail: LiveDetailModel.OpponentUserDetail
    var isPKHost1 = false
    private lateinit var pkInviteHandler: Handler
    var pkTimer = 0
    private var PK_CUT_TIMING = 0
    var memberValueEventListener: ValueEventListener? = null
    var dummy = 0
    private var countDownTimer: CountDownTimer? = null
    var isOneMoreAcccpt = false
    var lastInviteUser = ""
    var isOneMoreAccept: Boolean? = null
    private var isChatFirst = false
    private var isLuckyFirst = false
    var giftControlY = 0f
    private var isPKTimerStart = false
    var serverTime: String? = null
    var callCurrentTime = 0.0
    var coHostCurrentTime = 0.0

    /// pkEnd
    private fun broadcastPkEndToAudiences() {
        // Overwrites the pkHost room extra-info key under this host's user id, so audiences no
        // longer read the earlier pk_start payload from it.
        ExpressManager.Holder.INSTANCE.setRoomExtraInfo("pkHost", "", null, prefsHelper["user_id"])
    }

    /// pkStart
    private fun broadcastPkHostInfoToAudiences(
        roomId: String,
        streamId: String,
        pkHostUserId: String,
        pkHostRoomId: String,
        isStart: Boolean
    ) {
        // Both branches write a JSON payload to the same pkHost key, typed pk_start or pk_end,
        // carrying the opponent's user and room ids.
        if (isStart) {
            if (liveSinglePkMatchingFragment.isAdded) {
                liveSinglePkMatchingFragment.dismiss()
            }
            binding.pkEntryLayout.visibility = View.GONE
            val infoObj = JSONObject()
            infoObj.put("type", "pk_start")
            infoObj.put("pkHostUserID", pkHostUserId)
            infoObj.put("pkHostRoomID", pkHostRoomId)
            // The coHost entry is attached only while this host has at least one co-host.
            // leaveLiveAsCoHost later removes it from this same object.
            if(mainCoHostList.size > 0){
                infoObj["coHost"] = maincoHostObject
            }
            // The start payload is kept so leaveLiveAsCoHost can send it again without coHost. It
            // is the same instance, so removing a key there also changes this payload.
            pkCoHostObj = infoObj
            Log.e("Check_PK_CoHOST","infoObj ${infoObj.toJSONString()}")
            Log.e("Check_PK_CoHOST","pkCoHostObj start $pkCoHostObj")
            Log.e("Check_PK_CoHOST","hostuid $hostuid")
            // The result code is only logged. PK playback below starts whether or not this write
            // succeeds.
            ExpressManager.Holder.INSTANCE.updateRoomExtraInfo(prefsHelper["user_id"],"pkHost",infoObj.toJSONString(),object : IZegoRoomSetRoomExtraInfoCallback{
                override fun onRoomSetRoomExtraInfoResult(errorCode: Int) {
                    Log.e("Check_PK_CoHOST","i $errorCode")

                }
            })

            val expressManager = ExpressManager.Holder.INSTANCE
            // Plays the opponent host's stream from their room into the PK layout's opponent view.
            expressManager.startPKPlay(
                roomId,
                binding.pkLayout.opponentStreamView,
                streamId,
                pkHostUserId,
                pkHostRoomId
            )

            // Moves the local preview into the PK layout before the single-host layout is hidden,
            // so the host's own camera stays visible.
            expressManager.setPreviewView(
                binding.pkLayout.hostStreamView,
            )
            binding.liveStreamLayout.visibility = View.GONE
            binding.pkLayout.pkRootLayout.setVisibility(View.VISIBLE)

            if (liveSinglePKFragment != null && liveSinglePKFragment.isAdded) {
                liveSinglePKFragment.dismiss()
            }
        } else {
            val infoObj = JSONObject()

            infoObj.put("type", "pk_end")
            infoObj.put("pkHostUserID", pkHostUserId)
            infoObj.put("pkHostRoomID", pkHostRoomId)
            val expressManager = ExpressManager.Holder.INSTANCE
           // The follow-up work runs in the callback for any error code, so it always comes after
           // the pk_end write returns. The room then gets the co-host list or the plain hostID
           // again, never both.
           expressManager.setRoomExtraInfo(
                "pkHost",
                infoObj.toJSONString()
                ,object : IZegoRoomSetRoomExtraInfoCallback{
                    override fun onRoomSetRoomExtraInfoResult(errorCode: Int) {
                        Log.e("Check_Pk", "PK_END errorcode $errorCode")
                        if(multipleLoginData.size > 0){
                            // Only the first entry is removed from the room, but the whole list is
                            // cleared.
                            ExpressManager.Holder.INSTANCE.removeUser(multipleLoginData.get(0))
                            multipleLoginData.clear()
                        }
                        if(mainCoHostList.size > 0){
                            // Same payload shape as leaveLiveAsCoHost: the co-host map serialized
                            // as JSON under the coHost key.
                            ExpressManager.Holder.INSTANCE.updateRoomExtraInfo(prefsHelper["user_id"],"coHost",JSON.toJSONString(
                                mainCoHostList
                            )) { resultCode -> Log.d(TAG, "onRoomSetRoomExtraInfoResult: $resultCode") }
                        }else {
                            // Requires localParticipant to be non-null when the callback fires.
                            ExpressManager.Holder.INSTANCE.setRoomExtraInfo("hostID",localParticipant!!.userID,null,prefsHelper["user_id"])
                        }

                    }
                }
                ,prefsHelper["user_id"]
            )
            // The layout switches back right away and does not wait for the pk_end write above to
            // finish.
            binding.pkLayout.pkRootLayout.setVisibility(View.GONE)

            // Stops the opponent stream first, then moves the preview back to the single-host
            // view, which is the reverse of the start order.
            expressManager.stopPKPlay(
                pkHostUserId,
                pkHostRoomId
            )
            expressManager.setPreviewView(
                binding.localStreamView,
            )
            binding.liveStreamLayout.visibility = View.VISIBLE
            binding.pkEntryLayout.visibility =View.VISIBLE
            binding.liveOptionsLayout.visibility = View.VISIBLE
            // Cleared so that a new PK invite can be handled after this battle.
            isInvited = false
            if (pkCloseFragment != null && pkCloseFragment.isAdded) {
                pkCloseFragment.dismiss()
            }
            if (pkInviteOneMoreDialog != null && pkInviteOneMoreDialog.isAdded) {
                pkInviteOneMoreDialog.dismiss()
            }
            // Runs after the PK dialogs are dismissed, so none of them is left showing over the
            // restored layout.
            stopPKServerTimer()
        }
    }

    /**
     * Sets up preview, beauty renderer, database references, recyclers and realtime listeners. It
     * must run after binding and globalWinNotifyManager are assigned, because both are
     * dereferenced here.
     */
    private fun init() {
        val expressManager = ExpressManager.Holder.INSTANCE

        liveMessageEditLayout = binding.messageEditLayout
        liveMessageEditText = liveMessageEditLayout.findViewById(R.id.live_message_text_view)
        liveSendBtn = liveMessageEditLayout.findViewById(R.id.live_message_send_btn)
        // Preview and rendering start only if the manager already has a local participant. hostID
        // stays null otherwise.
        localParticipant = expressManager.localParticipant
        if (localParticipant != null) {
            expressManager.startPreview()
            hostID = localParticipant!!.userID
            setRenderToView(localParticipant!!.userID, true,true)
        }
        // Routes ExpressManager events to this activity. Without it none of the
        // ExpressEventListener callbacks reach here.
        expressManager.expressListener = this
        val renderer = FURenderer.getInstance()
        renderer.b = this
        renderer.g = true
        onPrepare()


        val beautyParam = s1(0)
        binding.beautyControlView.a(beautyParam)
        // Chat and premium references are keyed by this host's user id, so each host reads its own
        // lists.
        chatDatabaseReference =
            commonMethods.getReference(AppConstants.REALTIME_CHAT_DB, prefsHelper["user_id"])
        premiumDatabaseReference =
            commonMethods.getReference(AppConstants.PREMIUM_USER_DB, prefsHelper["user_id"])
        callDatabaseReference_V3 =
            commonMethods.getReference(AppConstants.CALL_DB, "call_list_v4")
        callLogDatabaseReference_V3 =
            commonMethods.getReference(AppConstants.CALL_DB, "calllog_detail_v4")
        luckyDatabaseReference = commonMethods.getReference(AppConstants.LUCKY_NOTIFY_DB, AppConstants.LUCKY_NOTIFY_LIST)
        myDb = AppDB.getInstance(applicationContext)!!
        myDao = myDb.appDao()
        pkInviteDatabaseReference = commonMethods.getReference(AppConstants.PK_INVITE_DB, "pk-invite-list")
        pkInviteDetailDatabaseReference =
            commonMethods.getReference(AppConstants.PK_INVITE_DB, "pk-invite-details")

        //Demo
        demoDetailDatabaseReference = commonMethods.getReference(
            AppConstants.PK_INVITE_DB,
            "pk-invite-details"
        )
        pkReqDatabaseReference = commonMethods.getReference(AppConstants.PK_REQUEST_DB, "")
        subInviteDatabaseReference =
            commonMethods.getReference(AppConstants.SUB_COHOST_DB, "sub-cohost-invite-list")
        subInviteDetailDatabaseReference =
            commonMethods.getReference(AppConstants.SUB_COHOST_DB, "sub-cohost-invite-details")

        //Demo
        subStatusDetailDatabaseReference =
            commonMethods.getReference(AppConstants.SUB_COHOST_DB, "sub-cohost-invite-details")
        liveSinglePKFragment = PkRequestDialogFragment()
        liveSinglePkMatchingFragment = LiveSinglePkMatchingFragment()
        pkCloseFragment = PkCloseDialogFragment()
        pkInviteDialogFragment = PkInviteDialogFragment()
        pkInviteOneMoreDialog = PkInviteOneMoreDialogFragment()
        level = prefsHelper["level"]
        bottomChatDialogFragment = BottomChatDialogFragment()
        globalWinNotifyManager.parentLayout = binding.globalWinNotifyLayout
        if (prefsHelper != null) {
            AppConstants.currency = prefsHelper.currency
        }
        binding.liveBottomButtonLayout.setNewMessage(this)
        setUpChatRecycler()
        setUpCallRecycler()
        setUpAudienceRecycler()
        setUpPremierRecycler()
        setCoHostUserRecycler()
        getMemberCount(
            prefsHelper["user_id"]
        )
        // These calls create chatChildEventListener and luckyChildEventListener. They must come
        // before the add calls below, which read those lateinit fields and throw if they are not
        // yet set.
        realTimChatListener()
        realTimeLuckyNotifyLisitener()
        setPremiumUserListener()
        getPremiumUserList()
        getCallListener()
        getPkInviteListener()
        getSubCoHostListener()
        addRealtimeChatCallLogChildListener(chatChildEventListener)
        addRealtimeNofifyChildListener(luckyChildEventListener)
        setLeftHostPKCoHostRecycler()
        setRightHostPKCoHostRecycler()
        from = intent.getStringExtra("intent_from")
        // The admin notice is added first, so it is always entry 0 of realtimeChatList.
        val introModel = RealtimeChatModel()
        introModel.setName("Admin")
        introModel.setType("Admin")
        introModel.setUser_id(prefsHelper["user_id"])
        introModel.setMessage("Be Careful our AI System automatically ban if Content relating to violence, smoking, drugs or pornography is strictly prohibited. Administrators will be patrolling 24/7 and any users found with such content will be banned. Note : we don’t allow Personal information sharing.")
        realtimeChatList.add(introModel)
        // A "restart" launch adds a type "13" last-call summary built from the intent extras.
        // hostID is published only on the other branch.
        if ("restart" == from) {
            lastCallUserName = intent.getStringExtra("name")
            lastCallUserProfile = intent.getStringExtra("image")
            lastCallDuration = intent.getStringExtra("duration")
            lastCallDiamondSpent = intent.getStringExtra("totalCoinSpend")
            lastCallReceivedGift = intent.getStringExtra("receivedGift")
            val chatModel = RealtimeChatModel()
            chatModel.setLastCallUserName(lastCallUserName)
            chatModel.setLastCallUserProfile(lastCallUserProfile)
            chatModel.setLastCallDuration(lastCallDuration)
            chatModel.setType("13")
            chatModel.setLastCallDiamondSpent(lastCallDiamondSpent)
            chatModel.setLastCallReceivedGift(lastCallReceivedGift)
            // The card flag is "1" only when the call service is "free" and a card was received.
            // For example, a paid call with a card gives "0".
            val isFreeCall = intent.getStringExtra("callservice")
            val isCardReceived = intent.getBooleanExtra("isCardRecieved", false)
            chatModel.setLastCallCard(if (isFreeCall == "free" && isCardReceived) "1" else "0")
            realtimeChatList.add(chatModel)
            isFromCall = true
        }else{
            // Requires localParticipant to be non-null. The check above does not cover this line.
            expressManager.setRoomExtraInfo("hostID",localParticipant!!.userID,null,prefsHelper["user_id"])
        }
        // INVISIBLE keeps the layout's space reserved, unlike GONE.
        binding.hostInfoLayout.visibility = View.INVISIBLE
        // Blurred profile picture as the live background
        Glide.with(this).load(
                prefsHelper["profile_picture"])
            .apply(RequestOptions.bitmapTransform(BlurTransformation(80, 3)))
            .into(binding.blurBackgroundImage)
    }

    /**
     * Removes one co-host and republishes the room state. If co-hosts remain, the coHost map is
     * sent. In PK mode with none left, the pk_start payload is sent without coHost. Otherwise only
     * hostID is announced.
     */
    private fun leaveLiveAsCoHost(userId: String) {
        // Removing an id that is not present changes nothing, but the room info below is still
        // republished.
        mainCoHostList.remove(userId)
        if (mainCoHostList.size > 0) {
            val coHostJson = JSON.toJSONString(mainCoHostList)
            val hostUserId = prefsHelper["user_id"]
            ExpressManager.Holder.INSTANCE.updateRoomExtraInfo(hostUserId, "coHost", coHostJson) { errorCode ->
                Log.d(TAG, "onRoomSetRoomExtraInfoResult: $errorCode")
            }
        } else if ("pk" == mode) {
            // Requires pkCoHostObj, which is set only when a PK starts. Removing coHost here also
            // removes it from the stored payload for later sends.
            pkCoHostObj!!.remove("coHost")
            Log.e("Check_PK_COHOST", "pkCoHostObj " + pkCoHostObj!!.toJSONString())
            ExpressManager.Holder.INSTANCE.updateRoomExtraInfo(prefsHelper["user_id"], "pkHost", pkCoHostObj!!.toJSONString(),
                object : IZegoRoomSetRoomExtraInfoCallback {
                    override fun onRoomSetRoomExtraInfoResult(errorCode: Int) {
                        Log.e("Check_PK_CoHOST", "i $errorCode")
                    }
                })
        } else {
            ExpressManager.Holder.INSTANCE.setRoomExtraInfo("hostID", localParticipant!!.userID, null, prefsHelper["user_id"])
        }
    }

    private fun openGiftDialog() {
        if (AppConstants.giftStatus == "enable") {
            // A new fragment is created only when the previous one is not attached and the
            // activity has started, so the dialog cannot be stacked twice.
            if (!giftDialogFragment.isAdded && isActivityStart) {
                giftDialogFragment = GiftDialogFragment(this)
                userBeanModel = AllUserModeV1.UsersBean(prefsHelper["user_id"],
                    prefsHelper["name"], prefsHelper["profile_picture"], prefsHelper["age"],
                    prefsHelper["level"], prefsHelper["device_token"], prefsHelper["call_rate"],
                    prefsHelper["language"], prefsHelper["location"], prefsHelper["user_type"],
                    prefsHelper["energy"])
                giftDialogFragment.setUserData(userBeanModel, true, true, ISPKVIEWING)
                // Showing on a destroyed FragmentManager throws IllegalStateException, so that
                // case is skipped.
                if (!supportFragmentManager.isDestroyed && !giftDialogFragment.isVisible) {
                    giftDialogFragment.show(supportFragmentManager, "gift")
                }
            }
            // Move the gift control up when the chat list and it would overlap
            val height = binding.chatLayout.layoutParams.height
            // chatHeight is the chat layout's height in pixels plus 50dp. At density 2.0 with
            // height 300 px, that is 100 + 300 = 400 px, and maxHeight is 900 px. If the layout
            // uses MATCH_PARENT or WRAP_CONTENT, height is -1 or -2 rather than a measured size.
            val chatHeight = ScreenUtils.dpToPx(com.blankj.utilcode.util.c.b(), 50.0f) + height
            val maxHeight = ScreenUtils.dpToPx(com.blankj.utilcode.util.c.b(), 450.0f)
            val y = binding.giftControlLayout.y
            // Shifts only when the chat is shorter than 450dp and the control sits at or below
            // giftControlY. With the numbers above and y = 100, the new y is 900 - 400 - 100 + 200
            // = 600. Because the result depends on the current y, each call can give a different
            // position.
            if (chatHeight < maxHeight && y >= giftControlY) {
                binding.giftControlLayout.y = maxHeight - chatHeight - y + 200.0f
            }
        }
    }
}
