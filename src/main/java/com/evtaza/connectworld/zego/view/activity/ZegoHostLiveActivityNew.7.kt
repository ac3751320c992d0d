package com.evtaza.connectworld.zego.view.activity

import android.animation.Animator
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.milky.app.R
import com.opensource.svgaplayer.SVGACallback
import com.evtaza.connectworld.AppConstants
import com.evtaza.connectworld.adapter.AudienceAdapter
import com.evtaza.connectworld.adapter.CoHostUserListAdapter
import com.evtaza.connectworld.adapter.PkCoHostAdapter
import com.evtaza.connectworld.adapter.PremiumUserAdapter
import com.evtaza.connectworld.adapter.RealtimeChatAdapter
import com.evtaza.connectworld.databinding.ActivityHostLiveBinding
import com.evtaza.connectworld.dialogfragment.CoHostInviteDialogFragment
import com.evtaza.connectworld.dialogfragment.GiftDialogFragment
import com.evtaza.connectworld.dialogfragment.PkInviteDialogFragment
import com.evtaza.connectworld.dialogfragment.PkInviteOneMoreDialogFragment
import com.evtaza.connectworld.dialogfragment.PkRequestDialogFragment
import com.evtaza.connectworld.gift.listner.GiftSendListener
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
import com.evtaza.connectworld.model.CallDetailsModel
import com.evtaza.connectworld.model.PkInviteModel
import com.evtaza.connectworld.model.RealTimeCoHostUserModel
import com.evtaza.connectworld.model.RealTimePKUserModel
import com.evtaza.connectworld.model.RealtimeChatModel
import com.evtaza.connectworld.utils.CommonMethods
import com.evtaza.connectworld.utils.TimeUtils
import com.evtaza.connectworld.zego.service.base.ZegoBaseActivity
import com.evtaza.connectworld.zego.service.base.ZegoBaseFragment
import com.evtaza.connectworld.zego.view.listener.ZegoListener
import com.evtaza.zegoexpress.ExpressManager
import java.text.NumberFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

class ZegoHostLiveActivityNew : ZegoBaseActivity(), View.OnClickListener, View.OnTouchListener,
    ExpressManager.ExpressEventListener, PremiumUserAdapter.ChatListListener,
    GiftDialogFragment.CallRequestListener, EventBusListener,
    RealtimeChatAdapter.ChatMessageListener,
    LiveBottomButtonLayout.LiveBottomButtonListener, LiveActionListener, ZegoListener,
    com.faceunity.nama.listener.a_2, GiftSendListener,
    ViewTreeObserver.OnGlobalLayoutListener,
    CoHostInviteDialogFragment.CoHostInviteListener,
    ZegoBaseFragment.onSomeEventListener, LiveMessageListener,
    LiveStateListener, JoinStatusListener,
    PkRequestDialogFragment.ChoiceDialogListener,
    LiveEventListener, PkInviteOneMoreDialogFragment.PkInviteOneMoreListener,
    PkInviteDialogFragment.PkInviteListener,
    CoHostUserListAdapter.AudienceActionListener, PkCoHostAdapter.CallItemListener {
    lateinit var binding: ActivityHostLiveBinding
    private var realtimeChatAdapter: RealtimeChatAdapter? = null
    private var audienceAdapter: AudienceAdapter? = null
    private val realtimeChatList = ArrayList<RealtimeChatModel>()
    private val audienceList = ArrayList<RealtimeChatModel>()
    private val hashMapAudienceList = HashMap<String, RealtimeChatModel>()
    private var premiumUserAdapter: PremiumUserAdapter? = null
    private var isPremium: Boolean = false
    private val premiumList = ArrayList<RealtimeChatModel>()

    private lateinit var callDatabaseReference_V3: DatabaseReference
    private var callLogDatabaseReference_V3: DatabaseReference? = null
    lateinit var pkReqDatabaseReference: DatabaseReference

    private lateinit var chatDatabaseReference: DatabaseReference
    private lateinit var luckyDatabaseReference: DatabaseReference

    var callCurrentTime = 0.0
    var pkCurrentTime = 0.0

    private lateinit var chatChildEventListener: ChildEventListener
    private lateinit var subCoHostInviteChildEventListener: ChildEventListener
    lateinit var pkReqValueEventListener: ValueEventListener
    private var isNewInvite = false
    private var isNewOneMoreInvite = false
    private var newPKmodel: PkInviteModel? = null
    private lateinit var luckyChildEventListener: ChildEventListener
    private var isChatFirst = false
    private var isLuckyFirst = false
    private var isArrowVisble = false
    private var newMessageCount = 0
    lateinit var globalWinNotifyManager: GlobalWinNotifyManager

    private fun getSubCoHostListener() {
        subCoHostInviteChildEventListener = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if (snapshot.exists()) {
                    val model: RealTimeCoHostUserModel? =
                        snapshot.getValue<RealTimeCoHostUserModel>(RealTimeCoHostUserModel::class.java)
                    // Throws if the child cannot be mapped to RealTimeCoHostUserModel, which stops
                    // this callback before checkSubCoHost.
                    val callTime = model!!.time
                    // Example: an invite with time 1,000,000 ms gives result 1,018,000, so it is
                    // acted on only while the chosen clock reads below that.
                    val result = callTime + 18000
                    Log.e("Check_Cohost", "callTime $callTime")
                    Log.e("Check_Cohost", "result $result")
                    // The invite stays valid for 18 seconds after it was sent
                    if (result > if (model.utc_time) (TimeUtils.getUtcTimeMillis() - AppConstants.serverTimeOffset) else System.currentTimeMillis()) {
                        checkSubCoHost(model)
                    }
                }


            }

            // Runs the same 18000 ms check as onChildAdded, so one invite child can reach
            // checkSubCoHost both when added and when later changed.
            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                if (snapshot.exists()) {
                    val model: RealTimeCoHostUserModel? =
                        snapshot.getValue<RealTimeCoHostUserModel>(RealTimeCoHostUserModel::class.java)
                    val callTime = model!!.time
                    val result = callTime + 18000
                    Log.e("Check_Cohost", "callTime $callTime")
                    Log.e("Check_Cohost", "result $result")
                    // When utc_time is set, the UTC clock minus serverTimeOffset is used;
                    // otherwise the device clock is used. The stored time must be in the same
                    // clock as the one chosen.
                    if (result > if (model.utc_time) (TimeUtils.getUtcTimeMillis() - AppConstants.serverTimeOffset) else System.currentTimeMillis()) {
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


    private fun getViewModelData() {
        getStartLive()
        getRestartLive()
        getEndLive()
        getFixLive()
        getMergePKViewModelData()
        getServerTime()
        getStartPKResult()
    }


    private fun initUI() {
        binding.onLiveUserName.text = prefsHelper.getString("name")
        commonMethods.loadImage(this, binding.onLiveUserImage, prefsHelper.getString("profile_picture"))
        // Throws if "beans" is missing or not numeric.
        val beans: Double = prefsHelper.getString("beans")?.toDouble()!!
        // Example: 1234567.0 is shown as "1,234,567", because US grouping is used whatever the
        // device locale.
        val beans_formatted = NumberFormat.getNumberInstance(Locale.US).format(beans)
        binding.liveCoinTotalText.text = beans_formatted
    }


    /**
     * Builds {"to": device_token, "data": {user_name, type, chat_message, user_id}}. A
     * JSONException only skips the failing field, and the object is still returned.
     */
    private fun makeJsonForNotification(userName: String, chatMessage: String, type: String): JSONObject {
        val json = JSONObject()
        try {
            json.put("user_name", userName)
            json.put("type", type)
            json.put("chat_message", chatMessage)
            json.put("user_id", prefsHelper.getString("user_id"))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val notific = JSONObject()
        try {
            notific.put("to", device_token)
            notific.put("data", json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.e("notification ", notific.toString())
        return notific
    }


    private fun pkIntiate() {
        pkReqValueEventListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                var pltype = false
                if (snapshot.value != null) {
                    var status: String? = null
                    // The query is limited to one child, so this loop runs at most once and both
                    // PK id fields end up holding that child's key.
                    for (postSnapshot in snapshot.children) {
                        currentPK_id = postSnapshot.key
                        previousCurentPK_id = currentPK_id
                        // Throws if the waiting child has no status field.
                        status = postSnapshot.child("status").value!!.toString()
                        Log.e("Check_Pk", "pkIntiate currentPK_id $currentPK_id")
                        Log.e("Check_Pk", "pkIntiate status $status")
                    }
                    // A non-null snapshot value means at least one child was seen, so status has
                    // been set by the loop.
                    if (status!!.equals("waiting")) {
                        pkReqDatabaseReference.orderByKey().limitToLast(1).removeEventListener(pkReqValueEventListener)
                        Log.e("Check_Pk", "pkIntiate currentPK_id $currentPK_id")
                        // A waiting request is handed to pkReqListener and the method returns, so
                        // pkStartAPI is not called in that case.
                        pkReqListener(currentPK_id!!)
                        return
                    }
                }
                // Reached when no request is waiting. The pending invite state is cleared before
                // starting a new PK, and pltype is always false here.
                isNewInvite = false
                isNewOneMoreInvite = false
                newPKmodel = null
                liveViewModel.pkStartAPI(pltype, prefsHelper.getString("user_id"), prefsHelper.getString("user_type"))
            }

            override fun onCancelled(error: DatabaseError) {
            }

        }
        // This is a single-value read. The listener fires once and does not stay attached.
        pkReqDatabaseReference
            .orderByChild("status")
            .equalTo("waiting")
            .limitToFirst(1)
            .addListenerForSingleValueEvent(pkReqValueEventListener)
    }


    private fun pkingView() {
        // The callback is set before playback starts, so onFinished can hide the view again.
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
        commonMethods.playSvgaAsset("pk_start_motion_pk.svga", binding.livePkLayout.pkStartSvga)
        binding.livePkLayout.pkLeftView.c()
        binding.livePkLayout.pkRightView.c()
        binding.livePkLayout.pkCountdownSquare.setImageResource(R.mipmap.pk_countdown_pic_square)
        binding.livePkLayout.pkCountdownLine.setImageResource(R.mipmap.pk_countdown_pic_line)
    }


    private fun realTimChatListener() {
        audienceList.clear()
        chatChildEventListener = object : ChildEventListener {

            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if (snapshot.exists()) {
                    // The flag swallows exactly one onChildAdded and then clears itself, so every
                    // later child is processed; it must be set before the listener is attached for
                    // the skip to apply.
                    if (isChatFirst) {
                        isChatFirst = false
                    } else {
                        var chat: RealtimeChatModel =
                            (snapshot.getValue<RealtimeChatModel>(RealtimeChatModel::class.java))!!

                        // Missing level and diamond fields get defaults, so later checks such as
                        // the "Lv0" comparison never see null.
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
                        // Types 4 to 9, 101 and 104 are events rather than chat lines and are
                        // never appended to realtimeChatList. Every other type is shown in the
                        // chat.
                        if (!chat.type.equals("4") && !chat.type.equals("5") && !chat.type.equals("6") && !chat.type.equals(
                                "7"
                            ) && !chat.type.equals("8") && !chat.type.equals("9") && !chat.type.equals("101") && !chat.type.equals(
                                "104"
                            )
                        ) {
                            val mentioned = "@" + prefsHelper.getString("name")
                            // A message whose user_id equals the current user's is flagged as the
                            // host's own line.
                            if (prefsHelper.getString("user_id").equals(chat.user_id)) {
                                chat.isHost = true
                            }
                            if (!chat.type.equals("103") && !chat.type.equals("104")) {
                                // This is a plain case-sensitive substring test, so "@Ann" also
                                // matches inside "@Anna".
                                if (chat.getMessage().contains(mentioned)) {
                                    chat.isMentioned = true
                                }
                            }

                            // Strip digits and enclosed/circled number characters from the message
                            chat.setMessage(
                                chat.getMessage().replace(
                                    Regex("\\p{N}|[\u2070-\u2079]|[\u2080-\u2089]|[\u2460-\u2468]|[\u2474-\u247c]|[\u2488-\u2491]|[\u24f5-\u24fe]|[\u2776-\u277f]|[\u24eb-\u24f4]|[\u2780-\u2789]|[\u278a-\u2793]|[\u24ff-\u2776]|[\u3220-\u3229]|[\u3251-\u3259]|[\u2469-\u2473]|[\u32b1-\u32be]|[\u2474-\u247d]|[\u2488-\u249b]|[\u24b6-\u24cf]|[\u24d0-\u24e9]"),
                                    ""
                                )
                            )
                            realtimeChatList.add(chat)
                            realtimeChatAdapter!!.notifyItemInserted(realtimeChatList.size - 1)
                            // Only the latest type "12" message per user_id is kept in
                            // systemChatMap; a later one overwrites it.
                            if (chat.getType().equals("12")) {
                                AppConstants.systemChatMap.put(chat.user_id, chat)
                            }
                            // While the arrow is visible, the list is not auto-scrolled. New lines
                            // are counted instead, so the reader's position is kept.
                            if (isArrowVisble) {
                                newMessageCount += 1
                                getNewMessage(newMessageCount)
                            } else {
                                binding.chatRecycler.smoothScrollToPosition(realtimeChatList.size - 1)
                            }

                        }
                        // Type 4 is a join. A premium entry is added only when isPremium is set
                        // and the joiner's level is not "Lv0".
                        if (chat.type.equals("4")) {
                            if (!chat.level.equals("Lv0")) {
                                if (isPremium) {
                                    chat.isAnimStarted = true
                                    premiumList.add(chat)
                                    premiumUserAdapter!!.notifyItemInserted(premiumList.size - 1)
                                }
                            }
                            // On API 26 and up, the join banner is shown only outside
                            // picture-in-picture. On older versions this branch leaves its
                            // visibility unchanged.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (!isInPictureInPictureMode()) {
                                    binding.memberStatus.setVisibility(View.VISIBLE)
                                }
                            }

                            // The contains check keeps joinedUserIds free of duplicates for
                            // repeated joins.
                            if (!AppConstants.joinedUserIds.contains(chat.user_id)) {
                                AppConstants.joinedUserIds.add(chat.user_id)
                            }

                            binding.memberStatus.text = chat.name + " Enter the Room"
                            if (AppConstants.isAudienceListEnabled) {
                                audienceList.add(chat)
                                // The map keeps the latest entry per user_id, so a leave event can
                                // find the exact list item to remove.
                                hashMapAudienceList.put(chat.user_id, chat)
                                audienceAdapter!!.notifyDataSetChanged()
                            }

                        } else if (chat.type.equals("5")) {
                            // Unlike a join, a leave always makes the banner visible, even in
                            // picture-in-picture.
                            binding.memberStatus.setVisibility(View.VISIBLE)
                            binding.memberStatus.text = chat.name + " Left the Room"
                            if (AppConstants.isAudienceListEnabled) {
                                if (audienceList.size > 0) {
                                    // Removes the mapped object from the list, then drops its key.
                                    // A user with no map entry leaves the list unchanged.
                                    hashMapAudienceList.get(chat.user_id)?.let { audienceList.remove(it) }
                                    hashMapAudienceList.remove(chat.user_id)
                                    audienceAdapter!!.notifyDataSetChanged()
                                }

                            }
                        } else if (chat.type.equals("2")) {
                            // Every gift goes to giftControl. A full-screen animation plays only
                            // when getAnimation is true, and this throws if it is null.
                            binding.giftControl.addGift(chat.gift)
                            if (chat.gift.getAnimation()!!) {
                                binding.giftLayout.setVisibility(View.VISIBLE)
                                // The gift dialog is closed so it does not sit over the animation.
                                if (giftDialogFragment.isAdded) {
                                    giftDialogFragment.dismiss()
                                }
                                // The type must be exactly "lotty" or "svga" and the file must not
                                // be empty. Otherwise giftLayout is made visible with nothing
                                // played to hide it again.
                                if (chat.gift.getAnimationType().equals("lotty") && !"".equals(chat.gift.getAnimation_file())) {
                                    binding.liveGiftLottie.setVisibility(View.VISIBLE)
                                    binding.liveGiftLottie.setAnimationFromUrl(chat.gift.getAnimation_file())
                                    binding.liveGiftLottie.addAnimatorListener(object : Animator.AnimatorListener {
                                        override fun onAnimationStart(animation: Animator) {

                                        }

                                        // When the animation ends, the overlay and the player are
                                        // hidden.
                                        override fun onAnimationEnd(animation: Animator) {
                                            binding.giftLayout.setVisibility(View.GONE)
                                            binding.liveGiftLottie.setVisibility(View.GONE)
                                            binding.liveGiftLottie.g()
                                            binding.liveGiftLottie.c()
                                        }

                                        override fun onAnimationCancel(animation: Animator) {

                                        }

                                        override fun onAnimationRepeat(animation: Animator) {

                                        }
                                    })
                                    binding.liveGiftLottie.h()
                                } else if (chat.gift.getAnimationType().equals("svga") && !"".equals(chat.gift.getAnimation_file())) {
                                    binding.liveGiftSvga.setVisibility(View.VISIBLE)
                                    CommonMethods.loadSvgaFromUrl(chat.gift.getAnimation_file(), binding.liveGiftSvga)
                                    binding.liveGiftSvga.callback = object : SVGACallback {
                                        // When playback finishes, the SVGA player and the overlay
                                        // are hidden.
                                        override fun onFinished() {
                                            binding.liveGiftSvga.setVisibility(View.GONE)
                                            binding.giftLayout.setVisibility(View.GONE)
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
                        // This runs for every processed child, including event types that added no
                        // chat line.
                        if (realtimeChatList != null) {
                            if (realtimeChatAdapter != null) realtimeChatAdapter!!.notifyDataSetChanged()
                            binding.chatRecycler.setAlpha(1f)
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

    private fun realTimeLuckyNotifyLisitener() {
        luckyChildEventListener = object : ChildEventListener {

            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if (snapshot.exists()) {
                    // This uses the same one-shot skip as the chat listener, driven by
                    // isLuckyFirst.
                    if (isLuckyFirst) {
                        isLuckyFirst = false
                    } else {
                        val model = snapshot.getValue(GlobalWinGiftEntity::class.java)
                        if (model != null) {
                            // isGo is reset to false before the model is queued for notification.
                            model.isGo = false
                            // Only wins sent by the current user are added to giftControl, but
                            // every win is passed to globalWinNotifyManager.
                            if ((model.fromUsedrID).toString()
                                    .equals(prefsHelper!!.getString("user_id"))
                            ) {
                                val luckyWinEntity = LuckyWinEntity(
                                    model.fromUserPic, model.giftUrl,
                                    model.giftName, model.winEnergy.toString(), model.fromVLevel
                                )
                                binding.giftControl.addLuckyWin(luckyWinEntity)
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

    private fun removeCallChildListener_V3(inviteLogChildEventListener: ChildEventListener) {
        // A listener is only removed if this query has the same path, ordering, limit and start
        // value it was added with, so callCurrentTime must not change between attaching and
        // removing.
        callDatabaseReference_V3!!.child(prefsHelper!!.getString("user_id")!!).limitToFirst(1).orderByChild("call_time")
            .startAt(callCurrentTime).removeEventListener(inviteLogChildEventListener!!)
    }

    private fun removeCallLogChildListener_V3(model: CallDetailsModel, inviteLogChildEventListener: ChildEventListener) {
        // The listener must be removed from the same call_log_key child it was added to.
        callLogDatabaseReference_V3!!.child(prefsHelper!!.getString("user_id")!!).child(model!!.call_log_key!!)
            .removeEventListener(inviteLogChildEventListener!!)
    }

    private fun removePkDetailChildListener(
        model: RealTimePKUserModel,
        inviteLogChildEventListener: ChildEventListener
    ) {
        // Uses the invitelog_userid child under the current user, which must match the one used
        // when the listener was added.
        pkInviteDetailDatabaseReference!!.child(prefsHelper!!.getString("user_id")!!).child(model!!.invitelog_userid)
            .removeEventListener(inviteLogChildEventListener!!)
    }

    private fun removePkInviteListChildListener(inviteLogChildEventListener: ChildEventListener) {
        // The same rule applies here: pkCurrentTime must still hold the value used when the
        // listener was attached.
        pkInviteDatabaseReference!!.child(prefsHelper!!.getString("user_id")!!).limitToFirst(1).orderByChild("pk_time").startAt(pkCurrentTime)
            .removeEventListener(inviteLogChildEventListener!!)
    }

    private fun removePkInviteStateListener(inviteStateEventListener: ValueEventListener, model: PkInviteModel) {
        // The path is the inviter's user_id first, then the current user's id.
        demoDetailDatabaseReference!!.child(model.user_id).child(prefsHelper!!.getString("user_id")!!)
            .removeEventListener(inviteStateEventListener!!)
    }

    private fun removeSubCoHostDetailChildListener(
        call: CallDetailsModel,
        childEventListener: ChildEventListener
    ) {
        subInviteDetailDatabaseReference!!.child(prefsHelper!!.getString("user_id")!!).child(call.invitelog_userid)
            .removeEventListener(childEventListener)
    }

    private fun removeRealtimeChatCallLogChildListener(inviteLogChildEventListener: ChildEventListener) {
        chatDatabaseReference!!.removeEventListener(inviteLogChildEventListener!!)
    }

    private fun removeRealtimeNofifyChildListener(inviteLogChildEventListener: ChildEventListener) {
        luckyDatabaseReference!!.removeEventListener(inviteLogChildEventListener!!)
    }

}
