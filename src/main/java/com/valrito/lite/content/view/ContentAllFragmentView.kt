/*
 * Single callback telling an implementer which position's see-more was requested.
 */
package com.valrito.lite.content.view

interface ContentAllFragmentView {
    fun onSeeMore(position: Int)
}
