/*
 * Save handler for the new-checklist dialog that checks the note, hands it to the presenter and
 * closes the dialog.
 */
package com.valrito.lite.todo

import android.view.View
import android.widget.EditText
import com.valrito.lite.R
import com.valrito.lite.todo.model.ChecklistSetupCreateModel

internal class SaveChecklistClickListener(private val edNotes: EditText, private val activity: DetailTodoActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        val checklistTaskSetupModel = ChecklistSetupCreateModel()
        // Only an empty string fails this check, so whitespace-only notes pass and are sent.
        if (edNotes.text.toString().isNotEmpty()) {
            // Clears an error shown by an earlier empty attempt.
            edNotes.error = null
            checklistTaskSetupModel.taskId = activity.taskId.toInt()
            checklistTaskSetupModel.checklistNotes = edNotes.text.toString()
            activity.checklistTaskPresenter!!.createChecklistTask(activity.sessionManager!!.token!!, checklistTaskSetupModel)
            activity.dialogNewChecklist.dismiss()
        } else {
            // The dialog stays open here, so the user can type a note and tap save again.
            edNotes.error = activity.resources.getString(R.string.empty_data)
        }
    }

}
