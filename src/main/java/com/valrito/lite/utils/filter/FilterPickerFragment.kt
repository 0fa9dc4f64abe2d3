/*
 * Shows a summary sheet of the current sort, department and position choices and routes each
 * action to a FilterPickerListener. The six name and id values come in through the constructor and
 * are held as fields. Nothing in this fragment changes them, so applying sends back exactly what
 * it received. Each clickable row or button calls one listener method and then dismisses the
 * sheet. Opening a row reports a fixed key, "sort", "depart" or "position". New choices therefore
 * have to come back through a fresh instance built with updated values.
 */
package com.valrito.lite.utils.filter

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.valrito.lite.R
import com.valrito.lite.base.BaseBottomSheet

/**
 * ctx is read with !! only when nameDept or namePos is null, to fetch the muted color, so it must
 * be non-null in that case.
 */
class FilterPickerFragment(
    var ctx: Context? = null,
    var nameSort: String? = null,
    var idSort: Int? = null,
    var nameDept: String? = null,
    var idDept: Int? = null,
    var namePos: String? = null,
    var idPos: Int? = null,
    var listener: FilterPickerListener? = null
) : BaseBottomSheet() {

    var rootView: View? = null

    override fun getTheme(): Int = R.style.BaseBottomSheetDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created by the system (rotation, restored process), it has no listener, so it closes.
        if (listener == null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.sheet_filter_picker, container, false)

        // show current selections, or "all" in a muted color when none is set
        if (nameSort != null) rootView?.findViewById<TextView>(R.id.tvSortBy)?.text = nameSort
        // Unlike sort, whose label keeps the layout's own text when nameSort is null, a null
        // department is shown as the all string with muted text and a muted chevron.
        if (nameDept != null) {
            rootView?.findViewById<TextView>(R.id.tvSortDepartment)?.text = nameDept
        } else {
            rootView?.findViewById<TextView>(R.id.tvSortDepartment)?.text =
                getString(R.string.all)
            rootView?.findViewById<TextView>(R.id.tvSortDepartment)
                ?.setTextColor(ContextCompat.getColor(ctx!!, R.color.colorMonocrome60))
            // MULTIPLY tints the chevron icon with the same muted color as the label next to it.
            rootView?.findViewById<ImageView>(R.id.ivChevronDep)?.setColorFilter(
                ContextCompat.getColor(ctx!!, R.color.colorMonocrome60),
                PorterDuff.Mode.MULTIPLY
            )
        }
        // Position follows the same rule as department: its name when set, otherwise all in the
        // muted color.
        if (namePos != null) {
            rootView?.findViewById<TextView>(R.id.tvSortPositionName)?.text = namePos
        } else {
            rootView?.findViewById<TextView>(R.id.tvSortPositionName)?.text =
                getString(R.string.all)
            rootView?.findViewById<TextView>(R.id.tvSortPositionName)
                ?.setTextColor(ContextCompat.getColor(ctx!!, R.color.colorMonocrome60))
            rootView?.findViewById<ImageView>(R.id.ivChevronPos)?.setColorFilter(
                ContextCompat.getColor(ctx!!, R.color.colorMonocrome60),
                PorterDuff.Mode.MULTIPLY
            )
        }

        // clear filter
        rootView?.findViewById<TextView>(R.id.tvClear)?.setSafeOnClickListener {
            // Reset sends no values; clearing the stored choices is left to the listener.
            listener!!.onFilterReset()
            dismiss()
        }

        // open filter
        rootView?.findViewById<LinearLayout>(R.id.llSort)?.setSafeOnClickListener {
            // These key strings are the only thing telling the listener which list to open, so its
            // handling must match "sort", "depart" and "position" exactly.
            listener!!.onOpenData("sort")
            dismiss()
        }

        rootView?.findViewById<LinearLayout>(R.id.llDepartment)?.setSafeOnClickListener {
            listener!!.onOpenData("depart")
            dismiss()
        }

        rootView?.findViewById<LinearLayout>(R.id.llPosition)?.setSafeOnClickListener {
            listener!!.onOpenData("position")
            dismiss()
        }

        // apply filter
        rootView?.findViewById<Button>(R.id.btFilterDir)?.setSafeOnClickListener {
            // All six values go out as they were passed in, nulls included, so an unset department
            // or position reaches the listener as null.
            listener!!.onFilterSelect(nameSort, idSort, nameDept, idDept, namePos, idPos)
            dismiss()
        }

        return rootView
    }

    /**
     * The receiver of this sheet's actions; the sheet dismisses itself after each call.
     */
    interface FilterPickerListener {

        fun onFilterSelect(
            sortBy: String?,
            sortId: Int?,
            department: String?,
            deptId: Int?,
            positionName: String?,
            postId: Int?
        )

        /**
         * type is one of the three keys sent by the row click handlers.
         */
        fun onOpenData(type: String)

        fun onFilterReset()

    }

}
