package com.evtaza.connectworld.zego.view.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.milky.app.R
import com.evtaza.connectworld.AppConstants
import com.evtaza.connectworld.adapter.CoHostUserListAdapter
import com.evtaza.connectworld.adapter.PremiumUserAdapter
import com.evtaza.connectworld.adapter.RealtimeChatAdapter
import com.evtaza.connectworld.databinding.ActivityHostLiveBinding
import com.evtaza.connectworld.dialogfragment.BottomChatDialogFragment
import com.evtaza.connectworld.dialogfragment.CoHostInviteDialogFragment
import com.evtaza.connectworld.dialogfragment.CoHostUserDialogFragment
import com.evtaza.connectworld.dialogfragment.GiftDialogFragment
import com.evtaza.connectworld.dialogfragment.LiveSinglePkMatchingFragment
import com.evtaza.connectworld.dialogfragment.PkCloseDialogFragment
import com.evtaza.connectworld.dialogfragment.PkInviteDialogFragment
import com.evtaza.connectworld.dialogfragment.PkInviteOneMoreDialogFragment
import com.evtaza.connectworld.dialogfragment.PkRequestDialogFragment
import com.evtaza.connectworld.listener.EventBusListener
import com.evtaza.connectworld.listener.JoinStatusListener
import com.evtaza.connectworld.listener.LiveActionListener
import com.evtaza.connectworld.listener.LiveEventListener
import com.evtaza.connectworld.listener.LiveMessageListener
import com.evtaza.connectworld.listener.LiveStateListener
import com.evtaza.connectworld.gift.fragment.GiftBottomDialogFragment
import com.evtaza.connectworld.gift.listner.GiftSendListener
import com.evtaza.connectworld.gift.ui.GlobalWinNotifyManager
import com.evtaza.connectworld.live.LiveBottomButtonLayout
import com.evtaza.connectworld.model.AllUserModeV1
import com.evtaza.connectworld.model.InviteCoHostModel
import com.evtaza.connectworld.model.LiveDetailModel
import com.evtaza.connectworld.model.PkInviteModel
import com.evtaza.connectworld.model.RealtimeChatModel
import com.evtaza.connectworld.model.RealtimePKReqModel
import com.evtaza.connectworld.enumclass.UserStatus
import com.evtaza.connectworld.utility.DpUtils
import com.evtaza.connectworld.zego.service.base.ZegoBaseActivity
import com.evtaza.connectworld.zego.service.base.ZegoBaseFragment
import com.evtaza.connectworld.zego.view.listener.ZegoListener
import com.evtaza.zegoexpress.ExpressManager
import im.zego.zegoexpress.entity.ZegoRoomExtraInfo

/**
 * Host side of a live room. It shows dialogs on click, sends chat, and keeps the co-host list in
 * step with the room extra info.
 */
open class ZegoHostLiveActivity_BackUp : ZegoBaseActivity(), View.OnClickListener, View.OnTouchListener, ExpressManager.ExpressEventListener, PremiumUserAdapter.ChatListListener, GiftDialogFragment.CallRequestListener, EventBusListener, RealtimeChatAdapter.ChatMessageListener, LiveBottomButtonLayout.LiveBottomButtonListener, LiveActionListener, ZegoListener, com.faceunity.nama.listener.a_2, GiftSendListener, ViewTreeObserver.OnGlobalLayoutListener, CoHostInviteDialogFragment.CoHostInviteListener, ZegoBaseFragment.onSomeEventListener, LiveMessageListener, LiveStateListener, JoinStatusListener, PkRequestDialogFragment.ChoiceDialogListener, LiveEventListener, PkInviteOneMoreDialogFragment.PkInviteOneMoreListener, PkInviteDialogFragment.PkInviteListener, CoHostUserListAdapter.AudienceActionListener {

    companion object {
        private val TAG: String = ZegoHostLiveActivity_BackUp::class.java.getSimpleName()
    }

    internal lateinit var binding: ActivityHostLiveBinding

    lateinit var bottomChatDialogFragment: BottomChatDialogFragment

    private lateinit var coHostUserDialogFragment: CoHostUserDialogFragment

    private lateinit var coHostUserListAdapter: CoHostUserListAdapter

    lateinit var globalWinNotifyManager: GlobalWinNotifyManager

    private var hostID: String? = null

    lateinit var liveSinglePKFragment: PkRequestDialogFragment

    lateinit var liveSinglePkMatchingFragment: LiveSinglePkMatchingFragment

    lateinit var model: RealtimePKReqModel

    lateinit var pkCloseFragment: PkCloseDialogFragment

    lateinit var pkInviteDialogFragment: PkInviteDialogFragment

    lateinit var pkInviteModelonemore: PkInviteModel

    private var isPremium: Boolean = false

    lateinit var opponentUserDetail: LiveDetailModel.OpponentUserDetail

    var isInvited: Boolean = false

    lateinit var level: String

    private var isActivityStart: Boolean = false

    /**
     * Co-host state is held three ways: user ID to JSON string as stored in room extra info,
     * stream ID to model for lookup, and a list in display order. Adds and deletes must keep all
     * three in step.
     */
    lateinit var mainCoHostList: HashMap<String, String>

    lateinit var coHostUserModelList: HashMap<String, InviteCoHostModel>

    private lateinit var coHostUserModelsList: MutableList<InviteCoHostModel>

    override fun onClick(view: View) {
        val id = view.getId()
        when {
            id == R.id.fixNow -> {
                updateLive(true, this.binding!!.fixNowLayout)
            }
            id == R.id.live_bottom_btn_beauty -> {
                if (!this.binding!!.liveBottomButtonLayout.liveBottomBtnBeauty.isSelected()) {
                    this.binding!!.beautyLayout.setVisibility(View.VISIBLE)
                    this.binding!!.beautyLayout.beautyPanel.beautySeekBar.setIndicatorPopupEnabled(true)
                    this.binding!!.liveBottomButtonLayout.liveBottomBtnBeauty.setSelected(true)
                    this.binding!!.liveBottomButtonLayout.liveBottomBtnBeauty.setTextColor(getResources().getColor(R.color.lightBlue))
                } else {
                    updateBeautyView()
                }
            }
            id == R.id.live_bottom_btn_gift -> {
                setFirebaseEvent(prefsHelper.getString("user_id"), "event_gift_button")
                updateBeautyView()
                openGiftDialog()
            }
            id == R.id.liveEndImg -> {
                updateBeautyView()
                onBackPressed()
            }
            id == R.id.onLiveChat -> {
                // Showing a dialog that is already added throws, so it is shown only when not
                // added, not visible and the activity has started.
                if (!this.bottomChatDialogFragment!!.isAdded() && this.isActivityStart && !this.getSupportFragmentManager().D && !this.bottomChatDialogFragment!!.isVisible()) {
                    this.bottomChatDialogFragment!!.show(this.getSupportFragmentManager(), BottomChatDialogFragment.FRAGMENT_TAG)
                }
            }
            id == R.id.pk_invite_iv -> {
                // Only user_type "2" at Lv3 or above may open PK. Level is matched as a string, so
                // "Lv3" passes and "Lv0" through "Lv2" are refused.
                if (this.prefsHelper.getString("user_type") != "2" || this.level == "Lv0" || this.level == "Lv1" || this.level == "Lv2") {
                    Toast.makeText(this, "You cannot open a PK room temporarily,because your level is lower than Lv3", 1).show()
                } else {
                    if (!this.liveSinglePKFragment!!.isAdded() && this.isActivityStart) {
                        this.liveSinglePKFragment!!.listener = this
                        if (!this.getSupportFragmentManager().D && !this.liveSinglePKFragment!!.isVisible()) {
                            this.liveSinglePKFragment!!.show(this.getSupportFragmentManager(), "ZegoHostLiveActivity")
                        }
                    }
                }
            }
            id == R.id.btn_onMore -> {
                // The button is disabled and grayed before the invite is sent, so repeated taps do
                // not send duplicate invites.
                this.binding!!.pkOneMoreLayout.btnOnMore.setEnabled(false)
                this.binding!!.pkOneMoreLayout.btnOnMore.setBackgroundResource(R.drawable.rounded_shape_pk_one_more_gray)
                this.binding!!.pkOneMoreLayout.btnOnMore.setText("Inviting")
                // Reuses the stored opponent model, with true marking this as a one-more invite.
                this.onInviteClick(this.pkInviteModelonemore, true)
            }
            id == R.id.live_coin_closeBtn -> {
                this.binding!!.liveBottomButtonLayout.liveBottomBtnCoin.setSelected(false)
                this.binding!!.coinLayout.setVisibility(View.GONE)
            }
            id == R.id.live_showTxtConstraint -> {
                this.binding!!.incomingLayout.liveShowTxtConstraint.setVisibility(View.GONE)
                this.binding!!.incomingLayout.liveIncomingContainer.setVisibility(View.VISIBLE)
            }
            id == R.id.live_incoming_closeBtn -> {
                this.binding!!.incomingLayout.liveShowTxtConstraint.setVisibility(View.VISIBLE)
                this.binding!!.incomingLayout.liveIncomingContainer.setVisibility(View.GONE)
            }
            id == R.id.onGoingChatSendBtn -> {
                // Whitespace-only text is rejected here. The send path below also posts the
                // untrimmed text.
                if (this.liveMessageEditText!!.getText().toString().trim().length > 0) {
                    this.insertHostRealtimeChatFirebase(this.prefsHelper.getString("user_id"), this.prefsHelper.getString("name"), "1", this.liveMessageEditText!!.getText().toString(), "", this.isLive)
                    this.liveMessageEditText!!.setText("")
                    this.binding!!.onGoingChatLayout.setVisibility(View.GONE)
                    this.binding!!.onGoingBottomLayout.setVisibility(View.VISIBLE)
                } else {
                    this.binding!!.onGoingChatInput.setError("Please fill the field")
                }
            }
            id == R.id.onGoingCoinBtn -> {
                // 0 is View.VISIBLE, so this toggles the coin panel.
                if (this.binding!!.coinLayout.getVisibility() == 0) {
                    this.binding!!.coinLayout.setVisibility(View.GONE)
                } else {
                    this.binding!!.coinLayout.setVisibility(View.VISIBLE)
                }
            }
            id == R.id.liveMessageSendBtn -> {
                // Only an empty field is rejected here; the text is sent as typed.
                if (TextUtils.isEmpty(this.liveMessageEditText!!.getText())) {
                    this.showShortToast("Empty Message are not sent")
                } else {
                    this.insertHostRealtimeChatFirebase(this.prefsHelper.getString("user_id"), this.prefsHelper.getString("name"), "1", this.liveMessageEditText!!.getText().toString(), "", this.isLive)
                    this.liveMessageEditText!!.setText("")
                }
                // The keyboard is hidden whether or not the message was sent.
                this.inputMethodManager!!.hideSoftInputFromWindow(this.liveMessageEditText!!.getWindowToken(), 0)
            }
            id == R.id.memberConstraint -> {
                this.binding!!.memberConstraint.setVisibility(View.GONE)
                this.binding!!.memberListLayout.memberListContainer.setVisibility(View.VISIBLE)
            }
            id == R.id.pkCloseConstraint -> {
                if (!this.pkCloseFragment!!.isAdded() && this.isActivityStart) {
                    this.pkCloseFragment!!.listener = this
                    if (!this.getSupportFragmentManager().D && !this.pkCloseFragment!!.isVisible()) {
                        this.pkCloseFragment!!.show(this.getSupportFragmentManager(), "zegohost")
                    }
                }
            }
            id == R.id.mVideoRightLayout -> showProfileLiveDialog(this, AllUserModeV1.UsersBean(this.opponentUserDetail!!.getUser_id(), this.opponentUserDetail!!.getName(), this.opponentUserDetail!!.getProfile_image(), this.opponentUserDetail!!.getAge(), this.opponentUserDetail!!.getLevel(), this.opponentUserDetail!!.getDevice_token(), this.opponentUserDetail!!.getCall_rate(), this.opponentUserDetail!!.getLanguage(), this.opponentUserDetail!!.getLocation(), this.opponentUserDetail!!.getUser_type()), false, false, this.opponentUserDetail!!.getEnergy(), this.opponentUserDetail!!.getEnergy(), "status")
        }
    }

    open override fun onCoHostMute(coHostModel: InviteCoHostModel, isMuted: Boolean) {
        // With no known co-hosts nothing is changed or sent.
        if (this.mainCoHostList!!.size > 0) {
            Log.e("Check_mute", "" + this.mainCoHostList!!.get(coHostModel.userID))
            var coHostInfo: JSONObject = JSON.parseObject(this.mainCoHostList!!.get(coHostModel.userID))
            // isMuted is the co-host's current state, so the stored state is flipped: a muted
            // co-host is written as "unmute" and KEY_HOST_MUTE "false".
            if (isMuted) {
                coHostInfo.put(AppConstants.KEY_AUDIO_STATUS, "unmute")
                coHostInfo.put(AppConstants.KEY_HOST_MUTE, "false")
            } else {
                coHostInfo.put(AppConstants.KEY_AUDIO_STATUS, "mute")
                coHostInfo.put(AppConstants.KEY_HOST_MUTE, "true")
            }
            // The whole map is re-serialized and sent under the "coHost" key. Each value stays a
            // JSON string, matching the shape parsed in onRoomExtraInfoUpdate.
            this.mainCoHostList!!.put(coHostModel.userID, JSON.toJSONString(coHostInfo))
            Log.e("Check_mute", "" + this.mainCoHostList!!.get(coHostModel.userID))
            ExpressManager.SingletonHolder.INSTANCE.setRoomExtraInfo(this.prefsHelper.getString("user_id"), "coHost", JSON.toJSONString(this.mainCoHostList)) { onRoomSetRoomExtraInfoResult ->
                Log.e(TAG, "onRoomSetRoomExtraInfoResult: " + onRoomSetRoomExtraInfoResult)
                // A result of 0 is the only case that updates the local model and list row. On any
                // other result the adapter keeps the old state, while mainCoHostList already holds
                // the new value.
                if (onRoomSetRoomExtraInfoResult == 0) {
                    // Same key format as in onRoomExtraInfoUpdate: host user_id + co-host user ID
                    // + STREAM_SUFFIX.
                    var stream: String = this.prefsHelper.getString("user_id") + coHostModel.userID + AppConstants.STREAM_SUFFIX
                    var adapter: CoHostUserListAdapter?
                    if (this.coHostUserModelList!!.containsKey(stream)) {
                        if (isMuted) {
                            this.coHostUserModelList!!.get(stream)!!.audioStatus = "unmute"
                            adapter = this.coHostUserListAdapter
                            adapter.notifyItemChanged(adapter.getItemPosition(this.coHostUserModelList!!.get(stream)), "cohost_unmute")
                        } else {
                            this.coHostUserModelList!!.get(stream)!!.audioStatus = "mute"
                            adapter = this.coHostUserListAdapter
                            adapter.notifyItemChanged(adapter.getItemPosition(this.coHostUserModelList!!.get(stream)), "cohost_mute")
                        }
                    }
                }
            }
        }
    }

    open override fun onCoHostProfile(coHostModel: InviteCoHostModel) {
        // Guarded because showing an already added fragment throws.
        if (!this.coHostUserDialogFragment!!.isAdded()) {
            this.coHostUserDialogFragment!!.coHostModel = coHostModel
            this.coHostUserDialogFragment!!.listener = this
            this.coHostUserDialogFragment!!.show(this.getSupportFragmentManager(), CoHostUserDialogFragment.FRAGMENT_TAG)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before setContentView and before any click handler reads it.
        this.binding = ActivityHostLiveBinding.inflate(this.getLayoutInflater())
        this.hideStatusBar(false)
        this.setContentView(this.binding!!.root)
        // Global flag read outside this activity to know a host live is running.
        AppConstants.isHostLive = true
        this.isLive = true
        this.isCallAtten = false
        this.userId = this.prefsHelper.getString("user_id")
        this.globalWinNotifyManager = GlobalWinNotifyManager()
        this.coHostUserDialogFragment = CoHostUserDialogFragment()
        // Stale records from an earlier live are cleared before listeners and view-model data
        // start, so old status, members and invites are not picked up.
        this.eraseData()
        if (AppConstants.shouldClearPreviousLive) {
            this.endLive(AppConstants.liveStatusRef, this.prefsHelper.getString("user_id"), UserStatus.ONLINE.name, "", false)
            this.endLive(AppConstants.liveDetailsRef, this.prefsHelper.getString("user_id"))
            this.endLive(AppConstants.liveMembersRef, this.prefsHelper.getString("user_id"))
            this.endPKInvite(AppConstants.pkInviteRef, "pk-invite-details", this.prefsHelper.getString("user_id"))
            this.endPKInvite(AppConstants.pkInviteRef, "pk-invite-list", this.prefsHelper.getString("user_id"))
            this.endPKInvite(AppConstants.coHostInviteRef, "sub-cohost-invite-list", this.prefsHelper.getString("user_id"))
            this.endPKInvite(AppConstants.coHostInviteRef, "sub-cohost-invite-details", this.prefsHelper.getString("user_id"))
        }
        // isPremium becomes true only after one second on the main thread; until then it reads
        // false.
        Handler(Looper.getMainLooper()).postDelayed({
            isPremium = true
        }, 1000L)
        this.binding!!.liveBottomButtonLayout.setRole(2)
        this.binding!!.liveBottomButtonLayout.bindActivity(this)
        this.binding!!.liveBottomButtonLayout.setLiveBottomButtonListener(this)
        this.giftDialogFragment = GiftBottomDialogFragment(this)
        // Screen width less an 8 dp margin. For example, on a 1080 px wide screen at density 3,
        // this gives 1080 - 24 = 1056.
        this.mScreenWidth = DpUtils.getScreenSize(this)[0] - DpUtils.dpToPx(this, 8.0f)
        this.init()
        this.initUI()
        this.setListener()
        this.getFirebaseToken()
        this.getViewModelData()
    }

    open override fun onFriendsPKClickListener() {
        // isInvited blocks a new PK invite while an earlier one is pending.
        if (!this.isInvited) {
            if (!this.pkInviteDialogFragment!!.isAdded() && this.isActivityStart) {
                // A fresh dialog is built each time, so the listener, invite mode and selected tab
                // are reset to defaults.
                this.pkInviteDialogFragment = PkInviteDialogFragment()
                this.pkInviteDialogFragment!!.listener = this
                this.pkInviteDialogFragment!!.isOneMoreInvite = false
                this.pkInviteDialogFragment!!.selectedPosition = 0
                if (!this.getSupportFragmentManager().D && !this.pkInviteDialogFragment!!.isVisible()) {
                    this.pkInviteDialogFragment!!.show(this.getSupportFragmentManager(), "Zegohost")
                }
            }
        } else {
            Toast.makeText(this, "Please, Waiting for previous request", 0).show()
        }
    }

    open override fun onLevelClick(chatModel: RealtimeChatModel) {
        if (!this.levelDialogFragment.isAdded() && this.isActivityStart) {
            this.levelDialogFragment!!.chatModel = chatModel
            this.levelDialogFragment!!.listener = this
            if (!this.getSupportFragmentManager().D && !this.levelDialogFragment.isVisible()) {
                this.levelDialogFragment.show(this.getSupportFragmentManager(), "Level")
            }
        }
    }

    open override fun onProfileDialogLevelClick(user: AllUserModeV1.UsersBean, available_diamonds: String?, purchased_diamonds: String?) {
        if (!this.levelDialogFragment!!.isAdded() && this.isActivityStart) {
            // The profile data is wrapped in a chat model so the level dialog can be reused from
            // the profile dialog.
            var chatModel: RealtimeChatModel = RealtimeChatModel()
            chatModel.setName(user.getName())
            chatModel.setLevel(user.getLevel())
            chatModel.setUser_type(user.getUser_type())
            chatModel.setUser_id(user.getUser_id())
            chatModel.setAvailable_diamonds(available_diamonds)
            chatModel.setPurchased_diamonds(purchased_diamonds)
            this.levelDialogFragment!!.chatModel = chatModel
            this.levelDialogFragment!!.listener = this
            if (!this.getSupportFragmentManager().D && !this.levelDialogFragment.isVisible()) {
                this.levelDialogFragment.show(this.getSupportFragmentManager(), "Level")
            }
        }
    }

    open override fun onProfileDialogReportClick() {
        if (!this.reportDialogFragment.isAdded() && this.isActivityStart) {
            this.reportDialogFragment.listener = this
            if (!this.getSupportFragmentManager().D && !this.reportDialogFragment.isVisible()) {
                this.reportDialogFragment.show(this.getSupportFragmentManager(), "Report")
            }
        }
    }

    open override fun onRandomPKClickListener() {
        if (!this.isInvited) {
            // Mode switches to "pk" and the request dialog closes before matching starts.
            // pkIntiate runs even when the matching dialog is not shown.
            this.mode = "pk"
            if (this.liveSinglePKFragment!!.isAdded()) {
                this.liveSinglePKFragment!!.dismiss()
            }
            if (!this.liveSinglePkMatchingFragment!!.isAdded() && this.isActivityStart) {
                this.liveSinglePkMatchingFragment!!.listener = this
                if (!this.getSupportFragmentManager().D && !this.liveSinglePkMatchingFragment!!.isVisible()) {
                    this.liveSinglePkMatchingFragment!!.show(this.getSupportFragmentManager(), "ZegoHostLiveActivity")
                }
            }
            this.pkIntiate()
        } else {
            Toast.makeText(this, "Please, Waiting for previous request", 0).show()
        }
    }

    open override fun onReportClick() {
        if (!this.reportDialogFragment.isAdded() && this.isActivityStart) {
            this.reportDialogFragment.listener = this
            if (!this.getSupportFragmentManager().D && !this.reportDialogFragment.isVisible()) {
                this.reportDialogFragment.show(this.getSupportFragmentManager(), "Report")
            }
        }
    }

    /**
     * Each extra-info value is a JSON object. Its "coHost" entry is itself a JSON string mapping a
     * co-host user ID to another JSON string, so it takes three parses to reach the per-co-host
     * fields.
     */
    open override fun onRoomExtraInfoUpdate(roomID: String, roomExtraInfoList: ArrayList<ZegoRoomExtraInfo>) {
        for (extraInfo: ZegoRoomExtraInfo in roomExtraInfoList) {
            var extraDataJson: JSONObject = JSON.parseObject(extraInfo.value)
            for (key: String in extraDataJson.keys) {
                if ("hostID" == key) {
                    this.hostID = extraDataJson.get(key) as String?
                } else if ("coHost" == key) {
                    var coHostJson: JSONObject = JSON.parseObject(extraDataJson.getString("coHost"))
                    @Suppress("UNCHECKED_CAST")
                    this.mainCoHostList = Gson().fromJson(coHostJson.toString(), HashMap::class.java) as HashMap<String, String>
                    // Iterate over a copy because the "delete" branch below removes entries from
                    // mainCoHostList inside this loop; removing from the map being iterated would
                    // throw ConcurrentModificationException.
                    var cohostListPref: HashMap<String, String> = HashMap<String, String>()
                    cohostListPref.putAll(this.mainCoHostList!!)
                    for (entry in cohostListPref.entries) {
                        var extraValue: JSONObject = JSON.parseObject(coHostJson.getString(entry.key.toString()))
                        Log.e("CustomComLog", "onRoomExtraInfoUpdate extraValue : " + extraValue)
                        val coHostID = extraValue.getString(AppConstants.KEY_COHOST_ID)
                        val coHostUserName = extraValue.getString(AppConstants.KEY_COHOST_NAME)
                        val coHostPic = extraValue.getString(AppConstants.KEY_COHOST_PIC)
                        val coHostStatus = extraValue.getString(AppConstants.KEY_COHOST_STATUS)
                        val stream = extraValue.getString(AppConstants.KEY_COHOST_STREAM)
                        Log.e("Check_CoHostData", "onRoomExtraInfoUpdate coHostID : " + coHostID + " coHostUserName : " + coHostUserName + " Status : " + coHostStatus + " hostId : " + this.hostuid)
                        // The lookup key is built from the local user_id, not from the received
                        // stream field, so it matches the key used in onCoHostMute. For example,
                        // "100" + "205" + STREAM_SUFFIX.
                        var streamId: String = this.prefsHelper.getString("user_id") + coHostID + AppConstants.STREAM_SUFFIX
                        if ("add" == coHostStatus) {
                            // The map check keeps a repeated "add" from inserting the same co-host
                            // twice. The list gives the adapter its order, and the map gives
                            // lookup by stream ID.
                            if (this.coHostUserModelList!!.get(streamId) == null) {
                                val coHostModel = InviteCoHostModel(coHostID, coHostUserName, coHostPic, stream)
                                this.coHostUserModelsList!!.add(coHostModel)
                                Log.e("Check_Sound", " stream " + streamId)
                                this.coHostUserModelList!!.put(streamId, coHostModel)
                            } else {
                                val updatedStatus = extraValue.getString(AppConstants.KEY_AUDIO_STATUS)
                                // "unmute" turns the local microphone on whoever the co-host is,
                                // while "mute" below turns it off only when the local user is that
                                // co-host.
                                if ("unmute" == updatedStatus) {
                                    this.coHostUserModelList!!.get(streamId)!!.audioStatus = "unmute"
                                    this.coHostUserModelList!!.get(streamId)!!.isHostMute = false
                                    ExpressManager.SingletonHolder.INSTANCE.enableMicrophone(true)
                                    this.coHostUserListAdapter.notifyItemChanged(this.coHostUserListAdapter.getItemPosition(this.coHostUserModelList!!.get(streamId)), "cohost_unmute")
                                } else if ("mute" == updatedStatus) {
                                    this.coHostUserModelList!!.get(streamId)!!.audioStatus = "mute"
                                    if (this.prefsHelper.getString("user_id") == coHostID) {
                                        ExpressManager.SingletonHolder.INSTANCE.enableMicrophone(false)
                                        // KEY_HOST_MUTE is kept as the string "true" or "false",
                                        // not a boolean.
                                        if ("true" == extraValue.getString(AppConstants.KEY_HOST_MUTE)) {
                                            this.coHostUserModelList!!.get(streamId)!!.isHostMute = true
                                        }
                                    }
                                    this.coHostUserListAdapter.notifyItemChanged(this.coHostUserListAdapter.getItemPosition(this.coHostUserModelList!!.get(streamId)), "cohost_mute")
                                }
                            }
                            // Runs for every "add", including updates to a known co-host, so the
                            // list refresh and stream playback repeat on each update.
                            this.setNotifyCoHostUser()
                            ExpressManager.SingletonHolder.INSTANCE.playCoHostStream(this.prefsHelper.getString("user_id"), null, this.prefsHelper.getString("user_id"), coHostID)
                        } else if ("delete" == coHostStatus) {
                            if (this.coHostUserModelList!!.get(streamId) != null) {
                                // Each collection is cleared separately, so a co-host missing from
                                // one of them does not stop removal from the others.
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
                            // The stream is stopped and the co-host leave runs even when this
                            // co-host was never added locally.
                            this.setNotifyCoHostUser()
                            ExpressManager.SingletonHolder.INSTANCE.stopCoHostStream(coHostID, this.prefsHelper.getString("user_id"))
                            this.leaveLiveAsCoHost(coHostID)
                        }
                        Log.e("Check_CoHostData", "onRoomExtraInfoUpdate coHostID : " + coHostID + " coHostUserName : " + coHostUserName + " Status : " + coHostStatus)
                    }
                }
            }
        }
    }

}
