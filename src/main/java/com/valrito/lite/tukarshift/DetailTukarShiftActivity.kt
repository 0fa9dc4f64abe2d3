/*
 * Shows one shift-exchange request and lets the user cancel it. onCreate builds three presenters
 * from the base activity's apiService and schedulers and attaches this activity as their view. It
 * then reads the exchange id from the intent and requests the detail. The layout stays hidden
 * until onSuccessDetailExchangeShift fills the requester, substitute, status history and cancel
 * controls from the response. Cancelling goes through a dialog that sends the same id with a typed
 * reason, and a successful cancel or a failed detail request leads to RiwayatTukarShiftActivity
 * through showInfo. An unauthorized callback opens a blocking dialog whose only button clears the
 * session.
 */
package com.valrito.lite.tukarshift

import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valrito.lite.MainActivity
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass
import com.valrito.lite.global.model.ResponseUpdateToken
import com.valrito.lite.global.presenter.UpdateTokenPresenter
import com.valrito.lite.global.view.UpdateTokenView
import com.valrito.lite.tukarshift.adapter.StatusInfoTukarShiftAdapter
import com.valrito.lite.tukarshift.model.InformationStatus
import com.valrito.lite.tukarshift.model.ResponDetailExchangeShift
import com.valrito.lite.tukarshift.presenter.CancelExchangeShiftPresenter
import com.valrito.lite.tukarshift.presenter.DetailExchangeShiftPresenter
import com.valrito.lite.tukarshift.view.CancelExchangeShiftView
import com.valrito.lite.tukarshift.view.DetailExchangeShiftView
import com.valrito.lite.utils.StatusInfoUtil
import kotlinx.android.synthetic.main.activity_detail_tukar_shift.*

class DetailTukarShiftActivity : BaseActivity(), DetailExchangeShiftView,
    CancelExchangeShiftView, UpdateTokenView {

    // Progress dialog created in onCreate, so it exists before any presenter can call showLoading
    // or dismissLoading.
    private lateinit var loading: Dialog
    private lateinit var detailExchangeShiftPresenter: DetailExchangeShiftPresenter
    private lateinit var cancelExchangeShiftPresenter: CancelExchangeShiftPresenter
    private lateinit var updateTokenPresenter: UpdateTokenPresenter

    private lateinit var statusInfoTukarShiftAdapter: StatusInfoTukarShiftAdapter
    // Stays "" when the intent has no "shiftExchangeId" extra, and that value is sent as-is in
    // both the detail and the cancel request.
    private var shiftExchangeId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_detail_tukar_shift)
        // Hidden until onSuccessDetailExchangeShift makes it visible, so the unfilled fields are
        // never displayed.
        findViewById<LinearLayout>(R.id.mainLay).visibility = View.GONE

        loading = getProgLoading(resources.getString(R.string.process), this)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        tvToolbarTitle.text = getString(R.string.shift_exchange_submission_details)

        // apiService, subscribeOn and observeOn come from BaseActivity and are force-unwrapped, so
        // they must be set by the time super.onCreate returns; attachView routes the presenter's
        // callbacks to this activity.
        detailExchangeShiftPresenter = DetailExchangeShiftPresenter(
            apiService!!,
            subscribeOn!!,
            observeOn!!
        )
        detailExchangeShiftPresenter.attachView(this)

        cancelExchangeShiftPresenter = CancelExchangeShiftPresenter(
            apiService!!,
            subscribeOn!!,
            observeOn!!
        )
        cancelExchangeShiftPresenter.attachView(this)

        updateTokenPresenter = UpdateTokenPresenter(
            apiService!!,
            subscribeOn!!,
            observeOn!!
        )
        updateTokenPresenter.attachView(this)

        // The null check keeps the "" default. Without it, toString on a missing extra would store
        // the text "null" as the id.
        if (intent.getStringExtra("shiftExchangeId") != null) {
            shiftExchangeId = intent.getStringExtra("shiftExchangeId").toString()
        }

        val mapData = hashMapOf<String, Any>()
        mapData["shift_exchange_id"] = shiftExchangeId
        // sessionManager and its token are force-unwrapped here, so a missing session throws
        // before any request is sent.
        detailExchangeShiftPresenter.detailExchangeShift(sessionManager!!.token!!, mapData)

        statusInfoTukarShiftAdapter = StatusInfoTukarShiftAdapter()
        rvInfoStatus.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = statusInfoTukarShiftAdapter
        }

        // The confirmation text is passed in so the same dialog layout can show any message.
        btPembatalan.setSafeOnClickListener {
            showPembatalan(resources.getString(R.string.confirm_cancel_exchange))
        }
    }

    // When opened from a push notification, MainActivity is started with tabMain = 2. CLEAR_TOP
    // removes any activities above an existing MainActivity instead of stacking a new one.
    // Otherwise the screen just finishes.
    private fun backScreen(){
        if(intent.getBooleanExtra("fromPush", false)){
            val i = Intent(this@DetailTukarShiftActivity, MainActivity::class.java)
            i.putExtra("tabMain", 2)
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(i)
            finish()
        } else finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Debounce shared with the base activity: a tap within defaultInterval of the previous one
        // returns false and does nothing.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) return false
        lastTimeClicked = SystemClock.elapsedRealtime()
        when (item.itemId) {
            android.R.id.home -> {
                backScreen()
            }
        }
        // super is still called after handling home, so the base implementation also sees the
        // item.
        return super.onOptionsItemSelected(item)
    }

    // System back and toolbar home share backScreen, so both honour the fromPush route.
    override fun onBackPressed() {
        backScreen()
    }

    // Full-screen dialog that cannot be dismissed by back or an outside touch; only btKembali
    // closes it. btCancel sends the request but leaves the dialog open, and the screen is left
    // through showInfo on success.
    private fun showPembatalan(msg: String) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_pembatalan)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val btCancel = dialog.findViewById<Button>(R.id.btCancel)
        val btKembali = dialog.findViewById<Button>(R.id.btKembali)

        val tvInfo = dialog.findViewById<TextView>(R.id.tvInfo)

        val etAlasan = dialog.findViewById<EditText>(R.id.etAlasan)
        etAlasan.setRawInputType(InputType.TYPE_CLASS_TEXT);

        tvInfo.text = msg

        etAlasan.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            // Re-evaluated on every edit, so clearing the reason disables the cancel button again.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                btCancel.isEnabled = etAlasan.text.toString().isNotEmpty()
            }
        })

        // Sends the id with the typed reason; the result arrives in onSuccessCancelExchangeShift
        // or onErrorCancelExchangeShift.
        btCancel.setSafeOnClickListener {
            val mapData = hashMapOf<String, Any>()
            mapData["shift_exchange_id"] = shiftExchangeId
            mapData["cancel_note"] = etAlasan.text.toString()
            cancelExchangeShiftPresenter.cancelExchangeShift(sessionManager!!.token!!, mapData)
        }

        btKembali.setSafeOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    // Every nested field is force-unwrapped, so a response missing its data, requestor, subtituted
    // or cancelButton throws instead of showing a partial screen.
    override fun onSuccessDetailExchangeShift(responDetailExchangeShift: ResponDetailExchangeShift) {
        findViewById<LinearLayout>(R.id.mainLay).visibility = View.VISIBLE

        tvNumber.text = responDetailExchangeShift.dataDetailExchangeShift!!.exchangeNumber

        val textTglSubmit =
            resources.getString(R.string.submitted_on) + " : " + responDetailExchangeShift.dataDetailExchangeShift!!.requestDate
        tvTglSubmit.text = textTglSubmit

        // The single exchangeStatus value selects the label, the background and the leading icon
        // through StatusInfoUtil; each lookup must return a resource id or the !! throws.
        val exId = responDetailExchangeShift.dataDetailExchangeShift!!.exchangeStatus
        tvStatus.text = resources.getString(StatusInfoUtil.getStatusLabel(exId)!!)
        tvStatus.background = ContextCompat.getDrawable(this, StatusInfoUtil.getBackgroundStatusLabel(exId)!!)
        tvStatus.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, StatusInfoUtil.getIconStatusLabel(exId)!!), null, null, null)

        tvNamaPengaju.text = responDetailExchangeShift.dataDetailExchangeShift!!.requestor!!.empName
        tvUnitPengaju.text = responDetailExchangeShift.dataDetailExchangeShift!!.requestor!!.empUnit
        tvTglShiftPengaju.text = responDetailExchangeShift.dataDetailExchangeShift!!.requestor!!.shiftDate
        tvNameShiftPengaju.text = responDetailExchangeShift.dataDetailExchangeShift!!.requestor!!.shiftName
        tvTimeInShiftPengaju.text = responDetailExchangeShift.dataDetailExchangeShift!!.requestor!!.shiftStart
        tvTimeOutShiftPengaju.text = responDetailExchangeShift.dataDetailExchangeShift!!.requestor!!.shiftEnd
        tvAlasan.text = responDetailExchangeShift.dataDetailExchangeShift!!.requestor!!.reason

        // The circle crop applies to the photo, and the grey circle is shown both while loading
        // and when the load fails.
        Glide.with(this)
            .load(responDetailExchangeShift.dataDetailExchangeShift!!.requestor!!.photo)
            .apply(RequestOptions().circleCrop().placeholder(R.drawable.circle_grey_awor).error(R.drawable.circle_grey_awor))
            .into(ivKaryawanPengaju)

        tvNamaPengganti.text = responDetailExchangeShift.dataDetailExchangeShift!!.subtituted!!.empName
        tvUnitPengganti.text = responDetailExchangeShift.dataDetailExchangeShift!!.subtituted!!.empUnit
        tvTglShiftPengganti.text = responDetailExchangeShift.dataDetailExchangeShift!!.subtituted!!.shiftDate
        tvNameShiftPengganti.text = responDetailExchangeShift.dataDetailExchangeShift!!.subtituted!!.shiftName
        tvTimeInShiftPengganti.text = responDetailExchangeShift.dataDetailExchangeShift!!.subtituted!!.shiftStart
        tvTimeOutShiftPengganti.text = responDetailExchangeShift.dataDetailExchangeShift!!.subtituted!!.shiftEnd

        Glide.with(this)
            .load(responDetailExchangeShift.dataDetailExchangeShift!!.subtituted!!.photo)
            .apply(RequestOptions().circleCrop().placeholder(R.drawable.circle_grey_awor).error(R.drawable.circle_grey_awor))
            .into(ivKaryawanPengganti)

        // The cast requires informationStatus to actually be a MutableList, or a
        // ClassCastException follows.
        statusInfoTukarShiftAdapter.updateList(responDetailExchangeShift.dataDetailExchangeShift!!.informationStatus as MutableList<InformationStatus>)

        // The server decides whether cancelling is still allowed; the button is shown only when
        // cancelButton is true.
        if (responDetailExchangeShift.dataDetailExchangeShift!!.cancelButton!!) btPembatalan.visibility = View.VISIBLE
        else btPembatalan.visibility = View.GONE

        // "" and "-" both count as no cancel note, so the cancel section is hidden for either
        // value and shown for any other text.
        if (responDetailExchangeShift.dataDetailExchangeShift!!.cancelNote != "" && responDetailExchangeShift.dataDetailExchangeShift!!.cancelNote != "-") {
            findViewById<LinearLayout>(R.id.cancelInfoLay).visibility = View.VISIBLE
            tvInfoPembatalan.text = responDetailExchangeShift.dataDetailExchangeShift!!.cancelNote
        } else {
            findViewById<LinearLayout>(R.id.cancelInfoLay).visibility = View.GONE
        }
    }

    // A failed detail load leads to the history screen, with CLEAR_TOP and NEW_TASK so the history
    // screen is reached instead of being stacked again.
    override fun onErrorDetailExchangeShift(msg: String) {
        val intent = Intent(this, RiwayatTukarShiftActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        showInfo(msg, false, intent)
    }

    override fun onSuccessCancelExchangeShift(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass) {
        var infoCancel = ""
        // A single message is shown as is. Several messages are joined into HTML bullets, e.g.
        // ["A","B"] becomes "&#8226; A<br/>&#8226; B<br/>". An empty list leaves infoCancel as "".
        if (responWithoutSpecificDataClass.messages!!.size == 1) {
            val alertOk = responWithoutSpecificDataClass.messages!![0]!!
            infoCancel = alertOk
        } else {
            responWithoutSpecificDataClass.messages!!.forEach { item ->
                infoCancel += "&#8226; " + item + "<br/>"
            }
        }
        // Once the cancel succeeds, the built message is shown with the success flag and leads to
        // the history screen.
        val intent = Intent(this, RiwayatTukarShiftActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        showInfo(infoCancel, true, intent)
    }

    // No target intent is given, so the user stays on the screen and the cancel dialog stays open
    // to retry.
    override fun onErrorCancelExchangeShift(msg: String) {
        showInfo(msg, false, null)
    }

    // The token is stored with a "Bearer " prefix, e.g. "abc" is saved as "Bearer abc".
    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        showInfo("Token Updated", true, null)
        sessionManager!!.token = "Bearer " + responseUpdateToken.dataUpdateToken!!.token!!
    }

    // A failed refresh clears the stored session.
    override fun onErrorUpdate(msg: String) {
        sessionManager!!.clearSession(this)
    }

    override fun showLoading() {
        loading.show()
    }

    override fun dismissLoading() {
        loading.dismiss()
    }

    // Uses the update_sesi string as the message for the blocking session dialog.
    override fun onUnAuthorize() {
        val alert = getString(R.string.update_sesi)
        showUpdateToken(alert)
    }

    // Detaches the detail and cancel presenters so their pending results are not delivered to a
    // destroyed activity.
    override fun onDestroy() {
        super.onDestroy()
        detailExchangeShiftPresenter.detachView()
        cancelExchangeShiftPresenter.detachView()
    }

    // Blocking error dialog: it cannot be cancelled, it shows the error icon and renders msg as
    // HTML, and its only button clears the session.
    fun showUpdateToken(msg: String) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_update_token)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val ivToken = dialog.findViewById<ImageView>(R.id.ivKonfirmasi)
        val tvKonfirmasi = dialog.findViewById<TextView>(R.id.tvKonfirmasi)
        val btKembali = dialog.findViewById<Button>(R.id.btKembali)

        ivToken.setImageResource(R.drawable.ic_alert_error)

        // From API N (24) the flags overload is used, while older versions fall back to the
        // one-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvKonfirmasi.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY);
        } else tvKonfirmasi.text = Html.fromHtml(msg)

        btKembali.setSafeOnClickListener {
            sessionManager!!.clearSession(this)
        }

        dialog.show()
    }
}
