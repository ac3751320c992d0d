/*
 * Runs the host's side of a live stream. init starts the camera preview through ExpressManager and
 * wires the Firebase listeners for chat, lucky-win notices, premium users and the live node. Once
 * the publisher reaches PUBLISHING, the call, PK-invite and co-host-invite listeners are attached
 * too. Incoming requests collect in userCallList; accepting one re-reads its detail node and, if
 * it is still inside the 18000 ms window, joins a call, accepts a co-host or starts a PK. PK state
 * moves from getMemberCount and pkReqListener to getServerTime and then to showTimer's
 * PkEndCountDownTimer. Co-host seats are rebuilt from room extra-info updates and republished
 * under the "coHost" key, or under "pkHost" during a PK; finish and onDestroy detach listeners and
 * settle any PK still open.
 */
package com.evtaza.connectworld.zego.view.activity

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evtaza.connectworld.AppConstants
import com.evtaza.connectworld.MilkyApplication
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
import com.evtaza.connectworld.enumclass.UserStatus
import com.evtaza.connectworld.eventbus.EventBusMessage
import com.evtaza.connectworld.gift.fragment.GiftDialogFragment
import com.evtaza.connectworld.gift.listner.GiftSendListener
import com.evtaza.connectworld.gift.model.GiftModel
import com.evtaza.connectworld.gift.model.GlobalWinGiftEntity
import com.evtaza.connectworld.gift.model.LuckyWinEntity
import com.evtaza.connectworld.gift.ui.GlobalWinNotifyManager
import com.evtaza.connectworld.listener.EventBusListener
import com.evtaza.connectworld.listener.JoinStatusListener
import com.evtaza.connectworld.listener.LiveActionListener
import com.evtaza.connectworld.listener.LiveEventListener
import com.evtaza.connectworld.listener.LiveMessageListener
import com.evtaza.connectworld.listener.LiveStateListener
import com.evtaza.connectworld.live.LiveBottomButtonLayout
import com.evtaza.connectworld.model.AllUserModeV1
import com.evtaza.connectworld.model.AllUserModeV1.UsersBean
import com.evtaza.connectworld.model.CallDetailsModel
import com.evtaza.connectworld.model.InviteCoHostModel
import com.evtaza.connectworld.model.LiveDetailModel
import com.evtaza.connectworld.model.PkInviteModel
import com.evtaza.connectworld.model.RealTimeCoHostUserModel
import com.evtaza.connectworld.model.RealTimePKUserModel
import com.evtaza.connectworld.model.RealtimeChatModel
import com.evtaza.connectworld.model.RealtimePKReqModel
import com.evtaza.connectworld.model.RealtimePremiumModel
import com.evtaza.connectworld.party.model.PartyMemberModel
import com.evtaza.connectworld.roomdb.dao.AppDao
import com.evtaza.connectworld.roomdb.db.AppDB
import com.evtaza.connectworld.roomdb.entitymodel.MutedUserEntity
import com.evtaza.connectworld.utility.DpUtils
import com.evtaza.connectworld.utils.CommonMethods
import com.evtaza.connectworld.utils.TimeUtils
import com.evtaza.connectworld.zego.service.base.ZegoBaseActivity
import com.evtaza.connectworld.zego.service.base.ZegoBaseFragment
import com.evtaza.connectworld.zego.view.listener.ZegoListener
import com.evtaza.zegoexpress.ExpressManager
import com.evtaza.zegoexpress.ZegoDeviceInfo
import com.evtaza.zegoexpress.ZegoParticipant
import com.faceunity.nama.FURenderer
import com.faceunity.nama.data.FaceBeautyData
import com.faceunity.nama.listener.FURendererListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.milky.app.R
import com.opensource.svgaplayer.SVGACallback
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.callback.IZegoRoomSetRoomExtraInfoCallback
import im.zego.zegoexpress.constants.ZegoPublisherState
import im.zego.zegoexpress.constants.ZegoRoomStateChangedReason
import im.zego.zegoexpress.constants.ZegoUpdateType
import im.zego.zegoexpress.entity.ZegoRoomExtraInfo
import im.zego.zegoexpress.entity.ZegoStream
import im.zego.zegoexpress.entity.ZegoUser
import jp.wasabeef.glide.transformations.BlurTransformation
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject as OrgJSONObject

/**
 * Host-side live screen. It tracks this host's co-hosts and, during a PK, the co-hosts of both
 * sides, driven by room extra-info updates.
 */
// Host side of a Zego live stream: incoming calls and PK invites, audience moderation,
// chat input, event-bus reactions and teardown.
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
    /**
     * True while a friend invite started by onInviteClick waits for the pkStartAPI reply.
     * getStartPKResult then takes the invite branch instead of listening on a random PK, and
     * pkIntiate sets it back to false before asking for a random PK.
     */
    private var isNewInvite = false
    /**
     * Whether the invite waiting in onInviteClick is a one-more round. It is passed on to
     * pkstatuslistener, insertRealtimePkInvite and startPkInviteTimer, where it shortens the
     * invite timeout from 20 ticks to 10.
     */
    private var isNewOneMoreInvite = false
    /**
     * Latest PK request read by pkReqListener with status accept. getServerTime reads host1, host2
     * and their details from it, so it must be assigned before the server-time reply arrives;
     * otherwise the lateinit read throws inside that method's try block and no timer starts.
     */
    lateinit var model: RealtimePKReqModel
    private var isHost = false
    /**
     * True while the face-detection countdown runs. startFaceDectionTimer sets it so a second
     * start is ignored, stopFaceDectionTimer clears it, and finish and onJoinSuccess stop the
     * timer only when it is set.
     */
    private var countDownTimerStart = false
    /**
     * Seconds counted by the face-detection countdown. The warning appears from 5 onward and shows
     * 60 minus this value, so at 5 it reads 55 secs. stopFaceDectionTimer sets it to -1, so after
     * a restart the first tick brings it to 0.
     */
    var second = 0
    /**
     * Set by the PK countdown once roughly 30 s of fight time have passed, and reset to false when
     * getMemberCount starts a PK. onPKConfirmClick ends the PK only when this is true; before that
     * it shows the 30 s toast.
     */
    var isPKManualEnd = false
    /**
     * The host's level string from preferences, read in init. The PK button opens the PK dialog
     * for user_type "2" with any level string other than exactly Lv0, Lv1 or Lv2.
     */
    lateinit var level: String

    /** Posted after an invite-timer tick that doesn't expire the invite; the Timer itself ticks. */
    var pkRunnable: Runnable = Runnable { }

    /**
     * Set when the screen was relaunched from a call with "restart"; the PK countdown clears it
     * once a PK has time left.
     */
    var isFromCall = false
    /**
     * True from onStart or onResume until onPause or onDestroy. Every dialog show here checks it,
     * so no fragment transaction is attempted while the activity is in the background.
     */
    private var isActivityStart = false
    /**
     * Set when the host accepts anything from the incoming list in onAcceptCall, and cleared when
     * the live node reports LIVE after a PK.
     */
    private var isInviteAccpted = false
    /**
     * True while a PK invite is outstanding, sent or received. onFriendsPKClickListener and
     * onRandomPKClickListener refuse to start another PK while it is set, and finish marks
     * lastInviteUser's invite through updateRealTimePkInvite if it is still true.
     */
    var isInvited = false
    /**
     * True after the chat list is scrolled upward. New chat rows then raise newMessageCount
     * instead of scrolling the list to the bottom.
     */
    private var isArrowVisble = false

    /**
     * Chat rows that arrived while the list was scrolled up. showNewMessageCount displays it, and
     * it returns to 0 when the user scrolls back down or taps the badge.
     */
    private var newMessageCount = 0
    /**
     * Set once the chat list enters SCROLL_STATE_SETTLING and not cleared here; only after that
     * does a downward scroll hide the new-message badge and reset the count.
     */
    private var isScrollIDLE = false


    /**
     * View binding inflated in onCreate; every view access goes through it, so nothing here may
     * touch views before onCreate assigns it.
     */
    lateinit var binding: ActivityHostLiveBinding
    /**
     * This host's live node (liveNodePath under the user id), set by getMemberCount; finish
     * removes memberValueEventListener from it.
     */
    lateinit var databaseReference: DatabaseReference
    /**
     * Created in onCreate before init, which points its parentLayout at globalWinLayout; the
     * lucky-win listener queues every win on it.
     */
    lateinit var globalWinNotifyManager: GlobalWinNotifyManager

    /**
     * Room database opened in init; myDao is taken from it right after.
     */
    lateinit var myDb: AppDB
    lateinit var myDao: AppDao

    /**
     * Taken from ExpressManager in init. When it is null the preview doesn't start and hostID is
     * not published. PK start, PK end and the no-co-host fallback read it with !!, so those paths
     * rely on it being set.
     */
    var localParticipant: ZegoParticipant? = null
    /**
     * Serialized with JSON.toJSONString as the room's coHost value. An empty map means no
     * co-hosts, and the code then falls back to pkHost or hostID.
     * Raw coHost map of the latest own-room update. Entries are removed by co-host user ID on
     * delete.
     */
    var mainCoHostList: HashMap<String, String> = HashMap()
    /**
     * Raw coHost map from the opponent host's pkHost extra info during a PK, replaced on each
     * opponent update.
     */
    var opponentCoHostList: HashMap<String, String> = HashMap()
    /**
     * Co-host models keyed by stream name: owning host id, then co-host id, then
     * CO_HOST_STREAM_SUFFIX. Both sides of a PK share this map. onRemoteSoundLevelUpdate looks up
     * sound levels by the same keys, so the key format must match the stream ids the engine
     * reports.
     */
    var coHostUserModelList: HashMap<String, InviteCoHostModel> = HashMap()
    /**
     * Backing list of coHostUserListAdapter. It holds this room's co-hosts in the order they were
     * added and is not sorted.
     */
    private var coHostUserModelsList: MutableList<InviteCoHostModel> = mutableListOf()
    /**
     * User ids recorded by onJoinSuccess for PK joins. When the PK ends, each one is removed from
     * the room and the list is cleared.
     */
    private var multipleLoginData: ArrayList<String> = arrayListOf()
    /**
     * The local user id after init, later replaced by any hostID value that arrives in a room
     * extra-info update.
     */
    private var hostID: String? = null
    private lateinit var chatDatabaseReference: DatabaseReference
    private lateinit var premiumDatabaseReference: DatabaseReference
    private lateinit var callDatabaseReference_V3: DatabaseReference
    private lateinit var callLogDatabaseReference_V3: DatabaseReference
    private lateinit var luckyDatabaseReference: DatabaseReference
    /**
     * The current user's profile, rebuilt from preferences each time the gift dialog or the host's
     * own profile dialog opens.
     */
    private lateinit var userBeanModel: AllUserModeV1.UsersBean
    /**
     * The lastCall fields are filled from the intent only on a "restart" launch and copied into
     * the type 13 last-call summary row.
     */
    private var lastCallUserName: String? = null
    private var lastCallUserProfile: String? = null
    private var lastCallDuration: String? = null
    private var lastCallDiamondSpent: String? = null
    private var lastCallReceivedGift: String? = null
    private var lastCallCards: String? =null

    /**
     * Rows shown by realtimeChatAdapter. init adds the Admin notice first and, on restart, the
     * last-call summary; the chat listener then appends each visible message.
     */
    private val realtimeChatList = ArrayList<RealtimeChatModel>()
    private var realtimeChatAdapter: RealtimeChatAdapter? = null
    // incoming calls and invites shown in the call list
    private val userCallList = ArrayList<CallDetailsModel>()
    /**
     * Adapter over userCallList, which mixes plain calls, PK invites and co-host invites; the
     * model flags ispkInvite and coHostInvite tell them apart.
     */
    private lateinit var callListAdapter: CallListAdapter
    private lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var bottomChatDialogFragment: BottomChatDialogFragment
    private lateinit var callDetailsModel: CallDetailsModel
    private lateinit var chatChildEventListener: ChildEventListener
    private lateinit var luckyChildEventListener: ChildEventListener
    /**
     * Status last read by one of the getFirebaseListener methods. It is shared between them, so it
     * holds whichever read finished last.
     */
    private var callStatus: String? = null
    /**
     * Built by getCallListener, attached in onPublisherStateUpdate, and detached in onAcceptCall
     * when a plain call is accepted.
     */
    private var callChildEventListener: ChildEventListener? = null
    private var callLogChildEventListener: ChildEventListener? = null


    // audience list
    private val audienceList = ArrayList<RealtimeChatModel>()
    private lateinit var audienceAdapter: AudienceAdapter
    /**
     * Audience rows keyed by user id, so a leave or a kick finds the exact object to remove from
     * audienceList.
     */
    private val hashMapAudienceList = HashMap<String, RealtimeChatModel>()

    //Premium List
    private val hashMapPremiumUser = HashMap<String, List<RealtimePremiumModel>>()
    private lateinit var premiumUserAdapter: PremiumUserAdapter
    /**
     * False for the first second after onCreate; join messages received in that second don't enter
     * premiumList.
     */
    private var isPremium = false
    /**
     * Users above Lv0 who joined after the first second, shown by premiumUserAdapter; onRemoveItem
     * clears the whole list.
     */
    private val premiumList = ArrayList<RealtimeChatModel>()
    /**
     * Premium users from the premium node, kept in step with hashMapNewPremiumList through the
     * snapshot key.
     */
    private val premiumUserList = ArrayList<RealtimePremiumModel>()
    /**
     * Maps each premium snapshot key to its model, so onChildRemoved can remove the matching
     * object from premiumUserList.
     */
    private val hashMapNewPremiumList = HashMap<String,RealtimePremiumModel>()
    var newPremiumValueEventListener: ChildEventListener? = null
    private lateinit var premiumAdapter: PremiumAdapter

    //PK Battle
    lateinit var pkReqDatabaseReference: DatabaseReference
    lateinit var liveSinglePKFragment: PkRequestDialogFragment
    lateinit var liveSinglePkMatchingFragment: LiveSinglePkMatchingFragment
    lateinit var pkCloseFragment: PkCloseDialogFragment
    /**
     * Shared slot for the PK request listener. pkIntiate first stores a one-shot lookup here, and
     * pkReqListener then replaces it with a listener on the pk id child. finish and the PK-end
     * paths remove whatever is stored.
     */
    var pkReqValueEventListener: ValueEventListener? = null
    lateinit var pkinitiateReqValueEventListener: ValueEventListener
    lateinit var pkInvitestatuslistener: ValueEventListener
    /**
     * Time in ms when the PK invite list listener was attached; the query starts at this pk_time,
     * so invites sent before it are skipped.
     */
    var pkCurrentTime = 0.0
    /**
     * Parsed coHost object of this room. broadcastPkHostInfoToAudiences nests it under coHost in
     * the pk_start info.
     */
    var maincoHostObject : JSONObject? = null
    /**
     * The pkHost info this room last sent or received. leaveLiveAsCoHost and onCoHostMute edit its
     * coHost field and republish it. It is lateinit, so reading it before the first PK start or
     * pkHost update throws.
     */
    lateinit var pkCoHostObj: JSONObject
    companion object{
        /**
         * PK end time in ms from the live node, shared by all instances and outliving any single
         * one; 0 when none is set. It is reset to 0 when the host returns to LIVE and on destroy.
         */
        var currentPkEndTime : Long = 0
        internal val TAG: String = ZegoHostLiveActivityNew::class.java.simpleName
        /**
         * The single PK ticker. showTimer cancels any previous one before starting a new one, and
         * stopPKServerTimer cancels and clears it.
         */
        var pkcountDownTimer: CountDownTimer? = null
    }


    /**
     * Invitee chosen in onInviteClick. getStartPKResult reads it with !! once the pk id arrives,
     * and pkIntiate clears it before a random PK.
     */
    private var newPKmodel: PkInviteModel? = null

    private lateinit var pkInviteChildEventListener: ChildEventListener
    /**
     * Timer behind the outgoing invite timeout; stopPkInviteTimer cancels it and resets pkTimer.
     */
    private var pkInviteTimer: Timer? = null
    private lateinit var pkInviteTimerTask: TimerTask
    lateinit var pkInviteDialogFragment: PkInviteDialogFragment
    /**
     * Only one received-invite detail listener is kept; firebasePkInviteLogMethod removes the
     * previous one before attaching a new one.
     */
    private var pkInviteDetailChildEventListener: ChildEventListener? = null
    private lateinit var pkInviteOneMoreDialog: PkInviteOneMoreDialogFragment
    /**
     * The current opponent as a PkInviteModel, built when getMemberCount starts a PK; the one-more
     * button invites this user again. It must be set before that button is tapped, and the button
     * is made visible only in the rest or punishment phase of a PK.
     */
    lateinit var pkInviteModelonemore: PkInviteModel

    private lateinit var subCoHostInviteChildEventListener: ChildEventListener
    private var subCoHostInviteDetailChildEventListener: ChildEventListener? = null
    private lateinit var coHostUserDialogFragment: CoHostUserDialogFragment
    private lateinit var coHostUserListAdapter: CoHostUserListAdapter
    private lateinit var leftHostPKCoHostAdapter: PkCoHostAdapter
    private lateinit var rightHostPKCoHostAdapter: PkCoHostAdapter

    //Left Host PK CoHost list
    private var leftHostPKCoHostUserList: MutableList<InviteCoHostModel> = mutableListOf()
    /**
     * The opponent's co-host seats in the PK view, padded with emptyPkCoHostSeat; backs
     * rightHostPKCoHostAdapter.
     */
    private var rightHostPKCoHostUserList: MutableList<InviteCoHostModel> = mutableListOf()

    /**
     * Placeholder seat with all fields empty. onPKCoHostUserClick ignores it because its userID is
     * empty. The same object is added many times to both PK seat lists.
     */
    var emptyPkCoHostSeat = InviteCoHostModel("", "", "", "")

//PK part
    private var currentOpponentUserStatus: String? = null
    /**
     * Opponent profile from the live node, set when getMemberCount starts a PK; onClick, finish,
     * pkResult and the countdown read it with !!.
     */
    var opponentUserDetail: LiveDetailModel.OpponentUserDetail? = null
    /**
     * True when this host is host1 of the PK request. Only host1 writes the outcome in pkResult,
     * and it decides the argument order of pkEndAPI and pkResultAPI.
     */
    var isPKHost1 = false
    /**
     * Created during construction, on the main thread's looper. The invite TimerTask posts each
     * tick here, so pkTimer and the Firebase write run on the main thread.
     */
    private val pkInviteHandler: Handler = Handler()
    /**
     * Ticks counted for the outgoing invite; compared with PK_CUT_TIMING (20), or with 10 for a
     * one-more invite.
     */
    var pkTimer = 0
    private val PK_CUT_TIMING = 20
    var memberValueEventListener: ValueEventListener? = null
    var dummy = 0
    private var countDownTimer: CountDownTimer? = null
    /**
     * Set when a one-more invite is accepted through onInviteAccept.
     */
    var isOneMoreAcccpt = false
    /**
     * User id last invited in onInviteClick. The invite timeout and finish mark that invite
     * through updateRealTimePkInvite.
     */
    var lastInviteUser: String? = null
    /**
     * False until a one-more round is accepted. It is cleared when the node's PK id matches
     * currentPK_id and again when the host returns to LIVE.
     */
    var isOneMoreAccept: Boolean? = false
    /**
     * When true, the next chat child is skipped once and the flag cleared. It starts false, so the
     * child that limitToLast(1) delivers first is shown too.
     */
    private var isChatFirst = false
    /**
     * Same one-time skip flag for the lucky-win listener; it also starts false, so the first
     * delivered win is processed.
     */
    private var isLuckyFirst = false
    /**
     * Y of giftControlLayout after the first layout, captured in onGlobalLayout. openGiftDialog
     * moves the control only while it sits at or below this value.
     */
    var giftControlY = 0f
    private var isPKTimerStart = false
    /**
     * Server time string of the last getServerTime reply, passed to showTimer; cleared to "" when
     * the PK ends.
     */
    var serverTime: String? = null
    /**
     * startAt value of the call list query. removeCallChildListener_V3 builds a query with the
     * same startAt to detach the listener.
     */
    var callCurrentTime = 0.0
    /**
     * startAt value of the co-host invite query, reused by removeSubCoHostInviteListChildListener.
     */
    var coHostCurrentTime = 0.0

    /// pkEnd
    private fun broadcastPkEndToAudiences() {
        // Clears this room's pkHost extra info by writing an empty value under this host's user
        // id.
        ExpressManager.Holder.INSTANCE.setRoomExtraInfo("pkHost", "", null, prefsHelper.getString("user_id"))
    }

    /// pkStart
    private fun broadcastPkHostInfoToAudiences(
        roomId: String,
        streamId: String,
        pkHostUserId: String,
        pkHostRoomId: String,
        isStart: Boolean
    ) {
        // With isStart true it switches to the PK layout: it publishes a pk_start pkHost info with
        // the opponent's ids and, when this room has co-hosts, their object. It then plays the
        // opponent's stream and moves the local preview into hostStreamView. With false it
        // publishes pk_end and, from its callback, restores the coHost or hostID key before the
        // preview returns to fullViewTexture.
        if (isStart) {
            if (liveSinglePkMatchingFragment.isAdded) {
                liveSinglePkMatchingFragment.dismiss()
            }
            binding.livePkLayout.pkStartLayout.visibility = View.GONE
            // pkCoHostObj keeps this very object, so later co-host edits in leaveLiveAsCoHost and
            // onCoHostMute republish pk_start with the same host ids.
            val infoObj = JSONObject()
            infoObj.put("type", "pk_start")
            infoObj.put("pkHostUserID", pkHostUserId)
            infoObj.put("pkHostRoomID", pkHostRoomId)
            // Without co-hosts the coHost key is left out entirely instead of being sent empty.
            if(mainCoHostList.size > 0){
                infoObj["coHost"] = maincoHostObject
            }
            pkCoHostObj = infoObj
            Log.e("Check_PK_CoHOST","infoObj ${infoObj.toJSONString()}")
            Log.e("Check_PK_CoHOST","pkCoHostObj start $pkCoHostObj")
            Log.e("Check_PK_CoHOST","hostuid $hostuid")
            // Written under this host's user id and the pkHost key; the result code is only
            // logged.
            ExpressManager.Holder.INSTANCE.updateRoomExtraInfo(prefsHelper.getString("user_id"),"pkHost",infoObj.toJSONString(),object : IZegoRoomSetRoomExtraInfoCallback{
                override fun onRoomSetRoomExtraInfoResult(errorCode: Int) {
                    Log.e("Check_PK_CoHOST","i $errorCode")

                }
            })

            val expressManager = ExpressManager.Holder.INSTANCE
            // getMemberCount passes the opponent host id as both pkHostUserId and pkHostRoomId,
            // and the local id as both roomId and streamId.
            expressManager.startPKPlay(
                roomId,
                binding.livePkLayout.opponentStreamView,
                streamId,
                pkHostUserId,
                pkHostRoomId
            )

            expressManager.setPreviewView(
                binding.livePkLayout.hostStreamView,
            )
            binding.singleLiveConstraint.visibility = View.GONE
            binding.livePkLayout.pkContainer.setVisibility(View.VISIBLE)

            if (liveSinglePKFragment != null && liveSinglePKFragment.isAdded) {
                liveSinglePKFragment.dismiss()
            }
        } else {
            // pk_end goes out through setRoomExtraInfo; the follow-up writes run in its callback,
            // so they happen only after the pkHost value has been replaced.
            val infoObj = JSONObject()

            infoObj.put("type", "pk_end")
            infoObj.put("pkHostUserID", pkHostUserId)
            infoObj.put("pkHostRoomID", pkHostRoomId)
            val expressManager = ExpressManager.Holder.INSTANCE
           expressManager.setRoomExtraInfo(
                "pkHost",
                infoObj.toJSONString()
                ,object : IZegoRoomSetRoomExtraInfoCallback{
                    override fun onRoomSetRoomExtraInfoResult(errorCode: Int) {
                        Log.e("Check_Pk", "PK_END errorcode $errorCode")
                        if(multipleLoginData.size > 0){
                            // Every entry is removed from the room, then the list is cleared.
                            multipleLoginData.forEach { ExpressManager.Holder.INSTANCE.removeUser(it) }
                            multipleLoginData.clear()
                        }
                        // After the PK the coHost key is republished if co-hosts remain. Otherwise
                        // the room falls back to the plain hostID key, which reads
                        // localParticipant with !!.
                        if(mainCoHostList.size > 0){
                            ExpressManager.Holder.INSTANCE.updateRoomExtraInfo(prefsHelper.getString("user_id"),"coHost",JSON.toJSONString(
                                mainCoHostList
                            )) { resultCode -> Log.d(TAG, "onRoomSetRoomExtraInfoResult: $resultCode") }
                        }else {
                            ExpressManager.Holder.INSTANCE.setRoomExtraInfo("hostID",localParticipant!!.userID,null,prefsHelper.getString("user_id"))
                        }

                    }
                }
                ,prefsHelper.getString("user_id")
            )
            // The UI and stream teardown below run at once; they don't wait for the callback.
            binding.livePkLayout.pkContainer.setVisibility(View.GONE)

            expressManager.stopPKPlay(
                pkHostUserId,
                pkHostRoomId
            )
            expressManager.setPreviewView(
                binding.fullViewTexture,
            )
            binding.singleLiveConstraint.visibility = View.VISIBLE
            binding.livePkLayout.pkStartLayout.visibility =View.VISIBLE
            binding.bottomLayout.visibility = View.VISIBLE
            // Clears the outstanding-invite flag so the PK buttons can start a new PK.
            isInvited = false
            if (pkCloseFragment != null && pkCloseFragment.isAdded) {
                pkCloseFragment.dismiss()
            }
            if (pkInviteOneMoreDialog != null && pkInviteOneMoreDialog.isAdded) {
                pkInviteOneMoreDialog.dismiss()
            }
            // The PK ticker is cancelled so no tick updates PK views after the layout has returned
            // to single live.
            stopPKServerTimer()
        }
    }

    /**
     * Wires the engine, beauty renderer, Firebase references, adapters and listeners, in an order
     * that matters. The recyclers and their adapters must exist before any listener can notify
     * them, and realTimChatListener and realTimeLuckyNotifyLisitener must build their listener
     * objects before the add calls attach them. onCreate calls it once, after
     * globalWinNotifyManager and giftDialogFragment exist.
     */
    private fun init() {
        val expressManager = ExpressManager.Holder.INSTANCE

        // liveMessageEditLayout, liveMessageEditText and liveSendBtn are inherited fields, filled
        // here from the message edit layout.
        liveMessageEditLayout = binding.messageEditLayout
        liveMessageEditText = liveMessageEditLayout.findViewById(R.id.live_message_text_view)
        liveSendBtn = liveMessageEditLayout.findViewById(R.id.live_message_send_btn)
        // With a local participant, the camera preview starts and fullViewTexture is bound to it.
        // setRenderToView also mutes the microphone when media volume is 0.
        localParticipant = expressManager.localParticipant
        if (localParticipant != null) {
            expressManager.startPreview()
            hostID = localParticipant!!.userID
            setRenderToView(localParticipant!!.userID, true,true)
        }
        // From here on the engine reports publisher state, room extra info and sound levels to
        // this activity.
        expressManager.expressListener = this
        // The FaceUnity renderer reports face tracking to onTrackStatusChanged through this
        // listener, and it is marked in use until finish releases it.
        val renderer = FURenderer.getInstance()
        renderer.rendererListener = this
        renderer.inUse = true
        onPrepare()


        val beautyParam = FaceBeautyData(0)
        binding.fuBeautyControl.bindData(beautyParam)
        // Chat and premium nodes are per host id, so this host reads only its own room's messages
        // and premium users.
        chatDatabaseReference =
            commonMethods.getDatabaseReference(AppConstants.REALTIME_CHAT_DB, prefsHelper.getString("user_id"))
        premiumDatabaseReference =
            commonMethods.getDatabaseReference(AppConstants.PREMIUM_USER_DB, prefsHelper.getString("user_id"))
        // The call list and call log are the call_list_v4 and calllog_detail_v4 children of
        // CALL_DB; listeners later go one level down under this user id.
        callDatabaseReference_V3 =
            commonMethods.getDatabaseReference(AppConstants.CALL_DB, "call_list_v4")
        callLogDatabaseReference_V3 =
            commonMethods.getDatabaseReference(AppConstants.CALL_DB, "calllog_detail_v4")
        luckyDatabaseReference = commonMethods.getDatabaseReference(AppConstants.LUCKY_NOTIFY_DB, AppConstants.LUCKY_NOTIFY_LIST)
        myDb = AppDB.getInstance(applicationContext)!!
        myDao = myDb.appDao()
        // pkInviteDatabaseReference holds the invite list, and pkInviteDetailDatabaseReference
        // reads detail nodes of invites sent to this host, under this host's id and then the
        // inviter's id.
        pkInviteDatabaseReference = commonMethods.getDatabaseReference(AppConstants.PK_INVITE_DB, "pk-invite-list")
        pkInviteDetailDatabaseReference =
            commonMethods.getDatabaseReference(AppConstants.PK_INVITE_DB, "pk-invite-details")

        // Same pk-invite-details child, used for invites this host sent: addPkInviteStateListener
        // reads it under the invitee's id and then this host's id.
        pkInviteStateDatabaseReference = commonMethods.getDatabaseReference(
            AppConstants.PK_INVITE_DB,
            "pk-invite-details"
        )
        // PK request root with an empty child path; its children are keyed by pk id and read by
        // pkIntiate and pkReqListener.
        pkReqDatabaseReference = commonMethods.getDatabaseReference(AppConstants.PK_REQUEST_DB, "")
        // Co-host invite list and detail nodes, read in the same list-then-detail pattern as the
        // PK invites.
        subInviteDatabaseReference =
            commonMethods.getDatabaseReference(AppConstants.SUB_COHOST_DB, "sub-cohost-invite-list")
        subInviteDetailDatabaseReference =
            commonMethods.getDatabaseReference(AppConstants.SUB_COHOST_DB, "sub-cohost-invite-details")

        //Demo
        subStatusDetailDatabaseReference =
            commonMethods.getDatabaseReference(AppConstants.SUB_COHOST_DB, "sub-cohost-invite-details")
        // The dialog fragments are created once here and reused; each show is guarded by isAdded,
        // isActivityStart and the fragment manager's state.
        liveSinglePKFragment = PkRequestDialogFragment()
        liveSinglePkMatchingFragment = LiveSinglePkMatchingFragment()
        pkCloseFragment = PkCloseDialogFragment()
        pkInviteDialogFragment = PkInviteDialogFragment()
        pkInviteOneMoreDialog = PkInviteOneMoreDialogFragment()
        level = prefsHelper.getString("level")
        bottomChatDialogFragment = BottomChatDialogFragment()
        // Lucky-win banners are drawn into globalWinLayout.
        globalWinNotifyManager.parentLayout = binding.globalWinLayout
        if (prefsHelper != null) {
            AppConstants.currency = prefsHelper.currency
        }
        binding.newMessageLayout.setNewMessage(this)
        // Recyclers are set up before the Firebase listeners are attached, because those listeners
        // notify these adapters.
        setUpChatRecycler()
        setUpCallRecycler()
        setUpAudienceRecycler()
        setUpPremierRecycler()
        setCoHostUserRecycler()
        // Starts the live-node listener that drives member count, blur state and the whole PK
        // lifecycle.
        getMemberCount(
            prefsHelper.getString("user_id")
        )
        realTimChatListener()
        realTimeLuckyNotifyLisitener()
        setPremiumUserListener()
        setUpPremiumUserRecycler()
        // These three calls only build listener objects; onPublisherStateUpdate attaches them once
        // publishing starts.
        getCallListener()
        getPkInviteListener()
        getSubCoHostListener()
        // Chat and lucky-win listeners are attached right away, starting from each node's last
        // child.
        addRealtimeChatChildListener(chatChildEventListener)
        addRealtimeNofifyChildListener(luckyChildEventListener)
        setLeftHostPKCoHostRecycler()
        setRightHostPKCoHostRecycler()
        // from decides between a fresh live and a return from a call; onPublisherStateUpdate reads
        // it again when publishing starts.
        from = intent.getStringExtra("intent_from")
        // The admin notice is the first row of each session's chat list.
        val introModel = RealtimeChatModel()
        introModel.setName("Admin")
        introModel.setType("Admin")
        introModel.setUser_id(prefsHelper.getString("user_id"))
        introModel.setMessage("Be Careful our AI System automatically ban if Content relating to violence, smoking, drugs or pornography is strictly prohibited. Administrators will be patrolling 24/7 and any users found with such content will be banned. Note : we don’t allow Personal information sharing.")
        realtimeChatList.add(introModel)
        // A "restart" launch adds a type "13" last-call summary built from the intent extras.
        // hostID is published only on the other branch, and only with a local participant.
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
            val isFreeCall = intent.getStringExtra("callservice")
            val isCardReceived = intent.getBooleanExtra("isCardRecieved", false)
            // The card flag is "1" only for a free call with a card received, for example
            // callservice "free" with isCardRecieved true; any other pair gives "0".
            chatModel.setLastCallCard(if (isFreeCall == "free" && isCardReceived) "1" else "0")
            realtimeChatList.add(chatModel)
            isFromCall = true
        }else if (localParticipant != null) {
            expressManager.setRoomExtraInfo("hostID",localParticipant!!.userID,null,prefsHelper.getString("user_id"))
        }
        // The blur overlay stays hidden until the live node reports BUSY or OFFLINE.
        binding.blurViewLayout.visibility = View.INVISIBLE
        // Blurred profile picture as the live background
        Glide.with(this).load(
                prefsHelper.getString("profile_picture"))
            .apply(RequestOptions.bitmapTransform(BlurTransformation(80, 3)))
            .into(binding.ivBlurLoading)
    }

    /**
     * Drops a co-host and republishes who is on stage: the remaining co-host map under coHost, or
     * during a PK the pkHost info without its coHost field, or hostID alone when nothing else
     * applies.
     */
    private fun leaveLiveAsCoHost(userId: String) {
        // Removing an id that isn't present changes nothing, so a second call for the same user
        // republishes the same state.
        mainCoHostList.remove(userId)
        if (mainCoHostList.size > 0) {
            val coHostJson = JSON.toJSONString(mainCoHostList)
            val hostUserId = prefsHelper.getString("user_id")
            ExpressManager.Holder.INSTANCE.updateRoomExtraInfo(hostUserId, "coHost", coHostJson) { errorCode ->
                Log.d(TAG, "onRoomSetRoomExtraInfoResult: $errorCode")
            }
        } else if ("pk" == mode) {
            // In pk mode with no co-hosts left, pkCoHostObj must already be set by a PK start or a
            // pkHost update; only coHost is removed, so the rest of the pk_start info is sent
            // unchanged.
            pkCoHostObj!!.remove("coHost")
            Log.e("Check_PK_COHOST", "pkCoHostObj " + pkCoHostObj!!.toJSONString())
            ExpressManager.Holder.INSTANCE.updateRoomExtraInfo(prefsHelper.getString("user_id"), "pkHost", pkCoHostObj!!.toJSONString(),
                object : IZegoRoomSetRoomExtraInfoCallback {
                    override fun onRoomSetRoomExtraInfoResult(errorCode: Int) {
                        Log.e("Check_PK_CoHOST", "i $errorCode")
                    }
                })
        } else {
            ExpressManager.Holder.INSTANCE.setRoomExtraInfo("hostID", localParticipant!!.userID, null, prefsHelper.getString("user_id"))
        }
    }

    /**
     * Opens the gift sheet when gifts are enabled and the activity is in the foreground, then
     * lifts the gift animation control above the sheet.
     */
    private fun openGiftDialog() {
        if (AppConstants.giftStatus == "enable") {
            if (!giftDialogFragment.isAdded && isActivityStart) {
                // A new GiftDialogFragment replaces the previous one on every open, with this
                // activity as its GiftSendListener and the current user's profile as sender.
                giftDialogFragment = GiftDialogFragment(this)
                userBeanModel = AllUserModeV1.UsersBean(prefsHelper.getString("user_id"),
                    prefsHelper.getString("name"), prefsHelper.getString("profile_picture"), prefsHelper.getString("age"),
                    prefsHelper.getString("level"), prefsHelper.getString("device_token"), prefsHelper.getString("call_rate"),
                    prefsHelper.getString("language"), prefsHelper.getString("location"), prefsHelper.getString("user_type"),
                    prefsHelper.getString("energy"))
                giftDialogFragment.setUserData(userBeanModel, true, true, ISPKVIEWING)
                if (!supportFragmentManager.isDestroyed && !giftDialogFragment.isVisible) {
                    giftDialogFragment.show(supportFragmentManager, "gift")
                }
            }
            // Move the gift control up when the chat list and it would overlap
            val height = binding.chatRecycler.layoutParams.height
            val chatHeight = DpUtils.dpToPx(Utils.getApp(), 50.0f) + height
            val maxHeight = DpUtils.dpToPx(Utils.getApp(), 450.0f)
            val y = binding.giftControlLayout.y
            // Shifts only when the chat is shorter than 450dp and the control sits at or below
            // giftControlY, its place after the first layout. It goes up by the 450dp the dialog
            // takes less chatHeight, and 200 px more: with the numbers above and y = 1500, the new
            // y is 1500 - (900 - 400) - 200 = 800. Moved up once, it stays until the next screen.
            if (chatHeight < maxHeight && y >= giftControlY) {
                binding.giftControlLayout.y = y - (maxHeight - chatHeight) - 200.0f
            }
        }
    }

    /**
     * Order matters: the binding comes before any view access, the previous-live cleanup before
     * init attaches new listeners, and init before initUI, setListener and the view-model
     * observers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHostLiveBinding.inflate(layoutInflater)
        hideStatusBar(false)
        setContentView(binding.rootView)
        // This global layout listener records the gift control's resting y once and then removes
        // itself in onGlobalLayout.
        binding.giftControlLayout.viewTreeObserver.addOnGlobalLayoutListener(this)

        // Global flags mark that the host is in a live; with isCallAtten false, leaving the screen
        // ends the live instead of keeping it BUSY.
        AppConstants.isInLive = true
        isLive = true
        isCallAtten = false
        userId = prefsHelper.getString("user_id")
        globalWinNotifyManager = GlobalWinNotifyManager()
        coHostUserDialogFragment = CoHostUserDialogFragment()

        // This user's old call list and call log entries are erased before the call listener
        // exists, so stale calls are not offered again.
        eraseData()
        // When the flag is set, this user's previous live, extra, user and PK/co-host invite nodes
        // are closed before a new session is set up.
        // Back from a call ("restart") the live goes on: only a fresh launch clears the previous one.
        AppConstants.clearPreviousLive = "restart" != intent.getStringExtra("intent_from")
        if (AppConstants.clearPreviousLive) {
            endLive(AppConstants.liveNodePath, prefsHelper.getString("user_id"), UserStatus.ONLINE.name, "", false)
            endLive(AppConstants.liveExtraNodePath, prefsHelper.getString("user_id"))
            endLive(AppConstants.liveUserNodePath, prefsHelper.getString("user_id"))

            endPKInvite(AppConstants.PK_INVITE_DB, "pk-invite-details", prefsHelper.getString("user_id"))
            endPKInvite(AppConstants.PK_INVITE_DB, "pk-invite-list", prefsHelper.getString("user_id"))
            endPKInvite(AppConstants.SUB_COHOST_DB, "sub-cohost-invite-list", prefsHelper.getString("user_id"))
            endPKInvite(AppConstants.SUB_COHOST_DB, "sub-cohost-invite-details", prefsHelper.getString("user_id"))
        }

        // isPremium turns true one second later; join messages in that first second don't enter
        // premiumList.
        Handler(Looper.getMainLooper()).postDelayed({ isPremium = true }, 1000)
        binding.singleLiveBottomLayout.setRole(LiveBottomButtonLayout.ROLE_HOST)
        binding.singleLiveBottomLayout.initView(this)
        binding.singleLiveBottomLayout.setLiveBottomButtonListener(this)
        // A GiftDialogFragment exists from the start, so openGiftDialog can check isAdded on it
        // before it is replaced.
        giftDialogFragment = GiftDialogFragment(this)
        // Screen width minus an 8dp margin
        mScreenWidth = DpUtils.getScreenSize(this)[0] - DpUtils.dpToPx(this, 8f)

        init()
        initUI()
        setListener()
        // Token and view-model observers come last, after every adapter and listener they can
        // touch has been created.
        getFirebaseToken()
        getViewModelData()

    }

    /**
     * Dispatches taps for the views registered in setListener. Branches that only hide a view put
     * it in goneView, and it is hidden once after the when.
     */
    override fun onClick(v: View) {
        var goneView: View? = null
        when (v.id) {
            32 -> {
                if (TextUtils.isEmpty(liveMessageEditText.text)) {
                    showShortToast("Empty Message are not sent")
                } else {
                    insertHostRealtimeChatFirebase(
                        prefsHelper.getString("user_id"),
                        prefsHelper.getString("name"),
                        "1",
                        liveMessageEditText.text.toString(),
                        "", isLive
                    )
                    liveMessageEditText.setText("")
                }
                inputMethodManager.hideSoftInputFromWindow(liveMessageEditText.windowToken, 0)
            }
            // The one-more button is greyed and disabled at once so it can't send a second invite;
            // pkstatuslistener re-enables it if the invite is missed.
            R.id.btn_onMore -> {
                binding.livePkLayout.oneMoreButton.isEnabled = false
                binding.livePkLayout.oneMoreButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more_gray)
                binding.livePkLayout.oneMoreButton.text = "Inviting"
                onInviteClick(pkInviteModelonemore, true)
            }
            R.id.fixNow -> updateLive(true, binding.fixNow)
            // The beauty panel closes first; onBackPressed then shows the exit dialog instead of
            // finishing directly.
            R.id.liveEndImg -> {
                updateBeautyView()
                onBackPressed()
            }
            R.id.live_bottom_btn_beauty -> {
                // The beauty button works as a toggle, and its selected state means the panel is
                // open.
                if (!binding.singleLiveBottomLayout.beautyButton.isSelected) {
                    binding.fuBeautyControl.visibility = View.VISIBLE
                    binding.fuBeautyControl.controlBinding.beautySeekBar.setIndicatorPopupEnabled(true)
                    binding.singleLiveBottomLayout.beautyButton.isSelected = true
                    binding.singleLiveBottomLayout.beautyButton.setTextColor(resources.getColor(R.color.lightBlue))
                } else {
                    updateBeautyView()
                }
            }
            // The gift tap is logged as a Firebase event before the beauty panel closes and the
            // dialog opens.
            R.id.live_bottom_btn_gift -> {
                setFirebaseEvent(prefsHelper.getString("user_id"), "event_gift_button")
                updateBeautyView()
                openGiftDialog()
            }
            R.id.live_coin_closeBtn -> {
                binding.singleLiveBottomLayout.coinButton.isSelected = false
                goneView = binding.coinLayout
            }
            // Collapsing the incoming list leaves the small header visible, so
            // live_showTxtConstraint can reopen it.
            R.id.live_incoming_closeBtn -> {
                binding.incomingLayout.liveShowTxtConstraint.visibility =
                    View.VISIBLE
                goneView = binding.incomingLayout.liveCallListConstraint
            }
            R.id.live_showTxtConstraint -> {
                binding.incomingLayout.liveShowTxtConstraint.visibility =
                    View.GONE
                binding.incomingLayout.liveCallListConstraint.visibility = View.VISIBLE
            }
            R.id.mVideoRightLayout -> {
                // Needs opponentUserDetail to be assigned first, because it is nullable and is
                // read with !!.
                showProfileLiveDialog(
                    this,
                    UsersBean(
                        opponentUserDetail!!.getUser_id(),
                        opponentUserDetail!!.getName(),
                        opponentUserDetail!!.getProfile_image(),
                        opponentUserDetail!!.getAge(),
                        opponentUserDetail!!.getLevel(),
                        opponentUserDetail!!.getDevice_token(),
                        opponentUserDetail!!.getCall_rate(),
                        opponentUserDetail!!.getLanguage(),
                        opponentUserDetail!!.getLocation(),
                        opponentUserDetail!!.getUser_type()
                    ),
                    false,
                    false,
                    opponentUserDetail!!.getEnergy(), opponentUserDetail!!.getEnergy(),
                    "status"
                )
            }
            // Tapping the member chip swaps it for the audience list; onTouch on the video, chat
            // or bottom area swaps it back.
            R.id.memberConstraint -> {
                binding.memberConstraint.visibility = View.GONE
                binding.audienceList.clAudienceList.visibility =
                    View.VISIBLE
            }
            // Only text with something besides blanks is sent, as a type "1" chat, after which the
            // editor hides and the icons return; blank input puts an error on onGoingChatEd
            // instead.
            R.id.onGoingChatSendBtn -> if (liveMessageEditText.text.toString().trim().length > 0) {
                insertHostRealtimeChatFirebase(
                    prefsHelper.getString("user_id"),
                    prefsHelper.getString("name"),
                    "1",
                    liveMessageEditText.text.toString(),
                    "", isLive
                )
                liveMessageEditText.setText("")

                binding.messageEditLayout.visibility =
                    View.GONE
                binding.iconConstraint.visibility = View.VISIBLE

            } else {
                binding.onGoingChatEd.error = "Please fill the field"
            }
            R.id.onGoingCoinBtn -> {
                if (binding.coinLayout.visibility == View.VISIBLE) {
                    goneView = binding.coinLayout
                } else {
                    binding.coinLayout.visibility = View.VISIBLE
                }
            }
            // isStateSaved is checked so show isn't called after onSaveInstanceState, where a
            // fragment transaction would throw.
            R.id.onLiveChat -> {
                if (!bottomChatDialogFragment.isAdded && isActivityStart) {
                    if (!supportFragmentManager.isStateSaved && !bottomChatDialogFragment.isVisible) {
                        bottomChatDialogFragment.show(supportFragmentManager, BottomChatDialogFragment.TAG)
                    }
                }
            }
            R.id.pkCloseConstraint -> {
                if (!pkCloseFragment.isAdded && isActivityStart) {
                    pkCloseFragment.listener = this
                    if (!supportFragmentManager.isStateSaved && !pkCloseFragment.isVisible) {
                        pkCloseFragment.show(supportFragmentManager, "zegohost")
                    }
                }
            }
            // Hosts with user_type "2" pass, unless the level string is exactly Lv0, Lv1 or Lv2;
            // the level is compared as a string, not parsed as a number.
            R.id.pk_invite_iv -> if (prefsHelper.getString("user_type") == "2"
                && level != "Lv0" && level != "Lv1" && level != "Lv2"
            ) {
                if (!liveSinglePKFragment.isAdded && isActivityStart) {
                    liveSinglePKFragment.listener = this
                    if (!supportFragmentManager.isStateSaved && !liveSinglePKFragment.isVisible) {
                        liveSinglePKFragment.show(supportFragmentManager, "ZegoHostLiveActivity")
                    }
                }
            } else {
                Toast.makeText(
                    this,
                    "You cannot open a PK room temporarily,because your level is lower than Lv3",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
        if (goneView != null) {
            goneView.visibility = View.GONE
        }
    }

    /**
     * Handles a tap on a chat row. With the report flag it opens the report dialog. Otherwise
     * another user's type "1" message opens that user's profile, and any other row opens the live
     * profile dialog for that row, with this host's own profile as viewer.
     */
    override fun onChatUserItemClick(model: RealtimeChatModel, isReport: Boolean) {
        if (!isReport) {
            if (model.getUser_id() != prefsHelper.getString("user_id") && model.getType() == "1") {
                showProfileLiveDialog(
                    this, UsersBean(
                        model.getUser_id(),
                        model.getName(),
                        model.getImage(),
                        null,
                        model.getLevel(),
                        null,
                        null,
                        null,
                        null,
                        model.getUser_type()
                    )
                    , true, false, model.getAvailable_diamonds(), model.getPurchased_diamonds(), "status"
                )
            } else {
                userBeanModel = UsersBean(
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
                // The tag lookup also skips showing when a LiveProfile dialog is already in the
                // fragment manager.
                if (!liveUserProfileDialog.isAdded &&  isActivityStart) {
                    liveUserProfileDialog.setProfileData(
                        model,
                        userBeanModel, this
                    )
                    if (!supportFragmentManager.isStateSaved && !liveUserProfileDialog.isVisible && supportFragmentManager.findFragmentByTag(
                            "LiveProfile"
                        ) == null
                    ) {
                        liveUserProfileDialog.show(supportFragmentManager, "LiveProfile")
                    }
                }
            }
        } else {
            if (!reportDialogFragment.isAdded && isActivityStart) {
                reportDialogFragment.listener = this

                if (!supportFragmentManager.isStateSaved && !reportDialogFragment.isVisible) {
                    reportDialogFragment.show(supportFragmentManager, "report")
                }
            }
        }
    }

    /**
     * Opens a fresh invite picker on its first tab unless an invite is still pending.
     */
    override fun onFriendsPKClickListener() {
        if (!isInvited) {
            if (!pkInviteDialogFragment.isAdded && isActivityStart) {
                // A new fragment each time, so isReinvite and selectedPosition start from their
                // defaults.
                pkInviteDialogFragment = PkInviteDialogFragment()
                pkInviteDialogFragment.listener = this
                pkInviteDialogFragment.isReinvite = false
                pkInviteDialogFragment.selectedPosition = 0
                if (!supportFragmentManager.isStateSaved && !pkInviteDialogFragment.isVisible) {
                    pkInviteDialogFragment.show(supportFragmentManager, "Zegohost")
                }
            }
        } else {
            Toast.makeText(this, "Please, Waiting for previous request", Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Random match: mode becomes pk, the matching dialog opens, and pkIntiate either joins a
     * waiting request or asks the server to create one. A pending invite blocks all of this.
     */
    override fun onRandomPKClickListener() {
        if (!isInvited) {
            mode = "pk"
            if (liveSinglePKFragment.isAdded) {
                liveSinglePKFragment.dismiss()
            }
            if (!liveSinglePkMatchingFragment.isAdded && isActivityStart) {
                liveSinglePkMatchingFragment.listener = this
                if (!supportFragmentManager.isStateSaved && !liveSinglePkMatchingFragment.isVisible) {
                    liveSinglePkMatchingFragment.show(supportFragmentManager, "ZegoHostLiveActivity")
                }
            }
            pkIntiate()
        } else {
            Toast.makeText(this, "Please, Waiting for previous request", Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Toggles a co-host's mute in the co-host map and republishes it. isMuted is the current
     * state, so true leads to unmute; hostStatus "true" records that the host forced the mute.
     */
    override fun onCoHostMute(coHostModel: InviteCoHostModel, isMuted: Boolean) {
        if (mainCoHostList.size > 0) {
            Log.d("Check_mute", "" + mainCoHostList[coHostModel.userID])

            // coHostModel.userID must be a key of mainCoHostList, because the parsed entry is
            // written to without a null check.
            val gameObject =
                JSON.parseObject(mainCoHostList[coHostModel.userID])
            if (isMuted) {
                gameObject[AppConstants.CO_HOST_AUDIO_STATUS] = "unmute"
                gameObject[AppConstants.CO_HOST_HOST_STATUS] = "false"
            } else {
                gameObject[AppConstants.CO_HOST_AUDIO_STATUS] = "mute"
                gameObject[AppConstants.CO_HOST_HOST_STATUS] = "true"
            }
            mainCoHostList[coHostModel.userID] = JSON.toJSONString(gameObject)
            Log.d("Check_mute", "" + mainCoHostList[coHostModel.userID])
            val userId = prefsHelper.getString("user_id")
            // In pk mode the whole pkHost object is republished, with the updated map nested as a
            // string under coHost, so the opponent's side sees the change too.
            var key = "coHost"
            var valueObject: String
            if ("pk" == mode) {
                pkCoHostObj.put("coHost", JSON.toJSONString(mainCoHostList))
                valueObject = JSON.toJSONString(pkCoHostObj)
                key = "pkHost"
            } else {
                valueObject = JSON.toJSONString(mainCoHostList)
            }
            ExpressManager.Holder.INSTANCE.updateRoomExtraInfo(
                userId, key, valueObject
            ) { result ->
                Log.d(TAG, "onRoomSetRoomExtraInfoResult: " + result)
                // Rows change only after the room accepts the write with result 0; the payload
                // strings let the adapters redraw just the mic state of that row.
                if (result == 0) {
                    // Keys in coHostUserModelList are the host id, then the co-host id, then
                    // CO_HOST_STREAM_SUFFIX, for example "10" + "25" + suffix.
                    val stream: String = prefsHelper.getString("user_id") + coHostModel.userID + AppConstants.CO_HOST_STREAM_SUFFIX
                    val pos: Int
                    val payload: String
                    if (coHostUserModelList.containsKey(stream)) {
                        if (isMuted) {
                            coHostUserModelList[stream]!!.audioStatus = "unmute"
                            pos = coHostUserListAdapter.getItemPosition(coHostUserModelList[stream])
                            payload = "cohost_unmute"
                        } else {
                            coHostUserModelList[stream]!!.audioStatus = "mute"
                            pos = coHostUserListAdapter.getItemPosition(coHostUserModelList[stream])
                            payload = "cohost_mute"
                        }
                        coHostUserListAdapter.notifyItemChanged(pos, payload)
                        rightHostPKCoHostAdapter.notifyItemChanged(
                            rightHostPKCoHostAdapter.getItemPosition(coHostUserModelList[stream]),
                            payload
                        )
                        leftHostPKCoHostAdapter.notifyItemChanged(
                            leftHostPKCoHostAdapter.getItemPosition(coHostUserModelList[stream]),
                            payload
                        )
                    }
                }
            }
        }
    }

    /**
     * Opens the co-host dialog for the tapped row unless it is already added; the dialog reports
     * back through this activity.
     */
    override fun onCoHostProfile(coHostModel: InviteCoHostModel) {
        if (!coHostUserDialogFragment.isAdded) {
            coHostUserDialogFragment.coHostModel =
                coHostModel
            coHostUserDialogFragment.listener = this
            coHostUserDialogFragment.show(
                supportFragmentManager,
                CoHostUserDialogFragment.TAG
            )
        }
    }

    /**
     * Only real seats on this host's side open the dialog: placeholder seats have an empty userID,
     * and opponent seats are not in leftHostPKCoHostUserList.
     */
    override fun onPKCoHostUserClick(coHostModel: InviteCoHostModel) {
        if ("" != coHostModel.userID) {
            if (leftHostPKCoHostUserList.contains(coHostModel)) {
                if (!coHostUserDialogFragment.isAdded) {
                    coHostUserDialogFragment.coHostModel =
                        coHostModel
                    coHostUserDialogFragment.listener = this
                    coHostUserDialogFragment.show(
                        supportFragmentManager,
                        CoHostUserDialogFragment.TAG
                    )
                }
            }
        }
    }

    /**
     * Builds a chat model from the profile bean and diamonds, so the level dialog gets the same
     * fields it gets from a chat row.
     */
    override fun onProfileDialogLevelClick(
        bean: UsersBean, availableDiamonds: String, purchasedDiamonds: String,
    ) {
        if (!levelDialogFragment.isAdded && isActivityStart) {
            val model = RealtimeChatModel()
            model.setName(bean.getName())
            model.setLevel(bean.getLevel())
            model.setUser_type(bean.getUser_type())
            model.setUser_id(bean.getUser_id())
            model.setAvailable_diamonds(availableDiamonds)
            model.setPurchased_diamonds(purchasedDiamonds)

            levelDialogFragment.chatModel = model
            levelDialogFragment.listener = this

            if (!supportFragmentManager.isStateSaved && !levelDialogFragment.isVisible) {
                levelDialogFragment.show(supportFragmentManager, "Level")
            }
        }
    }

    override fun onProfileDialogReportClick() {
        if (!reportDialogFragment.isAdded && isActivityStart) {
            reportDialogFragment.listener = this

            if (!supportFragmentManager.isStateSaved && !reportDialogFragment.isVisible) {
                reportDialogFragment.show(supportFragmentManager, "Report")
            }
        }
    }

    override fun onReportClick() {
        if (!reportDialogFragment.isAdded && isActivityStart) {
            reportDialogFragment.listener = this
            if (!supportFragmentManager.isStateSaved && !reportDialogFragment.isVisible) {
                reportDialogFragment.show(supportFragmentManager, "Report")
            }
        }
    }

    override fun onLevelClick(chatModel: RealtimeChatModel) {
        if (!levelDialogFragment.isAdded && isActivityStart) {
            levelDialogFragment.chatModel =
                chatModel
            levelDialogFragment.listener = this
            if (!supportFragmentManager.isStateSaved && !levelDialogFragment.isVisible) {
                levelDialogFragment.show(supportFragmentManager, "Level")
            }
        }
    }

    // Applies the co-host and PK host changes carried in the room's extra info.
    override fun onRoomExtraInfoUpdate(
        roomID: String?,
        roomExtraInfoList: java.util.ArrayList<ZegoRoomExtraInfo>?
    ) {
        // Each extra-info value is a JSON object, and its keys choose the branch: hostID updates
        // hostID, coHost rebuilds this room's co-host seats, and pkHost handles this room's or the
        // opponent's co-hosts during a PK. A null list throws at the !! below.
        Log.e("Check_Moorthy", "roomID $roomID")
        for (extraVal in roomExtraInfoList!!) {
            val extraObj = JSON.parseObject(extraVal.value)
            // Destructuring an entry of the parsed object takes its key, so currentKey is the key
            // name.
            for((currentKey) in  extraObj ){
                if ("hostID" == currentKey){
                    hostID  = extraObj.get(currentKey) as String?
                } else if ("coHost" == currentKey) {
                    binding.coHostUserRecycler.setVisibility(View.VISIBLE)
                    // Only updates for this host's own room change mainCoHostList; a coHost update
                    // from another room only makes the recycler visible.
                    if (roomID ==  prefsHelper.getStringOrDefault("user_id","")) {

                        val coHostObject = JSON.parseObject(extraObj.getString("coHost"))
                        maincoHostObject = coHostObject
                        // mainCoHostList is replaced by the incoming map, so it mirrors the last
                        // published state; each value is one co-host's JSON string.
                        mainCoHostList = Gson().fromJson(
                            coHostObject.toString(),
                            HashMap::class.java
                        ) as HashMap<String, String>
                        // The loop runs over a copy because the delete branch removes entries from
                        // mainCoHostList while it iterates.
                        val hostList: HashMap<String, String> = HashMap()
                        hostList.putAll(mainCoHostList)
                        for ((key, value) in hostList) {
                            val extraValObj = JSON.parseObject(
                                coHostObject.getString(
                                    key
                                )
                            )
                            Log.e("Check_Mute", "onRoomExtraInfoUpdate extraValue : $extraValObj")
                            val coHostUserID = extraValObj.getString(AppConstants.CO_HOST_USER_ID)
                            val coHostUserName = extraValObj.getString(AppConstants.CO_HOST_USER_NAME)
                            val coHostUserAvatar = extraValObj.getString(AppConstants.CO_HOST_USER_AVATAR)
                            val coHostUserStatus = extraValObj.getString(AppConstants.CO_HOST_USER_STATUS)
                            val coHostUserType = extraValObj.getString(AppConstants.CO_HOST_USER_TYPE)

                            Log.e(
                                "Check_Mute",
                                "onRoomExtraInfoUpdate coHostID : $coHostUserID coHostUserName : $coHostUserName Status : $coHostUserStatus hostId : $hostuid"
                            )

                            // Example: own id "10" and co-host "25" give "10" + "25" + suffix; the
                            // same key indexes coHostUserModelList and the sound-level map.
                            var stream =
                                prefsHelper.getStringOrDefault("user_id", "") + coHostUserID + AppConstants.CO_HOST_STREAM_SUFFIX

                            // An add for an unknown stream creates the seat. An add for a known
                            // stream is treated as a status update and reads the audio field
                            // instead.
                            if ("add" == coHostUserStatus) {
                                if (coHostUserModelList[stream] == null) {
                                    val inviteCoHostMdl = InviteCoHostModel(
                                        coHostUserID,
                                        coHostUserName,
                                        coHostUserAvatar,
                                        coHostUserType
                                    )
                                    coHostUserModelsList.add(inviteCoHostMdl)
                                    Log.e("Check_Mute", " stream $stream")
                                    coHostUserModelList.put(stream, inviteCoHostMdl)



                                    // Seats are sorted by userID as strings in descending order,
                                    // since the comparator compares model1 with model. For example
                                    // "9" sorts before "10", and placeholders with an empty userID
                                    // sort last.
                                    leftHostPKCoHostUserList.add(inviteCoHostMdl)
                                    Collections.sort(
                                        leftHostPKCoHostUserList,
                                        object : Comparator<InviteCoHostModel?> {
                                            override fun compare(
                                                model: InviteCoHostModel?,
                                                model1: InviteCoHostModel?
                                            ): Int {
                                                return model1!!.userID.toString().compareTo(model!!.userID!!)
                                            }
                                        })
                                    setNotifyLeftHostPKCoHost()

                                    setNotifyCoHostUser()

                                    // Starts playing the new co-host's stream in this room.
                                    ExpressManager.Holder.INSTANCE.addCoHost(
                                        prefsHelper.getString(
                                            "user_id"
                                        ), null, prefsHelper.getString(
                                            "user_id"
                                        ), coHostUserID
                                    )
                                } else {
                                    var coHostAudioStatus = extraValObj.getString(AppConstants.CO_HOST_AUDIO_STATUS)
                                    Log.e("Check_Mute", " coHostAudioStatus $coHostAudioStatus")
                                    // enableMic(true) runs for every unmute entry, while the mute
                                    // branch disables the mic only when the entry names this user.
                                    if ("unmute" == coHostAudioStatus) {
                                        coHostUserModelList[stream]!!.audioStatus = "unmute"
                                        coHostUserModelList[stream]!!.isHostMute = false
                                        ExpressManager.Holder.INSTANCE.enableMic(true)


                                        coHostUserListAdapter.notifyItemChanged(coHostUserListAdapter.getItemPosition(coHostUserModelList[stream]!!), "cohost_unmute")
                                        leftHostPKCoHostAdapter.notifyItemChanged(leftHostPKCoHostAdapter.getItemPosition(coHostUserModelList[stream]!!), "cohost_unmute")
                                    } else if ("mute" == coHostAudioStatus) {
                                        coHostUserModelList[stream]!!.audioStatus = "mute"
                                        // isHostMute marks a mute the host set, read from
                                        // hostStatus "true", as opposed to one the co-host set.
                                        if (prefsHelper.getString("user_id") == coHostUserID) {
                                            ExpressManager.Holder.INSTANCE.enableMic(false)
                                            val hostStatus = extraValObj.getString(AppConstants.CO_HOST_HOST_STATUS)
                                            if ("true" == hostStatus) {
                                                coHostUserModelList[stream]!!.isHostMute = true
                                            }
                                        }
                                        coHostUserListAdapter.notifyItemChanged(coHostUserListAdapter.getItemPosition(coHostUserModelList[stream]!!), "cohost_mute")
                                        leftHostPKCoHostAdapter.notifyItemChanged(leftHostPKCoHostAdapter.getItemPosition(coHostUserModelList[stream]!!), "cohost_mute")
                                    }
                                }
                            } else if ("delete" == coHostUserStatus) {
                                if (coHostUserModelList[stream] != null) {
                                    if (leftHostPKCoHostUserList.size > 0) {
                                        leftHostPKCoHostUserList.remove(coHostUserModelList[stream]!!)
                                        setNotifyLeftHostPKCoHost()
                                    }
                                    // emptyPkCoHostSeat is appended after every delete of a known
                                    // stream, even when the list was empty beforehand.
                                    leftHostPKCoHostUserList.add(emptyPkCoHostSeat)
                                    if (coHostUserModelsList.size > 0) {
                                        coHostUserModelsList.remove(coHostUserModelList[stream]!!)
                                    }
                                    if (coHostUserModelList.size > 0) {
                                        coHostUserModelList.remove(stream)
                                    }
                                    if (mainCoHostList.size > 0) {
                                        mainCoHostList.remove(coHostUserID)
                                    }
                                }
                                // The adapter refresh, removeCoHost and the republish run even
                                // when the stream was never known.
                                setNotifyCoHostUser()


                                ExpressManager.Holder.INSTANCE.removeCoHost(coHostUserID ,prefsHelper.getString("user_id"))

                                // leaveLiveAsCoHost republishes the map, and when the last co-host
                                // has gone it falls back to pkHost or hostID.
                                leaveLiveAsCoHost(coHostUserID)
                            }

                            Log.e("Check_CoHostData", "onRoomExtraInfoUpdate coHostID : $coHostUserID coHostUserName : $coHostUserName Status : $coHostUserStatus")
                        }
                    }
                }  else if ("pkHost" == currentKey) {
                    // Read the PK host details and the co-hosts listed under it.
                    val pkHostObj = JSON.parseObject(extraObj.getString("pkHost"))
                    // coHost inside pkHost is itself a JSON string, so it is parsed again; it is
                    // absent when the host had no co-hosts at PK start, and then pkCoHostObj is
                    // null.
                    val pkCoHostObj = JSON.parseObject(
                        pkHostObj.getString("coHost")
                    )
                    // During a PK the single-live co-host list is hidden; the left and right
                    // recyclers show the PK seats instead.
                    if ("pk_start" == pkHostObj.getString("type")) {
                        binding.coHostUserRecycler.setVisibility(View.GONE)
                    }
                    if (roomID ==  prefsHelper.getStringOrDefault("user_id","")) {


                        // Keeps the received pkHost object so later co-host edits republish it
                        // unchanged apart from coHost.
                        this.pkCoHostObj = pkHostObj
                        Log.e("Check_PK_COHOST", "pkCoHostObj if" + this.pkCoHostObj.toJSONString())
                        maincoHostObject = pkCoHostObj
                        if (pkCoHostObj != null) {
                            mainCoHostList = Gson().fromJson(
                                pkHostObj.getString("coHost"),
                                HashMap::class.java
                            ) as HashMap<String, String>
                            Log.e("Check_moorthy", "opponentCoHostList " + mainCoHostList.size)
                            val hostList: HashMap<String, String> = HashMap()
                            hostList.putAll(mainCoHostList)
                            for ((key, value) in hostList) {
                                Log.e("Check_moorthy", "key1 $key")

                                val coHostUserDetail = JSON.parseObject(
                                    pkCoHostObj.getString(
                                        key
                                    )
                                )
                                Log.e("CustomComLog", "onRoomExtraInfoUpdate extraValue : $coHostUserDetail")
                                val coHostUserID = coHostUserDetail.getString(AppConstants.CO_HOST_USER_ID)
                                val coHostUserName = coHostUserDetail.getString(AppConstants.CO_HOST_USER_NAME)
                                val coHostUserAvatar = coHostUserDetail.getString(AppConstants.CO_HOST_USER_AVATAR)
                                val coHostUserStatus = coHostUserDetail.getString(AppConstants.CO_HOST_USER_STATUS)
                                val coHostUserType = coHostUserDetail.getString(AppConstants.CO_HOST_USER_TYPE)
                                Log.e("Check_CoHostData", "onRoomExtraInfoUpdate coHostID : $coHostUserID coHostUserName : $coHostUserName Status : $coHostUserStatus hostId : $hostuid")

                                var stream =
                                    prefsHelper.getStringOrDefault("user_id", "") + coHostUserID + AppConstants.CO_HOST_STREAM_SUFFIX

                                if ("add" == coHostUserStatus) {
                                    if (coHostUserModelList[stream] == null) {
                                        val inviteCoHostMdl = InviteCoHostModel(
                                            coHostUserID,
                                            coHostUserName,
                                            coHostUserAvatar,
                                            coHostUserType
                                        )
                                        coHostUserModelsList.add(inviteCoHostMdl)
                                        Log.e("Check_Sound", " stream $stream")
                                        coHostUserModelList.put(stream, inviteCoHostMdl)


                                        leftHostPKCoHostUserList.add(inviteCoHostMdl)
                                        Collections.sort(
                                            leftHostPKCoHostUserList,
                                            object : Comparator<InviteCoHostModel?> {
                                                override fun compare(
                                                    model: InviteCoHostModel?,
                                                    model1: InviteCoHostModel?
                                                ): Int {
                                                    return model1!!.userID.toString().compareTo(model!!.userID!!)
                                                }
                                            })
                                        setNotifyLeftHostPKCoHost()
                                    } else {
                                        val coHostAudioStatus = coHostUserDetail.getString(AppConstants.CO_HOST_AUDIO_STATUS)
                                        if ("unmute" == coHostAudioStatus) {
                                            coHostUserModelList[stream]!!.audioStatus = "unmute"
                                            coHostUserModelList[stream]!!.isHostMute = false
                                            ExpressManager.Holder.INSTANCE.enableMic(true)


                                            coHostUserListAdapter.notifyItemChanged(coHostUserListAdapter.getItemPosition(coHostUserModelList[stream]!!), "cohost_unmute")
                                            leftHostPKCoHostAdapter.notifyItemChanged(leftHostPKCoHostAdapter.getItemPosition(coHostUserModelList[stream]!!), "cohost_unmute")
                                        } else if ("mute" == coHostAudioStatus) {
                                            coHostUserModelList[stream]!!.audioStatus = "mute"
                                            if (prefsHelper.getString("user_id") == coHostUserID) {
                                                ExpressManager.Holder.INSTANCE.enableMic(false)
                                                val hostStatus =
                                                    coHostUserDetail.getString(AppConstants.CO_HOST_HOST_STATUS)
                                                if ("true" == hostStatus) {
                                                    coHostUserModelList[stream]!!.isHostMute = true
                                                }
                                            }
                                            coHostUserListAdapter.notifyItemChanged(coHostUserListAdapter.getItemPosition(coHostUserModelList[stream]!!), "cohost_mute")
                                            leftHostPKCoHostAdapter.notifyItemChanged(leftHostPKCoHostAdapter.getItemPosition(coHostUserModelList[stream]!!), "cohost_mute")
                                        }
                                    }
                                    // Unlike the coHost branch, the refresh and addCoHost run on
                                    // every add entry here, including audio updates for a seat
                                    // already known.
                                    setNotifyCoHostUser()
                                    ExpressManager.Holder.INSTANCE.addCoHost(
                                        prefsHelper.getString(
                                            "user_id"
                                        ), null, prefsHelper.getString(
                                            "user_id"
                                        ), coHostUserID
                                    )
                                } else if ("delete" == coHostUserStatus) {
                                    if (coHostUserModelList[stream] != null) {
                                        if (leftHostPKCoHostUserList.size > 0) {
                                            leftHostPKCoHostUserList.remove(coHostUserModelList[stream]!!)
                                            setNotifyLeftHostPKCoHost()
                                            // Here emptyPkCoHostSeat is appended only when the list
                                            // held entries, so the removed slot is refilled.
                                            leftHostPKCoHostUserList.add(emptyPkCoHostSeat)
                                        }
                                        if (coHostUserModelsList.size > 0) {
                                            coHostUserModelsList.remove(coHostUserModelList[stream]!!)
                                        }
                                        if (coHostUserModelList.size > 0) {
                                            coHostUserModelList.remove(stream)
                                        }
                                        if (mainCoHostList.size > 0) {
                                            mainCoHostList.remove(coHostUserID)
                                        }
                                    }
                                    setNotifyCoHostUser()

                                    ExpressManager.Holder.INSTANCE.removeCoHost(coHostUserID, prefsHelper.getString("user_id"))

                                    leaveLiveAsCoHost(coHostUserID)
                                }

                                Log.e("Check_CoHostData", "onRoomExtraInfoUpdate coHostID : $coHostUserID coHostUserName : $coHostUserName Status : $coHostUserStatus")

                            }
                        }

                    } else if ((roomID == opponentUserDetail!!.getUser_id())) {
                        if (pkCoHostObj != null) {
                            opponentCoHostList = Gson().fromJson(
                                pkHostObj.getString("coHost"),
                                HashMap::class.java
                            ) as HashMap<String, String>
                            Log.e("Check_Cohost_oppo", "opponentCoHostList " + opponentCoHostList.size)
                            Log.e("Check_Cohost_oppo", "opponentCoHostList " + opponentCoHostList)
                            val hostList: HashMap<String, String> = HashMap()
                            hostList.putAll(opponentCoHostList)
                            for ((key, value) in hostList) {
                                Log.e("Check_moorthy", "key1 $key")

                                val coHostUserDetail = JSON.parseObject(
                                    pkCoHostObj.getString(
                                        key
                                    )
                                )
                                Log.e("Check_Cohost_oppo", "onRoomExtraInfoUpdate extraValue : $coHostUserDetail")
                                val coHostUserID = coHostUserDetail.getString(AppConstants.CO_HOST_USER_ID)
                                val coHostUserName = coHostUserDetail.getString(AppConstants.CO_HOST_USER_NAME)
                                val coHostUserAvatar = coHostUserDetail.getString(AppConstants.CO_HOST_USER_AVATAR)
                                val coHostUserStatus = coHostUserDetail.getString(AppConstants.CO_HOST_USER_STATUS)
                                val coHostUserType = coHostUserDetail.getString(AppConstants.CO_HOST_USER_TYPE)
                                Log.e("Check_Cohost_oppo", "onRoomExtraInfoUpdate coHostID : $coHostUserID coHostUserName : $coHostUserName Status : $coHostUserStatus hostId : $hostuid")

                                var stream =
                                    opponentUserDetail!!.getUser_id() + coHostUserID + AppConstants.CO_HOST_STREAM_SUFFIX
                                if ("add" == coHostUserStatus) {
                                    if (coHostUserModelList[stream] == null) {
                                        val inviteCoHostMdl = InviteCoHostModel(
                                            coHostUserID,
                                            coHostUserName,
                                            coHostUserAvatar,
                                            coHostUserType
                                        )
                                        Log.e("Check_Cohost_oppo", " stream $stream")
                                        coHostUserModelList.put(stream, inviteCoHostMdl)


                                        // Opponent seats go only into rightHostPKCoHostUserList
                                        // and never into this room's co-host list.
                                        rightHostPKCoHostUserList.add(inviteCoHostMdl)
                                        Collections.sort(
                                            rightHostPKCoHostUserList,
                                            object : Comparator<InviteCoHostModel?> {
                                                override fun compare(
                                                    model: InviteCoHostModel?,
                                                    model1: InviteCoHostModel?
                                                ): Int {
                                                    return model1!!.userID.toString().compareTo(model!!.userID!!)
                                                }
                                            })
                                        setNotifyRightHostPKCoHost()
                                    } else {
                                        val coHostAudioStatus = coHostUserDetail.getString(AppConstants.CO_HOST_AUDIO_STATUS)
                                        if ("unmute" == coHostAudioStatus) {
                                            coHostUserModelList[stream]!!.audioStatus = "unmute"
                                            coHostUserModelList[stream]!!.isHostMute = false
                                            ExpressManager.Holder.INSTANCE.enableMic(true)


                                            rightHostPKCoHostAdapter.notifyItemChanged(
                                                rightHostPKCoHostAdapter.getItemPosition(coHostUserModelList[stream]!!),
                                                "cohost_unmute"
                                            )
                                        } else if ("mute" == coHostAudioStatus) {
                                            coHostUserModelList[stream]!!.audioStatus = "mute"
                                            if (prefsHelper.getString("user_id") == coHostUserID) {
                                                ExpressManager.Holder.INSTANCE.enableMic(false)
                                                val hostStatus =
                                                    coHostUserDetail.getString(AppConstants.CO_HOST_HOST_STATUS)
                                                if ("true" == hostStatus) {
                                                    coHostUserModelList[stream]!!.isHostMute = true
                                                }
                                            }
                                            rightHostPKCoHostAdapter.notifyItemChanged(
                                                rightHostPKCoHostAdapter.getItemPosition(coHostUserModelList[stream]!!),
                                                "cohost_mute"
                                            )
                                        }
                                    }


                                    // addOpponentCoHost runs for every add entry, playing the
                                    // co-host's stream from the opponent's room.
                                    ExpressManager.Holder.INSTANCE.addOpponentCoHost(prefsHelper.getString("user_id"),null, prefsHelper.getString("user_id"), opponentUserDetail!!.getUser_id(), coHostUserID)

                                } else if ("delete" == coHostUserStatus) {
                                    Log.e("Check_Cohost_oppo", "coHostUserStatus $coHostUserStatus")
                                    Log.e(
                                        "Check_Cohost_oppo",
                                        "coHostUserModelList.get(stream) " + coHostUserModelList[stream].toString()
                                    )
                                    Log.e(
                                        "Check_Cohost_oppo",
                                        "coHostUserModelList.get(stream) " + coHostUserModelList[stream].toString()
                                    )
                                    if (coHostUserModelList[stream] != null) {
                                        if (rightHostPKCoHostUserList.size > 0) {
                                            rightHostPKCoHostUserList.remove(coHostUserModelList[stream]!!)
                                            setNotifyRightHostPKCoHost()
                                            rightHostPKCoHostUserList.add(emptyPkCoHostSeat)
                                        }
                                        if (coHostUserModelsList.size > 0) {
                                            coHostUserModelsList.remove(coHostUserModelList[stream]!!)
                                        }
                                        if (coHostUserModelList.size > 0) {
                                            coHostUserModelList.remove(stream)
                                        }
                                        if (mainCoHostList.size > 0) {
                                            mainCoHostList.remove(coHostUserID)
                                        }
                                    }
                                    setNotifyCoHostUser()

                                    // removeCoHost gets the opponent's id here instead of this
                                    // host's.
                                    ExpressManager.Holder.INSTANCE.removeCoHost(coHostUserID, opponentUserDetail!!.getUser_id())
                                }

                                Log.e("Check_CoHostData", "onRoomExtraInfoUpdate coHostID : $coHostUserID coHostUserName : $coHostUserName Status : $coHostUserStatus")
                            }
                        }
                    }
                    Log.e("Check_Moorthy", "extraObjval $pkHostObj")
                }
            }
        }
    }

    /**
     * Binds fullViewTexture to the local preview when isHostID is true, or to the remote stream
     * named by roomID otherwise; nothing happens when isReg is false or roomID is empty. A media
     * volume of 0 mutes the microphone, and any other volume unmutes it.
     */
    fun setRenderToView(
        roomID: String,
        isReg: Boolean,
        isHostID: Boolean
    ) {
        val expressManager: ExpressManager = ExpressManager.Holder.INSTANCE
        if (isReg && !TextUtils.isEmpty(roomID)) {
            if (isHostID) {
                expressManager.setPreviewView(binding.fullViewTexture)
            } else {
                expressManager.setRemoteVideoView(
                    roomID,
                    binding.fullViewTexture,
                    expressManager.viewMode
                )
            }
            if ((this.getSystemService(Context.AUDIO_SERVICE) as AudioManager).getStreamVolume(
                    AudioManager.STREAM_MUSIC
                ) == 0
            ) {
                ZegoExpressEngine.getEngine().muteMicrophone(true)
            } else {
                ZegoExpressEngine.getEngine().muteMicrophone(false)
            }
        }
    }

    /**
     * Confirms a new PK invite by reading its detail node once, and only status pk_request goes
     * on. A first invite joins the incoming list, a one-more invite opens the one-more dialog, and
     * both then get a detail listener through firebasePkInviteLogMethod.
     */
    private fun checkPkInvite(model: RealTimePKUserModel) {
            pkInviteDetailDatabaseReference.child(prefsHelper.getString("user_id")).child(model.invitelog_userid)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        if (snapshot.exists()) {
                            if (snapshot.child("status").value!!.toString() == "pk_request") {
                                Log.e("Requested","true")
                                isInvited = true
                                val pkDetailsModel = CallDetailsModel()
                                pkDetailsModel.from_user_name = model.name
                                pkDetailsModel.from_user_profile = model.profile
                                pkDetailsModel.setIspkInvite(true)
                                pkDetailsModel.invitelog_userid = model.invitelog_userid
                                pkDetailsModel.pk_time = model.pk_time
                                pkDetailsModel.utc_time = model.utc_time
                                pkDetailsModel.pk_id = model.pk_id
                                Log.e("Is one more",model.isPk_is_one_more.toString())
                                // isPk_is_one_more separates a rematch request from a first
                                // invite.
                                if (!model.isPk_is_one_more){
                                    userCallList.add(pkDetailsModel)
                                    if (userCallList.size == 0) {
                                        binding.incomingLayout.headConstraint.visibility = View.GONE

                                    } else {
                                        isIncomePIPEnable = true
                                        binding.callListLayout.visibility = View.VISIBLE
                                        binding.incomingLayout.headConstraint.visibility = View.VISIBLE
                                        binding.incomingLayout.liveCallCountTxt.text = "" + userCallList.size
                                    }
                                    callListAdapter!!.notifyDataSetChanged()
                                }else {
                                    if (!isFinishing && !pkInviteOneMoreDialog.isAdded && isActivityStart){
                                        pkInviteOneMoreDialog.listener = this@ZegoHostLiveActivityNew
                                        pkInviteOneMoreDialog.callDetailsModel = pkDetailsModel
                                        if (!this@ZegoHostLiveActivityNew.supportFragmentManager.isStateSaved && !pkInviteOneMoreDialog.isVisible) {
                                            pkInviteOneMoreDialog.show(supportFragmentManager, "Invite")
                                        }
                                    }
                                }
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
     * Confirms a co-host invite by reading its detail once. Status request adds it to the incoming
     * list and attaches a detail listener; any other status leaves it out.
     */
    private fun checkSubCoHost(subCoHostUserModel: RealTimeCoHostUserModel) {

        subInviteDetailDatabaseReference.child(prefsHelper.getString("user_id"))
            .child(subCoHostUserModel.invitelog_userid)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    if (snapshot.exists()) {
                        val status: String = snapshot.child("status").value!!.toString()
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
                                binding.incomingLayout.headConstraint.visibility = View.GONE
                                isIncomePIPEnable = false
                            } else {
                                isIncomePIPEnable = true
                                binding.callListLayout.visibility = View.VISIBLE
                                binding.incomingLayout.headConstraint.visibility = View.VISIBLE
                                binding.incomingLayout.liveCallCountTxt.text =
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
     * Adds a call to the incoming list only when its log still reads call_initiate, then watches
     * that log for decline, miss or accept.
     */
    private fun checkCallCall_V3(callDetailModel: CallDetailsModel) {
        callLogDatabaseReference_V3.child(prefsHelper.getString("user_id"))
            .child(callDetailModel.call_log_key)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    if (snapshot.exists()) {
                        val status: String = snapshot.child("status").value!!.toString()
                        if (status == "call_initiate") {
                            userCallList.add(callDetailModel)
                            if (userCallList.size == 0) {
                                binding.callListLayout.visibility = View.GONE
                                binding.incomingLayout.headConstraint.visibility = View.GONE
                                isIncomePIPEnable = false
                            } else {
                                binding.callListLayout.visibility = View.VISIBLE
                                binding.incomingLayout.headConstraint.visibility = View.VISIBLE
                                isIncomePIPEnable = true
                                binding.incomingLayout.liveCallCountTxt.text =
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

    /**
     * Listens for new calls. The query orders by call_time starting at now, so calls already in
     * the node are skipped, and limitToLast(1) limits delivery to the latest.
     */
    private fun addCallChildListener_V3(childEventListener: ChildEventListener) {
        callCurrentTime = System.currentTimeMillis().toDouble()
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

    /**
     * Same pattern for PK invites: pk_time from now on, latest only.
     */
    private fun addPkInviteListChildListener(childEventListener: ChildEventListener) {
        pkCurrentTime = System.currentTimeMillis().toDouble()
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

    /**
     * Watches the detail node of an invite this host sent, under the invitee's id and then this
     * host's id; pkstatuslistener supplies the listener.
     */
    private fun addPkInviteStateListener(
        stateListener: ValueEventListener,
        inviteModel: PkInviteModel
    ) {
        pkInviteStateDatabaseReference.child(inviteModel.user_id)
            .child(prefsHelper.getString("user_id"))
            .addValueEventListener(stateListener)
    }


    // Cohost Part
    private fun addSubCoHostInviteListChildListener(childEventListener: ChildEventListener) {
        // Same pattern for co-host invites, ordered by time from now on.
        coHostCurrentTime = System.currentTimeMillis().toDouble()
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
    /**
     * Only the node's last existing child and the ones added later are delivered.
     */
    private fun addRealtimeChatChildListener(childEventListener: ChildEventListener) {
        chatDatabaseReference!!.limitToLast(1).addChildEventListener(childEventListener);
    }
    private fun addRealtimeNofifyChildListener(childEventListener: ChildEventListener) {
        luckyDatabaseReference!!.limitToLast(1).addChildEventListener(childEventListener);
    }

    /**
     * Stores the call being accepted; acceptCallLog is compared with later log updates and used to
     * broadcast call_accept. A null model is recorded in Crashlytics and leaves the earlier values
     * in place.
     */
    private fun setAcceptedCall(callDetailsModel: CallDetailsModel?) {
        if (callDetailsModel != null) {
            this.callDetailsModel = callDetailsModel
            acceptCallLog = callDetailsModel.call_log_key

        } else {
            FirebaseCrashlytics.getInstance().recordException(Exception())
        }
    }

    /**
     * Erases this user's call log and call list nodes; it is skipped when no user id is stored.
     */
    private fun eraseData() {
        val callerId: String = prefsHelper.getString("user_id")

        if (!TextUtils.isEmpty(callerId)) {
            eraseCallLogData(AppConstants.CALL_DB, "calllog_detail_v4", callerId)
            eraseCallLogData(AppConstants.CALL_DB, "call_list_v4", callerId)
        }
    }

    /**
     * Watches one call's log node, and only onChildChanged acts. Decline or miss removes the call
     * from the list, accept is only logged, and any other value finishes the activity. The
     * listener removes itself after the first change it handles.
     */
    private fun firebaseCallLogMethod(model: CallDetailsModel) {
        callLogChildEventListener = object : ChildEventListener {
            override fun onChildAdded(dataSnapshot: DataSnapshot, s: String?) {}
            override fun onChildChanged(dataSnapshot: DataSnapshot, s: String?) {
                // The changed child's value is compared directly, so this reacts to the status
                // child changing.
                val status = dataSnapshot.value!!
                if (status == "call_accept") {
                    Log.e("Call_Accept", "CALL_ACCEPT")
                } else if (status == "call_decline" || status == "call_missed") {
                    // The call being declined or missed is the one last passed to setAcceptedCall, so
                    // every pending call mapping is dropped rather than only this caller's.
                    if (model.call_log_key == acceptCallLog) {
                        if (userCallList.size > 0) {
                            userCallList.remove(model)
                            callListAdapter!!.notifyDataSetChanged()
                            if (AppConstants.pendingCallMap.size > 0) {
                                AppConstants.pendingCallMap.clear()
                            }
                        }
                        if (userCallList.size == 0) {
                            isIncomePIPEnable = false
                            binding.callListLayout.visibility = View.GONE
                            binding.incomingLayout.headConstraint.visibility = View.GONE
                            // The listener is removed before returning, since the shared removal
                            // at the end is skipped.
                            removeCallLogChildListener_V3(model, callLogChildEventListener!!)
                            return
                        } else {
                            isIncomePIPEnable = true
                            binding.callListLayout.visibility = View.VISIBLE
                            binding.incomingLayout.headConstraint.visibility = View.VISIBLE
                        }
                    } else {
                        // For a caller other than the accepted one, the chat row stored for it in
                        // pendingCallMap is marked as a missed call; a failed lookup is only
                        // recorded.
                        if (userCallList.size > 0) {
                            if (AppConstants.pendingCallMap.size > 0 && realtimeChatList.size > 0) {
                                try {
                                    realtimeChatList[realtimeChatList.indexOf(
                                        AppConstants.pendingCallMap[model.from_user_id]
                                    )].setMissedCall(true)
                                } catch (exception: Exception) {
                                    FirebaseCrashlytics.getInstance().recordException(exception)
                                }
                                AppConstants.pendingCallMap.remove(model.from_user_id)
                                realtimeChatAdapter!!.notifyDataSetChanged()
                            }
                            userCallList.remove(model)
                            callListAdapter!!.notifyDataSetChanged()
                        }
                        if (userCallList.size == 0) {
                            isIncomePIPEnable = false
                            binding.callListLayout.visibility = View.GONE
                            binding.incomingLayout.headConstraint.visibility = View.GONE
                            removeCallLogChildListener_V3(model, callLogChildEventListener!!)
                            return
                        } else {
                            isIncomePIPEnable = true
                            binding.callListLayout.visibility = View.VISIBLE
                            binding.incomingLayout.headConstraint.visibility = View.VISIBLE
                        }
                    }
                } else {
                    // Any other status value closes this screen.
                    finish()
                }
                removeCallLogChildListener_V3(model, callLogChildEventListener!!)
            }

            override fun onChildRemoved(dataSnapshot: DataSnapshot) {}
            override fun onChildMoved(dataSnapshot: DataSnapshot, s: String?) {}
            override fun onCancelled(databaseError: DatabaseError) {}
        }
        addCallLogChildListener_V3(model, callLogChildEventListener!!)
    }


    /**
     * Watches the detail node of a received PK invite. pk_accept switches to pk mode with the
     * invite's pk id and closes both invite nodes; pk_missed drops the invite from the list. Added
     * and changed children get the same handling.
     */
    private fun firebasePkInviteLogMethod(model: CallDetailsModel, pkmodel: RealTimePKUserModel) {
        pkInviteDetailChildEventListener?.let { removePkDetailChildListener(pkmodel, it) }
        pkInviteDetailChildEventListener = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if (snapshot.value == "pk_accept") {
                    mode = "pk"
                    // previousCurentPK_id keeps the old id, so the countdown can close the
                    // finished PK while the new one starts.
                    previousCurentPK_id = currentPK_id
                    Log.e("currentPK_id 6", previousCurentPK_id)
                    currentPK_id = pkmodel.pk_id
                    ISPKVIEWING = false
                    // For a rematch the running PK view stays. isOneMoreAccept makes the live-node
                    // listener and the countdown treat the next PK as a continuation, and the
                    // button shows it as taken.
                    if (pkmodel.isPk_is_one_more) {
                        isOneMoreAccept = true
                        binding.livePkLayout.oneMoreButton.setEnabled(false)
                        binding.livePkLayout.oneMoreButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more_gray)
                        binding.livePkLayout.oneMoreButton.setText("1 More Round")
                    } else {
                        Log.e("PK Check", currentPK_id)
                        // A first PK starts listening on its request node, which leads on to the
                        // merge and the server time.
                        pkReqListener(currentPK_id)
                    }
                    removePkDetailChildListener(
                        pkmodel,
                        pkInviteDetailChildEventListener!!
                    )
                    // Both of this host's invite nodes are closed once the invite is settled.
                    endPKInvite(
                        AppConstants.PK_INVITE_DB,
                        "pk-invite-details",
                        prefsHelper.getString("user_id")
                    )
                    endPKInvite(AppConstants.PK_INVITE_DB, "pk-invite-list", prefsHelper.getString("user_id"))
                } else if (snapshot.value == "pk_missed") {
                    isInvited = false
                    if (!pkmodel.isPk_is_one_more) {
                        if (userCallList.size > 0) {
                            userCallList.remove(model)
                            callListAdapter.notifyDataSetChanged()
                        }
                        if (userCallList.size == 0) {
                            isIncomePIPEnable = false
                            binding.incomingLayout.liveCallListConstraint.setVisibility(View.GONE)
                        } else {

                            isIncomePIPEnable = true
                            binding.incomingLayout.liveCallListConstraint.setVisibility(View.VISIBLE)
                        }
                    }

                    removePkDetailChildListener(pkmodel, pkInviteDetailChildEventListener!!)
                }
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                if (snapshot.value == "pk_accept") {
                    mode = "pk"
                    previousCurentPK_id = currentPK_id
                    currentPK_id = pkmodel.pk_id
                    ISPKVIEWING = false
                    if (pkmodel.isPk_is_one_more()) {
                        isOneMoreAccept = true
                        binding.livePkLayout.oneMoreButton.setEnabled(false)
                        binding.livePkLayout.oneMoreButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more_gray)
                        binding.livePkLayout.oneMoreButton.setText("1 More Round")
                    } else {
                        Log.e("previousCurentPK_id", previousCurentPK_id)
                        Log.e("currentPK_id", currentPK_id)
                        // Only the changed-child path clears isInvited when a first PK is
                        // accepted.
                        isInvited = false
                        pkReqListener(currentPK_id)
                    }
                    removePkDetailChildListener(
                        pkmodel,
                        pkInviteDetailChildEventListener!!
                    )

                    endPKInvite(
                        AppConstants.PK_INVITE_DB,
                        "pk-invite-details",
                        prefsHelper.getString("user_id")
                    )
                    endPKInvite(AppConstants.PK_INVITE_DB, "pk-invite-list", prefsHelper.getString("user_id"))
                } else if (snapshot.value == "pk_missed") {
                    isInvited = false
                    if (!pkmodel.isPk_is_one_more) {
                        if (userCallList.size > 0) {
                            userCallList.remove(model)
                            callListAdapter.notifyDataSetChanged()
                        }
                        if (userCallList.size == 0) {
                            isIncomePIPEnable = false
                            binding.incomingLayout.liveCallListConstraint.setVisibility(View.GONE)
                        } else {
                            isIncomePIPEnable = true
                            binding.incomingLayout.liveCallListConstraint.setVisibility(View.VISIBLE)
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

    /**
     * Watches one co-host invite's detail node. missed removes it from the list, accept is only
     * logged, and either way the listener removes itself after the first change.
     */
    private fun firebaseSubCoHostLogMethod(model: CallDetailsModel) {
        subCoHostInviteDetailChildEventListener = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                if (snapshot.value == "accept") {
                    Log.e("Check_Cohost", "CALL_ACCEPT")
                } else if (snapshot.value == "missed") {
                    Log.e("Check_Cohost", "COHOST_MISSED")

                    if (userCallList.size > 0) {
                        userCallList.remove(model)
                        callListAdapter.notifyDataSetChanged()
                    }
                    if (userCallList.size == 0) {
                        isIncomePIPEnable = false
                        binding.callListLayout.setVisibility(View.GONE)
                        binding.incomingLayout.liveCallListConstraint.setVisibility(View.GONE)

                    } else {
                        isIncomePIPEnable = true
                        binding.callListLayout.setVisibility(View.VISIBLE)
                        binding.incomingLayout.liveCallListConstraint.setVisibility(View.VISIBLE)
                    }
                }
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

    /**
     * Builds the call list listener. Each new call is checked against the 18000 ms window,
     * measured on the server clock when utc_time is set and on the device clock otherwise.
     */
    private fun getCallListener() {

        callChildEventListener = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if (snapshot.exists()) {
                    val value = snapshot.getValue(CallDetailsModel::class.java)
                    // Only calls whose call time plus 18000 is still ahead of the current time are handled
                    val expiryTime = value!!.call_time!!.toLong() + 18000L

                    // Example: call_time 1,000,000 gives 1,018,000, so the call log is read only
                    // while the chosen clock shows less than that.
                    if (expiryTime > if (value.utc_time!!) TimeUtils.currentUtcTimeMillis() - AppConstants.serverTimeOffset else System.currentTimeMillis()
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

    /**
     * Accepting a received PK. The detail node is read once; if less than 18000 ms have passed
     * since pk_time and the status is still pk_request, the invite is marked through
     * updateRealTimePkInvite. Otherwise the row is dropped with a missed toast.
     */
    private fun getFirebaseListenerPK(childKey: String, model: CallDetailsModel) {
        val pkInviteDetailReference = commonMethods.getDatabaseReference(AppConstants.PK_INVITE_DB, "pk-invite-details")
        if (!prefsHelper.getString("user_id").equals(null)) {
            pkInviteDetailReference.child(prefsHelper.getString("user_id")).child(childKey)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        if (dataSnapshot.value != null) {
                            callStatus =
                                dataSnapshot.child("status").getValue(String::class.java)
                            Log.e("Check_one", "callStatus")
                            var currenttime_milli =
                                System.currentTimeMillis().toString()
                            val utcTime = TimeUtils.currentUtcTimeMillis() - AppConstants.serverTimeOffset
                            // Elapsed time uses the server clock when the invite carries utc_time,
                            // the same clock the sender used to stamp pk_time.
                            if (model.utc_time!!) currenttime_milli = utcTime.toString()

                            val currenttime = currenttime_milli.toLong()
                            // Example: pk_time 1,000,000 with now 1,012,000 gives 12,000, below
                            // 18,000, so the invite can still be accepted.
                            val finaltime = currenttime - model.pk_time
                            if (finaltime < 18000L) {
                                if (callStatus.equals("pk_request")) {
                                    isInvited = true
                                    Log.e("Check_two", finaltime.toString())
                                    // isInvited blocks any other invite until this PK settles.
                                    updateRealTimePkInvite(model.invitelog_userid, false)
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

    /**
     * Accepting a co-host invite follows the same shape: inside the 18000 ms window with status
     * still request, the status becomes accept; otherwise the row is dropped with a toast.
     */
    private fun getFirebaseListenerSubCoHost(childKey: String, model: CallDetailsModel) {
        val subCoHostDetailReference =
            commonMethods.getDatabaseReference(
                AppConstants.SUB_COHOST_DB,
                "sub-cohost-invite-details"
            )
        if (!prefsHelper.getString("user_id").equals(null)) {
            subCoHostDetailReference.child(prefsHelper.getString("user_id")).child(childKey)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        if (dataSnapshot.value != null) {
                            callStatus =
                                dataSnapshot.child("status").getValue(String::class.java)
                            var currenttime_milli =
                                System.currentTimeMillis().toString()
                            val utcTime = TimeUtils.currentUtcTimeMillis() - AppConstants.serverTimeOffset
                            if (model.utc_time!!) currenttime_milli = utcTime.toString()

                            val currenttime = currenttime_milli.toLong()
                            val finaltime = currenttime - model.subCoHost_time
                            if (finaltime < 18000L) {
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

    /**
     * Accepting a call: if the log still reads call_initiate within 18000 ms, getAttenAPI and
     * callAtten are called, and onJoinSuccess opens the call screen. Otherwise the call is dropped
     * as missed and the list refreshed.
     */
    private fun getFirebaseListener_V3(childKey: String, model: CallDetailsModel) {
        val callDatabaseReference = commonMethods.getDatabaseReference(AppConstants.CALL_DB, "calllog_detail_v4")
        if (!prefsHelper.getString("user_id").equals(null)) {
            // The ZegoListener is captured here because inside the anonymous listener this refers
            // to the ValueEventListener.
            val listener: ZegoListener = this
            callDatabaseReference.child(prefsHelper.getString("user_id")).child(childKey)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        if (dataSnapshot.value != null) {
                            callStatus = dataSnapshot.child("status").getValue(String::class.java)
                            var currenttime_milli =
                                System.currentTimeMillis().toString()
                            val utcTime = TimeUtils.currentUtcTimeMillis() - AppConstants.serverTimeOffset
                            if (model.utc_time!!) currenttime_milli = utcTime.toString()

                            val currenttime = currenttime_milli.toLong()
                            val finaltime = currenttime - (model.call_time!!).toLong()
                            if (finaltime < 18000L) {
                                if (callStatus.equals("call_initiate")) {
                                    getAttenAPI(model, listener)
                                    liveViewModel.callAtten(
                                        this@ZegoHostLiveActivityNew,
                                        model.call_log_id,
                                        model.to_user_id,
                                        prefsHelper.getString("user_type")
                                    )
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
                            callListAdapter.notifyDataSetChanged()
                        }
                    }

                    override fun onCancelled(databaseError: DatabaseError) {}
                })
        }
    }

    /**
     * Listens to this host's live node for the whole session. Each update sets the member count
     * and shows the blur for BUSY or OFFLINE. PK status while not yet viewing starts the PK view,
     * PK while viewing tracks the opponent, and LIVE after a PK resets everything and broadcasts
     * pk_end.
     */
    private fun getMemberCount(uid: String) {
        databaseReference = commonMethods.getDatabaseReference(AppConstants.liveNodePath, uid)
        memberValueEventListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {

                if (snapshot.exists()) {
                    val liveDetailModel = snapshot.getValue(LiveDetailModel::class.java)
                    Log.e("Check_FB", "onDatataChange")

                    // A non-zero opponent while the app state is already PK means a PK was running
                    // before this screen was rebuilt; isRestartPk makes the start branch read the
                    // pk id from the node.
                    if (!"0".equals(liveDetailModel!!.getPk_opponent_userid()) && UserStatus.PK.name.equals(AppConstants.currentLiveState)) {
                        if (!ISPKVIEWING && !isOneMoreAccept!!) {
                            isRestartPk = true
                            currentopponentHost_id = liveDetailModel.getPk_opponent_userid()
                            mode = "pk"
                        }
                    }
                    Log.e(
                        "Check_FB",
                        "onDatataChange isRestartPk " + isRestartPk + ""
                    )
                    // Once the node shows the pk id accepted as a rematch, isOneMoreAccept is
                    // cleared so the next updates follow the new PK normally.
                    if (currentPK_id.equals(liveDetailModel.getPk_current_id()) && isOneMoreAccept!!) {
                        isOneMoreAccept = false
                    }


                    // A negative count is shown as 0.
                    liveDetailModel.getCount().also {
                        if (it >= 0) binding.memberCount.text =
                            liveDetailModel.getCount().toString() else binding.memberCount.text =
                            "0"
                    }
                    if (liveDetailModel.getStatus()
                            .equals("BUSY") || liveDetailModel.getStatus().equals("OFFLINE")
                    ) {
                        binding.fixNow.visibility = View.VISIBLE
                        binding.blurViewLayout.visibility = View.VISIBLE
                    } else if (liveDetailModel.getStatus()
                            .equals("PK") && !ISPKVIEWING && mode.equals("pk") && !isOneMoreAccept!!
                    ) {
                        // First PK update for this screen: ISPKVIEWING is set so this branch runs
                        // once, the coin bars reset, the end time and opponent are stored, the
                        // opponent's room is joined and pk_start goes out.
                        binding.fixNow.visibility = View.GONE
                        binding.blurViewLayout.visibility = View.GONE
                        ISPKVIEWING = true
                        binding.livePkLayout.pkStartLayout.visibility = View.GONE
                        AppConstants.currentLiveState = UserStatus.PK.name
                        isPKManualEnd = false

                        // On a restart the pk id comes from the node and pkReqListener resumes
                        // from there; otherwise the invite or random path has already set it.
                        if (isRestartPk) {
                            currentPK_id = liveDetailModel.getPk_current_id()
                            previousCurentPK_id = currentPK_id
                            Log.e("Check_Pk", "getMemberCount currentPK_id " + currentPK_id)
                            pkReqListener(currentPK_id)
                        }
                        binding.singleLiveBottomLayout.pkLayout.visibility = View.VISIBLE
                        binding.livePkLayout.myStatusLayout.container.visibility = View.GONE
                        binding.livePkLayout.myProfileImage.visibility = View.GONE
                        // Coins are zeroed before pkGiftRecieved(0, 0), so both bars return to
                        // half width even after a higher previous score.
                        lastLeftCoins = 0
                        lastRightCoins = 0
                        pkGiftRecieved(0, 0)
                        // The end time drives PkEndCountDownTimer; 0 means no PK end is scheduled.
                        currentPkEndTime = liveDetailModel.getPk_end_time()
                        currentopponentHost_id = liveDetailModel.getPk_opponent_userid()
                        opponentUserDetail = liveDetailModel.getPk_opponent_user_detail()

                        Glide.with(this@ZegoHostLiveActivityNew)
                            .load(prefsHelper.getString("profile_picture"))
                            .apply(RequestOptions.bitmapTransform(RoundedCornersTransformation(80, 3)))
                            .into(binding.livePkLayout.myProfileImage)

                        if (opponentUserDetail != null) {
                            currentOpponentUserStatus = opponentUserDetail!!.getStatus()
                            Glide.with(this@ZegoHostLiveActivityNew)
                                .load(opponentUserDetail!!.getProfile_image())
                                .apply(RequestOptions.bitmapTransform(RoundedCornersTransformation(80, 3)))
                                .into(binding.livePkLayout.opponentProfileImage)
                            pkInviteModelonemore = PkInviteModel(
                                opponentUserDetail!!.getUser_id(),
                                opponentUserDetail!!.getName(),
                                opponentUserDetail!!.getAge(),
                                opponentUserDetail!!.getProfile_image(),
                                opponentUserDetail!!.getDevice_token(),
                                opponentUserDetail!!.getLanguage(),
                                opponentUserDetail!!.getLocation(),
                                opponentUserDetail!!.getEnergy(),
                                opponentUserDetail!!.getCall_rate(),
                                opponentUserDetail!!.getLevel(),
                                opponentUserDetail!!.getStatus(),
                                opponentUserDetail!!.getUser_type()
                            )
                            binding.livePkLayout.myNameText.setText(prefsHelper.getString("name"))
                            binding.livePkLayout.opponentNameText.setText(opponentUserDetail!!.getName())
                            binding.livePkLayout.myAvatarView.setUser(
                                prefsHelper.getString("name"),
                                prefsHelper.getString("profile_picture")
                            )
                            binding.livePkLayout.opponentAvatarView.setUser(
                                opponentUserDetail!!.getName(),
                                opponentUserDetail!!.getProfile_image()
                            )
                            // An opponent already in PK hides its status overlay and avatar.
                            if (currentOpponentUserStatus!!.equals("PK")) {
                                binding.livePkLayout.opponentStatusLayout.container.visibility = View.GONE
                                binding.livePkLayout.opponentProfileImage.visibility = View.GONE

                            }
                            Log.e("Check_Robin", "iSPK")

                            // Joins the opponent's room with login type PK; onJoinSuccess records
                            // the opponent id for removal at PK end.
                            joinZegoCloud(
                                opponentUserDetail!!.getUser_id(),
                                prefsHelper.getString("name"), this@ZegoHostLiveActivityNew, "PK"
                            )

                        }
                        // The local user id serves as both room and stream id, and the opponent id
                        // as both pkHost user and room.
                        broadcastPkHostInfoToAudiences(
                            localParticipant!!.userID,
                            localParticipant!!.userID,
                            currentopponentHost_id,
                            currentopponentHost_id,
                            true
                        )
                        pkingView()
                        pkGiftRecieved(
                            liveDetailModel.getPk_myside_gift_coins(),
                            liveDetailModel.getPk_opponent_gift_coins()
                        )
                    } else if (liveDetailModel.getStatus()
                            .equals(UserStatus.PK.name) && (ISPKVIEWING || isOneMoreAccept!!)
                    ) {
                        Log.e("ISPKVIEWING", ISPKVIEWING.toString())
                        Log.e("isOneMoreAccept", isOneMoreAccept.toString())

                        if (liveDetailModel.getPk_opponent_user_detail() != null
                            && "PK" == liveDetailModel.getPk_opponent_user_detail().getStatus()
                        ) {
                            // The one-more button becomes active again when the opponent goes from
                            // BUSY back to PK, unless a rematch is already accepted.
                            if (binding.livePkLayout.oneMoreButton.visibility == View.VISIBLE && "BUSY" == currentOpponentUserStatus
                                && !isOneMoreAccept!!
                            ) {
                                binding.livePkLayout.oneMoreButton.isEnabled = true
                                Log.e("One more 2", "Enabled")
                                binding.livePkLayout.oneMoreButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more)
                            }
                            currentOpponentUserStatus = liveDetailModel
                                .getPk_opponent_user_detail().getStatus()
                            binding.livePkLayout.opponentStatusLayout.container.visibility = View.GONE
                            binding.livePkLayout.opponentProfileImage.visibility = View.GONE
                        } else if ((liveDetailModel.getPk_opponent_user_detail() != null)
                            && "BUSY" == liveDetailModel.getPk_opponent_user_detail().getStatus()
                        ) {
                            currentOpponentUserStatus = liveDetailModel
                                .getPk_opponent_user_detail().getStatus()
                            binding.livePkLayout.opponentStatusLayout.container.visibility = View.VISIBLE
                            binding.livePkLayout.opponentProfileImage.visibility = View.VISIBLE
                            binding.livePkLayout.opponentStatusLayout.statusText.textSize =
                                DpUtils.dpToPx(this@ZegoHostLiveActivityNew, 6f).toFloat()
                            if (binding.livePkLayout.oneMoreButton.visibility == View.VISIBLE) {
                                binding.livePkLayout.oneMoreButton.isEnabled = false
                                binding.livePkLayout.oneMoreButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more_gray)
                            }
                        }
                        // With no opponent detail the PK is treated as gone: the preview returns
                        // to full screen and the node is set back to LIVE, which the next update
                        // handles in the LIVE branch.
                        if (liveDetailModel.getPk_opponent_user_detail()==null){
                            binding.livePkLayout.pkContainer.visibility=View.GONE
                            ExpressManager.Holder.INSTANCE.setPreviewView(binding.fullViewTexture)
                            updateStatusLive(AppConstants.liveNodePath,prefsHelper.getString("user_id"),UserStatus.LIVE.name)
                            binding.singleLiveConstraint.visibility=View.VISIBLE
                            binding.bottomLayout.visibility=View.VISIBLE
                        }

                        pkGiftRecieved(
                            liveDetailModel.getPk_myside_gift_coins(),
                            liveDetailModel.getPk_opponent_gift_coins()
                        )
                    } else if (liveDetailModel.getStatus().equals(UserStatus.LIVE.name)) {
                        binding.fixNow.visibility = View.GONE
                        binding.blurViewLayout.visibility = View.GONE
                        binding.singleLiveBottomLayout.pkLayout.visibility = View.GONE
                        // The reset runs only when leaving a PK; a plain LIVE update just hides
                        // the blur and the PK button.
                        if (ISPKVIEWING || UserStatus.PK.name.equals(AppConstants.currentLiveState)) {
                            ISPKVIEWING = false
                            isPKHost1 = false
                            isOneMoreAccept = false
                            currentPkEndTime = 0
                            isRestOrPunish = false
                            isRestartPk = false
                            serverTime = ""
                            isPKTimerStart = false
                            isInviteAccpted = false
                            // The request listener is detached from currentPK_id before the id is
                            // reset to "0".
                            if (pkReqValueEventListener != null) pkReqDatabaseReference
                                .child(currentPK_id).removeEventListener(pkReqValueEventListener!!)
                            stopPKServerTimer()
                            mode = "live"
                            currentPK_id = "0"
                            binding.livePkLayout.oneMoreButton.visibility = View.GONE
                            broadcastPkHostInfoToAudiences(
                                localParticipant!!.userID,
                                localParticipant!!.userID, currentopponentHost_id, currentopponentHost_id,
                                false
                            )
                        }
                        AppConstants.currentLiveState = UserStatus.LIVE.name
                    }
                    // Zero members hides the member chip entirely; any other count shows it with
                    // the count text.
                    if (liveDetailModel.getCount() == 0L) {
                        binding.memberConstraint.isEnabled = false
                        binding.memberConstraint.visibility = View.GONE
                        binding.memberCircleView.visibility = View.GONE
                    } else {
                        binding.memberConstraint.isEnabled = true
                        binding.memberConstraint.visibility = View.VISIBLE
                        binding.audienceList.emptyView.visibility = View.GONE
                        binding.memberCircleView.visibility = View.VISIBLE
                        if (liveDetailModel.getCount() == 1L) {
                            binding.memberConstraint.visibility = View.VISIBLE
                            binding.memberCircleView.visibility = View.VISIBLE
                        }
                        binding.audienceList.audienceCountText.text = getString(
                            R.string.audience_count, liveDetailModel.getCount().toString()
                        )
                    }
                }
            }

            override fun onCancelled(error: DatabaseError) {
                Log.e("MemberCountListener", "" + error.getCode())
            }
        }
        databaseReference.addValueEventListener(memberValueEventListener!!)
    }

    /**
     * A positive count shows the badge but nothing here hides it; the callers do that. The label
     * is updated either way.
     */
    private fun showNewMessageCount(count: Int) {
        if (count > 0) {
            binding.newMessageLayout.visibility = View.VISIBLE
        }
        binding.newMessageLayout.setCount(count)
    }

    /**
     * Builds the PK invite list listener. Added and changed children are handled alike: each is
     * checked against the 18000 ms window before checkPkInvite reads its detail.
     */
    private fun getPkInviteListener() {
        pkInviteChildEventListener = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if (snapshot.exists()) {
                    val model = snapshot.getValue(RealTimePKUserModel::class.java)
                    if ((model!!.getPk_time() + 18000) > (if (model.getUtc_time()) (TimeUtils.currentUtcTimeMillis() - AppConstants.serverTimeOffset) else System.currentTimeMillis())) {
                        checkPkInvite(model)
                    }
                }
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                if (snapshot.exists()) {
                    val model = snapshot.getValue(RealTimePKUserModel::class.java)
                    if ((model!!.getPk_time() + 18000) > (if (model.getUtc_time()) (TimeUtils.currentUtcTimeMillis() - AppConstants.serverTimeOffset) else System.currentTimeMillis())) {
                        checkPkInvite(model)
                    }
                }
            }

            override fun onChildRemoved(snapshot: DataSnapshot) {
            }

            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {
            }

            override fun onCancelled(error: DatabaseError) {
            }
        }
    }

    // Premium user list adapter
    private fun setUpPremiumUserRecycler() {
        // The constructor's reverse flag is set back to false, and stackFromEnd anchors the row's
        // items at its end.
        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, true)
        linearLayoutManager.reverseLayout = false
        linearLayoutManager.stackFromEnd = true
        binding.premiumUserRecycler.layoutManager = linearLayoutManager
        premiumAdapter = PremiumAdapter(premiumUserList, this)
        binding.premiumUserRecycler.adapter = premiumAdapter
    }

    /**
     * Builds the co-host invite list listener; added and changed children both go through the
     * 18000 ms check before checkSubCoHost reads the detail.
     */
    private fun getSubCoHostListener() {
        subCoHostInviteChildEventListener = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if (snapshot.exists()) {
                    val model: RealTimeCoHostUserModel? =
                        snapshot.getValue<RealTimeCoHostUserModel>(RealTimeCoHostUserModel::class.java)
                    val callTime = model!!.time
                    // Example: an invite with time 1,000,000 ms gives expiresAt 1,018,000, so it is
                    // acted on only while the chosen clock reads below that.
                    val expiresAt = callTime + 18000
                    Log.e("Check_Cohost", "callTime $callTime")
                    Log.e("Check_Cohost", "result $expiresAt")
                    // The invite stays valid for 18 seconds after it was sent
                    if (expiresAt > if (model.utc_time) (TimeUtils.currentUtcTimeMillis() - AppConstants.serverTimeOffset) else System.currentTimeMillis()) {
                        checkSubCoHost(model)
                    }
                }


            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                if (snapshot.exists()) {
                    val model: RealTimeCoHostUserModel? =
                        snapshot.getValue<RealTimeCoHostUserModel>(RealTimeCoHostUserModel::class.java)
                    val callTime = model!!.time
                    val expiresAt = callTime + 18000
                    Log.e("Check_Cohost", "callTime $callTime")
                    Log.e("Check_Cohost", "result $expiresAt")
                    if (expiresAt > if (model.utc_time) (TimeUtils.currentUtcTimeMillis() - AppConstants.serverTimeOffset) else System.currentTimeMillis()) {
                        checkSubCoHost(model)
                    }
                }
            }

            override fun onChildRemoved(snapshot: DataSnapshot) {
            }

            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {
            }

            override fun onCancelled(error: DatabaseError) {
            }

        }
    }


    /**
     * Subscribes to the view model's results. The start, restart, end and fix observers come from
     * the base class, and the merge, server-time and PK-start observers are defined below.
     */
    private fun getViewModelData() {
        getStartLive()
        getRestartLive()
        getEndLive()
        getFixLive()
        getMergePKViewModelData()
        getServerTime()
        getStartPKResult()
    }


    /**
     * beans must be a number in preferences; a missing or non-numeric value throws here. With US
     * grouping, 1234.5 shows as 1,234.5.
     */
    private fun initUI() {
        binding.onLiveUserName.text = prefsHelper.getString("name")
        commonMethods.loadImage(this, binding.onLiveUserImg, prefsHelper.getString("profile_picture"))
        val beans: Double = prefsHelper.getString("beans")?.toDouble()!!
        binding.liveCoinTotalCoinTxt.text = NumberFormat.getNumberInstance(Locale.US).format(beans)
    }


    /**
     * Builds a push payload addressed to device_token with the message fields under data. JSON
     * errors are only printed, so a partial object can still be returned.
     */
    private fun makeJsonForNotification(userName: String, chatMessage: String, type: String): OrgJSONObject {
        val json = OrgJSONObject()
        try {
            json.put("user_name", userName)
            json.put("type", type)
            json.put("chat_message", chatMessage)
            json.put("user_id", prefsHelper.getString("user_id"))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val notification = OrgJSONObject()
        try {
            notification.put("to", device_token)
            notification.put("data", json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.e("notification ", notification.toString())
        return notification
    }


    /**
     * Random PK matchmaking: it looks for one request with status waiting. If there is one, its id
     * becomes currentPK_id and pkReqListener joins it. Otherwise pkStartAPI asks the server for a
     * new PK, whose id returns in getStartPKResult.
     */
    private fun pkIntiate() {
        pkReqValueEventListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val isInvite = false
                if (snapshot.value != null) {
                    var status: String? = null
                    // The loop keeps the last child it sees; with limitToFirst(1) that is the only
                    // match.
                    for (postSnapshot in snapshot.children) {
                        currentPK_id = postSnapshot.key
                        previousCurentPK_id = currentPK_id
                        status = postSnapshot.child("status").value!!.toString()
                        Log.e("Check_Pk", "pkIntiate currentPK_id $currentPK_id")
                        Log.e("Check_Pk", "pkIntiate status $status")
                    }
                    if (status!!.equals("waiting")) {
                        pkReqDatabaseReference.orderByKey().limitToLast(1).removeEventListener(pkReqValueEventListener!!)
                        Log.e("Check_Pk", "pkIntiate currentPK_id $currentPK_id")
                        pkReqListener(currentPK_id!!)
                        return
                    }
                }
                // Reached when no request is waiting. The pending invite state is cleared before
                // starting a new PK, and isInvite is always false here.
                isNewInvite = false
                isNewOneMoreInvite = false
                newPKmodel = null
                liveViewModel.pkStartAPI(isInvite, prefsHelper.getString("user_id"), prefsHelper.getString("user_type"))
            }

            override fun onCancelled(error: DatabaseError) {
            }

        }
        pkReqDatabaseReference
            .orderByChild("status")
            .equalTo("waiting")
            .limitToFirst(1)
            .addListenerForSingleValueEvent(pkReqValueEventListener!!)
    }


    /**
     * Plays the PK start animation once, hides it when it finishes, and resets both progress views
     * and the countdown images to the fight state.
     */
    private fun pkingView() {
        binding.livePkLayout.pkStartSvga.callback = object : SVGACallback {
            override fun onFinished() {
                binding.livePkLayout.pkStartSvga.setVisibility(View.GONE)
            }

            override fun onPause() {
            }

            override fun onRepeat() {
            }

            override fun onStep(frame: Int, percentage: Double) {
            }
        }
        binding.livePkLayout.pkStartSvga.setVisibility(View.VISIBLE)
        commonMethods.loadSvga("pk_start_motion_pk.svga", binding.livePkLayout.pkStartSvga)
        binding.livePkLayout.pkLeftView.reset()
        binding.livePkLayout.pkRightView.reset()
        binding.livePkLayout.pkCountdownSquare.setImageResource(R.mipmap.pk_countdown_pic_square)
        binding.livePkLayout.pkCountdownLine.setImageResource(R.mipmap.pk_countdown_pic_line)
    }


    /**
     * Builds the chat listener. Each message gets defaults for a missing level and missing
     * diamonds. Types 4 to 9, 101 and 104 are events and never become rows; other types are shown
     * with mention and host flags. Joins (4) and leaves (5) update the audience list and banner,
     * and gifts (2) play their animation.
     */
    private fun realTimChatListener() {
        audienceList.clear()
        chatChildEventListener = object : ChildEventListener {

            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if (snapshot.exists()) {
                    if (isChatFirst) {
                        isChatFirst = false
                    } else {
                        var chat: RealtimeChatModel =
                            (snapshot.getValue<RealtimeChatModel>(RealtimeChatModel::class.java))!!

                        // The defaults keep the later level checks and string comparisons from
                        // meeting null.
                        if (chat.getLevel() == null) {
                            chat.setLevel("Lv0")
                        }
                        if (chat.purchased_diamonds == null) {
                            chat.purchased_diamonds = "0"
                        }
                        if (chat.available_diamonds == null) {
                            chat.available_diamonds = "0"
                        }
                        Log.e("chat type ", chat.type)
                        // Example: a type "1" message, as sent from the input box, becomes a row;
                        // a type "4" join skips the row and reaches the join branch below.
                        if (!chat.type.equals("4") && !chat.type.equals("5") && !chat.type.equals("6") && !chat.type.equals(
                                "7"
                            ) && !chat.type.equals("8") && !chat.type.equals("9") && !chat.type.equals("101") && !chat.type.equals(
                                "104"
                            )
                        ) {
                            val mentioned = "@" + prefsHelper.getString("name")
                            // isHost marks this host's own messages for the adapter.
                            if (prefsHelper.getString("user_id").equals(chat.user_id)) {
                                chat.isHost = true
                            }
                            // Type 103, which onProfileDialogMuteClick sends for a mute, is not
                            // checked for mentions.
                            if (!chat.type.equals("103") && !chat.type.equals("104")) {
                                if (chat.getMessage().contains(mentioned)) {
                                    chat.isMentioned = true
                                }
                            }

                            // Strip digits and enclosed/circled number characters from the message
                            chat.setMessage(
                                chat.getMessage().replace(
                                    Regex("\\p{N}|[\u2070-\u2079]|[\u2080-\u2089]|[\u2460-\u2468]|[\u2474-\u247c]|[\u2488-\u2491]|[\u24f5-\u24fe]|[\u2776-\u277f]|[\u24eb-\u24f4]|[\u2780-\u2789]|[\u278a-\u2793]|\u24ff|[\u3220-\u3229]|[\u3251-\u3259]|[\u2469-\u2473]|[\u32b1-\u32be]|[\u2474-\u247d]|[\u2488-\u249b]|[\u24b6-\u24cf]|[\u24d0-\u24e9]"),
                                    ""
                                )
                            )
                            realtimeChatList.add(chat)
                            realtimeChatAdapter!!.notifyItemInserted(realtimeChatList.size - 1)
                            // Type 12 rows are also kept in systemChatMap by user id, so a later
                            // one from the same user replaces the earlier entry.
                            if (chat.getType().equals("12")) {
                                AppConstants.systemChatMap.put(chat.user_id, chat)
                            }
                            // While the user reads older messages the list doesn't jump; the badge
                            // counts new rows instead.
                            if (isArrowVisble) {
                                newMessageCount += 1
                                showNewMessageCount(newMessageCount)
                            } else {
                                binding.chatRecycler.smoothScrollToPosition(realtimeChatList.size - 1)
                            }

                        }
                        if (chat.type.equals("4")) {
                            // Joins by users above Lv0 enter premiumList only after the first
                            // second, when isPremium is true.
                            if (!chat.level.equals("Lv0")) {
                                if (isPremium) {
                                    chat.isAnimStarted = true
                                    premiumList.add(chat)
                                    premiumUserAdapter!!.notifyItemInserted(premiumList.size - 1)
                                }
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (!isInPictureInPictureMode()) {
                                    binding.memberStatus.setVisibility(View.VISIBLE)
                                }
                            }

                            // joinedUserIds keeps each joined user id once.
                            if (!AppConstants.joinedUserIds.contains(chat.user_id)) {
                                AppConstants.joinedUserIds.add(chat.user_id)
                            }

                            binding.memberStatus.text = chat.name + " Enter the Room"
                            // Audience rows are kept only while the audience list feature is on.
                            if (AppConstants.isAudienceListEnabled) {
                                audienceList.add(chat)
                                hashMapAudienceList.put(chat.user_id, chat)
                                audienceAdapter!!.notifyDataSetChanged()
                            }

                        } else if (chat.type.equals("5")) {
                            binding.memberStatus.setVisibility(View.VISIBLE)
                            binding.memberStatus.text = chat.name + " Left the Room"
                            if (AppConstants.isAudienceListEnabled) {
                                if (audienceList.size > 0) {
                                    // The row is removed through the map entry, so an id that was
                                    // never seen joining is ignored.
                                    hashMapAudienceList.get(chat.user_id)?.let { audienceList.remove(it) }
                                    hashMapAudienceList.remove(chat.user_id)
                                    audienceAdapter!!.notifyDataSetChanged()
                                }

                            }
                        } else if (chat.type.equals("2")) {
                            // Every gift goes to giftControlLayout. A full-screen animation plays only
                            // when getAnimation is true, and this throws if it is null.
                            binding.giftControlLayout.addGift(chat.gift)
                            if (chat.gift.getAnimation()!!) {
                                binding.constraintgift.setVisibility(View.VISIBLE)
                                if (giftDialogFragment.isAdded) {
                                    giftDialogFragment.dismiss()
                                }
                                // The type must be exactly "lotty" or "svga" and the file must not
                                // be empty. Otherwise constraintgift is made visible with nothing
                                // played to hide it again.
                                if (chat.gift.getAnimationType().equals("lotty") && !"".equals(chat.gift.getAnimation_file())) {
                                    binding.liveGiftLottie.setVisibility(View.VISIBLE)
                                    binding.liveGiftLottie.setAnimationFromUrl(chat.gift.getAnimation_file())
                                    binding.liveGiftLottie.addAnimatorListener(object : Animator.AnimatorListener {
                                        override fun onAnimationStart(animation: Animator) {

                                        }

                                        override fun onAnimationEnd(animation: Animator) {
                                            binding.constraintgift.setVisibility(View.GONE)
                                            binding.liveGiftLottie.setVisibility(View.GONE)
                                            binding.liveGiftLottie.removeAllAnimatorListeners()
                                            binding.liveGiftLottie.cancelAnimation()
                                        }

                                        override fun onAnimationCancel(animation: Animator) {

                                        }

                                        override fun onAnimationRepeat(animation: Animator) {

                                        }
                                    })
                                    binding.liveGiftLottie.playAnimation()
                                } else if (chat.gift.getAnimationType().equals("svga") && !"".equals(chat.gift.getAnimation_file())) {
                                    binding.liveGiftSVGAImg.setVisibility(View.VISIBLE)
                                    CommonMethods.loadSvgaFromUrl(chat.gift.getAnimation_file(), binding.liveGiftSVGAImg)
                                    binding.liveGiftSVGAImg.callback = object : SVGACallback {
                                        override fun onFinished() {
                                            binding.liveGiftSVGAImg.setVisibility(View.GONE)
                                            binding.constraintgift.setVisibility(View.GONE)
                                        }

                                        override fun onPause() {
                                        }

                                        override fun onRepeat() {
                                        }

                                        override fun onStep(frame: Int, percentage: Double) {
                                        }
                                    }
                                }
                            }
                        }
                        // A full refresh follows the per-row insert, so rows touched by the join
                        // or gift branches redraw too.
                        if (realtimeChatAdapter != null) realtimeChatAdapter!!.notifyDataSetChanged()
                        binding.chatRecycler.setAlpha(1f)
                    }

                }

            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
            }

            override fun onChildRemoved(snapshot: DataSnapshot) {
            }

            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {
            }

            override fun onCancelled(error: DatabaseError) {
            }

        }

    }

    /**
     * Builds the lucky-win listener. Each win is marked not yet shown with isGo false and queued
     * in globalWinNotifyManager.
     */
    private fun realTimeLuckyNotifyLisitener() {
        luckyChildEventListener = object : ChildEventListener {

            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if (snapshot.exists()) {
                    if (isLuckyFirst) {
                        isLuckyFirst = false
                    } else {
                        val model = snapshot.getValue(GlobalWinGiftEntity::class.java)
                        if (model != null) {
                            model.isGo = false
                            // Only wins sent by the current user are added to giftControlLayout, but
                            // every win is passed to globalWinNotifyManager.
                            if ((model.fromUsedrID).toString()
                                    .equals(prefsHelper!!.getString("user_id"))
                            ) {
                                val luckyWinEntity = LuckyWinEntity(
                                    model.fromUserPic, model.giftUrl,
                                    model.giftName, model.winEnergy.toString(), model.fromVLevel
                                )
                                binding.giftControlLayout.addLuckyWin(luckyWinEntity)
                            }
                            globalWinNotifyManager.addWinNotify(model)
                        }

                    }
                }


            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
            }

            override fun onChildRemoved(snapshot: DataSnapshot) {
            }

            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {
            }

            override fun onCancelled(error: DatabaseError) {
            }

        }

    }

    //Remove Live Event Listener

    private fun removeCallChildListener_V3(childEventListener: ChildEventListener) {
        callDatabaseReference_V3!!.child(prefsHelper!!.getString("user_id")!!).limitToFirst(1).orderByChild("call_time")
            .startAt(callCurrentTime).removeEventListener(childEventListener!!)
    }

    /**
     * Detaches one call's log listener, found by its call_log_key under this user.
     */
    private fun removeCallLogChildListener_V3(model: CallDetailsModel, childEventListener: ChildEventListener) {
        callLogDatabaseReference_V3!!.child(prefsHelper!!.getString("user_id")!!).child(model!!.call_log_key!!)
            .removeEventListener(childEventListener!!)
    }

    private fun removePkDetailChildListener(
        model: RealTimePKUserModel,
        childEventListener: ChildEventListener
    ) {
        pkInviteDetailDatabaseReference!!.child(prefsHelper!!.getString("user_id")!!).child(model!!.invitelog_userid)
            .removeEventListener(childEventListener!!)
    }

    private fun removePkInviteListChildListener(childEventListener: ChildEventListener) {
        pkInviteDatabaseReference!!.child(prefsHelper!!.getString("user_id")!!).limitToFirst(1).orderByChild("pk_time").startAt(pkCurrentTime)
            .removeEventListener(childEventListener!!)
    }

    private fun removePkInviteStateListener(inviteStateEventListener: ValueEventListener, model: PkInviteModel) {
        pkInviteStateDatabaseReference!!.child(model.user_id).child(prefsHelper!!.getString("user_id")!!)
            .removeEventListener(inviteStateEventListener!!)
    }

    private fun removeSubCoHostDetailChildListener(
        call: CallDetailsModel,
        childEventListener: ChildEventListener
    ) {
        subInviteDetailDatabaseReference!!.child(prefsHelper!!.getString("user_id")!!).child(call.invitelog_userid)
            .removeEventListener(childEventListener)
    }

    private fun removeRealtimeChatChildListener(childEventListener: ChildEventListener) {
        chatDatabaseReference!!.removeEventListener(childEventListener!!)
    }

    private fun removeRealtimeNofifyChildListener(childEventListener: ChildEventListener) {
        luckyDatabaseReference!!.removeEventListener(childEventListener!!)
    }


    private fun removeSubCoHostInviteListChildListener(listener: ChildEventListener) {
        subInviteDatabaseReference.child(prefsHelper.getString("user_id")).limitToLast(1).orderByChild("time").startAt(coHostCurrentTime).removeEventListener(listener)
    }

    /**
     * Vertical list of this room's co-hosts backed by coHostUserModelsList; the adapter reports
     * mute and profile taps to this activity.
     */
    private fun setCoHostUserRecycler() {

        binding.coHostUserRecycler.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        coHostUserListAdapter =
            CoHostUserListAdapter(this, coHostUserModelsList, this, true)
        binding.coHostUserRecycler.adapter = coHostUserListAdapter
        setNotifyCoHostUser()
    }

    private fun setLeftHostPKCoHostRecycler() {

        // Every call appends three more references to the same emptyPkCoHostSeat before the adapter
        // is built.
        leftHostPKCoHostUserList.add(emptyPkCoHostSeat)
        leftHostPKCoHostUserList.add(emptyPkCoHostSeat)
        leftHostPKCoHostUserList.add(emptyPkCoHostSeat)

        // Horizontal and reversed, so the first seat is drawn at the far end of the row.
        binding.livePkLayout.leftHostCoHostRecycler.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true)
        // This list passes 0 to PkCoHostAdapter and the opponent's list passes 1.
        leftHostPKCoHostAdapter =
            PkCoHostAdapter(this, leftHostPKCoHostUserList, 0, this)
        binding.livePkLayout.leftHostCoHostRecycler.adapter = leftHostPKCoHostAdapter
        setNotifyLeftHostPKCoHost()

    }

    /**
     * Registers this activity for clicks and touches; onClick and onTouch then switch on the view
     * id.
     */
    private fun setListener() {
        binding.memberConstraint.setOnClickListener(this)
        binding.incomingLayout.liveIncomingCloseBtn.setOnClickListener(this)
        binding.liveCoinCloseBtn.setOnClickListener(this)
        binding.onGoingChatSendBtn.setOnClickListener(this)
        binding.incomingLayout.liveShowTxtConstraint.setOnClickListener(this)
        binding.incomingLayout.liveIncomingCloseBtn.setOnClickListener(this)
        binding.singleLiveBottomLayout.chatButton.setOnClickListener(this)
        binding.singleLiveBottomLayout.beautyButton.setOnClickListener(this)
        binding.singleLiveBottomLayout.giftButton.setOnClickListener(this)
        binding.singleLiveBottomLayout.cameraButton.setOnClickListener(this)
        binding.singleLiveBottomLayout.pkButton.setOnClickListener(this)
        binding.singleLiveBottomLayout.moreButton.setOnClickListener(this)
        binding.fixNow.setOnClickListener(this)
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

    /**
     * Recycled views are cleared before a full refresh, so rows bind from scratch instead of
     * reusing holders with old mic or speaking state.
     */
    private fun setNotifyCoHostUser() {
        binding.coHostUserRecycler.recycledViewPool.clear()
        coHostUserListAdapter.notifyDataSetChanged()
    }


    private fun setNotifyLeftHostPKCoHost() {
        Log.e("Check_PKkkkkkkkk","setNotifyLeftHostPKCoHost")
        binding.livePkLayout.leftHostCoHostRecycler.recycledViewPool.clear()
        leftHostPKCoHostAdapter.notifyDataSetChanged()
    }

    private fun setNotifyRightHostPKCoHost() {
        Log.e("Check_PKkkkkkkkk","setNotifyRightHostPKCoHost")

        binding.livePkLayout.rightHostCoHostRecycler.recycledViewPool.clear()
        rightHostPKCoHostAdapter.notifyDataSetChanged()
    }

    /**
     * Function to add a listener for premium user data
     */
    private fun setPremiumUserListener() {
        // Mirrors the premium node: added children are stored by key and listed, and removed
        // children are looked up by key and dropped from the list.
        newPremiumValueEventListener = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if (snapshot.exists()) {
                    val modal: RealtimePremiumModel? = snapshot.getValue(RealtimePremiumModel::class.java)
                    hashMapNewPremiumList[snapshot.key!!] = modal!!
                    premiumUserList.add(modal)
                    premiumAdapter.notifyDataSetChanged()

                }
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {

            }

            override fun onChildRemoved(snapshot: DataSnapshot) {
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

        rightHostPKCoHostUserList.add(emptyPkCoHostSeat)
        rightHostPKCoHostUserList.add(emptyPkCoHostSeat)
        rightHostPKCoHostUserList.add(emptyPkCoHostSeat)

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
        binding.incomingLayout.liveIncomingRecyclerView.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        callListAdapter = CallListAdapter(this, userCallList, this)
        binding.incomingLayout.liveIncomingRecyclerView.adapter = callListAdapter
    }

    /**
     * Function to SetUp Chat recycler.
     */
    private fun setUpChatRecycler() {
        // stackFromEnd keeps the newest messages at the bottom of the chat.
        linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.reverseLayout = false
        linearLayoutManager.stackFromEnd = true
        binding.chatRecycler.layoutManager = linearLayoutManager
        realtimeChatAdapter =
            RealtimeChatAdapter(this, realtimeChatList, this, this, this)
        binding.chatRecycler.adapter = realtimeChatAdapter
        binding.chatRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // isScrollIDLE is set when a scroll settles after a fling; only then can a downward
            // scroll clear the badge.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    isScrollIDLE = true
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // dy below 0 means the list moved up, so the user is reading older rows.
                if (dy < 0) {
                    isArrowVisble = true
                    if (newMessageCount > 0) {
                        binding.newMessageLayout.visibility = View.VISIBLE
                    }
                } else {
                    if (isScrollIDLE) {
                        isArrowVisble = false
                        binding.newMessageLayout.visibility = View.GONE
                        newMessageCount = 0
                        showNewMessageCount(newMessageCount)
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



    /**
     * Closes the beauty panel if it is open and restores the button's unselected look.
     */
    private fun updateBeautyView() {
        if (binding.fuBeautyControl.visibility == View.VISIBLE) {
            binding.fuBeautyControl.visibility = View.GONE
            binding.fuBeautyControl.controlBinding.beautySeekBar.setIndicatorPopupEnabled(false)
            binding.singleLiveBottomLayout.beautyButton.isSelected = false
            binding.singleLiveBottomLayout.beautyButton.setTextColor(resources.getColor(R.color.white))
        }
    }


    /**
     * Leaving the screen settles any open PK on the server as a draw and detaches listeners.
     * Leaving for a call (isCallAtten) keeps the live BUSY; otherwise the live ends through
     * endLive and the PK request is closed.
     */
    override fun finish() {
        // A countdown left running would end a later live from this finished screen.
        if (countDownTimerStart) stopFaceDectionTimer()
        val busyStatus = UserStatus.BUSY
        super.finish()
        if (!isCallAtten) {
            // An active PK is reported twice, once from each host's side, with the ids and user
            // types swapped and a last argument of 0 or 1.
            if ("pk" == mode && ISPKVIEWING) {
                liveViewModel.pkResultAPI(prefsHelper.getString("user_id"), currentopponentHost_id, currentPK_id,
                    lastLeftCoins.toString(),
                    lastRightCoins.toString(), "Draw", "true", prefsHelper.getString("user_id"),
                    "idle", prefsHelper.getString("user_type"), opponentUserDetail!!.getUser_type(), 0)
                liveViewModel.pkResultAPI(currentopponentHost_id, prefsHelper.getString("user_id"), currentPK_id,
                    lastLeftCoins.toString(),
                    lastRightCoins.toString(), "Draw", "true", prefsHelper.getString("user_id"),
                    "idle", opponentUserDetail!!.getUser_type(), prefsHelper.getString("user_type"), 1)
            } else {
                // opponentUserDetail is nullable. The null check keeps getUser_type()
                // from throwing NullPointerException when no opponent was ever
                // loaded.
                if ("pk" == mode && currentPK_id != null && opponentUserDetail != null) {
                    liveViewModel.pkResultAPI(prefsHelper.getString("user_id"), "0", currentPK_id,
                        lastLeftCoins.toString(),
                        lastRightCoins.toString(), " ", "false", "", "idle",
                        prefsHelper.getString("user_type"), opponentUserDetail!!.getUser_type(), 0)
                    liveViewModel.pkResultAPI(currentopponentHost_id, prefsHelper.getString("user_id"), currentPK_id,
                        lastLeftCoins.toString(),
                        lastRightCoins.toString(), "Draw", "true", prefsHelper.getString("user_id"),
                        "idle", opponentUserDetail!!.getUser_type(), prefsHelper.getString("user_type"), 1)
                }
            }
        }

        if (premiumList.size > 0) {
            premiumList.clear()
        }
        if (premiumUserList.size > 0) {
            premiumUserList.clear()
        }
        newPremiumValueEventListener?.let { premiumDatabaseReference.removeEventListener(it) }
        memberValueEventListener?.let { databaseReference.removeEventListener(it) }

        pkReqValueEventListener?.let {
            pkReqDatabaseReference.child(currentPK_id).removeEventListener(it)
        }
        // The FaceUnity renderer is released here rather than in onDestroy.
        FURenderer.getInstance().release()
        removeRealtimeChatChildListener(chatChildEventListener)
        stopPKServerTimer()
        // This session's duration is added to the running total that endLive receives.
        AppConstants.totalLiveDuration = AppConstants.totalLiveDuration + duration
        Log.e("Check_End","isCallAtten "+isCallAtten)
        Log.e("Check_End","mode "+mode)
        Log.e("Check_End","ISPKVIEWING "+ISPKVIEWING)
        Log.e("Check_End","isOneMoreAccept "+isOneMoreAccept)
        Log.e("Check_End","currentPK_id "+currentPK_id)


            // An invite still pending to lastInviteUser is marked through updateRealTimePkInvite,
            // the same call the invite timeout makes.
            if(isInvited) {
                if (lastInviteUser != null) {
                    updateRealTimePkInvite(lastInviteUser!!, true)
                }
            }



        // Leaving for a call keeps this node BUSY, and the opponent's too during a PK, so the live
        // can resume with "restart"; isLiveEnded stays false.
        if (isCallAtten) {
            Log.e("Check_End","else")

            updateStatusLive(AppConstants.liveNodePath, prefsHelper.getString("user_id"), busyStatus.name)
            if (ISPKVIEWING || isOneMoreAccept!!) {
                updatePKStatusLive(AppConstants.liveNodePath, currentopponentHost_id, busyStatus.name)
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
            if ("pk" == mode && ISPKVIEWING || isOneMoreAccept!!) {
                Log.e("Check_End","if 1 ")

                insertRealtimePkReqFirebase(currentPK_id, "", "",
                    "", "idle", false, true, "", "",
                    "", "", "", "", null)
                // The opponent's node gets true as the last argument only when the opponent was
                // BUSY, null otherwise.
                updateRealTimeLiveDetailForPk(currentopponentHost_id,  currentopponentHost_id, 0, true, "", if (busyStatus.name.equals(currentOpponentUserStatus)) true else null)

            } else if ("pk" == mode && currentPK_id != null) {
                Log.e("Check_End","else if ")

                insertRealtimePkReqFirebase(currentPK_id, "", "",
                    "", "idle", false, true, "", "",
                    "", "", "", "", null)

            }

        }
        // currentPkEndTime is shared across instances, so it is cleared to keep a later screen
        // from seeing this PK's end.
        currentPkEndTime=0
        removePkInviteListChildListener(pkInviteChildEventListener)

removeSubCoHostInviteListChildListener(subCoHostInviteChildEventListener)
    }


    /**
     * Merge results are handled by a NewActivityPkInviteHandler observed without a lifecycle
     * owner.
     */
    fun getMergePKViewModelData() {
        liveViewModel.getMutableMergePKData().observeForever(NewActivityPkInviteHandler(this))


        liveViewModel.getMutableMergePKData().removeObservers(this)
    }
    /**
     * Handles the server-time reply that pkReqListener asks for. On a fresh PK, host1 writes both
     * live nodes with the server time and pk id, and then every host starts the countdown from
     * that time. Any exception, such as model not yet set, is printed and no timer starts.
     */
    fun getServerTime() {
        liveViewModel.getMutableServerTimeData().observeForever { result ->
            if (result != null) {
                try {
                    Log.e("Check_Pk","getServerTime")
                    Log.e("Check_Pk","isRestartPk "+isRestartPk)
                    Log.e("Check_Pk","model.getHost1() "+model.host1)
                    Log.e("Check_Pk","model.getHost1UserDetails() Name : "+model.host1_user_details!!.name)
                    Log.e("Check_Pk","model.getHost1UserDetails() "+model.host1_user_details!!.status)
                    Log.e("Check_Pk","model.getHost2UserDetails() "+model.host2_user_details!!.status)
                    Log.e("Check_Pk","current_pk_id"+currentPK_id)

                    // On a restart the live nodes already hold the PK, so only the host1 flag and
                    // the timer are set again.
                    if (!isRestartPk) {
                        val server_time = TimeUtils.parseTimeToMillis(
                            result.getString("server_time"),
                            AppConstants.serverTimeFormat
                        )
                        if (model.host1.equals(prefsHelper.getString("user_id"))) {
                            isPKHost1 = true
                            currentopponentHost_id = model.host2
                            Log.e("OneMoreTime", server_time.toString())

                            // Written twice with host1 and host2 swapped, each call carrying the
                            // other host's details, so both live nodes get the server time and pk
                            // id.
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
                        showTimer(serverTime!!)

                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            liveViewModel.getMutableServerTimeData().removeObservers(this)
        }
    }


    /**
     * Handles pkStartAPI replies. A random PK starts listening on the new pk id. A friend invite
     * (isNewInvite) writes the invite stamped with the server clock, watches its state and starts
     * the invite timeout.
     */
    fun getStartPKResult() {
            liveViewModel.getMutableStartPKData().observeForever { result ->
                try {
                    if (result != null) {
                        if (result.getBoolean("status")) {
                            if(!isNewInvite) {
                                pkReqDatabaseReference.orderByKey()
                                    .limitToLast(1)
                                    .removeEventListener(pkReqValueEventListener!!)
                                Log.e("currentPK_id 4", currentPK_id)
                                previousCurentPK_id = result.getString("pk_id")
                                currentPK_id = result.getString("pk_id")
                                Log.e("Check_Pk", "getStartPKResult currentPK_id " + currentPK_id)

                                pkReqListener(result.getString("pk_id"))
                            }else{
                                isInvited=true
                                // The stamp is the current UTC time shifted by serverTimeOffset,
                                // the clock the receiver uses for its 18000 ms check.
                                var server_time = TimeUtils.currentUtcTimeMillis() - AppConstants.serverTimeOffset
                                pkstatuslistener(newPKmodel!!,isNewOneMoreInvite)
                                insertRealtimePkInvite(newPKmodel!!,server_time,isNewOneMoreInvite,result.getString("pk_id"), 0)
                                startPkInviteTimer(isNewOneMoreInvite)
                            }
                        }
                    }


                } catch (ex: Exception) {
                    ex.printStackTrace()
                }


            }

        }



    /**
     * Accepting from the incoming list. A PK invite is re-checked unless a PK is already on
     * screen, a co-host invite is re-checked and accepted, and a call clears the whole list, stops
     * listening for calls and then checks its log.
     */
    override fun onAcceptCall(model: CallDetailsModel, position: Int) {
        // when a call or an invitation is accepted
        isInviteAccpted = true
        if (model.ispkInvite) {
            userCallList.remove(model)
            callListAdapter.notifyDataSetChanged()
            if (userCallList.size == 0) {
                binding.incomingLayout.liveCallListConstraint.visibility = View.GONE
            }
            if (!ISPKVIEWING) {
                getFirebaseListenerPK(model.invitelog_userid, model)
            } else {
                Toast.makeText(this, "You on another PK call. Please wait!!", Toast.LENGTH_SHORT).show()
            }
        } else if (model.coHostInvite) {
            userCallList.remove(model)
            callListAdapter.notifyDataSetChanged()
            if (userCallList.size == 0) {
                binding.incomingLayout.liveCallListConstraint.visibility = View.GONE
            }
            getFirebaseListenerSubCoHost(model.invitelog_userid, model)
        } else {
            setAcceptedCall(model)
            // All other pending entries are dropped once a call is accepted.
            userCallList.clear()
            callListAdapter.notifyDataSetChanged()
            removeCallChildListener_V3(callChildEventListener!!)
            getFirebaseListener_V3(acceptCallLog, model)
        }
    }

    override fun onDeclineCall(model: CallDetailsModel) {
        // A declined call, PK invite or co-host invite is marked on its log; its log listener
        // (firebaseCallLogMethod, firebasePkInviteLogMethod, firebaseSubCoHostLogMethod) then drops the row.
        if (model.ispkInvite) pkInviteDetailDatabaseReference.child(prefsHelper.getString("user_id"))
            .child(model.invitelog_userid).child("status").setValue("pk_missed")
        else if (model.coHostInvite) updateRealTimeSubCoHostStatus("missed", model.invitelog_userid)
        else updateRealTimeCallAttenStatus("call_decline", model.call_log_key)
    }

    /**
     * Back never finishes directly; the exit dialog decides.
     */
    override fun onBackPressed() {
        showExitDialog(isLive,null)
    }

    override fun onCapturedSoundLevelUpdate(soundLevel: Float) {

    }

    /**
     * "Other" opens the free-text report; any other reason only shows a thank-you toast.
     */
    override fun onClickedReport(str: String?) {
        reportDialogFragment.dismiss()
        if ("Other".equals(str, ignoreCase = true)) {
            TimeUtils.showOtherReport(this, prefsHelper)
        } else {
            Toast.makeText(applicationContext, "Thank you for your report, we will deal with it as soon as possible", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Posts a type 105 chat for the co-host who leaves, with the co-host's id as both user id and
     * message.
     */
    override fun onCoHostExit(model: InviteCoHostModel) {
        Log.e("Check_CoHost","onCoHostExit model "+model.userID)
        insertHostRealtimeChatFirebase(model.userID,"","105",model.userID,"",isLive)
    }

    /**
     * Final cleanup: stops the handler runnable, detaches adapters and listeners, unregisters
     * EventBus, and resets the shared PK end time and ISPKVIEWING.
     */
    override fun onDestroy() {
        super.onDestroy()
        isActivityStart = false
        handler.removeCallbacks(runnable)
        binding.incomingLayout.liveIncomingRecyclerView.adapter = null
        binding.audienceList.audienceRecycler.adapter = null
        binding.premiumRecycler.adapter = null
        AppConstants.isHostLiveOpen = false
        if (realtimeChatList.size > 0) {
            realtimeChatList.clear()
        }
        removeRealtimeChatChildListener(chatChildEventListener)
        removeRealtimeNofifyChildListener(luckyChildEventListener)
        EventBus.getDefault().unregister(this)
        AppConstants.activeUserIds.clear()
        removeObserve()
        removePkInviteListChildListener(pkInviteChildEventListener)
        removeSubCoHostInviteListChildListener(subCoHostInviteChildEventListener)
        stopPKServerTimer()
        currentPkEndTime = 0
        ISPKVIEWING = false
    }
    /**
     * Done on the keyboard sends the message the same way the send button does; any other action
     * returns false and is left to the system.
     */
    override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
        var handled = false
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (TextUtils.isEmpty(liveMessageEditText.text)) {
                showShortToast("Empty Message are not sent")
            } else{
                insertHostRealtimeChatFirebase( prefsHelper.getString("user_id"),prefsHelper.getString("name"),"1",liveMessageEditText.text.toString(),"",isLive)
                liveMessageEditText.setText("")
            }
            inputMethodManager.hideSoftInputFromWindow(liveMessageEditText.windowToken,0)
            handled = true
        }
        return handled
    }
    /**
     * Host conversion, live option updates and blocks leave the room and set the user offline on a
     * background executor; a warning shows the warning layout; a block list update closes the chat
     * sheet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusTrigger(eventBusMessage: EventBusMessage) {
        if("Converted_Female_Host".equals(eventBusMessage.type) || "live_option_update".equals(eventBusMessage.type) || "blocked".equals(eventBusMessage.type)){
            leaveRoom(null)
            AppConstants.isLiveStarted = false
            TimeUtils.OfflineStatusTask(prefsHelper.getStringOrDefault("user_id", ""), prefsHelper.getString("user_type"), UserStatus.OFFLINE.name.lowercase(Locale.getDefault())).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }else if("user_warning".equals(eventBusMessage.type)){
            binding.warningLayout.visibility = View.VISIBLE
            binding.warningLayout.showWarning(eventBusMessage.title,eventBusMessage.message,eventBusMessage.subtitle)
        }else if("block_list_topic".equals(eventBusMessage.type)){
            if(bottomChatDialogFragment.isAdded) {
                bottomChatDialogFragment.dismiss()
            }
        }
    }
    override fun onFpsChanged(fps: Double, frameTime: Double) {

    }
    override fun onGiftDismiss() {

    }
    override fun onGiftsentSuccess(
        giftId: String,
        giftName: String,
        giftImage: String,
        gift: GiftModel.Tab.CategoryItem,
        position: Int,
        selectedMemberList: MutableList<PartyMemberModel>?
    ) {

    }

    /**
     * Runs once: it records the gift control's y after the first layout and unregisters itself, so
     * later layouts, including moves made by openGiftDialog, don't change the resting position.
     */
    override fun onGlobalLayout() {
        giftControlY = binding.giftControlLayout.y
        binding.giftControlLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this)
    }

    /**
     * Accepting a one-more invite goes through the same detail check as a first PK invite.
     */
    override fun onInviteAccept(model: CallDetailsModel) {
        if(pkInviteOneMoreDialog.isAdded){
            pkInviteOneMoreDialog.dismiss()
        }
        AppConstants.isPkAccepted = true
        isOneMoreAcccpt = true
        getFirebaseListenerPK(model.invitelog_userid, model)
    }

    /**
     * Sending an invite first asks the server for a pk id through pkStartAPI with true;
     * getStartPKResult sees isNewInvite and sends the invite to newPKmodel.
     */
    override fun onInviteClick(newPKmodel: PkInviteModel, isNewOneMoreInvite: Boolean) {
        lastInviteUser = newPKmodel.user_id
        if(pkInviteDialogFragment.isAdded){
            pkInviteDialogFragment.dismiss()
        }
        isNewInvite = true
        this.isNewOneMoreInvite = isNewOneMoreInvite
        this.newPKmodel = newPKmodel
        liveViewModel.pkStartAPI(true,prefsHelper.getString("user_id"),prefsHelper.getString("user_type"))
    }

    /**
     * Declining a one-more invite writes idle to that PK's request and rejects both invite nodes
     * for the inviter.
     */
    override fun onInviteReject(isTimerEnd:Boolean,model: CallDetailsModel) {
        if(pkInviteOneMoreDialog.isAdded) {
            pkInviteOneMoreDialog.dismiss()
        }
        insertRealtimePkReqFirebase(model.pk_id,prefsHelper.getString("user_id"),"","false","idle",true,false,prefsHelper.getString("user_type"),"",prefsHelper.getString("name"),"", prefsHelper.getString("profile_picture"),"",null)
        rejectPKInvite(AppConstants.PK_INVITE_DB, "pk-invite-details", prefsHelper.getString("user_id"), model.invitelog_userid)
        rejectPKInvite(AppConstants.PK_INVITE_DB, "pk-invite-list", prefsHelper.getString("user_id"), model.invitelog_userid)
    }

    override fun onJoinFailed() {

    }

    /**
     * "PK" joins only record the opponent. opponentUserDetail is read with !! and
     * must be assigned before this runs.
     */
    override fun onJoinSuccess(loginType : String) {
        // A login type other than PK means a call: call_accept goes out on the accepted log,
        // finish keeps the live BUSY, and the call screen opens with the accepted model.
        if("PK".equals(loginType)){
            multipleLoginData.add(opponentUserDetail!!.user_id)
            Log.e("Check_PK", "loginType " + loginType)
        } else{
            updateRealTimeCallAttenStatus("call_accept",acceptCallLog)   //call accept broadcast
            // isCallAtten must be true before finish, so finish keeps the live BUSY instead of
            // ending it.
            isCallAtten = true
            finish()
            finishAndRemoveTask()
            if(countDownTimerStart){
                stopFaceDectionTimer()
            }
            val intent = Intent(this, ZegoOnGoingActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.putExtra("model", callDetailsModel)
            startActivity(intent)
        }
    }

    /**
     * Kicks only users in the audience map: it posts a type 7 chat naming them, updates the list,
     * and sets memberCount from the local list size.
     */
    override fun onKickOut(model: RealtimeChatModel) {
        if (hashMapAudienceList.containsKey(model.user_id)) {
            Log.e("Audience is in list", model.user_id)
            insertHostRealtimeChatFirebase(model.user_id, "", "7", "", "", isLive)

            if (audienceList.size > 0) {
                hashMapAudienceList[model.user_id]?.let { audienceList.remove(it) }
                hashMapAudienceList.remove(model.user_id)
            }
            audienceAdapter.notifyDataSetChanged()
            if (audienceList.size == 0) {
                binding.memberConstraint.visibility = View.GONE
                binding.audienceList.audienceHeaderLayout.visibility = View.GONE
            }
            binding.audienceList.audienceCountText.text = getString(R.string.audience_count, audienceList.size.toString())

            binding.memberCount.text = "" + audienceList.size
        }
    }

    override fun onLiveBottomLayoutSettingClicked() {
    }

    /**
     * Opening the editor also closes the audience list and the beauty panel, then focuses the
     * input and shows the keyboard.
     */
    override fun onLiveBottomLayoutShowMessageEditor() {
        binding.audienceList.audienceHeaderLayout.visibility = View.GONE
        binding.memberConstraint.visibility = View.VISIBLE
        binding.memberCircleView.visibility = View.VISIBLE
        updateBeautyView()
        // show the message editor
        if (liveMessageEditLayout != null) {
            liveMessageEditLayout!!.visibility = View.VISIBLE
            liveMessageEditText.requestFocus()
            inputMethodManager.showSoftInput(liveMessageEditText, 0)
        }
    }

    override fun onMentionClick(name: String) {
        if (liveMessageEditLayout != null) {
            liveMessageEditLayout!!.visibility = View.VISIBLE
            liveMessageEditText.setText("@$name ")
            liveMessageEditText.isFocusableInTouchMode = true
            liveMessageEditText.isFocusable = true
            liveMessageEditText.requestFocus()
            liveMessageEditText.setSelection(name.length + 2)
            inputMethodManager.showSoftInput(liveMessageEditText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    override fun onNewMessageClick() {
        newMessageCount = 0
        showNewMessageCount(0)
        binding.newMessageLayout.visibility = View.GONE
        binding.chatRecycler.smoothScrollToPosition(realtimeChatList.size - 1)
    }

    override fun onOnlineCallJoinSuccess(model: CallDetailsModel) {

    }

    /**
     * Dismisses the close dialog and only shows a toast; the PK keeps running.
     */
    override fun onPKCancelClick() {
        if(pkCloseFragment.isAdded){
            pkCloseFragment.dismiss()
        }
        Toast.makeText(this,"PK host cancel click",Toast.LENGTH_SHORT).show()
    }

    /**
     * Ends the PK on the server, stops listening to its request and marks the request idle.
     */
    override fun onPKCancelListener() {
        Toast.makeText(this,"Cancel PK clicked",Toast.LENGTH_SHORT).show()
        liveViewModel.pkEndAPI(prefsHelper.getString("user_id"), currentopponentHost_id,currentPK_id,prefsHelper.getString("user_type"),prefsHelper.getString("user_type"))
        pkReqDatabaseReference.child(currentPK_id).removeEventListener(pkReqValueEventListener!!)
        insertRealtimePkReqFirebase(currentPK_id,"","","","idle",false,true,"","","","","","",null)
    }

    /**
     * Ends the PK early once isPKManualEnd allows it: it reports a draw, marks the request idle,
     * clears the opponent's PK detail and resets the PK view 2000 ms later. Before that it only
     * shows the 30 s toast. The close dialog is dismissed either way.
     */
    override fun onPKConfirmClick() {
        if(isPKManualEnd) {
            stopPKServerTimer()
            // && binds tighter than ||, so isOneMoreAccept is read only when the screen is not
            // viewing a PK in "pk" mode.
            if("pk".equals(mode) && ISPKVIEWING || isOneMoreAccept!!){
                // The order of ids and user types depends on whether this host is host1.
                if(!isPKHost1) {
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
                        opponentUserDetail!!.user_type,
                        prefsHelper.getString("user_type"),
                        1
                    )
                } else{
                    liveViewModel.pkResultAPI(prefsHelper.getString("user_id"),currentopponentHost_id,currentPK_id,lastLeftCoins.toString(),lastRightCoins.toString(),"Draw","true", prefsHelper.getString("user_id"),"idle",prefsHelper.getString("user_type"),opponentUserDetail!!.user_type,1)
                }
            }else if("pk".equals(mode) && currentPK_id!=null) {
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
                    opponentUserDetail!!.user_type,
                    1
                )
            }
            if(mode.equals("pk") && ISPKVIEWING || isOneMoreAccept!!){
                insertRealtimePkReqFirebase(currentPK_id,"","","","idle",false,true,"","","","","","",null)
                updateRealTimeLiveDetailForPk(currentopponentHost_id,currentopponentHost_id,0,true,"",null)
                Handler(Looper.getMainLooper()).postDelayed(ResetPkDetailTask(this), 2000)
            }
        }else{
            Toast.makeText(this,"Pk can't end in 30s.",Toast.LENGTH_SHORT).show()
        }
        if(pkCloseFragment.isAdded){
            pkCloseFragment.dismiss()
        }
    }

    /**
     * EventBus is unregistered on pause and registered again on resume or start, each call guarded
     * by isRegistered.
     */
    override fun onPause() {
        super.onPause()
        isActivityStart = false
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    override fun onPlanDialog() {

    }

    override fun onPremiumCick(chatMessageModel: RealtimeChatModel) {
        showProfileLiveDialog(this, AllUserModeV1.UsersBean(chatMessageModel.user_id, chatMessageModel.name, chatMessageModel.image, null,
                chatMessageModel.level, null,null,null,null, chatMessageModel.user_type), true, false,chatMessageModel.available_diamonds,chatMessageModel.purchased_diamonds,"status")
    }

    override fun onPrepare() {
    }

    override fun onProfileClick(model: CallDetailsModel) {

    }

    override fun onProfileClick(model: RealtimeChatModel) {

        showProfileLiveDialog(this, AllUserModeV1.UsersBean(model.user_id, model.name, model.image, null,
            model.level, null,null,null,null, model.user_type), true, false,model.available_diamonds,model.purchased_diamonds,"status")
    }


    override fun onProfileDialogFollowClick() {
    }

    /**
     * Posts a type 7 chat for the kicked user and removes them from the local audience list and
     * counts.
     */
    override fun onProfileDialogKickOutClick(bean: AllUserModeV1.UsersBean) {
        insertHostRealtimeChatFirebase(bean.user_id, "", "7", "", "", isLive)

        if (audienceList.size > 0) {
            hashMapAudienceList[bean.user_id]?.let { audienceList.remove(it) }
            hashMapAudienceList.remove(bean.user_id)
        }
        audienceAdapter.notifyDataSetChanged()
        if (audienceList.size == 0) {
            binding.memberConstraint.visibility = View.VISIBLE
            binding.audienceList.audienceHeaderLayout.visibility = View.GONE
        }
        binding.audienceList.audienceCountText.text = getString(R.string.audience_count, audienceList.size.toString())

        binding.memberCount.text = "" + audienceList.size
    }

    override fun onProfileDialogLevelClick(bean: AllUserModeV1.UsersBean) {

    }

    override fun onProfileDialogMuteClick(bean: AllUserModeV1.UsersBean, isMute: Boolean) {
        // Muting stores the user in Room and tells them with a type 103 chat when they are in the
        // audience, or with a push notification otherwise. Unmuting posts type 104 and deletes the
        // stored record.
        if (isMute) {
            saveMutedUser(bean.user_id, bean.name)
            if (hashMapAudienceList.containsKey(bean.user_id)) {
                insertHostRealtimeChatFirebase(bean.user_id, bean.name, "103", "", "", isLive)
            } else {
                val jsonObject = makeJsonForNotification(bean.name, resources.getString(R.string.muted_by_host), "mute")
                (applicationContext as MilkyApplication).notificationManager.sendNotification(jsonObject, this)
            }
        } else {
            insertHostRealtimeChatFirebase(bean.user_id, bean.name, "104", "", "", isLive)
            AsyncTask.execute(DeleteUserTask(this, bean))
        }
    }

    /* expires the pending pk invite after 20 ticks, or 10 ticks for a one-more invite */
    fun initializePkInviteTimerTask(isOneMoreInvite: Boolean) {
        pkInviteTimerTask = object : TimerTask() {
            override fun run() {
                // Each Timer tick is posted to pkInviteHandler, so the count and the Firebase
                // write run on the main thread.
                pkInviteHandler.post(
                        object : Runnable {
                            override fun run() {
                                // The first tick makes pkTimer 1. A normal invite expires when it
                                // reaches 20 and a one-more invite when it reaches 10.
                                pkTimer++
                                if (pkTimer == PK_CUT_TIMING && !isOneMoreInvite || pkTimer == 10 && isOneMoreInvite) {
                                    updateRealTimePkInvite(lastInviteUser,true)
                                    stopPkInviteTimer()
                                    pkInviteHandler.removeCallbacksAndMessages(null)
                                } else {
                                    // The Timer ticks every 1000 ms, so 20 ticks are about 20
                                    // seconds and 10 ticks about 10 seconds.
                                    pkInviteHandler.postDelayed(pkRunnable, 1000)
                                }
                            }
                        })
            }
        }
    }


    override fun onProfileDialogVideoCallClick() {

    }

    override fun onProfileDialogViewProfileClick(bean: AllUserModeV1.UsersBean?) {

    }
    /**
     * Only PUBLISHING is handled. The call, PK invite and co-host invite listeners are attached
     * there, once the stream is live, for fresh and restarted lives alike.
     */
    override fun onPublisherStateUpdate(
        streamID: String?,
        state: ZegoPublisherState?,
        errorCode: Int,
        extendedData: OrgJSONObject?
    ) {
        Log.e("Check_Alex", "streamID from $streamID")
        when (state) {
            ZegoPublisherState.PUBLISHING -> {
                Log.e("Check_Crash", "onPublisherStateUpdate from $from")
                // A fresh start registers the live session and posts the opening chat entry. A
                // restart does neither and instead resumes through RestartLiveOnPublisherUpdate after 2000
                // ms.
                if ("restart" != from) {

                    liveViewModel.startLive(
                        androidID,
                        prefsHelper.getString("name"),
                        prefsHelper.getString("device_token"),
                        prefsHelper.getString("gender"),
                        prefsHelper.getString("language"),
                        prefsHelper.getString("user_id"),
                        prefsHelper.getString("user_type"),
                        prefsHelper.getString("user_bio"),
                        prefsHelper.getString("category"),
                        prefsHelper.getString("location"),
                        prefsHelper.getString("age"),
                        prefsHelper.getString("profile_picture"),
                        prefsHelper.getString("call_rate"),
                        prefsHelper.getString("level"),
                        AppConstants.channelID,
                        prefsHelper.getStringOrDefault("followers", "0"),
                        prefsHelper.getStringOrDefault("following", "0"),
                        prefsHelper.getStringOrDefault("energy", "0") 
                    )

                    // A type 101 chat marks the start for the room; the chat listener filters type
                    // 101 out of the visible rows.
                    insertHostRealtimeChatFirebase(
                        prefsHelper.getString("user_id"),
                        prefsHelper.getString("name"),
                        "101",
                        "test",
                        "",
                        isLive
                    )

                }else {
                    Handler(Looper.getMainLooper()).postDelayed(
                        RestartLiveOnPublisherUpdate(this),
                        2000
                    )

                }
                // The call listener is attached on every PUBLISHING update, so each update adds it
                // again.
                addCallChildListener_V3(callChildEventListener!!)
                Log.e("Invite Listener", "Started")
                addPkInviteListChildListener(pkInviteChildEventListener!!)
                addSubCoHostInviteListChildListener(subCoHostInviteChildEventListener!!)
            }
            else -> {
            }
        }
    }



    override fun onRelease() {

    }

    override fun onRemoteSoundLevelUpdate(soundLevelMap: HashMap<String, Float>?) {
        // Keys are stream ids. A level of 5 or more shows the speaking indicator on that co-host's
        // row in all three adapters, and a lower level hides it; streams not in
        // coHostUserModelList are ignored.
        val iterator = soundLevelMap!!.entries.iterator()
        while (iterator.hasNext()) {
            val key = iterator.next().key
            val value = soundLevelMap[key]
            Log.e("Check_Sound", "onRemoteSoundLevelUpdate() key1 $key")
            if (value!! >= 5f){
                Log.e("Check_Sound", " onRemoteSoundLevelUpdate() case ${coHostUserModelList.containsKey(key)}")
                if (coHostUserModelList.containsKey(key)) {
                    coHostUserListAdapter.run {
                        notifyItemChanged(
                            getItemPosition(coHostUserModelList[key]),
                            "isAudio_indication_visible"
                        )
                    }
                    rightHostPKCoHostAdapter.run {
                        notifyItemChanged(getItemPosition(coHostUserModelList[key]),"isAudio_indication_visible")
                    }
                    leftHostPKCoHostAdapter.run {
                        notifyItemChanged(getItemPosition(coHostUserModelList[key]),"isAudio_indication_visible")
                    }
                }
            }
            else{
                Log.e("Check_Sound", " onRemoteSoundLevelUpdate() case 2${coHostUserModelList.containsKey(key)}")
                if (coHostUserModelList.containsKey(key)) {
                    coHostUserListAdapter.run {
                        notifyItemChanged(getItemPosition(coHostUserModelList[key]), "isAudio_indication_gone")
                    }
                    rightHostPKCoHostAdapter.run {
                        notifyItemChanged(getItemPosition(coHostUserModelList[key]),"isAudio_indication_gone")
                    }
                    leftHostPKCoHostAdapter.run {
                        notifyItemChanged(getItemPosition(coHostUserModelList[key]),"isAudio_indication_gone")
                    }
                }
            }
        }
    }

    /**
     * Removing any premium row clears the whole premium list.
     */
    override fun onRemoveItem(position: Int) {
        premiumList.clear()
    }

    fun onRequestCall(obj: RealtimeChatModel) {
        // Posts a type 8 chat for the user; type 8 is filtered out of the visible rows.
        insertHostRealtimeChatFirebase(
            obj.user_id,
            "",
           "8",
            "",
            "",
            isLive
        )
    }

    /**
     * Marks the activity as in the foreground and registers EventBus if needed.
     */
    override fun onResume() {
        super.onResume()
        isActivityStart = true
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    override fun onRoomStateChanged(
        roomID: String?,
        reason: ZegoRoomStateChangedReason?,
        errorCode: Int,
        extendedData: OrgJSONObject?
    ) {
        reason!!.value()
    }

    override fun onRoomStreamUpdate(
        roomID: String?,
        updateType: ZegoUpdateType?,
        streamList: java.util.ArrayList<ZegoStream>?,
        extendedData: OrgJSONObject?
    ) {

    }

    override fun onRoomTokenWillExpire(roomID: String?, remainTimeInSecond: Int) {

    }

    override fun onRoomUserDeviceUpdate(
        deviceInfo: ZegoDeviceInfo?,
        roomID: String?,
        userID: String?
    ) {

    }

    override fun onRoomUserUpdate(
        roomID: String?,
        updateType: ZegoUpdateType?,
        userInfoList: java.util.ArrayList<ZegoUser>?
    ) {
        if (updateType == ZegoUpdateType.ADD) {
            for (i in 0 until userInfoList!!.size) {

            }
        }
    }

    override fun onStart() {
        super.onStart()
        isActivityStart = true
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        // The isRegistered guard keeps a second unregister from throwing when onPause already did
        // it.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        // Touches on the video, chat or bottom area close the audience list, and a touch on the
        // main layout hides the keyboard. Either way the beauty panel closes, and false lets the
        // view's own handling run.
        when (view!!.id) {
            R.id.bottomConstraint,
            R.id.single_live_video_layout,
            R.id.chatRecycler -> {
                if (binding.audienceList.clAudienceList.visibility == View.VISIBLE) {
                    binding.memberConstraint.visibility = View.VISIBLE
                    binding.memberCircleView.visibility = View.VISIBLE
                    binding.audienceList.clAudienceList.visibility = View.GONE
                }
            }
            R.id.mainConstraint -> {
                inputMethodManager.hideSoftInputFromWindow(
                    liveMessageEditLayout.windowToken,
                    0
                )
            }
            else -> return false
        }
        updateBeautyView()
        return false
    }


    override fun onTrackStatusChanged(trackType: com.faceunity.core.enumeration.TrackType?, status: Int) {
        // status is the number of faces tracked. The timer is made on the UI thread, whose looper
        // it ticks on; it is stopped only when it was started.
        runOnUiThread { if (status == 0) startFaceDectionTimer() else if (countDownTimerStart) stopFaceDectionTimer() }
    }

    fun pkGiftRecieved(leftCoins : Long , rightCoins : Long){

        // Each side's text and animation change only when its coins went up.
        if (leftCoins > lastLeftCoins){
            binding.livePkLayout.leftCoinText.text = leftCoins.toString()
            binding.livePkLayout.leftCoinSvga.startAnimation()
        }
        if (rightCoins > lastRightCoins){
            binding.livePkLayout.rightCoinText.text = rightCoins.toString()
            binding.livePkLayout.rightCoinSvga.startAnimation()
        }
        // The bars are recomputed when either side rose or both are 0; a lower value than last
        // time is otherwise ignored.
        if((leftCoins == 0L && rightCoins == 0L) ||
            (leftCoins > lastLeftCoins)
            || (rightCoins > lastRightCoins)
        ){
            Log.e("Left coins ",leftCoins.toString())
            Log.e("Right coins ",rightCoins.toString())
            lastLeftCoins = leftCoins
            lastRightCoins = rightCoins
            val leftLayoutParams = binding.livePkLayout.leftProgressLayout.layoutParams
            val rightLayoutParams = binding.livePkLayout.rightProgressLayout.layoutParams

            if (leftCoins == 0L && rightCoins == 0L){
                leftLayoutParams.width = (mScreenWidth.times(0.5f)).toInt()
                rightLayoutParams.width = (mScreenWidth.times(0.5f)).toInt()
                binding.livePkLayout.leftCoinText.text = leftCoins.toString()
                binding.livePkLayout.rightCoinText.text = rightCoins.toString()
            }
            else{
                // Example: width 1000, left 300, right 100 gives 750 and 250. With left 10 and
                // right 990, left falls below the _19sdp minimum, so it takes the minimum and
                // right takes the rest.
                val total =  (leftCoins + rightCoins).toFloat()
                var leftWidth = ((mScreenWidth.toFloat().times(leftCoins)).div(total)).toInt()
                var rightWidth = ((mScreenWidth.toFloat().times(rightCoins)) .div(total)).toInt()
                if (leftWidth < resources.getDimensionPixelOffset(R.dimen._19sdp)){
                    leftWidth = resources.getDimensionPixelOffset(R.dimen._19sdp)
                    rightWidth = mScreenWidth - resources.getDimensionPixelOffset(R.dimen._19sdp)
                }
                if (rightWidth < resources.getDimensionPixelOffset(R.dimen._19sdp)){
                    rightWidth = resources.getDimensionPixelOffset(R.dimen._19sdp)
                    leftWidth = mScreenWidth - resources.getDimensionPixelOffset(R.dimen._19sdp)
                }
                leftLayoutParams.width = leftWidth
                rightLayoutParams.width = rightWidth
            }
            binding.livePkLayout.leftProgressLayout.layoutParams = leftLayoutParams
            binding.livePkLayout.rightProgressLayout.layoutParams = rightLayoutParams
        }

    }

    fun pkReqListener(pkID: String) {
        // Replaces the request listener with one on this pk id. An empty node is filled with a
        // waiting request by this host. A waiting non-invite request made by another host triggers
        // pkMergeAPI. An accepted request asks for server time while it has no result, or plays
        // the result animation once it has one.
        Log.e("Check_Pk", "pkReqListener currentPK_id $pkID")
        if (pkReqValueEventListener != null) {
            pkReqDatabaseReference.child(pkID).removeEventListener(pkReqValueEventListener!!)
        }
        pkReqValueEventListener = object : ValueEventListener {

            override fun onDataChange(datasnapshot: DataSnapshot) {
                if (datasnapshot.hasChildren()) {
                    val model = datasnapshot.getValue(RealtimePKReqModel::class.java)!!
                    Log.e("Check_Pk", "model.getInvite() ${model.invite}")
                    Log.e("Check_Pk", "snapshot key ${datasnapshot.key}")
                    Log.e("Check_Pk", "model getStatus ${model.status}")
                    Log.e("Check_Pk", "model Host1 ${model.host1}")
                    Log.e("Check_Pk", "model model.getResult() ${model.result}")
                    // Example: a host that finds another host's waiting request calls merge, while
                    // the host that created it, as host1, only waits.
                    if (model.invite != null && model.invite == "false" && model.status == "waiting")
                        if (model.host1 != prefsHelper.getString("user_id"))
                            liveViewModel.pkMergeAPI(prefsHelper.getString("user_id"), pkID, prefsHelper.getString("user_type"), model)
                    if (model.status != null && model.status == "accept") {
                        if (model.invite != null && model.host1 != null && model.invite == "true") {
                            // For an accepted invite, the host that isn't host1 also merges, but
                            // only before a result exists.
                            if (model.host1 != prefsHelper.getString("user_id") && model.result == null) {
                                liveViewModel.pkMergeAPI(
                                    prefsHelper.getString("user_id"),
                                    pkID,
                                    prefsHelper.getString("user_type"),
                                    model
                                )
                            }
                        }
                        // A null result means the PK is running; model is stored before
                        // getServerTime, so the reply can read host1 and host2.
                        if (model.result == null) {
                            this@ZegoHostLiveActivityNew.model = model
                            liveViewModel.getServerTime()
                        } else {
                            if (isRestartPk) {
                                this@ZegoHostLiveActivityNew.model = model
                                liveViewModel.getServerTime()
                            }
                            binding.livePkLayout.pkResultSvga.visibility = View.VISIBLE
                            Log.e("model.getResult()", model.result)
                            // The result is "Draw" or the winner's user id; any id other than this
                            // host's shows the lose animation.
                            if (model.result == "Draw") {
                                commonMethods.loadSvga(
                                    "pk_result_motion_draw.svga",
                                    binding.livePkLayout.pkResultSvga
                                )
                            } else if (model.result == prefsHelper.getString("user_id")) {
                                commonMethods.loadSvga(
                                    "pk_result_motion_left_win.svga",
                                    binding.livePkLayout.pkResultSvga
                                )
                            } else {
                                commonMethods.loadSvga(
                                    "pk_result_motion_left_lose.svga",
                                    binding.livePkLayout.pkResultSvga
                                )
                            }
                        }
                    }
                } else {
                    insertRealtimePkReqFirebase(
                        pkID,
                        prefsHelper.getString("user_id"),
                        "",
                        "false",
                        "waiting",
                        true,
                        false,
                        prefsHelper.getString("user_type"),
                        "",
                        prefsHelper.getString("name"),
                        "",
                        prefsHelper.getString("profile_picture"),
                        "",
                        null
                    )
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {

            }
        }
        pkReqDatabaseReference.child(pkID).addValueEventListener(pkReqValueEventListener!!)
    }

    /**
     * Called when fight time reaches 0. Only host1 writes the outcome: Draw on equal coins, or the
     * id of the side with more. It then reports it with status completed, for example left 120
     * against right 80 makes this host the winner. Without opponent details only the request is
     * written.
     */
    fun pkResult() {
        Log.e(
            "PK Left and Right Coins",
            lastLeftCoins.toString() + " " + lastRightCoins
        )

        if (lastLeftCoins == lastRightCoins) {
            if (!isPKHost1) return
            insertRealtimePkReqFirebase(currentPK_id, "", "", " ", "Draw", false, true, "", "", "", "", "", "", null)
            if (opponentUserDetail == null) return
            liveViewModel.pkResultAPI(
                prefsHelper.getString("user_id"),
                currentopponentHost_id,
                currentPK_id,
                lastLeftCoins.toString(),
                lastRightCoins.toString(),
                "Draw",
                "false",
                "",
                "completed",
                prefsHelper.getString("user_type"),
                opponentUserDetail!!.user_type,
                0
            )
        } else if (lastLeftCoins > lastRightCoins) {
            if (!isPKHost1) return
            insertRealtimePkReqFirebase(currentPK_id, "", "", " ", prefsHelper.getString("user_id"), false, true, "", "", "", "", "", "", null)
            if (opponentUserDetail == null) return
            liveViewModel.pkResultAPI(
                prefsHelper.getString("user_id"),
                currentopponentHost_id,
                currentPK_id,
                lastLeftCoins.toString(),
                lastRightCoins.toString(),
                prefsHelper.getString("user_id"),
                "false",
                "",
                "completed",
                prefsHelper.getString("user_type"),
                opponentUserDetail!!.user_type,
                0
            )
        } else if (lastLeftCoins < lastRightCoins) {
            if (!isPKHost1) return
            insertRealtimePkReqFirebase(currentPK_id, "", "", " ", currentopponentHost_id, false, true, "", "", "", "", "", "", null)
            if (opponentUserDetail == null) return
            liveViewModel.pkResultAPI(
                prefsHelper.getString("user_id"),
                currentopponentHost_id,
                currentPK_id,
                lastLeftCoins.toString(),
                lastRightCoins.toString(),
                currentopponentHost_id,
                "false",
                "",
                "completed",
                prefsHelper.getString("user_type"),
                opponentUserDetail!!.user_type,
                0
            )
        }
    }

    /**
     * Watches the sent PK invite in Firebase and reacts when it is accepted or missed.
     */
    fun pkstatuslistener(
        model: PkInviteModel, isOneMoreInvite: Boolean
    ) {
        // pk_accept stops the timeout and takes the pk id from the node. A first PK then listens
        // on the request, while a rematch keeps the current view. pk_missed stops the timeout and
        // re-enables the one-more button for a rematch. In both cases the listener removes itself.
        pkInvitestatuslistener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if ("pk_accept" == dataSnapshot.child("status")
                        .getValue(String::class.java)
                ) {
                    isInvited = false
                    stopPkInviteTimer()
                    previousCurentPK_id = currentPK_id
                    currentPK_id =
                        dataSnapshot.child("pk_id").getValue(String::class.java)
                    Log.e("currentPK_id 5", currentPK_id)
                    removePkInviteStateListener(pkInvitestatuslistener, model)

                    if (isOneMoreInvite) {
                        ISPKVIEWING = false
                        isOneMoreAccept = true
                        binding.livePkLayout.oneMoreButton.isEnabled = false
                        binding.livePkLayout.oneMoreButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more_gray)
                        binding.livePkLayout.oneMoreButton.text = "Accepted"
                    } else {
                        ISPKVIEWING = false
                        Log.e("Check_Pk", "pkstatuslistener currentPK_id $currentPK_id")
                        pkReqListener(currentPK_id)
                    }

                    // The accepted request is written with both hosts' ids, names and pictures,
                    // invite "true" and status accept.
                    insertRealtimePkReqFirebase(
                        currentPK_id,
                        prefsHelper.getString("user_id"),
                        model.user_id,
                        "true",
                        "accept",
                        true,
                        false,
                        prefsHelper.getString("user_type"),
                        "2",
                        prefsHelper.getString("name"),
                        model.name,
                        prefsHelper.getString("profile_picture"),
                        model.profile_image,
                        model
                    )
                    mode = "pk"

                } else if ("pk_missed" == dataSnapshot.child("status")
                        .getValue(String::class.java)
                ) {
                    Toast.makeText(this@ZegoHostLiveActivityNew, "Host not accepted the invite", Toast.LENGTH_SHORT).show()

                    isInvited = false
                    stopPkInviteTimer()
                    removePkInviteStateListener(pkInvitestatuslistener, model)

                    if (isOneMoreInvite) {
                        binding.livePkLayout.oneMoreButton.isEnabled = true
                        Log.e("One more 1", "Enabled")
                        binding.livePkLayout.oneMoreButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more)
                        binding.livePkLayout.oneMoreButton.text = "1 More Round"
                    }
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {}
        }
        addPkInviteStateListener(pkInvitestatuslistener, model)
    }


    fun saveMutedUser(userId: String, userName: String){
        AsyncTask.execute(SaveRoomRecordTask(this, MutedUserEntity(userId, userName)))
    }


    override fun someEvent(b: Boolean?) {}

    /**
     * currentServerTime is the current server time string ("yyyy-MM-dd HH:mm:ss"), not the end
     * instant. The end instant is read from currentPkEndTime on every tick.
     */
    fun showTimer(currentServerTime: String) {

        // Cancelling first keeps a single PK ticker running.
        if (pkcountDownTimer != null) {
            pkcountDownTimer!!.cancel()
            pkcountDownTimer = null
        }
        binding.livePkLayout.countdownMotionView.visibility = View.GONE
        AppConstants.currentServerTime = currentServerTime
        // pkDuration is in minutes, and one minute is taken off it before computing EndTime. That
        // last minute is the rest/punishment phase, which onTick handles separately (the last
        // 60 s before currentPkEndTime), so EndTime is the end of the fight phase.
        val fightMinutes = AppConstants.pkDuration - 1
        val EndTime = TimeUtils.getEndTimeMillis(AppConstants.currentServerTime, fightMinutes)
        // One second past the server time, matching the clock after the ticker's first tick.
        val currentTimeMills =
            TimeUtils.toMillis(TimeUtils.addOneSecond(AppConstants.currentServerTime))

        // The ticker runs with Long.MAX_VALUE as its length, so it keeps ticking until it is
        // cancelled.
        pkcountDownTimer = PkEndCountDownTimer(EndTime, currentTimeMills)
        pkcountDownTimer?.start()
    }

    /**
     * The PK end ticker that showTimer starts, with showTimer's EndTime and currentTimeMills.
     * outer is the activity, read as a Java field by ResetPkDetailOnCountdownEnd.
     */
    inner class PkEndCountDownTimer(private val EndTime: Long, private val currentTimeMills: Long) :
        CountDownTimer(Long.MAX_VALUE, 1000) {
        @JvmField val outer = this@ZegoHostLiveActivityNew

        /**
         * Each tick advances the stored server time by one second instead of reading the device
         * clock, so the countdown follows the server time from the reply.
         */
        override fun onTick(millisUntilFinished: Long) {
            AppConstants.currentServerTime = TimeUtils.addOneSecond(AppConstants.currentServerTime)
            // Nothing is shown until the live node provides currentPkEndTime.
            if (currentPkEndTime > 0) {
                val simpleDateFormat = SimpleDateFormat(AppConstants.serverTimeFormat)
                var currentdateAndTime: Date? = null
                try {
                    currentdateAndTime = simpleDateFormat.parse(AppConstants.currentServerTime)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }

                val Currentmillis =
                    currentdateAndTime!!.time
                Log.e("Currentmillis", Currentmillis.toString())

                // Two phases: with 60 s or more left it is fight time, shown as time left minus 60
                // s; under 60 s it is the rest or punishment phase.
                val timeLeft = currentPkEndTime - Currentmillis

                if (timeLeft > 0) {
                    isFromCall = false
                    val serverTimeLeftMillis =
                        currentPkEndTime - Currentmillis - 60000L
                    if (currentPkEndTime - Currentmillis >= 60000L) {
                        binding.livePkLayout.oneMoreButton.visibility = View.GONE

                        // Example: end at 10:05:00 and now 10:03:30 leaves 90 s, so 30 s of fight
                        // time shows as 00:30.
                        val timeLeftSeconds = serverTimeLeftMillis / 1000
                        val seconds = timeLeftSeconds % 60
                        val minutes = timeLeftSeconds / 60 % 60
                        pkEndString = ""
                        AppConstants.isOneMoreDisabled = false
                        binding.livePkLayout.pkTimeText.text =
                            pkEndString + String.format("%02d", minutes) + ":" + String.format(
                                "%02d",
                                seconds
                            ) + ""

                        // This condition holds on each of the last ten ticks, so loadSvga is
                        // called once per second here.
                        if (serverTimeLeftMillis <= 10000) {
                            binding.livePkLayout.countdownMotionView.visibility = View.VISIBLE
                            commonMethods.loadSvga("pk_countdown_motion.svga",
                                binding.livePkLayout.countdownMotionView)
                        }

                        // pkResult runs on the tick with exactly 60 s to the end, where fight time
                        // reads 0.
                        if (serverTimeLeftMillis == 0L) {
                            pkResult()
                        }

                        // EndTime minus currentTimeMills is the fight length at start, so this
                        // turns true after about 30 s of fighting.
                        if (serverTimeLeftMillis <= EndTime - currentTimeMills - 30000L) {
                            isPKManualEnd = true
                        }

                    } else {
                        binding.livePkLayout.countdownMotionView.visibility = View.GONE
                        binding.livePkLayout.pkCountdownSquare.setImageResource(R.mipmap.pk_punishment_pic_square)
                        binding.livePkLayout.pkCountdownLine.setImageResource(R.mipmap.pk_punishment_pic_line)

                        var punishment = currentPkEndTime - Currentmillis
                        // Equal coins mean a draw, and only 30 s of rest are shown, by taking 30 s
                        // off the 60 s phase; otherwise the full 60 s is punishment.
                        if (lastLeftCoins == lastRightCoins) {

                            punishment -= 30000L
                            pkEndString = "Rest "

                            // One second or less is shown as 0, which ends the phase.
                            if (punishment <= 1000) {
                                punishment = 0L
                            }

                            Log.e("restart_pk", isRestartPk.toString() + " " +
                                    isRestOrPunish.toString())
                            // The first rest tick leaves 59000 ms, so 29000 after the 30 s cut;
                            // the button appears then, or at once after a restart, and
                            // isRestOrPunish stops it from being set up again.
                            if (punishment == 29000L || (isRestartPk && !isRestOrPunish)) {
                                isRestOrPunish = true
                                binding.livePkLayout.oneMoreButton.visibility = View.VISIBLE
                                binding.livePkLayout.oneMoreButton.setText("1 More Round")
                                if (!AppConstants.isOneMoreDisabled) {
                                    binding.livePkLayout.oneMoreButton.isEnabled = true
                                    binding.livePkLayout.oneMoreButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more)
                                } else {
                                    binding.livePkLayout.oneMoreButton.isEnabled = false
                                    binding.livePkLayout.oneMoreButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more_gray)
                                }
                                Log.e("One more 4", "Enabled")

                            }
                        } else {
                            Log.e("restart_pk 2 ", isRestartPk.toString() + " " +
                                    isRestOrPunish.toString())

                            // With a winner the button appears on the first punishment tick, at
                            // 59000 ms.
                            if (punishment == 59000L || (isRestartPk && !isRestOrPunish)) {
                                isRestOrPunish = true
                                binding.livePkLayout.oneMoreButton.visibility = View.VISIBLE
                                binding.livePkLayout.oneMoreButton.setText("1 More Round")
                                if (!AppConstants.isOneMoreDisabled) {
                                    binding.livePkLayout.oneMoreButton.isEnabled = true
                                    binding.livePkLayout.oneMoreButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more)
                                } else {
                                    binding.livePkLayout.oneMoreButton.isEnabled = false
                                    binding.livePkLayout.oneMoreButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more_gray)
                                }

                                Log.e("One more 3", "Enabled")
                            }

                            if (punishment <= 1000) {
                                punishment = 0L
                            }
                            pkEndString = "Punishment "
                        }
                        val timeLeftSeconds = punishment / 1000
                        val seconds = timeLeftSeconds % 60
                        val minutes = timeLeftSeconds / 60 % 60
                        binding.livePkLayout.pkTimeText.text =
                            pkEndString + String.format("%02d", minutes) + ":" + String.format(
                                "%02d", seconds) + ""


                        // Phase over: the PK end is cleared and the ticker stops itself.
                        if (punishment == 0L) {
                            currentPkEndTime = 0
                            serverTime = ""
                            isPKTimerStart = false
                            stopPKServerTimer()

                            Log.e("mode", mode + " " + ISPKVIEWING + " " + isOneMoreAccept + " " + currentOpponentUserStatus)
                            // && binds tighter than ||, so this reads (pk mode and viewing and
                            // no extra round accepted) or opponent busy.
                            if (mode == "pk" && ISPKVIEWING && !isOneMoreAccept!! || UserStatus.BUSY.name == currentOpponentUserStatus) {

                                // The request is marked completed; with a rematch accepted or the
                                // opponent BUSY, the opponent's detail is cleared with true as the
                                // last argument.
                                insertRealtimePkReqFirebase(
                                    currentPK_id,
                                    "",
                                    "",
                                    "",
                                    "completed",
                                    false,
                                    leaveFromPk = true,
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    invitee = null
                                )

                                if (isOneMoreAccept!!) {
                                    isOneMoreAccept = false
                                    updateRealTimeLiveDetailForPk(
                                        currentopponentHost_id,
                                        currentopponentHost_id,
                                        0,
                                        true,
                                        "",
                                        true
                                    )
                                } else {
                                    if (UserStatus.BUSY.name == currentOpponentUserStatus) {
                                        updateRealTimeLiveDetailForPk(
                                            currentopponentHost_id,
                                            currentopponentHost_id,
                                            0,
                                            true,
                                            "",
                                            true
                                        )
                                    } else {
                                        updateRealTimeLiveDetailForPk(
                                            currentopponentHost_id,
                                            currentopponentHost_id,
                                            0,
                                            true,
                                            "",
                                            null
                                        )
                                    }
                                }

                                // Inside this inner class, `this` is the PkEndCountDownTimer,
                                // not the activity. The reset runs 2000 ms later on the main
                                // looper.
                                Handler(Looper.getMainLooper()).postDelayed(ResetPkDetailOnCountdownEnd(this), 2000)

                                // Host1 closes the PK with its own id first; the other host passes
                                // the opponent first.
                                if (isPKHost1) {
                                    opponentUserDetail!!.getUser_type()
                                        ?.let {
                                            liveViewModel.pkEndAPI(
                                                prefsHelper.getString(
                                                    "user_id"
                                                ),
                                                currentopponentHost_id,
                                                currentPK_id,
                                                prefsHelper.getString("user_type"),
                                                opponentUserDetail!!.getUser_type()
                                            )
                                        }
                                } else {
                                    opponentUserDetail!!.getUser_type()
                                        ?.let {
                                            liveViewModel.pkEndAPI(
                                                currentopponentHost_id,
                                                prefsHelper.getString(
                                                    "user_id"
                                                ),
                                                currentPK_id,
                                                opponentUserDetail!!.getUser_type(),
                                                prefsHelper.getString("user_type")
                                            )
                                        }
                                }

                                isPKHost1 = false
                            } else {
                                // A rematch is already running: host1 closes the finished PK under
                                // previousCurentPK_id, its request listener is removed, and
                                // pkReqListener starts on the new currentPK_id.
                                if (mode == "pk") {
                                    if (isPKHost1) {
                                        insertRealtimePkReqFirebase(
                                            previousCurentPK_id,
                                            "",
                                            "",
                                            "",
                                            "completed",
                                            false,
                                            leaveFromPk = true,
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            invitee = null
                                        )
                                    }
                                }
                                if (pkReqValueEventListener != null) {
                                    pkReqDatabaseReference.child(previousCurentPK_id)
                                        .removeEventListener(pkReqValueEventListener!!)
                                }

                                if (isPKHost1) {
                                    opponentUserDetail!!.getUser_type()
                                        ?.let {
                                            liveViewModel.pkEndAPI(
                                                prefsHelper.getString(
                                                    "user_id"
                                                ),
                                                currentopponentHost_id,
                                                previousCurentPK_id,
                                                prefsHelper.getString("user_type"),
                                                opponentUserDetail!!.getUser_type()
                                            )
                                        }
                                } else {
                                    opponentUserDetail!!.getUser_type()
                                        ?.let {
                                            liveViewModel.pkEndAPI(
                                                currentopponentHost_id,
                                                prefsHelper.getString(
                                                    "user_id"
                                                ),
                                                previousCurentPK_id,
                                                opponentUserDetail!!.getUser_type(),
                                                prefsHelper.getString("user_type")
                                            )
                                        }
                                }

                                isPKHost1 = false

                                Log.e("Check_Pk", "ShowTimer currentPK_id $currentPK_id")
                                isRestartPk = false
                                pkReqListener(currentPK_id)

                            }

                            // Coins reset so the next round's bars start at half each.
                            lastLeftCoins = 0
                            lastRightCoins = 0

                            pkGiftRecieved(0, 0)
                            Log.e("1 more not visible ", "3")
                            binding.livePkLayout.oneMoreButton.visibility = View.GONE
                            binding.livePkLayout.restLayout.visibility = View.GONE

                        }
                    }
                }

            }
        }

        override fun onFinish() {
        }
    }

    /**
     * Started when no face is tracked. From the fifth second on, each tick shows a warning with 60
     * minus second seconds left, and after 60 s the host leaves the room.
     */
    fun startFaceDectionTimer() {
        if (!countDownTimerStart) {
            countDownTimer = object : CountDownTimer(60000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    second++
                    if (second >= 5) {
                        // runOnUiThread keeps the view update on the main thread whatever looper
                        // the timer ticks on.
                        runOnUiThread(Runnable {
                            if (!ISPKVIEWING) {
                                binding.facdetectionTextview.visibility = View.VISIBLE
                                binding.facdetectionTextview.setText(
                                    "We can't detect your face properly. Please return to the center of the screen. " + "" +
                                            getString(
                                                R.string.closing_in) + " ${60 - second} secs")
                            } else {
                                binding.livePkLayout.pkFaceText.setText(
                                    "We can't detect your face properly. Please return to the center of the screen. " +
                                            getString(
                                                R.string.closing_in) + " ${60 - second} secs")
                            }
                        })
                    }
                }

                override fun onFinish() {
                    leaveRoom(null)
                }
            }.start()
            countDownTimerStart = true

        }

    }

    /**
     * A new Timer each time; its first tick comes after 1000 ms and then every 1000 ms.
     */
    fun startPkInviteTimer(isOneMoreInvite: Boolean) {
        pkInviteTimer = Timer()
        initializePkInviteTimerTask(isOneMoreInvite)
        pkInviteTimer!!.schedule(pkInviteTimerTask, 1000, 1000)

    }

    /**
     * second -1 means the next countdown reads 0 after its first tick.
     */
    fun stopFaceDectionTimer() {
        second = -1
        countDownTimerStart = false

        if (countDownTimer != null) countDownTimer?.cancel()
        runOnUiThread(Runnable {
            if (!ISPKVIEWING) {
                binding.facedetectingLayout.setTranslationZ(0f)
                binding.facedetectingLayout.visibility = View.GONE
                binding.facdetectionTextview.setVisibility(View.GONE)
            } else {
                binding.livePkLayout.pkFaceLayout.setTranslationZ(0f)
                binding.livePkLayout.pkFaceLayout.visibility = View.GONE
            }
        })

    }


    /**
     * Cancels and clears the shared PK ticker; calling it with no ticker does nothing.
     */
    fun stopPKServerTimer() {
        if (pkcountDownTimer != null) {
            pkcountDownTimer?.cancel()
            pkcountDownTimer = null
        }
    }

    /**
     * pkTimer is reset only when a timer existed, so the next invite counts from 0.
     */
    fun stopPkInviteTimer() {
        if (pkInviteTimer != null) {
            pkInviteTimer?.cancel()
            pkInviteTimer = null
            pkTimer = 0
        }
    }

}
