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
import com.evtaza.connectworld.adapter.CoHostUserListAdapter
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
import com.evtaza.connectworld.eventbus.EventBusMessage
import com.evtaza.connectworld.enumclass.UserStatus
import com.evtaza.connectworld.gift.listner.GiftSendListener
import com.evtaza.connectworld.gift.model.GiftModel
import com.evtaza.connectworld.listener.EventBusListener
import com.evtaza.connectworld.listener.LiveActionListener
import com.evtaza.connectworld.listener.LiveEventListener
import com.evtaza.connectworld.listener.LiveMessageListener
import com.evtaza.connectworld.listener.LiveStateListener
import com.evtaza.connectworld.listener.JoinStatusListener
import com.evtaza.connectworld.live.LiveBottomButtonLayout
import com.evtaza.connectworld.model.AllUserModeV1
import com.evtaza.connectworld.model.CallDetailsModel
import com.evtaza.connectworld.model.InviteCoHostModel
import com.evtaza.connectworld.model.LiveDetailModel
import com.evtaza.connectworld.model.PkInviteModel
import com.evtaza.connectworld.model.RealtimeChatModel
import com.evtaza.connectworld.party.model.PartyMemberModel
import com.evtaza.connectworld.utils.CommonUtils
import com.evtaza.connectworld.zego.service.base.ZegoBaseActivity
import com.evtaza.connectworld.zego.service.base.ZegoBaseFragment
import com.evtaza.connectworld.zego.view.listener.ZegoListener
import com.evtaza.zegoexpress.ExpressManager
import im.zego.zegoexpress.constants.ZegoPublisherState
import java.util.HashMap
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class ZegoHostLiveActivity_BackUp : ZegoBaseActivity(), View.OnClickListener, View.OnTouchListener,
    ExpressManager.ExpressEventListener,
    PremiumUserAdapter.ChatListListener,
    PkRequestDialogFragment.ChoiceDialogListener,
    LiveEventListener,
    RealtimeChatAdapter.ChatMessageListener,
    LiveBottomButtonLayout.OnBottomLayoutListener,
    LiveActionListener, ZegoListener,
    com.faceunity.nama.listener.a_2,
    GiftSendListener, ViewTreeObserver.OnGlobalLayoutListener,
    CoHostInviteDialogFragment.CoHostInviteListener,
    ZegoBaseFragment.onSomeEventListener,
    EventBusListener, LiveMessageListener, LiveStateListener,
    GiftDialogFragment.GiftDialogListener, JoinStatusListener,
    PkInviteOneMoreDialogFragment.PkInviteOneMoreListener,
    PkInviteDialogFragment.PkInviteListener, CoHostUserListAdapter.AudienceActionListener {

    companion object{
        /**
         * This is kept on the companion, so it outlives any one activity instance. It is reset to
         * 0 in onDestroy so a later host session does not start with a stale end time.
         */
        var currentPkEndTime : Long = 0;
    }

    lateinit var binding: ActivityHostLiveBinding
    private var audienceAdapter: AudienceAdapter? = null
    var giftControlY = 0f

    private var callDetailsModel: CallDetailsModel? = null
    private val realtimeChatList = mutableListOf<RealtimeChatModel>()
    private val audienceList = mutableListOf<RealtimeChatModel>()
    private val hashMapAudienceList = HashMap<String, RealtimeChatModel>()
    private var isNewInvite: Boolean = false
    private var isNewOneMoreInvite: Boolean = false
    private var newPKmodel: PkInviteModel? = null
    private var countDownTimerStart: Boolean = false
    private lateinit var chatChildEventListener : ChildEventListener
    private lateinit var callChildEventListener : ChildEventListener
    private lateinit var luckyChildEventListener : ChildEventListener
    var isPKManualEnd = false
    private lateinit var pkInviteChildEventListener : ChildEventListener
    private lateinit var subCoHostInviteChildEventListener : ChildEventListener
    lateinit var bottomChatDialogFragment: BottomChatDialogFragment
    var isPKHost1 = false
    var opponentUserDetail: LiveDetailModel.OpponentUserDetail? = null
    var lastInviteUser: String? = null
    private var newMessageCount = 0
    var isOneMoreAccept: Boolean? = null
    var isOneMoreAcccpt = false
    lateinit var pkReqDatabaseReference:DatabaseReference
    lateinit var pkReqValueEventListener: ValueEventListener
    private var isActivityStart = false
    private lateinit var pkInviteOneMoreDialog: PkInviteOneMoreDialogFragment
    lateinit var pkInviteDialogFragment: PkInviteDialogFragment
    lateinit var pkCloseFragment: PkCloseDialogFragment

    override fun onPrepare() {

    }

    override fun onRelease() {

    }

    override fun onPlanDialog() {

    }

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
            isMuted = true,
            isKickOut = false,
            available_coins = model.available_diamonds,
            earned_coins = model.purchased_diamonds,
            status = "status"
        )
    }

    override fun onProfileClick(model: CallDetailsModel) {

    }

    override fun onProfileClick(model: RealtimeChatModel) {
        showProfileLiveDialog(
            this,
             AllUserModeV1.UsersBean(model.user_id,model.name,model.image,null,model.level,null,null,null,null,model.user_type),
            isMuted = true,
            isKickOut = false,
            available_coins = model.available_diamonds,
            earned_coins = model.purchased_diamonds,
            status = "status"
        )

    }

    override fun onProfileDialogVideoCallClick() {

    }

    override fun onProfileDialogMuteClick(bean: AllUserModeV1.UsersBean, isMute: Boolean) {
        if(isMute){
            saveMutedUser(bean.user_id,bean.name)
            // A muted user still in the audience is told through chat code "103". Otherwise a push
            // notification is sent instead.
            if(hashMapAudienceList.containsKey(bean.user_id)) {
                insertHostRealtimeChatFirebase(bean.user_id, bean.name, "103", "", "", isLive)
            }else{
                val notification = makeJsonForNotification(bean.name, resources.getString(R.string.muted_by_host),"mute")
                (applicationContext as MilkyApplication).notificationSender.sendNotification(notification, this@ZegoHostLiveActivity_BackUp)
            }
        }else{
            // Unmute posts chat code "104" at once, while UserUnmuteTask runs off the main thread.
            insertHostRealtimeChatFirebase(bean.user_id,bean.name,"104","","",isLive)
            AsyncTask.execute(UserUnmuteTask(this,bean))
        }

    }
    override fun onProfileDialogLevelClick(bean: AllUserModeV1.UsersBean) {
    }

    override fun onProfileDialogViewProfileClick(bean: AllUserModeV1.UsersBean) {
    }

    override fun onProfileDialogKickOutClick(bean: AllUserModeV1.UsersBean) {
        // Kick-out code "7" is posted to chat before the user is dropped from the local audience
        // list.
        insertHostRealtimeChatFirebase(bean.user_id,"","7","","",isLive)
        // The map lookup has to happen before the map entry is removed, because the list entry is
        // found through the map. If the id is not in the map, get returns null and the list is
        // left unchanged.
        if(audienceList.size >0){
            audienceList.remove(hashMapAudienceList.get(bean.user_id))
            hashMapAudienceList.remove(bean.user_id)
        }
        // This requires audienceAdapter to be set; the `!!` throws if it is null.
        audienceAdapter!!.notifyDataSetChanged()
        // With no audience left, the empty-state layout replaces the participant list.
        if(audienceList.size == 0){
            binding.lnrNoParticipentFound.visibility = View.VISIBLE
            binding.participantLayout.lnrParticipentFound.visibility = View.GONE
        }
        binding.participantLayout.tvPartpCount.setText(resources.getString(R.string.audience_count,audienceList.size.toString()))
        binding.tvParticipantCount.setText(""+ audienceList.size)
    }

    override fun onProfileDialogFollowClick() {

    }

    /**
     * Every lateinit listener and dialog used below must have been assigned by now; reading an
     * unassigned one throws UninitializedPropertyAccessException.
     */
    public override fun onDestroy() {
        super.onDestroy()
        isActivityStart = false
        handler.removeCallbacks(runnable)
        binding.premiumUserLayout.rvPremiumUser.adapter = null
        binding.participantLayout.rvParticipant.adapter = null
        binding.rvCoHost.adapter = null
        AppConstants.HOST_LIVE_ACTIVE = false
        if (realtimeChatList.size > 0) {
            realtimeChatList.clear()
        }
        // Firebase listeners are detached here so no child events reach this instance after it is
        // destroyed.
        removeRealtimeChatCallLogChildListener(chatChildEventListener)
        removeRealtimeNofifyChildListener(luckyChildEventListener)
        EventBus.getDefault().unregister(this)
        AppConstants.LIVE_SESSION_CACHE.clear()
        removeObserve()
        removePkInviteListChildListener(pkInviteChildEventListener)
        removeSubCoHostInviteListChildListener(subCoHostInviteChildEventListener)
        stopPKServerTimer()
        // This clears the shared PK end time; the companion value would otherwise survive into the
        // next host session.
        currentPkEndTime = 0L
        ISPKVIEWING = false
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        var handled = false;
        // Only the DONE action is handled. Any other action returns false, so the system's default
        // handling applies.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // A blank message is never posted; the user gets a toast instead.
            if(TextUtils.isEmpty(liveMessageEditText.text)) {
                showShortToast("Empty Message are not sent")
            }else{
                insertHostRealtimeChatFirebase(prefsHelper.getString("user_id"), prefsHelper.getString("name"),"1", liveMessageEditText.text.toString(),"",isLive)
                liveMessageEditText.setText("")
            }
            // The keyboard is hidden whether or not the message was sent.
            inputMethodManager.hideSoftInputFromWindow(liveMessageEditText.getWindowToken(), 0)
            handled = true;
        }
        return handled;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusTrigger(model : EventBusMessage){
        when (model.title) {
            // Forced out of the live: leave the room and report the user as offline
            "Converted_Female_Host", "live_option_update", "blocked" -> {
                leaveRoom(null)
                AppConstants.LIVE_STATUS_ONLINE = false
                CommonUtils.OfflineStatusTask(prefsHelper.getStringOrDefault("user_id", ""), prefsHelper.getString("user_type"), UserStatus.OFFLINE.name.lowercase(Locale.getDefault())).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR)
            }

            "user_warning" -> {
                binding.warningPopup.visibility = View.VISIBLE
                binding.warningPopup.setContent(model.message1, model.message2, model.message3)
            }

            "block_list_topic" -> {
                // dismiss() is called only while the chat sheet is attached; this also requires
                // bottomChatDialogFragment to be assigned.
                if(bottomChatDialogFragment.isAdded){
                    bottomChatDialogFragment.dismiss()
                }
            }
        }

    }

    override fun onClickedReport(reason: String) {
        reportDialogFragment.dismiss()
        if("Other".equals(reason, true)){
            CommonUtils.openOtherReport(this,prefsHelper)
        }else{
            Toast.makeText(applicationContext, "Thank you for your report, we will deal with it as soon as possible", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onGiftDismiss() {

    }

    override fun onGiftsentSuccess(
        userId: String,
        userName: String,
        userImage: String,
        item: GiftModel.Tab.CategoryItem,
        quantity: Int,
        partyMembers: List<PartyMemberModel>
    ) {


    }

    fun onFpsChanged(fps: Double, bitmap: Double) {

    }

    /**
     * The gift control's y is read after the first layout pass, when it is known. The listener is
     * then removed so later layouts do not overwrite giftControlY.
     */
    override fun onGlobalLayout() {
        giftControlY = binding.giftControlLayout.y
        binding.giftControlLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    /**
     * The invite target and flags are stored before pkStartAPI, so they are already set when that
     * call's result is handled.
     */
    override fun onInviteClick(pkInviteModel: PkInviteModel, isNewOneMoreInvite : Boolean) {

        lastInviteUser = pkInviteModel.user_id
        if (pkInviteDialogFragment.isAdded) {
            pkInviteDialogFragment.dismiss()
        }
        isNewInvite = true
        this.isNewOneMoreInvite = isNewOneMoreInvite
        newPKmodel = pkInviteModel;
        liveViewModel.pkStartAPI(
            true,
            prefsHelper.getString("user_id"),
            prefsHelper.getString("user_type")
        )
    }

    /**
     * Rejecting first closes the one-more dialog if it is showing, then clears state both in the
     * request node and in the invite nodes.
     */
    override fun onInviteReject(isOneMore: Boolean, model: CallDetailsModel) {
        if (pkInviteOneMoreDialog.isAdded) {
            pkInviteOneMoreDialog.dismiss()
        }
        // The host's own PK request node is reset to "idle" before the inviter's entries are
        // removed from both the details and list nodes.
        insertRealtimePkReqFirebase(
            model.pk_id, prefsHelper.getString("user_id"), "", "false", "idle", true,
            false, prefsHelper.getString("user_type"), "", prefsHelper.getString("name"), "", prefsHelper.getString("profile_picture"), "", null
        )
        rejectPKInvite(AppConstants.ROOM_ID, "pk-invite-details", prefsHelper.getString("user_id"), model.invitelog_userid)
        rejectPKInvite(AppConstants.ROOM_ID, "pk-invite-list", prefsHelper.getString("user_id"), model.invitelog_userid)
    }

    /**
     * The global and local accept flags are set before the PK listener is attached for the
     * inviter.
     */
    override fun onInviteAccept(model: CallDetailsModel) {
        if (pkInviteOneMoreDialog.isAdded) {
            pkInviteOneMoreDialog.dismiss()
        }
        AppConstants.IS_PK_ONE_MORE_ACCEPTED = true
        isOneMoreAcccpt = true
        getFirebaseListenerPK(model.invitelog_userid, model)

    }

    override fun onDeclineCall(model: CallDetailsModel) {

    }

    override fun onJoinFailed() {

    }

    /**
     * The call is marked accepted before leaving. finish() only schedules teardown, so the rest of
     * this method still runs and starts the ongoing-call screen with the call model.
     */
    override fun onJoinSuccess(roomId: String) {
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
        startActivity(intent)
    }

    override fun onPublisherStateUpdate(streamId: String, state: ZegoPublisherState, errorCode: Int, extendedData: JSONObject) {

        // Only the PUBLISHING state is acted on; every other publisher state is ignored.
        if(state == ZegoPublisherState.PUBLISHING){
            Log.e("Check_Crash","onPublisherStateUpdate from $from")
            // A fresh start registers the live session and posts chat code "101". A restart skips
            // both and runs RestartLiveBackUpOnPublisherUpdate after 2000 ms instead.
            if("restart" != from){
                liveViewModel.startLive(getAndroidID(),prefsHelper.getString("name"),prefsHelper.getString("device_token"),prefsHelper.getString("gender"),prefsHelper.getString("language"),prefsHelper.getString("user_id"),prefsHelper.getString("user_type"), prefsHelper.getString(
                        "user_bio",
                    ),prefsHelper.getString("category"),prefsHelper.getString("location"),prefsHelper.getString("age"),prefsHelper.getString(
                        "profile_picture"),prefsHelper.getString("call_rate"),prefsHelper.getString("level"), AppConstants.STREAM_ID,prefsHelper.getStringOrDefault("followers","0"),prefsHelper.getStringOrDefault("following","0"),prefsHelper.getStringOrDefault("energy","0"))
                insertHostRealtimeChatFirebase(prefsHelper.getString("user_id"), prefsHelper.getString("name"),"101", "test","",isLive)
            }else{
                Handler(Looper.getMainLooper()).postDelayed(RestartLiveBackUpOnPublisherUpdate(this),2000)
            }

            // The call, PK-invite and sub co-host invite listeners are attached only once the
            // stream is publishing, on both the fresh and restart paths.
            addCallChildListener_V3(callChildEventListener)
            Log.e("Invite Listener", "Started")
            addPkInviteListChildListener(pkInviteChildEventListener)
            addSubCoHostInviteListChildListener(subCoHostInviteChildEventListener)
        }
    }

    override fun onOnlineCallJoinSuccess(callLogPojo: CallDetailsModel) {

    }

    override fun onLiveBottomLayoutShowMessageEditor() {

        binding.participantLayout.lnrParticipentFound.visibility = View.GONE
        binding.lnrNoParticipentFound.visibility = View.VISIBLE
        binding.relMessageBottom.visibility = View.VISIBLE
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

    override fun onPKCancelClick() {

        if(pkCloseFragment.isAdded) {
            pkCloseFragment.dismiss()
        }
        Toast.makeText(this, "PK host cancel click", Toast.LENGTH_SHORT).show()
    }

    override fun onPKCancelListener() {
        Toast.makeText(this, "Cancel PK clicked", Toast.LENGTH_SHORT).show()
        liveViewModel.pkEndAPI(prefsHelper.getString("user_id"), currentopponentHost_id, currentPK_id,
            prefsHelper.getString("user_type"), prefsHelper.getString("user_type"))
        // The listener is detached before the "idle" write below, so that write is never delivered
        // to this activity's own PK request listener.
        pkReqDatabaseReference.child(currentPK_id).removeEventListener(pkReqValueEventListener)
        insertRealtimePkReqFirebase(currentPK_id, "", "", "", "idle", false, true, "", "", "", "", "", "", null)
    }

    override fun onPKConfirmClick() {

        // A manual end is accepted only when isPKManualEnd is set; otherwise the host is told the
        // PK cannot end yet.
        if (isPKManualEnd) {
            stopPKServerTimer()
            // Report a draw; the PK initiator's id is always sent first
            if ("pk" == mode && ISPKVIEWING || isOneMoreAccept!!) {
                if (isPKHost1) {
                    liveViewModel.pkResultAPI(prefsHelper.getString("user_id"),currentopponentHost_id,currentPK_id,lastLeftCoins.toString(),lastRightCoins.toString(), "Draw","true",prefsHelper.getString("user_id"),"idle",prefsHelper.getString("user_type"),opponentUserDetail!!.user_type,1)
                } else {
                        liveViewModel.pkResultAPI(currentopponentHost_id,prefsHelper.getString("user_id"),currentPK_id,lastLeftCoins.toString(),lastRightCoins.toString(), "Draw","true",prefsHelper.getString("user_id"),"idle",opponentUserDetail!!.user_type,prefsHelper.getString("user_type"),1)
                }
            } else if ("pk" == mode && null != currentPK_id) {
                // A PK without an opponent reports "0" as the opponent, a blank result and
                // "false".
                liveViewModel.pkResultAPI(prefsHelper.getString("user_id"),"0",currentPK_id,lastLeftCoins.toString(),lastRightCoins.toString(), " ","false","","idle",prefsHelper.getString("user_type"),opponentUserDetail!!.user_type,1)
            }
            // Only a two-host PK resets the shared request node and the opponent's live detail,
            // then runs PkEndRunnable after 2000 ms.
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
        // The close dialog is dismissed on both the accepted and refused paths.
        if(pkCloseFragment.isAdded) {
            pkCloseFragment.dismiss()
        }
    }

    public override fun onPause() {
        super.onPause()
        isActivityStart = false
        // The isRegistered check makes this safe to reach more than once while the activity is
        // paused.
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
                // The cursor goes after "@", the name and the trailing space. For example, "ann"
                // becomes "@ann " (5 chars), so the selection is at 3 + 2 = 5, the end of the
                // text.
                liveMessageEditText.setSelection(userName.length + 2)
                inputMethodManager.showSoftInput(liveMessageEditText, InputMethodManager.SHOW_IMPLICIT)
            }
        }

    }

    override fun onNewMessageClick() {
        // The counter is cleared before getNewMessage, so the badge is refreshed with 0.
        newMessageCount = 0
        getNewMessage(newMessageCount)
        binding.tvNewMessageCount.visibility = View.GONE
        binding.liveMessageRv.smoothScrollToPosition(realtimeChatList.size-1)
    }

    override fun onKickOut(model: RealtimeChatModel) {
        // Only users present in the audience map are kicked; other ids are ignored.
        if(hashMapAudienceList.containsKey(model.user_id)){
            Log.e("Audience is in list",model.user_id)
            insertHostRealtimeChatFirebase(model.user_id,"","7","","",isLive)
            if(audienceList.size >0){
                audienceList.remove(hashMapAudienceList.get(model.user_id))
                hashMapAudienceList.remove(model.user_id)
            }
            audienceAdapter!!.notifyDataSetChanged()
            if(audienceList.size == 0){
                binding.lnrNoParticipentFound.visibility = View.GONE
                binding.participantLayout.lnrParticipentFound.visibility = View.GONE
            }
            binding.participantLayout.tvPartpCount.setText(resources.getString(R.string.audience_count,audienceList.size.toString()))
            binding.tvParticipantCount.setText(""+ audienceList.size)
        }
    }

    override fun onCoHostExit(model: InviteCoHostModel) {
        Log.e("Check_CoHost","onCoHostExit model "+ model.userID)
        // Co-host exit is posted as chat code "105" with the co-host's user id as the message
        // text.
        insertHostRealtimeChatFirebase(model.userID, "", "105", model.userID,"",isLive)
    }


}
