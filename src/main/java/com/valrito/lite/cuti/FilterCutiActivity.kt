/*
 * Runs a filter screen for leave records, where the user picks a year, a leave type and a status.
 * The three picks start from the filter values stored in sessionManager, and the year and type
 * spinners are filled from two network calls made through presenters, whose callbacks land back
 * here. Apply writes the pending picks back to the session, while Reset clears them; both return
 * RESULT_OK and finish. Presenters are attached in onCreate before loadData runs and are detached
 * in onDestroy, and an unauthorized response opens a blocking dialog that ends the session.
 */
package com.valrito.lite.cuti

import android.app.Activity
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
import android.widget.TextView
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.cuti.model.ResponTypeLeave
import com.valrito.lite.cuti.model.TypeLeave
import com.valrito.lite.cuti.presenter.TypeLeavePresenter
import com.valrito.lite.cuti.view.TypeLeaveView
import com.valrito.lite.global.model.ResponMonthYear
import com.valrito.lite.global.model.ResponseUpdateToken
import com.valrito.lite.global.presenter.MonthYearPresenter
import com.valrito.lite.global.presenter.UpdateTokenPresenter
import com.valrito.lite.global.view.MonthYearView
import com.valrito.lite.global.view.UpdateTokenView
import kotlinx.android.synthetic.main.activity_filter_cuti.*

class FilterCutiActivity : BaseActivity(), MonthYearView, TypeLeaveView,
        UpdateTokenView {

    // Pending picks, held here until Apply copies them into the session. typePilih uses 0 for
    // "all", and statusPilih uses -1 for "all", so status stays one less than its spinner
    // position.
    private var tahunPilih: Int? = null
    private var typePilih: Int? = null
    private var statusPilih: Int? = null


    // Kept in spinner order, so spinner position p (for p > 0) maps to typeLeave[p - 1]; position
    // 0 is the "all" entry added in front.
    private var typeLeave: List<TypeLeave>? = null
    private lateinit var typeLeavePresenter: TypeLeavePresenter
    private lateinit var monthYearPresenter: MonthYearPresenter
    // Filled from the month-year response and indexed directly by the year spinner position.
    private var yearList: List<Int>? = ArrayList()
    // Spinner labels: "all" first, then one name per leave type, in the same order as typeLeave.
    private var typeList: MutableList<String> = ArrayList()

    private var adapterSpinTahun: ArrayAdapter<Int>? = null
    private var adapterSpinTypeLeave: ArrayAdapter<String>? = null

    private lateinit var updateTokenPresenter: UpdateTokenPresenter
    private lateinit var loading: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_cuti)

        // Read before the spinners are built so the stored filter can be preselected once each
        // list is ready.
        tahunPilih = sessionManager!!.filLeaveYear
        typePilih = sessionManager!!.filLeaveType
        statusPilih = sessionManager!!.filLeaveStatus
        loading = getProgLoading(resources.getString(R.string.process), this)

        // Membuat toolbar menjadi action bar
        setSupportActionBar(findViewById(R.id.toolbar))

        // mengaktifkan back button pada action bar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Menghilangkan default title
        supportActionBar?.setDisplayShowTitleEnabled(false)

        toolbar.setBackgroundColor(resources.getColor(R.color.transparant))
        val upArrow = toolbar.navigationIcon
        upArrow!!.setColorFilter(resources.getColor(R.color.colorMonocrome100), PorterDuff.Mode.SRC_ATOP)

        tvToolbarTitle.text = getString(R.string.filter) // Mengatur judul toolbar menjadi title
        tvToolbarTitle.setTextColor(resources.getColor(R.color.colorMonocrome100))

        monthYearPresenter = MonthYearPresenter(apiService!!, subscribeOn!!, observeOn!!)
        monthYearPresenter.attachView(this)

        typeLeavePresenter = TypeLeavePresenter(apiService!!, subscribeOn!!, observeOn!!)
        typeLeavePresenter.attachView(this)

        updateTokenPresenter = UpdateTokenPresenter(apiService!!, subscribeOn!!, observeOn!!)
        updateTokenPresenter.attachView(this)

        // Both requests start here, and their success callbacks build the year and type spinners.
        // The status list is local and is built at once below.
        loadData()

        val itemStatus: MutableList<String> = ArrayList()
        itemStatus.add(this.resources.getString(R.string.all))
        itemStatus.add(this.resources.getString(R.string.saved))
        itemStatus.add(this.resources.getString(R.string.submitted))
        itemStatus.add(this.resources.getString(R.string.rejected))
        itemStatus.add(this.resources.getString(R.string.approved))
        itemStatus.add(this.resources.getString(R.string.canceled))

        val sadapter = ArrayAdapter(this, R.layout.custom_spinner,
                R.id.tvSpin,
                itemStatus
        )

        spinStatus.adapter = sadapter
        // Stored status is shifted by one to get the position. For example, -1 gives 0 ("all") and
        // 2 gives 3 ("rejected").
        spinStatus.setSelection(statusPilih!! + 1)

        spinTahun.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {
            }
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                tahunPilih = yearList!![position]
            }
        }

        spinTypeLeave.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {
            }
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Position 0 stores 0 ("all"). Any other position stores the id of the matching
                // leave type, one slot back because of the leading "all" label.
                typePilih = if (position != 0) typeLeave!![position - 1].perstypeId!! else position
            }
        }

        spinStatus.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {
            }
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Reverses the +1 shift from setSelection, so "all" is saved as -1.
                statusPilih = position - 1
            }
        }

        // Only Apply copies the pending picks into the session. Leaving with Back keeps the stored
        // filter as it was.
        btApply.setSafeOnClickListener {
            sessionManager!!.filLeaveStatus = statusPilih!!
            sessionManager!!.filLeaveType = typePilih!!
            sessionManager!!.filLeaveYear = tahunPilih!!
            setResult(Activity.RESULT_OK)
            finish()
        }
        btReset.setSafeOnClickListener {
            sessionManager!!.clearFilLeaveStatus()
            sessionManager!!.clearFilLeaveType()
            sessionManager!!.clearFilLeaveYear()
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun loadData() {
        monthYearPresenter.getMonthYear(sessionManager!!.token!!)
        typeLeavePresenter.getTypeLeave(sessionManager!!.token!!)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // lastTimeClicked and defaultInterval come from BaseActivity. A tap inside the interval is
        // ignored and returns false, so a double tap on Home cannot finish the screen twice.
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
        // Either success enables the buttons and either error disables them, so the last of the
        // two callbacks to arrive decides their state.
        btApply.isEnabled = true
        btReset.isEnabled = true
        yearList = responMonthYear.dataMonthYear!!.year

        adapterSpinTahun = ArrayAdapter(this, R.layout.custom_spinner,
                R.id.tvSpin,
                yearList!!
        )
        spinTahun.adapter = adapterSpinTahun
        // The stored year is matched by value, not by index, to find its spinner position.
        spinTahun.setSelection(adapterSpinTahun!!.getPosition(tahunPilih))
    }

    override fun onErrorGetMonthYear(msg: String) {
        btApply.isEnabled = false
        btReset.isEnabled = false
    }

    override fun onSuccessGetTypeLeave(responTypeLeave: ResponTypeLeave) {
        btApply.isEnabled = true
        btReset.isEnabled = true
        typeLeave = responTypeLeave.dataTypeLeave!!.list

        // Appends to the existing typeList, placing "all" ahead of the fetched names so it sits at
        // position 0.
        typeList.add(this.resources.getString(R.string.all))
        for (datum in typeLeave!!) {
            typeList.add(datum.pertypeName!!)
        }

        adapterSpinTypeLeave = ArrayAdapter(this, R.layout.custom_spinner,
                R.id.tvSpin,
                typeList)
        spinTypeLeave.adapter = adapterSpinTypeLeave

        // Stored type 0 means "all", and typeList[0] is the "all" label, so its position is 0.
        if (typePilih != null && typePilih == 0){
            spinTypeLeave.setSelection(adapterSpinTypeLeave!!.getPosition(typeList[typePilih!!]))
        } else {
            // Otherwise finds the leave type whose id equals the stored type and selects it by its
            // name. If no id matches, the spinner keeps its default selection.
            for (datum in typeLeave!!) {
                if (datum.perstypeId == typePilih!!) {
                    spinTypeLeave.setSelection(adapterSpinTypeLeave!!.getPosition(datum.pertypeName))
                    break
                }
            }
        }
    }

    override fun onErrorGetTypeLeave(msg: String) {
        btApply.isEnabled = false
        btReset.isEnabled = false
    }

    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        showInfo("Token Updated", true, null)
        // The new token is saved with a "Bearer " prefix, and later calls read it from
        // sessionManager.token.
        sessionManager!!.token = "Bearer " + responseUpdateToken.dataUpdateToken!!.token!!
    }

    override fun onErrorUpdate(msg: String) {
        // A failed token refresh ends the session instead of retrying.
        sessionManager!!.clearSession(this)
    }

    override fun dismissLoading() {
        loading.dismiss()
    }

    override fun showLoading() {
        loading.show()
    }

    // Raised by a presenter when the server rejects the token. The user only sees the dialog
    // below.
    override fun onUnAuthorize() {
        showUpdateToken(getString(R.string.update_sesi))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching keeps late responses from reaching this activity's views after it is
        // destroyed.
        monthYearPresenter.detachView()
        typeLeavePresenter.detachView()
        updateTokenPresenter.detachView()
    }

    // Builds a full-screen dialog that cannot be cancelled by Back or by touching outside it, so
    // its button is the only way out, and that button clears the session.
    fun showUpdateToken(msg: String) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_update_token)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val ivKonfirm = dialog.findViewById<ImageView>(R.id.ivKonfirmasi)
        val tvKonfirm = dialog.findViewById<TextView>(R.id.tvKonfirmasi)
        val btOke = dialog.findViewById<Button>(R.id.btKembali)

        ivKonfirm.setImageResource(R.drawable.ic_alert_error)

        // On API 24 and later, fromHtml needs a flags argument, and 0 is the legacy mode. Older
        // versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvKonfirm.text = Html.fromHtml(msg, 0)
        } else {
            tvKonfirm.text = Html.fromHtml(msg)
        }
        btOke.setSafeOnClickListener { sessionManager!!.clearSession(this@FilterCutiActivity) }


        dialog.show()
    }
}
