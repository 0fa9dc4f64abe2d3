/*
 * Shows one help question and its answer. The question arrives as JSON in the "data" intent extra;
 * loadData parses it into a QuestionModel before implementData writes the question and answer into
 * the two text views, so that order must be kept. The toolbar's up button closes the screen, with
 * the same tap debounce as the help list.
 */
package com.valrito.lite.login

import android.os.Bundle
import android.os.SystemClock
import android.view.MenuItem

import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.settings.model.QuestionModel
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_login_help_detail.*

class LoginHelpDetailActivity : BaseActivity() {

    // Starts as an empty model and stays that way only if there is no intent.
    var data = QuestionModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_help_detail)

        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        tvToolbarTitle.text = "Back"


        loadData()
        implementData()
    }

    private fun implementData() {
        tvTitleHelp.text = data.question
        tvContentHelp.text = data.answer
    }


    private fun loadData() {

        if(intent!=null){
            // The JSON must match the QuestionModel fields for question and answer to be filled.
            data = Gson().fromJson(intent.getStringExtra("data"),QuestionModel::class.java)

                    }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Drops taps made within defaultInterval of the last accepted one.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return false
        }
        lastTimeClicked = SystemClock.elapsedRealtime()

        if (item.itemId == android.R.id.home) {

            finish()


        }
        return super.onOptionsItemSelected(item)
    }
}
