/*
 * Inflates a text field and a send button. A send with blank text shows a toast and leaves the box
 * open. Any other text is posted through the hosting ZegoBaseActivity with the signed-in user's id
 * and name, then the field is cleared and the dialog closes. onStart stretches the window to full
 * width and pins it to the bottom of the screen.
 */
package com.evtaza.connectworld.dialogfragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.evtaza.connectworld.zego.service.base.ZegoBaseActivity
import com.milky.app.R

/** The chat box at the bottom of the live screen: sends the host's text line (type "1") to the room. */
class BottomChatDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_bottom_chat, container, false)
        val input = view.findViewById<EditText>(R.id.bottom_chat_input)!!
        view.findViewById<View>(R.id.bottom_chat_send)!!.setOnClickListener {
            val text = input.text.toString()
            if (text.isBlank()) {
                Toast.makeText(requireContext(), R.string.bottom_chat_empty, Toast.LENGTH_SHORT).show()
            } else {
                // Because of this cast, the dialog must be shown from a ZegoBaseActivity. The text
                // is passed as typed and untrimmed, so " hi " goes out with its spaces.
                val screen = requireActivity() as ZegoBaseActivity
                val prefs = screen.prefsHelper
                screen.insertHostRealtimeChatFirebase(prefs.getString("user_id"), prefs.getString("name"), "1", text, "", screen.isLive)
                input.setText("")
                dismiss()
            }
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.BOTTOM)
    }

    companion object {
        const val TAG = "BottomChatDialogFragment"
    }
}
