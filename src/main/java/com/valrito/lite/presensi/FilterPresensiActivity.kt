/*
 * Lets the user pick a month and year for the presence filter and hands the result back to the
 * calling screen. Saved choices are read from sessionManager first. MonthYearPresenter then loads
 * the available years and month names, and on success they fill two spinners with the saved
 * choices preselected. Apply writes the spinner choices back to the session, while Reset clears
 * both stored values; each then finishes with RESULT_OK. An unauthorized response opens a blocking
 * dialog, and the token callbacks either store a refreshed "Bearer " token or clear the session.
 */
package com.valrito.lite.presensi

import android.app.Dialog
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.Html
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.global.model.Month
import com.valrito.lite.global.model.ResponMonthYear
import com.valrito.lite.global.model.ResponseUpdateToken
import com.valrito.lite.global.presenter.MonthYearPresenter
import com.valrito.lite.global.presenter.UpdateTokenPresenter
import com.valrito.lite.global.view.MonthYearView
import com.valrito.lite.global.view.UpdateTokenView

class FilterPresensiActivity: BaseActivity(), MonthYearView, UpdateTokenView {

    private lateinit var monthYearPresenter: MonthYearPresenter
    private lateinit var updateTokenPresenter: UpdateTokenPresenter

    /**
     * Replaced by the server's year list on success, so a year spinner position indexes straight
     * into it.
     */
    private var yearList: List<Int>? = ArrayList()
    private var month: List<Month?>? = ArrayList()
    /**
     * Month names in server order; bulanPilih is a zero-based index into this list, not a month
     * value from the server.
     */
    private var monthList: MutableList<String>? = ArrayList()

    private lateinit var adapterSpinBulan: ArrayAdapter<String>
    private lateinit var adapterSpinTahun: ArrayAdapter<Int>
    /**
     * Holds a year value, while bulanPilih holds a spinner position; both may stay null when
     * nothing is stored and nothing is selected.
     */
    private var tahunPilih: Int? = null
    private var bulanPilih: Int? = null

    private lateinit var loading: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_presensi)

        // Read before loading so the spinners can be preselected once the server lists arrive.
        tahunPilih = sessionManager!!.getFilPresenceYear()
        bulanPilih = sessionManager!!.getFilPresenceMonth()
        loading = getProgLoading(resources.getString(R.string.process), this)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(resources.getColor(R.color.transparant))

        val upArrow = findViewById<Toolbar>(R.id.toolbar).navigationIcon
        upArrow!!.setColorFilter(
            resources.getColor(R.color.colorMonocrome100),
            PorterDuff.Mode.SRC_ATOP)

        findViewById<TextView>(R.id.tvToolbarTitle).text = getString(R.string.filter)
        findViewById<TextView>(R.id.tvToolbarTitle).setTextColor(resources.getColor(R.color.colorMonocrome100))

        monthYearPresenter = MonthYearPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        monthYearPresenter.attachView(this)

        updateTokenPresenter = UpdateTokenPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        updateTokenPresenter.attachView(this)

        loadData()

        findViewById<Spinner>(R.id.spinTahun).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Maps the position back to the actual year, e.g. position 1 in [2023, 2024]
                // stores 2024.
                tahunPilih = yearList!![position]
            }
            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }

        findViewById<Spinner>(R.id.spinBulan).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Stores the position itself, so picking the third name stores 2.
                bulanPilih = position
            }
            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }

        findViewById<Button>(R.id.btApply).setSafeOnClickListener {
            // The !! calls need both values set, either from the session or from a spinner
            // selection; Apply is only enabled after a successful load.
            sessionManager!!.setFilPresenceMonth(bulanPilih!!)
            sessionManager!!.setFilPresenceYear(tahunPilih!!)
            setResult(RESULT_OK)
            finish()
        }

        findViewById<Button>(R.id.btReset).setSafeOnClickListener {
            // Reset also returns RESULT_OK, so the caller handles it the same way as Apply.
            sessionManager!!.clearFilPresenceMonth()
            sessionManager!!.clearFilPresenceYear()
            setResult(RESULT_OK)
            finish()
        }
    }

    private fun loadData() {
        // Requires a stored token; the server response arrives through onSuccessGetMonthYear or
        // onErrorGetMonthYear.
        monthYearPresenter.getMonthYear(sessionManager!!.getToken()!!)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Debounce: a tap within defaultInterval of the previous one is ignored and returns false.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) return false
        lastTimeClicked = SystemClock.elapsedRealtime()
        if(item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    override fun onSuccessGetMonthYear(responMonthYear: ResponMonthYear) {
        findViewById<Button>(R.id.btApply).isEnabled = true
        findViewById<Button>(R.id.btReset).isEnabled = true
        yearList = responMonthYear.dataMonthYear!!.year
        adapterSpinTahun = ArrayAdapter(this, R.layout.custom_spinner , R.id.tvSpin, yearList!!)
        findViewById<Spinner>(R.id.spinTahun).adapter = adapterSpinTahun
        // Preselects the saved year by looking up its value, not its position, in the adapter.
        findViewById<Spinner>(R.id.spinTahun)
            .setSelection(adapterSpinTahun.getPosition(tahunPilih))

        month = responMonthYear.dataMonthYear!!.month!!
        // Copies each month name in order; when the month list is empty, the range 0..-1 runs no
        // iterations.
        for (i in 0..month!!.count() -1) {
            monthList!!.add(responMonthYear.dataMonthYear!!.month!![i]!!.name!!)
        }
        adapterSpinBulan = ArrayAdapter(this, R.layout.custom_spinner , R.id.tvSpin, monthList!!)
        findViewById<Spinner>(R.id.spinBulan).adapter = adapterSpinBulan
        findViewById<Spinner>(R.id.spinBulan)
            .setSelection(adapterSpinBulan.getPosition(monthList!![bulanPilih!!]))
    }

    override fun onErrorGetMonthYear(msg: String) {
        // Disabling both buttons after a failed load keeps Apply from saving values the server
        // never offered.
        findViewById<Button>(R.id.btApply).isEnabled = false
        findViewById<Button>(R.id.btReset).isEnabled = false
    }

    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        showInfo("Token Updated", true, null)
        // Stores the token with its scheme prefix, so a returned token abc is saved as "Bearer
        // abc".
        sessionManager!!.setToken("Bearer ${responseUpdateToken.dataUpdateToken!!.token!!}")
    }

    override fun onErrorUpdate(msg: String) {
        // A failed token refresh ends the session instead of retrying.
        sessionManager!!.clearSession(this)
    }

    override fun dismissLoading() { loading.dismiss() }

    override fun showLoading() { loading.show() }

    override fun onUnAuthorize() {
        showUpdateToken(getString(R.string.update_sesi))
    }

    override fun onDestroy() {
        super.onDestroy()
        monthYearPresenter.detachView()
    }

    /**
     * The dialog fills the screen and cannot be cancelled or dismissed by touching outside, so its
     * button, which clears the session, is the only way out.
     */
    fun showUpdateToken(msg: String) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_update_token)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT
            , WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val ivKonfirmasi: ImageView = dialog.findViewById(R.id.ivKonfirmasi)
        val tvKonfirmasi: TextView = dialog.findViewById(R.id.tvKonfirmasi)
        val btKembali: Button = dialog.findViewById(R.id.btKembali)

        ivKonfirmasi.setImageResource(R.drawable.ic_alert_error)
        // On API 24 and above the HTML mode is passed explicitly; older versions use the
        // single-argument form.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
            tvKonfirmasi.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        } else{
            tvKonfirmasi.text = Html.fromHtml(msg)
        }

        btKembali.setSafeOnClickListener {
            sessionManager!!.clearSession(this)
        }

        dialog.show()
    }
}
