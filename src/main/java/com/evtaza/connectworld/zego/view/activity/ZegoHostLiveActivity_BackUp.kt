package com.evtaza.connectworld.zego.view.activity

import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.room.Room
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.faceunity.nama.FURenderer
import com.faceunity.nama.data.s1
import com.google.firebase.database.ChildEventListener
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
import com.evtaza.connectworld.listener.LiveActionListener
import com.evtaza.connectworld.listener.LiveEventListener
import com.evtaza.connectworld.listener.LiveMessageListener
import com.evtaza.connectworld.listener.LiveStateListener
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
import com.evtaza.connectworld.utility.DpUtils
import com.evtaza.connectworld.zego.service.base.ZegoBaseActivity
import com.evtaza.connectworld.zego.service.base.ZegoBaseFragment
import com.evtaza.connectworld.zego.view.listener.ZegoListener
import com.evtaza.zegoexpress.ExpressManager
import com.evtaza.zegoexpress.ZegoParticipant
import im.zego.zegoexpress.callback.IZegoRoomSetRoomExtraInfoCallback
import jp.wasabeef.glide.transformations.BlurTransformation
import java.util.Timer
import java.util.TimerTask

// Host side of a live room: PK broadcasting, room initialisation and the gift, profile and report dialogs.
class ZegoHostLiveActivity_BackUp : ZegoBaseActivity(),
    View.OnClickListener,
    View.OnTouchListener,
    ExpressManager.ExpressEventListener,
    PremiumUserAdapter.ChatListListener,
    CallRequestDialogFragment.CallRequestListener,
    EventBusListener,
    RealtimeChatAdapter.ChatMessageListener,
    LiveBottomButtonLayout.LiveBottomButtonListener,
    LiveActionListener,
    ZegoListener, com.faceunity.nama.listener.a_2,
    GiftSendListener, ViewTreeObserver.OnGlobalLayoutListener,
    CoHostInviteDialogFragment.CoHostInviteListener, ZegoBaseFragment.onSomeEventListener,
    LiveMessageListener, LiveStateListener, JoinStatusListener,
    PkRequestDialogFragment.ChoiceDialogListener, LiveEventListener,
    PkInviteOneMoreDialogFragment.PkInviteOneMoreListener,
    PkInviteDialogFragment.PkInviteListener, CoHostUserListAdapter.AudienceActionListener {
    internal lateinit var binding: ActivityHostLiveBinding
    private var chatDatabaseReference: DatabaseReference? = null
    private var premiumDatabaseReference: DatabaseReference? = null
    private var luckyDatabaseReference: DatabaseReference? = null
    private var premiumUserAdapter: PremiumUserAdapter? = null
    private var realtimeChatAdapter: RealtimeChatAdapter? = null
    private var callListAdapter: CallListAdapter? = null
    private var audienceAdapter: AudienceAdapter? = null
    var localParticipant: ZegoParticipant? = null
    private var callDatabaseReference_V3: DatabaseReference? = null
    private var callDetailsModel: CallDetailsModel? = null
    private var callStatus: String? = null
    private var lastCallUserName: String? = null
    private var lastCallUserProfile: String? = null
    private var lastCallDuration: String? = null
    private var lastCallCards: String? = null
    private var lastCallDiamondSpent: String? = null
    private var lastCallReceivedGift: String? = null
    private var chatChildEventListener: ChildEventListener? = null
    private var callChildEventListener: ChildEventListener? = null
    private var luckyChildEventListener: ChildEventListener? = null
    private var linearLayoutManager: LinearLayoutManager? = null
    private var callLogDatabaseReference_V3: DatabaseReference? = null
    private var callLogChildEventListener: ChildEventListener? = null
    private var coHostUserDialogFragment: CoHostUserDialogFragment? = null
    private var userBeanModel: AllUserModeV1.UsersBean? = null
    private val realtimeChatList: MutableList<RealtimeChatModel> = ArrayList()
    private val userCallList: MutableList<CallDetailsModel> = ArrayList()
    private val audienceList: MutableList<RealtimeChatModel> = ArrayList()
    private val hashMapAudienceList = HashMap<String, RealtimeChatModel?>()
    private val hashMapPremiumUser = HashMap<String, MutableList<RealtimePremiumModel>>()
    private var premiumAdapter: PremiumAdapter? = null
    private var isPremium = false
    private val premiumList: MutableList<RealtimeChatModel> = ArrayList()
    private val premiumUserList: MutableList<RealtimePremiumModel> = ArrayList()
    private val hashMapNewPremiumList = HashMap<String, RealtimePremiumModel?>()
    private var isHost = false
    private var coHostUserListAdapter: CoHostUserListAdapter? = null
    private var countDownTimer: CountDownTimer? = null
    private var countDownTimerStart = false
    var second = 0
    var bottomChatDialogFragment: BottomChatDialogFragment? = null
    private var hostID: String? = null
    var callCurrentTime = 0.0
    var globalWinNotifyManager: GlobalWinNotifyManager? = null
    var isPKManualEnd = false
    private var isChatFirst = false
    private var isLuckyFirst = false
    private var currentOpponentUserStatus: String? = null
    var opponentUserDetail: LiveDetailModel.OpponentUserDetail? = null
    var isPKHost1 = false
    var pkCurrentTime = 0.0
    var coHostCurrentTime = 0.0
    var pkRunnable: Runnable? = null
    var pkReqDatabaseReference: DatabaseReference? = null
    var pkReqValueEventListener: ValueEventListener? = null
    private var pkInviteChildEventListener: ChildEventListener? = null
    var pkInvitestatuslistener: ValueEventListener? = null
    private var pkInviteDetailChildEventListener: ChildEventListener? = null
    private var subCoHostInviteChildEventListener: ChildEventListener? = null
    private var subCoHostInviteDetailChildEventListener: ChildEventListener? = null
    var newPremiumValueEventListener: ChildEventListener? = null
    var model: RealtimePKReqModel? = null
    private var newPKmodel: PkInviteModel? = null
    var dummy = 0
    var liveSinglePKFragment: PkRequestDialogFragment? = null
    var liveSinglePkMatchingFragment: LiveSinglePkMatchingFragment? = null
    var pkCloseFragment: PkCloseDialogFragment? = null
    var pkInviteDialogFragment: PkInviteDialogFragment? = null
    var giftControlY = 0f
    var myDb: AppDB? = null
    var myDao: AppDao? = null
    var pkinitiateReqValueEventListener: ValueEventListener? = null
    private var pkInviteOneMoreDialog: PkInviteOneMoreDialogFragment? = null
    var pkInviteModelonemore: PkInviteModel? = null
    var memberValueEventListener: ValueEventListener? = null
    private var pkInviteTimerTask: TimerTask? = null
    private var pkInviteTimer: Timer? = null
    private lateinit var pkInviteHandler: Handler
    var pkTimer: Int = 0
    private var PK_CUT_TIMING: Int = 0
    var isOneMoreAccept: Boolean? = null
    var databaseReference: DatabaseReference? = null
    private var isArrowVisble: Boolean = false
    private var isScrollIDLE: Boolean = true
    private var isNewOneMoreInvite: Boolean = false
    private var isNewInvite: Boolean = false
    private var newMessageCount: Int = 0
    var isInvited: Boolean = false
    var lastInviteUser: String? = null
    var level: String? = null
    var serverTime: String? = null
    private var isActivityStart = false
    private var isInviteAccpted = false
    private var isPKTimerStart = false
    var isFromCall = false
    var isOneMoreAcccpt = false
    /**
     * These lateinit maps throw UninitializedPropertyAccessException if read before they are
     * assigned.
     */
    lateinit var mainCoHostList: HashMap<String, String>
    lateinit var coHostUserModelList: HashMap<String, InviteCoHostModel>
    private lateinit var coHostUserModelsList: List<InviteCoHostModel>

    /**
     * broadcast host PK End to Audiences
     */
    private fun broadcastPkEndToAudiences() {
        val engine = ExpressManager.SingletonHolder.INSTANCE
        // Overwrites the same "pkHost" key that broadcastPkHostInfoToAudiences writes. No callback
        // is passed, so a failed update goes unreported here.
        engine.setRoomExtraInfo("pkHost", "", null, prefsHelper.getString("user_id"))
    }

    /**
     * broadcast host PK start or end to audiences
     */
    private fun broadcastPkHostInfoToAudiences(
        liveTime: String,
        pkUserName: String,
        pkHostUserId: String,
        pkHostRoomId: String,
        isPkStart: Boolean
    ) {

        // Start and end both write the "pkHost" room key. Start publishes the opponent IDs and
        // then switches the video views; end reverses this. Both read liveSinglePkMatchingFragment
        // and the other dialogs with !!, so init() must have run first.
        if (isPkStart) {

            if (liveSinglePkMatchingFragment!!.isAdded) {
                liveSinglePkMatchingFragment!!.dismiss()
            }
            binding.pkStartLayout.visibility = View.GONE
            val jsonObject = JSONObject()
            jsonObject["type"] = "pk_start"
            jsonObject["pkHostUserID"] = pkHostUserId
            jsonObject["pkHostRoomID"] = pkHostRoomId
            val engine = ExpressManager.SingletonHolder.INSTANCE
            // Audiences read this key. The JSON holds type "pk_start" plus the opponent's user and
            // room IDs.
            engine.setRoomExtraInfo("pkHost", jsonObject.toJSONString(), null, prefsHelper.getString("user_id"))

            // The opponent stream is played into pkOpponentView before the local preview moves to
            // pkHostView. Both views belong to pkContainer, which is made visible just below.
            engine.startPkPlay(liveTime, binding.pkLayout.pkOpponentView, pkUserName, pkHostUserId, pkHostRoomId)
            engine.setPreviewView(binding.pkLayout.pkHostView)
            binding.singleLiveLayout.visibility = View.GONE
            binding.pkLayout.pkContainer.visibility = View.VISIBLE
            if (liveSinglePKFragment != null && liveSinglePKFragment!!.isAdded) {
                liveSinglePKFragment!!.dismiss()
            }
        } else {
            val jsonObject = JSONObject()
            jsonObject["type"] = "pk_end"
            jsonObject["pkHostUserID"] = pkHostUserId
            jsonObject["pkHostRoomID"] = pkHostRoomId
            val engine = ExpressManager.SingletonHolder.INSTANCE
            // Only the end broadcast passes a result callback, so only its error code is logged,
            // under "Check_Pk".
            engine.setRoomExtraInfo("pkHost", jsonObject.toJSONString(), object :
                IZegoRoomSetRoomExtraInfoCallback {
                override fun onRoomSetRoomExtraInfoResult(errorCode: Int) {
                    Log.d("Check_Pk", "PK_END errorcode $errorCode")
                }
            }, prefsHelper.getString("user_id"))
            binding.pkLayout.pkContainer.visibility = View.GONE
            // Stops the opponent stream using the same user and room IDs that were passed to
            // startPkPlay. The local preview then goes back to fullViewTexture, the view used
            // outside PK.
            engine.stopPkPlay(pkHostUserId, pkHostRoomId)
            engine.setPreviewView(binding.fullViewTexture)
            binding.singleLiveLayout.visibility = View.VISIBLE
            binding.pkStartLayout.visibility = View.VISIBLE
            // isInvited is cleared on every PK end, whichever side ended it.
            isInvited = false
            if (pkCloseFragment != null && pkCloseFragment!!.isAdded) {
                pkCloseFragment!!.dismiss()
            }

            if (pkInviteOneMoreDialog != null && pkInviteOneMoreDialog!!.isAdded) {
                pkInviteOneMoreDialog!!.dismiss()
            }
            // The PK server timer is stopped last, after the views and dialogs are restored.
            stopPKServerTimer()
        }
    }

    private fun init() {
        liveMessageEditLayout = binding.singleLiveMessageLayout
        liveMessageEditText = liveMessageEditLayout.findViewById<AppCompatEditText>(R.id.messageET)
        liveSendBtn = liveMessageEditLayout.findViewById<AppCompatButton>(R.id.sendBtn)

        val engine = ExpressManager.SingletonHolder.INSTANCE
        localParticipant = engine.localParticipant
        // Publishing, the "hostID" room key and local rendering happen only when the engine
        // already has a local participant. Otherwise hostID stays null.
        if (localParticipant != null) {
            engine.setRoomExtraInfo(
                "hostID",
                localParticipant!!.userId,
                null,
                prefsHelper.getString("user_id")
            )
            engine.startPublish()
            hostID = localParticipant!!.userId
            setRenderToView(hostID!!, true, true)
        }
        // The event listener is attached whether or not a local participant exists.
        engine.eventListener = this
        val renderer = FURenderer.a()
        renderer.b = this
        renderer.g = true
        onPrepare()
        val beautyParams = s1(0)
        binding.fuBeautyControl.a(beautyParams)

        chatDatabaseReference = commonMethods.getDatabaseReference(
            AppConstants.REALTIME_CHAT_DB,
            prefsHelper.getString("user_id")
        )

        premiumDatabaseReference = commonMethods.getDatabaseReference(
            AppConstants.PREMIUM_USER_DB,
            prefsHelper.getString("user_id")
        )

        callDatabaseReference_V3 = commonMethods.getDatabaseReference(
            AppConstants.CALL_LIST_DB,
            "call_list_v4"
        )

        callLogDatabaseReference_V3 = commonMethods.getDatabaseReference(
            AppConstants.CALL_LIST_DB,
            "calllog_detail_v4"
        )
        luckyDatabaseReference = commonMethods.getDatabaseReference(
            AppConstants.LUCKY_NOTIFY_DB,
            AppConstants.LUCKY_NOTIFY_NODE
        )
        // Lazily builds the shared Room database instance
        val context: Context = applicationContext
        var database = AppDB.dbinstance
        // Double-checked creation. It re-reads dbinstance inside the lock on the application
        // context, so two callers racing here build only one database.
        if (database == null) {
            synchronized(context) {
                database = AppDB.dbinstance
                if (database == null) {
                    // allowMainThreadQueries lets DAO calls run on the UI thread.
                    // fallbackToDestructiveMigration drops and recreates the tables on a version
                    // change that has no migration, so stored rows are lost.
                    val built = Room.databaseBuilder(
                        context.applicationContext,
                        AppDB::class.java,
                        "milkyop"
                    ).allowMainThreadQueries()
                        .fallbackToDestructiveMigration()
                        .build()
                    AppDB.dbinstance = built
                    database = built
                }
            }
        }
        myDb = database
        // database is non-null here, because the block above either found an instance or built
        // one.
        myDao = database!!.appDao()
        pkInviteDatabaseReference = commonMethods.getDatabaseReference(
            AppConstants.PK_INVITE_DB,
            "pk-invite-list"
        )
        pkInviteDetailDatabaseReference = commonMethods.getDatabaseReference(
            AppConstants.PK_INVITE_DB,
            "pk-invite-details"
        )
        // Points at the same "pk-invite-details" path as pkInviteDetailDatabaseReference, but as
        // its own reference object.
        demoDetailDatabaseReference = commonMethods.getDatabaseReference(
            AppConstants.PK_INVITE_DB,
            "pk-invite-details"
        )

        pkReqDatabaseReference = commonMethods.getDatabaseReference(AppConstants.PK_REQUEST_DB, "")

        /**
         * initialize COHOST database reference
         */
        subInviteDatabaseReference = commonMethods.getDatabaseReference(
            AppConstants.SUB_COHOST_DB,
            "sub-cohost-invite-list"
        )
        subInviteDetailDatabaseReference = commonMethods.getDatabaseReference(
            AppConstants.SUB_COHOST_DB,
            "sub-cohost-invite-details"
        )
        // Same path as subInviteDetailDatabaseReference, held as a separate reference.
        subStatusDetailDatabaseReference = commonMethods.getDatabaseReference(
            AppConstants.SUB_COHOST_DB,
            "sub-cohost-invite-details"
        )
        // The PK dialog fragments are created once here. Later methods dereference them with !!,
        // so those methods must not run before init().
        liveSinglePKFragment = PkRequestDialogFragment()
        liveSinglePkMatchingFragment = LiveSinglePkMatchingFragment()
        pkCloseFragment = PkCloseDialogFragment()
        pkInviteDialogFragment = PkInviteDialogFragment()
        pkInviteOneMoreDialog = PkInviteOneMoreDialogFragment()
        level = prefsHelper.getString("level")
        bottomChatDialogFragment = BottomChatDialogFragment()
        // globalWinNotifyManager must already be assigned when init() runs; otherwise this !!
        // throws.
        globalWinNotifyManager!!.container = binding.globalWinLayout
        if (null != prefsHelper) {
            AppConstants.userDetails = prefsHelper.getUserDetails()
        }
        binding.newMessageLayout.setNewMessage(this)
        setUpChatRecycler()
        setUpCallRecycler()
        setUpAudienceRecycler()
        setUpPremierRecycler()
        setCoHostUserRecycler()
        getMemberCount(prefsHelper.getString("user_id"))
        realTimChatListener()
        realTimeLuckyNotifyLisitener()
        setPremiumUserListener()
        getPremiumUserList()
        getCallListener()
        getPkInviteListener()
        getSubCoHostListener()
        // chatChildEventListener and luckyChildEventListener are dereferenced with !!. So
        // realTimChatListener() and realTimeLuckyNotifyLisitener() must run before these two
        // lines.
        addRealtimeChatCallLogChildListener(chatChildEventListener!!)
        addRealtimeNofifyChildListener(luckyChildEventListener!!)
        from = intent.getStringExtra("intent_from")
        val adminMessage = RealtimeChatModel()
        adminMessage.name = "Admin"
        adminMessage.type = "Admin"
        adminMessage.user_id = prefsHelper.getString("user_id")
        adminMessage.message =
            "Be Careful our AI System automatically ban if Content relating to violence, smoking, drugs or pornography is strictly prohibited. Administrators will be patrolling 24/7 and any users found with such content will be banned. Note : we don’t allow Personal information sharing."
        // The admin notice is always the first entry in realtimeChatList. On the "restart" path
        // the last-call summary goes right after it.
        realtimeChatList.add(adminMessage)
        // A "restart" launch adds a type "13" chat entry that summarises the previous call.
        // lastCallCard is "1" only when "callservice" is "free" and "isCardRecieved" is true. The
        // restart intent must carry "callservice", or the !! throws.
        if ("restart".equals(from)) {
            lastCallUserName = intent.getStringExtra("name")
            lastCallUserProfile = intent.getStringExtra("image")
            lastCallDuration = intent.getStringExtra("duration")
            lastCallDiamondSpent = intent.getStringExtra("totalCoinSpend")
            lastCallReceivedGift = intent.getStringExtra("receivedGift")
            val model = RealtimeChatModel()
            model.lastCallUserName = lastCallUserName
            model.lastCallUserProfile = lastCallUserProfile
            model.lastCallDuration = lastCallDuration
            model.type = "13"
            model.lastCallDiamondSpent = lastCallDiamondSpent
            model.lastCallReceivedGift = lastCallReceivedGift
            model.lastCallCard = if (intent.getStringExtra("callservice")!!.equals("free") &&
                intent.getBooleanExtra(
                    "isCardRecieved",
                    false
                )
            ) "1" else "0"
            realtimeChatList.add(model)
            // isFromCall is only ever set to true, and only on the restart path.
            isFromCall = true
        }

        // INVISIBLE hides the blur layout but keeps its space in the layout. The profile picture
        // is loaded with blur radius 80 and sampling 3.
        binding.blurViewLayout.visibility = View.INVISIBLE
        Glide.with(this).load(prefsHelper.getString("profile_picture"))
            .apply(
                RequestOptions.bitmapTransform(
                    BlurTransformation(
                        80,
                        3
                    )
                )
            ).into(binding.ivBlurLoading)
    }

    /**
     * Removes id from mainCoHostList. If co-hosts remain, the whole remaining map is republished
     * as JSON under "coHost". Example: {"a":"x","b":"y"} minus "a" publishes {"b":"y"}. Removing
     * an id that is not in the map still republishes. mainCoHostList must be initialised before
     * this is called.
     */
    private fun leaveLiveAsCoHost(id: String) {
        mainCoHostList.remove(id)
        if (mainCoHostList.size > 0) {
            val json = JSON.toJSONString(mainCoHostList)
            val userId = prefsHelper.getString("user_id")
            val engine = ExpressManager.SingletonHolder.INSTANCE
            engine.updateRoomExtraInfo(userId, "coHost", json) { i ->
                Log.e(TAG, "onRoomSetRoomExtraInfoResult: $i")
            }
        } else {
            // When the last co-host leaves, the room goes back to announcing only "hostID" and
            // "coHost" is not written.
            val engine = ExpressManager.SingletonHolder.INSTANCE
            engine.setRoomExtraInfo("hostID", localParticipant!!.userId, null, prefsHelper.getString("user_id"))
        }
    }

    /**
     * Does nothing unless GIFT_STATUS is "enable". A new GiftDialogFragment is built on each open,
     * and only while the current one is not added and the activity is started.
     */
    private fun openGiftDialog() {
        if (AppConstants.GIFT_STATUS.equals("enable")) {
            if (!giftDialogFragment.isAdded && isActivityStart) {
                giftDialogFragment =
                    GiftDialogFragment(
                        this
                    )
                val user = AllUserModeV1.UsersBean(
                    prefsHelper.getString("user_id"),
                    prefsHelper.getString("name"),
                    prefsHelper.getString("profile_picture"),
                    prefsHelper.getString("age"),
                    prefsHelper.getString("level"),
                    prefsHelper.getString("device_token"),
                    prefsHelper.getString("call_rate"),
                    prefsHelper.getString("language"),
                    prefsHelper.getString("location"),
                    prefsHelper.getString("user_type"),
                    prefsHelper.getString("energy")
                )
                userBeanModel = user
                // The gift dialog gets the host's own profile from prefs, with isLive and isHost
                // both true.
                giftDialogFragment.userBean = user
                giftDialogFragment.isLive = true
                giftDialogFragment.isHost = true
                if (!supportFragmentManager.D && !giftDialogFragment.isVisible) {
                    giftDialogFragment.show(supportFragmentManager, "gift")
                }
            }

            // Moves giftControl whether or not the dialog was shown. leftSize is 50dp plus the
            // chat list height, and rightSize is 450dp. Example: 50dp = 100px, chat height 400px
            // and 450dp = 900px give leftSize 500. If y (300) >= the saved field giftControlY, the
            // new y is 900 - 500 - 300 + 200 = 300.
            val chatLayoutParams = binding.chatRecycler.layoutParams
            val heightPx = DpUtils.dpToPixels(com.blankj.utilcode.util.c.b(), 50.0f)
            val leftSize = heightPx + chatLayoutParams.height
            val rightSize = DpUtils.dpToPixels(com.blankj.utilcode.util.c.b(), 450.0f)
            // This local shadows the field; this.giftControlY below is the field.
            val giftControlY = binding.giftControl.y
            if (leftSize < rightSize) {
                if (giftControlY >= this.giftControlY) {
                    binding.giftControl.y = rightSize - leftSize - giftControlY + 200
                }
            }
        }
    }

    /**
     * isReport opens the report dialog. Otherwise a type "1" message from another user opens that
     * user's profile. Own messages and other types open the host's own profile, built from prefs.
     */
    override fun onChatUserItemClick(realtimeChatModel: RealtimeChatModel, isReport: Boolean) {
        if (!isReport) {
            if (!realtimeChatModel.user_id.equals(prefsHelper.getString("user_id")) &&
                realtimeChatModel.type.equals("1")
            ) {
                showProfileLiveDialog(
                    this,
                    AllUserModeV1.UsersBean(
                        realtimeChatModel.user_id,
                        realtimeChatModel.name,
                        realtimeChatModel.image,
                        null,
                        realtimeChatModel.level,
                        null,
                        null,
                        null,
                        null,
                        realtimeChatModel.user_type
                    ),
                    true,
                    false,
                    realtimeChatModel.available_diamonds,
                    realtimeChatModel.purchased_diamonds,
                    "status"
                )
            } else {
                userBeanModel = AllUserModeV1.UsersBean(
                    prefsHelper.getString("user_id"),
                    prefsHelper.getString("name"),
                    prefsHelper.getString("profile_picture"),
                    prefsHelper.getString("age"),
                    prefsHelper.getString("level"),
                    prefsHelper.getString("device_token"),
                    prefsHelper.getString("call_rate"),
                    prefsHelper.getString("language"),
                    prefsHelper.getString("location"),
                    prefsHelper.getString("user_type"),
                    prefsHelper.getString("energy")
                )
                // Shown only if the dialog is not added, the activity is started and no fragment
                // is tagged "LiveProfile", so repeated taps do not stack copies.
                if (!liveUserProfileDialog.isAdded() && isActivityStart) {
                    liveUserProfileDialog.setData(realtimeChatModel, userBeanModel, this)
                    if (!supportFragmentManager.D &&
                        !liveUserProfileDialog.isVisible &&
                        supportFragmentManager.findFragmentByTag("LiveProfile") == null
                    ) {
                        liveUserProfileDialog.show(supportFragmentManager, "LiveProfile")
                    }
                }
            }
        } else {
            if (!reportDialogFragment.isAdded() && isActivityStart) {
                reportDialogFragment.listener = this
                if (!supportFragmentManager.D && !reportDialogFragment.isVisible) {
                    reportDialogFragment.show(supportFragmentManager, "report")
                }
            }
        }
    }


    companion object {
        private val TAG = ZegoHostLiveActivity_BackUp::class.java.simpleName
        @JvmField
        var pkcountDownTimer: CountDownTimer? = null
        @JvmField
        var currentPkEndTime: Long = 0
    }
}
