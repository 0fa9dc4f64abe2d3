package com.valrito.lite.todo

import android.app.Dialog
import android.view.View
import android.widget.LinearLayout
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.calender.adapter.FriendAdapter
import com.valrito.lite.direktori.adapter.DirectoryAdapter
import com.valrito.lite.direktori.model.Employees
import com.valrito.lite.direktori.view.DirectoryView
import com.valrito.lite.todo.adapter.AttachmentAdapter
import com.valrito.lite.todo.view.CreateTaskView
import com.valrito.lite.todo.view.DetailTaskView
import com.valrito.lite.todo.view.LabelTaskView
import com.valrito.lite.todo.view.UploadFileTaskView
import com.valrito.lite.utils.DateTimePickerFragment
import com.valrito.lite.utils.FilePickerFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton

// Sets up the directory and friend list dialog adapters; selecting or removing an
// employee updates the dialog views and the list of mate ids.
//
// Members used here but declared elsewhere in the class:
//   private fun checkIsTimeToWeight()
//   private fun loadDataFriend()
class CreateTaskActivity : BaseActivity(), DirectoryView, CreateTaskView, DetailTaskView, LabelTaskView, UploadFileTaskView, AttachmentAdapter.AttachmentItemView, DateTimePickerFragment.DateTimePickerListener, FilePickerFragment.FilePickerListener {

    //dialog
    private var keywordFriend = ""
    private var directoryAdapter: DirectoryAdapter? = null
    private var friendAdapter: FriendAdapter? = null
    private var dialog: Dialog? = null
    private var mateIdList: MutableList<Int> = ArrayList()

    /**
     * Requires dialog to be set before this is called. Both click callbacks dereference both
     * adapters, which is fine because both are assigned before any click can fire.
     */
    private fun initListDialogAdapter() {
        // Picking an employee moves them from the directory list to the friend list and records
        // their id. The two adapters and mateIdList must stay in step.
        directoryAdapter = DirectoryAdapter { item: Employees ->
            dialog!!.findViewById<LinearLayout>(R.id.laySearchDialog).visibility = View.GONE
            dialog!!.findViewById<LinearLayout>(R.id.layToolbar).visibility = View.VISIBLE
            // Show the add button only on the first pick, when it is still disabled.
            if (!dialog!!.findViewById<FloatingActionButton>(R.id.fabAddFriend).isEnabled) {
                dialog!!.findViewById<FloatingActionButton>(R.id.fabAddFriend).isEnabled = true
                dialog!!.findViewById<FloatingActionButton>(R.id.fabAddFriend).show()
            }

            checkIsTimeToWeight()

            if (keywordFriend.isNotEmpty()) {
                keywordFriend = ""
            }

            directoryAdapter!!.remove(item)
            friendAdapter!!.add(item)
            // A null id throws here, after the item has already moved between adapters.
            mateIdList.add(item.id!!)

            // When fewer than 6 entries remain in the directory list, loadDataFriend is called
            // again.
            if (directoryAdapter!!.getList().size < 6) {
                loadDataFriend()
            }

            friendAdapter!!.filterDirectory(1)

            // The remove row and its divider are shown only while at least one friend is picked.
            if (friendAdapter!!.getList().isEmpty()) {
                dialog!!.findViewById<LinearLayout>(R.id.layRemove).visibility = View.GONE
                dialog!!.findViewById<View>(R.id.garisPemisah).visibility = View.GONE
            } else {
                dialog!!.findViewById<LinearLayout>(R.id.layRemove).visibility = View.VISIBLE
                dialog!!.findViewById<View>(R.id.garisPemisah).visibility = View.VISIBLE
            }
        }
        friendAdapter = FriendAdapter { item: Employees ->
            friendAdapter!!.remove(item)
            // Kotlin resolves remove(Int) on MutableList<Int> to removal by value, not by index.
            // Only the first matching id is dropped.
            mateIdList.remove(item.id!!)
            directoryAdapter!!.add(item)

            // Removing the last friend disables and hides the add button.
            if (friendAdapter!!.getList().size == 0) {
                dialog!!.findViewById<FloatingActionButton>(R.id.fabAddFriend).isEnabled = false
                dialog!!.findViewById<FloatingActionButton>(R.id.fabAddFriend).hide()
            }

            checkIsTimeToWeight()

            directoryAdapter!!.filterDirectory(1)

            if (friendAdapter!!.getList().isEmpty()) {
                dialog!!.findViewById<LinearLayout>(R.id.layRemove).visibility = View.GONE
                dialog!!.findViewById<View>(R.id.garisPemisah).visibility = View.GONE
            } else {
                dialog!!.findViewById<LinearLayout>(R.id.layRemove).visibility = View.VISIBLE
                dialog!!.findViewById<View>(R.id.garisPemisah).visibility = View.VISIBLE
            }
        }

        if (friendAdapter!!.getList().size > 0) {
            dialog!!.findViewById<FloatingActionButton>(R.id.fabAddFriend).isEnabled = true
            dialog!!.findViewById<FloatingActionButton>(R.id.fabAddFriend).show()
        } else {
            dialog!!.findViewById<FloatingActionButton>(R.id.fabAddFriend).isEnabled = false
            dialog!!.findViewById<FloatingActionButton>(R.id.fabAddFriend).hide()
        }
    }

}
