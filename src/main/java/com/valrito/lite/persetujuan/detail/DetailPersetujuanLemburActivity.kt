/*
 * Shows one overtime request to an approver, lets them mark each requested date as approved or
 * rejected, and submits that choice with a note. onCreate wires three presenters, asks for the
 * detail using the id from the intent, and sets up two lists. When the detail arrives, the dates
 * are stored in datesApprove, the one list that the master switch, the per-date switches and the
 * confirmation dialog all read and change. A status of 2 pairs with the approve labels and 1 with
 * the reject labels. A session failure shows a dialog whose button clears the session, and back
 * navigation depends on the "fromPush" extra.
 */
package com.valrito.lite.persetujuan.detail

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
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
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass
import com.valrito.lite.global.model.ResponseUpdateToken
import com.valrito.lite.global.presenter.UpdateTokenPresenter
import com.valrito.lite.global.view.UpdateTokenView
import com.valrito.lite.hr.HRActivity
import com.valrito.lite.lembur.adapter.StatusInfoLemburAdapter
import com.valrito.lite.lembur.model.Dates
import com.valrito.lite.lembur.model.InformationStatus
import com.valrito.lite.lembur.model.ResponseDetailOvertime
import com.valrito.lite.lembur.presenter.DetailOvertimePresenter
import com.valrito.lite.lembur.view.DetailOvertimeView
import com.valrito.lite.persetujuan.PersetujuanActivity
import com.valrito.lite.persetujuan.adapter.ApprovTglLemburAdapter
import com.valrito.lite.persetujuan.presenter.SubmitApprovalOvertimePresenter
import com.valrito.lite.persetujuan.view.SubmitApprovalOvertimeView
import com.valrito.lite.utils.DateFormatUtil
import com.valrito.lite.utils.LinePagerIndicatorDecoration
import com.valrito.lite.utils.StatusInfoUtil
import kotlinx.android.synthetic.main.activity_detail_persetujuan_lembur.*

class DetailPersetujuanLemburActivity : BaseActivity(), DetailOvertimeView, SubmitApprovalOvertimeView,
    ApprovTglLemburAdapter.LemburApproveListener, UpdateTokenView {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_persetujuan_lembur)

        // The content stays hidden until onSuccessDetailOvertime finds the request not yet
        // processed, so half-filled fields are never shown.
        mainLay.visibility = View.GONE
        val title = resources.getString(R.string.process)
        // showLoading and dismissLoading use this dialog, so it has to exist before any presenter
        // sends a request below.
        loading = getProgLoading(title, this)

        val myToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        tvToolbarTitle.text = getString(R.string.lembur)

        // The service and schedulers come from BaseActivity and are forced non-null here; each
        // presenter gets this activity as its view before any request is made.
        detailOvertimePresenter = DetailOvertimePresenter(apiService!!, subscribeOn!!, observeOn!!)
        detailOvertimePresenter.attachView(this)

        submitApprovalOvertimePresenter = SubmitApprovalOvertimePresenter(apiService!!, subscribeOn!!, observeOn!!)
        submitApprovalOvertimePresenter.attachView(this)

        updateTokenPresenter = UpdateTokenPresenter(apiService!!, subscribeOn!!, observeOn!!)
        updateTokenPresenter.attachView(this)

        // Without the extra, overtimeId keeps its initial value and the detail request below is
        // still sent with it.
        if (intent.getStringExtra("overtimeId") != null) {
            overtimeId = intent.getStringExtra("overtimeId")
        }
        val detailParams: HashMap<String, Any> = hashMapOf()
        detailParams.put("overtime_id", overtimeId!!)
        detailOvertimePresenter.detailOvertime(sessionManager!!.token!!, detailParams)

        //set RecyclerView & Adapter Info Status
        statusInfoLemburAdapter = StatusInfoLemburAdapter()
        rvInfoStatus.layoutManager = LinearLayoutManager(rvInfoStatus.context, LinearLayoutManager.VERTICAL, false)
        rvInfoStatus.adapter = statusInfoLemburAdapter
        //set RecyclerView & Adapter Approval Detail Lemburku
        approvTglLemburAdapter = ApprovTglLemburAdapter(this)
        // Dates are laid out side by side; snapping and a page indicator are added in
        // onSuccessDetailOvertime only when there is more than one date.
        rvTglLemburApprove.layoutManager = LinearLayoutManager(rvTglLemburApprove.context, LinearLayoutManager.HORIZONTAL, false)
        rvTglLemburApprove.adapter = approvTglLemburAdapter
        // A toggle by the user goes through updateSwitch and overwrites every date's status. When
        // onSwitchChange sets the switch from code, syncingSwitch is true and only the label
        // changes. For example, approving the last of three dates checks the switch without
        // touching the statuses again.
        swAction.setOnCheckedChangeListener { _, isChecked ->
            if (syncingSwitch) {
                tvAction.text = resources.getString(if (isChecked) R.string.approve_all else R.string.reject_all)
            } else {
                updateSwitch()
            }
        }

        etAlasan.setRawInputType(InputType.TYPE_CLASS_TEXT)
        etAlasan.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The process button stays disabled while the note is empty, so a decision cannot
                // be submitted without a reason.
                if (etAlasan.text.toString().length > 0) {
                    btProses.isEnabled = true
                } else {
                    btProses.isEnabled = false
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        // The confirmation dialog is the only path to submitting, so the note and statuses are
        // read when it opens.
        btProses.setSafeOnClickListener {
            showKonfrimasi()
        }
    }

    private lateinit var detailOvertimePresenter: DetailOvertimePresenter
    private lateinit var submitApprovalOvertimePresenter: SubmitApprovalOvertimePresenter
    private lateinit var updateTokenPresenter: UpdateTokenPresenter

    // Sent as "overtime_id" in both the detail request and the approval request.
    private var overtimeId: String? = ""
    private lateinit var approvTglLemburAdapter: ApprovTglLemburAdapter

    // After loading, this is the same list object that is given to approvTglLemburAdapter, so
    // status changes made here are seen by the adapter's items.
    private var datesApprove: List<Dates?>? = listOf()
    // True only while onSwitchChange sets the master switch, to tell that change apart from a user
    // toggle.
    private var syncingSwitch = false

    private lateinit var statusInfoLemburAdapter: StatusInfoLemburAdapter
    private lateinit var loading: Dialog
    private fun showKonfrimasi() {
        val mContext: Context = this
        val dialog = Dialog(mContext)
        dialog.setContentView(R.layout.dialog_konfirmasi)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // Becomes true if at least one date has status 2. The dialog then uses the approve text,
        // icon and green button; otherwise every date is rejected and it uses the reject styling.
        // For example, statuses [1, 2, 1] give the approve dialog.
        var kirimNotif = false
        val aksi: Button = dialog.findViewById(R.id.btAksi)
        val kembali: Button = dialog.findViewById(R.id.btKembali)
        val ikon: ImageView = dialog.findViewById(R.id.ivKonfirmasi)
        val warning: TextView = dialog.findViewById(R.id.tvKonfirmasi)

        // The note is read when the dialog opens. The dialog cannot be cancelled or closed by an
        // outside tap, so the note cannot change before the approve button is pressed.
        val param2: HashMap<String, Any> = hashMapOf()
        param2.put("overtime_id", overtimeId!!)
        param2.put("status_note", etAlasan.text.toString())

        for (data in datesApprove!!) {
            if (data!!.status == 2) {
                kirimNotif = true
                break
            }
        }

        if (kirimNotif) {
            warning.text = getString(R.string.accept_overtime_request)
            ikon.setImageResource(R.drawable.ic_approved)
            aksi.text = getString(R.string.accept)
            aksi.background = ContextCompat.getDrawable(mContext, R.drawable.button_rounded_green)
        } else {
            warning.text = getString(R.string.refuse_overtime_request)
            ikon.setImageResource(R.drawable.ic_alert_error)
            aksi.text = getString(R.string.reject)
            aksi.background = ContextCompat.getDrawable(mContext, R.drawable.button_rounded_red)
        }
        // dateRequest and statusRequest are parallel lists in datesApprove's order, so index i of
        // each describes the same date. Each date is passed through DateFormatUtil.formatDisplay
        // with the two patterns shown.
        var dateRequest = arrayListOf<String>()
        var statusRequest = arrayListOf<Int>()

        for (data in datesApprove!!) {
            dateRequest.add(DateFormatUtil.formatDisplay(data!!.date!!, "dd MMMM yyyy", "yyyy-MM-dd"))
            statusRequest.add(data.status!!)
        }

        // Sends the note, the id and both lists together, then closes the dialog; the result
        // arrives in onSuccessApprovalOvertime or onErrorApprovalOvertime.
        aksi.setSafeOnClickListener {
            submitApprovalOvertimePresenter.approveLeave(sessionManager!!.token!!, param2, dateRequest, statusRequest)
            dialog.dismiss()
        }

        kembali.setSafeOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    // Opened from a push, it returns to PersetujuanActivity on main tab 1; otherwise it returns to
    // HRActivity. The flags clear the activities above the target, and finish removes this screen
    // either way.
    private fun backScreen() {
        if (intent.getBooleanExtra("fromPush", false)) {
            val intent = Intent(this, PersetujuanActivity::class.java)
            intent.putExtra("tabMain", 1)
            intent.addFlags(FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        } else {
            val intent = Intent(this, HRActivity::class.java)
            intent.addFlags(FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Presses that come sooner than the default interval after the last accepted one return
        // false and do nothing. This prevents a double tap from starting the target screen twice.
        if (SystemClock.elapsedRealtime() - getLastTimeClicked() < getDefaultInterval()){
            return false
        }
        setLastTimeClicked(SystemClock.elapsedRealtime())
        when (item.itemId) {
            android.R.id.home -> {
                backScreen()
            }
        }
        // super still runs after backScreen has already called finish.
        return super.onOptionsItemSelected(item)
    }

    // The back key never calls super and always goes through backScreen, so the destination
    // depends on "fromPush" here too.
    override fun onBackPressed() {
        backScreen()
    }

    override fun onSuccessDetailOvertime(responseDetailOvertime: ResponseDetailOvertime) {
        // A request that is already processed is never shown. The info dialog carries an intent
        // back to the approvals screen on main tab 1.
        if (responseDetailOvertime.dataDetailOvertime!!.isProcessed!!) {
            val intent = Intent(this, PersetujuanActivity::class.java)
            intent.putExtra("tabMain", 1)
            intent.addFlags(FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TOP)
            showInfo(getString(R.string.overtime_approv_processed), false, intent)
        } else {
            mainLay.visibility = View.VISIBLE
            tvNumber.text = responseDetailOvertime.dataDetailOvertime!!.overtimeNumber

            tvTglSubmit.text = "${resources.getString(R.string.submitted_on)} : ${responseDetailOvertime.dataDetailOvertime!!.overtimeDateRequest}"
            tvStatus.text = resources.getString(StatusInfoUtil.getStatusLabel(responseDetailOvertime.dataDetailOvertime!!.overtimeStatus)!!)
            tvStatus.background = ContextCompat.getDrawable(this, StatusInfoUtil.getBackgroundStatusLabel(responseDetailOvertime.dataDetailOvertime!!.overtimeStatus)!!)
            tvStatus.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, StatusInfoUtil.getIconStatusLabel(responseDetailOvertime.dataDetailOvertime!!.overtimeStatus)!!), null, null, null)
            tvNamaPengaju.text = responseDetailOvertime.dataDetailOvertime!!.employee!!.name
            tvUnitPengaju.text = responseDetailOvertime.dataDetailOvertime!!.employee!!.unit
            if (responseDetailOvertime.dataDetailOvertime!!.dates!!.isEmpty()) {
            }
            // updateSwitch runs right after this assignment and overwrites every status with the
            // master switch's current state. The statuses sent by the server are therefore not
            // kept.
            datesApprove = responseDetailOvertime.dataDetailOvertime!!.dates!!
            updateSwitch()
            Glide.with(this)
                .load(responseDetailOvertime.dataDetailOvertime!!.employee!!.photo)
                .apply(
                    RequestOptions().circleCrop()
                        .placeholder(R.drawable.circle_grey_awor)
                        .error(R.drawable.circle_grey_awor)
                )
                .into(ivKaryawanPengaju)
            // Both lists are cast to MutableList because the adapters' updateList takes that type.
            statusInfoLemburAdapter.updateList(responseDetailOvertime.dataDetailOvertime!!.informationStatus as MutableList<InformationStatus>)
            approvTglLemburAdapter.updateList(responseDetailOvertime.dataDetailOvertime!!.dates as MutableList<Dates>)

            // With several dates, PagerSnapHelper shows one card at a time and the decoration
            // draws the page indicator. A single date gets neither.
            if (approvTglLemburAdapter.itemCount > 1) {
                PagerSnapHelper().attachToRecyclerView(rvTglLemburApprove)
                rvTglLemburApprove.addItemDecoration(LinePagerIndicatorDecoration())
            }
        }

    }

    // A failed detail load shows the message, and the intent opens the approvals screen on main
    // tab 1 with approval tab 2.
    override fun onErrorDetailOvertime(msg: String) {
        val intent = Intent(this, PersetujuanActivity::class.java)
        intent.putExtra("tabMain", 1)
        intent.putExtra("tabApprove", 2)
        intent.addFlags(FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TOP)
        showInfo(msg, false, intent)
    }

    override fun onSuccessApprovalOvertime(responseWithoutSpecificDataClass: ResponWithoutSpecificDataClass) {
        var msg = ""
        // A single message is shown as is. Several are joined as HTML bullets, e.g. ["a", "b"]
        // becomes "&#8226; a<br/>&#8226; b<br/>".
        if (responseWithoutSpecificDataClass.messages!!.size == 1) {
            msg += responseWithoutSpecificDataClass.messages!![0]!!
        } else {
            responseWithoutSpecificDataClass.messages!!.forEach {
                msg += "&#8226; ${it}<br/>"
            }
        }
        // The success dialog gets the same destination as a failed detail load, so the approver
        // returns to the approvals list.
        val intent = Intent(this, PersetujuanActivity::class.java)
        intent.putExtra("tabMain", 1)
        intent.putExtra("tabApprove", 2)
        intent.addFlags(FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TOP)
        showInfo(msg, true, intent)
    }

    // No intent is passed, so after the message the approver stays on this screen and can submit
    // again.
    override fun onErrorApprovalOvertime(msg: String) {
        showInfo(msg, false, null)

    }

    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        showInfo("Token Updated", true, null)
        // The new token is stored with a "Bearer " prefix, the form the other requests here read
        // from sessionManager.token.
        sessionManager!!.token = "Bearer ${responseUpdateToken.dataUpdateToken!!.token!!}"
    }

    override fun onErrorUpdate(msg: String) {
        // If the token cannot be refreshed, the session is cleared.
        sessionManager!!.clearSession(this)
    }

    override fun dismissLoading() {
        loading.dismiss()
    }

    override fun showLoading() {
        loading.show()
    }

    // Shows the dialog from showUpdateToken, whose only button clears the session.
    override fun onUnAuthorize() {
        val msg = getString(R.string.update_sesi)
        showUpdateToken(msg)
    }

    // position indexes datesApprove. Turning a date's switch on sets its status to 2 and turning
    // it off sets it to 1.
    override fun onSwitchChange(position: Int, status: Boolean) {
        if (status) {
            datesApprove!![position]!!.status = 2
        } else {
            datesApprove!![position]!!.status = 1
        }
        // Counts approved dates to decide the master switch. For example, 3 dates with 2 approved
        // give 2 ≠ 3, so the switch is unchecked.
        var count = 0
        datesApprove!!.forEach {
            if (it!!.status == 2) count++
        }
        // The master switch is checked only when every date has status 2. If this changes its
        // checked state, the listener set in onCreate only updates the label and leaves the
        // status of each date as it is.
        syncingSwitch = true
        findViewById<Switch>(R.id.swAction).isChecked = datesApprove!!.size == count
        syncingSwitch = false
    }

    // Sets every date to 2 when the master switch is checked and to 1 when it is not, updates the
    // label, then refreshes the adapter so each card's switch matches. It runs on load and on each
    // user toggle of the master switch.
    private fun updateSwitch() {
        if (swAction.isChecked) {
            tvAction.text = resources.getString(R.string.approve_all)
            datesApprove!!.forEachIndexed { index, dates ->
                datesApprove!![index]!!.status = 2
            }
            approvTglLemburAdapter.updateList(datesApprove!! as MutableList<Dates>)
        } else {
            tvAction.text = resources.getString(R.string.reject_all)
            datesApprove!!.forEachIndexed { index, dates ->
                datesApprove!![index]!!.status = 1

            }
            approvTglLemburAdapter.updateList(datesApprove!! as MutableList<Dates>)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The two presenters are detached here so that results arriving after the screen is gone
        // are not passed to it.
        detailOvertimePresenter.detachView()
        submitApprovalOvertimePresenter.detachView()
    }

    // Full-screen, non-cancellable dialog; msg may hold HTML markup.
    fun showUpdateToken(msg: String) {
        var mContext = this
        val dialog = Dialog(mContext)
        dialog.setContentView(R.layout.dialog_update_token)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(mContext.resources.getColor(R.color.colorMonocrome60_80)))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val kembali: Button = dialog.findViewById(R.id.btKembali)
        val ikon: ImageView = dialog.findViewById(R.id.ivKonfirmasi)
        val warning: TextView = dialog.findViewById(R.id.tvKonfirmasi)

        ikon.setImageResource(R.drawable.ic_alert_error)
        // The flag-taking Html.fromHtml exists from API 24 (N); older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            warning.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        } else {
            warning.text = Html.fromHtml(msg)
        }

        // Pressing the button only clears the session; this code does not dismiss the dialog.
        kembali.setSafeOnClickListener {
            sessionManager!!.clearSession(this)
        }

        dialog.show()

    }
}
