/*
 * Shows the user's leave history as a paged list that can be filtered and pulled to refresh.
 * loadData builds a filter map from the current year, page, leave type and status, and asks
 * HistoryLeavePresenter for one page. The results come back through the HistoryLeaveView
 * callbacks, which append the items, advance the page counter and switch between the list and the
 * empty layout. Three things call loadData: reaching the bottom of the list, pull-to-refresh, and
 * a result from the filter screen. The loading and discardResponse flags keep a single request in
 * flight and replay a reload that arrived during one. An unauthorized response opens a blocking
 * dialog whose button clears the session.
 */
package com.valrito.lite.cuti

import android.app.Dialog
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.Html
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.cuti.adapter.RiwayatCutiAdapter
import com.valrito.lite.cuti.model.ResponHistoryLeave
import com.valrito.lite.cuti.presenter.HistoryLeavePresenter
import com.valrito.lite.cuti.view.HistoryLeaveView
import com.valrito.lite.global.model.ResponseUpdateToken
import com.valrito.lite.global.presenter.UpdateTokenPresenter
import com.valrito.lite.global.view.UpdateTokenView

import java.util.Calendar

class RiwayatCutiActivity : BaseActivity(), HistoryLeaveView, UpdateTokenView {

    private var riwayatCutiAdapter: RiwayatCutiAdapter? = null
    private var historyLeavePresenter: HistoryLeavePresenter? = null
    private var updateTokenPresenter: UpdateTokenPresenter? = null
    /**
     * curPage counts pages already received and is also sent as the next page number, so the first
     * request asks for page 0. maxPage is copied from the server's totalPage on every success.
     */
    private var curPage = 0
    private var maxPage = 0
    /**
     * loading is true from the moment a request is sent until a callback or onUnAuthorize arrives.
     * discardResponse marks that pending response as stale.
     */
    private var loading = false
    private var discardResponse = false

    /**
     * Once a filter result is accepted, nothing shown here sets this back to false, so later
     * pull-to-refreshes keep the chosen filter instead of restoring the defaults.
     */
    private var fromFilter = false
    private var curYear = Calendar.getInstance().get(Calendar.YEAR)
    private var typeLeave = 0  // 0 for all type leave, others by perstype_id
    private var status = -1    // -1 for all status

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_riwayat_cuti)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(resources.getColor(R.color.transparant))
        findViewById<Toolbar>(R.id.toolbar).navigationIcon!!.setColorFilter(resources.getColor(R.color.colorMonocrome100), PorterDuff.Mode.SRC_ATOP)
        findViewById<TextView>(R.id.tvToolbarTitle).text = "History"
        findViewById<TextView>(R.id.tvToolbarTitle).setTextColor(resources.getColor(R.color.colorMonocrome100))

        // The presenters are built from BaseActivity's apiService and schedulers, and the non-null
        // assertions throw if any of them is unset at this point.
        historyLeavePresenter = HistoryLeavePresenter(apiService!!, subscribeOn!!, observeOn!!)
        historyLeavePresenter!!.attachView(this)
        updateTokenPresenter = UpdateTokenPresenter(apiService!!, subscribeOn!!, observeOn!!)
        updateTokenPresenter!!.attachView(this)

        riwayatCutiAdapter = RiwayatCutiAdapter {
            // Leave with status 0 reopens the submission form, others show the detail
            if (it.permissionStatus != null && it.permissionStatus == 0){
                val intent = Intent(this, PengajuanCutiActivity::class.java)
                intent.putExtra("permissionId", it.permissionId)
                // A draft reopens the form with this history screen finished, and CLEAR_TOP drops
                // the activities that sit above the form's existing instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                finish()
            } else {
                val intent = Intent(this, DetailCutiActivity::class.java)
                intent.putExtra("permissionId", it.permissionId)
                startActivity(intent)
            }
        }
        findViewById<RecyclerView>(R.id.rvHistoryCuti).apply {
            layoutManager = LinearLayoutManager(this.context, RecyclerView.VERTICAL, false)
            adapter = riwayatCutiAdapter
        }
        // The first page is requested before the scroll listener exists, so the listener only ever
        // handles the later pages.
        loadData()
        findViewById<RecyclerView>(R.id.rvHistoryCuti).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // canScrollVertically(1) returns false only at the bottom. With totalPage 3,
                // scrolling loads pages 1 and 2, then stops once curPage equals 3.
                val visible = !recyclerView.canScrollVertically(1)
                if (visible && newState == RecyclerView.SCROLL_STATE_IDLE && curPage < maxPage && !loading) {
                    loadData()
                }
            }
        })
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setColorSchemeResources(R.color.colorPrimary)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            // The list and the page counter are reset first. If a request is still running,
            // loadData only marks it stale, and the reload happens when that request answers.
            riwayatCutiAdapter!!.clear()
            curPage = 0

            if (!fromFilter) {
                curYear = Calendar.getInstance().get(Calendar.YEAR)
                status = -1
                typeLeave = 0
            }

            loadData()
        }

    }

    private fun loadData() {
        // While a page is in flight, a reset drops that response and loads again once it arrives.
        if (loading) {
            discardResponse = true
            return
        }
        loading = true
        val filter = HashMap<String, Any>()
        filter["year"] = curYear
        filter["page"] = curPage

        // The defaults leave their keys out, so typeLeave 0 and status -1 send only year and page.
        // typeLeave 3 with status 0 also sends perstype_id=3 and permission_status=0.
        if (typeLeave > 0) {
            filter["perstype_id"] =  typeLeave
        }

        if (status >= 0) {
            filter["permission_status"] = status
        }

        Log.d("KENALOG", "param riwayat $filter")
        // The stored token must be non-null here, or the assertion throws before any request is
        // made.
        historyLeavePresenter!!.historyLeave(sessionManager!!.token!!, filter)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_filter, menu)
        return super.onCreateOptionsMenu(menu)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // A click within defaultInterval of the previous one is ignored and returns false, which
        // keeps a double tap from opening two screens.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return false
        }
        lastTimeClicked = SystemClock.elapsedRealtime()

        when (item.itemId) {
            android.R.id.home -> {
                // When opened with fromSubmit, leaving this screen returns to LeaveActivity with
                // the stack above it cleared; otherwise the screen simply finishes. onBackPressed
                // repeats this same rule.
                if (intent.getBooleanExtra("fromSubmit", false)) {
                    val intent = Intent(this, LeaveActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    finish()
                } else {
                    finish()
                }
            }
            // Request code 1 is the only one onActivityResult acts on.
            R.id.mFilter -> startActivityForResult(Intent(this, FilterCutiActivity::class.java), 1)
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        if (intent.getBooleanExtra("fromSubmit", false)) {
            val intent = Intent(this, LeaveActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        } else {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 1) {
            fromFilter = true
            curPage = 0

            // The filter values are read from sessionManager, not from the result Intent, and each
            // assertion throws if a value is unset.
            curYear = sessionManager!!.filLeaveYear!!
            typeLeave = sessionManager!!.filLeaveType!!
            status = sessionManager!!.filLeaveStatus!!

            riwayatCutiAdapter!!.clear()
            loadData()
        }
    }

    override fun onSuccessGetHistoryLeave(responHistoryLeave: ResponHistoryLeave) {
        loading = false
        // A stale response is thrown away. A fresh request is then sent with the page and filter
        // state that the reset left behind.
        if (discardResponse) {
            discardResponse = false
            loadData()
            return
        }
        // The page counter moves only on success, so a failed page is requested again on the next
        // scroll to the bottom.
        curPage++

        maxPage = responHistoryLeave.dataHistoryLeave!!.totalPage!!
        riwayatCutiAdapter!!.addAll(responHistoryLeave.dataHistoryLeave!!.historyLeave!!)

        // The empty check looks at everything loaded so far, not only this page, so an empty later
        // page keeps the list visible.
        if (riwayatCutiAdapter!!.list.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.emptyLay).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rvHistoryCuti).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.emptyLay).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rvHistoryCuti).visibility = View.GONE
            var msg = ""
            // A single message is shown as it is. Otherwise every message is followed by a
            // newline, so ["A","B"] becomes "A\nB\n" and an empty list gives "".
            if (responHistoryLeave.messages!!.size == 1) {
                msg = responHistoryLeave.messages!![0]
            } else {
                for (content in responHistoryLeave.messages!!) {
                    msg += content + "\n"
                }
            }
            findViewById<TextView>(R.id.tvEmpty).text = msg
        }
    }

    override fun onErrorGetHistoryLeave(msg: String) {
        // The failed page is not counted. Items already loaded stay on screen, and the empty
        // layout appears only when nothing has loaded yet.
        loading = false
        if (discardResponse) {
            discardResponse = false
            loadData()
            return
        }
        showInfo(msg, false, null)
        if (riwayatCutiAdapter!!.list.isEmpty()) {
            findViewById<LinearLayout>(R.id.emptyLay).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rvHistoryCuti).visibility = View.GONE
        }
    }

    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        showInfo("Token Updated", true, null)
        // The new token is stored with the "Bearer " prefix, since loadData passes the stored
        // value straight to the presenter.
        sessionManager!!.token = "Bearer " + responseUpdateToken.dataUpdateToken!!.token!!
    }

    override fun onErrorUpdate(msg: String) {
        sessionManager!!.clearSession(this)
    }

    override fun dismissLoading() {
        // The swipe-refresh spinner doubles as the presenter's loading indicator for every
        // request, including ones not started by a pull.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
    }

    override fun showLoading() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
    }

    override fun onUnAuthorize() {
        // Both flags are reset so that a later loadData is not blocked by a request that will
        // never answer, and any queued reload is dropped.
        loading = false
        discardResponse = false
        showUpdateToken(getString(R.string.update_sesi))
    }

    override fun onDestroy() {
        super.onDestroy()
        historyLeavePresenter!!.detachView()
    }

    /**
     * The dialog fills the screen and cannot be cancelled, so its button, which clears the
     * session, is the only way out. The message is parsed as HTML, using the legacy-mode overload
     * on API 24 and above and the older overload below that.
     */
    fun showUpdateToken(msg: String) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_update_token)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val ivKonfirmasi = dialog.findViewById<ImageView>(R.id.ivKonfirmasi)
        val tvKonfirmasi = dialog.findViewById<TextView>(R.id.tvKonfirmasi)
        val btKembali = dialog.findViewById<Button>(R.id.btKembali)
        ivKonfirmasi.setImageResource(R.drawable.ic_alert_error)
        if (Build.VERSION.SDK_INT >= 24) {
            tvKonfirmasi.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        } else {
            tvKonfirmasi.text = Html.fromHtml(msg)
        }
        btKembali.setSafeOnClickListener {
            sessionManager!!.clearSession(this@RiwayatCutiActivity)
        }
        dialog.show()
    }
}
