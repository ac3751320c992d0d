package com.evtaza.connectworld.zego.view.activity

import android.content.Intent
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.milky.app.R
import com.evtaza.connectworld.AppConstants
import com.evtaza.connectworld.MilkyApplication
import com.evtaza.connectworld.adapter.AudienceAdapter
import com.evtaza.connectworld.adapter.CallListAdapter
import com.evtaza.connectworld.adapter.CoHostUserListAdapter
import com.evtaza.connectworld.adapter.PkCoHostAdapter
import com.evtaza.connectworld.adapter.PremiumUserAdapter
import com.evtaza.connectworld.adapter.RealtimeChatAdapter
import com.evtaza.connectworld.databinding.ActivityHostLiveBinding
import com.evtaza.connectworld.dialogfragment.BottomChatDialogFragment
import com.evtaza.connectworld.dialogfragment.CoHostInviteDialogFragment
import com.evtaza.connectworld.dialogfragment.GiftDialogFragment
import com.evtaza.connectworld.dialogfragment.PkCloseDialogFragment
import com.evtaza.connectworld.dialogfragment.PkInviteDialogFragment
import com.evtaza.connectworld.dialogfragment.PkInviteOneMoreDialogFragment
import com.evtaza.connectworld.dialogfragment.PkRequestDialogFragment
import com.evtaza.connectworld.enumclass.UserStatus
import com.evtaza.connectworld.eventbus.EventBusMessage
import com.evtaza.connectworld.gift.listner.GiftSendListener
import com.evtaza.connectworld.gift.model.GiftModel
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
import com.evtaza.connectworld.party.model.PartyMemberModel
import com.evtaza.connectworld.utils.TimeUtils
import com.evtaza.connectworld.zego.service.base.ZegoBaseActivity
import com.evtaza.connectworld.zego.service.base.ZegoBaseFragment
import com.evtaza.connectworld.zego.view.listener.ZegoListener
import com.evtaza.zegoexpress.ExpressManager
import java.util.Locale
import java.util.TimerTask
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

// Host side of a Zego live stream: incoming calls and PK invites, audience moderation,
// chat input, event-bus reactions and teardown.
class ZegoHostLiveActivityNew : ZegoBaseActivity(), View.OnClickListener,
    View.OnTouchListener, ExpressManager.ExpressEventListener,
    PremiumUserAdapter.ChatListListener,
    GiftDialogFragment.CallRequestListener, EventBusListener,
    RealtimeChatAdapter.ChatMessageListener, LiveBottomButtonLayout.LiveBottomButtonListener,
    LiveActionListener, ZegoListener, com.faceunity.nama.listener.a_2, GiftSendListener,
    ViewTreeObserver.OnGlobalLayoutListener, CoHostInviteDialogFragment.CoHostInviteListener,
    ZegoBaseFragment.onSomeEventListener,
    LiveMessageListener, LiveStateListener, JoinStatusListener,
    PkRequestDialogFragment.ChoiceDialogListener, LiveEventListener,
    PkInviteOneMoreDialogFragment.PkInviteOneMoreListener,
    PkInviteDialogFragment.PkInviteListener, CoHostUserListAdapter.AudienceActionListener, PkCoHostAdapter.CallItemListener {

    // incoming calls and invites shown in the call list
    private val userCallList = ArrayList<CallDetailsModel>()

    private lateinit var callListAdapter: CallListAdapter

    private lateinit var callDetailsModel : CallDetailsModel

    // audience list
    private val audienceList = ArrayList<RealtimeChatModel>()
    private val hashMapAudienceList = HashMap<String, RealtimeChatModel>()
    private lateinit var audienceAdapter: AudienceAdapter
    lateinit var bottomChatDialogFragment: BottomChatDialogFragment
    lateinit var pkCloseFragment : PkCloseDialogFragment

    var giftControlY = 0F
    private var countDownTimerStart = false

    lateinit var binding: ActivityHostLiveBinding
    private var callChildEventListener: ChildEventListener? = null
    private var chatChildEventListener: ChildEventListener? = null
    private var luckyChildEventListener: ChildEventListener? = null
    private var pkInviteChildEventListener: ChildEventListener? = null
    private var subCoHostInviteChildEventListener: ChildEventListener? = null
    private val realtimeChatList = ArrayList<RealtimeChatModel>()

    private var isNewInvite = false
    private var isNewOneMoreInvite = false
    var lastInviteUser: String? = null
    private var newPKmodel: PkInviteModel? = null
    lateinit var pkInviteDialogFragment: PkInviteDialogFragment
    private lateinit var pkInviteOneMoreDialog: PkInviteOneMoreDialogFragment
    private var pkInviteTimerTask: TimerTask? = null
    lateinit var pkReqDatabaseReference: DatabaseReference
    lateinit var pkReqValueEventListener: ValueEventListener
    lateinit var pkRunnable: Runnable

    var isPKManualEnd = false
    lateinit var opponentUserDetail: LiveDetailModel.OpponentUserDetail
    var isPKHost1 = false
    private val pkInviteHandler: Handler
    var pkTimer = 0
    var isOneMoreAccept: Boolean? = null
    private var newMessageCount = 0
    private var isActivityStart = false
    private var isInviteAccpted = false
    var isOneMoreAcccpt = false
    private lateinit var multipleLoginData: ArrayList<String>

    override fun onAcceptCall(model: CallDetailsModel, position: Int) {
        // when a call or an invitation is accepted
        isInviteAccpted = true
        // PK and co-host invites remove only their own entry and keep the other pending calls
        // listed.
        if (model.ispkInvite) {
            userCallList.remove(model)
            callListAdapter.notifyDataSetChanged()
            // The incoming call container is hidden once no call or invite is left.
            if (userCallList.size == 0) {
                binding.incomingLayout.callListContainer.visibility = View.GONE
            }
            // Only one PK runs at a time. When one is already being viewed, the invite has still
            // been removed from the list and is not restored.
            if (!ISPKVIEWING) {
                getFirebaseListenerPK(model.invitelog_userid, model)
            } else {
                Toast.makeText(this, "You on another PK call. Please wait!!", Toast.LENGTH_SHORT).show()
            }
        } else if (model.coHostInvite) {
            userCallList.remove(model)
            callListAdapter.notifyDataSetChanged()
            if (userCallList.size == 0) {
                binding.incomingLayout.callListContainer.visibility = View.GONE
            }
            getFirebaseListenerSubCoHost(model.invitelog_userid, model)
        } else {
            commonMethod(model)
            userCallList.clear()
            callListAdapter.notifyDataSetChanged()
            removeCallChildListener_V3(callChildEventListener)
            getFirebaseListener_V3(acceptCallLog, model)
        }
    }

    override fun onDeclineCall(model: CallDetailsModel) {}

    companion object {
        /**
         * This field is shared by every instance of the screen and is reset to 0 on destroy.
         */
        var currentPkEndTime: Long = 0L
    }
    override fun onBackPressed() {
        showExitDialog(isLive,null)
    }

    override fun onCapturedSoundLevelUpdate(soundLevel: Float) {

    }

    override fun onClickedReport(str: String?) {
        reportDialogFragment.dismiss()
        // "Other" is matched case-insensitively and opens the free-text report; every other reason
        // only shows a thank-you toast.
        if ("Other".equals(str, ignoreCase = true)) {
            TimeUtils.showOtherReport(this, prefsHelper)
        } else {
            Toast.makeText(applicationContext, "Thank you for your report, we will deal with it as soon as possible", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCoHostExit(model: InviteCoHostModel) {
        Log.e("Check_CoHost","onCoHostExit model "+model.userID)
        // Type "105" announces the co-host's exit and carries their user id as the message.
        insertHostRealtimeChatFirebase(model.userID,"","105",model.userID,"",isLive)
    }

    /**
     * currentPkEndTime and ISPKVIEWING outlive this instance, so they are reset here for the next
     * live screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        isActivityStart = false
        handler.removeCallbacks(runnable)
        // Adapters are detached from the recyclers so the views do not keep them after destroy.
        binding.incomingLayout.callListRecycler.adapter = null
        binding.audienceList.audienceRecycler.adapter = null
        binding.premiumRecycler.adapter = null
        AppConstants.isHostLiveOpen = false
        if (realtimeChatList.size > 0) {
            realtimeChatList.clear()
        }
        removeRealtimeChatCallLogChildListener(chatChildEventListener)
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
     * Only IME_ACTION_DONE is consumed. Any other action returns false and keeps its default
     * handling.
     */
    override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
        var handled = false
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Empty input sends nothing, but the keyboard is still hidden and the action is still
            // consumed.
            if (TextUtils.isEmpty(liveMessageEditText.text)) {
                showShortToast("Empty Message are not sent")
            } else{
                // Type "1" is a plain chat message carrying the host's id and name.
                insertHostRealtimeChatFirebase( prefsHelper.getPref("user_id"),prefsHelper.getPref("name"),"1",liveMessageEditText.text.toString(),"",isLive)
                liveMessageEditText.setText("")
            }
            inputMethodManager.hideSoftInputFromWindow(liveMessageEditText.windowToken,0)
            handled = true
        }
        return handled
    }
    /**
     * This runs on the main thread, so views can be changed directly here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusTrigger(eventBusMessage: EventBusMessage) {
        // These three types end the live: the room is left, the live is marked not started, and
        // the offline status is posted on the thread-pool executor.
        if("Converted_Female_Host".equals(eventBusMessage.type) || "live_option_update".equals(eventBusMessage.type) || "blocked".equals(eventBusMessage.type)){
            leaveRoom(null)
            AppConstants.isLiveStarted = false
            TimeUtils.OfflineStatusTask(prefsHelper.getPrefOrDefault("user_id", ""), prefsHelper.getPref("user_type"), UserStatus.OFFLINE.name.lowercase(Locale.getDefault())).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }else if("user_warning".equals(eventBusMessage.type)){
            binding.warningLayout.visibility = View.VISIBLE
            binding.warningLayout.showWarning(eventBusMessage.title,eventBusMessage.message,eventBusMessage.subtitle)
        }else if("block_list_topic".equals(eventBusMessage.type)){
            // The chat dialog is dismissed only while it is attached.
            if(bottomChatDialogFragment.isAdded) {
                bottomChatDialogFragment.dismiss()
            }
        }
    }
    fun onFpsChanged(fps: Double, frameTime: Double) {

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
     * The view's y is valid only after layout. The listener removes itself, so giftControlY is
     * captured from the first layout pass only.
     */
    override fun onGlobalLayout() {
        giftControlY = binding.giftControl.y
        binding.giftControl.getViewTreeObserver().removeOnGlobalLayoutListener(this)
    }

    /**
     * Accepting a one-more invite sets both isPkAccepted and isOneMoreAcccpt before joining
     * through the PK listener.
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
     * pkStartAPI receives no invite data. The target model and the one-more flag are kept in
     * fields before the call is made.
     */
    override fun onInviteClick(newPKmodel: PkInviteModel, isNewOneMoreInvite: Boolean) {
        lastInviteUser = newPKmodel.user_id
        if(pkInviteDialogFragment.isAdded){
            pkInviteDialogFragment.dismiss()
        }
        isNewInvite = true
        this.isNewOneMoreInvite = isNewOneMoreInvite
        this.newPKmodel = newPKmodel
        liveViewModel.pkStartAPI(true,prefsHelper.getPref("user_id"),prefsHelper.getPref("user_type"))
    }

    override fun onInviteReject(isTimerEnd:Boolean,model: CallDetailsModel) {
        if(pkInviteOneMoreDialog.isAdded) {
            pkInviteOneMoreDialog.dismiss()
        }
        // Rejecting resets this host's PK request node to "idle" and removes the invite from both
        // the "pk-invite-details" and "pk-invite-list" nodes.
        insertRealtimePkReqFirebase(model.pk_id,prefsHelper.getPref("user_id"),"","false","idle",true,false,prefsHelper.getPref("user_type"),"",prefsHelper.getPref("name"),"", prefsHelper.getPref("profile_picture"),"",null)
        rejectPKInvite(AppConstants.firebaseRootPath, "pk-invite-details", prefsHelper.getPref("user_id"), model.invitelog_userid)
        rejectPKInvite(AppConstants.firebaseRootPath, "pk-invite-list", prefsHelper.getPref("user_id"), model.invitelog_userid)
    }

    override fun onJoinFailed() {

    }

    /**
     * "PK" joins only record the opponent. multipleLoginData and opponentUserDetail are lateinit
     * and must be assigned before this runs.
     */
    override fun onJoinSuccess(loginType : String) {
        if("PK".equals(loginType)){
            multipleLoginData.add(opponentUserDetail.user_id)
            Log.e("Check_PK", "loginType " + loginType)
        } else{
            // Every other login type is a 1-to-1 call. The accept is broadcast first, then this
            // screen is closed and the call screen is opened. callDetailsModel is lateinit and
            // must already be set, or the read below throws.
            updateRealTimeCallAttenStatus("call_accept",acceptCallLog)   //call accept broadcast
            isCallAtten = true
            finish()
            finishAndRemoveTask()
            // The face detection timer is stopped only when it was started.
            if(countDownTimerStart){
                stopFaceDectionTimer()
            }
            val intent = Intent(this, ZegoOnGoingActivity::class.java)
            // CLEAR_TASK (with the finish calls above) leaves no live screen to go back to from
            // the ongoing call.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.putExtra("model", callDetailsModel)
            startActivity(intent)
        }
    }

    /**
     * Kick-out acts only on users present in the audience map. Type "7" is the kick message sent
     * to that user.
     */
    override fun onKickOut(model: RealtimeChatModel) {
        if (hashMapAudienceList.containsKey(model.user_id)) {
            Log.e("Audience is in list", model.user_id)
            insertHostRealtimeChatFirebase(model.user_id, "", "7", "", "", isLive)

            if (audienceList.size > 0) {
                // The map gives the exact stored instance to remove from the list. The list and
                // the map are kept in step by user id.
                hashMapAudienceList[model.user_id]?.let { audienceList.remove(it) }
                hashMapAudienceList.remove(model.user_id)
            }
            audienceAdapter.notifyDataSetChanged()
            if (audienceList.size == 0) {
                binding.memberLayout.visibility = View.GONE
                binding.audienceList.audienceHeaderLayout.visibility = View.GONE
            }
            binding.audienceList.audienceCountText.text = getString(R.string.audience_count, audienceList.size.toString())

            binding.memberCount.text = "" + audienceList.size
        }
    }

    override fun onLiveBottomLayoutSettingClicked() {
    }

    override fun onLiveBottomLayoutShowMessageEditor() {
        binding.audienceList.audienceHeaderLayout.visibility = View.GONE
        binding.memberLayout.visibility = View.VISIBLE
        binding.memberCircle.visibility = View.VISIBLE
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
            // The cursor lands after "@name ", which is name.length + 2 characters. For example,
            // "Ann" gives "@Ann " and selection 5.
            liveMessageEditText.setText("@$name ")
            liveMessageEditText.isFocusableInTouchMode = true
            liveMessageEditText.isFocusable = true
            liveMessageEditText.requestFocus()
            liveMessageEditText.setSelection(name.length + 2)
            inputMethodManager.showSoftInput(liveMessageEditText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * This resets the unread count and scrolls to the last chat item; an empty list gives position
     * -1.
     */
    override fun onNewMessageClick() {
        newMessageCount = 0
        getNewMessage(0)
        binding.newMessageLayout.visibility = View.GONE
        binding.chatRecycler.smoothScrollToPosition(realtimeChatList.size - 1)
    }

    override fun onOnlineCallJoinSuccess(model: CallDetailsModel) {

    }

    override fun onPKCancelClick() {
        if(pkCloseFragment.isAdded){
            pkCloseFragment.dismiss()
        }
        Toast.makeText(this,"PK host cancel click",Toast.LENGTH_SHORT).show()
    }

    override fun onPKCancelListener() {
        Toast.makeText(this,"Cancel PK clicked",Toast.LENGTH_SHORT).show()
        liveViewModel.pkEndAPI(prefsHelper.getPref("user_id"), currentopponentHost_id,currentPK_id,prefsHelper.getPref("user_type"),prefsHelper.getPref("user_type"))
        // The value listener is detached before the idle state is written. As a result, this
        // activity does not receive its own "idle" write through pkReqValueEventListener.
        pkReqDatabaseReference.child(currentPK_id).removeEventListener(pkReqValueEventListener)
        insertRealtimePkReqFirebase(currentPK_id,"","","","idle",false,true,"","","","","","",null)
    }

    override fun onPKConfirmClick() {
        if(isPKManualEnd) {
            stopPKServerTimer()
            // && binds tighter than ||, so isOneMoreAccept is read only when the screen is not
            // viewing a PK in "pk" mode. In that case it must be non-null, or the !! throws.
            if("pk".equals(mode) && ISPKVIEWING || isOneMoreAccept!!){
                // Both branches send the same values. isPKHost1 only swaps the order of the two
                // host ids (and their user types), so this host's id goes first when it is host 1.
                if(!isPKHost1) {
                    liveViewModel.pkResultAPI(
                        currentopponentHost_id,
                        prefsHelper.getPref("user_id"),
                        currentPK_id,
                        lastLeftCoins.toString(),
                        lastRightCoins.toString(),
                        "Draw",
                        "true",
                        prefsHelper.getPref("user_id"),
                        "idle",
                        opponentUserDetail.user_type,
                        prefsHelper.getPref("user_type"),
                        1
                    )
                } else{
                    liveViewModel.pkResultAPI(prefsHelper.getPref("user_id"),currentopponentHost_id,currentPK_id,lastLeftCoins.toString(),lastRightCoins.toString(),"Draw","true", prefsHelper.getPref("user_id"),"idle",prefsHelper.getPref("user_type"),opponentUserDetail.user_type,1)
                }
            }else if("pk".equals(mode) && currentPK_id!=null) {
                liveViewModel.pkResultAPI(
                    prefsHelper.getPref("user_id"),
                    "0",
                    currentPK_id,
                    lastLeftCoins.toString(),
                    lastRightCoins.toString(),
                    " ",
                    "false",
                    "",
                    "idle",
                    prefsHelper.getPref("user_type"),
                    opponentUserDetail.user_type,
                    1
                )
            }
            if(mode.equals("pk") && ISPKVIEWING || isOneMoreAccept!!){
                insertRealtimePkReqFirebase(currentPK_id,"","","","idle",false,true,"","","","","","",null)
                updateRealTimeLiveDetailForPk(currentopponentHost_id,currentopponentHost_id,0,true,"",null)
                // The PK detail reset is deferred 2000 ms, after the idle state has been written
                // to the request node and the live detail.
                Handler(Looper.getMainLooper()).postDelayed(ResetPkDetailTask(this), 2000)
            }
        }else{
            // isPKManualEnd gates every ending path. When it is false, only this toast and the
            // dialog dismissal below run.
            Toast.makeText(this,"Pk can't end in 30s.",Toast.LENGTH_SHORT).show()
        }
        if(pkCloseFragment.isAdded){
            pkCloseFragment.dismiss()
        }
    }

    /**
     * The subscriber is dropped here as well as in onDestroy, so event-bus reactions are not
     * received while paused.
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
     * This path sends the kick even when the user is not in the audience map.
     */
    override fun onProfileDialogKickOutClick(bean: AllUserModeV1.UsersBean) {
        insertHostRealtimeChatFirebase(bean.user_id, "", "7", "", "", isLive)

        if (audienceList.size > 0) {
            hashMapAudienceList[bean.user_id]?.let { audienceList.remove(it) }
            hashMapAudienceList.remove(bean.user_id)
        }
        audienceAdapter.notifyDataSetChanged()
        if (audienceList.size == 0) {
            binding.memberLayout.visibility = View.VISIBLE
            binding.audienceList.audienceHeaderLayout.visibility = View.GONE
        }
        binding.audienceList.audienceCountText.text = getString(R.string.audience_count, audienceList.size.toString())

        binding.memberCount.text = "" + audienceList.size
    }

    override fun onProfileDialogLevelClick(bean: AllUserModeV1.UsersBean) {

    }

    override fun onProfileDialogMuteClick(bean: AllUserModeV1.UsersBean, isMute: Boolean) {
        // An audience member present in the room is told through a realtime "103" message. Anyone
        // else gets a push notification instead.
        if (isMute) {
            saveMutedUser(bean.user_id, bean.name)
            if (hashMapAudienceList.containsKey(bean.user_id)) {
                insertHostRealtimeChatFirebase(bean.user_id, bean.name, "103", "", "", isLive)
            } else {
                val jsonObject = makeJsonForNotification(bean.name, resources.getString(R.string.muted_by_host), "mute")
                (applicationContext as MilkyApplication).notificationManager.sendNotification(jsonObject, this)
            }
        } else {
            // Unmuting sends "104", and DeleteUserTask runs off the main thread through
            // AsyncTask.execute.
            insertHostRealtimeChatFirebase(bean.user_id, bean.name, "104", "", "", isLive)
            AsyncTask.execute(DeleteUserTask(this, bean))
        }
    }

    /* expires the pending pk invite after 20 ticks, or 10 ticks for a one-more invite */
    fun initializePkInviteTimerTask(isOneMoreInvite: Boolean) {
        // The TimerTask runs on the timer's thread and only posts work to pkInviteHandler, so
        // pkTimer is read and changed on that handler's thread. The limits are tested with ==, so
        // pkTimer must be below 20 (or 10) when the task starts; a value already past the limit
        // never expires the invite.
        pkInviteTimerTask = object : TimerTask() {
            override fun run() {
                pkInviteHandler.post(
                        object : Runnable {
                            override fun run() {
                                pkTimer++
                                if (pkTimer == 20 && !isOneMoreInvite || pkTimer == 10 && isOneMoreInvite) {
                                    updateRealTimePkInvite(lastInviteUser,true)
                                    stopPkInviteTimer()
                                    // This clears every pending callback on pkInviteHandler,
                                    // including the queued pkRunnable, so no further ticks run
                                    // after expiry.
                                    pkInviteHandler.removeCallbacksAndMessages(null)
                                } else {
                                    // After the first tick, the invite is re-checked through
                                    // pkRunnable every 1000 ms, so 20 ticks is about 20 seconds
                                    // and 10 ticks about 10 seconds.
                                    pkInviteHandler.postDelayed(pkRunnable, 1000)
                                }
                            }
                        })
            }
        }
    }

}
