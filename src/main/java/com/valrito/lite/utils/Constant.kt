package com.valrito.lite.utils

/**
 * Keys shared between screens.
 */
object Constant {
    object Key {
        // The boolean extra that opens CreateTaskActivity on an existing task (DetailTodoActivity).
        const val KEY_IS_EDIT = "isEdit"
    }
}
