package com.evtaza.connectworld.dialogfragment

import androidx.fragment.app.DialogFragment
import com.evtaza.connectworld.model.CallDetailsModel

/** Owner of the incoming-call listener; the live screens list requests through CallListAdapter, which calls it. */
class CallRequestDialogFragment : DialogFragment() {
    interface CallRequestListener {
        fun onAcceptCall(model: CallDetailsModel, position: Int)
        fun onDeclineCall(model: CallDetailsModel)
        fun onProfileClick(model: CallDetailsModel)
        fun onOnlineCallJoinSuccess(model: CallDetailsModel)
    }
}
