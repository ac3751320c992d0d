package com.evtaza.connectworld.zego.view.activity

import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.milky.app.R
import com.evtaza.connectworld.AppConstants
import com.evtaza.connectworld.adapter.CoHostUserListAdapter
import com.evtaza.connectworld.adapter.PremiumAdapter
import com.evtaza.connectworld.adapter.PremiumUserAdapter
import com.evtaza.connectworld.adapter.RealtimeChatAdapter
import com.evtaza.connectworld.databinding.ActivityHostLiveBinding
import com.evtaza.connectworld.dialogfragment.CoHostInviteDialogFragment
import com.evtaza.connectworld.dialogfragment.GiftDialogFragment
import com.evtaza.connectworld.dialogfragment.PkInviteDialogFragment
import com.evtaza.connectworld.dialogfragment.PkInviteOneMoreDialogFragment
import com.evtaza.connectworld.dialogfragment.PkRequestDialogFragment
import com.evtaza.connectworld.enumclass.UserStatus
import com.evtaza.connectworld.gift.listner.GiftSendListener
import com.evtaza.connectworld.listener.EventBusListener
import com.evtaza.connectworld.listener.JoinStatusListener
import com.evtaza.connectworld.listener.LiveActionListener
import com.evtaza.connectworld.listener.LiveEventListener
import com.evtaza.connectworld.listener.LiveMessageListener
import com.evtaza.connectworld.listener.LiveStateListener
import com.evtaza.connectworld.live.LiveBottomButtonLayout
import com.evtaza.connectworld.model.LiveDetailModel
import com.evtaza.connectworld.model.PkInviteModel
import com.evtaza.connectworld.model.RealTimePKUserModel
import com.evtaza.connectworld.model.RealtimePremiumModel
import com.evtaza.connectworld.utils.TimeUtils
import com.evtaza.connectworld.zego.service.base.ZegoBaseActivity
import com.evtaza.connectworld.zego.service.base.ZegoBaseFragment
import com.evtaza.connectworld.zego.view.listener.ZegoListener
import com.evtaza.zegoexpress.ExpressManager
import com.evtaza.zegoexpress.ZegoParticipant
import jp.wasabeef.glide.transformations.BlurTransformation
import java.util.ArrayList

class ZegoHostLiveActivity_BackUp : ZegoBaseActivity(), View.OnClickListener, View.OnTouchListener,
    ExpressManager.ExpressEventListener, PremiumUserAdapter.ChatListListener,
    GiftDialogFragment.CallRequestListener, EventBusListener, RealtimeChatAdapter.ChatMessageListener,
    LiveBottomButtonLayout.LiveBottomButtonListener, LiveActionListener, ZegoListener,
    com.faceunity.nama.listener.a_2, GiftSendListener, ViewTreeObserver.OnGlobalLayoutListener,
    CoHostInviteDialogFragment.CoHostInviteListener, ZegoBaseFragment.onSomeEventListener,
    LiveMessageListener, LiveStateListener, JoinStatusListener, PkRequestDialogFragment.ChoiceDialogListener,
    LiveEventListener, PkInviteOneMoreDialogFragment.PkInviteOneMoreListener, PkInviteDialogFragment.PkInviteListener,
    CoHostUserListAdapter.AudienceActionListener {
    @JvmField
    var binding: ActivityHostLiveBinding? = null
    @JvmField
    var databaseReference: DatabaseReference? = null
    @JvmField
    var localParticipant: ZegoParticipant? = null
    @JvmField
    var memberValueEventListener: ValueEventListener? = null
    private var pkInviteChildEventListener: ChildEventListener? = null
    @JvmField
    var pkReqDatabaseReference: DatabaseReference? = null
    @JvmField
    var pkReqValueEventListener: ValueEventListener? = null
    private var premiumAdapter: PremiumAdapter? = null
    private val premiumUserList: MutableList<RealtimePremiumModel> = ArrayList()
    @JvmField
    var pkInviteModelonemore: PkInviteModel? = null
    @JvmField
    var isPKManualEnd: Boolean = false
    private var currentOpponentUserStatus: String? = null
    @JvmField
    var opponentUserDetail: LiveDetailModel.OpponentUserDetail? = null
    @JvmField
    var isPKHost1: Boolean = false
    @JvmField
    var isOneMoreAccept: Boolean? = null
    @JvmField
    var serverTime: String? = null
    private var isInviteAccpted = false
    private var isPKTimerStart = false
    private fun getPkInviteListener() {
        // This only builds the listener. Invites arrive once it is attached to a database
        // reference.
        pkInviteChildEventListener = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if (snapshot.exists()) {
                    val model = snapshot.getValue(RealTimePKUserModel::class.java)!!
                    // The invite's utc_time flag picks the clock for "now": the TimeUtils clock
                    // corrected by AppConstants.serverTimeOffset, or the device clock. pk_time is
                    // then compared against that value.
                    val time: Long =
                        if (model.utc_time) TimeUtils.nowMillis() - AppConstants.serverTimeOffset else System.currentTimeMillis()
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
                        if (model.utc_time) TimeUtils.nowMillis() - AppConstants.serverTimeOffset else System.currentTimeMillis()
                    // This uses the same 18-second window as onChildAdded, so an edited invite is
                    // acted on only while it is fresh. With pk_time 1000000, a now of 1017999
                    // passes and a now of 1018000 does not.
                    if (model.pk_time + 18000 > time) {
                        checkPkInvite(model)
                    }
                }
            }

            // Removed or moved invites and cancelled reads are ignored.
            override fun onChildRemoved(snapshot: DataSnapshot) {
            }

            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {
            }

            override fun onCancelled(error: DatabaseError) {
            }
        }
    }

    private fun getPremiumUserList() {
        // The reverseLayout = false on the next line overrides the true passed here. stackFromEnd
        // keeps the premium users anchored to the end of the horizontal row.
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true)
        linearLayoutManager.reverseLayout = false
        linearLayoutManager.stackFromEnd = true
        binding!!.premiumUserRecycler.layoutManager = linearLayoutManager
        premiumAdapter = PremiumAdapter(premiumUserList, this)
        binding!!.premiumUserRecycler.adapter = premiumAdapter
    }

    private fun getMemberCount(liveId: String) {
        // One listener on this live's node drives the whole screen. Any change to the node re-runs
        // every branch below with the full snapshot.
        databaseReference = commonMethods!!.getDatabaseReference(AppConstants.liveNodePath, liveId)
        memberValueEventListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.exists()) {
                    val liveDetailModel = snapshot.getValue(LiveDetailModel::class.java)!!
                    Log.e("Check_FB", "onDatataChange")
                    // An opponent id of "0" means there is no PK opponent.
                    if ("0" != liveDetailModel.pk_opponent_userid) {
                        if (UserStatus.PK.name == AppConstants.currentLiveState) {
                            // The PK is flagged for restart only when the PK view is not already
                            // shown and no one-more round is pending. The PK branch below then
                            // takes currentPK_id from the node and re-attaches the request
                            // listener.
                            if (!ISPKVIEWING && !isOneMoreAccept!!) {
                                isRestartPk = true
                                currentopponentHost_id = liveDetailModel.pk_opponent_userid
                                mode = "pk"
                            }
                        }
                    }
                    Log.e("Check_FB", "onDatataChange isRestartPk $isRestartPk")
                    // When the node reports the same PK id this screen already tracks, the pending
                    // one-more flag is cleared. That lets later updates be handled as a normal PK
                    // again.
                    if (currentPK_id == liveDetailModel.pk_current_id) {
                        if (isOneMoreAccept!!) {
                            isOneMoreAccept = false
                        }
                    }

                    // A negative count is shown as "0".
                    if (liveDetailModel.count >= 0) {
                        binding!!.memberCount.text = StringBuilder().append("")
                            .append(liveDetailModel.count).toString()
                    } else {
                        binding!!.memberCount.text = "0"
                    }

                    // A BUSY or OFFLINE status covers the stream with the fix-now image and blur
                    // layer.
                    if (liveDetailModel.status == "BUSY" || liveDetailModel.status == "OFFLINE") {
                        binding!!.fixNowImage.visibility = View.VISIBLE
                        binding!!.blurViewLayout.visibility = View.VISIBLE
                    } else if (liveDetailModel.status == UserStatus.PK.name && !ISPKVIEWING && mode.equals(
                            "pk"
                        ) && !isOneMoreAccept!!
                    ) {
                        // A PK session has started: switch the screen into PK mode
                        binding!!.fixNowImage.visibility = View.GONE
                        binding!!.blurViewLayout.visibility = View.GONE

                        ISPKVIEWING = true
                        binding!!.livePkLayout.pkWaitingLayout.visibility = View.GONE
                        AppConstants.currentLiveState = UserStatus.PK.name

                        isPKManualEnd = false
                        // On the restart path only, the PK id is read from the node and the
                        // request listener is attached. previousCurentPK_id is set to the same id.
                        if (isRestartPk) {
                            currentPK_id = liveDetailModel.pk_current_id
                            previousCurentPK_id = currentPK_id
                            Log.e("Check_Pk", "getMemberCount currentPK_id $currentPK_id")
                            pkReqListener(currentPK_id)
                        }
                        binding!!.singleLiveBottomLayout.pkActionLayout.visibility = View.VISIBLE
                        binding!!.livePkLayout.pkResultLayout.resultContainer.visibility = View.GONE
                        binding!!.livePkLayout.myImage.visibility = View.GONE
                        // Coin totals are zeroed and drawn first. The node's current totals are
                        // then applied after pkingView(), so no stale score from an earlier PK is
                        // shown.
                        lastLeftCoins = 0
                        lastRightCoins = 0
                        pkGiftRecieved(lastLeftCoins, lastRightCoins)
                        currentPkEndTime = liveDetailModel.pk_end_time

                        currentopponentHost_id = liveDetailModel.pk_opponent_userid
                        opponentUserDetail = liveDetailModel.pk_opponent_user_detail

                        // Both PK avatars use the glide-transformations blur with radius 80 and
                        // sampling 3.
                        Glide.with(this@ZegoHostLiveActivity_BackUp)
                            .load(
                                prefsHelper!!.getString(
                                    "profile_picture"
                                )
                            ).apply(RequestOptions.bitmapTransform(BlurTransformation(80, 3)))
                            .into(binding!!.livePkLayout.myImage)

                        if (opponentUserDetail != null) {
                            currentOpponentUserStatus = opponentUserDetail!!.status
                            Glide.with(this@ZegoHostLiveActivity_BackUp)
                                .load(opponentUserDetail!!.profile_image)
                                .apply(RequestOptions.bitmapTransform(BlurTransformation(80, 3)))
                                .into(binding!!.livePkLayout.opponentImage)

                            // The opponent's details are copied into pkInviteModelonemore, so they
                            // stay available after this snapshot is gone.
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
                            binding!!.livePkLayout.myName.text =
                                prefsHelper!!.getString("name")
                            binding!!.livePkLayout.opponentName.text = opponentUserDetail!!.name

                            binding!!.livePkLayout.myProfileView.bind(
                                prefsHelper!!.getString(
                                    "name"
                                ), prefsHelper!!.getString("profile_picture")
                            )

                            binding!!.livePkLayout.opponentProfileView.bind(
                                opponentUserDetail!!.name,
                                opponentUserDetail!!.profile_image
                            )
                            // If the opponent is already in PK, their busy overlay and placeholder
                            // image stay hidden.
                            if (currentOpponentUserStatus == "PK") {
                                binding!!.livePkLayout.opponentBusyLayout.busyContainer.visibility = View.GONE
                                binding!!.livePkLayout.opponentImage.visibility = View.GONE
                            }
                        }
                        // The flag is true here, which tells audiences a PK is on.
                        broadcastPkHostInfoToAudiences(
                            localParticipant!!.userId,
                            localParticipant!!.userId,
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
                        if (liveDetailModel.pk_opponent_user_detail != null && UserStatus.PK.name == liveDetailModel.pk_opponent_user_detail.status) {
                            // This test has to run before currentOpponentUserStatus is overwritten
                            // below. The one-more button is re-enabled only when the opponent
                            // moves from BUSY to PK, and only if no one-more round is already
                            // accepted.
                            if (binding!!.livePkLayout.oneMoreButton.visibility == View.VISIBLE && "BUSY" == currentOpponentUserStatus && !isOneMoreAccept!!) {
                                binding!!.livePkLayout.oneMoreButton.isEnabled = true
                                Log.e("One more 2", "Enabled")
                                binding!!.livePkLayout.oneMoreButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more)
                            }
                            currentOpponentUserStatus =
                                liveDetailModel.pk_opponent_user_detail.status
                            binding!!.livePkLayout.opponentBusyLayout.busyContainer.visibility = View.GONE
                            binding!!.livePkLayout.opponentImage.visibility = View.GONE
                        } else if (liveDetailModel.pk_opponent_user_detail != null && "BUSY" == liveDetailModel.pk_opponent_user_detail.status) {
                            currentOpponentUserStatus =
                                liveDetailModel.pk_opponent_user_detail.status
                            binding!!.livePkLayout.opponentBusyLayout.busyContainer.visibility = View.VISIBLE
                            binding!!.livePkLayout.opponentImage.visibility = View.VISIBLE
                            // The busy label text size is scaled from 6 for this screen.
                            binding!!.livePkLayout.opponentBusyLayout.busyText.setTextSize(
                                TimeUtils.scaledTextSize(6f, this@ZegoHostLiveActivity_BackUp)
                            )
                            if (binding!!.livePkLayout.oneMoreButton.visibility == View.VISIBLE) {
                                binding!!.livePkLayout.oneMoreButton.isEnabled = false
                                binding!!.livePkLayout.oneMoreButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more_gray)
                            }
                        }
                        // If PK status comes without opponent details, the screen falls back to a
                        // single live. The opponent layout is hidden, the local preview restarts
                        // on the full view and LIVE status is written back for this user.
                        if (liveDetailModel.pk_opponent_user_detail == null) {
                            binding!!.livePkLayout.opponentLayout.visibility = View.GONE
                            ExpressManager.Holder.INSTANCE.startPreview(binding!!.fullViewTexture)
                            updateStatusLive(
                                AppConstants.liveNodePath,
                                prefsHelper!!.getString("user_id"),
                                UserStatus.LIVE.name
                            )
                            binding!!.singleLiveLayout.visibility = View.VISIBLE
                            binding!!.pkInfoLayout.visibility = View.VISIBLE
                        }
                        pkGiftRecieved(
                            liveDetailModel.pk_myside_gift_coins,
                            liveDetailModel.pk_opponent_gift_coins
                        )
                    } else if (liveDetailModel.status == UserStatus.LIVE.name) {
                        binding!!.fixNowImage.visibility = View.GONE
                        binding!!.blurViewLayout.visibility = View.GONE
                        binding!!.singleLiveBottomLayout.pkActionLayout.visibility = View.GONE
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
                            if (pkReqValueEventListener != null) {
                                // The listener is removed from the child keyed by currentPK_id, so
                                // this must happen before currentPK_id is reset to "0" further
                                // down.
                                pkReqDatabaseReference!!.child(currentPK_id)
                                    .removeEventListener(pkReqValueEventListener!!)
                            }
                            stopPKServerTimer()
                            mode = "live"
                            currentPK_id = "0"
                            binding!!.livePkLayout.oneMoreButton.visibility = View.GONE
                            // The flag is false here and true in the PK branch. The same host and
                            // opponent ids are sent in both cases.
                            broadcastPkHostInfoToAudiences(
                                localParticipant!!.userId,
                                localParticipant!!.userId,
                                currentopponentHost_id,
                                currentopponentHost_id,
                                false
                            )
                        }
                        // The state is set to LIVE on every LIVE update, not only after a PK ends.
                        AppConstants.currentLiveState = UserStatus.LIVE.name
                    }
                    // A count of 0 disables and hides the member entry and its circle. Any other
                    // count shows it and updates the audience count text.
                    if (liveDetailModel.count != 0L) {
                        binding!!.memberLayout.isEnabled = true
                        binding!!.memberLayout.visibility = View.VISIBLE
                        binding!!.audienceList.emptyLayout.visibility = View.GONE
                        binding!!.memberCircle.visibility = View.VISIBLE
                        if (liveDetailModel.count == 1L) {
                            binding!!.memberLayout.visibility = View.VISIBLE
                            binding!!.memberCircle.visibility = View.VISIBLE
                        }
                        binding!!.audienceList.countText.setText(
                            getString(
                                R.string.audience_count,
                                liveDetailModel.count.toString()
                            )
                        )
                    } else {
                        binding!!.memberLayout.isEnabled = false
                        binding!!.memberLayout.visibility = View.GONE
                        binding!!.memberCircle.visibility = View.GONE
                    }
                }
            }

            // A cancelled read only logs the error code and leaves the screen as it is.
            override fun onCancelled(error: DatabaseError) {
                Log.e("MemberCountListener", StringBuilder().append("").append(error.code).toString())
            }
        }
        // The listener is kept in memberValueEventListener so the same instance can be detached
        // from databaseReference.
        databaseReference!!.addValueEventListener(memberValueEventListener!!)
    }

    private fun getNewMessage(unreadCount: Int) {
        // The new-message badge is only shown here, never hidden. Its count is still set when
        // unreadCount is 0.
        if (unreadCount > 0) {
            binding!!.newMessageLayout.visibility = View.VISIBLE
        }
        binding!!.newMessageLayout.setCount(unreadCount)
    }

    /**
     * This is held in the companion, so every instance of the activity shares one PK end time.
     */
    companion object {
        @JvmField
        var currentPkEndTime: Long = 0
    }
}
