package com.valrito.lite.todo

import android.view.View
import android.widget.EditText
import com.valrito.lite.todo.model.LabelSend
import kotlin.jvm.internal.Ref

/**
 * The colour arrives as a shared Ref, so whatever is picked after construction is what gets sent.
 */
internal class SaveLabelClickListener(private val tvNewLabel: EditText, private val newColor: Ref.ObjectRef<String>, private val activity: CreateTaskActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        val labelSend = LabelSend()
        labelSend.labelName = tvNewLabel.text.toString()
        labelSend.labelColor = newColor.element
        // Throws if the presenter, session or token is null.
        activity.labelPresenter!!.createLabelTask(activity.sessionManager!!.token!!, labelSend)
    }
}
