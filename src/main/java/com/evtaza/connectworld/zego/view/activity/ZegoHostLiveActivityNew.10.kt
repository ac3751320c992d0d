package com.evtaza.connectworld.zego.view.activity

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.milky.app.R
import com.evtaza.connectworld.AppConstants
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
import com.evtaza.connectworld.listener.CallRequestListener
import com.evtaza.connectworld.listener.JoinStatusListener
import com.evtaza.connectworld.listener.LiveActionListener
import com.evtaza.connectworld.listener.LiveEventListener
import com.evtaza.connectworld.listener.LiveMessageListener
import com.evtaza.connectworld.listener.LiveStateListener
import com.evtaza.connectworld.live.LiveBottomButtonLayout
import com.evtaza.connectworld.model.AllUserModeV1
import com.evtaza.connectworld.model.InviteCoHostModel
import com.evtaza.connectworld.model.LiveDetailModel
import com.evtaza.connectworld.model.RealtimeChatModel
import com.evtaza.connectworld.model.RealtimePKReqModel
import com.evtaza.connectworld.zego.service.base.ZegoBaseActivity
import com.evtaza.connectworld.zego.service.base.ZegoBaseFragment
import com.evtaza.connectworld.zego.view.listener.ZegoListener
import com.evtaza.zegoexpress.ExpressManager
import com.evtaza.zegoexpress.ZegoDeviceInfo
import im.zego.zegoexpress.constants.ZegoPublisherState
import im.zego.zegoexpress.constants.ZegoRoomStateChangedReason
import im.zego.zegoexpress.constants.ZegoUpdateType
import im.zego.zegoexpress.entity.ZegoStream
import im.zego.zegoexpress.entity.ZegoUser
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class ZegoHostLiveActivityNew : ZegoBaseActivity(), View.OnClickListener, View.OnTouchListener,
    ExpressManager.ExpressEventListener,
    RealtimeChatAdapter.ChatListener,
    GiftDialogFragment.GiftDialogListener,
    CallRequestListener, PremiumUserAdapter.PremiumUserListener,
    LiveBottomButtonLayout.LiveBottomButtonListener,
    LiveActionListener,
    ZegoListener,
    com.faceunity.nama.listener.a_2,
    GiftSendListener,
    ViewTreeObserver.OnGlobalLayoutListener,
    CoHostInviteDialogFragment.CoHostInviteListener, ZegoBaseFragment.onSomeEventListener, LiveMessageListener,
    LiveStateListener, JoinStatusListener,
    PkRequestDialogFragment.ChoiceDialogListener, LiveEventListener,
    PkInviteOneMoreDialogFragment.PkInviteOneMoreListener, PkInviteDialogFragment.PkInviteListener,
    CoHostUserListAdapter.AudienceActionListener, PkCoHostAdapter.CallItemListener {

    internal lateinit var binding: ActivityHostLiveBinding
    private var callChildEventListener: ChildEventListener? = null
    private var pkInviteChildEventListener: ChildEventListener? = null
    private var subCoHostInviteChildEventListener: ChildEventListener? = null
    lateinit var pkReqDatabaseReference: DatabaseReference
    var pkReqValueEventListener: ValueEventListener? = null
    lateinit var coHostUserModelList: HashMap<String,InviteCoHostModel>
    private lateinit var coHostUserListAdapter: CoHostUserListAdapter
    private lateinit var leftHostPKCoHostAdapter: PkCoHostAdapter
    private lateinit var rightHostPKCoHostAdapter: PkCoHostAdapter
    var model: RealtimePKReqModel? = null
    private var isActivityStart = false
    var isPKHost1 = false
    var opponentUserDetail: LiveDetailModel.OpponentUserDetail? = null


    override fun onProfileDialogVideoCallClick() {

    }

    override fun onProfileDialogViewProfileClick(bean: AllUserModeV1.UsersBean?) {

    }
    /**
     * Only the PUBLISHING state is acted on.
     */
    override fun onPublisherStateUpdate(
        streamID: String?,
        state: ZegoPublisherState?,
        errorCode: Int,
        extendedData: JSONObject?
    ) {
        Log.e("Check_Alex", "streamID from $streamID")
        when (state) {
            ZegoPublisherState.PUBLISHING -> {
                Log.e("Check_Crash", "onPublisherStateUpdate from $from")
                // A fresh start registers the live session and posts the opening chat entry. A
                // restart does neither and instead resumes through RestartLiveRunnable after 2000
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
                        prefsHelper.getStringWithDefault("followers", "0"),
                        prefsHelper.getStringWithDefault("following", "0"),
                        prefsHelper.getStringWithDefault("energy", "0") 
                    )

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
                        RestartLiveRunnable(this),
                        2000
                    )

                }
                // These listeners are attached on both the fresh and the restart path. They must
                // be created before publishing starts, since `!!` throws on null.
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

    /**
     * Marks each co-host's audio indicator from the remote sound levels. The map keys must match
     * the keys of coHostUserModelList for a row to update.
     */
    override fun onRemoteSoundLevelUpdate(soundLevelMap: HashMap<String, Float>?) {
        // A null map throws here; a missing value for a key throws at the `!!` below.
        val iterator = soundLevelMap!!.entries.iterator()
        while (iterator.hasNext()) {
            val key = iterator.next().key
            val value = soundLevelMap[key]
            Log.e("Check_Sound", "onRemoteSoundLevelUpdate() key1 $key")
            // A level of 5 or more counts as speaking; anything lower hides the indicator.
            if (value!! >= 5f){
                Log.e("Check_Sound", " onRemoteSoundLevelUpdate() case ${coHostUserModelList.containsKey(key)}")
                if (coHostUserModelList.containsKey(key)) {
                    // The same co-host row is refreshed in all three adapters, so the indicator
                    // stays in step in the normal list and on both PK sides. The payload string
                    // lets each adapter do a partial rebind.
                    coHostUserListAdapter.run {
                        notifyItemChanged(
                            positionOf(coHostUserModelList[key]),
                            "isAudio_indication_visible"
                        )
                    }
                    rightHostPKCoHostAdapter.run {
                        notifyItemChanged(positionOf(coHostUserModelList[key]),"isAudio_indication_visible")
                    }
                    leftHostPKCoHostAdapter.run {
                        notifyItemChanged(positionOf(coHostUserModelList[key]),"isAudio_indication_visible")
                    }
                }
            }
            else{
                Log.e("Check_Sound", " onRemoteSoundLevelUpdate() case 2${coHostUserModelList.containsKey(key)}")
                if (coHostUserModelList.containsKey(key)) {
                    coHostUserListAdapter.run {
                        notifyItemChanged(positionOf(coHostUserModelList[key]), "isAudio_indication_gone")
                    }
                    rightHostPKCoHostAdapter.run {
                        notifyItemChanged(positionOf(coHostUserModelList[key]),"isAudio_indication_gone")
                    }
                    leftHostPKCoHostAdapter.run {
                        notifyItemChanged(positionOf(coHostUserModelList[key]),"isAudio_indication_gone")
                    }
                }
            }
        }
    }

    /**
     * Clears the whole premium list whatever the position is.
     */
    override fun onRemoveItem(position: Int) {
        premiumList.clear()
    }

    private val premiumList = ArrayList<RealtimeChatModel>()

    fun onRequestCall(obj: RealtimeChatModel) {
        insertHostRealtimeChatFirebase(
            obj.user_id,
            "",
           "8",
            "",
            "",
            isLive
        )
    }

    override fun onResume() {
        super.onResume()
        isActivityStart = true
        // Registration happens in both onStart and onResume. The isRegistered check stops a second
        // register call for the same subscriber.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    override fun onRoomStateChanged(
        roomID: String?,
        reason: ZegoRoomStateChangedReason?,
        errorCode: Int,
        extendedData: JSONObject?
    ) {
        // A null reason throws here.
        reason!!.value()
    }

    override fun onRoomStreamUpdate(
        roomID: String?,
        updateType: ZegoUpdateType?,
        streamList: java.util.ArrayList<ZegoStream>?,
        extendedData: JSONObject?
    ) {

    }

    override fun onRoomTokenWillExpire(roomID: String?, remainTimeInSecond: Int) {

    }

    override fun onRoomUserDeviceUpdate(
        updateType: ZegoDeviceInfo?,
        roomID: String?,
        userID: String?
    ) {

    }

    override fun onRoomUserUpdate(
        roomID: String?,
        updateType: ZegoUpdateType?,
        userInfoList: java.util.ArrayList<ZegoUser>?
    ) {
        // Users are only looked at on ADD; removals are ignored.
        if (updateType == ZegoUpdateType.ADD) {
            for (i in 0 until userInfoList!!.size) {
                val user = userInfoList[i]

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
        // Unregisters in onStop, so no events are received while the activity is stopped.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }

    /**
     * Always returns false so the touched view still gets the event. Views not listed return
     * before updateBeautyView.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        when (view!!.id) {
            R.id.bottomConstraint,
            R.id.single_live_video_layout,
            R.id.chatRecycler -> {
                // A tap outside the audience list closes it and brings back the member views it
                // had replaced.
                if (binding.audienceList.clAudienceList.visibility == View.VISIBLE) {
                    binding.memberLayout.visibility = View.VISIBLE
                    binding.memberCircle.visibility = View.VISIBLE
                    binding.audienceList.clAudienceList.visibility = View.GONE
                }
            }
            R.id.mainConstraint -> {
                // Hides the keyboard when the main area is tapped.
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


    override fun onTrackStatusChanged(trackType: com.faceunity.core.enumeration.b_2?, status: Int) {

    }

    /**
     * Resizes the two PK progress bars so their widths split mScreenWidth in proportion to each
     * side's coins. For example, with a width of 1080, 300 left coins and 100 right coins, the
     * bars are 810 and 270 wide.
     */
    fun pkGiftRecieved(leftCoins : Long , rightCoins : Long){

        if (leftCoins > lastLeftCoins){
            binding.livePkLayout.leftCoinText.text = leftCoins.toString()
            binding.livePkLayout.leftCoinSvga.startAnimation()
        }
        if (rightCoins > lastRightCoins){
            binding.livePkLayout.rightCoinText.text = rightCoins.toString()
            binding.livePkLayout.rightCoinSvga.startAnimation()
        }
        // Redraws only when a side has gone up, or on the both-zero reset. An equal or lower
        // total, such as a repeated event, leaves the bars and lastLeftCoins/lastRightCoins as
        // they are.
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

            // Both at zero would divide by a zero total, so the bars are set to half the screen
            // each instead.
            if (leftCoins == 0L && rightCoins == 0L){
                leftLayoutParams.width = (mScreenWidth.times(0.5f)).toInt()
                rightLayoutParams.width = (mScreenWidth.times(0.5f)).toInt()
                binding.livePkLayout.leftCoinText.text = leftCoins.toString()
                binding.livePkLayout.rightCoinText.text = rightCoins.toString()
            }
            else{
                val total =  (leftCoins + rightCoins).toFloat()
                var leftWidth = ((mScreenWidth.toFloat().times(leftCoins)).div(total)).toInt()
                var rightWidth = ((mScreenWidth.toFloat().times(rightCoins)) .div(total)).toInt()
                // Keeps a losing side at least _19sdp wide so its bar stays visible. The other
                // side takes the rest, so the two widths still add up to mScreenWidth.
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

    /**
     * Watches one PK request node. Only one listener is held in pkReqValueEventListener, and the
     * earlier one is detached from this pkID's node before it is replaced.
     */
    fun pkReqListener(pkID: String) {
        Log.e("Check_Pk", "pkReqListener currentPK_id $pkID")
        if (pkReqValueEventListener != null) {
            pkReqDatabaseReference.child(pkID).removeEventListener(pkReqValueEventListener!!)
        }
        pkReqValueEventListener = object : ValueEventListener {

            override fun onDataChange(datasnapshot: DataSnapshot) {
                // An empty node means no request exists yet. In that case this host creates it
                // with invite "false" and status "waiting".
                if (datasnapshot.hasChildren()) {
                    // Assumes any node with children maps onto RealtimePKReqModel; a null result
                    // throws here.
                    val model = datasnapshot.getValue(RealtimePKReqModel::class.java)!!
                    Log.e("Check_Pk", "model.getInvite() ${model.invite}")
                    Log.e("Check_Pk", "snapshot key ${datasnapshot.key}")
                    Log.e("Check_Pk", "model getStatus ${model.status}")
                    Log.e("Check_Pk", "model Host1 ${model.host1}")
                    Log.e("Check_Pk", "model model.getResult() ${model.result}")
                    // A waiting, uninvited request seen by a host other than host1 makes that host
                    // call pkMergeAPI to join.
                    if (model.invite != null && model.invite == "false" && model.status == "waiting")
                        if (model.host1 != prefsHelper.getString("user_id"))
                            liveViewModel.pkMergeAPI(prefsHelper.getString("user_id"), pkID, prefsHelper.getString("user_type"), model)
                    if (model.status != null && model.status == "accept") {
                        if (model.invite != null && model.host1 != null && model.invite == "true") {
                            // For an accepted invite, only the non-host1 side merges, and only
                            // while no result is set. This keeps it from merging again after the
                            // PK ends.
                            if (model.host1 != prefsHelper.getString("user_id") && model.result == null) {
                                liveViewModel.pkMergeAPI(
                                    prefsHelper.getString("user_id"),
                                    pkID,
                                    prefsHelper.getString("user_type"),
                                    model
                                )
                            }
                        }
                        // No result yet means the PK is running. The model is kept and the server
                        // time is fetched to sync the timer.
                        if (model.result == null) {
                            this@ZegoHostLiveActivityNew.model = model
                            liveViewModel.getServerTime()
                        } else {
                            // On a restart the running state is rebuilt even though a result
                            // already exists.
                            if (isRestartPk) {
                                this@ZegoHostLiveActivityNew.model = model
                                liveViewModel.getServerTime()
                            }
                            binding.livePkLayout.pkResultSvga.visibility = View.VISIBLE
                            Log.e("model.getResult()", model.result)
                            // The result holds "Draw" or the winner's user_id, so any other id is
                            // shown as this host losing.
                            if (model.result == "Draw") {
                                commonMethods.playSvga(
                                    "pk_result_motion_draw.svga",
                                    binding.livePkLayout.pkResultSvga
                                )
                            } else if (model.result == prefsHelper.getString("user_id")) {
                                commonMethods.playSvga(
                                    "pk_result_motion_left_win.svga",
                                    binding.livePkLayout.pkResultSvga
                                )
                            } else {
                                commonMethods.playSvga(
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
     * Decides the winner from the last coin totals. Left is this host and right is
     * currentopponentHost_id; equal totals are a "Draw".
     */
    fun pkResult() {
        Log.e(
            "PK Left and Right Coins",
            lastLeftCoins.toString() + " " + lastRightCoins
        )

        if (lastLeftCoins == lastRightCoins) {
            // Only host1 writes the result, so the two hosts do not both report the same PK.
            if (!isPKHost1) return
            insertRealtimePkReqFirebase(currentPK_id, "", "", " ", "Draw", false, true, "", "", "", "", "", "", null)
            // The Firebase result is written before this check, so a missing opponentUserDetail
            // skips only the API call, not the stored result.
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
}
