/*
 * Adds one tappable row for each entry of R.array.report_reasons, in array order, and passes the
 * tapped row's text to onClickedReport. An empty array gives no rows.
 */
package com.evtaza.connectworld.dialogfragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.evtaza.connectworld.listener.LiveActionListener
import com.milky.app.R

/** The report reasons; the picked one goes to the listener, which closes the dialog. */
class ReportDialogFragment : DialogFragment() {
    var listener: LiveActionListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_report, container, false)
        val reasons = view.findViewById<LinearLayout>(R.id.report_reasons)!!
        for (reason in resources.getStringArray(R.array.report_reasons)) {
            // Inflated with the container as parent but not attached, so the returned view is the
            // row itself and the cast holds; addView attaches it below.
            val item = inflater.inflate(R.layout.item_report_reason, reasons, false) as TextView
            item.text = reason
            // A tap does not close the dialog here and can be repeated.
            item.setOnClickListener { listener?.onClickedReport(reason) }
            reasons.addView(item)
        }
        return view
    }
}
