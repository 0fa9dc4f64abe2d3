/*
 * Screen for picking a year filter for the salary slip list. It asks the server for the available
 * years, fills a spinner with them and preselects the year already saved in the session. Apply
 * saves the chosen year to the session, and Reset clears it. Both return RESULT_OK and close the
 * screen. An unauthorized response opens a blocking dialog whose button clears the session.
 */
package com.valrito.lite.slipgaji

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.Html
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.global.model.ResponMonthYear
import com.valrito.lite.global.model.ResponseUpdateToken
import com.valrito.lite.global.presenter.MonthYearPresenter
import com.valrito.lite.global.presenter.UpdateTokenPresenter
import com.valrito.lite.global.view.MonthYearView
import com.valrito.lite.global.view.UpdateTokenView
import kotlinx.android.synthetic.main.activity_filter_slip_gaji.*

class FilterSlipGajiActivity : BaseActivity(), MonthYearView, UpdateTokenView {

    // Created in onCreate. The presenters show and hide it through showLoading and dismissLoading.
    private var loading: Dialog? = null
    // Starts from the year saved in the session. The spinner changes it, and Apply writes it back.
    private var tahunPilih: Int? = null
    private var adapterSpinTahun: ArrayAdapter<Int>? = null
    // Replaced by the server's year list. Its indexes match the spinner positions because the
    // adapter is built from the same list.
    private var yearList: List<Int>? = ArrayList()

    private var monthYearPresenter: MonthYearPresenter? = null
    private var updateTokenPresenter: UpdateTokenPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_slip_gaji)

        tahunPilih = sessionManager!!.filOvertimeYear

        loading = getProgLoading(resources.getString(R.string.process), this)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        tvToolbarTitle.text = getString(R.string.filter)

        // Both presenters attach this view before loadData, so the month/year callbacks reach this
        // activity.
        monthYearPresenter = MonthYearPresenter(apiService!!, subscribeOn!!, observeOn!!)
        monthYearPresenter!!.attachView(this)
        updateTokenPresenter = UpdateTokenPresenter(apiService!!, subscribeOn!!, observeOn!!)
        updateTokenPresenter!!.attachView(this)

        loadData()

        spinTahun.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The position can index yearList directly because the adapter wraps that same
                // list.
                tahunPilih = yearList!![position]
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}

        }

        setSafeOnClickListener(btApply) {
            // The selected year becomes the saved filter, and RESULT_OK tells the calling screen
            // to reload.
            sessionManager!!.filOvertimeYear = tahunPilih!!
            setResult(Activity.RESULT_OK)
            finish()
        }

        setSafeOnClickListener(btReset) {
            // Reset also returns RESULT_OK, so the caller reloads whether a filter was set or
            // cleared.
            sessionManager!!.clearFilOvertimeYear()
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun loadData() {
        monthYearPresenter!!.getMonthYear(sessionManager!!.token!!)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Ignores taps that come within defaultInterval of the last accepted tap and reports the
        // item as not handled.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return false
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSuccessGetMonthYear(responMonthYear: ResponMonthYear) {
        btApply.isEnabled = true
        btReset.isEnabled = true

        yearList = responMonthYear.dataMonthYear!!.year
        adapterSpinTahun = ArrayAdapter(this, R.layout.custom_spinner, R.id.tvSpin, yearList!!)
        spinTahun.adapter = adapterSpinTahun
        // Preselects the saved year by its index in the list. For example, in [2022, 2023, 2024]
        // the saved year 2023 gives position 1.
        spinTahun.setSelection(adapterSpinTahun!!.getPosition(tahunPilih))
    }

    override fun onErrorGetMonthYear(msg: String) {
        // Disabling both buttons keeps Apply and Reset unusable when no year list has been loaded.
        btApply.isEnabled = false
        btReset.isEnabled = false
    }

    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        showInfo("Token Updated", true, null)
        // The new token is stored with the "Bearer " prefix already added.
        sessionManager!!.token = "Bearer " + responseUpdateToken.dataUpdateToken!!.token!!
    }

    override fun onErrorUpdate(msg: String) {
        // If the token refresh fails, the session is cleared.
        sessionManager!!.clearSession(this)
    }

    override fun dismissLoading() {
        loading!!.dismiss()
    }

    override fun showLoading() {
        loading!!.show()
    }

    override fun onUnAuthorize() {
        showUpdateToken(getString(R.string.update_sesi))
    }

    override fun onDestroy() {
        super.onDestroy()
        monthYearPresenter!!.detachView()
    }

    // Full-screen dialog that can't be cancelled, so its button, which clears the session, is the
    // only way out.
    fun showUpdateToken(msg: String) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_update_token)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(resources!!.getColor(R.color.colorMonocrome60_80)))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val ivKonfirmasi: ImageView = dialog.findViewById(R.id.ivKonfirmasi)
        val tvKonfirmasi: TextView = dialog.findViewById(R.id.tvKonfirmasi)
        val btKembali: Button = dialog.findViewById(R.id.btKembali)

        ivKonfirmasi.setImageResource(R.drawable.ic_alert_error)
        // API 24 and above need the flags argument of Html.fromHtml, while older versions use the
        // single-argument form.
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
