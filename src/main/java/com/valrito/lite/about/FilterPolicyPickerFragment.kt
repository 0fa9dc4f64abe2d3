/*
 * Bottom sheet offering four sort choices and reporting the chosen one to an onClickFilter
 * listener. The caller passes the current sort code as onType. onCreateView wires each row to one
 * listener method that fires before the sheet closes, then marks the current choice with
 * updateUIChecked.
 */
package com.valrito.lite.about

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.valrito.lite.R
import com.valrito.lite.base.BaseBottomSheet

import kotlinx.android.synthetic.main.sheet_filter_policy_picker.view.*

class FilterPolicyPickerFragment(var onType: Int = SortCodeReset, var listener: onClickFilter? = null) : BaseBottomSheet(){
    // Sort codes accepted by onType and updateUIChecked; Z-A is 1, between reset and latest.
    companion object{
        const val SortCodeReset = 0
        const val SortCodeLatest = 2
        const val SortCodeOldest = 3
        const val SortCodeZA = 1

    }
    var rootView: View? = null

    // Applies the app's bottom-sheet dialog style to this sheet.
    override fun getTheme(): Int {
        return R.style.BaseBottomSheetDialog
    }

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
        rootView = inflater.inflate(R.layout.sheet_filter_policy_picker, container, false)

        // Each row calls exactly one listener method and then dismisses; the listener is
        // force-unwrapped, so a tap with no listener throws.
        rootView!!.tvClear.setOnClickListener {
            listener!!.onClearsort()
            dismiss()
        }

        rootView!!.llOldest.setOnClickListener {
            listener!!.onOldestSort()
            dismiss()
        }

        rootView!!.llLatest.setOnClickListener {
            listener!!.onLatestSort()
            dismiss()
        }

        // The llSort row stands for the Z-A sort, matching ivSort in updateUIChecked.
        rootView!!.llSort.setOnClickListener {
            listener!!.onZAsort()
            dismiss()
        }

        // Must run after inflation, because updateUIChecked reaches every icon through rootView.
        updateUIChecked(onType)

        return rootView
    }

    // At most one check icon is shown: reset hides all three, and each other code shows only its
    // own, so 2 shows ivLatest alone. A code outside 0..3 matches no branch and leaves the icons
    // as the layout set them.
    fun updateUIChecked(type : Int){
        when(type){
            SortCodeReset -> {
                rootView!!.ivOldest.visibility = View.GONE
                rootView!!.ivLatest.visibility = View.GONE
                rootView!!.ivSort.visibility = View.GONE
            }
            SortCodeZA -> {
                rootView!!.ivOldest.visibility = View.GONE
                rootView!!.ivLatest.visibility = View.GONE
                rootView!!.ivSort.visibility = View.VISIBLE
            }

            SortCodeLatest -> {
                rootView!!.ivOldest.visibility = View.GONE
                rootView!!.ivLatest.visibility = View.VISIBLE
                rootView!!.ivSort.visibility = View.GONE
            }
            SortCodeOldest -> {
                rootView!!.ivOldest.visibility = View.VISIBLE
                rootView!!.ivLatest.visibility = View.GONE
                rootView!!.ivSort.visibility = View.GONE
            }
        }
    }


    // Implemented by whoever opens the sheet; each method answers one row tap and is called just
    // before the sheet dismisses.
    interface onClickFilter {
        fun onClearsort()
        fun onOldestSort()
        fun onLatestSort()
        fun onZAsort()
    }
}
