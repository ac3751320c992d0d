package com.evtaza.connectworld.zego.service.base

import androidx.fragment.app.Fragment

/** Base of the live screens' fragments. */
open class ZegoBaseFragment : Fragment() {

    /** What a fragment reports to the live screen that hosts it. */
    interface onSomeEventListener {
        fun someEvent(b: Boolean?)
    }
}
