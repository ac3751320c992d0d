package com.evtaza.connectworld.zego.view.activity

import android.animation.Animator
import android.content.Context
import android.content.Intent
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
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.faceunity.nama.FURenderer
import com.faceunity.nama.data.FaceBeautyData
import com.faceunity.nama.listener.FURendererListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.milky.app.R
import com.opensource.svgaplayer.SVGACallback
import com.evtaza.connectworld.AppConstants
import com.evtaza.connectworld.MilkyApplication
import com.evtaza.connectworld.adapter.AudienceAdapter
import com.evtaza.connectworld.adapter.CallListAdapter
import com.evtaza.connectworld.adapter.CoHostUserListAdapter
import com.evtaza.connectworld.adapter.PremiumAdapter
import com.evtaza.connectworld.adapter.PremiumUserAdapter
import com.evtaza.connectworld.adapter.RealtimeChatAdapter
import com.evtaza.connectworld.databinding.ActivityHostLiveBinding
import com.evtaza.connectworld.dialogfragment.BottomChatDialogFragment
import com.evtaza.connectworld.dialogfragment.CoHostInviteDialogFragment
import com.evtaza.connectworld.dialogfragment.CoHostUserDialogFragment
import com.evtaza.connectworld.dialogfragment.CallRequestDialogFragment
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
import im.zego.zegoexpress.callback.IZegoRoomSetRoomExtraInfoCallback
import im.zego.zegoexpress.constants.ZegoPublisherState
import im.zego.zegoexpress.constants.ZegoRoomStateChangedReason
import im.zego.zegoexpress.constants.ZegoUpdateType
import im.zego.zegoexpress.entity.ZegoRoomExtraInfo
import im.zego.zegoexpress.entity.ZegoStream
import im.zego.zegoexpress.entity.ZegoUser
import jp.wasabeef.glide.transformations.BlurTransformation
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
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
 * Host side of a live room. It handles PK broadcasting and room initialisation, shows the gift,
 * profile, report and other dialogs on click, sends chat, and keeps the co-host list in step with
 * the room extra info. It implements many listener interfaces so that adapters, dialogs and the
 * Zego and Express layers all call back into this one activity.
 */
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
    ZegoListener, FURendererListener,
    GiftSendListener, ViewTreeObserver.OnGlobalLayoutListener,
    CoHostInviteDialogFragment.CoHostInviteListener, ZegoBaseFragment.onSomeEventListener,
    LiveMessageListener, LiveStateListener, JoinStatusListener,
    PkRequestDialogFragment.ChoiceDialogListener, LiveEventListener,
    PkInviteOneMoreDialogFragment.PkInviteOneMoreListener,
    PkInviteDialogFragment.PkInviteListener, CoHostUserListAdapter.AudienceActionListener {
    /**
     * Inflated in onCreate before init runs. Every view access in this class goes through it, so
     * no callback may touch it before onCreate has called setContentView.
     */
    lateinit var binding: ActivityHostLiveBinding
    /**
     * Assigned in init. The chat and premium nodes are keyed by the host's own user_id, so each
     * host has one chat node and one premium node; the listeners attached to these references are
     * later removed from the same references in finish and onDestroy.
     */
    private lateinit var chatDatabaseReference: DatabaseReference
    private lateinit var premiumDatabaseReference: DatabaseReference
    private lateinit var luckyDatabaseReference: DatabaseReference
    /**
     * Built in setUpPremierRecycler over premiumList. The chat listener inserts a row into it for
     * each entering user whose level is not "Lv0", once isPremium is true.
     */
    private var premiumUserAdapter: PremiumUserAdapter? = null
    private lateinit var realtimeChatAdapter: RealtimeChatAdapter
    private lateinit var callListAdapter: CallListAdapter
    private var audienceAdapter: AudienceAdapter? = null
    /**
     * Taken from ExpressManager in init. When it is null the hostID key is not written, publishing
     * is not started and hostID stays null; later PK code reads it with !!, so it must be set by
     * then.
     */
    var localParticipant: ZegoParticipant? = null
    private lateinit var callDatabaseReference_V3: DatabaseReference
    /**
     * Set by setAcceptedCall when a normal call row is accepted, and handed to ZegoOnGoingActivity
     * as the "model" extra by onJoinSuccess.
     */
    private var callDetailsModel: CallDetailsModel? = null
    /**
     * Status string from the latest single read in getFirebaseListenerPK,
     * getFirebaseListenerSubCoHost or getFirebaseListener_V3. All three overwrite it and then read
     * it with !!, so the node they read must have a status child.
     */
    private var callStatus: String? = null
    /**
     * Filled in init only when the screen is relaunched with intent_from "restart"; the values go
     * into a type "13" chat row that sums up the call that just ended.
     */
    private var lastCallUserName: String? = null
    private var lastCallUserProfile: String? = null
    private var lastCallDuration: String? = null
    private var lastCallCards: String? = null
    private var lastCallDiamondSpent: String? = null
    private var lastCallReceivedGift: String? = null
    /**
     * Built by realTimChatListener and attached in init right after it is built. finish and
     * onDestroy both remove it, so it must be assigned before either of them runs.
     */
    private lateinit var chatChildEventListener: ChildEventListener
    /**
     * Built in init by getCallListener but attached only in onPublisherStateUpdate, and removed
     * again when the host accepts a normal call in onAcceptCall.
     */
    private lateinit var callChildEventListener: ChildEventListener
    /**
     * Built by realTimeLuckyNotifyLisitener and attached in init; onDestroy removes it.
     */
    private lateinit var luckyChildEventListener: ChildEventListener
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Reference to calllog_detail_v4. Each call row gets its own listener on that call's
     * call_log_key child.
     */
    private lateinit var callLogDatabaseReference_V3: DatabaseReference
    /**
     * Reassigned on every firebaseCallLogMethod call, so the field holds the listener of the
     * latest call row. The removals inside a listener read this field at the moment they run.
     */
    private lateinit var callLogChildEventListener: ChildEventListener
    /**
     * Created once in onCreate and reused by onCoHostProfile, which shows it only when it is not
     * already added.
     */
    private lateinit var coHostUserDialogFragment: CoHostUserDialogFragment
    /**
     * Rebuilt from the saved preferences right before the gift dialog or the host's own profile
     * dialog opens, so those dialogs always get the current preference values.
     */
    private lateinit var userBeanModel: AllUserModeV1.UsersBean
    /**
     * Backing list of RealtimeChatAdapter. The admin notice becomes its first row in init, after
     * the adapter is built; onDestroy clears it.
     */
    private val realtimeChatList: ArrayList<RealtimeChatModel> = ArrayList()
    //call
    private val userCallList: ArrayList<CallDetailsModel> = ArrayList()
    /**
     * Audience rows. hashMapAudienceList maps each user_id to the exact row object held here, so a
     * leave, kick or mute can find and remove the row by id; both must be changed together.
     */
    private val audienceList: ArrayList<RealtimeChatModel> = ArrayList()
    private val hashMapAudienceList = HashMap<String, RealtimeChatModel>()
    private val hashMapPremiumUser = HashMap<String, MutableList<RealtimePremiumModel>>()
    /**
     * Adapter over premiumUserList, the entries of the premium node, shown in a horizontal strip.
     */
    private lateinit var premiumAdapter: PremiumAdapter
    /**
     * Stays false for the first 1000 ms after onCreate. Type "4" join messages that arrive before
     * then never enter premiumList.
     */
    private var isPremium = false
    /**
     * Entering users shown by premiumUserAdapter; onRemoveItem clears the whole list.
     */
    private val premiumList: ArrayList<RealtimeChatModel> = ArrayList()
    /**
     * premiumUserList and hashMapNewPremiumList are kept together. The map goes from snapshot key
     * to the row object, so onChildRemoved can drop that exact object from the list.
     */
    private val premiumUserList: ArrayList<RealtimePremiumModel> = ArrayList()
    private val hashMapNewPremiumList = HashMap<String, RealtimePremiumModel>()
    private val isHost = true
    /**
     * Adapter over coHostUserModelsList, built in setCoHostUserRecycler. Single rows are refreshed
     * by the position getItemPosition returns for a model.
     */
    private lateinit var coHostUserListAdapter: CoHostUserListAdapter
    /**
     * countDownTimerStart guards the single face-detection countdown. startFaceDectionTimer makes
     * a timer only while it is false, and stopFaceDectionTimer clears it.
     */
    private var countDownTimer: CountDownTimer? = null
    private var countDownTimerStart = false
    /**
     * Tick counter of the face-detection countdown. stopFaceDectionTimer sets it to -1 and
     * starting does not reset it. A first run from 0 shows the overlay on its fifth tick; a later
     * run, starting at -1, shows it on the sixth.
     */
    @JvmField
    var second = 0
    /**
     * Created in init; the chat button shows it only when it is neither added nor visible.
     */
    lateinit var bottomChatDialogFragment: BottomChatDialogFragment
    /**
     * Set in init to the local participant's userID and overwritten by any "hostID" key that
     * reaches onRoomExtraInfoUpdate.
     */
    private var hostID: String? = null
    /**
     * Start time of the call-list query. addCallChildListener_V3 writes it and
     * removeCallChildListener_V3 reuses it to build the query it detaches from.
     */
    var callCurrentTime = 0.0
    /**
     * Created in onCreate before init runs, because init sets its parentLayout through !!.
     */
    var globalWinNotifyManager: GlobalWinNotifyManager? = null
    /**
     * Reset to false when a PK starts and set to true by the server-time ticker once enough of the
     * battle has passed. onPKConfirmClick ends a PK only while it is true.
     */
    var isPKManualEnd = false
    /**
     * While either flag is true, the next onChildAdded is skipped and the flag reset. They start
     * false, so the newest existing child that limitToLast(1) delivers on attach is handled like a
     * new one.
     */
    private var isChatFirst = false
    private var isLuckyFirst = false
    /**
     * Opponent status last seen on the live node. A value of "BUSY" makes a finished phase, or
     * finish, write the opponent's live detail with the busy flag.
     */
    private var currentOpponentUserStatus: String? = null
    /**
     * Taken from the live node when a PK starts. finish, onPKConfirmClick, pkResult and the ticker
     * read it, several of them with !!.
     */
    var opponentUserDetail: LiveDetailModel.OpponentUserDetail? = null
    /**
     * True when host1 of the PK request is the local user. It fixes which host goes first in
     * pkResultAPI and pkEndAPI calls, and only host1 writes the result in pkResult.
     */
    var isPKHost1 = false
    /**
     * pkCurrentTime and coHostCurrentTime are the start times of the PK-invite and co-host-invite
     * queries, kept so the matching remove methods rebuild the same startAt.
     */
    var pkCurrentTime = 0.0
    var coHostCurrentTime = 0.0
    /** Posted after an invite-timer tick that doesn't expire the invite; the Timer itself ticks. */
    var pkRunnable: Runnable = Runnable { }
    /**
     * Root of PK_REQUEST_DB (empty child path). Its children are keyed by PK id and carry the
     * invite, status, host1 and result fields that pkReqListener reads.
     */
    lateinit var pkReqDatabaseReference: DatabaseReference
    /**
     * One slot shared by pkIntiate's single read of waiting requests and pkReqListener's ongoing
     * listener on one PK id. Each replaces the other, so every removal targets whichever was
     * stored last.
     */
    var pkReqValueEventListener: ValueEventListener? = null
    /**
     * Built in init by getPkInviteListener, attached once publishing starts, and removed in finish
     * and onDestroy.
     */
    private lateinit var pkInviteChildEventListener: ChildEventListener
    /**
     * Listener on the invitee's detail node for an invite this host sent. pkstatuslistener sets it
     * up and removes it on "pk_accept" or "pk_missed".
     */
    lateinit var pkInvitestatuslistener: ValueEventListener
    /**
     * Listener on the detail node of one received PK invite. firebasePkInviteLogMethod removes the
     * previous one before building a new one.
     */
    private var pkInviteDetailChildEventListener: ChildEventListener? = null
    /**
     * subCoHostInviteChildEventListener watches incoming co-host invites;
     * subCoHostInviteDetailChildEventListener watches the status of the latest one.
     */
    private lateinit var subCoHostInviteChildEventListener: ChildEventListener
    private var subCoHostInviteDetailChildEventListener: ChildEventListener? = null
    /**
     * Listener on the premium node, attached in setPremiumUserListener and removed in finish.
     */
    var newPremiumValueEventListener: ChildEventListener? = null
    /**
     * PK request stored by pkReqListener just before it asks for the server time. The server-time
     * observer reads it inside a try that catches any exception.
     */
    lateinit var model: RealtimePKReqModel
    /**
     * Invitee chosen in onInviteClick. getStartPKResult reads it with !! when a start result
     * arrives while isNewInvite is true; pkIntiate sets it back to null when it asks for a new
     * match.
     */
    private var newPKmodel: PkInviteModel? = null
    var dummy = 0
    /**
     * The four dialogs are made once in init and reused, each show guarded by isAdded,
     * isActivityStart and the fragment manager's saved state; pkInviteDialogFragment alone is
     * replaced by a fresh instance in onFriendsPKClickListener.
     */
    lateinit var liveSinglePKFragment: PkRequestDialogFragment
    lateinit var liveSinglePkMatchingFragment: LiveSinglePkMatchingFragment
    lateinit var pkCloseFragment: PkCloseDialogFragment
    lateinit var pkInviteDialogFragment: PkInviteDialogFragment
    /**
     * y of giftControlLayout after its first layout, stored by onGlobalLayout. openGiftDialog
     * moves the layout up only while its y is at or below this value.
     */
    var giftControlY = 0f
    /**
     * myDb and myDao come from the one AppDB instance that init either reuses or builds.
     */
    var myDb: AppDB? = null
    @JvmField
    var myDao: AppDao? = null
    var pkinitiateReqValueEventListener: ValueEventListener? = null
    /**
     * Created in init. checkPkInvite shows it for a received one-more invite, and the PK end path
     * and onInviteAccept or onInviteReject dismiss it.
     */
    private lateinit var pkInviteOneMoreDialog: PkInviteOneMoreDialogFragment
    /**
     * Built from opponentUserDetail when the live node switches to PK. The one-more button passes
     * it to onInviteClick, so that button works only after a PK has started on this screen.
     */
    lateinit var pkInviteModelonemore: PkInviteModel
    /**
     * Listener on the host's live node, attached in getMemberCount and removed in finish.
     */
    var memberValueEventListener: ValueEventListener? = null
    /**
     * pkInviteTimer runs pkInviteTimerTask once a second; the task posts each step to
     * pkInviteHandler on the main looper, where pkTimer counts up until the invite expires.
     */
    private lateinit var pkInviteTimerTask: TimerTask
    private var pkInviteTimer: Timer? = null
    private val pkInviteHandler = Handler(Looper.getMainLooper())
    var pkTimer: Int = 0
    private val PK_CUT_TIMING = 20
    /**
     * False until a one-more-round accept is received. It is read with !! when a phase ends.
     */
    var isOneMoreAccept: Boolean? = false
    /**
     * The host's live node, set in getMemberCount. memberValueEventListener is attached to it
     * there and removed from it in finish.
     */
    lateinit var databaseReference: DatabaseReference
    /**
     * True after an upward chat scroll. While it is true, new chat rows raise the unread badge
     * instead of scrolling the list to the end.
     */
    private var isArrowVisble: Boolean = false
    /**
     * Becomes true at the first fling (SETTLING) and is not cleared in this class; before that, a
     * downward scroll does not hide the new-message badge.
     */
    private var isScrollIDLE = false
    /**
     * These two tell getStartPKResult whether the pending pkStartAPI result belongs to an invite
     * (set in onInviteClick) or to random matching (cleared in pkIntiate).
     */
    private var isNewOneMoreInvite: Boolean = false
    private var isNewInvite: Boolean = false
    /**
     * Number of chat rows that arrived while the list was scrolled up.
     */
    private var newMessageCount: Int = 0
    /**
     * True while a PK invite is pending, sent or received. Random and friend PK clicks are refused
     * while it is set, and finish marks lastInviteUser's invite when it is still true.
     */
    var isInvited: Boolean = false
    /**
     * user_id of the last invitee. The invite timer and finish pass it to updateRealTimePkInvite
     * when the invite lapses.
     */
    var lastInviteUser: String? = null
    /**
     * Host level from preferences; the PK button is refused for "Lv0", "Lv1" and "Lv2".
     */
    var level: String? = null
    /**
     * Server time string from the last server-time response; cleared when a PK phase ends and when
     * the screen returns to single live.
     */
    var serverTime: String? = null
    /**
     * True from onStart or onResume until onPause or onDestroy. Dialogs are shown only while it is
     * true.
     */
    private var isActivityStart = false
    private var isInviteAccpted = false
    private var isPKTimerStart = false
    /**
     * True when the screen was reopened after a call; the PK ticker clears it while a battle phase
     * is running.
     */
    var isFromCall = false
    var isOneMoreAcccpt = false
    // Co-Host
    var mainCoHostList: HashMap<String, String> = HashMap()

    /**
     * Co-host rows keyed by stream key: local user_id + co-host user ID + CO_HOST_STREAM_SUFFIX.
     * The values are the same objects held in coHostUserModelsList, so a status set through this
     * map shows in the adapter after notifyItemChanged. mainCoHostList, just above, maps co-host
     * user ID to that co-host's JSON and is what gets written back under "coHost".
     */
    var coHostUserModelList: HashMap<String, InviteCoHostModel> = HashMap()
    /**
     * The co-host adapter's own list; rows are added and removed in onRoomExtraInfoUpdate.
     */
    private var coHostUserModelsList: MutableList<InviteCoHostModel> = arrayListOf()


    /**
     * broadcast host PK End to Audiences
     */
    private fun broadcastPkEndToAudiences() {
        // Writes an empty string under the "pkHost" room extra info key, with no result callback.
        ExpressManager.Holder.INSTANCE.setRoomExtraInfo("pkHost", "", null, prefsHelper.getString("user_id"))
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

        // Both callers in getMemberCount pass the local participant's userID as liveTime and
        // pkUserName, and currentopponentHost_id as both the user and the room ID, so the
        // opponent's room ID is taken to be its user ID.
        if (isPkStart) {

            // The random-match dialog closes once a PK actually starts.
            if (liveSinglePkMatchingFragment!!.isAdded) {
                liveSinglePkMatchingFragment!!.dismiss()
            }
            binding.livePkLayout.pkStartLayout.visibility = View.GONE
            // Payload under "pkHost": {"type":"pk_start","pkHostUserID":...,"pkHostRoomID":...}.
            // The end branch sends the same shape with "pk_end", so a reader tells the two apart
            // by type alone.
            val jsonObject = JSONObject()
            jsonObject["type"] = "pk_start"
            jsonObject["pkHostUserID"] = pkHostUserId
            jsonObject["pkHostRoomID"] = pkHostRoomId
            val engine = ExpressManager.Holder.INSTANCE
            engine.setRoomExtraInfo("pkHost", jsonObject.toJSONString(), null, prefsHelper.getString("user_id"))

            // The opponent stream is played into opponentStreamView before the local preview moves to
            // hostStreamView. Both views belong to pkContainer, which is made visible just below.
            engine.startPKPlay(liveTime, binding.livePkLayout.opponentStreamView, pkUserName, pkHostUserId, pkHostRoomId)
            engine.setPreviewView(binding.livePkLayout.hostStreamView)
            // The single-live layout is hidden and the PK container shown, so only one of the two
            // video areas is visible at a time.
            binding.singleLiveConstraint.visibility = View.GONE
            binding.livePkLayout.pkContainer.visibility = View.VISIBLE
            if (liveSinglePKFragment != null && liveSinglePKFragment!!.isAdded) {
                liveSinglePKFragment!!.dismiss()
            }
        } else {
            // Same fields as the start payload, so an audience can match the end to the PK it is
            // watching by user and room ID.
            val jsonObject = JSONObject()
            jsonObject["type"] = "pk_end"
            jsonObject["pkHostUserID"] = pkHostUserId
            jsonObject["pkHostRoomID"] = pkHostRoomId
            val engine = ExpressManager.Holder.INSTANCE
            // Unlike the start branch, this call passes a callback, and the callback only logs the
            // result code; nothing is retried when the write fails.
            engine.setRoomExtraInfo("pkHost", jsonObject.toJSONString(), object :
                IZegoRoomSetRoomExtraInfoCallback {
                override fun onRoomSetRoomExtraInfoResult(errorCode: Int) {
                    Log.d("Check_Pk", "PK_END errorcode $errorCode")
                }
            }, prefsHelper.getString("user_id"))
            binding.livePkLayout.pkContainer.visibility = View.GONE
            // Stops the opponent stream using the same user and room IDs that were passed to
            // startPKPlay. The local preview then goes back to fullViewTexture, the view used
            // outside PK.
            engine.stopPKPlay(pkHostUserId, pkHostRoomId)
            engine.setPreviewView(binding.fullViewTexture)
            binding.singleLiveConstraint.visibility = View.VISIBLE
            binding.livePkLayout.pkStartLayout.visibility = View.VISIBLE
            // Clearing isInvited lets the host send or accept a new PK invite after this one ends.
            isInvited = false
            // Both the close-confirmation and the one-more dialogs are dismissed when a PK ends,
            // whatever state they were left in.
            if (pkCloseFragment != null && pkCloseFragment!!.isAdded) {
                pkCloseFragment!!.dismiss()
            }

            if (pkInviteOneMoreDialog != null && pkInviteOneMoreDialog!!.isAdded) {
                pkInviteOneMoreDialog!!.dismiss()
            }
            // Stops the PK ticker so it no longer counts down a phase that has ended.
            stopPKServerTimer()
        }
    }

    /**
     * Called once from onCreate, after the binding, the gift dialog and globalWinNotifyManager
     * exist. It starts publishing, builds every database reference and dialog, sets up the
     * recycler views before the listeners that feed them, and seeds the chat with the admin notice
     * and, after a call, a call summary row.
     */
    private fun init() {
        // liveMessageEditLayout, liveMessageEditText and liveSendBtn are shared fields;
        // onEditorAction, onMentionClick and onTouch read them, so they are assigned first.
        liveMessageEditLayout = binding.messageEditLayout
        liveMessageEditText = liveMessageEditLayout.findViewById<AppCompatEditText>(R.id.live_message_text_view)
        liveSendBtn = liveMessageEditLayout.findViewById<AppCompatButton>(R.id.live_message_send_btn)

        // The hostID key is set before startPublish is called; both steps are skipped when the
        // engine has no local participant.
        val engine = ExpressManager.Holder.INSTANCE
        localParticipant = engine.localParticipant
        if (localParticipant != null) {
            engine.setRoomExtraInfo(
                "hostID",
                localParticipant!!.userID,
                null,
                prefsHelper.getString("user_id")
            )
            engine.startPublish()
            hostID = localParticipant!!.userID
            // The local preview goes on fullViewTexture, the full-screen view used outside PK.
            setRenderToView(hostID!!, true, true)
        }
        // From here on, ExpressManager callbacks such as onPublisherStateUpdate,
        // onRoomExtraInfoUpdate and onRemoteSoundLevelUpdate reach this activity.
        engine.expressListener = this
        // The shared renderer reports face tracking to onTrackStatusChanged, which starts or stops
        // the face-detection countdown; finish releases the renderer.
        val renderer = FURenderer.getInstance()
        renderer.rendererListener = this
        renderer.inUse = true
        onPrepare()
        // The beauty panel is bound to a fresh FaceBeautyData; the beauty button in onClick only
        // shows or hides this panel.
        val beautyParams = FaceBeautyData(0)
        binding.fuBeautyControl.bindData(beautyParams)

        // Realtime chat node for this host, keyed by the host's user_id; host and audience
        // messages are read from it.
        chatDatabaseReference = commonMethods.getDatabaseReference(
            AppConstants.REALTIME_CHAT_DB,
            prefsHelper.getString("user_id")
        )

        premiumDatabaseReference = commonMethods.getDatabaseReference(
            AppConstants.PREMIUM_USER_DB,
            prefsHelper.getString("user_id")
        )

        // Incoming calls are listed per user under call_list_v4, and each call's status lives in
        // calllog_detail_v4 under its call_log_key.
        callDatabaseReference_V3 = commonMethods.getDatabaseReference(
            AppConstants.CALL_DB,
            "call_list_v4"
        )

        callLogDatabaseReference_V3 = commonMethods.getDatabaseReference(
            AppConstants.CALL_DB,
            "calllog_detail_v4"
        )
        // Lucky-win notices come from one shared list rather than a per-host node, so every host
        // receives every win.
        luckyDatabaseReference = commonMethods.getDatabaseReference(
            AppConstants.LUCKY_NOTIFY_DB,
            AppConstants.LUCKY_NOTIFY_LIST
        )
        // Lazily builds the shared Room database instance
        val context: Context = applicationContext
        // Double-checked creation: the instance is read again inside the lock, so two threads
        // entering together build only one database as long as both lock the same
        // applicationContext object.
        var database = AppDB.dbinstance
        if (database == null) {
            synchronized(context) {
                database = AppDB.dbinstance
                if (database == null) {
                    // allowMainThreadQueries lets DAO calls run on the main thread, and
                    // fallbackToDestructiveMigration drops and rebuilds the tables when the schema
                    // version changes without a migration, losing what was stored, such as muted
                    // users.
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
        myDao = database!!.appDao()
        // The invite list holds one child per incoming invite. The detail and state references
        // both point at pk-invite-details, read under this host's id for received invites and
        // under the invitee's id for sent ones.
        pkInviteDatabaseReference = commonMethods.getDatabaseReference(
            AppConstants.PK_INVITE_DB,
            "pk-invite-list"
        )
        pkInviteDetailDatabaseReference = commonMethods.getDatabaseReference(
            AppConstants.PK_INVITE_DB,
            "pk-invite-details"
        )
        pkInviteStateDatabaseReference = commonMethods.getDatabaseReference(
            AppConstants.PK_INVITE_DB,
            "pk-invite-details"
        )

        // An empty path gives the root of the PK request database, whose children are PK ids.
        pkReqDatabaseReference = commonMethods.getDatabaseReference(AppConstants.PK_REQUEST_DB, "")

        /**
         * initialize COHOST database reference
         */
        subInviteDatabaseReference = commonMethods.getDatabaseReference(
            AppConstants.SUB_COHOST_DB,
            "sub-cohost-invite-list"
        )
        // As with PK invites, the invite list holds incoming co-host invites while the two detail
        // references share sub-cohost-invite-details.
        subInviteDetailDatabaseReference = commonMethods.getDatabaseReference(
            AppConstants.SUB_COHOST_DB,
            "sub-cohost-invite-details"
        )
        subStatusDetailDatabaseReference = commonMethods.getDatabaseReference(
            AppConstants.SUB_COHOST_DB,
            "sub-cohost-invite-details"
        )
        // Each dialog is made once and reused with an isAdded check before every show;
        // onFriendsPKClickListener is the one place that swaps in a new invite dialog.
        liveSinglePKFragment = PkRequestDialogFragment()
        liveSinglePkMatchingFragment = LiveSinglePkMatchingFragment()
        pkCloseFragment = PkCloseDialogFragment()
        pkInviteDialogFragment = PkInviteDialogFragment()
        pkInviteOneMoreDialog = PkInviteOneMoreDialogFragment()
        level = prefsHelper.getString("level")
        bottomChatDialogFragment = BottomChatDialogFragment()
        // globalWinNotifyManager was created in onCreate just before init; lucky-win notices are
        // drawn into globalWinLayout.
        globalWinNotifyManager!!.parentLayout = binding.globalWinLayout
        if (null != prefsHelper) {
            AppConstants.userDetails = prefsHelper.getUserDetails()
        }
        // The recycler views are set up before any listener is attached, because listener
        // callbacks notify these adapters as soon as data arrives.
        binding.newMessageLayout.setNewMessage(this)
        setUpChatRecycler()
        setUpCallRecycler()
        setUpAudienceRecycler()
        setUpPremierRecycler()
        setCoHostUserRecycler()
        // The live-node listener starts right away, so member count and PK state are shown even
        // before publishing begins.
        getMemberCount(prefsHelper.getString("user_id"))
        realTimChatListener()
        realTimeLuckyNotifyLisitener()
        setPremiumUserListener()
        setUpPremiumUserRecycler()
        // The call, PK-invite and co-host-invite listeners are only built here;
        // onPublisherStateUpdate attaches them.
        getCallListener()
        getPkInviteListener()
        getSubCoHostListener()
        // chatChildEventListener and luckyChildEventListener were built just above by
        // realTimChatListener and realTimeLuckyNotifyLisitener, so the !! reads find them set.
        addRealtimeChatChildListener(chatChildEventListener!!)
        addRealtimeNofifyChildListener(luckyChildEventListener!!)
        // "restart" here means the screen came back after a call; it changes how
        // onPublisherStateUpdate resumes the live.
        from = intent.getStringExtra("intent_from")
        // The admin notice is only local: it is added to the list as the first row and not written
        // to Firebase.
        val adminMessage = RealtimeChatModel()
        adminMessage.name = "Admin"
        adminMessage.type = "Admin"
        adminMessage.user_id = prefsHelper.getString("user_id")
        adminMessage.message =
            "Be Careful our AI System automatically ban if Content relating to violence, smoking, drugs or pornography is strictly prohibited. Administrators will be patrolling 24/7 and any users found with such content will be banned. Note : we don’t allow Personal information sharing."
        realtimeChatList.add(adminMessage)
        // The restart row carries the last call's user, duration, diamonds spent and gifts;
        // isFromCall marks that this screen came back from a call.
        if ("restart".equals(from)) {
            lastCallUserName = intent.getStringExtra("name")
            lastCallUserProfile = intent.getStringExtra("image")
            lastCallDuration = intent.getStringExtra("duration")
            lastCallDiamondSpent = intent.getStringExtra("totalCoinSpend")
            lastCallReceivedGift = intent.getStringExtra("receivedGift")
            val chatModel = RealtimeChatModel()
            chatModel.lastCallUserName = lastCallUserName
            chatModel.lastCallUserProfile = lastCallUserProfile
            chatModel.lastCallDuration = lastCallDuration
            chatModel.type = "13"
            chatModel.lastCallDiamondSpent = lastCallDiamondSpent
            chatModel.lastCallReceivedGift = lastCallReceivedGift
            // lastCallCard is "1" only when callservice is "free" and isCardRecieved is true. The
            // callservice extra must be present on a restart, since it is read with !!. Example:
            // "paid" with a card received gives "0".
            chatModel.lastCallCard = if (intent.getStringExtra("callservice")!!.equals("free") &&
                intent.getBooleanExtra(
                    "isCardRecieved",
                    false
                )
            ) "1" else "0"
            realtimeChatList.add(chatModel)
            isFromCall = true
        }

        // Kept invisible at start. The live-node listener shows it when the live status is BUSY or
        // OFFLINE and hides it for LIVE or a PK start.
        binding.blurViewLayout.visibility = View.INVISIBLE
        // BlurTransformation(80, 3) blurs the host's picture with radius 80 after downsampling by
        // 3; the result is the backdrop behind the blur layout.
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
     * Drops one co-host from mainCoHostList and republishes the rest. Example: with {"205": ...,
     * "310": ...}, removing "205" writes {"310": ...} under "coHost"; removing the last one writes
     * the host's userID under "hostID" and this method does not write "coHost" at all.
     */
    private fun leaveLiveAsCoHost(id: String) {
        mainCoHostList.remove(id)
        if (mainCoHostList.size > 0) {
            val json = JSON.toJSONString(mainCoHostList)
            val userId = prefsHelper.getString("user_id")
            ExpressManager.Holder.INSTANCE.updateRoomExtraInfo(userId, "coHost", json) { errorCode ->
                Log.e(TAG, "onRoomSetRoomExtraInfoResult: $errorCode")
            }
        } else {
            ExpressManager.Holder.INSTANCE.setRoomExtraInfo("hostID", localParticipant!!.userID, null, prefsHelper.getString("user_id"))
        }
    }

    /**
     * Acts only when AppConstants.giftStatus is "enable". The dialog is shown only while the
     * screen is started, its state is not saved and the dialog is not already showing; showing a
     * DialogFragment after the state is saved throws.
     */
    private fun openGiftDialog() {
        if (AppConstants.giftStatus.equals("enable")) {
            if (!giftDialogFragment.isAdded && isActivityStart) {
                // A fresh GiftDialogFragment replaces the one made in onCreate each time the old
                // one is not added, so the bean and flags set below go to the new instance.
                giftDialogFragment =
                    GiftDialogFragment(
                        this
                    )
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
                giftDialogFragment.userBean = userBeanModel
                giftDialogFragment.isLive = true
                giftDialogFragment.isHost = true
                if (!supportFragmentManager.isStateSaved && !giftDialogFragment.isVisible) {
                    giftDialogFragment.show(supportFragmentManager, "gift")
                }
            }

            // Moves giftControlLayout whether or not the dialog was shown. chatHeight is 50dp plus the
            // chat list height, and maxHeight is 450dp. Example: 50dp = 100px, chat height 400px
            // and 450dp = 900px give chatHeight 500. If y (1500) >= the saved field giftControlY, its
            // place after the first layout, the new y is 1500 - (900 - 500) - 200 = 900.
            val chatLayoutParams = binding.chatRecycler.layoutParams
            val heightPx = DpUtils.dpToPx(Utils.getApp(), 50.0f)
            val chatHeight = heightPx + chatLayoutParams.height
            val maxHeight = DpUtils.dpToPx(Utils.getApp(), 450.0f)
            val y = binding.giftControlLayout.y
            if (chatHeight < maxHeight) {
                if (y >= giftControlY) {
                    binding.giftControlLayout.y = y - (maxHeight - chatHeight) - 200
                }
            }
        }
    }

    /**
     * Chat row clicks. When not a report, another user's plain message (type "1") opens that
     * user's profile with only id, name, image, level and type known, and any other row opens
     * liveUserProfileDialog with the row and the host's own bean; a report click opens the report
     * dialog.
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
                // Besides the usual guards, the "LiveProfile" tag is looked up so a second copy is
                // not shown while one is still in the fragment manager.
                if (!liveUserProfileDialog.isAdded() && isActivityStart) {
                    liveUserProfileDialog.setProfileData(realtimeChatModel, userBeanModel, this)
                    if (!supportFragmentManager.isStateSaved &&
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
                if (!supportFragmentManager.isStateSaved && !reportDialogFragment.isVisible) {
                    reportDialogFragment.show(supportFragmentManager, "report")
                }
            }
        }
    }


    /**
     * Every click sent to this listener lands here; an id with no branch does nothing.
     */
    override fun onClick(view: View) {
        val id = view.getId()
        when {
            id == R.id.fixNow -> {
                // The live-node listener shows fixNow for BUSY or OFFLINE and hides it for LIVE or
                // a PK start; updateLive receives the button itself.
                updateLive(true, this.binding!!.fixNow)
            }
            // The beauty button toggles. Selection, panel visibility and the seek-bar popup go on
            // together here, and updateBeautyView turns all three off.
            id == R.id.live_bottom_btn_beauty -> {
                if (!this.binding!!.singleLiveBottomLayout.beautyButton.isSelected()) {
                    this.binding!!.fuBeautyControl.setVisibility(View.VISIBLE)
                    this.binding!!.fuBeautyControl.controlBinding.beautySeekBar.setIndicatorPopupEnabled(true)
                    this.binding!!.singleLiveBottomLayout.beautyButton.setSelected(true)
                    this.binding!!.singleLiveBottomLayout.beautyButton.setTextColor(getResources().getColor(R.color.lightBlue))
                } else {
                    updateBeautyView()
                }
            }
            // Opening the gift dialog first closes the beauty panel so the two never show at once.
            id == R.id.live_bottom_btn_gift -> {
                setFirebaseEvent(prefsHelper.getString("user_id"), "event_gift_button")
                updateBeautyView()
                openGiftDialog()
            }
            // The end button goes through onBackPressed, which shows the exit dialog instead of
            // leaving at once.
            id == R.id.liveEndImg -> {
                updateBeautyView()
                onBackPressed()
            }
            id == R.id.onLiveChat -> {
                if (!this.bottomChatDialogFragment!!.isAdded() && this.isActivityStart && !this.getSupportFragmentManager().isStateSaved && !this.bottomChatDialogFragment!!.isVisible()) {
                    this.bottomChatDialogFragment!!.show(this.getSupportFragmentManager(), BottomChatDialogFragment.TAG)
                }
            }
            // PK needs user_type "2" and a level other than "Lv0", "Lv1" or "Lv2". Example: type
            // "2" at "Lv3" opens the PK dialog; type "2" at "Lv1", or any other user type, gets
            // the toast.
            id == R.id.pk_invite_iv -> {
                if (this.prefsHelper.getString("user_type") != "2" || this.level == "Lv0" || this.level == "Lv1" || this.level == "Lv2") {
                    Toast.makeText(this, "You cannot open a PK room temporarily,because your level is lower than Lv3", Toast.LENGTH_LONG).show()
                } else {
                    if (!this.liveSinglePKFragment!!.isAdded() && this.isActivityStart) {
                        this.liveSinglePKFragment!!.listener = this
                        if (!this.getSupportFragmentManager().isStateSaved && !this.liveSinglePKFragment!!.isVisible()) {
                            this.liveSinglePKFragment!!.show(this.getSupportFragmentManager(), "ZegoHostLiveActivity")
                        }
                    }
                }
            }
            // The one-more button is greyed and labelled "Inviting" before the invite goes out;
            // pkstatuslistener later sets it to "Accepted" or back to "1 More Round".
            id == R.id.btn_onMore -> {
                this.binding!!.livePkLayout.oneMoreButton.setEnabled(false)
                this.binding!!.livePkLayout.oneMoreButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more_gray)
                this.binding!!.livePkLayout.oneMoreButton.setText("Inviting")
                this.onInviteClick(this.pkInviteModelonemore, true)
            }
            id == R.id.live_coin_closeBtn -> {
                this.binding!!.singleLiveBottomLayout.coinButton.setSelected(false)
                this.binding!!.coinLayout.setVisibility(View.GONE)
            }
            id == R.id.live_showTxtConstraint -> {
                this.binding!!.incomingLayout.liveShowTxtConstraint.setVisibility(View.GONE)
                this.binding!!.incomingLayout.liveCallListConstraint.setVisibility(View.VISIBLE)
            }
            id == R.id.live_incoming_closeBtn -> {
                this.binding!!.incomingLayout.liveShowTxtConstraint.setVisibility(View.VISIBLE)
                this.binding!!.incomingLayout.liveCallListConstraint.setVisibility(View.GONE)
            }
            // Text that is blank after trimming is refused, but the untrimmed text is what gets
            // sent as a type "1" message.
            id == R.id.onGoingChatSendBtn -> {
                if (this.liveMessageEditText!!.getText().toString().trim().length > 0) {
                    this.insertHostRealtimeChatFirebase(this.prefsHelper.getString("user_id"), this.prefsHelper.getString("name"), "1", this.liveMessageEditText!!.getText().toString(), "", this.isLive)
                    this.liveMessageEditText!!.setText("")
                    this.binding!!.messageEditLayout.setVisibility(View.GONE)
                    this.binding!!.iconConstraint.setVisibility(View.VISIBLE)
                } else {
                    this.binding!!.onGoingChatEd.setError("Please fill the field")
                }
            }
            id == R.id.onGoingCoinBtn -> {
                if (this.binding!!.coinLayout.getVisibility() == View.VISIBLE) {
                    this.binding!!.coinLayout.setVisibility(View.GONE)
                } else {
                    this.binding!!.coinLayout.setVisibility(View.VISIBLE)
                }
            }
            // Behaves like onEditorAction's done action: empty text only shows a toast, otherwise
            // the message is sent as type "1" and the field cleared; the keyboard is hidden either
            // way.
            id == 32 -> {
                if (TextUtils.isEmpty(this.liveMessageEditText!!.getText())) {
                    this.showShortToast("Empty Message are not sent")
                } else {
                    this.insertHostRealtimeChatFirebase(this.prefsHelper.getString("user_id"), this.prefsHelper.getString("name"), "1", this.liveMessageEditText!!.getText().toString(), "", this.isLive)
                    this.liveMessageEditText!!.setText("")
                }
                this.inputMethodManager!!.hideSoftInputFromWindow(this.liveMessageEditText!!.getWindowToken(), 0)
            }
            // Tapping the member count swaps it for the audience list; onTouch on the video, chat
            // or bottom areas swaps them back.
            id == R.id.memberConstraint -> {
                this.binding!!.memberConstraint.setVisibility(View.GONE)
                this.binding!!.audienceList.clAudienceList.setVisibility(View.VISIBLE)
            }
            // The close dialog answers through onPKConfirmClick or onPKCancelClick.
            id == R.id.pkCloseConstraint -> {
                if (!this.pkCloseFragment!!.isAdded() && this.isActivityStart) {
                    this.pkCloseFragment!!.listener = this
                    if (!this.getSupportFragmentManager().isStateSaved && !this.pkCloseFragment!!.isVisible()) {
                        this.pkCloseFragment!!.show(this.getSupportFragmentManager(), "zegohost")
                    }
                }
            }
            // opponentUserDetail must be set, which happens when the live node switches to PK; the
            // opponent's energy is passed for both diamond arguments.
            id == R.id.mVideoRightLayout -> showProfileLiveDialog(this, AllUserModeV1.UsersBean(this.opponentUserDetail!!.getUser_id(), this.opponentUserDetail!!.getName(), this.opponentUserDetail!!.getProfile_image(), this.opponentUserDetail!!.getAge(), this.opponentUserDetail!!.getLevel(), this.opponentUserDetail!!.getDevice_token(), this.opponentUserDetail!!.getCall_rate(), this.opponentUserDetail!!.getLanguage(), this.opponentUserDetail!!.getLocation(), this.opponentUserDetail!!.getUser_type()), false, false, this.opponentUserDetail!!.getEnergy(), this.opponentUserDetail!!.getEnergy(), "status")
        }
    }

    /**
     * Flips one co-host's mute state. Its stored JSON is changed, the whole map is written back
     * under "coHost", and the local row is updated only when that write returns 0.
     */
    override fun onCoHostMute(coHostModel: InviteCoHostModel, isMuted: Boolean) {
        // Nothing happens while no co-host is known; otherwise the entry under coHostModel.userID
        // is parsed, changed and put back as a string.
        if (this.mainCoHostList!!.size > 0) {
            Log.e("Check_mute", "" + this.mainCoHostList!!.get(coHostModel.userID))
            var coHostInfo: JSONObject = JSON.parseObject(this.mainCoHostList!!.get(coHostModel.userID))
            // isMuted is the co-host's current state, so the stored state is flipped: a muted
            // co-host is written as "unmute" and CO_HOST_HOST_STATUS "false".
            if (isMuted) {
                coHostInfo.put(AppConstants.CO_HOST_AUDIO_STATUS, "unmute")
                coHostInfo.put(AppConstants.CO_HOST_HOST_STATUS, "false")
            } else {
                coHostInfo.put(AppConstants.CO_HOST_AUDIO_STATUS, "mute")
                coHostInfo.put(AppConstants.CO_HOST_HOST_STATUS, "true")
            }
            this.mainCoHostList!!.put(coHostModel.userID, JSON.toJSONString(coHostInfo))
            Log.e("Check_mute", "" + this.mainCoHostList!!.get(coHostModel.userID))
            // The room extra info holds the complete "coHost" map, so the whole map is sent each
            // time, not just the entry that changed.
            ExpressManager.Holder.INSTANCE.updateRoomExtraInfo(this.prefsHelper.getString("user_id"), "coHost", JSON.toJSONString(this.mainCoHostList)) { result ->
                Log.e(TAG, "onRoomSetRoomExtraInfoResult: " + result)
                if (result == 0) {
                    // Same key format as in onRoomExtraInfoUpdate: host user_id + co-host user ID
                    // + CO_HOST_STREAM_SUFFIX.
                    var stream: String = this.prefsHelper.getString("user_id") + coHostModel.userID + AppConstants.CO_HOST_STREAM_SUFFIX
                    if (this.coHostUserModelList!!.containsKey(stream)) {
                        if (isMuted) {
                            this.coHostUserModelList!!.get(stream)!!.audioStatus = "unmute"
                            this.coHostUserListAdapter.notifyItemChanged(this.coHostUserListAdapter.getItemPosition(this.coHostUserModelList!!.get(stream)), "cohost_unmute")
                        } else {
                            this.coHostUserModelList!!.get(stream)!!.audioStatus = "mute"
                            this.coHostUserListAdapter.notifyItemChanged(this.coHostUserListAdapter.getItemPosition(this.coHostUserModelList!!.get(stream)), "cohost_mute")
                        }
                    }
                }
            }
        }
    }

    /**
     * One dialog instance is reused; it is shown only when not already added, with this activity
     * as its listener.
     */
    override fun onCoHostProfile(coHostModel: InviteCoHostModel) {
        if (!this.coHostUserDialogFragment!!.isAdded()) {
            this.coHostUserDialogFragment!!.coHostModel = coHostModel
            this.coHostUserDialogFragment!!.listener = this
            this.coHostUserDialogFragment!!.show(this.getSupportFragmentManager(), CoHostUserDialogFragment.TAG)
        }
    }

    /**
     * Startup order: binding and content view, stale-data cleanup, bottom bar, gift dialog and
     * screen width, then init, initUI, setListener, the token fetch and the view-model observers.
     * init relies on globalWinNotifyManager and the binding made before it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.binding = ActivityHostLiveBinding.inflate(this.getLayoutInflater())
        this.hideStatusBar(false)
        this.setContentView(this.binding!!.rootView)
        // onGlobalLayout stores giftControlLayout's first y and then removes itself.
        this.binding.giftControlLayout.viewTreeObserver.addOnGlobalLayoutListener(this)
        AppConstants.isInLive = true
        this.isLive = true
        this.isCallAtten = false
        this.userId = this.prefsHelper.getString("user_id")
        this.globalWinNotifyManager = GlobalWinNotifyManager()
        this.coHostUserDialogFragment = CoHostUserDialogFragment()
        // This user's call nodes are erased on every start, a restart after a call included.
        this.eraseData()
        // Back from a call ("restart") the live goes on: only a fresh launch clears the previous one.
        AppConstants.clearPreviousLive = "restart" != this.intent.getStringExtra("intent_from")
        // On a fresh launch the live node is ended with status ONLINE, the extra and user nodes
        // are ended, and both PK-invite and both co-host-invite nodes of this user are cleared.
        if (AppConstants.clearPreviousLive) {
            this.endLive(AppConstants.liveNodePath, this.prefsHelper.getString("user_id"), UserStatus.ONLINE.name, "", false)
            this.endLive(AppConstants.liveExtraNodePath, this.prefsHelper.getString("user_id"))
            this.endLive(AppConstants.liveUserNodePath, this.prefsHelper.getString("user_id"))
            this.endPKInvite(AppConstants.PK_INVITE_DB, "pk-invite-details", this.prefsHelper.getString("user_id"))
            this.endPKInvite(AppConstants.PK_INVITE_DB, "pk-invite-list", this.prefsHelper.getString("user_id"))
            this.endPKInvite(AppConstants.SUB_COHOST_DB, "sub-cohost-invite-list", this.prefsHelper.getString("user_id"))
            this.endPKInvite(AppConstants.SUB_COHOST_DB, "sub-cohost-invite-details", this.prefsHelper.getString("user_id"))
        }
        // isPremium turns true one second after create, on the main looper.
        Handler(Looper.getMainLooper()).postDelayed({
            isPremium = true
        }, 1000L)
        // The bottom bar is set up in the host role before this activity is made its listener.
        this.binding!!.singleLiveBottomLayout.setRole(LiveBottomButtonLayout.ROLE_HOST)
        this.binding!!.singleLiveBottomLayout.initView(this)
        this.binding!!.singleLiveBottomLayout.setLiveBottomButtonListener(this)
        this.giftDialogFragment = GiftDialogFragment(this)
        // Full width shared by the two PK progress bars: screen width less 8dp. Example: a 1080 px
        // screen at 3x density gives 1080 - 24 = 1056.
        this.mScreenWidth = DpUtils.getScreenSize(this)[0] - DpUtils.dpToPx(this, 8.0f)
        this.init()
        this.initUI()
        this.setListener()
        this.getFirebaseToken()
        // getViewModelData registers the view-model observers; it runs once per create.
        this.getViewModelData()
    }

    /**
     * Refused while isInvited is set. Otherwise a new invite dialog replaces the old one, with
     * selectedPosition 0 and isReinvite false, before it is shown.
     */
    override fun onFriendsPKClickListener() {
        if (!this.isInvited) {
            if (!this.pkInviteDialogFragment!!.isAdded() && this.isActivityStart) {
                this.pkInviteDialogFragment = PkInviteDialogFragment()
                this.pkInviteDialogFragment!!.listener = this
                this.pkInviteDialogFragment!!.isReinvite = false
                this.pkInviteDialogFragment!!.selectedPosition = 0
                if (!this.getSupportFragmentManager().isStateSaved && !this.pkInviteDialogFragment!!.isVisible()) {
                    this.pkInviteDialogFragment!!.show(this.getSupportFragmentManager(), "Zegohost")
                }
            }
        } else {
            Toast.makeText(this, "Please, Waiting for previous request", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Level dialog for a chat row, shown under the same guards as the other dialogs.
     */
    override fun onLevelClick(chatModel: RealtimeChatModel) {
        if (!this.levelDialogFragment.isAdded() && this.isActivityStart) {
            this.levelDialogFragment!!.chatModel = chatModel
            this.levelDialogFragment!!.listener = this
            if (!this.getSupportFragmentManager().isStateSaved && !this.levelDialogFragment.isVisible()) {
                this.levelDialogFragment.show(this.getSupportFragmentManager(), "Level")
            }
        }
    }

    /**
     * Builds a chat row from the profile bean and the two diamond counts, so the level dialog
     * shows a profile's level the same way it shows a chat row's.
     */
    override fun onProfileDialogLevelClick(user: AllUserModeV1.UsersBean, available_diamonds: String, purchased_diamonds: String) {
        if (!this.levelDialogFragment!!.isAdded() && this.isActivityStart) {
            var chatModel: RealtimeChatModel = RealtimeChatModel()
            chatModel.setName(user.getName())
            chatModel.setLevel(user.getLevel())
            chatModel.setUser_type(user.getUser_type())
            chatModel.setUser_id(user.getUser_id())
            chatModel.setAvailable_diamonds(available_diamonds)
            chatModel.setPurchased_diamonds(purchased_diamonds)
            this.levelDialogFragment!!.chatModel = chatModel
            this.levelDialogFragment!!.listener = this
            if (!this.getSupportFragmentManager().isStateSaved && !this.levelDialogFragment.isVisible()) {
                this.levelDialogFragment.show(this.getSupportFragmentManager(), "Level")
            }
        }
    }

    /**
     * Report dialog opened from the profile dialog, under the usual guards.
     */
    override fun onProfileDialogReportClick() {
        if (!this.reportDialogFragment.isAdded() && this.isActivityStart) {
            this.reportDialogFragment.listener = this
            if (!this.getSupportFragmentManager().isStateSaved && !this.reportDialogFragment.isVisible()) {
                this.reportDialogFragment.show(this.getSupportFragmentManager(), "Report")
            }
        }
    }

    /**
     * Refused while isInvited is set. Otherwise mode becomes "pk", the request dialog closes, the
     * matching dialog opens and pkIntiate looks for a waiting request to join.
     */
    override fun onRandomPKClickListener() {
        if (!this.isInvited) {
            this.mode = "pk"
            if (this.liveSinglePKFragment!!.isAdded()) {
                this.liveSinglePKFragment!!.dismiss()
            }
            if (!this.liveSinglePkMatchingFragment!!.isAdded() && this.isActivityStart) {
                this.liveSinglePkMatchingFragment!!.listener = this
                if (!this.getSupportFragmentManager().isStateSaved && !this.liveSinglePkMatchingFragment!!.isVisible()) {
                    this.liveSinglePkMatchingFragment!!.show(this.getSupportFragmentManager(), "ZegoHostLiveActivity")
                }
            }
            this.pkIntiate()
        } else {
            Toast.makeText(this, "Please, Waiting for previous request", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Same as onProfileDialogReportClick, reached through a different listener interface.
     */
    override fun onReportClick() {
        if (!this.reportDialogFragment.isAdded() && this.isActivityStart) {
            this.reportDialogFragment.listener = this
            if (!this.getSupportFragmentManager().isStateSaved && !this.reportDialogFragment.isVisible()) {
                this.reportDialogFragment.show(this.getSupportFragmentManager(), "Report")
            }
        }
    }

    /**
     * Applies room extra info. Each entry's value is parsed as JSON and its keys scanned: "hostID"
     * updates hostID, and "coHost" rebuilds mainCoHostList and adds, updates or removes co-host
     * rows; other keys are ignored.
     */
    override fun onRoomExtraInfoUpdate(roomID: String?, roomExtraInfoList: ArrayList<ZegoRoomExtraInfo>?) {
        for (extraInfo: ZegoRoomExtraInfo in roomExtraInfoList!!) {
            var extraDataJson: JSONObject = JSON.parseObject(extraInfo.value)
            for (key: String in extraDataJson.keys) {
                if ("hostID" == key) {
                    this.hostID = extraDataJson.get(key) as String?
                } else if ("coHost" == key) {
                    // The coHost value maps co-host user ID to that co-host's JSON string; Gson
                    // turns it into a new mainCoHostList, replacing the previous map wholesale.
                    var coHostJson: JSONObject = JSON.parseObject(extraDataJson.getString("coHost"))
                    @Suppress("UNCHECKED_CAST")
                    this.mainCoHostList = Gson().fromJson(coHostJson.toString(), HashMap::class.java) as HashMap<String, String>
                    // The loop runs over a copy, because the delete branch removes from
                    // mainCoHostList while the loop is still going.
                    var hostList: HashMap<String, String> = HashMap<String, String>()
                    hostList.putAll(this.mainCoHostList!!)
                    for (entry in hostList.entries) {
                        var extraValue: JSONObject = JSON.parseObject(coHostJson.getString(entry.key))
                        Log.e("CustomComLog", "onRoomExtraInfoUpdate extraValue : " + extraValue)
                        val coHostID = extraValue.getString(AppConstants.CO_HOST_USER_ID)
                        val coHostUserName = extraValue.getString(AppConstants.CO_HOST_USER_NAME)
                        val coHostPic = extraValue.getString(AppConstants.CO_HOST_USER_AVATAR)
                        val coHostStatus = extraValue.getString(AppConstants.CO_HOST_USER_STATUS)
                        val coHostUserType = extraValue.getString(AppConstants.CO_HOST_USER_TYPE)
                        Log.e("Check_CoHostData", "onRoomExtraInfoUpdate coHostID : " + coHostID + " coHostUserName : " + coHostUserName + " Status : " + coHostStatus + " hostId : " + this.hostuid)
                        // The lookup key is built from the local user_id, not from a received
                        // field, so it matches the key used in onCoHostMute. For example,
                        // "100" + "205" + CO_HOST_STREAM_SUFFIX.
                        var streamId: String = this.prefsHelper.getString("user_id") + coHostID + AppConstants.CO_HOST_STREAM_SUFFIX
                        // "add" makes a row the first time a stream key is seen; later "add"
                        // entries for the same key only carry audio status changes.
                        if ("add" == coHostStatus) {
                            if (this.coHostUserModelList!!.get(streamId) == null) {
                                val coHostModel = InviteCoHostModel(coHostID, coHostUserName, coHostPic, coHostUserType)
                                this.coHostUserModelsList!!.add(coHostModel)
                                Log.e("Check_Sound", " stream " + streamId)
                                this.coHostUserModelList!!.put(streamId, coHostModel)
                            } else {
                                // The audio statuses handled are "unmute" and "mute"; any other
                                // value leaves the row as it is.
                                val updatedStatus = extraValue.getString(AppConstants.CO_HOST_AUDIO_STATUS)
                                if ("unmute" == updatedStatus) {
                                    this.coHostUserModelList!!.get(streamId)!!.audioStatus = "unmute"
                                    this.coHostUserModelList!!.get(streamId)!!.isHostMute = false
                                    ExpressManager.Holder.INSTANCE.enableMic(true)
                                    this.coHostUserListAdapter.notifyItemChanged(this.coHostUserListAdapter.getItemPosition(this.coHostUserModelList!!.get(streamId)), "cohost_unmute")
                                } else if ("mute" == updatedStatus) {
                                    this.coHostUserModelList!!.get(streamId)!!.audioStatus = "mute"
                                    // The local mic is turned off only when the muted co-host is
                                    // the local user.
                                    if (this.prefsHelper.getString("user_id") == coHostID) {
                                        ExpressManager.Holder.INSTANCE.enableMic(false)
                                        // CO_HOST_HOST_STATUS is kept as the string "true" or "false",
                                        // not a boolean.
                                        if ("true" == extraValue.getString(AppConstants.CO_HOST_HOST_STATUS)) {
                                            this.coHostUserModelList!!.get(streamId)!!.isHostMute = true
                                        }
                                    }
                                    this.coHostUserListAdapter.notifyItemChanged(this.coHostUserListAdapter.getItemPosition(this.coHostUserModelList!!.get(streamId)), "cohost_mute")
                                }
                            }
                            // Each "add" entry refreshes the list and calls addCoHost with the
                            // host's id and the co-host's id, including entries for rows already
                            // present.
                            this.setNotifyCoHostUser()
                            ExpressManager.Holder.INSTANCE.addCoHost(this.prefsHelper.getString("user_id"), null, this.prefsHelper.getString("user_id"), coHostID)
                        } else if ("delete" == coHostStatus) {
                            if (this.coHostUserModelList!!.get(streamId) != null) {
                                if (this.coHostUserModelsList!!.size > 0) {
                                    this.coHostUserModelsList!!.remove(this.coHostUserModelList!!.get(streamId))
                                }
                                if (this.coHostUserModelList!!.size > 0) {
                                    this.coHostUserModelList!!.remove(streamId)
                                }
                                if (this.mainCoHostList!!.size > 0) {
                                    this.mainCoHostList!!.remove(coHostID)
                                }
                            }
                            this.setNotifyCoHostUser()
                            ExpressManager.Holder.INSTANCE.removeCoHost(coHostID, this.prefsHelper.getString("user_id"))
                            this.leaveLiveAsCoHost(coHostID)
                        }
                        Log.e("Check_CoHostData", "onRoomExtraInfoUpdate coHostID : " + coHostID + " coHostUserName : " + coHostUserName + " Status : " + coHostStatus)
                    }
                }
            }
        }
    }


    /**
     * Acts only when isShowSource is set and streamID is non-empty. A local stream is previewed
     * on the full view, and a remote one is played there.
     */
    fun setRenderToView(streamID: String?, isShowSource: Boolean, isLocal: Boolean) {
        if (isShowSource && streamID != null && !TextUtils.isEmpty(streamID)) {
            val userView = binding.fullViewTexture
            if (isLocal) {
                ExpressManager.Holder.INSTANCE
                    .setPreviewView(userView)
            } else {
                // The remote stream is drawn with the engine's current viewMode.
                ExpressManager.Holder.INSTANCE.setRemoteVideoView(
                    streamID,
                    userView,
                    ExpressManager.Holder.INSTANCE.viewMode
                )
            }
        }
    }

    // -----------------------calling-------------------------

    private fun addCallChildListener_V3(listener: ChildEventListener) {
        // The query orders by call_time and starts at this moment, so only calls stamped from now
        // on are delivered; getCallListener still checks an 18 s window for each one.
        callCurrentTime = System.currentTimeMillis().toDouble()
        callDatabaseReference_V3.child(prefsHelper.getString("user_id"))
            .orderByChild("call_time").startAt(callCurrentTime).addChildEventListener(listener)
    }

    private fun addPkInviteListChildListener(listener: ChildEventListener) {
        // Same pattern for PK invites, ordered by pk_time and started at the attach time.
        pkCurrentTime = System.currentTimeMillis().toDouble()
        pkInviteDatabaseReference.child(prefsHelper.getString("user_id")).orderByChild("pk_time")
            .startAt(pkCurrentTime).addChildEventListener(listener)
    }

    private fun addSubCoHostInviteListChildListener(listener: ChildEventListener) {
        // Same pattern for co-host invites, ordered by time.
        coHostCurrentTime = System.currentTimeMillis().toDouble()
        subInviteDatabaseReference.child(prefsHelper.getString("user_id")).orderByChild("time")
            .startAt(coHostCurrentTime).addChildEventListener(listener)
    }

    private fun addCallLogChildListener_V3(model: CallDetailsModel, listener: ChildEventListener) {
        // One listener per call, on that call's own log node; firebaseCallLogMethod supplies it.
        callLogDatabaseReference_V3.child(prefsHelper.getString("user_id")).child(model.call_log_key)
            .addChildEventListener(listener)
    }

    private fun addRealtimeChatChildListener(listener: ChildEventListener) {
        // limitToLast(1) delivers the newest existing message once on attach and then each new
        // one.
        chatDatabaseReference.limitToLast(1).addChildEventListener(listener)
    }

    private fun addRealtimeNofifyChildListener(listener: ChildEventListener) {
        // Same for lucky-win notices: the newest existing notice arrives on attach, then each new
        // one.
        luckyDatabaseReference.limitToLast(1).addChildEventListener(listener)
    }

    private fun addPkDetailChildListener(model: RealTimePKUserModel, listener: ChildEventListener) {
        // Listens on the detail node of one received invite: pk-invite-details / this host /
        // invitelog_userid.
        pkInviteDetailDatabaseReference.child(prefsHelper.getString("user_id"))
            .child(model.invitelog_userid).addChildEventListener(listener)
    }

    private fun addSubCoHostDetailChildListener(
        model: CallDetailsModel,
        listener: ChildEventListener
    ) {
        // Same layout for co-host invites under sub-cohost-invite-details.
        subInviteDetailDatabaseReference.child(prefsHelper.getString("user_id"))
            .child(model.invitelog_userid).addChildEventListener(listener)
    }

    private fun addPkInviteStateListener(listener: ValueEventListener, model: PkInviteModel) {
        // For a sent invite the node is read from the invitee's side: pk-invite-details / invitee
        // user_id / this host.
        pkInviteStateDatabaseReference.child(model.user_id).child(prefsHelper.getString("user_id"))
            .addValueEventListener(listener)
    }

    /**
     * Reads the call's log once. Only a call still in "call_initiate" becomes a row in
     * userCallList, after which firebaseCallLogMethod watches it for accept, decline or miss.
     */
    private fun checkCallCall_V3(model: CallDetailsModel) {
        callLogDatabaseReference_V3.child(prefsHelper.getString("user_id")).child(model.call_log_key)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(error: DatabaseError) {
                    FirebaseCrashlytics.getInstance().recordException(error.toException())
                }

                override fun onDataChange(snapshot: DataSnapshot) {
                    if (snapshot.exists() && snapshot.child("status").value!!.toString() == "call_initiate") {
                        userCallList.add(model)
                        if (userCallList.size == 0) {
                            isIncomePIPEnable = false
                            binding.callListLayout.visibility = View.GONE
                            binding.incomingLayout.headConstraint.visibility = View.GONE
                        } else {
                            // isIncomePIPEnable follows whether incoming rows are pending, and the
                            // count text shows how many there are.
                            isIncomePIPEnable = true
                            binding.incomingLayout.liveCallCountTxt.text = "${userCallList.size}"
                            binding.callListLayout.visibility = View.VISIBLE
                            binding.incomingLayout.headConstraint.visibility = View.VISIBLE
                        }
                        // The whole list is rebound, since calls, PK invites and co-host invites
                        // share one adapter.
                        callListAdapter.notifyDataSetChanged()
                        firebaseCallLogMethod(model)
                    }
                }
            })
    }

    /**
     * Reads a received invite's detail once. Only status "pk_request" counts: isInvited is set, a
     * plain invite becomes a call-list row, a one-more invite opens its own dialog, and the detail
     * node is then watched in both cases.
     */
    private fun checkPkInvite(model: RealTimePKUserModel) {
        pkInviteDetailDatabaseReference.child(prefsHelper.getString("user_id")).child(model.invitelog_userid)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    if (snapshot.exists()) {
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
                            if (!model.isPk_is_one_more) {
                                userCallList.add(inviteModel)
                                if (userCallList.size == 0) {
                                    binding.incomingLayout.headConstraint.visibility = View.GONE
                                } else {
                                    isIncomePIPEnable = true
                                    binding.incomingLayout.liveCallCountTxt.text = "${userCallList.size}"
                                    binding.callListLayout.visibility = View.VISIBLE
                                    binding.incomingLayout.headConstraint.visibility = View.VISIBLE
                                }
                                callListAdapter.notifyDataSetChanged()
                            } else if (!isFinishing && !pkInviteOneMoreDialog.isAdded && isActivityStart) {
                                // A "one more" PK round is offered in its own dialog instead of the call list
                                pkInviteOneMoreDialog.listener = this@ZegoHostLiveActivity_BackUp
                                pkInviteOneMoreDialog.callDetailsModel = inviteModel
                                if (!supportFragmentManager.isStateSaved && !pkInviteOneMoreDialog.isVisible) {
                                    pkInviteOneMoreDialog.show(supportFragmentManager, "Invite")
                                }
                            }
                            firebasePkInviteLogMethod(inviteModel, model)
                        }
                    } else {
                        // A missing detail node is only logged to Crashlytics.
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

    /**
     * Reads a co-host invite's detail once; only status "request" adds a row and starts watching
     * that node.
     */
    private fun checkSubCoHost(model: RealTimeCoHostUserModel) {
        subInviteDetailDatabaseReference.child(prefsHelper.getString("user_id")).child(model.invitelog_userid)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(error: DatabaseError) {
                    FirebaseCrashlytics.getInstance().recordException(error.toException())
                }

                override fun onDataChange(snapshot: DataSnapshot) {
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
                            binding.incomingLayout.headConstraint.visibility = View.GONE
                        } else {
                            isIncomePIPEnable = true
                            binding.incomingLayout.liveCallCountTxt.text = "${userCallList.size}"
                            binding.callListLayout.visibility = View.VISIBLE
                            binding.incomingLayout.headConstraint.visibility = View.VISIBLE
                        }
                        callListAdapter.notifyDataSetChanged()
                        firebaseSubCoHostLogMethod(inviteModel)
                    }
                }
            })
    }

    /**
     * Stores the accepted call and its call_log_key in acceptCallLog, which onJoinSuccess and the
     * call-log listener compare against; a null model is only recorded to Crashlytics.
     */
    private fun setAcceptedCall(callDetailsModel: CallDetailsModel?) {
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
     * uid is empty.
     */
    private fun eraseData() {
        val uid = prefsHelper.getString("user_id")
        if (!TextUtils.isEmpty(uid)) {
            eraseCallLogData(AppConstants.CALL_DB, "calllog_detail_v4", uid)
            eraseCallLogData(AppConstants.CALL_DB, "call_list_v4", uid)
        }
    }

    /**
     * Watches one call's log node, acting only on changed children: "call_accept" detaches the
     * listener, "call_decline" or "call_missed" drops the row, and any other changed value
     * finishes this screen.
     */
    private fun firebaseCallLogMethod(model: CallDetailsModel) {
        callLogChildEventListener = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {

            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                // The listener sits on the log node itself, so each changed child's value is
                // compared with the status strings directly.
                if (snapshot.value!! == "call_accept") {
                    Log.e("Call_Accept", "CALL_ACCEPT")
                    removeCallLogChildListener_V3(model, callLogChildEventListener)
                } else if ((snapshot.value == "call_decline") || (snapshot.value == "call_missed")) {
                    // This branch applies only when the changed log is the one recorded in
                    // acceptCallLog by setAcceptedCall. It clears the whole pendingCallMap, not
                    // just this caller's entry.
                    if (model.call_log_key == acceptCallLog) {
                        if (userCallList.size > 0) {
                            userCallList.remove(model)
                            callListAdapter.notifyDataSetChanged()
                            if (AppConstants.pendingCallMap.size > 0) {
                                AppConstants.pendingCallMap.clear()
                            }
                        }
                        if (userCallList.size == 0) {
                            isIncomePIPEnable = false
                            binding.callListLayout.visibility = View.GONE
                            binding.incomingLayout.headConstraint.visibility = View.GONE
                            removeCallLogChildListener_V3(model, callLogChildEventListener)
                        } else {
                            isIncomePIPEnable = true
                            binding.callListLayout.visibility = View.VISIBLE
                            binding.incomingLayout.headConstraint.visibility = View.VISIBLE
                            removeCallLogChildListener_V3(model, callLogChildEventListener)
                        }
                    } else {
                        if (userCallList.size > 0) {
                            // Mark the caller's chat message as a missed call
                            if (AppConstants.pendingCallMap.size > 0 && realtimeChatList.size > 0) {
                                try {
                                    realtimeChatList[realtimeChatList.indexOf(AppConstants.pendingCallMap[model.from_user_id])].setMissedCall(
                                        true)
                                } catch (e: Exception) {
                                    FirebaseCrashlytics.getInstance().recordException(e)
                                }
                                AppConstants.pendingCallMap.remove(model.from_user_id)
                                realtimeChatAdapter.notifyDataSetChanged()
                            }
                            userCallList.remove(model)
                            callListAdapter.notifyDataSetChanged()
                        }
                        // After the removal the list area shows only while rows remain.
                        if (userCallList.size == 0) {
                            isIncomePIPEnable = false
                            binding.callListLayout.visibility = View.GONE
                            binding.incomingLayout.headConstraint.visibility = View.GONE
                        } else {
                            isIncomePIPEnable = true
                            binding.callListLayout.visibility = View.VISIBLE
                            binding.incomingLayout.headConstraint.visibility = View.VISIBLE
                        }
                        removeCallLogChildListener_V3(model, callLogChildEventListener)
                    }
                } else {
                    // A changed value other than the three statuses above finishes this activity,
                    // then detaches the listener.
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


    /**
     * Watches one received PK invite's detail node. "pk_accept" adopts the invite's PK id and
     * either listens to that PK request (plain invite) or marks the accept and greys the button
     * (one-more invite); "pk_missed" frees isInvited and drops the row. Both statuses detach the
     * listener.
     */
    private fun firebasePkInviteLogMethod(model: CallDetailsModel,pkmodel:RealTimePKUserModel) {
        // The previous detail listener is removed using the current invite's path, before a new
        // one takes its place.
        if (pkInviteDetailChildEventListener != null) removePkDetailChildListener(pkmodel,pkInviteDetailChildEventListener!!)
        pkInviteDetailChildEventListener=object : ChildEventListener {
            override fun onCancelled(error: DatabaseError) {
            }

            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if(snapshot.value!! == "pk_accept")
                {
                    mode = "pk"
                    // The old id is kept in previousCurentPK_id; the ticker ends the old PK under
                    // that id when a one-more round follows.
                    previousCurentPK_id = currentPK_id
                    Log.e("currentPK_id 6",previousCurentPK_id)
                    currentPK_id = pkmodel.pk_id
                    // ISPKVIEWING false lets the next PK status on the live node run the PK start
                    // setup again.
                    ISPKVIEWING=false

                    if (pkmodel.isPk_is_one_more)
                    {
                        isOneMoreAccept=true
                        binding.livePkLayout.oneMoreButton.isEnabled = false
                        binding.livePkLayout.oneMoreButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more_gray)
                        binding.livePkLayout.oneMoreButton.text="1 More Round"
                    }
                    else
                    {
                        Log.e("PK Check",currentPK_id)
                        pkReqListener(currentPK_id!!)
                    }
                    removePkDetailChildListener(pkmodel,pkInviteDetailChildEventListener!!)
                    // After an accept both invite nodes of this host are cleared.
                    endPKInvite(AppConstants.PK_INVITE_DB, "pk-invite-details", prefsHelper!!.getString("user_id")!!)
                    endPKInvite(AppConstants.PK_INVITE_DB, "pk-invite-list", prefsHelper!!.getString("user_id")!!)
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
                            binding.incomingLayout.liveCallListConstraint.setVisibility(View.GONE)
                        }
                        else
                        {
                            isIncomePIPEnable = true
                            binding.incomingLayout.liveCallListConstraint.setVisibility(View.VISIBLE)
                        }
                    }
                    removePkDetailChildListener(pkmodel,pkInviteDetailChildEventListener!!)
                }
            }

            // Mirrors onChildAdded, so a status written after attach is handled the same way; here
            // the plain-invite branch also clears isInvited.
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
                        binding.livePkLayout.oneMoreButton.isEnabled = false
                        binding.livePkLayout.oneMoreButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more_gray)
                        binding.livePkLayout.oneMoreButton.text="1 More Round"
                    }
                    else
                    {
                        Log.e("previousCurentPK_id",previousCurentPK_id)
                        Log.e("currentPK_id",currentPK_id)
                        isInvited = false
                        pkReqListener(currentPK_id!!)
                    }
                    removePkDetailChildListener(pkmodel,pkInviteDetailChildEventListener!!)
                    endPKInvite(AppConstants.PK_INVITE_DB, "pk-invite-details", prefsHelper!!.getString("user_id")!!)
                    endPKInvite(AppConstants.PK_INVITE_DB, "pk-invite-list", prefsHelper!!.getString("user_id")!!)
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
                            binding.incomingLayout.liveCallListConstraint.setVisibility(View.GONE)
                        }
                        else
                        {
                            isIncomePIPEnable = true
                            binding.incomingLayout.liveCallListConstraint.setVisibility(View.VISIBLE)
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

    /**
     * Watches a co-host invite's detail node. Any change detaches the listener; "missed" also
     * drops the row, while "accept" only logs.
     */
    private fun firebaseSubCoHostLogMethod(model: CallDetailsModel) {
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
                    if (userCallList.size == 0)
                    {
                        isIncomePIPEnable = false
                        binding.callListLayout.visibility = View.GONE
                        binding.incomingLayout.liveCallListConstraint.visibility = View.GONE
                    }
                    else
                    {
                        isIncomePIPEnable = true
                        binding.callListLayout.visibility = View.VISIBLE
                        binding.incomingLayout.liveCallListConstraint.visibility = View.VISIBLE
                    }

                }

                removeSubCoHostDetailChildListener(model,subCoHostInviteDetailChildEventListener!!)
            }

            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {
            }

            override fun onChildRemoved(snapshot: DataSnapshot) {

            }
        }
        addSubCoHostDetailChildListener(model,subCoHostInviteDetailChildEventListener!!)
    }

    /**
     * Builds the listener for incoming calls; a new entry is handled only when it is under 18 s
     * old on the clock its utc_time flag names.
     */
    private fun getCallListener() {
        callChildEventListener = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if (snapshot.exists()) {
                    val model = snapshot.getValue(CallDetailsModel::class.java)
                    val callTime=model!!.call_time.toLong()
                    var currentTime: Long = 0

                    // utc_time picks the clock: the server-adjusted UTC time (current UTC minus
                    // serverTimeOffset) or the device clock.
                    if (model.utc_time)
                        currentTime = TimeUtils.currentUtcTimeMillis() - AppConstants.serverTimeOffset
                    else
                        currentTime = System.currentTimeMillis()
                    val diff = currentTime - callTime
                    // 18000 ms is an 18-second window. With call_time 1_000_000 and currentTime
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

    /**
     * Runs when the host accepts a PK row. It reads the invite's detail once: within 18 s of
     * pk_time and still "pk_request", isInvited is set and updateRealTimePkInvite is called with
     * false; otherwise the row is dropped with a toast. Example: pk_time 2_000_000 read at
     * 2_010_000 gives diff 10_000, inside the window.
     */
    private fun getFirebaseListenerPK(key: String?, model: CallDetailsModel) {
        val reference = commonMethods.getDatabaseReference(AppConstants.PK_INVITE_DB, "pk-invite-details")
        if (prefsHelper!!.getString("user_id") != null) {
            reference.child(
                prefsHelper!!.getString("user_id")!!
            ).child(
                key!!
            ).addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    if (snapshot.value != null) {
                        // callStatus is read with !! below, so the detail node must have a status
                        // child.
                        callStatus = snapshot.child("status").getValue(String::class.java)
                        Log.e("Check_one","callStatus")
                        var serverTime: Long = 0

                        if (model.utc_time)
                            serverTime = (TimeUtils.currentUtcTimeMillis() - AppConstants.serverTimeOffset)
                        else
                            serverTime = System.currentTimeMillis()
                        val diff = serverTime - model.pk_time
                        if (diff < 18000L) {
                            if (callStatus!! == "pk_request")
                            {
                                Log.e("Check_two",diff.toString())
                                isInvited = true
                                updateRealTimePkInvite(model.invitelog_userid,false)
                            }
                          else {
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

    /**
     * Same checks for an accepted co-host row: within 18 s of subCoHost_time and still "request",
     * the status is set to "accept"; otherwise the row is dropped with a toast.
     */
    private fun getFirebaseListenerSubCoHost(key: String?, model: CallDetailsModel) {
        val reference = commonMethods.getDatabaseReference(AppConstants.SUB_COHOST_DB, "sub-cohost-invite-details")
        if (prefsHelper!!.getString("user_id") != null) {
            reference.child(
                prefsHelper!!.getString("user_id")!!
            ).child(
                key!!
            ).addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    if (snapshot.value != null) {
                        callStatus = snapshot.child("status").getValue(String::class.java)
                        var serverTime: Long = 0

                        if (model.utc_time)
                            serverTime = (TimeUtils.currentUtcTimeMillis() - AppConstants.serverTimeOffset)
                        else
                            serverTime = System.currentTimeMillis()
                        val diff = serverTime - model.subCoHost_time
                        if (diff < 18000L) {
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

    /**
     * Runs when the host accepts a normal call. Within 18 s of call_time and still
     * "call_initiate", getAttenAPI and callAtten start joining the call; otherwise the row is
     * dropped with a toast.
     */
    private fun getFirebaseListener_V3(key: String?, model: CallDetailsModel) {
        val reference = commonMethods.getDatabaseReference(AppConstants.CALL_DB, "calllog_detail_v4")
        // This activity is passed as the ZegoListener for the join.
        val listener: ZegoListener = this
        if (prefsHelper!!.getString("user_id") != null) {
            reference.child(
                prefsHelper!!.getString("user_id")!!
            ).child(
                key!!
            ).addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    if (snapshot.value != null) {
                        callStatus = snapshot.child("status").getValue(String::class.java)
                        var serverTime: Long = 0

                        if (model.utc_time)
                            serverTime = (TimeUtils.currentUtcTimeMillis() - AppConstants.serverTimeOffset)
                        else
                            serverTime = System.currentTimeMillis()
                        val diff = serverTime - model.call_time.toLong()
                        if (diff < 18000L) {
                            if (callStatus!! == "call_initiate") {
                                getAttenAPI(model, listener)
                                liveViewModel!!.callAtten(
                                    this@ZegoHostLiveActivity_BackUp, model.call_log_id, model.to_user_id, prefsHelper!!.getString("user_type")
                                )
                            } else {
                                if (userCallList.size > 0) {
                                    userCallList.remove(model)
                                }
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


    /**
     * Builds the PK-invite listener. Added and changed children both go through checkPkInvite when
     * their pk_time is within 18 s, so an invite rewritten inside the window is checked again.
     */
    private fun getPkInviteListener() {
        pkInviteChildEventListener = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if (snapshot.exists()) {
                    val model = snapshot.getValue(RealTimePKUserModel::class.java)!!
                    val time: Long =
                        if (model.utc_time) TimeUtils.currentUtcTimeMillis() - AppConstants.serverTimeOffset else System.currentTimeMillis()
                    // Only invites sent within the last 18 seconds are handled
                    if (model.pk_time + 18000 > time) {
                        checkPkInvite(model)
                    }
                }
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                if (snapshot.exists()) {
                    val model = snapshot.getValue(RealTimePKUserModel::class.java)!!
                    val time: Long =
                        if (model.utc_time) TimeUtils.currentUtcTimeMillis() - AppConstants.serverTimeOffset else System.currentTimeMillis()
                    // Example: pk_time 5_000_000 and time 5_017_000 give 5_018_000 > 5_017_000, so
                    // the invite is checked; at time 5_018_000 it is not.
                    if (model.pk_time + 18000 > time) {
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

    /**
     * The strip is horizontal with stackFromEnd; reverseLayout = false replaces the true passed to
     * the constructor.
     */
    private fun setUpPremiumUserRecycler() {
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true)
        linearLayoutManager.reverseLayout = false
        linearLayoutManager.stackFromEnd = true
        binding!!.premiumUserRecycler.layoutManager = linearLayoutManager
        premiumAdapter = PremiumAdapter(premiumUserList, this)
        binding!!.premiumUserRecycler.adapter = premiumAdapter
    }

    /**
     * Listens to the host's live node for as long as the screen runs. Each change may mark a PK
     * restart, clear a pending one-more accept, update counts, and switch the screen between
     * single live, PK start, an ongoing PK and back to live, chosen from status, ISPKVIEWING, mode
     * and isOneMoreAccept.
     */
    private fun getMemberCount(liveId: String) {
        databaseReference = commonMethods!!.getDatabaseReference(AppConstants.liveNodePath, liveId)
        memberValueEventListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.exists()) {
                    val liveDetailModel = snapshot.getValue(LiveDetailModel::class.java)!!
                    Log.e("Check_FB", "onDatataChange")
                    // "0" means no opponent. With an opponent set while the local state is already
                    // PK and neither a PK view nor a one-more accept is active, the screen was
                    // reopened during a PK, so isRestartPk is set and the opponent id taken from
                    // the node.
                    if ("0" != liveDetailModel.pk_opponent_userid) {
                        if (UserStatus.PK.name == AppConstants.currentLiveState) {
                            if (!ISPKVIEWING && !isOneMoreAccept!!) {
                                isRestartPk = true
                                currentopponentHost_id = liveDetailModel.pk_opponent_userid
                                mode = "pk"
                            }
                        }
                    }
                    Log.e("Check_FB", "onDatataChange isRestartPk $isRestartPk")
                    // When the node's pk_current_id catches up with currentPK_id, a pending
                    // one-more accept is done. Example: a round accepted under id "88" keeps
                    // isOneMoreAccept true until the node reports "88"; then it turns false, and
                    // because the accept set ISPKVIEWING false, the next PK status runs the start
                    // branch.
                    if (currentPK_id == liveDetailModel.pk_current_id) {
                        if (isOneMoreAccept!!) {
                            isOneMoreAccept = false
                        }
                    }

                    // A negative count shows as "0".
                    if (liveDetailModel.count >= 0) {
                        binding!!.memberCount.text = liveDetailModel.count.toString()
                    } else {
                        binding!!.memberCount.text = "0"
                    }

                    // BUSY or OFFLINE puts up the fix-now button and the blur backdrop.
                    if (liveDetailModel.status == "BUSY" || liveDetailModel.status == "OFFLINE") {
                        binding!!.fixNow.visibility = View.VISIBLE
                        binding!!.blurViewLayout.visibility = View.VISIBLE
                    } else if (liveDetailModel.status == UserStatus.PK.name && !ISPKVIEWING && mode.equals(
                            "pk"
                        ) && !isOneMoreAccept!!
                    ) {
                        // A PK session has started: switch the screen into PK mode
                        binding!!.fixNow.visibility = View.GONE
                        binding!!.blurViewLayout.visibility = View.GONE

                        // ISPKVIEWING is set before the rest of the setup, so later updates of the
                        // same PK fall into the ongoing branch instead of repeating this one.
                        ISPKVIEWING = true
                        binding!!.livePkLayout.pkStartLayout.visibility = View.GONE
                        AppConstants.currentLiveState = UserStatus.PK.name

                        isPKManualEnd = false
                        // On a restart the PK id comes from the node and the request listener is
                        // attached to it; a normal start attached it earlier on the invite or
                        // match path.
                        if (isRestartPk) {
                            currentPK_id = liveDetailModel.pk_current_id
                            previousCurentPK_id = currentPK_id
                            Log.e("Check_Pk", "getMemberCount currentPK_id $currentPK_id")
                            pkReqListener(currentPK_id)
                        }
                        binding!!.singleLiveBottomLayout.pkLayout.visibility = View.VISIBLE
                        binding!!.livePkLayout.myStatusLayout.container.visibility = View.GONE
                        binding!!.livePkLayout.myProfileImage.visibility = View.GONE
                        // Scores start at 0-0: pkGiftRecieved(0, 0) splits the bars half and half
                        // before the node's totals are applied further down.
                        lastLeftCoins = 0
                        lastRightCoins = 0
                        pkGiftRecieved(lastLeftCoins, lastRightCoins)
                        // currentPkEndTime is what the ticker counts toward; it lives in the
                        // companion.
                        currentPkEndTime = liveDetailModel.pk_end_time

                        currentopponentHost_id = liveDetailModel.pk_opponent_userid
                        opponentUserDetail = liveDetailModel.pk_opponent_user_detail

                        Glide.with(this@ZegoHostLiveActivity_BackUp)
                            .load(
                                prefsHelper!!.getString(
                                    "profile_picture"
                                )
                            ).apply(RequestOptions.bitmapTransform(BlurTransformation(80, 3)))
                            .into(binding!!.livePkLayout.myProfileImage)

                        if (opponentUserDetail != null) {
                            currentOpponentUserStatus = opponentUserDetail!!.status
                            Glide.with(this@ZegoHostLiveActivity_BackUp)
                                .load(opponentUserDetail!!.profile_image)
                                .apply(RequestOptions.bitmapTransform(BlurTransformation(80, 3)))
                                .into(binding!!.livePkLayout.opponentProfileImage)

                            // Kept so the one-more button can invite the same opponent again.
                            pkInviteModelonemore = PkInviteModel(
                                opponentUserDetail!!.user_id,
                                opponentUserDetail!!.name,
                                opponentUserDetail!!.age,
                                opponentUserDetail!!.profile_image,
                                opponentUserDetail!!.device_token,
                                opponentUserDetail!!.language,
                                opponentUserDetail!!.location,
                                opponentUserDetail!!.energy,
                                opponentUserDetail!!.call_rate,
                                opponentUserDetail!!.level,
                                opponentUserDetail!!.status,
                                opponentUserDetail!!.user_type
                            )
                            binding!!.livePkLayout.myNameText.text =
                                prefsHelper!!.getString("name")
                            binding!!.livePkLayout.opponentNameText.text = opponentUserDetail!!.name

                            binding!!.livePkLayout.myAvatarView.setUser(
                                prefsHelper!!.getString(
                                    "name"
                                ), prefsHelper!!.getString("profile_picture")
                            )

                            binding!!.livePkLayout.opponentAvatarView.setUser(
                                opponentUserDetail!!.name,
                                opponentUserDetail!!.profile_image
                            )
                            // An opponent already in PK has its status overlay and blurred picture
                            // hidden.
                            if (currentOpponentUserStatus == "PK") {
                                binding!!.livePkLayout.opponentStatusLayout.container.visibility = View.GONE
                                binding!!.livePkLayout.opponentProfileImage.visibility = View.GONE
                            }
                        }
                        // Audiences are told a PK started, then the start animation plays and the
                        // node's current coin totals are applied.
                        broadcastPkHostInfoToAudiences(
                            localParticipant!!.userID,
                            localParticipant!!.userID,
                            currentopponentHost_id,
                            currentopponentHost_id,
                            true
                        )
                        pkingView()
                        pkGiftRecieved(
                            liveDetailModel.pk_myside_gift_coins,
                            liveDetailModel.pk_opponent_gift_coins
                        )
                    } else if (liveDetailModel.status == UserStatus.PK.name && (ISPKVIEWING || isOneMoreAccept!!)) {
                        Log.e("ISPKVIEWING", ISPKVIEWING.toString())
                        Log.e("isOneMoreAccept", isOneMoreAccept.toString())
                        // During a running PK: an opponent back in "PK" hides the overlay and,
                        // when the one-more button is showing, the opponent was "BUSY" and no
                        // accept is pending, enables that button; an opponent that turned "BUSY"
                        // shows the overlay and greys a visible one-more button.
                        if (liveDetailModel.pk_opponent_user_detail != null && UserStatus.PK.name == liveDetailModel.pk_opponent_user_detail.status) {
                            if (binding!!.livePkLayout.oneMoreButton.visibility == View.VISIBLE && "BUSY" == currentOpponentUserStatus && !isOneMoreAccept!!) {
                                binding!!.livePkLayout.oneMoreButton.isEnabled = true
                                Log.e("One more 2", "Enabled")
                                binding!!.livePkLayout.oneMoreButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more)
                            }
                            currentOpponentUserStatus =
                                liveDetailModel.pk_opponent_user_detail.status
                            binding!!.livePkLayout.opponentStatusLayout.container.visibility = View.GONE
                            binding!!.livePkLayout.opponentProfileImage.visibility = View.GONE
                        } else if (liveDetailModel.pk_opponent_user_detail != null && "BUSY" == liveDetailModel.pk_opponent_user_detail.status) {
                            currentOpponentUserStatus =
                                liveDetailModel.pk_opponent_user_detail.status
                            binding!!.livePkLayout.opponentStatusLayout.container.visibility = View.VISIBLE
                            binding!!.livePkLayout.opponentProfileImage.visibility = View.VISIBLE
                            binding!!.livePkLayout.opponentStatusLayout.statusText.setTextSize(
                                DpUtils.dpToPx(this@ZegoHostLiveActivity_BackUp, 6f).toFloat()
                            )
                            if (binding!!.livePkLayout.oneMoreButton.visibility == View.VISIBLE) {
                                binding!!.livePkLayout.oneMoreButton.isEnabled = false
                                binding!!.livePkLayout.oneMoreButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more_gray)
                            }
                        }
                        // No opponent detail means the PK is gone: the preview returns to the full
                        // view and the host's status is written back as LIVE.
                        if (liveDetailModel.pk_opponent_user_detail == null) {
                            binding!!.livePkLayout.pkContainer.visibility = View.GONE
                            ExpressManager.Holder.INSTANCE.setPreviewView(binding!!.fullViewTexture)
                            updateStatusLive(
                                AppConstants.liveNodePath,
                                prefsHelper!!.getString("user_id"),
                                UserStatus.LIVE.name
                            )
                            binding!!.singleLiveConstraint.visibility = View.VISIBLE
                            binding!!.bottomLayout.visibility = View.VISIBLE
                        }
                        pkGiftRecieved(
                            liveDetailModel.pk_myside_gift_coins,
                            liveDetailModel.pk_opponent_gift_coins
                        )
                    } else if (liveDetailModel.status == UserStatus.LIVE.name) {
                        // Back to LIVE: fix-now, blur and the PK bar are hidden. The PK reset
                        // below runs only when the screen was in PK.
                        binding!!.fixNow.visibility = View.GONE
                        binding!!.blurViewLayout.visibility = View.GONE
                        binding!!.singleLiveBottomLayout.pkLayout.visibility = View.GONE
                        // Back to a single live: reset all PK session state
                        if (ISPKVIEWING || UserStatus.PK.name == AppConstants.currentLiveState) {
                            ISPKVIEWING = false
                            isPKHost1 = false
                            isOneMoreAccept = false
                            currentPkEndTime = 0
                            isRestOrPunish = false
                            isRestartPk = false
                            serverTime = ""
                            isPKTimerStart = false
                            isInviteAccpted = false
                            // The request listener is removed from the current PK id before that
                            // id is reset to "0".
                            if (pkReqValueEventListener != null) {
                                pkReqDatabaseReference!!.child(currentPK_id)
                                    .removeEventListener(pkReqValueEventListener!!)
                            }
                            stopPKServerTimer()
                            mode = "live"
                            currentPK_id = "0"
                            binding!!.livePkLayout.oneMoreButton.visibility = View.GONE
                            // Audiences are told the PK ended; that call also stops the opponent
                            // stream, restores the full preview and dismisses the PK dialogs.
                            broadcastPkHostInfoToAudiences(
                                localParticipant!!.userID,
                                localParticipant!!.userID,
                                currentopponentHost_id,
                                currentopponentHost_id,
                                false
                            )
                        }
                        AppConstants.currentLiveState = UserStatus.LIVE.name
                    }
                    // A count of 0 disables and hides the member button and dot; any other count
                    // shows them and updates the audience header text.
                    if (liveDetailModel.count != 0L) {
                        binding!!.memberConstraint.isEnabled = true
                        binding!!.memberConstraint.visibility = View.VISIBLE
                        binding!!.audienceList.emptyView.visibility = View.GONE
                        binding!!.memberCircleView.visibility = View.VISIBLE
                        if (liveDetailModel.count == 1L) {
                            binding!!.memberConstraint.visibility = View.VISIBLE
                            binding!!.memberCircleView.visibility = View.VISIBLE
                        }
                        binding!!.audienceList.audienceCountText.setText(
                            getString(
                                R.string.audience_count,
                                liveDetailModel.count.toString()
                            )
                        )
                    } else {
                        binding!!.memberConstraint.isEnabled = false
                        binding!!.memberConstraint.visibility = View.GONE
                        binding!!.memberCircleView.visibility = View.GONE
                    }
                }
            }

            override fun onCancelled(error: DatabaseError) {
                Log.e("MemberCountListener", error.code.toString())
            }
        }
        databaseReference!!.addValueEventListener(memberValueEventListener!!)
    }

    /**
     * The badge is made visible for a positive count and is never hidden here; the count itself is
     * always written, so 0 clears the number.
     */
    private fun showNewMessageCount(unreadCount: Int) {
        if (unreadCount > 0) {
            binding!!.newMessageLayout.visibility = View.VISIBLE
        }
        binding!!.newMessageLayout.setCount(unreadCount)
    }


    /**
     * Builds the co-host invite listener; added and changed children both go through
     * checkSubCoHost while inside the window.
     */
    private fun getSubCoHostListener() {
        subCoHostInviteChildEventListener = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if(snapshot.exists()){
                    val model=snapshot.getValue(RealTimeCoHostUserModel::class.java)!!
                    // An invite is handled only within 18000 ms of its time
                    val result=18000L + model.time
                    Log.e("Check_Cohost","callTime ${model.time}")
                    Log.e("Check_Cohost","result $result")
                    // Example: time 1_000 gives result 19_000; a clock of 18_999 passes, 19_000
                    // does not.
                    if (result>(if (model.utc_time) TimeUtils.currentUtcTimeMillis() - AppConstants.serverTimeOffset else System.currentTimeMillis())){
                        checkSubCoHost(model)
                    }
                }
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                if(snapshot.exists()){
                    val model=snapshot.getValue(RealTimeCoHostUserModel::class.java)!!
                    val result=18000L + model.time
                    Log.e("Check_Cohost","callTime ${model.time}")
                    Log.e("Check_Cohost","result $result")
                    if (result>(if (model.utc_time) TimeUtils.currentUtcTimeMillis() - AppConstants.serverTimeOffset else System.currentTimeMillis())){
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
     * Registers the view-model observers; called once from onCreate.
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
     * The beans preference is parsed as a Double, so it must hold a number; it is shown with US
     * grouping, so 12345 becomes "12,345".
     */
    private fun initUI() {
        binding.onLiveUserName.text = prefsHelper.getString("name")
        commonMethods.loadImage(this, binding.onLiveUserImg, prefsHelper.getString("profile_picture"))
        val beans = prefsHelper.getString("beans").toDouble()
        val format: String = NumberFormat.getNumberInstance(Locale.US).format(beans)
        binding.liveCoinTotalCoinTxt.text = format
    }

    /**
     * Builds a push payload {"to": device_token, "data": {user_name, type, chat_message,
     * user_id}}; onProfileDialogMuteClick sends it to a muted user who is not in the audience
     * list.
     */
    private fun makeJsonForNotification(userName: String?, message: String?, type: String?): OrgJSONObject {

        val data = OrgJSONObject()
        try {
            data.put("user_name", userName)
            data.put("type", type)
            data.put("chat_message", message)
            data.put("user_id", prefsHelper.getString("user_id"))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val jsonObject = OrgJSONObject()
        try {
            jsonObject.put("to", device_token)
            jsonObject.put("data", data)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.e("notification ", jsonObject.toString())
        return jsonObject
    }

    /**
     * Looks once for the first request whose status is "waiting". If one exists the host joins it
     * through pkReqListener; if not, pkStartAPI(false) asks the server for a new PK, whose result
     * reaches getStartPKResult.
     */
    private fun pkIntiate() {
        pkReqValueEventListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val isStart = false
                if (snapshot.value != null) {
                    var status: String? = null
                    // With limitToFirst(1) the loop sees at most one child, whose key becomes the
                    // current PK id.
                    for (child in snapshot.children) {
                        currentPK_id = child.key
                        previousCurentPK_id = currentPK_id
                        status = child.child("status").value!!.toString()
                        Log.e("Check_Pk", "pkIntiate currentPK_id $currentPK_id")
                        Log.e("Check_Pk", "pkIntiate status $status")
                    }
                    // status is read with !!; a non-null value means a child was found, so it has
                    // been set.
                    if (status!! == "waiting") {
                        pkReqDatabaseReference!!.orderByKey().limitToLast(1)
                            .removeEventListener(pkReqValueEventListener!!)
                        Log.e("Check_Pk", "pkIntiate currentPK_id $currentPK_id")
                        pkReqListener(currentPK_id)
                        return
                    }
                }
                // Clearing the invite flags makes getStartPKResult treat the coming result as a
                // random match.
                isNewInvite = false
                isNewOneMoreInvite = false
                newPKmodel = null
                liveViewModel.pkStartAPI(isStart, prefsHelper.getString("user_id"),
                    prefsHelper.getString("user_type"))
            }

            override fun onCancelled(error: DatabaseError) {

            }
        }
        pkReqDatabaseReference!!.orderByChild("status").equalTo("waiting").limitToFirst(1)
            .addListenerForSingleValueEvent(pkReqValueEventListener!!)
    }

    /**
     * Plays the start animation, hiding it when it ends, and resets both progress views and the
     * countdown images; the ticker swaps in the punishment images later.
     */
    private fun pkingView() {
        binding.livePkLayout.pkStartSvga.callback = object : SVGACallback {
            override fun onFinished() {
                binding.livePkLayout.pkStartSvga.visibility = View.GONE
            }

            override fun onPause() {

            }

            override fun onRepeat() {

            }

            override fun onStep(frame: Int, percentage: Double) {

            }
        }
        binding.livePkLayout.pkStartSvga.visibility = View.VISIBLE
        commonMethods.loadSvga("pk_start_motion_pk.svga", binding.livePkLayout.pkStartSvga)
        binding.livePkLayout.pkLeftView.reset()
        binding.livePkLayout.pkRightView.reset()
        binding.livePkLayout.pkCountdownSquare.setImageResource(R.mipmap.pk_countdown_pic_square)
        binding.livePkLayout.pkCountdownLine.setImageResource(R.mipmap.pk_countdown_pic_line)
    }

    /**
     * Builds the chat listener. Each message gets default level and diamond values, then by type:
     * most types become chat rows; "4" (enter) feeds the premium strip, member status and audience
     * list; "2" also plays a gift; "5" (leave) updates member status and the audience list.
     */
    private fun realTimChatListener() {
        // The audience list starts empty each time the listener is built.
        audienceList.clear()
        chatChildEventListener = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if (snapshot.exists()) {
                    if (!isChatFirst) {
                        val value = snapshot.getValue(RealtimeChatModel::class.java)!!
                        if (value.level == null) {
                            value.level = "Lv0"
                        }
                        if (value.purchased_diamonds == null) {
                            value.purchased_diamonds = "0"
                        }
                        if (value.available_diamonds == null) {
                            value.available_diamonds = "0"
                        }
                        Log.e("chat type ", value.type)
                        // Types "4" to "9", "101" and "104" never become chat rows; "4" and "5"
                        // still get their own handling below, while "2" is both a row and a gift.
                        if (value.type != "4" && value.type != "5" && value.type != "6"
                            && value.type != "7" && value.type != "8"
                            && value.type != "9" && value.type != "101"
                            && value.type != "104") {
                            val mention = "@" + prefsHelper.getString("name")
                            // Rows sent by the host are flagged isHost, and rows containing "@"
                            // plus the host's name are flagged isMentioned. Example: host name
                            // "Host" and message "hi @Host" is a mention.
                            if (prefsHelper.getString("user_id") == value.user_id) {
                                value.isHost = true
                            }
                            if (value.type != "103" && value.type != "104"
                                && value.message.contains(mention)) {
                                value.isMentioned = true
                            }
                            // Strip digits and enclosed/circled number characters from the message
                            value.message = value.message.replace(
                                Regex("\\p{N}|[\u2070-\u2079]|[\u2080-\u2089]|[\u2460-\u2468]|[\u2474-\u247c]|[\u2488-\u2491]|[\u24f5-\u24fe]|[\u2776-\u277f]|[\u24eb-\u24f4]|[\u2780-\u2789]|[\u278a-\u2793]|\u24ff|[\u3220-\u3229]|[\u3251-\u3259]|[\u2469-\u2473]|[\u32b1-\u32be]|[\u2474-\u247d]|[\u2488-\u249b]|[\u24b6-\u24cf]|[\u24d0-\u24e9]"),
                                "")
                            realtimeChatList.add(value)
                            // The row is inserted here, and further down the whole list is rebound
                            // as well.
                            realtimeChatAdapter!!.notifyItemInserted(realtimeChatList.size - 1)
                            // For type "12", a later message from the same user_id replaces the
                            // earlier one in systemChatMap.
                            if (value.type == "12") {
                                AppConstants.systemChatMap.put(value.user_id, value)
                            }
                            // When the list is scrolled up the unread badge grows; otherwise the
                            // list scrolls to the new row.
                            if (isArrowVisble) {
                                newMessageCount += 1
                                showNewMessageCount(newMessageCount)
                            } else {
                                binding.chatRecycler.smoothScrollToPosition(realtimeChatList.size - 1)
                            }
                        }
                        if (value.type == "4") {
                            // Entering users join the premium strip only for levels other than
                            // "Lv0" and only after isPremium turns true.
                            if (value.level != "Lv0" && isPremium) {
                                value.isAnimStarted = true
                                premiumList.add(value)
                                premiumUserAdapter!!.notifyItemInserted(premiumList.size - 1)
                            }
                            // The enter text is shown unless the screen is in picture-in-picture
                            // mode on API 26 or later.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isInPictureInPictureMode) {
                                binding.memberStatus.visibility = View.VISIBLE
                            }
                            // joinedUserIds holds each user_id at most once.
                            if (!AppConstants.joinedUserIds.contains(value.user_id)) {
                                AppConstants.joinedUserIds.add(value.user_id)
                            }
                            binding.memberStatus.text = value.name + " Enter the Room"
                            // The audience list is kept only when
                            // AppConstants.isAudienceListEnabled is set. If the same user enters
                            // twice the map entry is overwritten while the list gets a second row.
                            if (AppConstants.isAudienceListEnabled) {
                                audienceList.add(value)
                                hashMapAudienceList[value.user_id] = value
                                audienceAdapter!!.notifyDataSetChanged()
                            }
                        } else if (value.type != "5") {
                            // Gifts go to the gift bar; only gifts with animation show the
                            // full-screen layer, which closes the gift dialog and plays a Lottie
                            // or SVGA file chosen by animationType. An empty animation_file plays
                            // nothing.
                            if (value.type == "2") {
                                binding.giftControlLayout.addGift(value.gift)
                                if (value.gift.animation) {
                                    binding.constraintgift.visibility = View.VISIBLE
                                    if (giftDialogFragment.isAdded) {
                                        giftDialogFragment.dismiss()
                                    }
                                    if (value.gift.animationType == "lotty"
                                        && "" != value.gift.animation_file) {
                                        binding.liveGiftLottie.visibility = View.VISIBLE
                                        binding.liveGiftLottie.setAnimationFromUrl(value.gift.animation_file)
                                        // The listener hides the layer and removes itself when the
                                        // animation ends, so listeners do not pile up across
                                        // gifts.
                                        binding.liveGiftLottie.addAnimatorListener(object : Animator.AnimatorListener {
                                            override fun onAnimationCancel(animator: Animator) {

                                            }

                                            override fun onAnimationEnd(animator: Animator) {
                                                binding.constraintgift.visibility = View.GONE
                                                binding.liveGiftLottie.visibility = View.GONE
                                                binding.liveGiftLottie.removeAllAnimatorListeners()
                                                binding.liveGiftLottie.cancelAnimation()
                                            }

                                            override fun onAnimationRepeat(animator: Animator) {

                                            }

                                            override fun onAnimationStart(animator: Animator) {

                                            }
                                        })
                                        binding.liveGiftLottie.playAnimation()
                                    } else if (value.gift.animationType == "svga"
                                        && "" != value.gift.animation_file) {
                                        binding.liveGiftSVGAImg.visibility = View.VISIBLE
                                        CommonMethods.loadSvgaFromUrl(value.gift.animation_file, binding.liveGiftSVGAImg)
                                        binding.liveGiftSVGAImg.callback = object : SVGACallback {
                                            override fun onFinished() {
                                                binding.liveGiftSVGAImg.visibility = View.GONE
                                                binding.constraintgift.visibility = View.GONE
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
                        } else {
                            // Leave rows update the member status, and the user's row is removed
                            // from the audience list through the map.
                            binding.memberStatus.visibility = View.VISIBLE
                            binding.memberStatus.text = value.name + " Left the Room"
                            if (AppConstants.isAudienceListEnabled && audienceList.size > 0) {
                                hashMapAudienceList[value.user_id]?.let { audienceList.remove(it) }
                                hashMapAudienceList.remove(value.user_id)
                                audienceAdapter!!.notifyDataSetChanged()
                            }
                        }
                        // After every handled message the chat list is fully rebound and made
                        // fully opaque.
                        if (realtimeChatList != null) {
                            if (realtimeChatAdapter != null) {
                                realtimeChatAdapter!!.notifyDataSetChanged()
                            }
                            binding.chatRecycler.alpha = 1.0f
                        }
                    } else {
                        isChatFirst = false
                    }
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {

            }

            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {

            }

            override fun onChildRemoved(snapshot: DataSnapshot) {

            }
        }
    }

    /**
     * Builds the lucky-win listener: wins by the local user also go to the gift bar as a
     * LuckyWinEntity, and every win goes to globalWinNotifyManager.
     */
    private fun realTimeLuckyNotifyLisitener() {
        luckyChildEventListener = object : ChildEventListener {
            override fun onCancelled(error: DatabaseError) {

            }

            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if (snapshot.exists()) {
                    if (!isLuckyFirst) {
                        val value = snapshot.getValue(GlobalWinGiftEntity::class.java)
                        if (value != null) {
                            value.isGo = false
                            // fromUsedrID is turned into a string before it is compared with the
                            // local user_id.
                            if (value.fromUsedrID.toString() == prefsHelper.getString("user_id")) {
                                val entity = LuckyWinEntity(value.fromUserPic, value.giftUrl,
                                    value.giftName, value.winEnergy.toString(), value.fromVLevel)
                                binding.giftControlLayout.addLuckyWin(entity)
                            }
                            globalWinNotifyManager!!.addWinNotify(value)
                        }
                    } else {
                        isLuckyFirst = false
                    }
                }
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {

            }

            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {

            }

            override fun onChildRemoved(snapshot: DataSnapshot) {

            }
        }
    }

    /**
     * The query is rebuilt from callCurrentTime, the start time saved when the listener was
     * attached.
     */
    private fun removeCallChildListener_V3(listener: ChildEventListener) {
        callDatabaseReference_V3!!.child(prefsHelper.getString("user_id")).limitToLast(1).orderByChild("call_time")
            .startAt(callCurrentTime).removeEventListener(listener)
    }

    /**
     * Detaches from the same call log node addCallLogChildListener_V3 used.
     */
    private fun removeCallLogChildListener_V3(model: CallDetailsModel, listener: ChildEventListener) {
        callLogDatabaseReference_V3!!.child(prefsHelper.getString("user_id")).child(model.call_log_key)
            .removeEventListener(listener)
    }

    /**
     * Detaches from the same detail node addPkDetailChildListener used.
     */
    private fun removePkDetailChildListener(model: RealTimePKUserModel, listener: ChildEventListener) {
        pkInviteDetailDatabaseReference.child(prefsHelper.getString("user_id")).child(model.invitelog_userid)
            .removeEventListener(listener)
    }

    /**
     * pkCurrentTime from the attach is reused to rebuild the query.
     */
    private fun removePkInviteListChildListener(listener: ChildEventListener) {
        pkInviteDatabaseReference.child(prefsHelper.getString("user_id")).limitToLast(1).orderByChild("pk_time")
            .startAt(pkCurrentTime).removeEventListener(listener)
    }

    /**
     * Same path as addPkInviteStateListener: invitee, then this host.
     */
    private fun removePkInviteStateListener(listener: ValueEventListener, model: PkInviteModel) {
        pkInviteStateDatabaseReference.child(model.user_id).child(prefsHelper.getString("user_id"))
            .removeEventListener(listener)
    }

    /**
     * Removes the chat listener from the host's chat reference; finish and onDestroy both call
     * this.
     */
    private fun removeRealtimeChatChildListener(listener: ChildEventListener) {
        chatDatabaseReference!!.removeEventListener(listener)
    }

    private fun removeRealtimeNofifyChildListener(listener: ChildEventListener) {
        luckyDatabaseReference!!.removeEventListener(listener)
    }

    /**
     * Same path as addSubCoHostDetailChildListener.
     */
    private fun removeSubCoHostDetailChildListener(model: CallDetailsModel, listener: ChildEventListener) {
        subInviteDetailDatabaseReference.child(prefsHelper.getString("user_id")).child(model.invitelog_userid)
            .removeEventListener(listener)
    }


    /**
     * The adapter shows coHostUserModelsList itself, so later adds and deletes in that list
     * reach the rows through setNotifyCoHostUser.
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

    /**
     * Clicks go to onClick and touches on four containers to onTouch, which closes the audience
     * list and the beauty panel.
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
        binding.singleLiveBottomLayout.micButton.setOnClickListener(this)
        binding.singleLiveBottomLayout.cameraButton.setOnClickListener(this)
        binding.singleLiveBottomLayout.moreButton.setOnClickListener(this)
        binding.fixNow.setOnClickListener(this)
        binding.liveMenuButton.setOnClickListener(this)
        binding.livePkLayout.pkCloseButton.setOnClickListener(this)
        binding.livePkLayout.leftHostProfileView.setOnClickListener(this)
        binding.livePkLayout.rightHostProfileView.setOnClickListener(this)
        binding.mainLayout.setOnTouchListener(this)
        binding.singleLiveVideoLayout.setOnTouchListener(this)
        binding.chatRecycler.setOnTouchListener(this)
        binding.bottomLayout.setOnTouchListener(this)
    }


    /**
     * The recycled view pool is cleared before a full rebind so no old co-host view is reused with
     * stale state.
     */
    private fun setNotifyCoHostUser() {
        binding.coHostUserRecycler.recycledViewPool.clear()
        coHostUserListAdapter.notifyDataSetChanged()
    }

    /**
     * Attaches to the whole premium node. Firebase replays every existing child on attach, so the
     * strip fills with the current entries and then follows adds and removes.
     */
    private fun setPremiumUserListener() {
        newPremiumValueEventListener = object : ChildEventListener {
            override fun onChildAdded(dataSnapshot: DataSnapshot, previousChildName: String?) {
                if (dataSnapshot.exists()) {
                    val model: RealtimePremiumModel =
                        dataSnapshot.getValue(RealtimePremiumModel::class.java)!!
                    hashMapNewPremiumList[dataSnapshot.key!!] = model
                    premiumUserList.add(model)
                    premiumAdapter.notifyDataSetChanged()
                }
            }

            override fun onChildChanged(dataSnapshot: DataSnapshot, previousChildName: String?) {
            }

            override fun onChildRemoved(dataSnapshot: DataSnapshot) {
                hashMapNewPremiumList[dataSnapshot.key!!]?.let { premiumUserList.remove(it) }
                hashMapNewPremiumList.remove(dataSnapshot.key)
                premiumAdapter.notifyDataSetChanged()
            }

            override fun onChildMoved(dataSnapshot: DataSnapshot, previousChildName: String?) {
            }

            override fun onCancelled(databaseError: DatabaseError) {
            }
        }
        premiumDatabaseReference.addChildEventListener(newPremiumValueEventListener as ChildEventListener)
    }

    /**
     * The audience adapter shows audienceList, the list that the chat listener and the kick-out
     * code change.
     */
    private fun setUpAudienceRecycler() {
        binding.audienceList.audienceRecycler.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        audienceAdapter =
            AudienceAdapter(
                this,
                audienceList,
                this, prefsHelper, true
            )
        binding.audienceList.audienceRecycler.adapter = audienceAdapter
    }

    /**
     * The incoming list shows userCallList: calls, PK invites and co-host invites together, with
     * this activity as the adapter's listener.
     */
    private fun setUpCallRecycler() {
        binding.incomingLayout.liveIncomingRecyclerView.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        callListAdapter =
            CallListAdapter(this, userCallList, this)
        binding.incomingLayout.liveIncomingRecyclerView.adapter = callListAdapter
    }

    /**
     * stackFromEnd keeps a short chat at the bottom. The scroll listener decides whether new rows
     * scroll the list or only raise the unread badge.
     */
    private fun setUpChatRecycler() {
        linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.reverseLayout = false
        linearLayoutManager.stackFromEnd = true
        binding.chatRecycler.setLayoutManager(linearLayoutManager)

        realtimeChatAdapter =
            RealtimeChatAdapter(this, realtimeChatList, this, this, this)
        binding.chatRecycler.adapter = realtimeChatAdapter
        binding.chatRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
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
     * premiumUserAdapter shows premiumList, the entering users the chat listener adds.
     */
    private fun setUpPremierRecycler() {
        premiumUserAdapter = PremiumUserAdapter(premiumList, this)
        binding.premiumRecycler.adapter = premiumUserAdapter
    }

    /**
     * Hides the beauty panel only when it is showing, resetting the button's selection and colour
     * and the seek-bar popup.
     */
    private fun updateBeautyView() {
        if (binding.fuBeautyControl.visibility == View.VISIBLE) {
            binding.fuBeautyControl.setVisibility(View.GONE)
            binding.fuBeautyControl.controlBinding.beautySeekBar.setIndicatorPopupEnabled(false)
            binding.singleLiveBottomLayout.beautyButton.isSelected = false
            binding.singleLiveBottomLayout.beautyButton.setTextColor(resources.getColor(R.color.white))
        }
    }

    /**
     * Back never leaves directly; showExitDialog decides what happens.
     */
    override fun onBackPressed() {
        showExitDialog(isLive, null)
    }

    /**
     * Ends the live. It clears the premium lists, removes the premium, live-node, request and chat
     * listeners, releases the renderer, stops the PK ticker and adds this session's duration to
     * the total; then it either ends the live on the server (no call) or marks the host BUSY
     * (joining a call), and detaches the invite listeners.
     */
    override fun finish() {
        super.finish()
        // A countdown left running would end a later live from this finished screen.
        if (countDownTimerStart) stopFaceDectionTimer()
        // An unfinished PK is reported as idle for both hosts
        if (!isCallAtten) {
            // A PK in view is reported twice with the hosts swapped (last argument 0, then 1),
            // both as a "Draw" with status "idle".
            if ("pk" == mode && ISPKVIEWING) {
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
                // A PK that was started but never shown reports "0" as the opponent for the local
                // side.
                if ("pk" == mode && currentPK_id != null && opponentUserDetail != null) {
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
        // Both premium lists are cleared before their listener is removed below.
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
            pkReqDatabaseReference.child(currentPK_id).removeEventListener(it)
        }
        FURenderer.getInstance().release()

        removeRealtimeChatChildListener(chatChildEventListener)
        stopPKServerTimer()
        // duration is added to AppConstants.totalLiveDuration, which endLive sends both formatted
        // and raw.
        AppConstants.totalLiveDuration += duration
        Log.e("Check_End", "isCallAtten $isCallAtten")
        Log.e("Check_End", "mode $mode")
        Log.e("Check_End", "ISPKVIEWING $ISPKVIEWING")
        Log.e("Check_End", "isOneMoreAccept $isOneMoreAccept")
        Log.e("Check_End", "currentPK_id $currentPK_id")
        // An invite still pending is marked through updateRealTimePkInvite(lastInviteUser, true).
        if (isInvited) {
            lastInviteUser?.let { updateRealTimePkInvite(it, true) }
        }
        if (!isCallAtten) {
            Log.e("Check_End", "if ")
            AppConstants.isLiveEnded = true
            liveViewModel.endLive(
                this,
                prefsHelper.getString("user_id"),
                prefsHelper.getString("user_type"),
                TimeUtils.formatDuration(AppConstants.totalLiveDuration),
                AppConstants.totalLiveDuration,
                AppConstants.liveSessionId,
                getCurrentVersionName()
            )
            // Read as ("pk" == mode && ISPKVIEWING) || isOneMoreAccept. Example: mode "live" with
            // a one-more accept pending still takes this branch.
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
                // The opponent's live detail is reset with the busy flag true when its last status
                // was BUSY, and null otherwise.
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
            // Joining a call: the host is marked BUSY, and so is the opponent when a PK is showing
            // or a one-more accept is pending; isLiveEnded stays false.
            updateStatusLive(
                AppConstants.liveNodePath,
                prefsHelper.getString("user_id"),
                UserStatus.BUSY.name
            )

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

    /**
     * Rebuilds the same query from coHostCurrentTime.
     */
    private fun removeSubCoHostInviteListChildListener(listener: ChildEventListener) {
        subInviteDatabaseReference.child(prefsHelper.getString("user_id"))
            .orderByChild("time")
            .startAt(coHostCurrentTime)
            .removeEventListener(listener)
    }

    /**
     * observeForever delivers merge results even while the screen is stopped.
     */
    fun getMergePKViewModelData() {
        liveViewModel.getMutableMergePKData().observeForever(MergePKObserver(this))
        liveViewModel.getMutableMergePKData().removeObservers(this)
    }




    /**
     * Observes server-time responses. Unless restarting, host1 writes both hosts' live details
     * with the PK start time and sets the names; then isPKHost1 is set and the ticker started from
     * server_time.
     */
    fun getServerTime() {
        liveViewModel.getMutableServerTimeData().observeForever {
            try {
                if (it != null) {
                    Log.e("Check_Pk", "getServerTime")
                    Log.e("Check_Pk", "isRestartPk $isRestartPk")
                    Log.e("Check_Pk", "model.getHost1() ${model.getHost1()}")
                    Log.e("Check_Pk","model.getHost1UserDetails() Name : ${model.getHost1_user_details().getName()}")
                    Log.e("Check_Pk","model.getHost1UserDetails() ${model.getHost1_user_details().getStatus()}")
                    Log.e("Check_Pk","model.getHost2UserDetails() ${model.getHost2_user_details().getStatus()}")
                    Log.e("Check_Pk","current_pk_id$currentPK_id")
                    if (!isRestartPk){
                        // server_time is parsed with AppConstants.serverTimeFormat and the result
                        // read with !!.
                        val currentPkTime = TimeUtils.parseTimeToMillis(it.getString("server_time"), AppConstants.serverTimeFormat)!!
                        if (model.getHost1().equals(prefsHelper.getString("user_id"))) {
                            isPKHost1 = true
                            currentopponentHost_id = model.getHost2()
                            Log.e("OneMoreTime", currentPkTime.toString())
                            // Both hosts' live details get the same start time and current PK id,
                            // each paired with the other host's details.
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
                            binding.livePkLayout.textLeftName.text = model.getHost1_username()
                            binding.livePkLayout.textRightName.text = model.getHost2_username()
                        }
                    }

                    if (model.getHost1().equals(prefsHelper.getString("user_id"))) {
                        isPKHost1 = true
                    } else isPKHost1 = false

                    serverTime = it.getString("server_time")
                    showTimer(serverTime!!)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            liveViewModel.getMutableServerTimeData().removeObservers(this)
        }
    }

    /**
     * Observes pkStartAPI results. For a random match it detaches pkIntiate's listener and listens
     * on the returned pk_id; for an invite it sets isInvited, watches the invitee's answer, writes
     * the invite with the server-adjusted time and starts the expiry timer.
     */
    fun getStartPKResult() {
        liveViewModel.getMutableStartPKData().observeForever {
            try {
                if (it != null && it.getBoolean("status")) {
                    if (!isNewInvite) {
                        pkReqDatabaseReference.orderByKey().limitToLast(1)
                            .removeEventListener(pkReqValueEventListener!!)
                        Log.e("currentPK_id 4", currentPK_id)
                        currentPK_id= it.getString("pk_id")!!
                        previousCurentPK_id = currentPK_id
                        Log.e("Check_Pk", "getStartPKResult currentPK_id $currentPK_id")
                        pkReqListener(currentPK_id)
                    } else {
                        isInvited = true
                        val time = TimeUtils.currentUtcTimeMillis() - AppConstants.serverTimeOffset
                        pkstatuslistener(newPKmodel!!, isNewOneMoreInvite)
                        insertRealtimePkInvite(
                            newPKmodel!!, time, isNewOneMoreInvite, it.getString("pk_id")!!, 0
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
     * Each tick runs on the main looper and adds 1 to pkTimer. The Timer ticks every 1000 ms,
     * so the limits below mean roughly 20 s and 10 s.
     */
    fun initializePkInviteTimerTask(isOneMoreInvite: Boolean) {
        // A TimerTask runs on the Timer's own thread; posting to pkInviteHandler moves each step
        // to the main thread, where pkTimer and the Firebase write are handled.
        pkInviteTimerTask = object : TimerTask() {
            override fun run() {
                pkInviteHandler.post {
                    pkTimer = pkTimer + 1
                    // The invite expires after 20 ticks, or 10 ticks for a one-more invite
                    if (pkTimer == 20 && !isOneMoreInvite || pkTimer == 10 && isOneMoreInvite) {
                        // On expiry the invite is marked, the timer stopped and the handler's
                        // pending posts dropped.
                        updateRealTimePkInvite(lastInviteUser,true)
                        stopPkInviteTimer()
                        pkInviteHandler.removeCallbacksAndMessages(null)
                    } else {
                        pkInviteHandler.postDelayed(pkRunnable, 1000)
                    }
                }
            }
        }
    }

    /**
     * Handles an accepted row by kind. PK invites are checked only when no PK is showing; co-host
     * invites are checked at once; a normal call clears every pending row, stops listening for
     * calls and checks the accepted call's status.
     */
    override fun onAcceptCall(model: CallDetailsModel, position: Int) {

        isInviteAccpted = true
        if (model.ispkInvite) {
            userCallList.remove(model)
            callListAdapter.notifyDataSetChanged()
            if (userCallList.size == 0) {
                binding.incomingLayout.liveCallListConstraint.visibility = View.GONE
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
        } else if (model.coHostInvite) {
            userCallList.remove(model)
            callListAdapter.notifyDataSetChanged()
            if (userCallList.size == 0) {
                binding.incomingLayout.liveCallListConstraint.visibility = View.GONE
            }
            getFirebaseListenerSubCoHost(model.getInvitelog_userid(), model)
        } else {
            setAcceptedCall(model)
            // Accepting a normal call drops all other pending rows, PK and co-host invites
            // included.
            userCallList.clear()
            callListAdapter.notifyDataSetChanged()
            removeCallChildListener_V3(callChildEventListener)
            getFirebaseListener_V3(acceptCallLog, model)
        }
    }

    override fun onCapturedSoundLevelUpdate(soundLevel: Float) {
    }


    override fun onPrepare() {

    }

    override fun onRelease() {

    }

    override fun onPlanDialog() {

    }

    /**
     * Premium-strip clicks open the same profile dialog as chat rows do.
     */
    override fun onPremiumCick(model: RealtimeChatModel) {
        showProfileLiveDialog(
            this,
            AllUserModeV1.UsersBean(
                model.user_id,
                model.name,
                model.image,
                null,
                model.level,
                null,
                null,
                null,
                null,
                model.user_type
            ),
            true,
            false,
            model.available_diamonds,
            model.purchased_diamonds,
            "status"
        )
    }

    override fun onProfileClick(model: CallDetailsModel) {

    }

    override fun onProfileClick(model: RealtimeChatModel) {
        showProfileLiveDialog(
            this,
             AllUserModeV1.UsersBean(model.user_id,model.name,model.image,null,model.level,null,null,null,null,model.user_type),
            true,
            false,
            model.available_diamonds,
            model.purchased_diamonds,
            "status"
        )

    }

    override fun onProfileDialogVideoCallClick() {

    }

    /**
     * Muting saves the user to Room on a background thread; an audience member gets a type "103"
     * chat message, anyone else a push notification. Unmuting sends type "104" and runs
     * UserUnmuteTask.
     */
    override fun onProfileDialogMuteClick(bean: AllUserModeV1.UsersBean, isMute: Boolean) {
        if(isMute){
            saveMutedUser(bean.user_id,bean.name)
            if(hashMapAudienceList.containsKey(bean.user_id)) {
                insertHostRealtimeChatFirebase(bean.user_id, bean.name, "103", "", "", isLive)
            }else{
                val notification = makeJsonForNotification(bean.name, resources.getString(R.string.muted_by_host),"mute")
                (applicationContext as MilkyApplication).notificationManager.sendNotification(notification, this)
            }
        }else{
            insertHostRealtimeChatFirebase(bean.user_id,bean.name,"104","","",isLive)
            AsyncTask.execute(UserUnmuteTask(this,bean))
        }

    }
    override fun onProfileDialogLevelClick(bean: AllUserModeV1.UsersBean) {
    }

    override fun onProfileDialogViewProfileClick(bean: AllUserModeV1.UsersBean?) {
    }

    /**
     * Kick-out sends a type "7" message naming the user and removes the row through the map. The
     * counts then show the local audience list size rather than the node's count.
     */
    override fun onProfileDialogKickOutClick(bean: AllUserModeV1.UsersBean) {
        insertHostRealtimeChatFirebase(bean.user_id,"","7","","",isLive)
        if(audienceList.size >0){
            audienceList.remove(hashMapAudienceList.get(bean.user_id))
            hashMapAudienceList.remove(bean.user_id)
        }
        audienceAdapter!!.notifyDataSetChanged()
        if(audienceList.size == 0){
            binding.memberConstraint.visibility = View.VISIBLE
            binding.audienceList.audienceHeaderLayout.visibility = View.GONE
        }
        binding.audienceList.audienceCountText.setText(resources.getString(R.string.audience_count,audienceList.size.toString()))
        binding.memberCount.setText(""+ audienceList.size)
    }

    override fun onProfileDialogFollowClick() {

    }

    /**
     * Releases the rest of the screen's hooks: handler callbacks, adapters, the chat list, the
     * chat and lucky listeners, EventBus, active ids, observers, the invite listeners and the PK
     * ticker.
     */
    public override fun onDestroy() {
        super.onDestroy()
        isActivityStart = false
        handler.removeCallbacks(runnable)
        binding.premiumRecycler.adapter = null
        binding.audienceList.audienceRecycler.adapter = null
        binding.incomingLayout.liveIncomingRecyclerView.adapter = null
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
        currentPkEndTime = 0L
        ISPKVIEWING = false
    }

    /**
     * Done on the keyboard sends the text as type "1" unless it is empty; only the done action
     * counts as handled.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        var handled = false
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if(TextUtils.isEmpty(liveMessageEditText.text)) {
                showShortToast("Empty Message are not sent")
            }else{
                insertHostRealtimeChatFirebase(prefsHelper.getString("user_id"), prefsHelper.getString("name"),"1", liveMessageEditText.text.toString(),"",isLive)
                liveMessageEditText.setText("")
            }
            inputMethodManager.hideSoftInputFromWindow(liveMessageEditText.getWindowToken(), 0)
            handled = true
        }
        return handled
    }

    /**
     * Runs on the main thread while registered, between onStart or onResume and onPause or onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusTrigger(model : EventBusMessage){
        when (model.type) {
            // Forced out of the live: leave the room and report the user as offline
            "Converted_Female_Host", "live_option_update", "blocked" -> {
                // leaveRoom(null) comes first, then the live-started flag is cleared and the
                // offline status is sent on the thread pool.
                leaveRoom(null)
                AppConstants.isLiveStarted = false
                TimeUtils.OfflineStatusTask(prefsHelper.getStringOrDefault("user_id", ""), prefsHelper.getString("user_type"), UserStatus.OFFLINE.name.lowercase(Locale.getDefault())).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR)
            }

            "user_warning" -> {
                binding.warningLayout.visibility = View.VISIBLE
                binding.warningLayout.showWarning(model.title, model.message, model.subtitle)
            }

            "block_list_topic" -> {
                if(bottomChatDialogFragment.isAdded){
                    bottomChatDialogFragment.dismiss()
                }
            }
        }

    }

    /**
     * "Other" in any case opens the free-text report; anything else only thanks the user.
     */
    override fun onClickedReport(reason: String?) {
        reportDialogFragment.dismiss()
        if("Other".equals(reason, true)){
            TimeUtils.showOtherReport(this,prefsHelper)
        }else{
            Toast.makeText(applicationContext, "Thank you for your report, we will deal with it as soon as possible", Toast.LENGTH_SHORT).show()
        }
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

    override fun onFpsChanged(fps: Double, frameTime: Double) {

    }

    /**
     * Runs once after the first layout, storing giftControlLayout's y for openGiftDialog before
     * removing itself.
     */
    override fun onGlobalLayout() {
        giftControlY = binding.giftControlLayout.y
        binding.giftControlLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    /**
     * Starts an invite: the invitee and its kind are recorded, and pkStartAPI(true) asks for a PK
     * id, which getStartPKResult uses to send the invite.
     */
    override fun onInviteClick(pkInviteModel: PkInviteModel, isNewOneMoreInvite : Boolean) {

        lastInviteUser = pkInviteModel.user_id
        if (pkInviteDialogFragment.isAdded) {
            pkInviteDialogFragment.dismiss()
        }
        isNewInvite = true
        this.isNewOneMoreInvite = isNewOneMoreInvite
        newPKmodel = pkInviteModel
        liveViewModel.pkStartAPI(
            true,
            prefsHelper.getString("user_id"),
            prefsHelper.getString("user_type")
        )
    }

    /**
     * Rejecting a one-more invite writes this host into the request as idle, then rejects both
     * invite nodes for that invite.
     */
    override fun onInviteReject(isTimerEnd: Boolean, model: CallDetailsModel) {
        if (pkInviteOneMoreDialog.isAdded) {
            pkInviteOneMoreDialog.dismiss()
        }
        insertRealtimePkReqFirebase(
            model.pk_id, prefsHelper.getString("user_id"), "", "false", "idle", true,
            false, prefsHelper.getString("user_type"), "", prefsHelper.getString("name"), "", prefsHelper.getString("profile_picture"), "", null
        )
        rejectPKInvite(AppConstants.PK_INVITE_DB, "pk-invite-details", prefsHelper.getString("user_id"), model.invitelog_userid)
        rejectPKInvite(AppConstants.PK_INVITE_DB, "pk-invite-list", prefsHelper.getString("user_id"), model.invitelog_userid)
    }

    /**
     * A one-more accept goes through the same 18 s status check as accepting a PK row.
     */
    override fun onInviteAccept(model: CallDetailsModel) {
        if (pkInviteOneMoreDialog.isAdded) {
            pkInviteOneMoreDialog.dismiss()
        }
        AppConstants.isPkAccepted = true
        isOneMoreAcccpt = true
        getFirebaseListenerPK(model.invitelog_userid, model)

    }

    /**
     * Each kind of row is declined on its own node: PK invites as "pk_missed", co-host invites as
     * "missed", calls as "call_decline" on the call log.
     */
    override fun onDeclineCall(model: CallDetailsModel) {
        // The status written here makes the row's log listener drop it.
        if (model.ispkInvite) pkInviteDetailDatabaseReference.child(prefsHelper.getString("user_id"))
            .child(model.invitelog_userid).child("status").setValue("pk_missed")
        else if (model.coHostInvite) updateRealTimeSubCoHostStatus("missed", model.invitelog_userid)
        else updateRealTimeCallAttenStatus("call_decline", model.call_log_key)
    }

    override fun onJoinFailed() {

    }

    /**
     * The call is marked accepted on acceptCallLog, and isCallAtten is set before finish so finish
     * takes its call branch, marking the host BUSY instead of ending the live.
     */
    override fun onJoinSuccess(loginType: String) {
        updateRealTimeCallAttenStatus("call_accept", acceptCallLog)
        isCallAtten = true
        finish()
        finishAndRemoveTask()
        if (countDownTimerStart) {
            stopFaceDectionTimer()
        }
        val intent = Intent(this, ZegoOnGoingActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.putExtra("model", callDetailsModel)
        // The call screen comes back to this screen when the call ends.
        intent.putExtra("live_screen", javaClass.name)
        startActivity(intent)
    }

    /**
     * Only PUBLISHING acts. A fresh start registers the live through startLive and posts a type
     * "101" message; a restart resumes through RestartLiveBackUpOnPublisherUpdate 2 s later. In
     * both cases the call, PK-invite and co-host-invite listeners are attached now, with their
     * start times taken at this moment.
     */
    override fun onPublisherStateUpdate(streamId: String?, state: ZegoPublisherState?, errorCode: Int, extendedData: OrgJSONObject?) {

        if(state == ZegoPublisherState.PUBLISHING){
            Log.e("Check_Crash","onPublisherStateUpdate from $from")
            if("restart" != from){
                liveViewModel.startLive(androidID,prefsHelper.getString("name"),prefsHelper.getString("device_token"),prefsHelper.getString("gender"),prefsHelper.getString("language"),prefsHelper.getString("user_id"),prefsHelper.getString("user_type"), prefsHelper.getString(
                        "user_bio",
                    ),prefsHelper.getString("category"),prefsHelper.getString("location"),prefsHelper.getString("age"),prefsHelper.getString(
                        "profile_picture"),prefsHelper.getString("call_rate"),prefsHelper.getString("level"), AppConstants.channelID,prefsHelper.getStringOrDefault("followers","0"),prefsHelper.getStringOrDefault("following","0"),prefsHelper.getStringOrDefault("energy","0"))
                insertHostRealtimeChatFirebase(prefsHelper.getString("user_id"), prefsHelper.getString("name"),"101", "test","",isLive)
            }else{
                Handler(Looper.getMainLooper()).postDelayed(RestartLiveBackUpOnPublisherUpdate(this),2000)
            }

            addCallChildListener_V3(callChildEventListener)
            Log.e("Invite Listener", "Started")
            addPkInviteListChildListener(pkInviteChildEventListener)
            addSubCoHostInviteListChildListener(subCoHostInviteChildEventListener)
        }
    }

    override fun onOnlineCallJoinSuccess(callLogPojo: CallDetailsModel) {

    }

    /**
     * Opening the editor closes the audience header and beauty panel and raises the keyboard on
     * the message field.
     */
    override fun onLiveBottomLayoutShowMessageEditor() {

        binding.audienceList.audienceHeaderLayout.visibility = View.GONE
        binding.memberConstraint.visibility = View.VISIBLE
        binding.memberCircleView.visibility = View.VISIBLE
        updateBeautyView()
        if(liveMessageEditLayout!=null) {
            liveMessageEditLayout?.let {
                it.visibility = View.VISIBLE
                liveMessageEditText.requestFocus()
                inputMethodManager.showSoftInput(liveMessageEditText, 0)
            }
        }

    }

    override fun onLiveBottomLayoutSettingClicked() {



    }

    /**
     * Only closes the dialog and shows a toast.
     */
    override fun onPKCancelClick() {

        if(pkCloseFragment.isAdded) {
            pkCloseFragment.dismiss()
        }
        Toast.makeText(this, "PK host cancel click", Toast.LENGTH_SHORT).show()
    }

    /**
     * Cancels the PK on the server and in Firebase: the request listener on currentPK_id is
     * removed, so it must be non-null, and the request is written as idle.
     */
    override fun onPKCancelListener() {
        Toast.makeText(this, "Cancel PK clicked", Toast.LENGTH_SHORT).show()
        liveViewModel.pkEndAPI(prefsHelper.getString("user_id"), currentopponentHost_id, currentPK_id,
            prefsHelper.getString("user_type"), prefsHelper.getString("user_type"))
        pkReqDatabaseReference.child(currentPK_id).removeEventListener(pkReqValueEventListener!!)
        insertRealtimePkReqFirebase(currentPK_id, "", "", "", "idle", false, true, "", "", "", "", "", "", null)
    }

    /**
     * Ends a PK early at the host's request. Before isPKManualEnd is set it only shows a toast;
     * after that it stops the ticker, reports the PK as in finish, writes the request idle, resets
     * the opponent's detail and runs PkEndRunnable 2 s later.
     */
    override fun onPKConfirmClick() {

        if (isPKManualEnd) {
            stopPKServerTimer()
            // Report a draw; the PK initiator's id is always sent first
            if ("pk" == mode && ISPKVIEWING || isOneMoreAccept!!) {
                // isPKHost1 decides which host goes first, so the initiator's id leads both calls.
                if (isPKHost1) {
                    liveViewModel.pkResultAPI(prefsHelper.getString("user_id"),currentopponentHost_id,currentPK_id,lastLeftCoins.toString(),lastRightCoins.toString(), "Draw","true",prefsHelper.getString("user_id"),"idle",prefsHelper.getString("user_type"),opponentUserDetail!!.user_type,1)
                } else {
                        liveViewModel.pkResultAPI(currentopponentHost_id,prefsHelper.getString("user_id"),currentPK_id,lastLeftCoins.toString(),lastRightCoins.toString(), "Draw","true",prefsHelper.getString("user_id"),"idle",opponentUserDetail!!.user_type,prefsHelper.getString("user_type"),1)
                }
            } else if ("pk" == mode && null != currentPK_id) {
                liveViewModel.pkResultAPI(prefsHelper.getString("user_id"),"0",currentPK_id,lastLeftCoins.toString(),lastRightCoins.toString(), " ","false","","idle",prefsHelper.getString("user_type"),opponentUserDetail!!.user_type,1)
            }
            // Same grouping as in finish: ISPKVIEWING counts only together with mode "pk", while a
            // pending one-more accept alone is enough.
            if ((mode == "pk" && ISPKVIEWING) || isOneMoreAccept!!) {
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
                    "",
                    null
                )
                updateRealTimeLiveDetailForPk(currentopponentHost_id,currentopponentHost_id,0,true,"",null)
                Handler(Looper.getMainLooper()).postDelayed(PkEndRunnable(this), 2000)

            }

        } else {
            Toast.makeText(this, "Pk can't end in 30s.", Toast.LENGTH_SHORT).show()
        }
        if(pkCloseFragment.isAdded) {
            pkCloseFragment.dismiss()
        }
    }

    /**
     * Clears isActivityStart so no dialog opens while paused, and leaves EventBus.
     */
    public override fun onPause() {
        super.onPause()
        isActivityStart = false
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onMentionClick(userName: String) {
        if(liveMessageEditLayout!=null) {
            liveMessageEditLayout?.let {
                it.visibility = View.VISIBLE
                liveMessageEditText.setText("@$userName ")
                liveMessageEditText.isFocusableInTouchMode = true
                liveMessageEditText.isFocusable = true
                liveMessageEditText.requestFocus()
                liveMessageEditText.setSelection(userName.length + 2)
                inputMethodManager.showSoftInput(liveMessageEditText, InputMethodManager.SHOW_IMPLICIT)
            }
        }

    }

    override fun onNewMessageClick() {
        // The counter is cleared before showNewMessageCount, so the badge is refreshed with 0.
        newMessageCount = 0
        showNewMessageCount(newMessageCount)
        binding.newMessageLayout.visibility = View.GONE
        binding.chatRecycler.smoothScrollToPosition(realtimeChatList.size-1)
    }

    /**
     * Only users in the audience map are kicked; when the list empties, the member button and the
     * header are hidden.
     */
    override fun onKickOut(model: RealtimeChatModel) {
        if(hashMapAudienceList.containsKey(model.user_id)){
            Log.e("Audience is in list",model.user_id)
            insertHostRealtimeChatFirebase(model.user_id,"","7","","",isLive)
            if(audienceList.size >0){
                audienceList.remove(hashMapAudienceList.get(model.user_id))
                hashMapAudienceList.remove(model.user_id)
            }
            audienceAdapter!!.notifyDataSetChanged()
            if(audienceList.size == 0){
                binding.memberConstraint.visibility = View.GONE
                binding.audienceList.audienceHeaderLayout.visibility = View.GONE
            }
            binding.audienceList.audienceCountText.setText(resources.getString(R.string.audience_count,audienceList.size.toString()))
            binding.memberCount.setText(""+ audienceList.size)
        }
    }

    /**
     * Sends a type "105" message with the co-host's id as both user id and message.
     */
    override fun onCoHostExit(model: InviteCoHostModel) {
        Log.e("Check_CoHost","onCoHostExit model "+ model.userID)
        insertHostRealtimeChatFirebase(model.userID, "", "105", model.userID,"",isLive)
    }


    /**
     * Levels of 5 or more send the visible payload, and lower levels send the gone payload. Only
     * stream ids present in coHostUserModelList cause an update. That map starts empty, so levels
     * that arrive before any co-host is added change nothing.
     */
    override fun onRemoteSoundLevelUpdate(soundLevels: HashMap<String, Float>?) {
        // soundLevels must be non-null. Example: a level of 5.0 for a known stream sends the
        // visible payload; 4.9 sends the gone payload.
        soundLevels!!.forEach { (streamID, value) ->
            Log.e("Check_Sound", "onRemoteSoundLevelUpdate() key1 $streamID")
            when {
                value >= 5 -> {
                    Log.e("Check_Sound", " onRemoteSoundLevelUpdate() case ${coHostUserModelList.containsKey(streamID)}")
                    if (coHostUserModelList.containsKey(streamID)) {
                        val position = coHostUserListAdapter.getItemPosition(coHostUserModelList[streamID])
                        coHostUserListAdapter.notifyItemChanged(position, "isAudio_indication_visible")
                    }
                }
                else -> {
                    Log.e("Check_Sound", " onRemoteSoundLevelUpdate() case 2${coHostUserModelList.containsKey(streamID)}")
                    if (coHostUserModelList.containsKey(streamID)) {
                        val position = coHostUserListAdapter.getItemPosition(coHostUserModelList[streamID])
                        coHostUserListAdapter.notifyItemChanged(position, "isAudio_indication_gone")
                    }
                }
            }
        }
    }

    /**
     * Clears the whole premium list whatever position is given, without notifying the adapter.
     */
    override fun onRemoveItem(position: Int) {
        premiumList.clear()
    }

    /**
     * Sends a type "8" message naming the user.
     */
    fun onRequestCall(realtimeChatModel: RealtimeChatModel) {
        insertHostRealtimeChatFirebase(realtimeChatModel.user_id, "", "8", "", "", isLive)
    }

    /**
     * Registration is checked first because EventBus throws when the same subscriber registers
     * twice, and both onStart and onResume register.
     */
    override fun onResume() {
        super.onResume()
        isActivityStart = true
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onRoomStateChanged(roomId: String?, reason: ZegoRoomStateChangedReason?,
                                    errorCode: Int, extendedData: OrgJSONObject?) {
        // Only reads the reason's value; reason must be non-null.
        reason!!.value()
    }

    override fun onRoomStreamUpdate(roomId: String?, updateType: ZegoUpdateType?,
                                    streamList: ArrayList<ZegoStream>?, extendedData: OrgJSONObject?) {
    }

    override fun onRoomTokenWillExpire(roomId: String?, remainingTimeInSecond: Int) { }

    override fun onRoomUserDeviceUpdate(deviceInfo: ZegoDeviceInfo?, roomId: String?, userId: String?) { }

    override fun onRoomUserUpdate(roomId: String?, updateType: ZegoUpdateType?,
                                  userList: ArrayList<ZegoUser>?) {
        if (updateType == ZegoUpdateType.ADD) {
            userList!!.forEachIndexed { index, _ -> }
        }
    }

    override fun onStart() {
        super.onStart()
        isActivityStart = true
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Touches on the view with id mainConstraint hide the keyboard; touches on the bottom, chat or
     * video areas close the audience list. Handled ids also close the beauty panel, and returning
     * false leaves the touch to the view itself.
     */
    override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
        when (view!!.id) {
            R.id.mainConstraint -> {
                inputMethodManager.hideSoftInputFromWindow(liveMessageEditLayout.windowToken, 0)
            }

            R.id.bottomConstraint, R.id.chatRecycler, R.id.single_live_video_layout -> {
                if (binding.audienceList.clAudienceList.visibility == View.VISIBLE) {
                    binding.memberConstraint.visibility = View.VISIBLE
                    binding.memberCircleView.visibility = View.VISIBLE
                    binding.audienceList.clAudienceList.visibility = View.GONE
                }
            }

            else -> return false
        }
        updateBeautyView()
        return false
    }

    override fun onTrackStatusChanged(type: com.faceunity.core.enumeration.TrackType?, status: Int) {
        // status is the number of faces tracked. The timer is made on the UI thread, whose looper
        // it ticks on; it is stopped only when it was started.
        runOnUiThread { if (status == 0) startFaceDectionTimer() else if (countDownTimerStart) stopFaceDectionTimer() }
    }

    /**
     * Updates the PK bars. A side's text and animation change only when its total grows, and
     * widths are recomputed only then or when both totals are 0. Example: width 1056 with 300 vs
     * 100 coins gives 792 and 264.
     */
    fun pkGiftRecieved(leftCoins: Long, rightCoins: Long) {
        if (leftCoins > lastLeftCoins) {
            binding.livePkLayout.leftCoinText.text = leftCoins.toString()
            binding.livePkLayout.leftCoinSvga.startAnimation()
        }
        if (rightCoins > lastRightCoins) {
            binding.livePkLayout.rightCoinText.text = rightCoins.toString()
            binding.livePkLayout.rightCoinSvga.startAnimation()
        }
        // A total lower than the last one shown is ignored, so a late update cannot shrink a side.
        if ((leftCoins == 0L && rightCoins == 0L) || leftCoins > lastLeftCoins
            || rightCoins > lastRightCoins
        ) {
            Log.e("Left coins ", leftCoins.toString())
            Log.e("Right coins ", rightCoins.toString())
            lastLeftCoins = leftCoins
            lastRightCoins = rightCoins
            val leftParams = binding.livePkLayout.leftProgressLayout.layoutParams
            val rightParams = binding.livePkLayout.rightProgressLayout.layoutParams
            if (leftCoins == 0L && rightCoins == 0L) {
                leftParams.width = (mScreenWidth * 0.5f).toInt()
                rightParams.width = (mScreenWidth * 0.5f).toInt()
                binding.livePkLayout.leftCoinText.text = "$leftCoins"
                binding.livePkLayout.rightCoinText.text = "$rightCoins"
            } else {
                val totalCoins = leftCoins + rightCoins
                var leftWidth = ((mScreenWidth.toFloat() * leftCoins) / totalCoins).toInt()
                var rightWidth = ((mScreenWidth.toFloat() * rightCoins) / totalCoins).toInt()
                // Each side keeps at least _19sdp and the other side takes the rest. Example: 1 vs
                // 999 makes the left bar _19sdp wide and the right bar the remainder.
                if (leftWidth < resources.getDimensionPixelOffset(R.dimen._19sdp)) {
                    leftWidth = resources.getDimensionPixelOffset(R.dimen._19sdp)
                    rightWidth = mScreenWidth - resources.getDimensionPixelOffset(R.dimen._19sdp)
                }
                if (rightWidth < resources.getDimensionPixelOffset(R.dimen._19sdp)) {
                    rightWidth = resources.getDimensionPixelOffset(R.dimen._19sdp)
                    leftWidth = mScreenWidth - resources.getDimensionPixelOffset(R.dimen._19sdp)
                }
                leftParams.width = leftWidth
                rightParams.width = rightWidth
            }
            binding.livePkLayout.leftProgressLayout.layoutParams = leftParams
            binding.livePkLayout.rightProgressLayout.layoutParams = rightParams
        }
    }

    /**
     * Only one request listener reference is held. The earlier one is removed before a new one
     * replaces it and is attached to the node for pkID, which must not be null.
     */
    fun pkReqListener(pkID: String) {
        Log.e("Check_Pk", "pkReqListener currentPK_id $pkID")
        if (pkReqValueEventListener != null) {
            pkReqDatabaseReference.child(pkID!!)
                .removeEventListener(pkReqValueEventListener!!)
        }
        pkReqValueEventListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // A request node with children drives merges, results and the ticker; an empty
                // node means no request yet, so this host writes one as host1 with status
                // "waiting" and invite "false".
                if (snapshot.hasChildren()) {
                    val value = snapshot.getValue(RealtimePKReqModel::class.java)!!
                    Log.e("Check_Pk", "model.getInvite() ${value.invite}")
                    Log.e("Check_Pk", "snapshot key ${snapshot.key}")
                    Log.e("Check_Pk", "model getStatus ${value.status}")
                    Log.e("Check_Pk", "model Host1 ${value.host1}")
                    Log.e("Check_Pk", "model model.getResult() ${value.result}")

                    // A waiting random request from another host is merged through pkMergeAPI.
                    if (value.invite != null && value.invite == "false"
                        && value.status == "waiting"
                    ) {
                        if (value.host1 != prefsHelper.getString("user_id")) {
                            liveViewModel.pkMergeAPI(prefsHelper.getString("user_id"),
                                pkID, prefsHelper.getString("user_type"), value)
                        }
                    } else if (value.status != null && value.status == "accept") {
                        if (value.invite != null && value.host1 != null
                            && value.invite == "true"
                            && value.host1 != prefsHelper.getString("user_id")
                            && value.result == null
                        ) {
                            liveViewModel.pkMergeAPI(prefsHelper.getString("user_id"),
                                pkID, prefsHelper.getString("user_type"), value)
                        }
                        // No result yet: the request is saved in model and the server time
                        // fetched, and getServerTime's observer starts the ticker from it.
                        if (value.result == null) {
                            model = value
                            liveViewModel.getServerTime()
                        } else {
                            // On a restart the ticker is resynced even when a result already
                            // exists.
                            if (isRestartPk) {
                                model = value
                                liveViewModel.getServerTime()
                            }
                            binding.livePkLayout.pkResultSvga.visibility = View.VISIBLE
                            Log.e("model.getResult()", value.result)
                            // "Draw", the local user_id or any other value picks the draw, win or
                            // lose animation.
                            when {
                                value.result == "Draw" -> commonMethods.loadSvga("pk_result_motion_draw.svga", binding.livePkLayout.pkResultSvga)
                                value.result == prefsHelper.getString("user_id") ->
                                    commonMethods.loadSvga("pk_result_motion_left_win.svga", binding.livePkLayout.pkResultSvga)
                                else -> commonMethods.loadSvga("pk_result_motion_left_lose.svga", binding.livePkLayout.pkResultSvga)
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
            override fun onCancelled(databaseError: DatabaseError) { }
        }
        pkReqDatabaseReference.child(pkID!!).addValueEventListener(pkReqValueEventListener!!)
    }

    /**
     * Writes the PK result when the battle timer reaches 0; only host1 writes it. The result field
     * holds "Draw" or the winner's id. Example: 500 vs 300 writes the local user_id. The API call
     * is skipped when opponentUserDetail is null, after the Firebase write.
     */
    fun pkResult() {
        Log.e("PK Left and Right Coins", "${lastLeftCoins} ${lastRightCoins}")
        if (lastLeftCoins == lastRightCoins) {
            if (isPKHost1) {
                insertRealtimePkReqFirebase(currentPK_id, "", "", " ", "Draw", false, true,
                    "", "", "", "", "", "", null)
                if (opponentUserDetail == null) return
                liveViewModel.pkResultAPI(prefsHelper.getString("user_id"),
                    currentopponentHost_id, currentPK_id, lastLeftCoins.toString(), lastRightCoins.toString(),
                    "Draw", "false", "", "completed", prefsHelper.getString("user_type"),
                    opponentUserDetail!!.user_type, 0)
            }
        } else if (lastLeftCoins > lastRightCoins) {
            if (isPKHost1) {
                insertRealtimePkReqFirebase(currentPK_id, "", "", " ",
                    prefsHelper.getString("user_id"), false, true,
                    "", "", "", "", "", "", null)
                if (opponentUserDetail == null) return
                liveViewModel.pkResultAPI(prefsHelper.getString("user_id"),
                    currentopponentHost_id, currentPK_id, lastLeftCoins.toString(), lastRightCoins.toString(),
                    prefsHelper.getString("user_id"), "false", "", "completed",
                    prefsHelper.getString("user_type"), opponentUserDetail!!.user_type, 0)
            }
        } else if (lastLeftCoins < lastRightCoins) {
            if (isPKHost1) {
                insertRealtimePkReqFirebase(currentPK_id, "", "", " ", currentopponentHost_id, false, true,
                    "", "", "", "", "", "", null)
                if (opponentUserDetail == null) return
                liveViewModel.pkResultAPI(prefsHelper.getString("user_id"),
                    currentopponentHost_id, currentPK_id, lastLeftCoins.toString(), lastRightCoins.toString(),
                    currentopponentHost_id, "false", "", "completed",
                    prefsHelper.getString("user_type"), opponentUserDetail!!.user_type, 0)
            }
        }
    }

    /**
     * Watches the invitee's answer to a sent invite. "pk_accept" stops the timer, adopts the PK
     * id, detaches, marks a one-more accept or listens to the request, and writes the request as
     * accepted with both hosts; "pk_missed" frees the host and re-enables the one-more button.
     */
    fun pkstatuslistener(pkInviteModel: PkInviteModel, isOneMoreInvite: Boolean) {
        pkInvitestatuslistener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val status = snapshot.child("status").getValue(String::class.java)
                when (status) {
                    "pk_accept" -> {
                        isInvited = false
                        stopPkInviteTimer()
                        previousCurentPK_id = currentPK_id
                        currentPK_id = snapshot.child("pk_id").getValue(String::class.java)
                        Log.e("currentPK_id 5", currentPK_id)
                        removePkInviteStateListener(pkInvitestatuslistener, pkInviteModel)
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
                        // The request gets both hosts' ids, names and pictures with invite "true"
                        // and status "accept", the case pkReqListener merges when host1 is another
                        // user.
                        insertRealtimePkReqFirebase(currentPK_id,
                            prefsHelper.getString("user_id"),
                            pkInviteModel.user_id, "true", "accept", true, false,
                            prefsHelper.getString("user_type"), "2",
                            prefsHelper.getString("name"), pkInviteModel.name,
                            prefsHelper.getString("profile_picture"),
                            pkInviteModel.profile_image, pkInviteModel)
                        mode = "pk"
                    }
                    "pk_missed" -> {
                        Toast.makeText(this@ZegoHostLiveActivity_BackUp, "Host not accepted the invite", Toast.LENGTH_SHORT).show()
                        isInvited = false
                        stopPkInviteTimer()
                        removePkInviteStateListener(pkInvitestatuslistener, pkInviteModel)
                        if (isOneMoreInvite) {
                            binding.livePkLayout.oneMoreButton.isEnabled = true
                            Log.e("One more 1", "Enabled")
                            binding.livePkLayout.oneMoreButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more)
                            binding.livePkLayout.oneMoreButton.text = "1 More Round"
                        }
                    }
                }
            }
            override fun onCancelled(databaseError: DatabaseError) { }
        }
        addPkInviteStateListener(pkInvitestatuslistener, pkInviteModel)
    }

    /**
     * The Room insert runs on AsyncTask's executor, off the main thread.
     */
    fun saveMutedUser(muteUserId: String, muteUserName: String) {
        val mutedUserEntity = MutedUserEntity(muteUserId, muteUserName)
        AsyncTask.execute(MutedUserSaveTask(this, mutedUserEntity))
    }


    /**
     * Only one countdown runs at a time; the flag is set before start.
     */
    fun startFaceDectionTimer() {
        if (!countDownTimerStart) {
            countDownTimer = FaceDetectionCountDownTimer()
            countDownTimerStart = true
            countDownTimer!!.start()
        }
    }

    /**
     * The face-detection countdown that startFaceDectionTimer starts: 60 s with a 1 s tick.
     * FaceDetectionTick reads the activity through outer.
     */
    inner class FaceDetectionCountDownTimer : CountDownTimer(60000, 1000) {
        @JvmField
        val outer = this@ZegoHostLiveActivity_BackUp

        override fun onTick(millisUntilFinished: Long) {
            // second counts across ticks. From 0, the fifth tick shows the overlay reading "55".
            second++
            if (second >= 5) {
                // Both the single-live and PK overlays are raised to translationZ 3 so they draw
                // above the video.
                runOnUiThread(Runnable {
                    binding.facdetectionTextview.visibility = View.VISIBLE
                    binding.facdetectionTextview.text = "" + (60 - second)
                    binding.facedetectingLayout.visibility = View.VISIBLE
                    binding.livePkLayout.pkFaceLayout.visibility = View.VISIBLE
                    binding.facedetectingLayout.translationZ = 3f
                    binding.livePkLayout.pkFaceLayout.translationZ = 3f
                })
                // FaceDetectionTick runs after it on the UI thread and draws the overlay that
                // matches the current view, PK or single live.
                runOnUiThread(FaceDetectionTick(this))
            }
        }

        /**
         * A full 60 s without a tracked face ends the live through leaveRoom.
         */
        override fun onFinish() {
            leaveRoom(null)
        }
    }

    /**
     * A new Timer each call; the first tick comes 1000 ms after scheduling and then every 1000 ms.
     */
    fun startPkInviteTimer(isOneMoreInvite: Boolean) {
        pkInviteTimer = Timer()
        initializePkInviteTimerTask(isOneMoreInvite)
        pkInviteTimer!!.schedule(pkInviteTimerTask, 1000, 1000)
    }

    /**
     * second becomes -1, so the next countdown shows its overlay one tick later; the overlay
     * hidden is the one for the current view.
     */
    fun stopFaceDectionTimer() {
        second = -1
        countDownTimerStart = false
        if (countDownTimer != null) countDownTimer!!.cancel()
        runOnUiThread(Runnable {
            if (!ISPKVIEWING) {
                binding!!.facedetectingLayout.translationZ = 0f
                binding!!.facedetectingLayout.visibility = View.GONE
                binding!!.facdetectionTextview.visibility = View.GONE
            } else {
                binding!!.livePkLayout.pkFaceLayout.translationZ = 0f
                binding!!.livePkLayout.pkFaceLayout.visibility = View.GONE
            }
        })
    }

    /**
     * Starts the PK ticker from a server time string. Any running ticker is cancelled, pkEndTime
     * is computed from the server time and AppConstants.pkDuration - 1, and currentCountTime is
     * the server time plus one second in milliseconds. The ticker keeps its own clock in
     * AppConstants.currentServerTime.
     */
    fun showTimer(currentServerTime: String) {
        if (pkcountDownTimer != null) {
            pkcountDownTimer!!.cancel()
            pkcountDownTimer = null
        }
        binding.livePkLayout.countdownMotionView.visibility = View.GONE
        AppConstants.currentServerTime = currentServerTime
        val pkEndTime = TimeUtils.getEndTimeMillis(currentServerTime, AppConstants.pkDuration - 1)
        val currentCountTime =
            TimeUtils.toMillis(TimeUtils.addOneSecond(AppConstants.currentServerTime))
        pkcountDownTimer = PkEndCountDownTimer(pkEndTime, currentCountTime)
        pkcountDownTimer!!.start()
    }

    /**
     * The PK server-time ticker that showTimer starts. pkEndTime and currentCountTime are the
     * values showTimer computed from the server time; ResetPkDetailBackUpTask reads the activity
     * through outer.
     */
    inner class PkEndCountDownTimer(private val pkEndTime: Long, private val currentCountTime: Long) :
        CountDownTimer(java.lang.Long.MAX_VALUE, 1000) {
        @JvmField
        val outer = this@ZegoHostLiveActivity_BackUp

        /**
         * Each tick moves the shared server time on by one second, so the countdown follows the
         * server's start time rather than the device clock.
         */
        override fun onTick(millisUntilFinished: Long) {
            AppConstants.currentServerTime =
                TimeUtils.addOneSecond(AppConstants.currentServerTime)
            // With no end time (0) a tick only advances the clock.
            if (currentPkEndTime > 0) {
                // currentServerTime must match this pattern. The date!! below needs the parse to
                // succeed.
                val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                var date: Date? = null
                try {
                    date = format.parse(AppConstants.currentServerTime)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
                val dateInMillis = date!!.time
                Log.e("Currentmillis", dateInMillis.toString())
                // Once the end time has passed nothing more is drawn.
                if (currentPkEndTime - dateInMillis > 0) {
                    isFromCall = false
                    // More than 60 s left is the battle phase; the last 60 s are rest or
                    // punishment. Example: 185_000 ms left shows 125_000 ms as "02:05".
                    if (currentPkEndTime - dateInMillis - 60 * 1000 >= 0) {
                        binding.livePkLayout.oneMoreButton.visibility = View.GONE
                        val timeDifferenceInMillis = currentPkEndTime - dateInMillis - 60 * 1000
                        val seconds = timeDifferenceInMillis / 1000
                        val secondsRemaining = seconds % 60
                        val minutesRemaining = seconds / 60 % 60
                        pkEndString = ""
                        AppConstants.isOneMoreDisabled = false
                        binding.livePkLayout.pkTimeText.text = ("" + pkEndString + String.format(
                            "%02d",
                            minutesRemaining
                        ) +
                                ":" +
                                String.format("%02d", secondsRemaining))
                        // The countdown animation runs during the last 10 s of battle.
                        if (timeDifferenceInMillis <= 10000) {
                            binding.livePkLayout.countdownMotionView.visibility = View.VISIBLE
                            commonMethods.loadSvga(
                                "pk_countdown_motion.svga",
                                binding.livePkLayout.countdownMotionView
                            )
                        }
                        // pkResult runs on the tick where the battle remainder is exactly 0.
                        if (timeDifferenceInMillis == 0L) {
                            pkResult()
                        }
                        // Example: with pkEndTime - currentCountTime of 240_000, early end is
                        // allowed once the battle remainder is 210_000 ms or less.
                        if (timeDifferenceInMillis <= pkEndTime - currentCountTime - 30 * 1000) {
                            isPKManualEnd = true
                        }
                    } else {
                        binding.livePkLayout.countdownMotionView.visibility = View.GONE
                        binding.livePkLayout.pkCountdownSquare.setImageResource(R.mipmap.pk_punishment_pic_square)
                        binding.livePkLayout.pkCountdownLine.setImageResource(R.mipmap.pk_punishment_pic_line)

                        var remaining = currentPkEndTime - dateInMillis

                        // A tie shows "Rest" and counts to 30 s before the end; otherwise
                        // "Punishment" runs to the end. Example: a tie with 45_000 ms left shows
                        // "Rest 00:15".
                        if (lastLeftCoins == lastRightCoins) {
                            remaining -= 30 * 1000
                            pkEndString = "Rest "
                            if (remaining <= 1000) {
                                remaining = 0
                            }
                            Log.e("restart_pk", isRestartPk.toString() + " " + isRestOrPunish.toString())
                            // The one-more button appears at 29_000, the first rest tick after
                            // 59_000 ms left, or at once on a restart until isRestOrPunish is set.
                            if (remaining == 29000L || (isRestartPk && !isRestOrPunish)) {
                                isRestOrPunish = true
                                binding.livePkLayout.oneMoreButton.visibility = View.VISIBLE
                                binding.livePkLayout.oneMoreButton.text = "1 More Round"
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
                            Log.e("restart_pk 2 ", isRestartPk.toString() + " " + isRestOrPunish.toString())
                            // Without a tie the button appears at 59_000, the first punishment
                            // tick.
                            if (remaining == 59000L || (isRestartPk && !isRestOrPunish)) {
                                isRestOrPunish = true
                                binding.livePkLayout.oneMoreButton.visibility = View.VISIBLE
                                binding.livePkLayout.oneMoreButton.text = "1 More Round"
                                if (!AppConstants.isOneMoreDisabled) {
                                    binding.livePkLayout.oneMoreButton.isEnabled = true
                                    binding.livePkLayout.oneMoreButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more)
                                } else {
                                    binding.livePkLayout.oneMoreButton.isEnabled = false
                                    binding.livePkLayout.oneMoreButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more_gray)
                                }
                                Log.e("One more 3", "Enabled")
                            }
                            // Less than 1000 ms counts as 0.
                            if (remaining <= 1000) {
                                remaining = 0
                            }
                            pkEndString = "Punishment "
                        }

                        // Update time display for both cases
                        val seconds = remaining / 1000
                        val secondsRemaining = seconds % 60
                        val minutesRemaining = seconds / 60 % 60

                        binding.livePkLayout.pkTimeText.text = ("" + pkEndString + String.format(
                            "%02d",
                            minutesRemaining
                        ) + ":" + String.format("%02d", secondsRemaining))

                        // The phase is over: the end time and server time are cleared and the
                        // ticker stopped.
                        if (remaining == 0L) {
                            currentPkEndTime = 0
                            serverTime = ""
                            isPKTimerStart = false
                            stopPKServerTimer()
                            Log.e(
                                "mode",
                                mode + " " + ISPKVIEWING.toString() + " " + isOneMoreAccept + " " + currentOpponentUserStatus
                            )
                            // Read as (mode "pk" && ISPKVIEWING && no one-more accept) || opponent
                            // BUSY: the PK ends for good. Otherwise a one-more round follows.
                            if ((mode.equals("pk") && ISPKVIEWING && !isOneMoreAccept!!) || UserStatus.BUSY.name.equals(
                                    currentOpponentUserStatus
                                )
                            ) {
                                insertRealtimePkReqFirebase(
                                    currentPK_id,
                                    "",
                                    "",
                                    "",
                                    "completed",
                                    false,
                                    true,
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    null
                                )
                                // The opponent detail's busy flag is true for a BUSY opponent or
                                // after a one-more accept, and null otherwise.
                                if (!isOneMoreAccept!!) {
                                    if (!UserStatus.BUSY.name.equals(currentOpponentUserStatus)) updateRealTimeLiveDetailForPk(
                                        currentopponentHost_id,
                                        currentopponentHost_id,
                                        0,
                                        true,
                                        "",
                                        null
                                    )
                                    else updateRealTimeLiveDetailForPk(
                                        currentopponentHost_id,
                                        currentopponentHost_id,
                                        0,
                                        true,
                                        "",
                                        true
                                    )
                                } else {
                                    isOneMoreAccept = false
                                    updateRealTimeLiveDetailForPk(
                                        currentopponentHost_id,
                                        currentopponentHost_id,
                                        0,
                                        true,
                                        "",
                                        true
                                    )
                                }

                                val handler = Handler(Looper.getMainLooper())
                                val delayMillis = 2000L
                                // The opponent's room is left 2 s later on the main looper. That
                                // delay does not depend on this timer, which is already
                                // cancelled.
                                handler.postDelayed(Runnable {
                                    leaveOpponentRoom()
                                }, delayMillis)
                                // The PK detail reset for this host and its opponent goes out on
                                // the same 2 s delay, from this timer.
                                handler.postDelayed(ResetPkDetailBackUpTask(this), delayMillis)
                                // opponentUserDetail must be non-null before a PK phase reaches zero.
                                val userType = opponentUserDetail!!.getUser_type()
                                // Host order follows isPKHost1; the call is skipped when the
                                // opponent's user type is null.
                                if (isPKHost1) {
                                    if (userType != null) {
                                        liveViewModel.pkEndAPI(
                                            prefsHelper.getString("user_id"),
                                            currentopponentHost_id,
                                            currentPK_id,
                                            prefsHelper.getString("user_type"),
                                            opponentUserDetail!!.getUser_type()
                                        )
                                    }
                                } else if (userType != null) {
                                    liveViewModel.pkEndAPI(
                                        currentopponentHost_id,
                                        prefsHelper.getString("user_id"),
                                        currentPK_id,
                                        opponentUserDetail!!.getUser_type(),
                                        prefsHelper.getString("user_type")
                                    )
                                }
                                isPKHost1 = false
                            } else {
                                // One-more round: host1 marks the old request completed, the
                                // listener leaves the old id, the old PK is ended on the server,
                                // and the request listener moves to currentPK_id for the new
                                // round.
                                if (mode.equals("pk") && isPKHost1) {
                                    insertRealtimePkReqFirebase(
                                        previousCurentPK_id,
                                        "",
                                        "",
                                        "",
                                        "completed",
                                        false,
                                        true,
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        null
                                    )
                                }
                                if (pkReqValueEventListener != null) {
                                    pkReqDatabaseReference!!.child(previousCurentPK_id)
                                        .removeEventListener(pkReqValueEventListener!!)
                                }
                                val userType = opponentUserDetail!!.getUser_type()
                                if (isPKHost1) {
                                    if (userType != null) {
                                        liveViewModel.pkEndAPI(
                                            prefsHelper.getString("user_id"),
                                            currentopponentHost_id,
                                            previousCurentPK_id,
                                            prefsHelper.getString("user_type"),
                                            opponentUserDetail!!.getUser_type()
                                        )
                                    }
                                } else if (userType != null) {
                                    liveViewModel.pkEndAPI(
                                        currentopponentHost_id,
                                        prefsHelper.getString("user_id"),
                                        previousCurentPK_id,
                                        opponentUserDetail!!.getUser_type(),
                                        prefsHelper.getString("user_type")
                                    )
                                }
                                isPKHost1 = false
                                Log.e("Check_Pk", "ShowTimer currentPK_id " + currentPK_id)
                                isRestartPk = false
                                pkReqListener(currentPK_id)
                            }

                            // Scores return to 0-0 and the one-more and rest layouts are hidden in
                            // both cases.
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
     * Cancels and clears the shared ticker; does nothing when none is running.
     */
    fun stopPKServerTimer() {
        if (pkcountDownTimer != null) {
            pkcountDownTimer!!.cancel()
            pkcountDownTimer = null
        }
    }

    override fun someEvent(value: Boolean?) {

    }


    /**
     * pkTimer is reset only when a timer existed.
     */
    fun stopPkInviteTimer() {
        if (pkInviteTimer != null) {
            pkInviteTimer?.cancel()
            pkInviteTimer = null
            pkTimer = 0
        }
    }
    companion object {
        private val TAG = ZegoHostLiveActivity_BackUp::class.java.simpleName
        /**
         * Held in the companion, so a ticker started by one instance stays reachable after that
         * instance is gone; showTimer and stopPKServerTimer cancel it.
         */
        @JvmField
        var pkcountDownTimer: CountDownTimer? = null
        /**
         * This is held in the companion, so every instance of the activity shares one PK end time.
         *
         * This is kept on the companion, so it outlives any one activity instance. It is reset to
         * 0 in onDestroy so a later host session does not start with a stale end time.
         */
        @JvmField
        var currentPkEndTime: Long = 0
    }
}
