/*
 * Lets the user pick a year and a status to filter shift exchanges, stores both in sessionManager,
 * and returns RESULT_OK so the caller can react. onCreate loads the saved filter into tahunPilih
 * and statusPilih, builds the status spinner locally, and asks MonthYearPresenter for the year
 * list. onSuccessGetMonthYear then puts that list into the year spinner. Spinner listeners keep
 * both fields current; Apply writes them back and Reset clears the stored values. An unauthorized
 * response opens a blocking dialog whose only button clears the session.
 */
package com.valrito.lite.tukarshift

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

import kotlinx.android.synthetic.main.activity_filter_tukar_shift.*

class FilterTukarShiftActivity : BaseActivity(), MonthYearView, UpdateTokenView{

    // Replaced by the server's year list in onSuccessGetMonthYear; the year listener indexes it by
    // spinner position, so it must be the same list the adapter was built from.
    private var yearList : List<Int>? = ArrayList()

    private var adapterSpinTahun : ArrayAdapter<Int>? = null

    private var tahunPilih : Int? = null

    // Status code as stored in the session, equal to the status spinner position minus one.
    private var statusPilih : Int? = null

    private var monthYearPresenter: MonthYearPresenter? = null

    private var updateTokenPresenter: UpdateTokenPresenter? = null

    // Created in onCreate; showLoading and dismissLoading use it with !!, so it must exist before
    // any presenter callback.
    private var loading : Dialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_tukar_shift)

        // Starting from the stored filter makes the spinners reopen on the user's last choice.
        tahunPilih = sessionManager!!.filExchangeYear
        statusPilih = sessionManager!!.filExchangeStatus
        loading = getProgLoading(resources.getString(R.string.process), this)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        tvToolbarTitle.text = getString(R.string.filter)

        // Both presenters are attached before loadData so that their callbacks reach this
        // activity.
        monthYearPresenter = MonthYearPresenter(apiService!!, subscribeOn!!, observeOn!!)
        monthYearPresenter?.attachView(this)

        updateTokenPresenter = UpdateTokenPresenter(apiService!!, subscribeOn!!, observeOn!!)
        updateTokenPresenter?.attachView(this)

        // The year spinner stays empty until onSuccessGetMonthYear fills it.
        loadData()

        // List order defines the status codes: "saved" at position 1 becomes 0 and "canceled" at
        // position 5 becomes 4.
        var statusList = ArrayList<String>()
        statusList.add(resources.getString(R.string.all))
        statusList.add(resources.getString(R.string.saved))
        statusList.add(resources.getString(R.string.submitted))
        statusList.add(resources.getString(R.string.rejected))
        statusList.add(resources.getString(R.string.approved))
        statusList.add(resources.getString(R.string.canceled))

        val adapterStatus: ArrayAdapter<String> = ArrayAdapter<String>(this, R.layout.custom_spinner,
                R.id.tvSpin,
                statusList)
        spinStatus.adapter = adapterStatus
        // Spinner position 0 ("all") maps to status -1
        spinStatus.setSelection(statusPilih!!+1)

        // The adapter is built from yearList, so a spinner position maps directly to a year.
        spinTahun.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                tahunPilih = yearList!![position]

            }
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        // Inverse of the setSelection mapping above; for example, position 3 ("rejected") stores
        // 2.
        spinStatus.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                statusPilih = position-1

            }
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        // Persists both current picks, then finishes with RESULT_OK.
        btApply.setSafeOnClickListener {
            sessionManager!!.filExchangeStatus = statusPilih!!
            sessionManager!!.filExchangeYear = tahunPilih!!

            setResult(Activity.RESULT_OK)
            finish()
        }
        // Clears the stored year and status instead of saving the current picks, yet still reports
        // RESULT_OK.
        btReset.setSafeOnClickListener {
            sessionManager!!.clearFilExchangeYear()
            sessionManager!!.clearFilExchangeStatus()
            setResult(Activity.RESULT_OK)
            finish()
        }
    }


    // Sends the stored token, which already carries the "Bearer " prefix added in onSuccessUpdate.
    private fun loadData() {
        monthYearPresenter!!.getMonthYear(sessionManager!!.token!!)
    }

    // A tap within defaultInterval of the previous one is ignored and returns false; otherwise the
    // home arrow closes the screen without saving.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) return false
        lastTimeClicked = SystemClock.elapsedRealtime()

        if(item.itemId == android.R.id.home){
            finish()
        }
        return super.onOptionsItemSelected(item)
    }



    // Re-enables the buttons that onErrorGetMonthYear disables, then selects the saved year by
    // looking up its adapter position.
    override fun onSuccessGetMonthYear(responMonthYear: ResponMonthYear) {
        btApply.isEnabled = true
        btReset.isEnabled = true

        yearList = responMonthYear.dataMonthYear!!.year

        adapterSpinTahun = ArrayAdapter<Int>(this, R.layout.custom_spinner,
                R.id.tvSpin,
                yearList!!)
        spinTahun.adapter = adapterSpinTahun
        spinTahun.setSelection(adapterSpinTahun!!.getPosition(tahunPilih))
    }

    // Disabling Apply and Reset prevents leaving through them while no year list is loaded.
    override fun onErrorGetMonthYear(msg: String) {
        btApply.isEnabled = false
        btReset.isEnabled = false
    }

    // The "Bearer " prefix is stored with the token, so later requests can send it as is.
    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        showInfo("Token Updated", true, null)
        sessionManager!!.token = "Bearer ${responseUpdateToken.dataUpdateToken!!.token!!}"
    }

    // If the token cannot be refreshed, the session is cleared.
    override fun onErrorUpdate(msg: String) {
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

    // Detaching stops MonthYearPresenter from calling back into a destroyed activity.
    override fun onDestroy() {
        super.onDestroy()
        monthYearPresenter!!.detachView()
    }

    // Full-screen dialog that cannot be cancelled by back or an outside touch, so its button,
    // which clears the session, is the only way out. msg is rendered as HTML, using
    // FROM_HTML_MODE_LEGACY on API 24 and later and the single-argument form before that.
    fun showUpdateToken(msg: String) {
        var dialog: Dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_update_token)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val ivKonfirmasi: ImageView = dialog.findViewById(R.id.ivKonfirmasi)
        val tvKonfirmasi: TextView = dialog.findViewById(R.id.tvKonfirmasi)
        val btKembali: Button = dialog.findViewById(R.id.btKembali)
        ivKonfirmasi.setImageResource(R.drawable.ic_alert_error)

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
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
