package com.evtaza.connectworld.zego.view.activity

import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.evtaza.connectworld.adapter.PkCoHostAdapter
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
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class ZegoHostLiveActivityNew : ZegoBaseActivity(), View.OnClickListener, View.OnTouchListener,
    ExpressManager.ExpressEventListener, PremiumUserAdapter.ChatListListener,
    GiftDialogFragment.CallRequestListener, EventBusListener,
    RealtimeChatAdapter.ChatMessageListener, LiveBottomButtonLayout.LiveBottomButtonListener,
    LiveActionListener, ZegoListener,
    com.faceunity.nama.listener.a_2, GiftSendListener, ViewTreeObserver.OnGlobalLayoutListener,
    CoHostInviteDialogFragment.CoHostInviteListener,
    ZegoBaseFragment.onSomeEventListener, LiveMessageListener, LiveStateListener, JoinStatusListener,
    PkRequestDialogFragment.ChoiceDialogListener, LiveEventListener,
    PkInviteOneMoreDialogFragment.PkInviteOneMoreListener, PkInviteDialogFragment.PkInviteListener,
    CoHostUserListAdapter.AudienceActionListener, PkCoHostAdapter.CallItemListener {

    companion object {
        /**
         * This value is shared by every instance of the activity. It holds the PK end time from
         * the node and is reset to 0 when the host returns to LIVE.
         */
        var currentPkEndTime: Long = 0L
    }

    lateinit var binding: ActivityHostLiveBinding
    lateinit var databaseReference: DatabaseReference
    lateinit var localParticipant: ZegoParticipant

    var memberValueEventListener: ValueEventListener? = null
    private var pkInviteChildEventListener: ChildEventListener? = null


    var pkInviteModelonemore: PkInviteModel? = null
    lateinit var pkReqDatabaseReference: DatabaseReference
    var pkReqValueEventListener: ValueEventListener? = null


    private var premiumAdapter: PremiumAdapter? = null
    private val premiumUserList: MutableList<RealtimePremiumModel> = ArrayList()

    var isPKManualEnd: Boolean = false
    private var currentOpponentUserStatus: String? = null
    var opponentUserDetail: LiveDetailModel.OpponentUserDetail? = null
    var isPKHost1: Boolean = false


    /**
     * Null until first set. It is cleared when the node's PK id matches currentPK_id and again
     * when the host returns to LIVE.
     */
    var isOneMoreAccept: Boolean? = null

    var serverTime: String? = null
    private var isInviteAccpted: Boolean = false
    private var isPKTimerStart: Boolean = false

    private fun getMemberCount(uid: String) {
        // Each call replaces databaseReference. The listener is kept in memberValueEventListener
        // so it can be detached later.
        databaseReference = commonMethods.getDatabaseReference(AppConstants.liveNodePath, uid)
        memberValueEventListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {

                if (snapshot.exists()) {
                    val liveDetailModel = snapshot.getValue(LiveDetailModel::class.java)
                    Log.e("Check_FB", "onDatataChange")

                    // A PK already recorded on the node, with the app still in PK state but no PK
                    // view shown, is treated as a restart. The PK branch below then rebinds the
                    // request listener.
                    if (!"0".equals(liveDetailModel!!.getPk_opponent_userid()) && UserStatus.PK.name.equals(AppConstants.currentLiveState)) {
                        if (!ISPKVIEWING && !isOneMoreAccept!!) {
                            isRestartPk = true
                            currentopponentHost_id = liveDetailModel.getPk_opponent_userid()
                            mode = "pk"
                        }
                    }
                    Log.e(
                        "Check_FB",
                        "onDatataChange isRestartPk " + isRestartPk + ""
                    )
                    // isOneMoreAccept stays set until the node reports the same PK id as
                    // currentPK_id, so a one-more acceptance suppresses the fresh PK setup only
                    // for the PK it started.
                    if (currentPK_id.equals(liveDetailModel.getPk_current_id()) && isOneMoreAccept!!) {
                        isOneMoreAccept = false
                    }


                    // A negative count is shown as "0".
                    liveDetailModel.getCount().also {
                        if (it >= 0) binding.memberCount.text =
                            "${liveDetailModel.getCount().toString()}" else binding.memberCount.text =
                            "0"
                    }
                    // BUSY or OFFLINE covers the stream with the blur overlay.
                    if (liveDetailModel.getStatus()
                            .equals("BUSY") || liveDetailModel.getStatus().equals("OFFLINE")
                    ) {
                        binding.fixNowImage.visibility = View.VISIBLE
                        binding.blurViewLayout.visibility = View.VISIBLE
                    } else if (liveDetailModel.getStatus()
                            .equals("PK") && !ISPKVIEWING && mode.equals("pk") && !isOneMoreAccept!!
                    ) {
                        binding.fixNowImage.visibility = View.GONE
                        binding.blurViewLayout.visibility = View.GONE
                        ISPKVIEWING = true
                        binding.livePkLayout.pkStartLayout.visibility = View.GONE
                        AppConstants.currentLiveState = UserStatus.PK.name
                        isPKManualEnd = false

                        // The request listener is rebound only on a restart. previousCurentPK_id
                        // records the id it was bound to.
                        if (isRestartPk) {
                            currentPK_id = liveDetailModel.getPk_current_id()
                            previousCurentPK_id = currentPK_id
                            Log.e("Check_Pk", "getMemberCount currentPK_id " + currentPK_id)
                            pkReqListener(currentPK_id)
                        }
                        binding.singleLiveBottomLayout.pkLayout.visibility = View.VISIBLE
                        binding.livePkLayout.myStatusLayout.container.visibility = View.GONE
                        binding.livePkLayout.myProfileImage.visibility = View.GONE
                        // Gift totals are zeroed first, then set from the node's coins after
                        // pkingView, so no totals from an earlier PK stay on screen.
                        lastLeftCoins = 0
                        lastRightCoins = 0
                        pkGiftRecieved(0, 0)
                        currentPkEndTime = liveDetailModel.getPk_end_time()
                        currentopponentHost_id = liveDetailModel.getPk_opponent_userid()
                        opponentUserDetail = liveDetailModel.getPk_opponent_user_detail()

                        Glide.with(this@ZegoHostLiveActivityNew)
                            .load(prefsHelper.getString("profile_picture"))
                            .apply(RequestOptions.bitmapTransform(RoundedCornersTransformation(80, 3)))
                            .into(binding.livePkLayout.myProfileImage)

                        if (opponentUserDetail != null) {
                            currentOpponentUserStatus = opponentUserDetail!!.getStatus()
                            Glide.with(this@ZegoHostLiveActivityNew)
                                .load(opponentUserDetail!!.getProfile_image())
                                .apply(RequestOptions.bitmapTransform(RoundedCornersTransformation(80, 3)))
                                .into(binding.livePkLayout.opponentProfileImage)
                            pkInviteModelonemore = PkInviteModel(
                                opponentUserDetail!!.getUser_id(),
                                opponentUserDetail!!.getName(),
                                opponentUserDetail!!.getAge(),
                                opponentUserDetail!!.getProfile_image(),
                                opponentUserDetail!!.getDevice_token(),
                                opponentUserDetail!!.getLanguage(),
                                opponentUserDetail!!.getLocation(),
                                opponentUserDetail!!.getEnergy(),
                                opponentUserDetail!!.getCall_rate(),
                                opponentUserDetail!!.getLevel(),
                                opponentUserDetail!!.getStatus(),
                                opponentUserDetail!!.getUser_type()
                            )
                            binding.livePkLayout.myNameText.setText(prefsHelper.getString("name"))
                            binding.livePkLayout.opponentNameText.setText(opponentUserDetail!!.getName())
                            binding.livePkLayout.myAvatarView.setUser(
                                prefsHelper.getString("name"),
                                prefsHelper.getString("profile_picture")
                            )
                            binding.livePkLayout.opponentAvatarView.setUser(
                                opponentUserDetail!!.getName(),
                                opponentUserDetail!!.getProfile_image()
                            )
                            // When the opponent is already in PK, its status overlay and static
                            // picture are hidden.
                            if (currentOpponentUserStatus!!.equals("PK")) {
                                binding.livePkLayout.opponentStatusLayout.container.visibility = View.GONE
                                binding.livePkLayout.opponentProfileImage.visibility = View.GONE

                            }
                            Log.e("Check_Robin", "iSPK")

                            // The opponent stream is joined only when its detail is present, keyed
                            // by the opponent's user id.
                            joinZegoCloud(
                                opponentUserDetail!!.getUser_id(),
                                prefsHelper.getString("name"), this@ZegoHostLiveActivityNew, "PK"
                            )

                        }
                        // This runs even when opponent detail is null, so audiences are told about
                        // the PK using currentopponentHost_id alone.
                        broadcastPkHostInfoToAudiences(
                            localParticipant.userID,
                            localParticipant.userID,
                            currentopponentHost_id,
                            currentopponentHost_id,
                            true
                        )
                        pkingView()
                        pkGiftRecieved(
                            liveDetailModel.getPk_myside_gift_coins(),
                            liveDetailModel.getPk_opponent_gift_coins()
                        )
                    } else if (liveDetailModel.getStatus()
                            .equals(UserStatus.PK.name) && (ISPKVIEWING || isOneMoreAccept!!)
                    ) {
                        Log.e("ISPKVIEWING", ISPKVIEWING.toString())
                        Log.e("isOneMoreAccept", isOneMoreAccept.toString())

                        if (liveDetailModel.getPk_opponent_user_detail() != null
                            && "PK" == liveDetailModel.getPk_opponent_user_detail().getStatus()
                        ) {
                            // This check must run before currentOpponentUserStatus is updated
                            // below. It compares against the previous status, so the one-more
                            // button is re-enabled only on a BUSY to PK change of the opponent.
                            if (binding.livePkLayout.oneMoreButton.visibility == View.VISIBLE && "BUSY" == currentOpponentUserStatus
                                && !isOneMoreAccept!!
                            ) {
                                binding.livePkLayout.oneMoreButton.isEnabled = true
                                Log.e("One more 2", "Enabled")
                                binding.livePkLayout.oneMoreButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more)
                            }
                            currentOpponentUserStatus = liveDetailModel
                                .getPk_opponent_user_detail().getStatus()
                            binding.livePkLayout.opponentStatusLayout.container.visibility = View.GONE
                            binding.livePkLayout.opponentProfileImage.visibility = View.GONE
                        } else if ((liveDetailModel.getPk_opponent_user_detail() != null)
                            && "BUSY" == liveDetailModel.getPk_opponent_user_detail().getStatus()
                        ) {
                            currentOpponentUserStatus = liveDetailModel
                                .getPk_opponent_user_detail().getStatus()
                            binding.livePkLayout.opponentStatusLayout.container.visibility = View.VISIBLE
                            binding.livePkLayout.opponentProfileImage.visibility = View.VISIBLE
                            binding.livePkLayout.opponentStatusLayout.statusText.textSize =
                                TimeUtils.dpToPx(6f, this@ZegoHostLiveActivityNew)
                            if (binding.livePkLayout.oneMoreButton.visibility == View.VISIBLE) {
                                binding.livePkLayout.oneMoreButton.isEnabled = false
                                binding.livePkLayout.oneMoreButton.setBackgroundResource(R.drawable.rounded_shape_pk_one_more_gray)
                            }
                        }
                        // With no opponent detail while in PK, the host returns to a solo preview
                        // and writes LIVE to its own node. The next snapshot then takes the LIVE
                        // branch, which clears the PK state.
                        if (liveDetailModel.getPk_opponent_user_detail()==null){
                            binding.livePkLayout.pkContainer.visibility=View.GONE
                            ExpressManager.Holder.INSTANCE.startPreview(binding.fullViewTexture)
                            updateStatusLive(AppConstants.liveNodePath,prefsHelper.getString("user_id"),UserStatus.LIVE.name)
                            binding.singleLiveLayout.visibility=View.VISIBLE
                            binding.liveFooterLayout.visibility=View.VISIBLE
                        }

                        pkGiftRecieved(
                            liveDetailModel.getPk_myside_gift_coins(),
                            liveDetailModel.getPk_opponent_gift_coins()
                        )
                    } else if (liveDetailModel.getStatus().equals(UserStatus.LIVE.name)) {
                        binding.fixNowImage.visibility = View.GONE
                        binding.blurViewLayout.visibility = View.GONE
                        binding.singleLiveBottomLayout.pkLayout.visibility = View.GONE
                        // The reset runs only when leaving PK, so repeated LIVE snapshots just
                        // keep the solo UI.
                        if (ISPKVIEWING || UserStatus.PK.name.equals(AppConstants.currentLiveState)) {
                            ISPKVIEWING = false
                            isPKHost1 = false
                            isOneMoreAccept = false
                            currentPkEndTime = 0
                            isRestOrPunish = false
                            isRestartPk = false
                            serverTime = ""
                            isPKTimerStart = false
                            isInviteAccpted = false
                            // The listener is removed from the child keyed by the current PK id,
                            // so this must run before currentPK_id is reset to "0" below.
                            if (pkReqValueEventListener != null) pkReqDatabaseReference
                                .child(currentPK_id).removeEventListener(pkReqValueEventListener!!)
                            stopPKServerTimer()
                            mode = "live"
                            currentPK_id = "0"
                            binding.livePkLayout.oneMoreButton.visibility = View.GONE
                            broadcastPkHostInfoToAudiences(
                                localParticipant.userID,
                                localParticipant.userID, currentopponentHost_id, currentopponentHost_id,
                                false
                            )
                        }
                        AppConstants.currentLiveState = UserStatus.LIVE.name
                    }
                    // A count of 0 hides and disables the member entry; any positive count shows
                    // it with the audience total.
                    if (liveDetailModel.getCount() == 0L) {
                        binding.memberLayout.isEnabled = false
                        binding.memberLayout.visibility = View.GONE
                        binding.memberCircle.visibility = View.GONE
                    } else {
                        binding.memberLayout.isEnabled = true
                        binding.memberLayout.visibility = View.VISIBLE
                        binding.audienceList.emptyView.visibility = View.GONE
                        binding.memberCircle.visibility = View.VISIBLE
                        if (liveDetailModel.getCount() == 1L) {
                            binding.memberLayout.visibility = View.VISIBLE
                            binding.memberCircle.visibility = View.VISIBLE
                        }
                        binding.audienceList.countText.text = getString(
                            R.string.audience_count, liveDetailModel.getCount().toString()
                        )
                    }
                }
            }

            override fun onCancelled(error: DatabaseError) {
                Log.e("MemberCountListener", "" + error.getCode())
            }
        }
        // The listener stays attached and fires on every change to the host's live node, not just
        // once.
        databaseReference.addValueEventListener(memberValueEventListener!!)
    }

    /**
     * The badge is shown only for a positive count and is never hidden here, while the count
     * itself is always updated.
     */
    private fun getNewMessage(count: Int) {
        if (count > 0) {
            binding.newMessageLayout.visibility = View.VISIBLE
        }
        binding.newMessageLayout.setCount(count)
    }

    private fun getPkInviteListener() {
        // The listener is only built here and is not attached to any reference.
        pkInviteChildEventListener = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if (snapshot.exists()) {
                    val model = snapshot.getValue(RealTimePKUserModel::class.java)
                    // An invite is acted on only while it is less than 18000 units past its
                    // pk_time; with millisecond clocks that is 18 seconds. For example, pk_time
                    // 1000 passes at now 18999 and is ignored at 19000. When the model is flagged
                    // as UTC, "now" is the UTC clock minus AppConstants.serverTimeOffset;
                    // otherwise the device clock is used.
                    if ((model!!.getPk_time() + 18000) > (if (model.getUtc_time()) (TimeUtils.getUtcTime() - AppConstants.serverTimeOffset) else System.currentTimeMillis())) {
                        checkPkInvite(model)
                    }
                }
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                if (snapshot.exists()) {
                    val model = snapshot.getValue(RealTimePKUserModel::class.java)
                    // Same 18000 window as onChildAdded, so an edited invite past its window is
                    // ignored too.
                    if ((model!!.getPk_time() + 18000) > (if (model.getUtc_time()) (TimeUtils.getUtcTime() - AppConstants.serverTimeOffset) else System.currentTimeMillis())) {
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

    // Premium user list adapter
    private fun getPremiumUserList() {
        // reverseLayout is overwritten to false below, so the final setup is left-to-right items
        // stacked from the end of the row.
        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, true)
        linearLayoutManager.reverseLayout = false
        linearLayoutManager.stackFromEnd = true
        binding.premiumUserRecycler.layoutManager = linearLayoutManager
        premiumAdapter = PremiumAdapter(premiumUserList, this)
        binding.premiumUserRecycler.adapter = premiumAdapter
    }
}
