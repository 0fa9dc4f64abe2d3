/*
 * Shows the team's working hours as a web page whose URL the server returns, loaded in a WebView.
 * The date range and employee ids come from the session. onCreate and every OK result from the
 * filter screen (request code 1) read them and call JamKerjaTimPresenter again. The presenter
 * answers through showLoading, dismissLoading, the success or error callback, or onUnAuthorize,
 * which shows a full-screen dialog whose only button clears the session.
 */
package com.valrito.lite.jamkerjatim

import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.jamkerjatim.model.ResponJamKerja
import com.valrito.lite.jamkerjatim.presenter.JamKerjaTimPresenter
import com.valrito.lite.jamkerjatim.view.JamKerjaTimView
import kotlinx.android.synthetic.main.activity_jam_kerja_tim.*

/**
 * The team's working hours: the page the server builds for the dates and employees chosen in
 * FilterJamKerjaTimActivity (kept in the session).
 */
class JamKerjaTimActivity : BaseActivity(), JamKerjaTimView {
	private lateinit var loading : Dialog
	private lateinit var jamKerjaTimPresenter : JamKerjaTimPresenter

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_jam_kerja_tim)
		// Built before the first request, because showLoading and dismissLoading use this lateinit
		// dialog.
		loading = getProgLoading(resources.getString(R.string.process), this)
		setSupportActionBar(toolbar)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.setDisplayShowTitleEnabled(false)
		tvToolbarTitle.text = getString(R.string.team_working_hours)

		// A plain WebViewClient keeps links and redirects inside this WebView instead of handing
		// them to a browser.
		wvJamKerjaTim.webViewClient = WebViewClient()
		jamKerjaTimPresenter = JamKerjaTimPresenter(apiService!!, subscribeOn!!, observeOn!!)
		jamKerjaTimPresenter.attachView(this)
		loadData()
	}

	private fun loadData() {
		// A null filTeamEmp becomes an empty list; the ids are copied into an ArrayList of
		// nullable ints for the presenter.
		val data = hashMapOf<String?, Any?>("date_start" to sessionManager!!.filTeamTglStart,
			"date_end" to sessionManager!!.filTeamTglEnd)
		jamKerjaTimPresenter.getTeamWorkingHours(sessionManager!!.token!!, data,
			ArrayList<Int?>(sessionManager!!.filTeamEmp ?: arrayListOf()))
	}

	override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		menuInflater.inflate(R.menu.menu_filter, menu)
		return super.onCreateOptionsMenu(menu)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// A tap within defaultInterval of the last accepted one is dropped and returns false;
		// lastTimeClicked moves only on accepted taps.
		if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
			return false
		}
		lastTimeClicked = SystemClock.elapsedRealtime()
		when (item.itemId) {
			android.R.id.home -> finish()
			// Request code 1 ties this launch to the reload in onActivityResult.
			R.id.mFilter -> startActivityForResult(Intent(this, FilterJamKerjaTimActivity::class.java), 1)
		}
		return super.onOptionsItemSelected(item)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// The filter returns no data: the chosen dates and employees are in the session.
		if (resultCode == RESULT_OK && requestCode == 1) loadData()
	}

	override fun onSuccessGetJamKerjaTim(responJamKerja: ResponJamKerja) {
		// Loads the server's URL as given; each reload after a filter change replaces the page.
		wvJamKerjaTim.loadUrl(responJamKerja.dataJamKerja!!.url!!)
	}

	override fun onErrorGetJamKerjaTim(msg: String) {
		showInfo(msg, false, null)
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
		jamKerjaTimPresenter.detachView()
	}

	// Fills the screen with a dialog that cannot be cancelled and shows msg as HTML; on API 24 and
	// up the legacy mode parses the same way as the older one-argument call.
	fun showUpdateToken(msg: String){
		val dialog = Dialog(this)
		dialog.setContentView(R.layout.dialog_update_token)
		dialog.window!!.setBackgroundDrawable(ColorDrawable(this.resources.getColor(
			R.color.colorMonocrome60_80)))
		dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		dialog.setCancelable(false)
		dialog.setCanceledOnTouchOutside(false)

		dialog.findViewById<ImageView>(R.id.ivKonfirmasi).setImageResource(R.drawable.ic_alert_error)
		val info = dialog.findViewById<TextView>(R.id.tvKonfirmasi)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			info.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
		else
			info.text = Html.fromHtml(msg)
		// Neither back nor an outside touch closes the dialog, so this button, which clears the
		// session, is the only action it offers.
		dialog.findViewById<Button>(R.id.btKembali).setSafeOnClickListener {
			sessionManager!!.clearSession(this)
		}

		dialog.show()
	}
}
