/*
 * Settings screen that shows the current language from the session and opens the change-password
 * or change-language screens from its two buttons; the toolbar up arrow closes it, and repeated
 * taps are throttled.
 */
package com.valrito.lite.settings

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.MenuItem
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import kotlinx.android.synthetic.main.activity_settings.*

class SettingsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        tvToolbarTitle.text = getString(R.string.settings)

        // Only "in" and "en" are mapped. Any other value, or null, leaves tvBahasa showing its
        // layout text.
        val language = sessionManager!!.getLanguage()
        if (language == "in") {
            tvBahasa.text = resources.getString(R.string.bahasa_indonesia)
        } else if (language == "en") {
            tvBahasa.text = resources.getString(R.string.english)
        }

        btChangePas.setSafeOnClickListener {
            val i = Intent(this, ChangePasswordActivity::class.java)
            startActivity(i)
        }
        btChangeLang.setSafeOnClickListener {
            val i = Intent(this, ChangeLanguageActivity::class.java)
            startActivity(i)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Ignore repeated taps within the click interval
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval)
            // false reports the tap as unhandled, so finish and super are both skipped.
            return false
        lastTimeClicked = SystemClock.elapsedRealtime()
        // After finish the call still falls through to super.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
