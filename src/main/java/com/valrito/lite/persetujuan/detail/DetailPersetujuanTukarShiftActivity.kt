/*
 * Shows one shift exchange request to an approver and lets them approve or reject it with a note.
 * onCreate builds three presenters on the base class's API service and schedulers, attaches this
 * activity as their view, and asks for the detail using the shiftExchangeId extra and the session
 * token. The detail callback either leaves for the approval list when the request is already
 * processed, or fills the requester and substitute panels and the status history. It also sets the
 * switch to approve. The process button needs a non-empty note and opens a confirmation dialog
 * whose action button submits the decision. An unauthorized response opens a dialog that clears
 * the session, and the token presenter's callbacks either store a new token or clear the session.
 */
package com.valrito.lite.persetujuan.detail

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.Html
import android.text.Html.FROM_HTML_MODE_LEGACY
import android.text.InputType
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass
import com.valrito.lite.global.model.ResponseUpdateToken
import com.valrito.lite.global.presenter.UpdateTokenPresenter
import com.valrito.lite.global.view.UpdateTokenView
import com.valrito.lite.hr.HRActivity
import com.valrito.lite.persetujuan.PersetujuanActivity
import com.valrito.lite.persetujuan.adapter.StatusInfoTukarShiftApprovAdapter
import com.valrito.lite.persetujuan.presenter.SubmitApprovalExchangeShiftPresenter
import com.valrito.lite.persetujuan.view.SubmitApprovalExchangeShiftView
import com.valrito.lite.tukarshift.model.InformationStatus
import com.valrito.lite.tukarshift.model.ResponDetailExchangeShift
import com.valrito.lite.tukarshift.presenter.DetailExchangeShiftPresenter
import com.valrito.lite.tukarshift.view.DetailExchangeShiftView
import com.valrito.lite.utils.StatusInfoUtil
import kotlinx.android.synthetic.main.activity_detail_persetujuan_tukar_shift.*

class DetailPersetujuanTukarShiftActivity : BaseActivity(), DetailExchangeShiftView,
    SubmitApprovalExchangeShiftView,
    UpdateTokenView {
    // Attached to rvInfoStatus in onCreate and filled only in onSuccessDetailExchangeShift with
    // the request's information status list.
    private var statusInfoTukarShiftApprovAdapter: StatusInfoTukarShiftApprovAdapter? = null
    //tukar shift
    private var detailExchangeShiftPresenter: DetailExchangeShiftPresenter? = null
    // Starts as an empty string and is replaced only when the extra is present, so it is never
    // null; without the extra, requests carry an empty id.
    private var shiftExchangeId: String? = ""
    private var submitApprovalExchangeShiftPresenter: SubmitApprovalExchangeShiftPresenter? = null
    private var updateTokenPresenter: UpdateTokenPresenter? = null
    // Progress dialog built once in onCreate; showLoading and dismissLoading force-unwrap it, so
    // presenters must not call them before this assignment.
    private var loading: Dialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_persetujuan_tukar_shift)
        // The content stays hidden until an unprocessed detail arrives, so processed and error
        // responses never show a half-filled screen.
        mainLay.visibility = View.GONE
        val progLabel = resources.getString(R.string.process)
        loading = getProgLoading(progLabel, this)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        tvToolbarTitle.text = getString(R.string.shift_exchange_approval_details)

        // Every presenter shares the base class's apiService, subscribeOn and observeOn, all
        // force-unwrapped, so they must already be set when onCreate runs.
        detailExchangeShiftPresenter =
            DetailExchangeShiftPresenter(apiService!!, subscribeOn!!, observeOn!!)
        detailExchangeShiftPresenter!!.attachView(this)
        submitApprovalExchangeShiftPresenter =
            SubmitApprovalExchangeShiftPresenter(apiService!!, subscribeOn!!, observeOn!!)
        submitApprovalExchangeShiftPresenter!!.attachView(this)
        updateTokenPresenter = UpdateTokenPresenter(apiService!!, subscribeOn!!, observeOn!!)
        updateTokenPresenter!!.attachView(this)

        if (intent.getStringExtra("shiftExchangeId") != null) {
            shiftExchangeId = intent.getStringExtra("shiftExchangeId")
        }


        // The detail request carries only shift_exchange_id, and the session token must be
        // non-null or the call throws before anything is sent.
        val requestDetailExchangeShiftApporove = HashMap<String, Any>()
        requestDetailExchangeShiftApporove["shift_exchange_id"] = shiftExchangeId!!
        detailExchangeShiftPresenter!!.detailExchangeShift(
            sessionManager!!.token!!,
            requestDetailExchangeShiftApporove
        )
        statusInfoTukarShiftApprovAdapter = StatusInfoTukarShiftApprovAdapter()
        rvInfoStatus.layoutManager =
            LinearLayoutManager(rvInfoStatus.context, RecyclerView.VERTICAL, false)
        rvInfoStatus.adapter = statusInfoTukarShiftApprovAdapter

        // Any change of the switch refreshes tvAction so the label always matches the pending
        // decision.
        swAction.setOnCheckedChangeListener { _, _ ->
            updateSwitch()
        }
        etAlasan.setRawInputType(InputType.TYPE_CLASS_TEXT)
        etAlasan.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // The button follows the note's emptiness on every edit: typing a single space enables
            // it, and deleting back to "" disables it again.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                btProses.isEnabled = etAlasan.text.toString().isNotEmpty()
            }
        })
        // The switch state is read at tap time; checked means approve, unchecked means reject.
        btProses.setSafeOnClickListener {
            showKonfirmasi(swAction.isChecked)
        }


    }

    // Returns to the approval list's tab 1 when opened from a push (fromPush true), otherwise to
    // HRActivity. Both routes clear the activities above the target and finish this one.
    private fun backScreen() {
        if (intent.getBooleanExtra("fromPush", false)) {
            val intent = Intent(this, PersetujuanActivity::class.java)
            intent.putExtra("tabMain", 1)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()

        } else {
            val intent = Intent(this, HRActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        }
    }

    // Taps that come within defaultInterval milliseconds of the last accepted one return false and
    // are ignored. Only an accepted tap updates lastTimeClicked.
    override fun onOptionsItemSelected(item: MenuItem) = when {
        SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval -> {
            false
        }
        else -> {
            lastTimeClicked = SystemClock.elapsedRealtime()
            when (item.itemId) {
                android.R.id.home -> {
                    backScreen()


                }
            }
            // Runs even after the home button has been handled, and its result becomes the return
            // value.
            super.onOptionsItemSelected(item)
        }
    }

    // The back key always goes through backScreen, so it never simply pops this activity.
    override fun onBackPressed() {

        backScreen()

    }

    @SuppressLint("SetTextI18n")
    private fun showKonfirmasi(isApprov: Boolean) {
        // Full-screen dialog with a tinted background. It cannot be cancelled by the back key or
        // an outside touch, so only its two buttons close it.
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_konfirmasi)

        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(resources.getColor(R.color.colorMonocrome60_80))
        )
        dialog.window!!
            .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val btAksi: Button = dialog.findViewById(R.id.btAksi)
        val btKembali: Button = dialog.findViewById(R.id.btKembali)
        val ivKonfirmasi = dialog.findViewById<ImageView>(R.id.ivKonfirmasi)
        val tvKonfirmasi = dialog.findViewById<TextView>(R.id.tvKonfirmasi)
        // The text, icon, button label and colour of the dialog depend on the decision: green
        // accept for approve, red reject otherwise.
        if (isApprov) {
            tvKonfirmasi.text = getString(R.string.accept_shift_request)
            ivKonfirmasi.setImageResource(R.drawable.ic_approved)
            btAksi.text = getString(R.string.accept)
            btAksi.background = ContextCompat.getDrawable(this, R.drawable.button_rounded_green)
        } else {
            tvKonfirmasi.text = getString(R.string.refuse_shift_request)
            ivKonfirmasi.setImageResource(R.drawable.ic_alert_error)
            btAksi.text = getString(R.string.reject)
            btAksi.background = ContextCompat.getDrawable(this, R.drawable.button_rounded_red)
        }
        btKembali.setSafeOnClickListener {
            dialog.dismiss()
        }
        btAksi.setSafeOnClickListener {

            // Reads the note when the action button is tapped, not when the dialog opens, so the
            // note sent is the current text.
            var requestAppovalExchangeShift: HashMap<String, Any> = HashMap()
            requestAppovalExchangeShift["shift_exchange_id"] = shiftExchangeId!!
            requestAppovalExchangeShift["status_note"] = etAlasan.text.toString()
            if (isApprov) {
                requestAppovalExchangeShift["action"] = 3//approve
            } else {
                requestAppovalExchangeShift["action"] = 2//Reject
            }
            submitApprovalExchangeShiftPresenter!!.approveExchangeShift(
                sessionManager!!.token!!,
                requestAppovalExchangeShift
            )

            // The dialog closes right after the request is issued, whatever the outcome; the
            // result arrives through onSuccessApprovalExchangeShift or
            // onErrorApprovalExchangeShift.
            dialog.dismiss()
        }
        dialog.show()
    }

    // Approve when the switch is checked, reject when it is unchecked.
    private fun updateSwitch() {
        if (swAction.isChecked) {
            tvAction.text = resources.getString(R.string.approve)
        } else {
            tvAction.text = resources.getString(R.string.reject)

        }

    }

    // dataDetailExchangeShift, isProcessed, requestor, subtituted and informationStatus are
    // force-unwrapped or cast, so a null in any of them throws instead of showing a partial
    // screen.
    override fun onSuccessDetailExchangeShift(responDetailExchangeShift: ResponDetailExchangeShift) {
        // An already processed request shows no details; the user is sent toward tab 1 of the
        // approval list with the processed message.
        if (responDetailExchangeShift.dataDetailExchangeShift!!.isProcessed!!) {
            val intent = Intent(this, PersetujuanActivity::class.java)
            intent.putExtra("tabMain", 1)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)


            showInfo(
                getString(R.string.exchange_approve_processed),
                false,
                intent
            )
        } else {
            mainLay.visibility = View.VISIBLE

            tvNumber.text =
                responDetailExchangeShift.dataDetailExchangeShift!!.exchangeNumber
            tvTglSubmit.text =
                "${resources.getString(R.string.submitted_on)} : " +
                        "${responDetailExchangeShift.dataDetailExchangeShift!!.requestDate}"

            // One status code selects the label, the background and the leading icon through
            // StatusInfoUtil. Each lookup is force-unwrapped, so an unmapped status throws.
            val status = responDetailExchangeShift.dataDetailExchangeShift!!.exchangeStatus
            tvStatus.text =
                resources.getString(
                    StatusInfoUtil.getStatusLabel(
                        status
                    )!!
                )
            tvStatus.background = ContextCompat.getDrawable(
                this,
                StatusInfoUtil.getBackgroundStatusLabel(
                    status
                )!!
            )
            tvStatus.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(
                    this,
                    StatusInfoUtil.getIconStatusLabel(status)!!
                ), null, null, null
            )

            //kolom pengaju
            tvNamaPengaju.text = responDetailExchangeShift.dataDetailExchangeShift!!.requestor!!.empName
            tvUnitPengaju.text = responDetailExchangeShift.dataDetailExchangeShift!!.requestor!!.empUnit
            tvTglShiftPengaju.text = responDetailExchangeShift.dataDetailExchangeShift!!.requestor!!.shiftDate
            tvNameShiftPengaju.text = responDetailExchangeShift.dataDetailExchangeShift!!.requestor!!.shiftName
            tvTimeInShiftPengaju.text = responDetailExchangeShift.dataDetailExchangeShift!!.requestor!!.shiftStart
            tvTimeOutShiftPengaju.text = responDetailExchangeShift.dataDetailExchangeShift!!.requestor!!.shiftEnd
            tvAlasan.text = responDetailExchangeShift.dataDetailExchangeShift!!.requestor!!.reason
            // Circle-cropped photo, with the grey circle used both while loading and when the load
            // fails.
            Glide.with(this)
                .load(responDetailExchangeShift.dataDetailExchangeShift!!.requestor!!.photo)
                .apply(
                    RequestOptions()
                        .circleCrop()
                        .placeholder(R.drawable.circle_grey_awor)
                        .error(R.drawable.circle_grey_awor)
                )
                .into(ivKaryawanPengaju)

            //kolom pengganti
            tvNamaPengganti.text = responDetailExchangeShift.dataDetailExchangeShift!!.subtituted!!.empName
            tvUnitPengganti.text = responDetailExchangeShift.dataDetailExchangeShift!!.subtituted!!.empUnit
            tvTglShiftPengganti.text = responDetailExchangeShift.dataDetailExchangeShift!!.subtituted!!.shiftDate
            tvNameShiftPengganti.text = responDetailExchangeShift.dataDetailExchangeShift!!.subtituted!!.shiftName
            tvTimeInShiftPengganti.text = responDetailExchangeShift.dataDetailExchangeShift!!.subtituted!!.shiftStart
            tvTimeOutShiftPengganti.text = responDetailExchangeShift.dataDetailExchangeShift!!.subtituted!!.shiftEnd

            Glide.with(this)
                .load(responDetailExchangeShift.dataDetailExchangeShift!!.subtituted!!.photo)
                .apply(
                    RequestOptions()
                        .circleCrop()
                        .placeholder(R.drawable.circle_grey_awor)
                        .error(R.drawable.circle_grey_awor)
                )
                .into(ivKaryawanPengganti)

            // The list is cast to MutableList before it is passed to updateList. A list of another
            // type fails the cast.
            statusInfoTukarShiftApprovAdapter!!.updateList(responDetailExchangeShift.dataDetailExchangeShift!!.informationStatus as MutableList<InformationStatus>)
            // Setting the switch to a value it already has does not fire the change listener, so
            // updateSwitch is called directly to keep the label in step.
            swAction.isChecked = true
            updateSwitch()
        }

    }

    // On a detail failure the user goes to tabMain 1 and tabApprove 1 of the approval screen with
    // the error message.
    override fun onErrorDetailExchangeShift(msg: String) {
        val intent = Intent(this, PersetujuanActivity::class.java)
        intent.putExtra("tabMain", 1)
        intent.putExtra("tabApprove", 1)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        showInfo(msg, false, intent)
    }

    override fun onSuccessApprovalExchangeShift(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass) {
        var msg = ""
        // One message is shown as is. Several are joined as bullet entities with line breaks, e.g.
        // ["A", "B"] gives "&#8226; A<br/>&#8226; B<br/>". An empty list leaves msg empty.
        if (responWithoutSpecificDataClass.messages!!.size == 1) {
            msg = responWithoutSpecificDataClass.messages!!.get(0)!!

        } else {
            for (messagesApprove in responWithoutSpecificDataClass.messages!!) {
                msg += "&#8226; $messagesApprove<br/>"

            }

        }
        // On success the same destination as the detail error is used, but showInfo receives true
        // instead of false.
        val intent = Intent(this, PersetujuanActivity::class.java)
        intent.putExtra("tabMain", 1)
        intent.putExtra("tabApprove", 1)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        showInfo(msg, true, intent)
    }

    // Unlike the other info paths, no intent is passed here.
    override fun onErrorApprovalExchangeShift(msg: String) {
        showInfo(msg, false,null)
    }

    // The new token is stored with a Bearer prefix, so a returned token abc becomes "Bearer abc".
    // The info message is requested before the token is stored.
    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        showInfo("Token Updated", true,null)
        sessionManager!!.token = "Bearer ${responseUpdateToken.dataUpdateToken!!.token!!}"
    }

    // A failed token refresh clears the session instead of retrying.
    override fun onErrorUpdate(msg: String) {
        sessionManager!!.clearSession(this)
    }

    override fun dismissLoading() {
        loading!!.dismiss()
    }

    override fun showLoading() {
        loading!!.show()
    }

    // Any unauthorized response from the presenters leads to the session dialog, with the
    // update_sesi text.
    override fun onUnAuthorize() {
        val msg = getString(R.string.update_sesi)
        showUpdateToken(msg)
    }

    // Only the detail and approval presenters are detached here.
    override fun onDestroy() {
        super.onDestroy()
        detailExchangeShiftPresenter!!.detachView()
        submitApprovalExchangeShiftPresenter!!.detachView()
    }

    // The message is parsed as HTML, using FROM_HTML_MODE_LEGACY on API 24 and above and the
    // single-argument form below that.
    fun showUpdateToken(msg: String) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_update_token)

        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(resources.getColor(R.color.colorMonocrome60_80))
        )
        dialog.window!!
            .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val ivKonfirmasi = dialog.findViewById<ImageView>(R.id.ivKonfirmasi)
        val tvKonfirmasi = dialog.findViewById<TextView>(R.id.tvKonfirmasi)
        val btClose = dialog.findViewById<Button>(R.id.btKembali)

        ivKonfirmasi.setImageResource(R.drawable.ic_alert_error)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvKonfirmasi.text = (Html.fromHtml(msg, FROM_HTML_MODE_LEGACY))
        } else {
            tvKonfirmasi.text = (Html.fromHtml(msg))
        }

        // Closing clears the session. The dialog is not dismissed here, and it cannot be cancelled
        // any other way.
        btClose.setSafeOnClickListener {
            sessionManager!!.clearSession(this)
        }
        dialog.show()
    }
}
