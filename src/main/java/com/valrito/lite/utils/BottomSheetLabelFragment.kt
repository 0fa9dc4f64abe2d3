/*
 * Shows a bottom sheet of labels, lets the user pick one and reports the choice to the listener
 * given in the constructor. onCreateView builds the list and the adapter. It must run before
 * updateList, which uses both. A tap on a row comes back through onClickItemLabel and is only
 * remembered. The choose button then sends that label to the listener and closes the sheet. The
 * add button asks the listener to create a label.
 */
package com.valrito.lite.utils

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.valrito.lite.R
import com.valrito.lite.base.BaseBottomSheet
import com.valrito.lite.todo.adapter.LabelAdapter
import com.valrito.lite.todo.model.LabelDetail
import kotlinx.android.synthetic.main.sheet_label_picker.view.*

class BottomSheetLabelFragment(var listener: LabelSelectionListener? = null) :
    BaseBottomSheet(), LabelAdapter.LabelItemTaskView {

    var rootView: View? = null
    // Assigned in initLabelRecyclerView, so calling updateList before onCreateView throws because
    // the property is not yet initialized.
    lateinit var labelAdapter: LabelAdapter
    // Stays a default LabelDetail() until a row is tapped, so pressing choose first submits that
    // default.
    var selectedLabel: LabelDetail = LabelDetail()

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
        rootView = inflater.inflate(R.layout.sheet_label_picker, container, false)

        initLabelRecyclerView()
        rootView!!.btChooseLabel.setSafeOnClickListener {
            listener!!.onClickSubmitLabel(selectedLabel)
            dismiss()
        }

        rootView!!.btAddLabel.setSafeOnClickListener {
            listener!!.onClickCreateLabel()
        }
        return rootView
    }

    private fun initLabelRecyclerView() {
        labelAdapter = LabelAdapter(this)
        rootView!!.rvLabels.apply {
            layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = labelAdapter
        }
    }

    // Replaces the adapter's contents. A non-empty list shows the list and hides the empty
    // message. An empty list leaves both views as they were.
    fun updateList(listLabel: List<LabelDetail>){
        labelAdapter.clear()
        labelAdapter.addAll(listLabel)

        if (rootView!!.rvLabels != null && labelAdapter.itemCount > 0) {
            rootView!!.rvLabels.visibility = View.VISIBLE
        }

        if (rootView!!.tvNoLabel != null && labelAdapter.itemCount > 0) {
            rootView!!.tvNoLabel.visibility = View.GONE
        }
    }

    interface LabelSelectionListener {
        fun onClickSubmitLabel(label: LabelDetail)
        fun onClickCreateLabel()
    }

    // Called by LabelAdapter on each row tap; the last tap wins.
    override fun onClickItemLabel(label: LabelDetail) {
        this.selectedLabel = label
    }

}
