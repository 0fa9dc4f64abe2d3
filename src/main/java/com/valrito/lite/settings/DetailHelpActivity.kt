/*
 * Shows one help entry: a QuestionModel arrives as JSON in the "data" extra, is parsed with Gson
 * in loadData, and implementData writes its question and answer into the title and body views. The
 * toolbar is made transparent, with a dark title and back icon.
 */
package com.valrito.lite.settings

import android.graphics.PorterDuff
import android.os.Bundle
import android.os.SystemClock
import android.view.MenuItem
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.settings.model.QuestionModel
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_detail_help.*

class DetailHelpActivity : BaseActivity() {
    // Stays as the empty default only when the intent is null; loadData must run before
    // implementData, or the views show the default's fields.
    var data: QuestionModel = QuestionModel()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_help)

        //toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setBackgroundColor(resources.getColor(R.color.transparant))
        toolbar.navigationIcon!!.setColorFilter(
                resources.getColor(R.color.colorMonocrome90),
                PorterDuff.Mode.SRC_ATOP
        )
        tvToolbarTitle.text = getString(R.string.help)
        tvToolbarTitle.setTextColor(resources.getColor(R.color.colorMonocrome90))

        loadData()
        implementData()
    }

    private fun implementData() {
        tvTitleHelp.text = data.question
        tvContentHelp.text = data.answer
    }

    private fun loadData() {
        if (intent != null) {
            // The extra is read with the key "data", which the starting activity must have filled
            // with QuestionModel JSON.
            data = Gson().fromJson<QuestionModel>(intent.getStringExtra("data"), QuestionModel::class.java)
        }
    }

    // Same debounce as elsewhere: a tap within the default interval of the last accepted one
    // returns false without finishing.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        //preventing double click
        if (SystemClock.elapsedRealtime() - lastTimeClicked < getDefaultInterval()) {
            return false
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        if (item.itemId == android.R.id.home) finish()

        return super.onOptionsItemSelected(item)
    }
}
