/*
 * Shows the login help questions in a list fetched from the API. onCreate builds the loading
 * dialog and toolbar, attaches a LoginHelpPresenter, then requests the help data; the presenter
 * reports back through the LoginHelpView callbacks below. A swipe-to-refresh repeats the same
 * request, and each success rebuilds the list adapter from the first help entry's questions.
 */
package com.valrito.lite.login

import android.app.Dialog
import android.os.Bundle
import android.os.SystemClock
import android.view.MenuItem

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.login.adapter.QuestionLoginAdapter
import com.valrito.lite.login.presenter.LoginHelpPresenter
import com.valrito.lite.login.view.LoginHelpView
import com.valrito.lite.settings.model.QuestionModel
import com.valrito.lite.settings.model.ResponseGetHelp

import kotlinx.android.synthetic.main.activity_login_help.*

class LoginHelpActivity : BaseActivity(),LoginHelpView {


    // Replaced with a new adapter on every successful load.
    var childAdapter: QuestionLoginAdapter? = null
    var helpPresenter: LoginHelpPresenter? = null
    // Progress dialog created once in onCreate and reused by showLoading and dismissLoading.
    private var loading: Dialog? = null



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login_help)


        // Must be created before the first request, because showLoading uses the dialog with a
        // non-null assertion.
        loading = getProgLoading(resources.getString(R.string.process), this)

        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        tvToolbarTitle.text = intent.getStringExtra("title")

        // The view is attached before getDataHelp so that callbacks from the request have a view
        // to reach.
        helpPresenter = LoginHelpPresenter(getApiService()!!,getSubscribeOn()!!,getObserveOn()!!)
        helpPresenter!!.attachView(this)

        getDataHelp()

        initListener()


    }

    private fun getDataHelp() {
        val map : HashMap<String, Any> = HashMap()

        val sessionManager = sessionManager
        // the app stores Indonesian as "in", the API expects "id"
        var lang = sessionManager!!.language
        // Any stored language other than "in" is sent as "en".
        if (lang=="in"){
            lang="id"
        }else lang="en"
        map["lang"] = lang
        helpPresenter!!.getGlobalHelp(map)

    }

    private fun initListener() {
        swipeRefresh.setOnRefreshListener {
            getDataHelp()
        }
    }

    // Builds a fresh adapter with the given questions and attaches it together with a vertical
    // layout manager, so a refresh replaces the whole list.
    private fun initRecycler(list : List<QuestionModel>) {
        childAdapter = QuestionLoginAdapter()
        if (childAdapter!!.list.size>0) childAdapter!!.list.clear()
        childAdapter!!.list.addAll(list)
        childAdapter!!.notifyDataSetChanged()

        rvQuestion.adapter = childAdapter
        rvQuestion.layoutManager = LinearLayoutManager(rvQuestion.context, RecyclerView.VERTICAL, false)
    }

    override fun onUnAuthorize() {
        
    }

    override fun onDestroy() {
        // Detached before super so the presenter stops calling back into a destroyed activity.
        helpPresenter?.detachView()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Ignores taps that arrive within defaultInterval of the last accepted one, so a double
        // tap cannot finish the screen twice.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return false
        }
        lastTimeClicked = SystemClock.elapsedRealtime()

        if (item.itemId == android.R.id.home) {

            finish()


        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSuccessGetHelp(responseGetHelp: ResponseGetHelp) {
        // Only the first entry of the response data is read; null questions are dropped and a null
        // list shows an empty screen.
        val list = responseGetHelp.data!![0].questionList

        initRecycler(list?.filterNotNull() ?: emptyList())
    }

    override fun onErrorGetHelp(msg: String) {
        showSnackBarError(rvQuestion,msg)
    }

    override fun dismissLoading() {
        loading!!.dismiss()
        // Also stops the pull-to-refresh spinner, since a load may have started from a swipe
        // rather than from onCreate.
        swipeRefresh.isRefreshing = false


    }

    override fun showLoading() {
        loading!!.show()

    }
}
