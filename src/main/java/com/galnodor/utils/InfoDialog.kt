/*
 * A reusable dialog around the info_dialog layout: the setters fill the inflated view directly and
 * work before or after build, which wraps that view in an AlertDialog that getDialog hands out for
 * showing.
 */
package com.galnodor.utils

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import com.mobapps.client.dkaronapop.R

/** A dialog with a title, a message, an image and an OK button. */
class InfoDialog(private val context: Context, inflater: LayoutInflater) {
    private val view = inflater.inflate(R.layout.info_dialog, null)
    /**
     * Null until build, so dismiss and getDialog give null before it.
     */
    private var dialog: AlertDialog? = null

    fun build() = apply { dialog = AlertDialog.Builder(context, R.style.AlertDialogTheme).setView(view).create() }

    fun setTitle(@StringRes title: Int) = view.findViewById<TextView>(R.id.infoDialogTitle).setText(title)

    fun setMessage(message: String) {
        view.findViewById<TextView>(R.id.infoDialogMessage).text = message
    }

    fun setImageResource(image: Int) = view.findViewById<ImageView>(R.id.infoDialogImage).setImageResource(image)

    /**
     * OK doesn't dismiss by itself; the callback has to call dismiss.
     */
    fun setOnOkClick(onOk: () -> Unit) = view.findViewById<TextView>(R.id.infoDialogOk).setOnClickListener { onOk() }

    fun dismiss() = dialog?.dismiss()

    fun getDialog() = dialog
}
