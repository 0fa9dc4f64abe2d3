/*
 * A ViewPager whose swipe gestures are off by default. While paging is disabled, both touch
 * handlers return false, so drags neither move pages nor are taken from child views. Calling
 * setPagingEnabled(true) restores normal swiping.
 */
package com.prineria.chato.sdk.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NoSwipePager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    private var enableds: Boolean = false

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if(enableds){
            super.onTouchEvent(event)
        }else{
            false
        }
    }
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if(enableds){
            super.onInterceptTouchEvent(event)
        }else{
            false
        }
    }

    fun setPagingEnabled(enabled: Boolean) {
        enableds = enabled
    }

}
