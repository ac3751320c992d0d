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
import com.milky.app.R
import com.evtaza.connectworld.AppConstants
import com.evtaza.connectworld.adapter.PkCoHostAdapter
import com.evtaza.connectworld.adapter.CoHostUserListAdapter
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
import com.evtaza.connectworld.gift.ui.GlobalWinNotifyManager
import com.evtaza.connectworld.gift.listner.GiftSendListener
import com.evtaza.connectworld.listener.EventBusListener
import com.evtaza.connectworld.listener.JoinStatusListener
import com.evtaza.connectworld.listener.LiveActionListener
import com.evtaza.connectworld.listener.LiveEventListener
import com.evtaza.connectworld.listener.LiveMessageListener
import com.evtaza.connectworld.listener.LiveStateListener
import com.evtaza.connectworld.live.LiveBottomButtonLayout
import com.evtaza.connectworld.model.AllUserModeV1.UsersBean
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
import java.util.HashMap

class ZegoHostLiveActivityNew : ZegoBaseActivity(), View.OnClickListener,
    View.OnTouchListener,
    ExpressManager.ExpressEventListener,
    PremiumUserAdapter.ChatListListener,
    CallRequestDialogFragment.CallRequestListener,
    EventBusListener,
    RealtimeChatAdapter.ChatMessageListener,
    LiveBottomButtonLayout.LiveBottomButtonListener,
    LiveActionListener,
    ZegoListener,
    com.faceunity.nama.listener.a_2,
    GiftSendListener, ViewTreeObserver.OnGlobalLayoutListener,
    CoHostInviteDialogFragment.CoHostInviteListener, ZegoBaseFragment.onSomeEventListener,
    LiveMessageListener,
    LiveStateListener,
    JoinStatusListener,
    PkRequestDialogFragment.ChoiceDialogListener,
    LiveEventListener, PkInviteOneMoreDialogFragment.PkInviteOneMoreListener,
    PkInviteDialogFragment.PkInviteListener, CoHostUserListAdapter.AudienceActionListener,
    PkCoHostAdapter.CallItemListener {

    companion object {
        val TAG: String = ZegoHostLiveActivityNew::class.java!!.simpleName
    }

    private var isPremium: Boolean = false
    lateinit var level: String
    private var isActivityStart = false
    lateinit var bottomChatDialogFragment: BottomChatDialogFragment
    var isInvited: Boolean = false
    lateinit var model: RealtimePKReqModel
    lateinit var pkInviteModelonemore: PkInviteModel
    lateinit var liveSinglePkMatchingFragment: LiveSinglePkMatchingFragment
    lateinit var pkCoHostObj: JSONObject
    private lateinit var coHostUserDialogFragment: CoHostUserDialogFragment
    lateinit var liveSinglePKFragment: PkRequestDialogFragment
    lateinit var pkInviteDialogFragment: PkInviteDialogFragment
    lateinit var pkCloseFragment: PkCloseDialogFragment
    lateinit var globalWinNotifyManager: GlobalWinNotifyManager
    lateinit var binding: ActivityHostLiveBinding
    private lateinit var rightHostPKCoHostAdapter: PkCoHostAdapter
    private lateinit var leftHostPKCoHostAdapter: PkCoHostAdapter
    private lateinit var coHostUserListAdapter: CoHostUserListAdapter
    lateinit var mainCoHostList: HashMap<String, String>
    lateinit var coHostUserModelList: HashMap<String, InviteCoHostModel>
    private lateinit var leftHostPKCoHostUserList: List<InviteCoHostModel>
    lateinit var opponentUserDetail: LiveDetailModel.OpponentUserDetail
    private lateinit var userBeanModel: UsersBean


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHostLiveBinding.inflate(layoutInflater)
        hideStatusBar(false)
        setContentView(binding.root)

        AppConstants.isInLive = true
        isLive = true
        isCallAtten = false
        userId = prefsHelper.getString("user_id")
        globalWinNotifyManager = GlobalWinNotifyManager()
        coHostUserDialogFragment = CoHostUserDialogFragment()

        // Stale state is wiped before anything else, so the cleanup below and init() start from a
        // blank slate.
        eraseData()
        // When the flag is set, this user's previous live, extra, user and PK/co-host invite nodes
        // are closed before a new session is set up.
        if (AppConstants.clearPreviousLive) {
            endLive(AppConstants.liveNodePath, prefsHelper.getString("user_id"), UserStatus.ONLINE.name, "", false)
            endLive(AppConstants.liveExtraNodePath, prefsHelper.getString("user_id"))
            endLive(AppConstants.liveUserNodePath, prefsHelper.getString("user_id"))

            endPKInvite(AppConstants.pkInviteNodePath, "pk-invite-details", prefsHelper.getString("user_id"))
            endPKInvite(AppConstants.pkInviteNodePath, "pk-invite-list", prefsHelper.getString("user_id"))
            endPKInvite(AppConstants.coHostInviteNodePath, "sub-cohost-invite-list", prefsHelper.getString("user_id"))
            endPKInvite(AppConstants.coHostInviteNodePath, "sub-cohost-invite-details", prefsHelper.getString("user_id"))
        }

        // isPremium stays false for the first 1000 ms after creation and is then switched on from
        // the main looper.
        Handler(Looper.getMainLooper()).postDelayed({ isPremium = true }, 1000)
        binding.singleLiveBottomLayout.setRole(2)
        binding.singleLiveBottomLayout.initView(this)
        binding.singleLiveBottomLayout.setLiveBottomButtonListener(this)
        giftDialogFragment = GiftDialogFragment(this)
        // Screen width minus an 8dp margin
        mScreenWidth = DpUtils.getScreenSize(this)[0] - DpUtils.dp2px(this, 8f)

        init()
        initUI()
        setListener()
        getFirebaseToken()
        getViewModelData()

    }

    override fun onClick(v: View) {
        // Holds at most one panel to hide, so the branches that close something share the single
        // hide step after the when.
        var goneView: View? = null
        when (v.id) {
            32 -> {
                // Only a truly empty field is rejected here, so text of spaces alone is still
                // sent; either way the keyboard is hidden afterwards.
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
            R.id.btn_onMore -> {
                // The button is disabled and relabelled before the invite goes out so repeated
                // taps cannot send more invites while one is pending. pkInviteModelonemore must
                // already be assigned or this throws.
                binding.livePkLayout.oneMoreButton.isEnabled = false
                binding.livePkLayout.oneMoreButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more_gray)
                binding.livePkLayout.oneMoreButton.text = "Inviting"
                onInviteClick(pkInviteModelonemore, true)
            }
            R.id.fixNow -> updateLive(true, binding.fixNowImage)
            R.id.liveEndImg -> {
                // The beauty panel is closed before back handling runs.
                updateBeautyView()
                onBackPressed()
            }
            R.id.live_bottom_btn_beauty -> {
                // The button's selected state tracks whether the beauty panel is open; a second
                // tap closes it through updateBeautyView().
                if (!binding.singleLiveBottomLayout.beautyButton.isSelected) {
                    binding.fuBeautyControl.visibility = View.VISIBLE
                    binding.fuBeautyControl.controlBinding.beautySeekBar.setIndicatorPopupEnabled(true)
                    binding.singleLiveBottomLayout.beautyButton.isSelected = true
                    binding.singleLiveBottomLayout.beautyButton.setTextColor(resources.getColor(R.color.lightBlue))
                } else {
                    updateBeautyView()
                }
            }
            R.id.live_bottom_btn_gift -> {
                setFirebaseEvent(prefsHelper.getString("user_id"), "event_gift_button")
                updateBeautyView()
                openGiftDialog()
            }
            R.id.live_coin_closeBtn -> {
                binding.singleLiveBottomLayout.coinButton.isSelected = false
                goneView = binding.coinLayout
            }
            R.id.live_incoming_closeBtn -> {
                binding.incomingLayout.showTxtLayout.visibility =
                    View.VISIBLE
                goneView = binding.incomingLayout.incomingContainer
            }
            R.id.live_showTxtConstraint -> {
                binding.incomingLayout.showTxtLayout.visibility =
                    View.GONE
                binding.incomingLayout.incomingContainer.visibility = View.VISIBLE
            }
            R.id.mVideoRightLayout -> {
                // Needs opponentUserDetail to be assigned first, because it is lateinit and is
                // read directly.
                showProfileLiveDialog(
                    this,
                    UsersBean(
                        opponentUserDetail.getUser_id(),
                        opponentUserDetail.getName(),
                        opponentUserDetail.getProfile_image(),
                        opponentUserDetail.getAge(),
                        opponentUserDetail.getLevel(),
                        opponentUserDetail.getDevice_token(),
                        opponentUserDetail.getCall_rate(),
                        opponentUserDetail.getLanguage(),
                        opponentUserDetail.getLocation(),
                        opponentUserDetail.getUser_type()
                    ),
                    false,
                    false,
                    opponentUserDetail.getEnergy(), opponentUserDetail.getEnergy(),
                    "status"
                )
            }
            R.id.memberConstraint -> {
                binding.memberLayout.visibility = View.GONE
                binding.audienceList.audienceContainer.visibility =
                    View.VISIBLE
            }
            // Unlike the raw-id send branch above, text is trimmed here, so a message of spaces
            // alone is refused with a field error.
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
                binding.iconLayout.visibility = View.VISIBLE

            } else {
                binding.onGoingChatEdit.error = "Please fill the field"
            }
            R.id.onGoingCoinBtn -> {
                if (binding.coinLayout.visibility == View.VISIBLE) {
                    goneView = binding.coinLayout
                } else {
                    binding.coinLayout.visibility = View.VISIBLE
                }
            }
            R.id.onLiveChat -> {
                // Every dialog here is shown only if it is not already added, the activity is
                // started and the state is not saved, since showing a DialogFragment after
                // onSaveInstanceState throws IllegalStateException.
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
            // PK needs user_type "2" and a level string other than "Lv0", "Lv1" or "Lv2". Any
            // other text, including "Lv10" or an unexpected format, passes. level is lateinit and
            // must be set before this click.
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

    override fun onChatUserItemClick(model: RealtimeChatModel, isReport: Boolean) {
        if (!isReport) {
            // Only entries of type "1" from other users open their profile. The user's own
            // messages, and messages of any other type, fall to the else branch.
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
                // The profile for this branch is built from the current user's stored prefs, not
                // from the clicked message.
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
                if (!liveUserProfileDialog.isAdded &&  isActivityStart) {
                    liveUserProfileDialog.setProfileData(
                        model,
                        userBeanModel, this
                    )
                    // The extra tag lookup keeps a second "LiveProfile" instance from being added
                    // while one is still in the fragment manager.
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

    override fun onFriendsPKClickListener() {
        // isInvited blocks a new PK request while an earlier one is still awaiting an answer.
        if (!isInvited) {
            if (!pkInviteDialogFragment.isAdded && isActivityStart) {
                // A fresh dialog is created on every open, so its listener and flags come only
                // from this call. isReinvite is false here, while the one-more button calls
                // onInviteClick with true.
                pkInviteDialogFragment = PkInviteDialogFragment()
                pkInviteDialogFragment.listener = this
                pkInviteDialogFragment.isReinvite = false
                pkInviteDialogFragment.inviteType = 0
                if (!supportFragmentManager.isStateSaved && !pkInviteDialogFragment.isVisible) {
                    pkInviteDialogFragment.show(supportFragmentManager, "Zegohost")
                }
            }
        } else {
            Toast.makeText(this, "Please, Waiting for previous request", Toast.LENGTH_SHORT)
                .show()
        }
    }

    override fun onRandomPKClickListener() {
        if (!isInvited) {
            // mode must be "pk" before matching starts, because onCoHostMute reads it to choose
            // between publishing under "pkHost" and "coHost".
            mode = "pk"
            // The PK choice dialog is closed first so it never stacks under the matching dialog.
            if (liveSinglePKFragment.isAdded) {
                liveSinglePKFragment.dismiss()
            }
            if (!liveSinglePkMatchingFragment.isAdded && isActivityStart) {
                liveSinglePkMatchingFragment.listener = this
                if (!supportFragmentManager.isStateSaved && !liveSinglePkMatchingFragment.isVisible) {
                    liveSinglePkMatchingFragment.show(supportFragmentManager, "ZegoHostLiveActivity")
                }
            }
            // Matching starts even when the matching dialog could not be shown, for example when
            // the state was saved.
            pkIntiate()
        } else {
            Toast.makeText(this, "Please, Waiting for previous request", Toast.LENGTH_SHORT)
                .show()
        }
    }

    override fun onCoHostMute(coHostModel: InviteCoHostModel, isMuted: Boolean) {
        // The map holds one JSON string per co-host user id, and an entry for coHostModel.userID
        // must exist.
        if (mainCoHostList.size > 0) {
            Log.d("Check_mute", "" + mainCoHostList[coHostModel.userID])

            val gameObject =
                JSON.parseObject(mainCoHostList[coHostModel.userID])
            // isMuted is the co-host's current state, so the stored values are flipped: true
            // writes "unmute"/"false" and false writes "mute"/"true".
            if (isMuted) {
                gameObject[AppConstants.audioStatusKey] = "unmute"
                gameObject[AppConstants.isMutedKey] = "false"
            } else {
                gameObject[AppConstants.audioStatusKey] = "mute"
                gameObject[AppConstants.isMutedKey] = "true"
            }
            // The edited object is serialised back into the map, so the full map is what gets
            // published.
            mainCoHostList[coHostModel.userID] = JSON.toJSONString(gameObject)
            Log.d("Check_mute", "" + mainCoHostList[coHostModel.userID])
            val userId = prefsHelper.getString("user_id")
            var key = "coHost"
            var valueObject: String
            // In PK mode the whole co-host map is nested as a JSON string under "coHost" inside
            // pkCoHostObj and published under "pkHost". Otherwise the map itself is published
            // under "coHost". Example: {"25":"{...}"} becomes {..., "coHost":"{\"25\":...}"}.
            if ("pk" == mode) {
                pkCoHostObj.put("coHost", JSON.toJSONString(mainCoHostList))
                valueObject = JSON.toJSONString(pkCoHostObj)
                key = "pkHost"
            } else {
                valueObject = JSON.toJSONString(mainCoHostList)
            }
            ExpressManager.Holder.INSTANCE.setRoomExtraInfo(
                userId, key, valueObject
            ) { result ->
                Log.d(TAG, "onRoomSetRoomExtraInfoResult: " + result)
                // Local lists and adapters change only after the room extra info call reports 0,
                // so the UI matches what was published.
                if (result == 0) {
                    // Keys in coHostUserModelList are the host id, then the co-host id, then
                    // coHostKeySuffix, for example "10" + "25" + suffix.
                    val s: String = prefsHelper.getString("user_id")
                        .toString() + coHostModel.userID + AppConstants.coHostKeySuffix
                    val pos: Int
                    val payload: String
                    if (coHostUserModelList.containsKey(s)) {
                        if (isMuted) {
                            coHostUserModelList[s]!!.audioStatus = "unmute"
                            pos = coHostUserListAdapter.getItemPosition(coHostUserModelList[s])
                            payload = "cohost_unmute"
                        } else {
                            coHostUserModelList[s]!!.audioStatus = "mute"
                            pos = coHostUserListAdapter.getItemPosition(coHostUserModelList[s])
                            payload = "cohost_mute"
                        }
                        // The same payload goes to all three adapters so each one rebinds only the
                        // audio state of that row.
                        coHostUserListAdapter.notifyItemChanged(pos, payload)
                        rightHostPKCoHostAdapter.notifyItemChanged(
                            rightHostPKCoHostAdapter.getPosition(coHostUserModelList[s]),
                            payload
                        )
                        leftHostPKCoHostAdapter.notifyItemChanged(
                            leftHostPKCoHostAdapter.getPosition(coHostUserModelList[s]),
                            payload
                        )
                    }
                }
            }
        }
    }

    override fun onCoHostProfile(coHostModel: InviteCoHostModel) {
        // Only one co-host profile dialog is shown at a time; the model and listener are set
        // before show so the dialog reads them when created.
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

    override fun onPKCoHostUserClick(coHostModel: InviteCoHostModel) {
        // Entries with an empty userID are ignored, and only co-hosts from the left host's list
        // open the profile, so clicks on the other side do nothing.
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

    override fun onProfileDialogLevelClick(
        bean: UsersBean, availableDiamonds: String, purchasedDiamonds: String,
    ) {
        if (!levelDialogFragment.isAdded && isActivityStart) {
            // A RealtimeChatModel is built from the profile bean so the level dialog gets the same
            // input type as onLevelClick.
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
}
