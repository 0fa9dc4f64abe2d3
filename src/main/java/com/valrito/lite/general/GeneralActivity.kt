/*
 * Shows the activity_general screen under a toolbar with its own title view and an up arrow that
 * closes the activity. onCreate builds a progress dialog into loading with the process text.
 * onOptionsItemSelected ignores menu taps that arrive within defaultInterval of lastTimeClicked.
 */
package com.valrito.lite.general

import android.app.Dialog
import android.os.Bundle
import android.os.SystemClock
import android.view.MenuItem
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import kotlinx.android.synthetic.main.activity_general.*

class GeneralActivity : BaseActivity() {

    private var loading: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_general)

        val msg: String = resources.getString(R.string.process)
        loading = getProgLoading(msg, this)

        setSupportActionBar(toolbar)
        // Each call checks for null separately, so a theme without an action bar skips both calls.
        if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        if (supportActionBar != null) supportActionBar!!.setDisplayShowTitleEnabled(false)
        tvToolbarTitle!!.text = getString(R.string.general_affaris)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val currentClickTime = SystemClock.elapsedRealtime()
        // elapsedRealtime counts from boot and does not change with the wall clock. For example,
        // with lastTimeClicked 1000, a tap at 1300 and defaultInterval 500, elapsed is 300 and the
        // tap is dropped.
        val elapsedTime = currentClickTime - lastTimeClicked!!
        // A dropped tap returns before lastTimeClicked is updated, so the interval still counts
        // from the last accepted tap.
        if (elapsedTime < defaultInterval!!) return false

        // Prepare for next time
        lastTimeClicked = SystemClock.elapsedRealtime()

        when (item.itemId) {
            // home is the up arrow enabled in onCreate.
            android.R.id.home -> finish()
        }

        return super.onOptionsItemSelected(item)
    }
}
