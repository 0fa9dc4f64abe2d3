/*
 * Shows a notification's title and body, read from the "notificationTitle" and
 * "notificationContent" intent extras, under a toolbar with an up button. The up button and the
 * back key both go through backScreen. When "fromPush" is true, it opens MainActivity on tab 3 and
 * closes this screen; otherwise it just finishes. Menu taps are debounced against the last
 * accepted click time.
 */
package com.valrito.lite.notifikasi

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.MenuItem
import com.valrito.lite.MainActivity
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import kotlinx.android.synthetic.main.activity_detail_default.*

class DetailDefaultActivity : BaseActivity() {

    private var title: String? = ""
    private var content: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_default)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // A missing extra keeps the empty-string default, so the views are never given null.
        if (intent.getStringExtra("notificationTitle") != null) {
            title = intent.getStringExtra("notificationTitle")
        }
        if (intent.getStringExtra("notificationContent") != null) {
            content = intent.getStringExtra("notificationContent")
        }

        tvToolbarTitle.text = title
        tvContent.text = content
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // A tap that comes sooner than getDefaultInterval() after the last accepted one is ignored
        // and does not update the timestamp.
        if (SystemClock.elapsedRealtime() - getLastTimeClicked() < getDefaultInterval()) {
            return false
        }

        setLastTimeClicked(SystemClock.elapsedRealtime())
        val id = item.itemId
        if (id == android.R.id.home) {
            backScreen()
        }
        // Home still falls through to super after backScreen has run.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        backScreen()
    }

    private fun backScreen() {
        if (intent.getBooleanExtra("fromPush", false)) {
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("tabMain", 3)
            // CLEAR_TOP closes any activities above an existing MainActivity in the task instead
            // of stacking a new copy on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        } else {
            finish()
        }
    }

}
