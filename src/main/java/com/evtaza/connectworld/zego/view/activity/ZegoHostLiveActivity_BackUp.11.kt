package com.evtaza.connectworld.zego.view.activity

import android.view.View
import android.view.ViewTreeObserver
import com.evtaza.connectworld.adapter.CoHostUserListAdapter
import com.evtaza.connectworld.adapter.PremiumUserAdapter
import com.evtaza.connectworld.adapter.RealtimeChatAdapter
import com.evtaza.connectworld.dialogfragment.ChoiceDialogFragment
import com.evtaza.connectworld.dialogfragment.CoHostInviteDialogFragment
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
import com.evtaza.connectworld.zego.service.base.ZegoBaseActivity
import com.evtaza.connectworld.zego.service.base.ZegoBaseFragment
import com.evtaza.connectworld.zego.view.listener.ZegoListener
import com.evtaza.zegoexpress.ExpressManager
import java.util.Timer

class ZegoHostLiveActivity_BackUp : ZegoBaseActivity(), View.OnClickListener, View.OnTouchListener,
    ExpressManager.ExpressEventListener, PremiumUserAdapter.ChatListListener,
    PkRequestDialogFragment.CallRequestListener, EventBusListener, RealtimeChatAdapter.ChatMessageListener,
    LiveBottomButtonLayout.LiveBottomButtonListener, LiveActionListener, ZegoListener,
    com.faceunity.nama.listener.a_2, GiftSendListener,
    ViewTreeObserver.OnGlobalLayoutListener, CoHostInviteDialogFragment.CoHostInviteListener,
    ZegoBaseFragment.onSomeEventListener, LiveMessageListener,
    LiveStateListener, JoinStatusListener, ChoiceDialogFragment.ChoiceDialogListener, LiveEventListener,
    PkInviteOneMoreDialogFragment.PkInviteOneMoreListener,
    PkInviteDialogFragment.PkInviteListener, CoHostUserListAdapter.AudienceActionListener {
    /**
     * Null whenever no invite timer is running; stopPkInviteTimer relies on this.
     */
    private var pkInviteTimer: Timer? = null
    /**
     * Reset to 0 only together with cancelling pkInviteTimer.
     */
    var pkTimer: Int = 0


    /**
     * Cancels the invite timer and resets the count. When no timer is held this does nothing, so
     * pkTimer keeps whatever value it had and repeated calls change nothing.
     */
    fun stopPkInviteTimer() {
        if (pkInviteTimer != null) {
            pkInviteTimer?.cancel()
            // A cancelled java.util.Timer cannot be scheduled again, so the reference is dropped
            // and a fresh Timer must be created for the next invite.
            pkInviteTimer = null
            pkTimer = 0
        }
    }
}
