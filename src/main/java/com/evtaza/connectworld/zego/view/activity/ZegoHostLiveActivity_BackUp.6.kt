package com.evtaza.connectworld.zego.view.activity

import android.animation.Animator
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import com.airbnb.lottie.LottieAnimationView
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
import com.evtaza.connectworld.utils.SvgaLoader
import com.evtaza.connectworld.utils.TimeUtils
import com.evtaza.connectworld.zego.service.base.ZegoBaseActivity
import com.evtaza.connectworld.zego.service.base.ZegoBaseFragment
import com.evtaza.connectworld.zego.view.listener.ZegoListener
import com.evtaza.zegoexpress.ExpressManager
import org.json.JSONException
import org.json.JSONObject
import java.text.NumberFormat
import java.util.Locale

class ZegoHostLiveActivity_BackUp : ZegoBaseActivity(), ExpressManager.ExpressEventListener,
    PremiumUserAdapter.ChatListListener, GiftDialogFragment.CallRequestListener, EventBusListener,
    RealtimeChatAdapter.ChatMessageListener, LiveBottomButtonLayout.LiveBottomButtonListener,
    LiveActionListener, ZegoListener, com.faceunity.nama.listener.a_2, View.OnClickListener,
    GiftSendListener, ViewTreeObserver.OnGlobalLayoutListener, View.OnTouchListener,
    CoHostInviteDialogFragment.CoHostInviteListener,
    ZegoBaseFragment.onSomeEventListener, LiveMessageListener, LiveStateListener,
    JoinStatusListener, PkRequestDialogFragment.ChoiceDialogListener, LiveEventListener,
    PkInviteOneMoreDialogFragment.PkInviteOneMoreListener,
    PkInviteDialogFragment.PkInviteListener, CoHostUserListAdapter.AudienceActionListener {

    lateinit var binding: ActivityHostLiveBinding
    var globalWinNotifyManager: GlobalWinNotifyManager? = null
    private var realtimeChatAdapter: RealtimeChatAdapter? = null
    private var audienceAdapter: AudienceAdapter? = null
    private var isLuckyFirst: Boolean = false
    private var isChatFirst: Boolean = false
    private var chatChildEventListener: ChildEventListener? = null
    private var luckyChildEventListener: ChildEventListener? = null
    private var chatDatabaseReference: DatabaseReference? = null
    private var luckyDatabaseReference: DatabaseReference? = null
    private var subCoHostInviteChildEventListener: ChildEventListener? = null
    private var premiumUserAdapter: PremiumUserAdapter? = null
    private var newPKmodel: PkInviteModel? = null
    private val realtimeChatList: MutableList<RealtimeChatModel> = ArrayList()
    private val audienceList: MutableList<RealtimeChatModel> = ArrayList()
    private val hashMapAudienceList: HashMap<String, RealtimeChatModel> = HashMap()
    private var isPremium = false
    private val premiumList: MutableList<RealtimeChatModel> = ArrayList()
    var pkCurrentTime: Double = 0.0
    var callCurrentTime: Double = 0.0

    var pkReqValueEventListener: ValueEventListener? = null
    var pkReqDatabaseReference: DatabaseReference? = null
    private var callLogDatabaseReference_V3: DatabaseReference? = null
    private var callDatabaseReference_V3: DatabaseReference? = null
    private var isNewInvite = false
    private var isNewOneMoreInvite = false
    private var isArrowVisble = false
    private var newMessageCount=0


    /**
     * This only builds the listener; attaching it to a reference happens elsewhere.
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
                    // With utc_time set, "now" is the UTC clock minus
                    // AppConstants.serverTimeOffset; otherwise it is the device clock. For
                    // example, time 1000 gives result 19000, so the invite is handled only while
                    // now is below 19000.
                    if (result>(if (model.utc_time) TimeUtils.currentUtcMillis() - AppConstants.serverTimeOffset else System.currentTimeMillis())){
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
                    // This applies the same 18000 ms window as onChildAdded, so an invite edited
                    // inside the window reaches checkSubCoHost again.
                    if (result>(if (model.utc_time) TimeUtils.currentUtcMillis() - AppConstants.serverTimeOffset else System.currentTimeMillis())){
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
        val beans = prefsHelper.getString("beans").toDouble()
        // US grouping with the default fraction digits: 1234567.891 is shown as "1,234,567.891".
        val format: String = NumberFormat.getNumberInstance(Locale.US).format(beans.toDouble())
        binding.liveCoinTotalText.text = format
    }

    /**
     * The result has the shape {"to": device_token, "data": {user_name, type, chat_message,
     * user_id}}, and user_id is always the current user's.
     */
    private fun makeJsonForNotification(userName: String?, message: String?, type: String?): JSONObject {

        val data = JSONObject()
        try {
            // JSONObject.put with a null value removes the key, so a null userName, type or
            // message is simply left out of data.
            data.put("user_name", userName)
            data.put("type", type)
            data.put("chat_message", message)
            data.put("user_id", prefsHelper.getString("user_id"))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val jsonObject = JSONObject()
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
     * Looks for one PK request whose status is "waiting". If one is found, its key goes to
     * pkReqListener; otherwise the invite state is cleared and pkStartAPI is called with isStart
     * false.
     */
    private fun pkIntiate() {
        pkReqValueEventListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val isStart = false
                if (snapshot.value != null) {
                    var status: String? = null
                    // The key and status kept are those of the last child visited, and
                    // previousCurentPK_id follows currentPK_id.
                    for (child in snapshot.children) {
                        currentPK_id = child.key
                        previousCurentPK_id = currentPK_id
                        status = child.child("status").value!!.toString()
                        Log.e("Check_Pk", "pkIntiate currentPK_id $currentPK_id")
                        Log.e("Check_Pk", "pkIntiate status $status")
                    }
                    if (status!! == "waiting") {
                        pkReqDatabaseReference!!.orderByKey().limitToLast(1)
                            .removeEventListener(pkReqValueEventListener!!)
                        Log.e("Check_Pk", "pkIntiate currentPK_id $currentPK_id")
                        pkReqListener(currentPK_id)
                        return
                    }
                }
                // This is reached when the snapshot is empty or the status is not "waiting".
                isNewInvite = false
                isNewOneMoreInvite = false
                newPKmodel = null
                liveViewModel.pkStartAPI(isStart, prefsHelper.getString("user_id"),
                    prefsHelper.getString("user_type"))
            }

            override fun onCancelled(error: DatabaseError) {

            }
        }
        // A single-value listener fires once, and limitToFirst(1) means the loop below sees at
        // most one child.
        pkReqDatabaseReference!!.orderByChild("status").equalTo("waiting").limitToFirst(1)
            .addListenerForSingleValueEvent(pkReqValueEventListener!!)
    }

    /**
     * The SVGA hides itself when finished. Both progress bars restart from zero for the new PK
     * round.
     */
    private fun pkingView() {
        binding.pkLayout.pkStartSvga.callback = object : SVGACallback {
            override fun onFinished() {
                binding.pkLayout.pkStartSvga.visibility = View.GONE
            }

            override fun onPause() {

            }

            override fun onRepeat() {

            }

            override fun onStep(frame: Int, percentage: Double) {

            }
        }
        binding.pkLayout.pkStartSvga.visibility = View.VISIBLE
        commonMethods.playAssetSvga("pk_start_motion_pk.svga", binding.pkLayout.pkStartSvga)
        binding.pkLayout.leftPkProgress.reset()
        binding.pkLayout.rightPkProgress.reset()
        binding.pkLayout.pkCountdownSquare.setImageResource(R.mipmap.pk_countdown_pic_square)
        binding.pkLayout.pkCountdownLine.setImageResource(R.mipmap.pk_countdown_pic_line)
    }

    /**
     * The audience list is emptied each time this listener is rebuilt.
     */
    private fun realTimChatListener() {
        audienceList.clear()
        chatChildEventListener = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if (snapshot.exists()) {
                    // While isChatFirst is set, exactly one added child is dropped and the flag is
                    // cleared. Every later child is processed.
                    if (!isChatFirst) {
                        val value = snapshot.getValue(RealtimeChatModel::class.java)!!
                        // The defaults keep later checks such as level != "Lv0" and the diamond
                        // displays away from null.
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
                        // Types 4, 5, 6, 7, 8, 9, 101 and 104 never enter the chat list. Entry,
                        // leave and gift handling below runs separately from this block.
                        if (value.type != "4" && value.type != "5" && value.type != "6"
                            && value.type != "7" && value.type != "8"
                            && value.type != "9" && value.type != "101"
                            && value.type != "104") {
                            val mention = "@" + prefsHelper.getString("name")
                            // The current user's own messages are flagged as host messages.
                            if (prefsHelper.getString("user_id") == value.user_id) {
                                value.setHost(true)
                            }
                            if (value.type != "103" && value.type != "104"
                                && value.message.contains(mention)) {
                                value.setMentioned(true)
                            }
                            // Strip digits and enclosed/circled number characters from the message
                            value.message = value.message.replace(
                                Regex("\\p{N}|[\u2070-\u2079]|[\u2080-\u2089]|[\u2460-\u2468]|[\u2474-\u247c]|[\u2488-\u2491]|[\u24f5-\u24fe]|[\u2776-\u277f]|[\u24eb-\u24f4]|[\u2780-\u2789]|[\u278a-\u2793]|[\u24ff-\u2776]|[\u3220-\u3229]|[\u3251-\u3259]|[\u2469-\u2473]|[\u32b1-\u32be]|[\u2474-\u247d]|[\u2488-\u249b]|[\u24b6-\u24cf]|[\u24d0-\u24e9]"),
                                "")
                            // The item is appended before notifyItemInserted so that size - 1 is
                            // the new row's index.
                            realtimeChatList.add(value)
                            realtimeChatAdapter!!.notifyItemInserted(realtimeChatList.size - 1)
                            // For type "12", a later message from the same user_id replaces the
                            // earlier one in chatUserMap.
                            if (value.type == "12") {
                                AppConstants.chatUserMap.put(value.user_id, value)
                            }
                            // While isArrowVisble is set, the list does not auto-scroll and new
                            // messages are counted instead.
                            if (isArrowVisble) {
                                newMessageCount += 1
                                getNewMessage(newMessageCount)
                            } else {
                                binding.chatRecyclerView.smoothScrollToPosition(realtimeChatList.size - 1)
                            }
                        }
                        // Type "4" is shown as "Enter the Room" and type "5" as "Left the Room".
                        if (value.type == "4") {
                            // A premium row appears only for users above Lv0 and only when
                            // isPremium is set.
                            if (value.level != "Lv0" && isPremium) {
                                value.setAnimStarted(true)
                                premiumList.add(value)
                                premiumUserAdapter!!.notifyItemInserted(premiumList.size - 1)
                            }
                            // The entry text is only made visible outside picture-in-picture mode
                            // on API 26+. Its text is updated either way.
                            if (Build.VERSION.SDK_INT >= 26 && !isInPictureInPictureMode) {
                                binding.enterRoomText.visibility = View.VISIBLE
                            }
                            // enteredUserIds holds each user_id at most once.
                            if (!AppConstants.enteredUserIds.contains(value.user_id)) {
                                AppConstants.enteredUserIds.add(value.user_id)
                            }
                            binding.enterRoomText.text = value.name + " Enter the Room"
                            if (AppConstants.isAudienceListEnabled) {
                                // A repeat entry by the same user_id adds another list row, while
                                // the map keeps only the newest. A later leave removes only that
                                // newest row.
                                audienceList.add(value)
                                hashMapAudienceList[value.user_id] = value
                                audienceAdapter!!.notifyDataSetChanged()
                            }
                        } else if (value.type != "5") {
                            if (value.type == "2") {
                                binding.giftShowLayout.showGift(value.gift)
                                if (value.gift.animation) {
                                    binding.giftAnimationLayout.visibility = View.VISIBLE
                                    // The gift dialog is dismissed so the full-screen gift
                                    // animation is not covered.
                                    if (giftDialogFragment.isAdded) {
                                        giftDialogFragment.dismiss()
                                    }
                                    // The lottie and svga players run only when animation_file is
                                    // non-empty; for any other animationType, no player starts
                                    // here.
                                    if (value.gift.animationType == "lotty"
                                        && "" != value.gift.animation_file) {
                                        binding.lottieGiftView.visibility = View.VISIBLE
                                        binding.lottieGiftView.setAnimationFromUrl(value.gift.animation_file)
                                        val lottieView: LottieAnimationView = binding.lottieGiftView
                                        val endListener: Animator.AnimatorListener = object : Animator.AnimatorListener {
                                            override fun onAnimationCancel(animator: Animator) {

                                            }

                                            override fun onAnimationEnd(animator: Animator) {
                                                binding.giftAnimationLayout.visibility = View.GONE
                                                binding.lottieGiftView.visibility = View.GONE
                                                binding.lottieGiftView.g()
                                                binding.lottieGiftView.c()
                                            }

                                            override fun onAnimationRepeat(animator: Animator) {

                                            }

                                            override fun onAnimationStart(animator: Animator) {

                                            }
                                        }
                                        lottieView.e.c_3.b.add(endListener)
                                        binding.lottieGiftView.h()
                                    } else if (value.gift.animationType == "svga"
                                        && "" != value.gift.animation_file) {
                                        binding.svgaGiftView.visibility = View.VISIBLE
                                        SvgaLoader.loadFromUrl(value.gift.animation_file, binding.svgaGiftView)
                                        binding.svgaGiftView.callback = object : SVGACallback {
                                            override fun onFinished() {
                                                binding.svgaGiftView.visibility = View.GONE
                                                binding.giftAnimationLayout.visibility = View.GONE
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
                            binding.enterRoomText.visibility = View.VISIBLE
                            binding.enterRoomText.text = value.name + " Left the Room"
                            // The size check skips map and adapter work when no audience has been
                            // recorded.
                            if (AppConstants.isAudienceListEnabled && audienceList.size > 0) {
                                hashMapAudienceList[value.user_id]?.let { audienceList.remove(it) }
                                hashMapAudienceList.remove(value.user_id)
                                audienceAdapter!!.notifyDataSetChanged()
                            }
                        }
                        if (realtimeChatList != null) {
                            if (realtimeChatAdapter != null) {
                                // A full refresh runs after every processed child, on top of the
                                // per-item insert above.
                                realtimeChatAdapter!!.notifyDataSetChanged()
                            }
                            // The chat list is made fully opaque once any child has been
                            // processed.
                            binding.chatRecyclerView.alpha = 1.0f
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

    private fun realTimeLuckyNotifyLisitener() {
        luckyChildEventListener = object : ChildEventListener {
            override fun onCancelled(error: DatabaseError) {

            }

            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if (snapshot.exists()) {
                    // As with chat, while isLuckyFirst is set the first added child is skipped and
                    // the flag cleared.
                    if (!isLuckyFirst) {
                        val value = snapshot.getValue(GlobalWinGiftEntity::class.java)
                        if (value != null) {
                            value.isGo = false
                            // The lucky-win banner shows only when the current user is the sender.
                            // Every entry still goes to globalWinNotifyManager.
                            if (value.fromUsedrID.toString() == prefsHelper.getString("user_id")) {
                                val entity = LuckyWinEntity(value.fromUserPic, value.giftUrl,
                                    value.giftName, value.winEnergy.toString(), value.fromVLevel)
                                binding.giftShowLayout.showLuckyWin(entity)
                            }
                            globalWinNotifyManager!!.addNotify(value)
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
     * The query is built from callCurrentTime as it is when this runs: the caller's node, ordered
     * by call_time, limited to the last entry.
     */
    private fun removeCallChildListener_V3(listener: ChildEventListener) {
        val callDatabaseReference_V3 = this.callDatabaseReference_V3!!
        callDatabaseReference_V3.child(prefsHelper.getString("user_id")).limitToLast(1).orderByChild("call_time")
            .startAt(callCurrentTime).removeEventListener(listener)
    }

    private fun removeCallLogChildListener_V3(model: CallDetailsModel, listener: ChildEventListener) {
        callLogDatabaseReference_V3!!.child(prefsHelper.getString("user_id")).child(model.call_log_key)
            .removeEventListener(listener)
    }

    private fun removePkDetailChildListener(model: RealTimePKUserModel, listener: ChildEventListener) {
        pkInviteDetailDatabaseReference.child(prefsHelper.getString("user_id")).child(model.invitelog_userid)
            .removeEventListener(listener)
    }

    private fun removePkInviteListChildListener(listener: ChildEventListener) {
        val pkInviteDatabaseReference = this.pkInviteDatabaseReference
        // The query is built from pkCurrentTime as it is when this runs: the caller's node,
        // ordered by pk_time, limited to the last entry.
        pkInviteDatabaseReference.child(prefsHelper.getString("user_id")).limitToLast(1).orderByChild("pk_time")
            .startAt(pkCurrentTime).removeEventListener(listener)
    }

    private fun removePkInviteStateListener(listener: ValueEventListener, model: PkInviteModel) {
        // The path is model.user_id first and then the current user's id, the reverse of the other
        // PK paths here.
        demoDetailDatabaseReference.child(model.user_id).child(prefsHelper.getString("user_id"))
            .removeEventListener(listener)
    }

    private fun removeRealtimeChatCallLogChildListener(listener: ChildEventListener) {
        chatDatabaseReference!!.removeEventListener(listener)
    }

    private fun removeRealtimeNofifyChildListener(listener: ChildEventListener) {
        luckyDatabaseReference!!.removeEventListener(listener)
    }

    private fun removeSubCoHostDetailChildListener(model: CallDetailsModel, listener: ChildEventListener) {
        subInviteDetailDatabaseReference.child(prefsHelper.getString("user_id")).child(model.invitelog_userid)
            .removeEventListener(listener)
    }
}
