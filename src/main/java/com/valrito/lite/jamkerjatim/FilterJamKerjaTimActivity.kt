/*
 * Lets the user pick a start date, an end date and a set of employees for filtering a team's
 * working hours, and saves that choice in the session. On create it reads the saved values from
 * sessionManager and asks FilterKaryawanPresenter for the employee list. When the list arrives, it
 * marks the employees whose ids were saved. Date picks come back through onDateSelect and employee
 * taps through onKaryawanClick, which update tglMulai, tglSelesai and empIdList. Apply writes
 * these to the session and Reset clears them, and both finish with RESULT_OK. An unauthorized
 * response opens a blocking dialog whose button clears the session.
 */
package com.valrito.lite.jamkerjatim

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
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.global.model.ResponseUpdateToken
import com.valrito.lite.global.presenter.UpdateTokenPresenter
import com.valrito.lite.global.view.UpdateTokenView
import com.valrito.lite.jamkerjatim.adapter.DaftarKaryawanAdapter
import com.valrito.lite.jamkerjatim.model.Employee
import com.valrito.lite.jamkerjatim.model.ResponFilterKaryawan
import com.valrito.lite.jamkerjatim.presenter.FilterKaryawanPresenter
import com.valrito.lite.jamkerjatim.view.FilterKaryawanView
import com.valrito.lite.utils.DateFormatUtil
import com.valrito.lite.utils.DatePickerFragment
import kotlinx.android.synthetic.main.activity_filter_jam_kerja_tim.*

class FilterJamKerjaTimActivity : BaseActivity(), DatePickerFragment.DatePickerListener,
	DaftarKaryawanAdapter.DaftarKaryawanListner, FilterKaryawanView, UpdateTokenView {
	private var tglMulai = ""
	private var tglSelesai = ""
	private lateinit var loading : Dialog
	private lateinit var filterKaryawanPresenter : FilterKaryawanPresenter
	private lateinit var updateTokenPresenter : UpdateTokenPresenter
	private lateinit var daftarKaryawanAdapter : DaftarKaryawanAdapter
	// Ids of the selected employees. It is rebuilt from employeeList on every tap and saved on
	// Apply.
	private var empIdList = arrayListOf<Int>()
	// Assigned only in onSuccessGetFilterKaryawan, so onKaryawanClick depends on that callback
	// having run first.
	private lateinit var employeeList : MutableList<Employee>


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_filter_jam_kerja_tim)
		// Session dates are yyyy-MM-dd strings, and the !! requires both to be present.
		tglMulai = sessionManager!!.filTeamTglStart!!
		tglSelesai = sessionManager!!.filTeamTglEnd!!
		empIdList = if (sessionManager!!.filTeamEmp != null){
			sessionManager!!.filTeamEmp!!
		}else{
			arrayListOf()
		}

		loading = getProgLoading(resources.getString(R.string.process), this)
		setSupportActionBar(toolbar)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.setDisplayShowTitleEnabled(false)
		tvToolbarTitle.text = getString(R.string.filter)

		etTglMulai.setText(DateFormatUtil.formatDisplay(tglMulai, "yyyy-MM-dd", "dd MMMM yyyy"))
		etTglSelesai.setText(DateFormatUtil.formatDisplay(tglSelesai, "yyyy-MM-dd", "dd MMMM yyyy"))
		filterKaryawanPresenter = FilterKaryawanPresenter(
			apiService!!,
			subscribeOn!!,
			observeOn!!
		)
		filterKaryawanPresenter.attachView(this)
		val token = sessionManager!!.token!!
		filterKaryawanPresenter.getFilterKaryawan(token)
		updateTokenPresenter = UpdateTokenPresenter(
			apiService!!,
			subscribeOn!!,
			observeOn!!
		)
		updateTokenPresenter.attachView(this)
		daftarKaryawanAdapter = DaftarKaryawanAdapter(this)
		rvDaftarKaryawan.apply {
			layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
			adapter =  daftarKaryawanAdapter
		}

		etTglMulai.setSafeOnClickListener {
			val mil = System.currentTimeMillis()
			var maxDate = mil
			// maxDate is the shown start date parsed back to millis, or the current time when the
			// field is empty.
			if (etTglMulai.text.toString() != ""){
				maxDate = DateFormatUtil.stringToLong(etTglMulai.text.toString(), "dd MMMM yyyy")!!
			}
			val showPicker = DatePickerFragment("mulai", maxDate, null, null, this)
			showPicker.show(supportFragmentManager, showPicker.tag)
		}

		etTglSelesai.setSafeOnClickListener {
			// An end date can only be picked once a start date exists, because its range is built
			// from the start date.
			if (etTglMulai.text.toString().isEmpty()){
				showInfo(resources.getString(R.string.fill_start_date_first), false, null)
			}else {
				val maxDate =
					if (etTglSelesai.text.toString() != "") {
						DateFormatUtil.stringToLong(
							etTglSelesai.text.toString(),
							"dd MMMM yyyy"
						)!!
					} else {
						DateFormatUtil.stringToLong(
							etTglMulai.text.toString(),
							"dd MMMM yyyy"
						)!!
					}

				// minDate is the start date in millis, so the end date cannot come before it. The
				// L suffix below keeps 86400000 × 30 = 2,592,000,000 in Long range, which an Int
				// would overflow.
				val minDate =
					DateFormatUtil.stringToLong(
						etTglMulai.text.toString(),
						"dd MMMM yyyy"
					)

				// the end date may be at most 30 days after the start date
				val maxDateL = minDate!! + (86400000L * 30)

				// The "selesai" tag sends the result to the end-date branch of onDateSelect.
				val showPicker = DatePickerFragment("selesai", maxDate, minDate, maxDateL, this)
				showPicker.show(supportFragmentManager, showPicker.tag)
			}
		}

		btApply.setSafeOnClickListener {
			// If the start date changed after an end date was set, tglSelesai is "" when this is
			// saved.
			sessionManager!!.filTeamTglStart = tglMulai
			sessionManager!!.filTeamTglEnd = tglSelesai
			sessionManager!!.filTeamEmp = empIdList

			setResult(Activity.RESULT_OK)
			finish()
		}

		btReset.setSafeOnClickListener {
			// Both buttons finish with RESULT_OK, so the caller gets the same result for a reset
			// as for an apply.
			sessionManager!!.clearFilTeamTglStart()
			sessionManager!!.clearFilTeamTglEnd()
			sessionManager!!.clearFilTeamEmp()

			setResult(Activity.RESULT_OK)
			finish()
		}
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// Presses that come within defaultInterval of the last accepted one return false and are
		// ignored.
		if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
			return false
		}
		lastTimeClicked = SystemClock.elapsedRealtime()
		when (item.itemId) {
			android.R.id.home -> finish()
		}
		return super.onOptionsItemSelected(item)
	}

	override fun onDateSelect(type: String, date: String) {
		if (type == "mulai"){
			tglMulai = date
			etTglMulai.setText(DateFormatUtil.formatDisplay(tglMulai, "yyyy-MM-dd", "dd MMMM yyyy"))

			// A new start date clears the end date, because the end date's allowed range depended
			// on the old start.
			if (tglSelesai != ""){
				tglSelesai = ""
				etTglSelesai.setText("")
			}
		}else if (type == "selesai"){
			tglSelesai = date
			etTglSelesai.setText(DateFormatUtil.formatDisplay(tglSelesai, "yyyy-MM-dd", "dd MMMM yyyy"))
		}
	}

	override fun onKaryawanClick(employee: Employee, pos: Int) {
		// The tapped employee is written at pos first, then the id list is rebuilt from every
		// isSelect flag in list order. The !! requires every flag and id to be non-null.
		if (empIdList.isNotEmpty()){
			empIdList.clear()
		}

		employeeList[pos] = employee
		employeeList.forEach {
			if (it.isSelect!!){
				empIdList.add(it.empId!!)
			}
		}
	}

	override fun onSuccessGetFilterKaryawan(responFilterKaryawan: ResponFilterKaryawan) {
		btApply.isEnabled = true
		btReset.isEnabled = true

		employeeList = responFilterKaryawan.dataFilterKaryawan!!.employee!! as MutableList<Employee>

		// For each employee, the saved ids are scanned. A match sets isSelect true and stops the
		// scan, and each id before it sets false. For example, with ids [3, 7], employee 7 is
		// first set false by 3, then set true by 7. With an empty id list the inner loop never
		// runs, so isSelect keeps the value from the response.
		employeeList.forEach {
			for (id in empIdList) {
				if (it.empId == id){
					it.isSelect = true
					employeeList[employeeList.indexOf(it)] = it
					break
				} else{
					it.isSelect = false
					employeeList[employeeList.indexOf(it)] = it
				}
			}
		}
		daftarKaryawanAdapter.updateList(employeeList)
		// With no employees, the response messages are shown instead. A single message is shown as
		// is, and several are joined with each followed by a newline.
		if (daftarKaryawanAdapter.list.isNotEmpty()){
			infoLay.visibility = View.GONE
			rvDaftarKaryawan.visibility = View.VISIBLE
		}else{
			infoLay.visibility = View.VISIBLE
			rvDaftarKaryawan.visibility = View.GONE
			val msg = if (responFilterKaryawan.messages!!.size == 1){
				responFilterKaryawan.messages!![0]!!
			}else{
				responFilterKaryawan.messages!!.fold("") {acc, s -> "$acc$s\n"}
			}
			tvInfo.text = msg
		}
	}

	override fun onErrorGetFilterKaryawan(msg: String) {
		// The buttons stay disabled so nothing can be applied or reset without an employee list.
		btApply.isEnabled = false
		btReset.isEnabled = false
		infoLay.visibility = View.VISIBLE
		rvDaftarKaryawan.visibility = View.GONE
		tvInfo.text = msg
	}

	override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
		showInfo("Token Updated", true, null)
		// The new token is stored with the "Bearer " prefix.
		sessionManager!!.token = "Bearer ${responseUpdateToken.dataUpdateToken!!.token!!}"
	}

	override fun onErrorUpdate(msg: String) {
		sessionManager!!.clearSession(this)
	}

	override fun dismissLoading() {
		loading.dismiss()
	}

	override fun showLoading() {
		loading.show()
	}

	override fun onUnAuthorize() {
		showUpdateToken(getString(R.string.update_sesi))
	}

	override fun onDestroy() {
		super.onDestroy()
		// Only the filter presenter is detached here.
		filterKaryawanPresenter.detachView()
	}

	fun showUpdateToken(msg: String){
		val dialog = Dialog(this)
		dialog.setContentView(R.layout.dialog_update_token)
		dialog.window!!.setBackgroundDrawable(ColorDrawable(this.resources.getColor(
			R.color.colorMonocrome60_80)))
		dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		// The dialog cannot be dismissed by back or an outside touch. Its button, which clears the
		// session, is the only way out.
		dialog.setCancelable(false)
		dialog.setCanceledOnTouchOutside(false)

		val icon = dialog.findViewById<ImageView>(R.id.ivKonfirmasi)
		val info = dialog.findViewById<TextView>(R.id.tvKonfirmasi)
		val btKembali = dialog.findViewById<Button>(R.id.btKembali)

		icon.setImageResource(R.drawable.ic_alert_error)

		// From API 24 the flagged fromHtml overload is used, and older versions use the
		// single-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			info.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
		else
			info.text = Html.fromHtml(msg)
		btKembali.setSafeOnClickListener {
			sessionManager!!.clearSession(this)
		}

		dialog.show()
	}
}
