/*
 * Shows a full-screen, non-cancelable dialog asking the user for access. The back button only
 * dismisses it, and the accept button opens this app's details page in system settings before
 * dismissing.
 */
package com.prineria.chato.sdk.utils

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.provider.Settings
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.prineria.chato.sdk.R

class AppInfoDialog {

    fun showKonfirmasiToSetting(context: Context?){
        // The context must be non-null, or this throws before any view is built.
        val dialog = Dialog(context!!)
        dialog.setContentView(R.layout.dialog_konfirmasi_chat)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(context.resources.getColor(R.color.colorMonocrome60_80)))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Back presses and outside taps are both blocked, so the two buttons are the only way to
        // close the dialog.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val btAksi: Button = dialog.findViewById(R.id.btAksi)
        val btKembali: Button = dialog.findViewById(R.id.btKembali)
        val ivKonfirmasi: ImageView = dialog.findViewById(R.id.ivKonfirmasi)
        val tvKonfirmasi: TextView = dialog.findViewById(R.id.tvKonfirmasi)
        tvKonfirmasi.text = context.getString(R.string.need_access)

        btKembali.setOnClickListener { dialog.dismiss() }
        ivKonfirmasi.setImageResource(R.drawable.ic_alert_error)
        btAksi.text = context.getString(R.string.accept)
        // Opens the system settings page of this app so the user can grant access
        btAksi.setOnClickListener {
            val intent = Intent().apply {
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // The package scheme with this app's package name makes settings open the details
                // of this app in particular.
                data = Uri.fromParts("package", context.packageName, null)
            }
            context.startActivity(intent)
            dialog.dismiss()
        }
        dialog.show()

    }


}
