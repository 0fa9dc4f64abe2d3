/*
 * Single scroll callback carrying the isShowFab flag; unlike its neighbors, it does not extend
 * BaseView.
 */
package com.valrito.lite.todo.view

interface TaskFragmentView{
    fun onScrollTask(isShowFab: Boolean)
}
