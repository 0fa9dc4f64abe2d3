/*
 * Shows a list of regulation contents loaded through ContentPresenter, with pull-to-refresh, and
 * tapping an item opens ContentDetailActivity. onCreate builds the loading dialog, toolbar,
 * presenter and adapter before the first loadData, because the presenter's callbacks use all of
 * them. Each load asks for one fixed page, and a refresh clears the adapter first so new results
 * are not added after old ones. The presenter is detached in onDestroy.
 */
package com.valrito.lite.regulasi

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.content.ContentDetailActivity
import com.valrito.lite.content.model.ResponseContent
import com.valrito.lite.content.presenter.ContentPresenter
import com.valrito.lite.content.view.ContentView
import com.valrito.lite.regulasi.adapter.RegulasiAdapter
import kotlinx.android.synthetic.main.activity_regulasi.*

class RegulasiActivity : BaseActivity(), ContentView {
    private var contentPresenter: ContentPresenter? = null
    private var regulasiAdapter: RegulasiAdapter? = null
    private var loading: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_regulasi)
        // The dialog must exist before loadData, since showLoading calls show on it without a null
        // check.
        loading = getProgLoading(resources.getString(R.string.process), this)

        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowTitleEnabled(false)
        tvToolbarTitle.text = getString(R.string.regulation)

        // The API service and schedulers come from BaseActivity, and the view is attached before
        // any request so callbacks reach this screen.
        contentPresenter = ContentPresenter(apiService!!, subscribeOn!!, observeOn!!)
        contentPresenter!!.attachView(this)
        // A tap passes the item's contentId and the regulation title string to the detail screen.
        regulasiAdapter = RegulasiAdapter {
            startActivity(
                Intent(this, ContentDetailActivity::class.java)
                    .putExtra("contentId", it.contentId)
                    .putExtra("title", getString(R.string.regulation))
            )
        }
        rvRegulasi.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = regulasiAdapter
        }

        loadData()

        swipeRefresh.setColorSchemeResources(R.color.colorPrimary)
        swipeRefresh.setOnRefreshListener {
            regulasiAdapter!!.clear()
            loadData()
        }
    }

    // Always asks for offset 0 with limit 10 in category_id 3, so at most one page is shown and no
    // further pages are requested here.
    private fun loadData() {
        val parameter = HashMap<String, Any>()
        parameter["offset"] = 0
        parameter["limit"] = 10
        parameter["category_id"] = 3
        contentPresenter!!.getContent(sessionManager!!.token!!, parameter)
    }

    override fun onSuccessContent(responseContent: ResponseContent) {
        // A non-empty list hides the empty layout and appends items with null entries dropped; an
        // empty list shows the empty layout with a message built from two strings.
        if (responseContent.data!!.contents!!.isNotEmpty()) {
            emptyLay.visibility = View.GONE
            rvRegulasi.visibility = View.VISIBLE
            regulasiAdapter!!.addAll(responseContent.data!!.contents?.filterNotNull() ?: listOf())
        } else {
            emptyLay.visibility = View.VISIBLE
            rvRegulasi.visibility = View.GONE
            tvEmpty.textSize = 12f
            tvEmpty.text = getString(R.string.belum_ada) + " " + getString(R.string.regulation)
        }
    }

    override fun onErrorContent(msg: String) {
        showInfo(msg, false, null)
    }

    // Both the swipe spinner and the dialog are driven together, so the first load and a
    // pull-to-refresh show the same indicators.
    override fun dismissLoading() {
        swipeRefresh.isRefreshing = false
        loading!!.dismiss()
    }

    override fun showLoading() {
        swipeRefresh.isRefreshing = true
        loading!!.show()
    }

    override fun onUnAuthorize() {

    }

    override fun onDestroy() {
        super.onDestroy()
        contentPresenter!!.detachView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // A tap within defaultInterval of the last handled one is ignored and returns false;
        // otherwise the time is recorded and Home finishes the activity.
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
