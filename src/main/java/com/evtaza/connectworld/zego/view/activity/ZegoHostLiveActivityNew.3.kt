package com.evtaza.connectworld.zego.view.activity

import android.content.Context
import android.media.AudioManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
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
import com.evtaza.connectworld.listener.EventBusListener
import com.evtaza.connectworld.listener.JoinStatusListener
import com.evtaza.connectworld.listener.LiveActionListener
import com.evtaza.connectworld.listener.LiveEventListener
import com.evtaza.connectworld.listener.LiveMessageListener
import com.evtaza.connectworld.listener.LiveStateListener
import com.evtaza.connectworld.live.LiveBottomButtonLayout
import com.evtaza.connectworld.model.InviteCoHostModel
import com.evtaza.connectworld.model.LiveDetailModel
import com.evtaza.connectworld.model.RealtimePKReqModel
import com.evtaza.connectworld.zego.service.base.ZegoBaseActivity
import com.evtaza.connectworld.zego.service.base.ZegoBaseFragment
import com.evtaza.connectworld.zego.view.listener.ZegoListener
import com.evtaza.zegoexpress.ExpressManager
import com.evtaza.zegoexpress.ZegoParticipant
import com.evtaza.connectworld.AppConstants
import com.evtaza.connectworld.gift.listner.GiftSendListener
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.entity.ZegoRoomExtraInfo
import java.util.Collections

/**
 * Host-side live screen. It tracks this host's co-hosts and, during a PK, the co-hosts of both
 * sides, driven by room extra-info updates.
 */
class ZegoHostLiveActivityNew : ZegoBaseActivity(), View.OnClickListener, View.OnTouchListener,
    ExpressManager.ExpressEventListener, PremiumUserAdapter.ChatListListener,
    GiftDialogFragment.CallRequestListener, EventBusListener,
    RealtimeChatAdapter.ChatMessageListener,
    LiveBottomButtonLayout.LiveBottomButtonListener, LiveActionListener, ZegoListener,
    com.faceunity.nama.listener.a_2, GiftSendListener,
    ViewTreeObserver.OnGlobalLayoutListener, CoHostInviteDialogFragment.CoHostInviteListener,
    ZegoBaseFragment.onSomeEventListener, LiveMessageListener,
    LiveStateListener, JoinStatusListener, PkRequestDialogFragment.ChoiceDialogListener, LiveEventListener,
    PkInviteOneMoreDialogFragment.PkInviteOneMoreListener,
    PkInviteDialogFragment.PkInviteListener,
    CoHostUserListAdapter.AudienceActionListener, PkCoHostAdapter.CallItemListener{

    lateinit var binding:  ActivityHostLiveBinding

    private lateinit var coHostUserListAdapter: CoHostUserListAdapter

    private var hostID: String? = null
    lateinit var model: RealtimePKReqModel
    /**
     * Co-host models keyed by stream ID. It holds both this host's and the opponent's co-hosts.
     */
    lateinit var coHostUserModelList: HashMap<String, InviteCoHostModel>

    /**
     * This host's own co-hosts in arrival order, backing the co-host row.
     */
    private lateinit var coHostUserModelsList: MutableList<InviteCoHostModel>
    /**
     * Left (own) PK co-hosts, kept sorted by descending userID.
     */
    private lateinit var leftHostPKCoHostUserList: MutableList<InviteCoHostModel>
    private lateinit var leftHostPKCoHostAdapter: PkCoHostAdapter
    private lateinit var rightHostPKCoHostAdapter: PkCoHostAdapter
    /**
     * Right (opponent) PK co-hosts, kept sorted by descending userID.
     */
    private lateinit var rightHostPKCoHostUserList: MutableList<InviteCoHostModel>
    var maincoHostObject: JSONObject? = null
    lateinit var pkCoHostObj: JSONObject
    lateinit var demoPKGiftModel: InviteCoHostModel
    lateinit var opponentUserDetail: LiveDetailModel.OpponentUserDetail
    /**
     * Raw coHost map of the latest own-room update. Entries are removed by co-host user ID on
     * delete.
     */
    lateinit var mainCoHostList: HashMap<String, String>
    lateinit var opponentCoHostList: HashMap<String, String>

    // Applies the co-host and PK host changes carried in the room's extra info.
    override fun onRoomExtraInfoUpdate(
        roomID: String?,
        roomExtraInfoList: java.util.ArrayList<ZegoRoomExtraInfo>?
    ) {
        Log.e("Check_Moorthy", "roomID $roomID")
        // A null list throws here, while an empty list does nothing.
        for (extraVal in roomExtraInfoList!!) {
            val extraObj = JSON.parseObject(extraVal.value)
            // fastjson's JSONObject is a Map, so each entry destructures to its key. Only the keys
            // "hostID", "coHost" and "pkHost" are handled, and the rest are ignored.
            for((currentKey) in  extraObj ){
                if ("hostID" == currentKey){
                    // A hostID value that is not a string throws ClassCastException.
                    hostID  = extraObj.get(currentKey) as String?
                } else if ("coHost" == currentKey) {
                    // The co-host row becomes visible whenever a coHost key arrives, even for a
                    // room that is not this user's.
                    binding.coHostUserRecycler.setVisibility(View.VISIBLE)
                    // Co-host changes are applied only for this user's own room, where roomID
                    // equals the signed-in user ID.
                    if (roomID ==  prefsHelper.getString("user_id","")) {

                        val coHostObject = JSON.parseObject(extraObj.getString("coHost"))
                        maincoHostObject = coHostObject
                        // Only the keys of this map are used below. Each entry's details are
                        // re-read from coHostObject by key and parsed as their own JSON object.
                        mainCoHostList = Gson().fromJson(
                            coHostObject.toString(),
                            HashMap::class.java
                        ) as HashMap<String, String>
                        // Iterates a copy because the delete branch removes entries from
                        // mainCoHostList, and removing from the map being looped over would throw
                        // ConcurrentModificationException.
                        val hostList: HashMap<String, String> = HashMap()
                        hostList.putAll(mainCoHostList)
                        for ((key, value) in hostList) {
                            val extraValObj = JSON.parseObject(
                                coHostObject.getString(
                                    key.toString()
                                )
                            )
                            Log.e("Check_Mute", "onRoomExtraInfoUpdate extraValue : $extraValObj")
                            val coHostUserID = extraValObj.getString(AppConstants.CO_HOST_USER_ID)
                            val coHostUserName = extraValObj.getString(AppConstants.CO_HOST_USER_NAME)
                            val coHostUserAvatar = extraValObj.getString(AppConstants.CO_HOST_USER_AVATAR)
                            val coHostUserStatus = extraValObj.getString(AppConstants.CO_HOST_USER_STATUS)
                            val coHostUserType = extraValObj.getString(AppConstants.CO_HOST_USER_TYPE)

                            Log.e(
                                "Check_Mute",
                                "onRoomExtraInfoUpdate coHostID : $coHostUserID coHostUserName : $coHostUserName Status : $coHostUserStatus hostId : $hostuid"
                            )

                            // Stream ID keying the co-host map, built as signed-in user ID +
                            // co-host ID + CO_HOST_STREAM_SUFFIX. For example, host "u1" and
                            // co-host "c7" give "u1c7" followed by the suffix. The same co-host
                            // under another host gets a different key.
                            var stream =
                                prefsHelper.getString("user_id", "").toString() + coHostUserID + AppConstants.CO_HOST_STREAM_SUFFIX

                            if ("add" == coHostUserStatus) {
                                // An "add" for a stream not yet in the map creates the co-host. An
                                // "add" for a known stream is treated as an audio-status update.
                                val isAlreadyExist = coHostUserModelList[stream]
                                if (isAlreadyExist == null) {
                                    val inviteCoHostMdl = InviteCoHostModel(
                                        coHostUserID,
                                        coHostUserName,
                                        coHostUserAvatar,
                                        coHostUserType
                                    )
                                    coHostUserModelsList.add(inviteCoHostMdl)
                                    Log.e("Check_Mute", " stream $stream")
                                    coHostUserModelList.put(stream, inviteCoHostMdl)



                                    leftHostPKCoHostUserList.add(inviteCoHostMdl)
                                    // Keeps the left list in descending string order of userID
                                    // (model1 is compared to model). For example, "9" sorts before
                                    // "10", which sorts before "1". A model whose userID is null
                                    // throws inside the comparator.
                                    Collections.sort(
                                        leftHostPKCoHostUserList,
                                        object : Comparator<InviteCoHostModel?> {
                                            override fun compare(
                                                model: InviteCoHostModel?,
                                                model1: InviteCoHostModel?
                                            ): Int {
                                                return model1!!.userID.toString().compareTo(model!!.userID!!)
                                            }
                                        })
                                    setNotifyLeftHostPKCoHost()

                                    setNotifyCoHostUser()

                                    // The signed-in user ID is passed in both host positions,
                                    // because these co-hosts belong to this user's own room.
                                    ExpressManager.Holder.instance.addCoHost(
                                        prefsHelper.getPref(
                                            "user_id"
                                        ), null, prefsHelper.getPref(
                                            "user_id"
                                        ), coHostUserID
                                    )
                                } else {
                                    var coHostAudioStatus = extraValObj.getString(AppConstants.CO_HOST_AUDIO_STATUS)
                                    Log.e("Check_Mute", " coHostAudioStatus $coHostAudioStatus")
                                    if ("unmute" == coHostAudioStatus) {
                                        coHostUserModelList[stream]!!.audioStatus = "unmute"
                                        coHostUserModelList[stream]!!.isHostMute = false
                                        ExpressManager.Holder.instance.enableMic(true)


                                        // The payload string lets the adapter rebind only the mute
                                        // state of that row instead of the whole item.
                                        coHostUserListAdapter.notifyItemChanged(coHostUserListAdapter.getItemPosition(coHostUserModelList[stream]!!), "cohost_unmute")
                                        leftHostPKCoHostAdapter.notifyItemChanged(leftHostPKCoHostAdapter.getItemPosition(coHostUserModelList[stream]!!), "cohost_unmute")
                                    } else if ("mute" == coHostAudioStatus) {
                                        coHostUserModelList[stream]!!.audioStatus = "mute"
                                        // The microphone is turned off only when the muted co-host
                                        // is the signed-in user. isHostMute is set only when
                                        // CO_HOST_HOST_STATUS is "true".
                                        if (prefsHelper.getPref("user_id") == coHostUserID) {
                                            ExpressManager.Holder.instance.enableMic(false)
                                            val hostStatus = extraValObj.getString(AppConstants.CO_HOST_HOST_STATUS)
                                            if ("true" == hostStatus) {
                                                coHostUserModelList[stream]!!.isHostMute = true
                                            }
                                        }
                                        coHostUserListAdapter.notifyItemChanged(coHostUserListAdapter.getItemPosition(coHostUserModelList[stream]!!), "cohost_mute")
                                        leftHostPKCoHostAdapter.notifyItemChanged(leftHostPKCoHostAdapter.getItemPosition(coHostUserModelList[stream]!!), "cohost_mute")
                                    }
                                }
                            } else if ("delete" == coHostUserStatus) {
                                // Lists change only for a known stream. The refresh, removeCoHost
                                // and leaveLiveAsCoHost below run for every "delete", known or
                                // not.
                                if (coHostUserModelList[stream] != null) {
                                    if (leftHostPKCoHostUserList.size > 0) {
                                        // Removal relies on the model instance stored in the map,
                                        // so it must be the same object that was added to the
                                        // list.
                                        leftHostPKCoHostUserList.remove(coHostUserModelList[stream]!!)
                                        setNotifyLeftHostPKCoHost()
                                    }
                                    // demoPKGiftModel is appended after every delete of a known
                                    // stream, even when the list was empty beforehand.
                                    leftHostPKCoHostUserList.add(demoPKGiftModel)
                                    if (coHostUserModelsList.size > 0) {
                                        coHostUserModelsList.remove(coHostUserModelList[stream]!!)
                                    }
                                    if (coHostUserModelList.size > 0) {
                                        // The map entry is removed only after both list removals,
                                        // because those removals find the model through
                                        // coHostUserModelList[stream].
                                        coHostUserModelList.remove(stream)
                                    }
                                    if (mainCoHostList.size > 0) {
                                        mainCoHostList.remove(coHostUserID)
                                    }
                                }
                                setNotifyCoHostUser()


                                ExpressManager.Holder.instance.removeCoHost(coHostUserID ,prefsHelper.getPref("user_id"))

                                leaveLiveAsCoHost(coHostUserID)
                            }

                            Log.e("Check_CoHostData", "onRoomExtraInfoUpdate coHostID : $coHostUserID coHostUserName : $coHostUserName Status : $coHostUserStatus")
                        }
                    }
                }  else if ("pkHost" == currentKey) {
                    // Read the PK host details and the co-hosts listed under it.
                    val pkHostObj = JSON.parseObject(extraObj.getString("pkHost"))
                    val pkCoHostObj = JSON.parseObject(
                        pkHostObj.getString("coHost")
                    )
                    // The co-host row is hidden once a PK starts, whichever host's room sent it.
                    if ("pk_start" == pkHostObj.getString("type")) {
                        binding.coHostUserRecycler.setVisibility(View.GONE)
                    }
                    // This user's own PK co-hosts feed the left side, and the opponent's co-hosts
                    // feed the right side below.
                    if (roomID ==  prefsHelper.getString("user_id","")) {


                        // Here this.pkCoHostObj gets the whole pkHost object. Inside this block
                        // the unqualified pkCoHostObj is the local coHost sub-object, which
                        // shadows the property.
                        this.pkCoHostObj = pkHostObj
                        Log.e("Check_PK_COHOST", "pkCoHostObj if" + this.pkCoHostObj.toJSONString())
                        // maincoHostObject holds the coHost sub-object here, not the whole pkHost
                        // object.
                        maincoHostObject = pkCoHostObj
                        // Guards against a pkHost with no coHost entry. fastjson's parseObject
                        // returns null for null text.
                        if (pkCoHostObj != null) {
                            mainCoHostList = Gson().fromJson(
                                pkHostObj.getString("coHost"),
                                HashMap::class.java
                            ) as HashMap<String, String>
                            Log.e("Check_moorthy", "opponentCoHostList " + mainCoHostList.size)
                            val hostList: HashMap<String, String> = HashMap()
                            hostList.putAll(mainCoHostList)
                            for ((key, value) in hostList) {
                                Log.e("Check_moorthy", "key1 $key")

                                val coHostUserDetail = JSON.parseObject(
                                    pkCoHostObj.getString(
                                        key.toString()
                                    )
                                )
                                Log.e("CustomComLog", "onRoomExtraInfoUpdate extraValue : $coHostUserDetail")
                                val coHostUserID = coHostUserDetail.getString(AppConstants.CO_HOST_USER_ID)
                                val coHostUserName = coHostUserDetail.getString(AppConstants.CO_HOST_USER_NAME)
                                val coHostUserAvatar = coHostUserDetail.getString(AppConstants.CO_HOST_USER_AVATAR)
                                val coHostUserStatus = coHostUserDetail.getString(AppConstants.CO_HOST_USER_STATUS)
                                val coHostUserType = coHostUserDetail.getString(AppConstants.CO_HOST_USER_TYPE)
                                Log.e("Check_CoHostData", "onRoomExtraInfoUpdate coHostID : $coHostUserID coHostUserName : $coHostUserName Status : $coHostUserStatus hostId : $hostuid")

                                var stream =
                                    prefsHelper.getString("user_id", "").toString() + coHostUserID + AppConstants.CO_HOST_STREAM_SUFFIX

                                if ("add" == coHostUserStatus) {
                                    val isAlreadyExist = coHostUserModelList[stream]
                                    if (isAlreadyExist == null) {
                                        val inviteCoHostMdl = InviteCoHostModel(
                                            coHostUserID,
                                            coHostUserName,
                                            coHostUserAvatar,
                                            coHostUserType
                                        )
                                        coHostUserModelsList.add(inviteCoHostMdl)
                                        Log.e("Check_Sound", " stream $stream")
                                        coHostUserModelList.put(stream, inviteCoHostMdl)


                                        leftHostPKCoHostUserList.add(inviteCoHostMdl)
                                        Collections.sort(
                                            leftHostPKCoHostUserList,
                                            object : Comparator<InviteCoHostModel?> {
                                                override fun compare(
                                                    model: InviteCoHostModel?,
                                                    model1: InviteCoHostModel?
                                                ): Int {
                                                    return model1!!.userID.toString().compareTo(model!!.userID!!)
                                                }
                                            })
                                        setNotifyLeftHostPKCoHost()
                                    } else {
                                        val coHostAudioStatus = coHostUserDetail.getString(AppConstants.CO_HOST_AUDIO_STATUS)
                                        if ("unmute" == coHostAudioStatus) {
                                            coHostUserModelList[stream]!!.audioStatus = "unmute"
                                            coHostUserModelList[stream]!!.isHostMute = false
                                            ExpressManager.Holder.instance.enableMic(true)


                                            coHostUserListAdapter.notifyItemChanged(coHostUserListAdapter.getItemPosition(coHostUserModelList[stream]!!), "cohost_unmute")
                                            leftHostPKCoHostAdapter.notifyItemChanged(leftHostPKCoHostAdapter.getItemPosition(coHostUserModelList[stream]!!), "cohost_unmute")
                                        } else if ("mute" == coHostAudioStatus) {
                                            coHostUserModelList[stream]!!.audioStatus = "mute"
                                            if (prefsHelper.getPref("user_id") == coHostUserID) {
                                                ExpressManager.Holder.instance.enableMic(false)
                                                val hostStatus =
                                                    coHostUserDetail.getString(AppConstants.CO_HOST_HOST_STATUS)
                                                if ("true" == hostStatus) {
                                                    coHostUserModelList[stream]!!.isHostMute = true
                                                }
                                            }
                                            coHostUserListAdapter.notifyItemChanged(coHostUserListAdapter.getItemPosition(coHostUserModelList[stream]!!), "cohost_mute")
                                            leftHostPKCoHostAdapter.notifyItemChanged(leftHostPKCoHostAdapter.getItemPosition(coHostUserModelList[stream]!!), "cohost_mute")
                                        }
                                    }
                                    // Unlike the coHost branch, the PK branch refreshes the list
                                    // and calls addCoHost on every "add" entry, including ones
                                    // already known.
                                    setNotifyCoHostUser()
                                    ExpressManager.Holder.instance.addCoHost(
                                        prefsHelper.getPref(
                                            "user_id"
                                        ), null, prefsHelper.getPref(
                                            "user_id"
                                        ), coHostUserID
                                    )
                                } else if ("delete" == coHostUserStatus) {
                                    if (coHostUserModelList[stream] != null) {
                                        if (leftHostPKCoHostUserList.size > 0) {
                                            leftHostPKCoHostUserList.remove(coHostUserModelList[stream]!!)
                                            setNotifyLeftHostPKCoHost()
                                            // Here demoPKGiftModel is appended only when the list
                                            // held entries, so the removed slot is refilled.
                                            leftHostPKCoHostUserList.add(demoPKGiftModel)
                                        }
                                        if (coHostUserModelsList.size > 0) {
                                            coHostUserModelsList.remove(coHostUserModelList[stream]!!)
                                        }
                                        if (coHostUserModelList.size > 0) {
                                            coHostUserModelList.remove(stream)
                                        }
                                        if (mainCoHostList.size > 0) {
                                            mainCoHostList.remove(coHostUserID)
                                        }
                                    }
                                    setNotifyCoHostUser()

                                    ExpressManager.Holder.instance.removeCoHost(coHostUserID, prefsHelper.getPref("user_id"))

                                    leaveLiveAsCoHost(coHostUserID)
                                }

                                Log.e("Check_CoHostData", "onRoomExtraInfoUpdate coHostID : $coHostUserID coHostUserName : $coHostUserName Status : $coHostUserStatus")

                            }
                        }

                    } else if ((roomID == opponentUserDetail.getUser_id())) {
                        if (pkCoHostObj != null) {
                            opponentCoHostList = Gson().fromJson(
                                pkHostObj.getString("coHost"),
                                HashMap::class.java
                            ) as HashMap<String, String>
                            Log.e("Check_Cohost_oppo", "opponentCoHostList " + opponentCoHostList.size)
                            Log.e("Check_Cohost_oppo", "opponentCoHostList " + opponentCoHostList)
                            val hostList: HashMap<String, String> = HashMap()
                            hostList.putAll(opponentCoHostList)
                            for ((key, value) in hostList) {
                                Log.e("Check_moorthy", "key1 $key")

                                val coHostUserDetail = JSON.parseObject(
                                    pkCoHostObj.getString(
                                        key.toString()
                                    )
                                )
                                Log.e("Check_Cohost_oppo", "onRoomExtraInfoUpdate extraValue : $coHostUserDetail")
                                val coHostUserID = coHostUserDetail.getString(AppConstants.CO_HOST_USER_ID)
                                val coHostUserName = coHostUserDetail.getString(AppConstants.CO_HOST_USER_NAME)
                                val coHostUserAvatar = coHostUserDetail.getString(AppConstants.CO_HOST_USER_AVATAR)
                                val coHostUserStatus = coHostUserDetail.getString(AppConstants.CO_HOST_USER_STATUS)
                                val coHostUserType = coHostUserDetail.getString(AppConstants.CO_HOST_USER_TYPE)
                                Log.e("Check_Cohost_oppo", "onRoomExtraInfoUpdate coHostID : $coHostUserID coHostUserName : $coHostUserName Status : $coHostUserStatus hostId : $hostuid")

                                // Opponent co-hosts are keyed with the opponent's user ID as the
                                // prefix. This keeps them apart from this host's own co-hosts in
                                // the shared coHostUserModelList.
                                var stream =
                                    opponentUserDetail.getUser_id() + coHostUserID + AppConstants.CO_HOST_STREAM_SUFFIX
                                if ("add" == coHostUserStatus) {
                                    val isAlreadyExist = coHostUserModelList[stream]
                                    if (isAlreadyExist == null) {
                                        val inviteCoHostMdl = InviteCoHostModel(
                                            coHostUserID,
                                            coHostUserName,
                                            coHostUserAvatar,
                                            coHostUserType
                                        )
                                        Log.e("Check_Cohost_oppo", " stream $stream")
                                        // Opponent co-hosts go into the shared map and the right
                                        // list only, not into coHostUserModelsList.
                                        coHostUserModelList.put(stream, inviteCoHostMdl)


                                        rightHostPKCoHostUserList.add(inviteCoHostMdl)
                                        Collections.sort(
                                            rightHostPKCoHostUserList,
                                            object : Comparator<InviteCoHostModel?> {
                                                override fun compare(
                                                    model: InviteCoHostModel?,
                                                    model1: InviteCoHostModel?
                                                ): Int {
                                                    return model1!!.userID.toString().compareTo(model!!.userID!!)
                                                }
                                            })
                                        setNotifyRightHostPKCoHost()
                                    } else {
                                        val coHostAudioStatus = coHostUserDetail.getString(AppConstants.CO_HOST_AUDIO_STATUS)
                                        if ("unmute" == coHostAudioStatus) {
                                            coHostUserModelList[stream]!!.audioStatus = "unmute"
                                            coHostUserModelList[stream]!!.isHostMute = false
                                            ExpressManager.Holder.instance.enableMic(true)


                                            rightHostPKCoHostAdapter.notifyItemChanged(
                                                rightHostPKCoHostAdapter.getItemPosition(coHostUserModelList[stream]!!),
                                                "cohost_unmute"
                                            )
                                        } else if ("mute" == coHostAudioStatus) {
                                            coHostUserModelList[stream]!!.audioStatus = "mute"
                                            if (prefsHelper.getPref("user_id") == coHostUserID) {
                                                ExpressManager.Holder.instance.enableMic(false)
                                                val hostStatus =
                                                    coHostUserDetail.getString(AppConstants.CO_HOST_HOST_STATUS)
                                                if ("true" == hostStatus) {
                                                    coHostUserModelList[stream]!!.isHostMute = true
                                                }
                                            }
                                            rightHostPKCoHostAdapter.notifyItemChanged(
                                                rightHostPKCoHostAdapter.getItemPosition(coHostUserModelList[stream]!!),
                                                "cohost_mute"
                                            )
                                        }
                                    }


                                    // Each "add" entry is re-sent, and the call carries the
                                    // opponent's ID plus the co-host ID.
                                    ExpressManager.Holder.instance.addOpponentCoHost(prefsHelper.getPref("user_id"),null, prefsHelper.getPref("user_id"), opponentUserDetail.getUser_id(), coHostUserID)

                                } else if ("delete" == coHostUserStatus) {
                                    Log.e("Check_Cohost_oppo", "coHostUserStatus $coHostUserStatus")
                                    Log.e(
                                        "Check_Cohost_oppo",
                                        "coHostUserModelList.get(stream) " + coHostUserModelList[stream].toString()
                                    )
                                    Log.e(
                                        "Check_Cohost_oppo",
                                        "coHostUserModelList.get(stream) " + coHostUserModelList[stream].toString()
                                    )
                                    if (coHostUserModelList[stream] != null) {
                                        if (rightHostPKCoHostUserList.size > 0) {
                                            rightHostPKCoHostUserList.remove(coHostUserModelList[stream]!!)
                                            setNotifyRightHostPKCoHost()
                                            rightHostPKCoHostUserList.add(demoPKGiftModel)
                                        }
                                        if (coHostUserModelsList.size > 0) {
                                            coHostUserModelsList.remove(coHostUserModelList[stream]!!)
                                        }
                                        if (coHostUserModelList.size > 0) {
                                            coHostUserModelList.remove(stream)
                                        }
                                        if (mainCoHostList.size > 0) {
                                            mainCoHostList.remove(coHostUserID)
                                        }
                                    }
                                    setNotifyCoHostUser()

                                    // Removal is scoped to the opponent's ID, and
                                    // leaveLiveAsCoHost is not called for opponent co-hosts.
                                    ExpressManager.Holder.instance.removeCoHost(coHostUserID, opponentUserDetail.getUser_id())
                                }

                                Log.e("Check_CoHostData", "onRoomExtraInfoUpdate coHostID : $coHostUserID coHostUserName : $coHostUserName Status : $coHostUserStatus")
                            }
                        }
                    }
                    // Logged once per pkHost key, whichever room sent it.
                    Log.e("Check_Moorthy", "extraObjval $pkHostObj")
                }
            }
        }
    }

    /**
     * Binds the full-screen view to the local preview when isHostID is true, and otherwise to the
     * remote stream for roomID. It does nothing unless isReg is true and roomID is non-empty.
     */
    fun setRenderToView(
        roomID: String,
        isReg: Boolean,
        isHostID: Boolean
    ) {
        val expressManager: ExpressManager = ExpressManager.Holder.instance
        val participant: ZegoParticipant? = expressManager.participants.get(roomID)
        if (isReg && !TextUtils.isEmpty(roomID)) {
            if (isHostID) {
                expressManager.setLocalVideoView(binding.fullViewTexture)
            } else {
                expressManager.setRemoteVideoView(
                    roomID,
                    binding.fullViewTexture,
                    expressManager.viewMode
                )
            }
            // The microphone is muted when the music stream volume is zero and unmuted otherwise.
            // This is checked only when the view is bound.
            if ((this.getSystemService(Context.AUDIO_SERVICE) as AudioManager).getStreamVolume(
                    AudioManager.STREAM_MUSIC
                ) == 0
            ) {
                ZegoExpressEngine.getEngine().muteMicrophone(true)
            } else {
                ZegoExpressEngine.getEngine().muteMicrophone(false)
            }
        }
    }
}
