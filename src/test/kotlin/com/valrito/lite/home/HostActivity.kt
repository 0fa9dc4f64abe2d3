package com.valrito.lite.home

import androidx.fragment.app.Fragment
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.start.open

/** A plain screen that holds one tab fragment, as MainActivity's pager holds it. */
class HostActivity : BaseActivity()

fun <T : Fragment> host(fragment: T): T {
    open(HostActivity::class.java).supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    return fragment
}
