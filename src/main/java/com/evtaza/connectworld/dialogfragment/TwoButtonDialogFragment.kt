package com.evtaza.connectworld.dialogfragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.milky.app.R

/** A dialog of a title, a message, an optional picture and two buttons (dialog_choice). */
abstract class TwoButtonDialogFragment : DialogFragment() {
    protected lateinit var avatar: ImageView
    protected lateinit var title: TextView
    protected lateinit var message: TextView
    protected lateinit var positive: TextView
    protected lateinit var negative: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_choice, container, false)
        // The data and listener are set by the screen, not saved: a restored dialog just closes.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss()
            return view
        }
        avatar = view.findViewById(R.id.choice_avatar)!!
        title = view.findViewById(R.id.choice_title)!!
        message = view.findViewById(R.id.choice_message)!!
        positive = view.findViewById(R.id.choice_positive)!!
        negative = view.findViewById(R.id.choice_negative)!!
        bind()
        return view
    }

    /** Fills the views and sets the buttons' actions. */
    protected abstract fun bind()
}
