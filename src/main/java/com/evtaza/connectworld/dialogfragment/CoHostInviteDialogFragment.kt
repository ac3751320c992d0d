package com.evtaza.connectworld.dialogfragment

import androidx.fragment.app.DialogFragment
import com.evtaza.connectworld.model.InviteCoHostModel

/** Owner of the co-host listener; the live screens show only CoHostUserDialogFragment, which calls it. */
class CoHostInviteDialogFragment : DialogFragment() {
    interface CoHostInviteListener {
        /** The host removes this co-host from the stream. */
        fun onCoHostExit(model: InviteCoHostModel)
    }
}
