/*
 * Shows a bottom sheet with a title and a list of FilterDirectoryModel items, and reports the
 * user's choice to a SelectDataFilter listener. The fragment passes itself to
 * FilterDirectoryAdapter as the item callback, so a tapped item reaches invoke. Both paths,
 * picking an item in invoke or pressing clear, call the listener with the sheet's type string and
 * then dismiss the sheet.
 */
package com.valrito.lite.utils.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.base.BaseBottomSheet
import com.valrito.lite.direktori.adapter.FilterDirectoryAdapter
import com.valrito.lite.direktori.model.FilterDirectoryModel

/**
 * Implementing (FilterDirectoryModel) -> Unit makes the fragment itself a function, so it can be
 * given to the adapter without a separate lambda.
 */
class DataPickerFragment(
    var type: String = "",
    var title: String = "",
    var data: ArrayList<FilterDirectoryModel> = ArrayList(),
    var listener: SelectDataFilter? = null
) : BaseBottomSheet(), (FilterDirectoryModel) -> Unit {

    var rootView: View? = null

    var filterAdapter: FilterDirectoryAdapter? = null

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
        rootView = inflater.inflate(R.layout.sheet_data_filter, container, false)

        // Passing this makes invoke the adapter's callback.
        filterAdapter = FilterDirectoryAdapter(this)

        // init view
        rootView?.findViewById<TextView>(R.id.tvTitleFilter)?.text = title
        rootView?.findViewById<RecyclerView>(R.id.rvDataFilter)?.adapter = filterAdapter

        // set data
        filterAdapter!!.addAll(data)

        // clear filter
        rootView?.findViewById<TextView>(R.id.tvClearFilter)?.setSafeOnClickListener {
            // The type given at construction is passed back unchanged, so one listener can tell
            // which picker was reset.
            listener!!.onDataReset(type)
            dismiss()
        }

        return rootView
    }

    override fun invoke(dataFilter: FilterDirectoryModel) {
        // The chosen item's name and id go back with the sheet's type, then the sheet closes.
        listener!!.onDataSelect(type, dataFilter.name, dataFilter.id)
        dismiss()
    }


    /**
     * The receiver of this sheet's results; every call carries the type this fragment was built
     * with.
     */
    interface SelectDataFilter {

        fun onDataSelect(type: String, nameData: String, idData: Int)

        fun onDataReset(type: String)

    }

}
