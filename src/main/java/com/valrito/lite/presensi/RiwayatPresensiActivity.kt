/*
 * Shows one month of attendance rows plus two percentage rings, for a year and month chosen by
 * spinners or by a separate filter screen. onCreate sets `date` to the current month as "yyyy-MM",
 * asks for the year and month lists, and requests the presence list. Spinner picks, the filter
 * screen result and pull-to-refresh each rewrite `date`, clear the adapter and call loadData
 * again. The chosen year and zero-based month are kept both in sessionManager and in
 * tahunPilih/bulanPilih. Presenter callbacks fill the list, scroll toward today's row and draw the
 * rings, and an unauthorized reply opens a blocking dialog.
 */
package com.valrito.lite.presensi

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.text.Html
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.MainActivity
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.global.model.Month
import com.valrito.lite.global.model.ResponMonthYear
import com.valrito.lite.global.model.ResponseUpdateToken
import com.valrito.lite.global.presenter.MonthYearPresenter
import com.valrito.lite.global.presenter.UpdateTokenPresenter
import com.valrito.lite.global.view.MonthYearView
import com.valrito.lite.global.view.UpdateTokenView
import com.valrito.lite.presensi.adapter.RiwayatPresensiAdapter
import com.valrito.lite.presensi.model.PresenceList
import com.valrito.lite.presensi.model.ResponPresenceList
import com.valrito.lite.presensi.presenter.PresenceListPresenter
import com.valrito.lite.presensi.view.PresenceListView
import kotlinx.android.synthetic.main.activity_riwayat_presensi.*
import java.util.Calendar

class RiwayatPresensiActivity : BaseActivity(), PresenceListView, MonthYearView, UpdateTokenView {

    /**
     * Becomes true after any spinner pick or filter result, and nothing here sets it back to
     * false. Once true, refresh keeps the chosen `date`, and scrolling happens only when the
     * chosen month is the current one.
     */
    private var fromFilter = false
    private var smoothScroller: RecyclerView.SmoothScroller? = null
    private var riwayatPresensiAdapter: RiwayatPresensiAdapter? = null
    private var linearLayoutManager: LinearLayoutManager? = null
    private var presenceListPresenter: PresenceListPresenter? = null
    private var monthYearPresenter: MonthYearPresenter? = null
    private var updateTokenPresenter: UpdateTokenPresenter? = null
    /**
     * The only request parameter, as year, dash and two-digit month, e.g. "<year>-03" for the
     * third month. defaultFilter fills it before the first loadData, so it is never sent empty.
     */
    private var date: String = ""

    private var tahunPilih: Int? = null
    /**
     * Zero-based month index, matching the month spinner position, so 0 is the first month. Every
     * request adds 1 before padding.
     */
    private var bulanPilih: Int? = null

    private var adapterSpinTahun: ArrayAdapter<Int>? = null
    private var adapterSpinBulan: ArrayAdapter<String>? = null
    /**
     * Zero-based day of the month, used as the row position to scroll to: on the 15th this is 14.
     * Like the two fields below, it is read once when the activity is constructed.
     */
    private val curDay: Int = Calendar.getInstance()[Calendar.DAY_OF_MONTH] - 1
    private val curYear = Calendar.getInstance()[Calendar.YEAR]
    /**
     * Calendar.MONTH counts from 0, so adding 1 gives 1 to 12, the same scale as bulanPilih + 1.
     */
    private val curMonth = Calendar.getInstance()[Calendar.MONTH] + 1

    private var yearList = listOf<Int>()
    private var month = listOf<Month>()
    private var monthList = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_riwayat_presensi)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        toolbar.setBackgroundColor(resources.getColor(R.color.transparant))
        toolbar.navigationIcon!!.setColorFilter(resources.getColor(R.color.colorMonocrome100), PorterDuff.Mode.SRC_ATOP)
        tvToolbarTitle.text = "Persentase"
        tvToolbarTitle.setTextColor(resources.getColor(R.color.colorMonocrome100))

        // Restores the last saved filter. Both values are dereferenced with !! later, so the
        // session must return non-null values here.
        tahunPilih = sessionManager!!.getFilPresenceYear()
        bulanPilih = sessionManager!!.getFilPresenceMonth()

        // The first request always uses the current month. When the spinners get their adapters
        // and selections, their listeners run and reload with the saved year and month.
        defaultFilter()

        monthYearPresenter = MonthYearPresenter(apiService!!, subscribeOn!!, observeOn!!)
        monthYearPresenter!!.attachView(this)
        // The reply arrives in onSuccessGetMonthYear, which builds both spinners.
        monthYearPresenter!!.getMonthYear(sessionManager!!.getToken()!!)

        presenceListPresenter = PresenceListPresenter(apiService!!, subscribeOn!!, observeOn!!)
        presenceListPresenter!!.attachView(this)

        updateTokenPresenter = UpdateTokenPresenter(apiService!!, subscribeOn!!, observeOn!!)
        updateTokenPresenter!!.attachView(this)

        // The list callback dereferences riwayatPresensiAdapter, which is created below, so the
        // result has to be delivered after onCreate returns.
        loadData()

        riwayatPresensiAdapter = RiwayatPresensiAdapter()

        linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // SNAP_TO_START places the target row at the top of the list, not just anywhere on screen.
        smoothScroller = object : LinearSmoothScroller(this) {
            override fun getVerticalSnapPreference(): Int {
                return LinearSmoothScroller.SNAP_TO_START
            }
        }

        rvHistoryPresensi.layoutManager = linearLayoutManager
        rvHistoryPresensi.adapter = riwayatPresensiAdapter

        swipeRefresh.setColorSchemeResources(R.color.colorPrimary)
        // Without a filter, the request goes back to the current month. With a filter, it
        // re-requests the chosen `date`.
        swipeRefresh.setOnRefreshListener {
            if (!fromFilter){
                defaultFilter()
            }
            loadData()
        }

        spinTahun.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            // Uses the new year with the current bulanPilih. For example, bulanPilih 2 gives bulan
            // 3 and "03". The adapter is cleared first so old rows never mix with the new month.
            // sesMont is 1-based.
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                tahunPilih = yearList[position]
                sessionManager!!.setFilPresenceYear(tahunPilih!!)
                fromFilter = true
                var bulan = bulanPilih!!+1
                var bulanYear = bulan.toString()
                if (bulan < 10) {
                    bulanYear = "0$bulanYear"
                }
                date = "${tahunPilih!!}-$bulanYear"
                riwayatPresensiAdapter!!.clear()
                riwayatPresensiAdapter!!.fromFilter = fromFilter
                riwayatPresensiAdapter!!.sesMont = bulan
                riwayatPresensiAdapter!!.sesYear = tahunPilih!!
                Log.d("KENALOG", "month $bulanPilih year $tahunPilih")
                loadData()
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
            }

        }

        spinBulan.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            // The spinner position is stored directly as the month index, so the server's month
            // list has to be in calendar order starting at the first month. The date is built as
            // in the year listener, with the year kept as it is.
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                bulanPilih = position
                sessionManager!!.setFilPresenceMonth(bulanPilih!!)
                fromFilter = true
                var bulan = bulanPilih!!+1
                var bulanYear = bulan.toString()
                if (bulan < 10) {
                    bulanYear = "0$bulanYear"
                }
                date = "${tahunPilih!!}-$bulanYear"
                riwayatPresensiAdapter!!.clear()
                riwayatPresensiAdapter!!.fromFilter = fromFilter
                riwayatPresensiAdapter!!.sesMont = bulan
                riwayatPresensiAdapter!!.sesYear = tahunPilih!!
                Log.d("KENALOG", "month $bulanPilih year $tahunPilih")
                loadData()
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
            }

        }
    }

    /**
     * The token and `date` are the only inputs. The result comes back through
     * onSuccessGetPresenceList or onErrorGetPresenceList.
     */
    private fun loadData() {
        val param = HashMap<String, Any>()
        param["date"] = date
        presenceListPresenter!!.getPresenceList(sessionManager!!.getToken()!!, param)
    }

    /**
     * Pads single-digit months, e.g. curMonth 7 gives "07" and 11 stays "11".
     */
    private fun defaultFilter() {
        var month = curMonth.toString()

        if (curMonth<10) {
            month = "0$curMonth"
        }

        date = "$curYear-$month"
    }

    /**
     * Clears the saved filter so a later visit does not restore it. CLEAR_TOP removes the
     * activities above an existing MainActivity before showing it.
     */
    private fun toHome() {
        sessionManager!!.clearFilPresenceMonth()
        sessionManager!!.clearFilPresenceYear()
        val main = Intent(this, MainActivity::class.java)
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(main)
        finish()
    }

    /**
     * Back follows the same path as the toolbar up arrow.
     */
    override fun onBackPressed() {
        toHome()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_filter, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // prevent double clicks
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return false
        }

        // The timestamp is updated only for accepted clicks, so a quick second tap inside the
        // interval is ignored.
        lastTimeClicked = SystemClock.elapsedRealtime()
        when (item.itemId) {
            android.R.id.home -> {
                toHome()
                return super.onOptionsItemSelected(item)
            }
            // The filter screen's result comes back under request code 1 in onActivityResult.
            R.id.mFilter -> startActivityForResult(Intent(this, FilterPresensiActivity::class.java), 1)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 matches the filter menu item. The year and month are read back from
        // sessionManager, not from the returned intent.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            fromFilter = true
            tahunPilih = sessionManager!!.getFilPresenceYear()
            bulanPilih = sessionManager!!.getFilPresenceMonth()
            // If the position changes, the spinner listener runs too and issues its own load.
            adapterSpinTahun?.let { spinTahun.setSelection(it.getPosition(tahunPilih)) }
            if (adapterSpinBulan != null) {
                spinBulan.setSelection(bulanPilih!!)
            }
            // Converts the zero-based month to 1 to 12 and pads it, e.g. 0 gives "01".
            var month = sessionManager!!.getFilPresenceMonth()!! +1
            var monthYear = month.toString()
            if (month < 10) {
                monthYear = "0$monthYear"
            }
            date = "${sessionManager!!.getFilPresenceYear()}-$monthYear"
            riwayatPresensiAdapter!!.clear()
            riwayatPresensiAdapter!!.fromFilter = true
            riwayatPresensiAdapter!!.sesMont = sessionManager!!.getFilPresenceMonth()!!+1
            riwayatPresensiAdapter!!.sesYear = sessionManager!!.getFilPresenceYear()
            loadData()
        }
    }

    /**
     * Replaces the adapter's rows with the server list, cast to MutableList.
     */
    override fun onSuccessGetPresenceList(responPresenceList: ResponPresenceList) {
        riwayatPresensiAdapter!!.updateList(responPresenceList.dataPresenceList!!.presenceList!! as MutableList<PresenceList>)
        if (riwayatPresensiAdapter?.list!!.isNotEmpty()) {
            emptyLay.visibility = View.GONE
            rvHistoryPresensi.visibility = View.VISIBLE

            // When a filter is active, the scroll to today's row happens only when the filtered
            // month and year are the current ones. Month 3 of the current year, stored as 2,
            // matches curMonth 3. The scroll runs 500 ms after the new rows have been set.
            if (fromFilter) {
                if (curMonth == (sessionManager!!.getFilPresenceMonth()!!+1)) {
                    if (curYear == sessionManager!!.getFilPresenceYear()) {
                        Handler().postDelayed(Runnable {
                            smoothScroller!!.targetPosition = curDay
                            linearLayoutManager!!.startSmoothScroll(smoothScroller!!)
                        }, 500)
                    }
                }
            } else {
                Handler().postDelayed(Runnable {
                    smoothScroller!!.targetPosition = curDay
                    linearLayoutManager!!.startSmoothScroll(smoothScroller!!)
                }, 500)
            }
        } else {
            emptyLay.visibility = View.VISIBLE
            rvHistoryPresensi.visibility = View.GONE

            // A single message is shown as it is. Several messages are each followed by a newline,
            // and an empty list leaves the text blank.
            var pesan = ""
            if (responPresenceList.messages!!.size == 1) {
                pesan = responPresenceList.messages!![0]!!
            } else {
                responPresenceList.messages!!.forEach { s ->
                    pesan += "$s\n"
                }
            }

            tvEmpty.text = pesan
        }

        // The rings are drawn even when the list is empty. The percentages run on a 0 to 100
        // scale, so percentFulfill 75 fills three quarters of the ring and shows "75%".
        progMemenuhi.setRounded(false)
        progMemenuhi.setProgressBackgroundColor(Color.parseColor("#4F5AFF"))
        progMemenuhi.setProgressColor(Color.parseColor("#4EB5B1"))
        progMemenuhi.setProgressWidth(15f)
        progMemenuhi.setProgressMax(100)
        progMemenuhi.setProgress(responPresenceList.dataPresenceList?.statistic?.percentFulfill!!)
        tvMemenuhi.text = "${responPresenceList.dataPresenceList?.statistic?.percentFulfill!!}%"

        progTidak.setRounded(false)
        progTidak.setProgressBackgroundColor(Color.parseColor("#4F5AFF"))
        progTidak.setProgressColor(Color.parseColor("#ED433F"))
        progTidak.setProgressWidth(15f)
        progTidak.setProgressMax(100)
        progTidak.setProgress(responPresenceList.dataPresenceList?.statistic?.percentUnfulfill!!)
        tvTidak.text = "${responPresenceList.dataPresenceList?.statistic?.percentUnfulfill!!}%"
    }

    /**
     * Rows already on screen are kept after an error, and the empty layout appears only when
     * nothing has been loaded.
     */
    override fun onErrorGetPresenceList(msg: String) {
        showInfo(msg, false, null)
        if (riwayatPresensiAdapter?.list!!.isEmpty()) {
            emptyLay.visibility = View.VISIBLE
            rvHistoryPresensi.visibility = View.GONE
        }
    }

    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        showInfo("Token Updated", true, null)
        // Stored with a "Bearer " prefix, so the saved token is ready to send as it is.
        sessionManager!!.setToken("Bearer ${responseUpdateToken.dataUpdateToken!!.token!!}")
    }

    /**
     * A failed token update ends the session.
     */
    override fun onErrorUpdate(msg: String) {
        sessionManager!!.clearSession(this)
    }

    override fun onSuccessGetMonthYear(responMonthYear: ResponMonthYear) {
        yearList = responMonthYear.dataMonthYear?.year!!
        adapterSpinTahun = ArrayAdapter(this, R.layout.custom_spinner, R.id.tvSpin,yearList)
        spinTahun.adapter = adapterSpinTahun
        // getPosition looks up the saved year by value. A year missing from the list gives -1.
        spinTahun.setSelection(adapterSpinTahun!!.getPosition(tahunPilih))

        month = responMonthYear.dataMonthYear?.month!!
        for (i in month.indices) {
            monthList.add(month[i].name!!)
        }
        adapterSpinBulan = ArrayAdapter(this, R.layout.custom_spinner, R.id.tvSpin,monthList)
        spinBulan.adapter = adapterSpinBulan
        // Selects the name at index bulanPilih, so bulanPilih must be within the month list's
        // range. The names are appended to monthList, which already holds any earlier entries.
        spinBulan.setSelection(adapterSpinBulan!!.getPosition(monthList[bulanPilih!!]))
    }

    override fun onErrorGetMonthYear(msg: String) {

    }

    override fun dismissLoading() {
        // The pull-to-refresh spinner doubles as the loading indicator for every presenter here.
        swipeRefresh.isRefreshing = false
    }

    override fun showLoading() {
        swipeRefresh.isRefreshing = true
    }

    override fun onUnAuthorize() {
        // The dialog only offers to clear the session.
        showUpdateToken(getString(R.string.update_sesi))
    }

    override fun onDestroy() {
        super.onDestroy()
        // All three presenters were attached in onCreate, so each one is detached here.
        updateTokenPresenter!!.detachView()
        presenceListPresenter!!.detachView()
        monthYearPresenter!!.detachView()
    }

    /**
     * Shows a full-screen dialog that cannot be cancelled by back or by an outside tap. msg is
     * parsed as HTML, with the flagged overload on API 24 and above. The single button clears the
     * session.
     */
    fun showUpdateToken(msg: String) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_update_token)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val icHeader: ImageView = dialog.findViewById(R.id.ivKonfirmasi)
        val deskripsi: TextView = dialog.findViewById(R.id.tvKonfirmasi)
        val kembali: Button = dialog.findViewById(R.id.btKembali)

        icHeader.setImageResource(R.drawable.ic_alert_error)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            deskripsi.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        } else {
            deskripsi.text = Html.fromHtml(msg)
        }

        setSafeOnClickListener(kembali) {
            sessionManager!!.clearSession(this)
        }

        dialog.show()
    }
}
