/*
 * Shows one year's salary slip history in a swipe-to-refresh list and lets the user request a
 * chosen month's slip, acting as the view for three presenters that are attached in onCreate and
 * detached in onDestroy. Data flows from loadData, which asks HistorySlipGajiPresenter for
 * curYear, into onSuccessGetHistorySlipGaji, which appends rows to the adapter. Tapping a row
 * calls SendSlipGajiPresenter with the same year and that row's month, and the result appears in a
 * full-screen dialog. curYear and fromFilter are the shared state: a filter result sets both, and
 * a refresh resets the year only while no filter has been applied.
 */
package com.valrito.lite.slipgaji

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
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valrito.lite.MainActivity
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass
import com.valrito.lite.global.model.ResponseUpdateToken
import com.valrito.lite.global.presenter.UpdateTokenPresenter
import com.valrito.lite.global.view.UpdateTokenView
import com.valrito.lite.slipgaji.adapter.RiwayatSlipGajiAdapter
import com.valrito.lite.slipgaji.model.ResponseHistorySlipGaji
import com.valrito.lite.slipgaji.presenter.HistorySlipGajiPresenter
import com.valrito.lite.slipgaji.presenter.SendSlipGajiPresenter
import com.valrito.lite.slipgaji.view.HistorySlipGajiView
import com.valrito.lite.slipgaji.view.SendSlipGajiView

import kotlinx.android.synthetic.main.activity_slip_gaji.*

import java.util.Calendar
import java.util.HashMap

class SlipGajiActivity : BaseActivity(), HistorySlipGajiView, SendSlipGajiView, UpdateTokenView {
    /**
     * Called on an unauthorized response; instead of refreshing the token it opens the blocking
     * dialog from showUpdateToken, whose only button clears the session.
     */
    override fun onUnAuthorize() {
        showUpdateToken(getString(R.string.update_sesi))
    }

    private var historySlipGajiPresenter: HistorySlipGajiPresenter? = null
    private var sendSlipGajiPresenter: SendSlipGajiPresenter? = null
    private var riwayatSlipGajiAdapter: RiwayatSlipGajiAdapter? = null
    private var updateTokenPresenter: UpdateTokenPresenter? = null
    /**
     * Year sent with every history and send request; it starts at the device calendar's current
     * year and is replaced by the filter result in onActivityResult.
     */
    private var curYear = Calendar.getInstance().get(Calendar.YEAR)
    /**
     * Becomes true once a filter result arrives and is never reset here, so after that
     * pull-to-refresh keeps the filtered year instead of returning to the current one.
     */
    private var fromFilter = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_slip_gaji)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        tvToolbarTitle.text = getString(R.string.slip_gaji)

        // The !! assume apiService, subscribeOn and observeOn, which are not declared in this
        // class, are non-null by this point; a null one throws here at startup.
        historySlipGajiPresenter = HistorySlipGajiPresenter(apiService!!, subscribeOn!!, observeOn!!)
        historySlipGajiPresenter!!.attachView(this)

        sendSlipGajiPresenter = SendSlipGajiPresenter(apiService!!, subscribeOn!!, observeOn!!)
        sendSlipGajiPresenter!!.attachView(this)

        updateTokenPresenter = UpdateTokenPresenter(apiService!!, subscribeOn!!, observeOn!!)
        updateTokenPresenter!!.attachView(this)

        // The row-click callback sends curYear rather than a year taken from the row, pairing the
        // tapped month with whatever year the list was loaded for. For example, month 3 under a
        // 2023 filter sends year=2023 and month="3".
        riwayatSlipGajiAdapter = RiwayatSlipGajiAdapter {
            val params: HashMap<String, Any> = HashMap()
            params["year"] = curYear
            params["month"] = it.month.toString()

            sendSlipGajiPresenter!!.sendSlipGaji(sessionManager!!.token!!, params)
        }

        rvHistorySlipGaji.layoutManager = LinearLayoutManager(rvHistorySlipGaji.context, RecyclerView.VERTICAL, false)
        rvHistorySlipGaji.adapter = riwayatSlipGajiAdapter

        // Initial load. Results are only ever appended, so every later reload path clears the
        // adapter first.
        loadData()

        swipeRefresh.setColorSchemeResources(R.color.colorPrimary)
        swipeRefresh.setOnRefreshListener {
            // Cleared before reloading because onSuccessGetHistorySlipGaji appends with addAll;
            // without this, refreshed rows would be duplicated.
            riwayatSlipGajiAdapter!!.clear()
            if (!fromFilter) curYear = Calendar.getInstance().get(Calendar.YEAR)
            loadData()
        }
    }

    /**
     * Requests history for curYear only. The answer arrives later through
     * onSuccessGetHistorySlipGaji or onErrorGetHistorySlipGaji, while showLoading and
     * dismissLoading drive the refresh spinner.
     */
    private fun loadData() {
        val params: HashMap<String, Any> = HashMap()
        params["year"] = curYear
        historySlipGajiPresenter!!.historySlipGaji(sessionManager!!.token!!, params)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val menuInflater = menuInflater
        menuInflater.inflate(R.menu.menu_filter, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Debounce: a menu tap that comes within defaultInterval of the last accepted one is
        // ignored and returns false. lastTimeClicked and defaultInterval are not declared in this
        // class.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return false
        }
        lastTimeClicked = SystemClock.elapsedRealtime()

        when (item.itemId) {
            android.R.id.home -> {
                // When opened with the fromSubmit extra, going up starts MainActivity with
                // CLEAR_TOP and NEW_TASK before finishing, so the user lands there rather than on
                // the launching screen; otherwise it only finishes.
                if (intent.getBooleanExtra("fromSubmit", false)) {
                    val intent = Intent(this, MainActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    finish()
                } else {
                    finish()
                }
            }
            R.id.mFilter -> {
                val intent = Intent(this, FilterSlipGajiActivity::class.java)
                // Request code 1 is the only code onActivityResult acts on.
                startActivityForResult(intent, 1)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Mirrors the home-button branch so that Back and Up lead to the same place.
        if (intent.getBooleanExtra("fromSubmit", false)) {
            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        } else {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 1) {
            // The chosen year is read from the session's filOvertimeYear rather than from the
            // result Intent, so it has to be stored there before RESULT_OK comes back; a null
            // value throws.
            curYear = sessionManager!!.filOvertimeYear!!
            fromFilter = true

            riwayatSlipGajiAdapter!!.clear()
            loadData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches all three presenters attached in onCreate; the !! rely on onCreate having
        // created them.
        historySlipGajiPresenter!!.detachView()
        sendSlipGajiPresenter!!.detachView()
        updateTokenPresenter!!.detachView()
    }

    override fun onSuccessGetHistorySlipGaji(responseHistorySlipGaji: ResponseHistorySlipGaji) {
        // Appends rather than replaces, so visibility is decided by the adapter's whole list, not
        // only by this response.
        riwayatSlipGajiAdapter!!.addAll(responseHistorySlipGaji.dataHistorySlipGaji!!.historySlipGaji!!)

        if (riwayatSlipGajiAdapter!!.list.isNotEmpty()) {
            emptyLay.visibility = View.GONE
            rvHistorySlipGaji.visibility = View.VISIBLE
        } else {
            emptyLay.visibility = View.VISIBLE
            rvHistorySlipGaji.visibility = View.GONE

            // A single message is shown as it is; several are joined with a newline after each, so
            // ["a","b"] gives "a\nb\n". An empty list also takes the fold path and yields "".
            val message =
                if (responseHistorySlipGaji.messages!!.size == 1)
                    responseHistorySlipGaji.messages!![0]!!
                else
                    responseHistorySlipGaji.messages!!.fold("") { acc, msg -> acc + msg + "\n" }
            tvEmpty.text = message
        }
    }

    override fun onErrorGetHistorySlipGaji(msg: String) {
        showInfo(msg, false, null)
        // Existing rows stay visible on failure; the empty layout appears only when nothing has
        // been loaded yet.
        if (riwayatSlipGajiAdapter!!.list.isEmpty()) {
            emptyLay.visibility = View.VISIBLE
            rvHistorySlipGaji.visibility = View.GONE
        }
    }

    override fun onSuccessPostSendSlipGaji(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass) {
        // Same joining rule as the empty-history message, but the result is rendered through
        // Html.fromHtml in the dialog, where a plain newline does not start a new line.
        val message =
            if (responWithoutSpecificDataClass.messages!!.size == 1)
                responWithoutSpecificDataClass.messages!![0]!!
            else
                responWithoutSpecificDataClass.messages!!.fold("") { acc, msg -> acc + msg + "\n" }

        showInfoSendEmail(message, true, null)
    }

    override fun onErrorPostSendSlipGaji(msg: String) {
        showInfoSendEmail(msg, false, null)
    }

    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        showInfo("Token Updated", true, null)
        // Stored with the "Bearer " prefix, the same form that loadData and the row-click callback
        // pass to the presenters.
        sessionManager!!.token = "Bearer ${responseUpdateToken.dataUpdateToken!!.token!!}"
    }

    override fun onErrorUpdate(msg: String) {
        // Any failure to update the token ends the session; msg is not shown.
        sessionManager!!.clearSession(this)
    }

    override fun dismissLoading() {
        // The swipe-refresh indicator doubles as the loading indicator for presenter requests.
        swipeRefresh.isRefreshing = false
    }

    override fun showLoading() {
        swipeRefresh.isRefreshing = true
    }

    /**
     * Full-screen, non-cancelable result dialog. Success shows llInfo and failure shows the error
     * icon in its place. It closes only through btInfo, which then starts intent if one is given;
     * every caller here passes null.
     */
    private fun showInfoSendEmail(msg: String, isSuccess: Boolean, intent: Intent?) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_info_send_email)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val btInfo = dialog.findViewById<Button>(R.id.btInfo)

        val ivInfo = dialog.findViewById<ImageView>(R.id.ivInfo)

        val tvInfo = dialog.findViewById<TextView>(com.prineria.worxspace.R.id.tvInfo)

        val llInfo = dialog.findViewById<LinearLayout>(R.id.llInfo)

        if (isSuccess) {
            llInfo.visibility = View.VISIBLE
            ivInfo.visibility = View.GONE
        } else {
            llInfo.visibility = View.GONE
            ivInfo.visibility = View.VISIBLE
            ivInfo.setImageResource(R.drawable.ic_alert_error)
        }

        // FROM_HTML_MODE_LEGACY exists from API 24 (N); older devices use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvInfo.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        } else {
            tvInfo.text = Html.fromHtml(msg)
        }

        setSafeOnClickListener(btInfo){
            dialog.dismiss()
            intent?.let {
                startActivity(it)
            }
        }
        dialog.show()
    }

    /**
     * Blocking dialog with no way to dismiss it: it cannot be cancelled, and its only button
     * clears the session through sessionManager.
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

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvKonfirmasi.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        } else {
            tvKonfirmasi.text = Html.fromHtml(msg)
        }

        setSafeOnClickListener(btKembali) {
            sessionManager!!.clearSession(this)
        }

        dialog.show()
    }

}
