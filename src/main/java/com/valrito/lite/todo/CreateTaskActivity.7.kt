package com.valrito.lite.todo

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.direktori.view.DirectoryView
import com.valrito.lite.todo.adapter.AttachmentAdapter
import com.valrito.lite.todo.view.CreateTaskView
import com.valrito.lite.todo.view.DetailTaskView
import com.valrito.lite.todo.view.LabelTaskView
import com.valrito.lite.todo.view.UploadFileTaskView
import com.valrito.lite.utils.DateTimePickerFragment
import com.valrito.lite.utils.FilePickerFragment

class CreateTaskActivity : BaseActivity(), DirectoryView,
        CreateTaskView, DetailTaskView, LabelTaskView, UploadFileTaskView,
        AttachmentAdapter.AttachmentItemView,
        DateTimePickerFragment.DateTimePickerListener, FilePickerFragment.FilePickerListener {

    /**
     * Each call sets the content view again, so every opening finds fresh views, rebinds all
     * listeners and starts again from colour 1.
     */
    fun showDialogAddNewLabel() {
        dialogNewLabel.setContentView(R.layout.dialog_add_new_label)
        dialogNewLabel.window!!.setBackgroundDrawable(
            ColorDrawable(
                resources.getColor(
                    R.color.colorMonocrome60_80
                )
            )
        )
        // Full-screen size makes the background colour above cover the whole screen behind the
        // dialog content. Both this and the background throw if the dialog has no window.
        dialogNewLabel.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The back button cancels the dialog; taps outside it do nothing.
        dialogNewLabel.setCancelable(true)
        dialogNewLabel.setCanceledOnTouchOutside(false)

        // Defaults to the first swatch, so adding without tapping a colour saves colorLabel1. The
        // mask drops alpha and "%06x" pads to six lowercase hex digits: 0xFF00A0E6 becomes
        // "#00a0e6".
        var newColor: String = String.format("#%06x", (0xFFFFFF and ContextCompat.getColor(this, R.color.colorLabel1)))

        val btnAdd: Button = dialogNewLabel.findViewById(R.id.btnAdd)
        val btnCancel: Button = dialogNewLabel.findViewById(R.id.btnCancel)
        val etLabelName: EditText = dialogNewLabel.findViewById(R.id.etLabelName)
        val ivLabelSelectedColor: ImageView = dialogNewLabel.findViewById(R.id.ivLabelSelectedColor)
        val ivLabelColor1: ImageView = dialogNewLabel.findViewById(R.id.ivLabelColor1)
        val ivLabelColor2: ImageView = dialogNewLabel.findViewById(R.id.ivLabelColor2)
        val ivLabelColor3: ImageView = dialogNewLabel.findViewById(R.id.ivLabelColor3)
        val ivLabelColor4: ImageView = dialogNewLabel.findViewById(R.id.ivLabelColor4)
        val ivLabelColor5: ImageView = dialogNewLabel.findViewById(R.id.ivLabelColor5)
        val ivLabelColor6: ImageView = dialogNewLabel.findViewById(R.id.ivLabelColor6)
        val ivLabelColor7: ImageView = dialogNewLabel.findViewById(R.id.ivLabelColor7)
        val ivLabelColor8: ImageView = dialogNewLabel.findViewById(R.id.ivLabelColor8)

        // Every swatch clears all eight before highlighting itself, so exactly one stays
        // highlighted. Highlighting before the reset would leave none.
        ivLabelColor1.setSafeOnClickListener {
            resetAllViewColor(
                ivLabelColor1,
                ivLabelColor2,
                ivLabelColor3,
                ivLabelColor4,
                ivLabelColor5,
                ivLabelColor6,
                ivLabelColor7,
                ivLabelColor8
            )
            setViewBgColor(ivLabelColor1, true)
            setSelectedNewColor(ivLabelSelectedColor, resources.getColor(R.color.colorLabel1))
            // Stores the same colour as the preview above, but as an alpha-free hex string, while
            // the preview gets the full ARGB int.
            newColor = String.format("#%06x", (0xFFFFFF and ContextCompat.getColor(this, R.color.colorLabel1)))
        }
        ivLabelColor2.setSafeOnClickListener {
            resetAllViewColor(
                ivLabelColor1,
                ivLabelColor2,
                ivLabelColor3,
                ivLabelColor4,
                ivLabelColor5,
                ivLabelColor6,
                ivLabelColor7,
                ivLabelColor8
            )
            setViewBgColor(ivLabelColor2, true)
            setSelectedNewColor(ivLabelSelectedColor, resources.getColor(R.color.colorLabel2))
            newColor = String.format("#%06x", (0xFFFFFF and ContextCompat.getColor(this, R.color.colorLabel2)))
        }
        ivLabelColor3.setSafeOnClickListener {
            resetAllViewColor(
                ivLabelColor1,
                ivLabelColor2,
                ivLabelColor3,
                ivLabelColor4,
                ivLabelColor5,
                ivLabelColor6,
                ivLabelColor7,
                ivLabelColor8
            )
            setViewBgColor(ivLabelColor3, true)
            setSelectedNewColor(ivLabelSelectedColor, resources.getColor(R.color.colorLabel3))
            newColor = String.format("#%06x", (0xFFFFFF and ContextCompat.getColor(this, R.color.colorLabel3)))
        }
        ivLabelColor4.setSafeOnClickListener {
            resetAllViewColor(
                ivLabelColor1,
                ivLabelColor2,
                ivLabelColor3,
                ivLabelColor4,
                ivLabelColor5,
                ivLabelColor6,
                ivLabelColor7,
                ivLabelColor8
            )
            setViewBgColor(ivLabelColor4, true)
            setSelectedNewColor(ivLabelSelectedColor, resources.getColor(R.color.colorLabel4))
            newColor = "2131099773"
            newColor = String.format("#%06x", (0xFFFFFF and ContextCompat.getColor(this, R.color.colorLabel4)))
        }
        ivLabelColor5.setSafeOnClickListener {
            resetAllViewColor(
                ivLabelColor1,
                ivLabelColor2,
                ivLabelColor3,
                ivLabelColor4,
                ivLabelColor5,
                ivLabelColor6,
                ivLabelColor7,
                ivLabelColor8
            )
            setViewBgColor(ivLabelColor5, true)
            setSelectedNewColor(ivLabelSelectedColor, resources.getColor(R.color.colorLabel5))
            newColor = String.format("#%06x", (0xFFFFFF and ContextCompat.getColor(this, R.color.colorLabel5)))
        }
        ivLabelColor6.setSafeOnClickListener {
            resetAllViewColor(
                ivLabelColor1,
                ivLabelColor2,
                ivLabelColor3,
                ivLabelColor4,
                ivLabelColor5,
                ivLabelColor6,
                ivLabelColor7,
                ivLabelColor8
            )
            setViewBgColor(ivLabelColor6, true)
            setSelectedNewColor(ivLabelSelectedColor, resources.getColor(R.color.colorLabel6))
            newColor = String.format("#%06x", (0xFFFFFF and ContextCompat.getColor(this, R.color.colorLabel6)))
        }
        ivLabelColor7.setSafeOnClickListener {
            resetAllViewColor(
                ivLabelColor1,
                ivLabelColor2,
                ivLabelColor3,
                ivLabelColor4,
                ivLabelColor5,
                ivLabelColor6,
                ivLabelColor7,
                ivLabelColor8
            )
            setViewBgColor(ivLabelColor7, true)
            setSelectedNewColor(ivLabelSelectedColor, resources.getColor(R.color.colorLabel7))
            newColor = String.format("#%06x", (0xFFFFFF and ContextCompat.getColor(this, R.color.colorLabel7)))
        }
        ivLabelColor8.setSafeOnClickListener {
            resetAllViewColor(
                ivLabelColor1,
                ivLabelColor2,
                ivLabelColor3,
                ivLabelColor4,
                ivLabelColor5,
                ivLabelColor6,
                ivLabelColor7,
                ivLabelColor8
            )
            setViewBgColor(ivLabelColor8, true)
            setSelectedNewColor(ivLabelSelectedColor, resources.getColor(R.color.colorLabel8))
            newColor = String.format("#%06x", (0xFFFFFF and ContextCompat.getColor(this, R.color.colorLabel8)))
        }

        // The selected colour is read when the add button is clicked, not when the listener is set.
        btnAdd.setSafeOnClickListener { NewLabelSaveListener(etLabelName, newColor, this).invoke(it) }
        // Cancelling also gets the name field, so it can act on the typed text.
        btnCancel.setSafeOnClickListener { NewLabelCancelListener(etLabelName, this).invoke(it) }
        // Shown only after every listener is bound, so no tap can reach an unbound view.
        dialogNewLabel.show()
    }

}
