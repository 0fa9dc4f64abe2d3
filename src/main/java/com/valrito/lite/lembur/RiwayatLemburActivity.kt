/*
 * Shows a paged list of the user's overtime history for one year, optionally narrowed by an
 * overtime status chosen on a filter screen. loadData builds the query map from curYear, curPage
 * and status and hands it to HistoryOvertimePresenter, which answers through the
 * HistoryOvertimeView callbacks below. A successful page appends its rows, advances curPage and
 * records the total page count; the scroll listener then asks for the next page whenever the list
 * settles at its bottom. Pull-to-refresh and a filter result both clear the adapter and restart
 * from page 0, and an unauthorized reply opens a blocking dialog whose button clears the session.
 */
package com.valrito.lite.lembur

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.global.model.ResponseUpdateToken
import com.valrito.lite.global.presenter.UpdateTokenPresenter
import com.valrito.lite.global.view.UpdateTokenView
import com.valrito.lite.hr.HRActivity
import com.valrito.lite.lembur.adapter.RiwayatLemburAdapter
import com.valrito.lite.lembur.model.ResponseHistoryOvertime
import com.valrito.lite.lembur.presenter.HistoryOvertimePresenter
import com.valrito.lite.lembur.view.HistoryOvertimeView
import kotlinx.android.synthetic.main.activity_riwayat_lembur.*
import java.util.Calendar
import java.util.HashMap

/**
 * Implements both presenter view interfaces so each presenter can report loading, success and
 * errors straight to this screen.
 */
class RiwayatLemburActivity : BaseActivity(), HistoryOvertimeView, UpdateTokenView {

    /**
     * Zero-based index of the next page to request; it only advances in
     * onSuccessGetHistoryOvertime, so a failed request leaves it on the same page and the next
     * scroll retries that page.
     */
    private var curPage: Int = 0
    private var curYear = Calendar.getInstance().get(Calendar.YEAR)
    private lateinit var riwayatLemburAdapter: RiwayatLemburAdapter
    private lateinit var historyOvertimePresenter: HistoryOvertimePresenter
    private lateinit var updateTokenPresenter: UpdateTokenPresenter
    /**
     * Stays 0 until the first response arrives, so the scroll listener cannot ask for more pages
     * before the first one is in.
     */
    private var maxPage: Int = 0
    /**
     * -1 means no status filter; loadData leaves overtime_status out of the query whenever this is
     * negative.
     */
    private var status = -1
    /**
     * Set once a filter result is accepted and never cleared here, so later refreshes keep the
     * filtered year and status.
     */
    private var fromFilter: Boolean = false
    /**
     * Blocks overlapping page requests from repeated scroll-idle events while a page is still in
     * flight.
     */
    private var isLoadingPage: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_riwayat_lembur)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<TextView>(R.id.tvToolbarTitle).text = getString(R.string.riwayat_lembur)

        historyOvertimePresenter = HistoryOvertimePresenter(
            apiService!!,
            subscribeOn!!,
            observeOn!!
        )
        historyOvertimePresenter.attachView(this)

        updateTokenPresenter = UpdateTokenPresenter(
            apiService!!,
            subscribeOn!!,
            observeOn!!
        )
        updateTokenPresenter.attachView(this)

        // A row whose overtimeStatus is exactly 0 opens PengajuanLemburActivity with its
        // overtimeId and closes this list; any other status, including null, opens
        // DetailLemburActivity and keeps this list on the back stack.
        riwayatLemburAdapter = RiwayatLemburAdapter {
            if (it.overtimeStatus != null && it.overtimeStatus == 0) {
                val intent = Intent(this, PengajuanLemburActivity::class.java)
                intent.putExtra("overtimeId", it.overtimeId)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                finish()
            } else {
                val intent = Intent(this, DetailLemburActivity::class.java)
                intent.putExtra("overtimeId", it.overtimeId)
                startActivity(intent)
            }
        }
        rvHistoryLembur.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = riwayatLemburAdapter
        }

        // First request uses the current calendar year, page 0 and no status filter.
        loadData()

        rvHistoryLembur.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // canScrollVertically(1) is false only at the bottom, and requiring
                // SCROLL_STATE_IDLE fires once per stop rather than on every scroll. With
                // totalPage 3, successes move curPage 1, 2, 3, and at 3 the check curPage <
                // maxPage stops further loads.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (curPage < maxPage && !isLoadingPage) {
                        loadData()
                    }
                }
            }
        })

        swipeRefresh.setColorSchemeResources(R.color.colorPrimary)
        swipeRefresh.setOnRefreshListener {
            refreshList()
        }

    }

    /**
     * Restarts paging from page 0; without an applied filter it also resets the year to the
     * current one and drops the status filter.
     */
    private fun refreshList() {
        riwayatLemburAdapter.clear()
        curPage = 0
        if (!fromFilter) {
            curYear = Calendar.getInstance().get(Calendar.YEAR)
            status = -1
        }
        loadData()
    }

    private fun loadData() {
        isLoadingPage = true
        val hashMap = HashMap<String, Any>()
        hashMap["year"] = curYear
        hashMap["page"] = curPage
        if (status >= 0) {
            hashMap["overtime_status"] = status
        }
        historyOvertimePresenter.historyOvertime(sessionManager!!.token!!, hashMap)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_filter, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Taps that come within defaultInterval of the last accepted tap are ignored and return
        // false; an accepted tap restarts the interval.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return false
        } else {
            //um..reset time clicked
            lastTimeClicked = SystemClock.elapsedRealtime()
        }

        when (item.itemId) {
            android.R.id.home -> {
                // When opened with the fromSubmit extra, going up opens HRActivity with CLEAR_TOP
                // instead of returning to whatever screen launched this one.
                if (intent.getBooleanExtra("fromSubmit", false)) {
                    val intent = Intent(this, HRActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    finish()
                } else {
                    finish()
                }
            }
            // Request code 1 is the code onActivityResult checks for before applying the filter.
            R.id.mFilter -> startActivityForResult(
                Intent(this, FilterLemburActivity::class.java),
                1
            )
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Mirrors the toolbar up button, so back and up lead to the same screen.
        if (intent.getBooleanExtra("fromSubmit", false)) {
            val intent = Intent(this, HRActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        } else {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The filter values are read from sessionManager rather than from the result intent, and
        // both are force-unwrapped, so they must already be stored there when RESULT_OK comes
        // back.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            fromFilter = true
            curPage = 0
            status = sessionManager!!.filOvertimeStatus!!
            curYear = sessionManager!!.filOvertimeYear!!
            riwayatLemburAdapter.clear()
            loadData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        historyOvertimePresenter.detachView()
    }

    override fun onSuccessGetHistoryOvertime(responseHistoryOvertime: ResponseHistoryOvertime) {
        isLoadingPage = false
        // The page counter advances before the rows are added; the total page count from each
        // response replaces the previous one.
        curPage++
        maxPage = responseHistoryOvertime.dataHistoryOvertime!!.totalPage!!
        riwayatLemburAdapter.addAll(responseHistoryOvertime.dataHistoryOvertime!!.historyOvertime?.filterNotNull().orEmpty())
        if (riwayatLemburAdapter.list.isNotEmpty()) {
            emptyLay.visibility = View.GONE
            rvHistoryLembur.visibility = View.VISIBLE
        } else {
            emptyLay.visibility = View.VISIBLE
            rvHistoryLembur.visibility = View.GONE
            // With one message it is shown as is; with several, each gets a trailing newline, so
            // ["a", "b"] becomes "a\nb\n".
            val msg = if (responseHistoryOvertime.messages!!.size == 1) {
                responseHistoryOvertime.messages!![0]!!
            } else {
                var msg = ""
                responseHistoryOvertime.messages!!.forEach {
                    msg += "$it\n"
                }
                msg
            }
            findViewById<TextView>(R.id.tvEmpty).text = msg
        }
    }

    /**
     * Rows already loaded stay visible; the empty layout appears only if nothing has loaded yet.
     */
    override fun onErrorGetHistoryOvertime(msg: String) {
        isLoadingPage = false
        showInfo(msg, false, null)
        if (riwayatLemburAdapter.list.isEmpty()) {
            emptyLay.visibility = View.VISIBLE
            rvHistoryLembur.visibility = View.GONE
        }
    }

    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        showInfo("Token Updated", true, null)
        // The new token is stored with a "Bearer " prefix, and loadData sends it exactly as
        // stored.
        sessionManager!!.token = "Bearer ${responseUpdateToken.dataUpdateToken!!.token!!}"
    }

    override fun onErrorUpdate(msg: String) {
        sessionManager!!.clearSession(this)
    }

    /**
     * The swipe-refresh spinner also serves as the presenters' loading indicator, so it shows for
     * page loads as well as pulls.
     */
    override fun dismissLoading() {
        swipeRefresh.isRefreshing = false
    }

    override fun showLoading() {
        swipeRefresh.isRefreshing = true
    }

    override fun onUnAuthorize() {
        // Clearing the flag means a later scroll is not left blocked by the request that was
        // rejected.
        isLoadingPage = false
        val msg = getString(R.string.update_sesi)
        showUpdateToken(msg)
    }

    @Suppress("DEPRECATION")
    fun showUpdateToken(msg: String) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_update_token)
        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(resources.getColor(R.color.colorMonocrome60_80))
        )
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val ivKonfirmasi = dialog.findViewById(R.id.ivKonfirmasi) as ImageView
        val tvKonfirmasi = dialog.findViewById(R.id.tvKonfirmasi) as TextView
        val btKembali = dialog.findViewById(R.id.btKembali) as Button
        ivKonfirmasi.setImageResource(R.drawable.ic_alert_error)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvKonfirmasi.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        } else {
            tvKonfirmasi.text = Html.fromHtml(msg)
        }
        btKembali.setSafeOnClickListener {
            sessionManager!!.clearSession(this@RiwayatLemburActivity)
        }
        dialog.show()
    }

}
