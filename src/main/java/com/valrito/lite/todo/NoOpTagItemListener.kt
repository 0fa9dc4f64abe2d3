/*
 * Tag item listener for adapters where tapping a label needs to trigger nothing.
 */
package com.valrito.lite.todo

import com.valrito.lite.todo.adapter.TagAdapter
import com.valrito.lite.todo.model.LabelDetail

internal class NoOpTagItemListener : TagAdapter.TagsItemTaskView {
    override fun onClickItemLabel(label: LabelDetail) {
        /*This listener does nothing*/
    }
}
