package com.evtaza.connectworld.zego.view.activity

import android.os.AsyncTask
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Toast
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.milky.app.R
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
import com.evtaza.connectworld.model.InviteCoHostModel
import com.evtaza.connectworld.model.LiveDetailModel
import com.evtaza.connectworld.model.PkInviteModel
import com.evtaza.connectworld.model.RealtimeChatModel
import com.evtaza.connectworld.model.RealtimePKReqModel
import com.evtaza.connectworld.roomdb.entitymodel.MutedUserEntity
import com.evtaza.connectworld.zego.service.base.ZegoBaseActivity
import com.evtaza.connectworld.zego.service.base.ZegoBaseFragment
import com.evtaza.connectworld.zego.view.listener.ZegoListener
import com.evtaza.zegoexpress.ExpressManager
import com.evtaza.zegoexpress.ZegoDeviceInfo
import im.zego.zegoexpress.constants.ZegoRoomStateChangedReason
import im.zego.zegoexpress.constants.ZegoUpdateType
import im.zego.zegoexpress.entity.ZegoStream
import im.zego.zegoexpress.entity.ZegoUser
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class ZegoHostLiveActivity_BackUp : ZegoBaseActivity(), View.OnClickListener, View.OnTouchListener,
    ExpressManager.ExpressEventListener, PremiumUserAdapter.ChatListListener,
    GiftDialogFragment.CallRequestListener, EventBusListener, RealtimeChatAdapter.ChatMessageListener,
    LiveBottomButtonLayout.LiveBottomButtonListener, LiveActionListener, ZegoListener,
    com.faceunity.nama.listener.a_2, GiftSendListener, ViewTreeObserver.OnGlobalLayoutListener,
    CoHostInviteDialogFragment.CoHostInviteListener, ZegoBaseFragment.onSomeEventListener, JoinStatusListener,
    LiveMessageListener, LiveStateListener, PkRequestDialogFragment.ChoiceDialogListener, LiveEventListener,
    PkInviteOneMoreDialogFragment.PkInviteOneMoreListener,
    PkInviteDialogFragment.PkInviteListener, CoHostUserListAdapter.AudienceActionListener {

    lateinit var binding: ActivityHostLiveBinding
    private lateinit var coHostUserListAdapter: CoHostUserListAdapter
    private val premiumList: MutableList<RealtimeChatModel> = ArrayList()
    var opponentUserDetail: LiveDetailModel.OpponentUserDetail? = null
    var isPKHost1 = false
    var isOneMoreAccept: Boolean? = null
    var isInvited = false
    private var isActivityStart = false
    lateinit var coHostUserModelList: HashMap<String, InviteCoHostModel>

    /**
     * Levels of 5 or more send the visible payload, and lower levels send the gone payload. Only
     * stream ids present in coHostUserModelList cause an update. That map is lateinit and must be
     * set before any level update arrives.
     */
    override fun onRemoteSoundLevelUpdate(soundLevels: HashMap<String, Float>) {
        soundLevels.forEach { (streamID, value) ->
            Log.e("Check_Sound", "onRemoteSoundLevelUpdate() key1 $streamID")
            when {
                value >= 5 -> {
                    Log.e("Check_Sound", " onRemoteSoundLevelUpdate() case ${coHostUserModelList.containsKey(streamID)}")
                    if (coHostUserModelList.containsKey(streamID)) {
                        val position = coHostUserListAdapter.findPosition(coHostUserModelList[streamID])
                        // The string payload lets the adapter rebind just the audio indicator
                        // instead of the whole row.
                        coHostUserListAdapter.notifyItemChanged(position, "isAudio_indication_visible")
                    }
                }
                else -> {
                    Log.e("Check_Sound", " onRemoteSoundLevelUpdate() case 2${coHostUserModelList.containsKey(streamID)}")
                    if (coHostUserModelList.containsKey(streamID)) {
                        val position = coHostUserListAdapter.findPosition(coHostUserModelList[streamID])
                        coHostUserListAdapter.notifyItemChanged(position, "isAudio_indication_gone")
                    }
                }
            }
        }
    }

    /**
     * The whole premium list is cleared, whatever position is given.
     */
    override fun onRemoveItem(position: Int) {
        premiumList.clear()
    }

    fun onRequestCall(realtimeChatModel: RealtimeChatModel) {
        val requestTool = realtimeChatModel.user_id
        insertHostRealtimeChatFirebase(requestTool, "", "8", "", "", isLive)
    }

    /**
     * EventBus throws if a subscriber registers twice, so both onStart and onResume check
     * isRegistered first.
     */
    override fun onResume() {
        super.onResume()
        isActivityStart = true
        if (!EventBus.getDefault().isRegistered(this@ZegoHostLiveActivity_BackUp)) {
            EventBus.getDefault().register(this@ZegoHostLiveActivity_BackUp)
        }
    }

    override fun onRoomStateChanged(roomId: String?, reason: ZegoRoomStateChangedReason?,
                                    errorCode: Int, extendedData: JSONObject?) {
        reason!!.value()
    }

    override fun onRoomStreamUpdate(roomId: String?, updateType: ZegoUpdateType?,
                                    streamList: ArrayList<ZegoStream>?, extendedData: JSONObject?) {
    }

    override fun onRoomTokenWillExpire(roomId: String?, remainingTimeInSecond: Int) { }

    override fun onRoomUserDeviceUpdate(deviceInfo: ZegoDeviceInfo, roomId: String?, userId: String?) { }

    override fun onRoomUserUpdate(roomId: String?, updateType: ZegoUpdateType?,
                                  userList: ArrayList<ZegoUser>) {
        if (updateType == ZegoUpdateType.ADD) {
            userList.forEachIndexed { index, _ -> }
        }
    }

    override fun onStart() {
        super.onStart()
        isActivityStart = true
        if (!EventBus.getDefault().isRegistered(this@ZegoHostLiveActivity_BackUp)) {
            EventBus.getDefault().register(this@ZegoHostLiveActivity_BackUp)
        }
    }

    /**
     * The subscription is dropped in onStop, which means events are not received while the
     * activity is not visible.
     */
    override fun onStop() {
        super.onStop()
        if (EventBus.getDefault().isRegistered(this@ZegoHostLiveActivity_BackUp)) {
            EventBus.getDefault().unregister(this@ZegoHostLiveActivity_BackUp)
        }
    }

    /**
     * This always returns false, so the touch still reaches the view. Touches on other views
     * return early and do not call updateBeautyView.
     */
    override fun onTouch(view: View, motionEvent: MotionEvent?): Boolean {
        when (view.id) {
            R.id.mainConstraint -> {
                inputMethodManager.hideSoftInputFromWindow(liveMessageEditLayout.windowToken, 0)
            }

            // Touching the video or chat area closes the audience chat panel and restores the
            // member views.
            R.id.bottomConstraint, R.id.chatRecycler, R.id.single_live_video_layout -> {
                if (binding.audienceList.chatPanel.visibility == View.VISIBLE) {
                    binding.memberLayout.visibility = View.VISIBLE
                    binding.memberCircle.visibility = View.VISIBLE
                    binding.audienceList.chatPanel.visibility = View.GONE
                }
            }

            else -> return false
        }
        updateBeautyView()
        return false
    }

    override fun onTrackStatusChanged(type: com.faceunity.core.enumeration.b_2?, status: Int) { }

    /**
     * The coin labels and animations run only for a side whose count went up. An equal or lower
     * value leaves them unchanged.
     */
    fun pkGiftRecieved(lastLeftCoins: Long, lastRightCoins: Long) {
        if (lastLeftCoins > this.lastLeftCoins) {
            binding.livePkLayout.leftCoinText.text = lastLeftCoins.toString()
            binding.livePkLayout.leftCoinAnimation.startAnimation()
        }
        if (lastRightCoins > this.lastRightCoins) {
            binding.livePkLayout.rightCoinText.text = lastRightCoins.toString()
            binding.livePkLayout.rightCoinAnimation.startAnimation()
        }
        // The bars change only on a reset to 0/0 or when either side's count rises. A smaller
        // count than the one already shown is ignored, so a late update cannot roll the bars back.
        if ((lastLeftCoins == 0L && lastRightCoins == 0L) || lastLeftCoins > this.lastLeftCoins
            || lastRightCoins > this.lastRightCoins
        ) {
            Log.e("Left coins ", lastLeftCoins.toString())
            Log.e("Right coins ", lastRightCoins.toString())
            this.lastLeftCoins = lastLeftCoins
            this.lastRightCoins = lastRightCoins
            val leftParams = binding.livePkLayout.leftProgress.layoutParams
            val rightParams = binding.livePkLayout.rightProgress.layoutParams
            // With both sides at zero the total would be zero, so the bars are split evenly
            // instead of divided by it.
            if (lastLeftCoins == 0L && lastRightCoins == 0L) {
                leftParams.width = (mScreenWidth * 0.5f).toInt()
                rightParams.width = (mScreenWidth * 0.5f).toInt()
                binding.livePkLayout.leftCoinText.text = "$lastLeftCoins"
                binding.livePkLayout.rightCoinText.text = "$lastRightCoins"
            } else {
                val totalCoins = lastLeftCoins + lastRightCoins
                // Each bar gets the screen-width share of its side's coins. With mScreenWidth
                // 1080, left 300 and right 100, the total is 400, so left is 810 px and right is
                // 270 px.
                var leftWidth = ((mScreenWidth.toFloat() * lastLeftCoins) / totalCoins).toInt()
                var rightWidth = ((mScreenWidth.toFloat() * lastRightCoins) / totalCoins).toInt()
                // A side with few coins is widened to the _19sdp minimum so its bar stays visible.
                // The other side takes the rest of the screen, so the two widths still add up to
                // mScreenWidth.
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
            binding.livePkLayout.leftProgress.layoutParams = leftParams
            binding.livePkLayout.rightProgress.layoutParams = rightParams
        }
    }

    var model: RealtimePKReqModel? = null
    lateinit var pkReqDatabaseReference: DatabaseReference
    var pkReqValueEventListener: ValueEventListener? = null

    /**
     * Only one request listener reference is held. The earlier one is removed before a new one
     * replaces it and is attached to the node for currentPK_id, which must not be null.
     */
    fun pkReqListener(currentPK_id: String?) {
        Log.e("Check_Pk", "pkReqListener currentPK_id $currentPK_id")
        if (pkReqValueEventListener != null) {
            pkReqDatabaseReference.child(currentPK_id!!)
                .removeEventListener(pkReqValueEventListener!!)
        }
        pkReqValueEventListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // An empty node means no request exists for this id yet. This host then writes one
                // as the creator, with invite "false" and status "waiting".
                if (snapshot.hasChildren()) {
                    val value = snapshot.getValue(RealtimePKReqModel::class.java)!!
                    Log.e("Check_Pk", "model.getInvite() ${value.invite}")
                    Log.e("Check_Pk", "snapshot key ${snapshot.key}")
                    Log.e("Check_Pk", "model getStatus ${value.status}")
                    Log.e("Check_Pk", "model Host1 ${value.host1}")
                    Log.e("Check_Pk", "model model.getResult() ${value.result}")

                    // A waiting record created by the other host is joined here with pkMergeAPI.
                    // The creator itself never calls merge from this branch.
                    if (value.invite != null && value.invite == "false"
                        && value.status == "waiting"
                    ) {
                        if (value.host1 != prefsHelper.getString("user_id")) {
                            liveViewModel.pkMergeAPI(prefsHelper.getString("user_id"),
                                currentPK_id, prefsHelper.getString("user_type"), value)
                        }
                    } else if (value.status != null && value.status == "accept") {
                        // For an accepted invite with no result yet, only the host that is not
                        // host1 calls merge.
                        if (value.invite != null && value.host1 != null
                            && value.invite == "true"
                            && value.host1 != prefsHelper.getString("user_id")
                            && value.result == null
                        ) {
                            liveViewModel.pkMergeAPI(prefsHelper.getString("user_id"),
                                currentPK_id, prefsHelper.getString("user_type"), value)
                        }
                        // Without a result the match is still running, so the model is kept and
                        // server time is requested.
                        if (value.result == null) {
                            model = value
                            liveViewModel.getServerTime()
                        } else {
                            // When the match is being restarted, the model and server time are
                            // loaded again even though a result already exists.
                            if (isRestartPk) {
                                model = value
                                liveViewModel.getServerTime()
                            }
                            binding.livePkLayout.resultView.visibility = View.VISIBLE
                            Log.e("model.getResult()", value.result)
                            // The result is either "Draw" or the winning host's user id. Any id
                            // other than this user's own shows the losing animation.
                            when {
                                value.result == "Draw" -> commonMethods.loadSvgaAnimation("pk_result_motion_draw.svga", binding.livePkLayout.resultView)
                                value.result == prefsHelper.getString("user_id") ->
                                    commonMethods.loadSvgaAnimation("pk_result_motion_left_win.svga", binding.livePkLayout.resultView)
                                else -> commonMethods.loadSvgaAnimation("pk_result_motion_left_lose.svga", binding.livePkLayout.resultView)
                            }
                        }
                    }
                } else {
                    insertRealtimePkReqFirebase(
                        currentPK_id,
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
        pkReqDatabaseReference.child(currentPK_id!!).addValueEventListener(pkReqValueEventListener!!)
    }

    /**
     * Only host1 decides the outcome. It writes "Draw", its own id or the opponent's id to the
     * request node. The server call is skipped when opponentUserDetail is null, but the node write
     * has already happened by then.
     */
    fun pkResult() {
        Log.e("PK Left and Right Coins", "${lastLeftCoins.toLong()} ${lastRightCoins.toLong()}")
        // The coins are compared as Long on both sides, so a tie reports "Draw".
        if (lastLeftCoins.toLong() == lastRightCoins.toLong()) {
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

    lateinit var pkInvitestatuslistener: ValueEventListener

    /**
     * This listens to the invite state for one invite. On "pk_accept" or "pk_missed" the listener
     * removes itself, so each outcome is handled once. Any other status is ignored.
     */
    fun pkstatuslistener(pkInviteModel: PkInviteModel, isOneMoreInvite: Boolean) {
        pkInvitestatuslistener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val status = snapshot.child("status").getValue(String::class.java)
                when (status) {
                    "pk_accept" -> {
                        isInvited = false
                        stopPkInviteTimer()
                        // The earlier PK id is kept before currentPK_id is overwritten with the id
                        // from the snapshot.
                        previousCurentPK_id = currentPK_id
                        currentPK_id = snapshot.child("pk_id").getValue(String::class.java)
                        Log.e("currentPK_id 5", currentPK_id)
                        removePkInviteStateListener(pkInvitestatuslistener, pkInviteModel)
                        // For a "one more" round, the button is locked as accepted and
                        // pkReqListener is not attached here. A first invite attaches it straight
                        // away.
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
                        // The accepted request is written with invite "true" and status "accept"
                        // under the new PK id. That is the state the request listener's accept
                        // branch looks for.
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
                        // After a missed "one more" invite, the button is enabled again so the
                        // host can retry.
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
     * AsyncTask.execute runs the save on a background executor instead of the main thread.
     */
    fun saveMutedUser(muteUserId: String, muteUserName: String) {
        val mutedUserEntity = MutedUserEntity(muteUserId, muteUserName)
        AsyncTask.execute(MutedUserSaveTask(this@ZegoHostLiveActivity_BackUp, mutedUserEntity))
    }
}
