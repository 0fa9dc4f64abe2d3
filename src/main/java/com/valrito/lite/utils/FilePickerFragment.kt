package com.valrito.lite.utils

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valrito.lite.R
import com.valrito.lite.base.BaseBottomSheet

/**
 * Asks where a file comes from and hands "kamera", "gambar" or "dokumen" to the listener; with
 * imageOnly (profile photos) the document row is hidden.
 */
class FilePickerFragment(
    private val imageOnly: Boolean = false,
    private val listener: FilePickerListener? = null
) : BaseBottomSheet() {

    override fun getTheme(): Int = R.style.BaseBottomSheetDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created by the system (rotation, restored process), it has no listener, so it closes.
        if (listener == null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.sheet_file_picker, container, false)
        val tvDocument = rootView.findViewById<TextView>(R.id.tvDocument)
        if (imageOnly) tvDocument.visibility = View.GONE
        rootView.findViewById<TextView>(R.id.tvCamera).setSafeOnClickListener { select("kamera") }
        rootView.findViewById<TextView>(R.id.tvImage).setSafeOnClickListener { select("gambar") }
        tvDocument.setSafeOnClickListener { select("dokumen") }
        return rootView
    }

    private fun select(type: String) {
        dismiss()
        listener!!.onFilePickerSelect(type)
    }

    interface FilePickerListener {
        fun onFilePickerSelect(type: String)
    }
}
