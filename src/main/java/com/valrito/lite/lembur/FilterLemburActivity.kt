/*
 * Overtime filter screen that lets the user pick a status and a year, then stores both in
 * sessionManager for the calling screen to read. On create it seeds both picks from the saved
 * session values and fills the status spinner with six fixed labels. It then asks
 * MonthYearPresenter for the available years, and the year spinner is built only when
 * onSuccessGetMonthYear arrives. Apply writes the picks and reset clears them; both finish with
 * RESULT_OK. onUnAuthorize shows a blocking dialog whose only button clears the session.
 */
package com.valrito.lite.lembur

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

import kotlinx.android.synthetic.main.activity_filter_lembur.*

class FilterLemburActivity : BaseActivity(), MonthYearView, UpdateTokenView {

    private var monthYearPresenter: MonthYearPresenter? = null
    private var loading: Dialog? = null
    // Starts empty and is replaced by the year list from the server; the year spinner position
    // indexes into it.
    private var yearList: List<Int>? = ArrayList()
    // Spinner position minus one, so -1 stands for the first label and 0 to 4 for the rest in
    // listStatus order.
    private var statusPilih: Int? = null
    // Seeded from the session and then overwritten by each year spinner selection.
    private var tahunPilih: Int? = null
    private var updateTokenPresenter: UpdateTokenPresenter? = null
    private var adapterSpinTahun: ArrayAdapter<Int>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_lembur)
        val ctx = this
        tahunPilih = sessionManager!!.filOvertimeYear
        statusPilih = sessionManager!!.filOvertimeStatus

        loading = ctx.getProgLoading(resources.getString(R.string.process), ctx)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        tvToolbarTitle.text = getString(R.string.filter)

        // attachView registers this activity to receive the presenter's success, error and loading
        // callbacks.
        monthYearPresenter = MonthYearPresenter(apiService!!, subscribeOn!!, observeOn!!)
        monthYearPresenter!!.attachView(this)

        updateTokenPresenter = UpdateTokenPresenter(apiService!!, subscribeOn!!, observeOn!!)
        updateTokenPresenter!!.attachView(this)

        // The year spinner stays empty until the year request succeeds.
        loadData()

        // The label order fixes the stored status numbers: "rejected" sits at position 3, which
        // becomes status 2.
        val listStatus = mutableListOf<String>()
        listStatus.add(resources.getString(R.string.all))
        listStatus.add(resources.getString(R.string.saved))
        listStatus.add(resources.getString(R.string.submitted))
        listStatus.add(resources.getString(R.string.rejected))
        listStatus.add(resources.getString(R.string.approved))
        listStatus.add(resources.getString(R.string.canceled))

        val adapterSpinStatus = ArrayAdapter(ctx, R.layout.custom_spinner, R.id.tvSpin, listStatus)
        spinStatus.adapter = adapterSpinStatus
        // Spinner position 0 is "all", stored as status -1
        spinStatus.setSelection(statusPilih!! + 1)
        spinTahun.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Indexes the same list the adapter was built from in onSuccessGetMonthYear, so
                // positions line up.
                tahunPilih = yearList!![position]

            }

        }
        spinStatus.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Inverse of setSelection(statusPilih + 1): position 0 gives -1, and position 5
                // gives 4.
                statusPilih = position -1
            }

        }

        btApply.setSafeOnClickListener {
            // Both picks must be non-null here because they are force-unwrapped before being
            // persisted.
            sessionManager!!.filOvertimeStatus = statusPilih!!
            sessionManager!!.filOvertimeYear = tahunPilih!!
            setResult(Activity.RESULT_OK)
            finish()
        }

        btReset.setSafeOnClickListener {
            // Reset clears the stored values instead of writing defaults, but still returns
            // RESULT_OK so the caller reacts the same way as on apply.
            sessionManager!!.clearFilOvertimeStatus()
            sessionManager!!.clearFilOvertimeYear()
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun loadData(){
        // The token is sent exactly as stored, including the "Bearer " prefix added in
        // onSuccessUpdate.
        monthYearPresenter!!.getMonthYear(sessionManager!!.token!!)
    }



    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Taps within defaultInterval of the previous accepted tap are dropped and return false,
        // so rapid repeats are ignored.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval        ) {
            return false
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        when (item.itemId) {
            android.R.id.home -> this.finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSuccessGetMonthYear(responMonthYear: ResponMonthYear) {
        // Apply and reset become usable only once years have loaded; onErrorGetMonthYear disables
        // them again.
        btApply.isEnabled = true
        btReset.isEnabled = true
        yearList = responMonthYear.dataMonthYear!!.year
        adapterSpinTahun = ArrayAdapter(this, R.layout.custom_spinner, R.id.tvSpin, yearList!!)
        spinTahun.adapter = adapterSpinTahun
        // getPosition looks up the saved year in the new list; for example, with the list [a, b]
        // and b saved, the result is 1.
        spinTahun.setSelection(adapterSpinTahun!!.getPosition(tahunPilih))
    }

    override fun onErrorGetMonthYear(msg: String) {
        btApply.isEnabled = false
        btReset.isEnabled = false

    }


    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        showInfo("Token Updated", true, null)
        // Stores the new token with the same "Bearer " prefix that loadData sends.
        sessionManager!!.token = "Bearer ${responseUpdateToken.dataUpdateToken!!.token!!}"
    }

    override fun onErrorUpdate(msg: String) {
        // A failed token refresh ends the session.
        sessionManager!!.clearSession(this)
    }

    override fun dismissLoading() {
        loading!!.dismiss()
    }

    override fun showLoading() {
        loading!!.show()
    }

    override fun onUnAuthorize() {
        val msg = getString(R.string.update_sesi)
        showUpdateToken(msg)

    }

    override fun onDestroy() {
        super.onDestroy()
        monthYearPresenter!!.detachView()
    }

    fun showUpdateToken(msg: String) {
        val infoDialog = Dialog(this)
        infoDialog.setContentView(R.layout.dialog_update_token)
        // The dialog is full-screen, tinted and non-cancelable, so its button is the only way out.
        infoDialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        infoDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        infoDialog.setCancelable(false)
        infoDialog.setCanceledOnTouchOutside(false)
        // The names do not follow the ids: btKembali holds the ivKonfirmasi image, and btSubmit
        // holds the btKembali button.
        val btKembali = infoDialog.findViewById<ImageView>(R.id.ivKonfirmasi)
        val tvMsgKonfir = infoDialog.findViewById<TextView>(R.id.tvKonfirmasi)
        val btSubmit = infoDialog.findViewById<Button>(R.id.btKembali)
        btKembali.setImageResource(R.drawable.ic_alert_error)
        // The two-argument Html.fromHtml exists only from API 24 (N), where 0 is the legacy mode;
        // older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvMsgKonfir.text = Html.fromHtml(msg, 0)
        } else {
            tvMsgKonfir.text = Html.fromHtml(msg)
        }
        btSubmit.setSafeOnClickListener {
            // The button only clears the session and does not dismiss the dialog itself.
            sessionManager!!.clearSession(this)
        }
        infoDialog.show()

    }
}
