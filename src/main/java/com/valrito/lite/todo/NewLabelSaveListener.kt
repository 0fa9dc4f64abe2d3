package com.valrito.lite.todo

import android.view.View
import android.widget.EditText
import com.valrito.lite.todo.model.LabelSend

/**
 * The colour arrives as a value, so the listener is built at click time with the colour picked by then.
 */
internal class NewLabelSaveListener(private val tvNewLabel: EditText, private val newColor: String, private val activity: CreateTaskActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        val labelSend = LabelSend()
        labelSend.labelName = tvNewLabel.text.toString()
        labelSend.labelColor = newColor
        // Throws if the presenter, session or token is null.
        activity.labelPresenter!!.createLabelTask(activity.sessionManager!!.token!!, labelSend)
    }
}
