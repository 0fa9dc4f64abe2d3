/*
 * Shows a paged, filterable history of shift exchange requests in a vertical list. loadData builds
 * a request map from curYear, curPage and status, and onSuccessGetHistoryExchange moves curPage
 * forward, records the page total and appends the rows. A scroll listener asks for the next page
 * only while curPage is below maxPage and no request is running. Pull-to-refresh and a filter
 * result both clear the list and start again at page 0, and fromFilter decides whether a refresh
 * keeps the filter values. An unauthorized response opens a blocking dialog whose button clears
 * the session, while the token update callbacks either store a new bearer token or clear the
 * session.
 */
package com.valrito.lite.tukarshift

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
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.global.model.ResponseUpdateToken
import com.valrito.lite.global.presenter.UpdateTokenPresenter
import com.valrito.lite.global.view.UpdateTokenView
import com.valrito.lite.tukarshift.adapter.RiwayatTukarShiftAdapter
import com.valrito.lite.tukarshift.model.ResponHistoryExchangeShift
import com.valrito.lite.tukarshift.presenter.HistoryExchangeShiftPresenter
import com.valrito.lite.tukarshift.view.HistoryExchangeShiftView
import kotlinx.android.synthetic.main.activity_riwayat_tukar_shift.*
import java.util.Calendar

class RiwayatTukarShiftActivity : BaseActivity(), HistoryExchangeShiftView, UpdateTokenView {
    private lateinit var historyExchangeShiftPresenter: HistoryExchangeShiftPresenter
    private lateinit var riwayatTukarShiftAdapter: RiwayatTukarShiftAdapter
    private lateinit var updateTokenPresenter: UpdateTokenPresenter
    /**
     * Index of the next page to request: it starts at 0 and goes up by one on each successful
     * response.
     */
    private var curPage: Int = 0
    /**
     * Total pages from the last response; it stays 0 until the first success, so scrolling cannot
     * trigger a load before then.
     */
    private var maxPage: Int = 0
    /**
     * Set just before each request and cleared by the success, error and unauthorized callbacks,
     * so a second scroll cannot start a duplicate load.
     */
    private var isLoadingPage: Boolean = false
    private var curYear: Int = Calendar.getInstance().get(Calendar.YEAR)
    /**
     * Exchange status filter, where -1 means no filter and loadData leaves out the exchange_status
     * key.
     */
    private var status: Int = -1
    /**
     * Set to true when a filter result is applied and never reset in this class, so every later
     * pull-to-refresh keeps the filtered year and status.
     */
    private var fromFilter: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_riwayat_tukar_shift)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        tvToolbarTitle.text = getString(R.string.shift_exchange_history)

        historyExchangeShiftPresenter =
            HistoryExchangeShiftPresenter(apiService!!, subscribeOn!!, observeOn!!)
        historyExchangeShiftPresenter.attachView(this)

        updateTokenPresenter =
            UpdateTokenPresenter(apiService!!, subscribeOn!!, observeOn!!)
        updateTokenPresenter.attachView(this)

        // A row with status 0 opens PengajuanTukarShiftActivity with the exchange id and finishes
        // this screen; any other status opens DetailTukarShiftActivity and keeps this screen
        // underneath.
        riwayatTukarShiftAdapter = RiwayatTukarShiftAdapter {
            if (it.exchangeStatus == 0) {
                val intent = Intent(this, PengajuanTukarShiftActivity::class.java)
                intent.putExtra("shiftExchangeId", it.exchangeId)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                finish()

            } else {
                val intent = Intent(this, DetailTukarShiftActivity::class.java)
                intent.putExtra("shiftExchangeId", it.exchangeId)
                startActivity(intent)
            }
        }
        rvHistoryTukarShift.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = riwayatTukarShiftAdapter
        }

        loadData()
        rvHistoryTukarShift.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // canScrollVertically(1) is false once the list is at its bottom, and the idle
                // check fires once per stop rather than on every scroll frame. Example: after page
                // 0 of 3 loads, curPage 1 < maxPage 3, so stopping at the bottom requests page 1.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (curPage < maxPage && !isLoadingPage) {
                        loadData()
                    }
                }
            }
        })

        swipeRefresh.setColorSchemeResources(R.color.colorPrimary)
        swipeRefresh.setOnRefreshListener {
            // The adapter is cleared before curPage is reset so that the refreshed page 0 does not
            // append after the old rows.
            riwayatTukarShiftAdapter.clear()
            curPage = 0
            if (!fromFilter) {
                curYear = Calendar.getInstance().get(Calendar.YEAR)
                status = -1
            }
            loadData()
        }
    }

    private fun loadData() {
        // With status -1 the map holds only year and page; with status 2 it also carries
        // exchange_status 2.
        val map = HashMap<String, Any>()
        map["year"] = curYear
        map["page"] = curPage
        if (status >= 0)
            map["exchange_status"] = status
        isLoadingPage = true
        historyExchangeShiftPresenter.historyExchangeShift(
            sessionManager!!.getToken()!!,
            map
        )
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_filter, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // A tap that arrives sooner than defaultInterval after lastTimeClicked returns false and
        // does nothing.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return false
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
            R.id.mFilter -> {
                // Request code 1 is the one onActivityResult checks for before it applies the
                // filter.
                startActivityForResult(
                    Intent(this, FilterTukarShiftActivity::class.java),
                    1
                )
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            fromFilter = true
            curPage = 0
            // The year and status are read from the session manager, not from the returned Intent.
            curYear = sessionManager!!.getFilExchangeYear()!!
            status = sessionManager!!.getFilExchangeStatus()!!
            riwayatTukarShiftAdapter.clear()
            loadData()
        }
    }

    override fun onSuccessGetHistoryExchange(responHistoryExchangeShift: ResponHistoryExchangeShift) {
        isLoadingPage = false
        // curPage counts the pages received, so after the increment it equals the index of the
        // next page to ask for.
        curPage++
        maxPage = responHistoryExchangeShift.dataHistoryExchangeShift!!.totalPage!!
        riwayatTukarShiftAdapter.addAll(responHistoryExchangeShift.dataHistoryExchangeShift!!.historyExchangeShift!!)
        // The empty state depends on the whole accumulated list, so an empty later page leaves the
        // earlier rows visible.
        if (riwayatTukarShiftAdapter.list.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.emptyLay).visibility = View.GONE
            rvHistoryTukarShift.visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.emptyLay).visibility = View.VISIBLE
            rvHistoryTukarShift.visibility = View.GONE
            // A single message is shown as it is; several messages are joined, each followed by a
            // newline; an empty list leaves the text blank.
            var msg = ""
            if (responHistoryExchangeShift.messages!!.size == 1) {
                msg = responHistoryExchangeShift.messages!![0]!!
            } else {
                responHistoryExchangeShift.messages!!.forEach {
                    msg += "${it}\n"
                }
            }

            findViewById<TextView>(R.id.tvEmpty).text = msg
        }
    }

    override fun onErrorGetHistoryExchange(msg: String) {
        isLoadingPage = false
        showInfo(msg, false, null)
        // The empty layout appears only when nothing has loaded, so rows already shown stay
        // visible after a failed next-page load.
        if (riwayatTukarShiftAdapter.list.isEmpty()) {
            findViewById<LinearLayout>(R.id.emptyLay).visibility = View.VISIBLE
            rvHistoryTukarShift.visibility = View.GONE
        }
    }

    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        showInfo("Token Updated", true, null)
        // The token is stored with a "Bearer " prefix, so loadData can pass getToken() unchanged.
        sessionManager!!.setToken("Bearer ${responseUpdateToken.dataUpdateToken!!.token!!}")
    }

    override fun onErrorUpdate(msg: String) {
        sessionManager!!.clearSession(this)
    }

    override fun showLoading() {
        swipeRefresh.isRefreshing = true
    }

    override fun dismissLoading() {
        swipeRefresh.isRefreshing = false
    }

    override fun onUnAuthorize() {
        // Clearing the flag lets a later scroll or refresh start a new load.
        isLoadingPage = false
        val msg = getString(R.string.update_sesi)
        showUpdateToken(msg)
    }

    override fun onDestroy() {
        super.onDestroy()
        historyExchangeShiftPresenter.detachView()
    }

    fun showUpdateToken(msg: String) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_update_token)
        // The dialog fills the screen with a tinted backdrop and cannot be cancelled, so
        // btKembali, which clears the session, is its only exit.
        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(
                resources.getColor(R.color.colorMonocrome60_80)
            )
        )
        dialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val icon = dialog.findViewById<ImageView>(R.id.ivKonfirmasi)
        val tvKonfirmasi = dialog.findViewById<TextView>(R.id.tvKonfirmasi)
        val btKembali = dialog.findViewById<Button>(R.id.btKembali)
        icon.setImageResource(R.drawable.ic_alert_error)
        // The flag-taking fromHtml overload exists only from API level N; older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvKonfirmasi.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        } else {
            tvKonfirmasi.text = Html.fromHtml(msg)
        }
        btKembali.setSafeOnClickListener {
            sessionManager!!.clearSession(this)
        }
        dialog.show()
    }
}
