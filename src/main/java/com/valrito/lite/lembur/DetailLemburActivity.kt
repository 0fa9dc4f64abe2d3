/*
 * Shows one overtime request fetched by the ID in the launching intent and lets the user cancel it
 * with a written reason. onCreate builds three presenters on the same apiService and schedulers
 * and registers this activity as their view; the presenters then call back into the methods below.
 * The detail success callback fills the layout, which stays hidden until then. The confirmation
 * dialog sends the same overtimeId with the typed reason to the cancel presenter. A successful
 * cancel or a failed detail load passes an intent for RiwayatLemburActivity to showInfo, and an
 * unauthorized callback opens a dialog whose only button clears the session.
 */
package com.valrito.lite.lembur

import android.annotation.SuppressLint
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
import android.widget.TextView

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
import com.valrito.lite.lembur.adapter.StatusInfoLemburAdapter
import com.valrito.lite.lembur.adapter.TglLemburDetailAdapter
import com.valrito.lite.lembur.model.Dates
import com.valrito.lite.lembur.model.InformationStatus
import com.valrito.lite.lembur.model.ResponseDetailOvertime
import com.valrito.lite.lembur.presenter.CancelOvertimePresenter
import com.valrito.lite.lembur.presenter.DetailOvertimePresenter
import com.valrito.lite.lembur.view.CancelOvertimeView
import com.valrito.lite.lembur.view.DetailOvertimeView
import com.valrito.lite.utils.LinePagerIndicatorDecoration
import com.valrito.lite.utils.StatusInfoUtil

import kotlinx.android.synthetic.main.activity_detail_lembur.*

import java.util.HashMap

class DetailLemburActivity : BaseActivity(), DetailOvertimeView, CancelOvertimeView,
    UpdateTokenView {

    /**
     * Created in onCreate and answered through this activity's view callbacks; only the detail and
     * cancel presenters are detached in onDestroy.
     */
    private lateinit var detailOvertimePresenter: DetailOvertimePresenter
    private lateinit var cancelOvertimePresenter: CancelOvertimePresenter
    private lateinit var updateTokenPresenter : UpdateTokenPresenter
    /**
     * Shown and hidden only through showLoading and dismissLoading, which the presenters call
     * around their requests.
     */
    private lateinit var loading: Dialog
    /**
     * Starts as "" and is replaced only when the intent has a non-null "overtimeId" extra; both
     * the detail and the cancel request send it as "overtime_id".
     */
    private var overtimeId: String? = ""
    private lateinit var statusInfoLemburAdapter : StatusInfoLemburAdapter
    private lateinit var tglLemburDetailAdapter : TglLemburDetailAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_lembur)
        // Hidden until onSuccessDetailOvertime sets it visible, so a failed load never shows
        // unfilled fields.
        mainLay.visibility = View.GONE
        loading = getProgLoading(resources.getString(R.string.process), this)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        tvToolbarTitle.text = getString(R.string.detail_lembur)

        // Each non-null assertion throws a NullPointerException if the inherited value is still
        // null here.
        detailOvertimePresenter =
            DetailOvertimePresenter(apiService!!, subscribeOn!!, observeOn!!)
        detailOvertimePresenter.attachView(this)

        cancelOvertimePresenter =
            CancelOvertimePresenter(apiService!!, subscribeOn!!, observeOn!!)
        cancelOvertimePresenter.attachView(this)

        updateTokenPresenter =
            UpdateTokenPresenter(apiService!!, subscribeOn!!, observeOn!!)
        updateTokenPresenter.attachView(this)

        if(intent.getStringExtra("overtimeId")!= null)
            overtimeId = intent.getStringExtra("overtimeId")

        // With no "overtimeId" extra, the request still goes out with "" as the ID.
        val body = HashMap<String,Any>().apply {
            put("overtime_id", overtimeId!!)
        }
        detailOvertimePresenter.detailOvertime(sessionManager!!.token!!, body)

        statusInfoLemburAdapter = StatusInfoLemburAdapter()
        rvInfoStatus.apply {
            // Vertical list of status history entries, filled from informationStatus once the
            // detail arrives.
            layoutManager = LinearLayoutManager(this.context,LinearLayoutManager.VERTICAL, false)
            adapter = statusInfoLemburAdapter
        }

        tglLemburDetailAdapter = TglLemburDetailAdapter()
        rvTglLembur.apply {
            // Horizontal row of overtime dates; onSuccessDetailOvertime may later turn it into a
            // snapping pager.
            layoutManager = LinearLayoutManager(this.context,LinearLayoutManager.HORIZONTAL, false)
            adapter = tglLemburDetailAdapter
        }

        btPembatalan.setSafeOnClickListener {
            val msg = resources.getString(R.string.confirm_cancel_overtime)
            showPembatalan(msg)
        }
    }

    /**
     * With "fromPush" true it starts RiwayatLemburActivity with NEW_TASK and CLEAR_TOP, so an
     * existing instance in the task is reused and the screens above it are closed, then finishes;
     * otherwise it only finishes.
     */
    private fun backScreen(){
        if(intent.getBooleanExtra("fromPush", false)){
            val intent = Intent(this, RiwayatLemburActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }else{
            finish()
        }
    }

    @SuppressLint("RestrictedApi")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Drops a tap that comes less than defaultInterval after the last accepted one. For
        // example, with an interval of 1000 and a last tap at 5000, a tap at 5600 returns false
        // and nothing happens.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval)
            return false
        lastTimeClicked = SystemClock.elapsedRealtime()
        val id = item.itemId
        when(id){
            android.R.id.home->{
                backScreen()
            }
        }
        // Reached after backScreen as well, so the home case still runs the superclass handling.
        return super.onOptionsItemSelected(item)
    }

    /**
     * The back key takes the same route as the toolbar's up arrow, so a push-opened screen returns
     * to the history list either way.
     */
    override fun onBackPressed() {
        backScreen()
    }

    /**
     * Full-screen dialog that cannot be cancelled by back or an outside touch, so it closes only
     * through its two buttons.
     */
    private fun showPembatalan(msg: String) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_pembatalan)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        dialog.apply {
            val btCancel: Button = findViewById(R.id.btCancel)
            val btKembali: Button = findViewById(R.id.btKembali)
            val tvInfo: TextView = findViewById(R.id.tvInfo)
            val etAlasan: EditText = findViewById(R.id.etAlasan)

            etAlasan.setRawInputType(InputType.TYPE_CLASS_TEXT)
            tvInfo.text = msg

            // The cancel button is only enabled once a reason has been entered
            etAlasan.addTextChangedListener(object : TextWatcher {
                // Reads the field itself instead of s. Any non-empty text counts, so a reason made
                // only of spaces also enables the button.
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    val isValid = etAlasan.text.toString().isNotEmpty()
                    btCancel.isEnabled = isValid
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun afterTextChanged(s: Editable) {
                }
            })

            // The dialog closes as soon as the request starts. The outcome reaches the user only
            // through onSuccessCancelOvertime or onErrorCancelOvertime.
            btCancel.setSafeOnClickListener {
                val body = HashMap<String,Any>().apply {
                    put("overtime_id",overtimeId!!)
                    put("status_note", etAlasan.text.toString())
                }
                cancelOvertimePresenter.cancelOvertime(sessionManager!!.token!!, body)
                dismiss()
            }
            btKembali.setSafeOnClickListener {
                dismiss()
            }
        }
        dialog.show()
    }

    /**
     * Every non-null assertion here throws if the response lacks dataDetailOvertime, employee,
     * dates, informationStatus or cancelButton.
     */
    override fun onSuccessDetailOvertime(responseDetailOvertime: ResponseDetailOvertime) {
        mainLay.visibility = View.VISIBLE
        tvNumber.text = responseDetailOvertime.dataDetailOvertime!!.overtimeNumber
        tvTglSubmit.text = "${resources.getString(R.string.submitted_on)} : ${responseDetailOvertime.dataDetailOvertime!!.overtimeDateRequest}"
        val status = responseDetailOvertime.dataDetailOvertime!!.overtimeStatus
        // StatusInfoUtil maps the status to a label, a background and an icon resource; each is
        // asserted non-null, so a status with no mapping throws.
        tvStatus.text = resources.getString(StatusInfoUtil.getStatusLabel(status)!!)
        tvStatus.background = ContextCompat.getDrawable(this, StatusInfoUtil.getBackgroundStatusLabel(status)!!)
        tvStatus.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, StatusInfoUtil.getIconStatusLabel(status)!!),null,null,null)
        tvNamaPengaju.text = responseDetailOvertime.dataDetailOvertime!!.employee!!.name
        tvUnitPengaju.text = responseDetailOvertime.dataDetailOvertime!!.employee!!.unit
        // An empty date list hides the row and leaves the adapter's previous contents in place.
        if(responseDetailOvertime.dataDetailOvertime!!.dates!!.isNotEmpty()){
            tglLemburDetailAdapter.updateList(responseDetailOvertime.dataDetailOvertime!!.dates as MutableList<Dates>)
            rvTglLembur.visibility = View.VISIBLE
        }else{
            rvTglLembur.visibility = View.GONE
        }

        // With two or more dates the row pages one date at a time and draws a line indicator. A
        // single date, or none, stays a plain row.
        if (tglLemburDetailAdapter.itemCount > 1){
            val helper = PagerSnapHelper()
            helper.attachToRecyclerView(rvTglLembur)
            rvTglLembur.addItemDecoration(LinePagerIndicatorDecoration())
        }

        // Loads the photo cropped to a circle, with the grey circle both while loading and on
        // failure.
        Glide.with(this).load(responseDetailOvertime.dataDetailOvertime!!.employee!!.photo)
            .apply(RequestOptions().circleCrop().placeholder(R.drawable.circle_grey_awor).error(R.drawable.circle_grey_awor))
            .into(ivKaryawanPengaju)

        statusInfoLemburAdapter.updateList(responseDetailOvertime.dataDetailOvertime!!.informationStatus as MutableList<InformationStatus>)


        // A note of "" or "-" means no cancellation note, so the box is hidden. Any other value,
        // such as "Sick", is shown.
        if(responseDetailOvertime.dataDetailOvertime!!.cancelNote != "" && responseDetailOvertime.dataDetailOvertime!!.cancelNote != "-"){
            cancelInfoLay.visibility = View.VISIBLE
            tvInfoPembatalan.text = responseDetailOvertime.dataDetailOvertime!!.cancelNote
        }else{
            cancelInfoLay.visibility = View.GONE
        }

        // The response's cancelButton flag alone decides whether the cancel action is offered.
        if(responseDetailOvertime.dataDetailOvertime!!.cancelButton!!){
            btPembatalan.visibility = View.VISIBLE
        }else{
            btPembatalan.visibility = View.GONE
        }
    }

    /**
     * On a failed load the message goes to showInfo as a failure, together with an intent for the
     * history screen.
     */
    override fun onErrorDetailOvertime(msg: String) {
        val intent = Intent(this, RiwayatLemburActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        showInfo(msg, false, intent = intent)
    }

    override fun onSuccessCancelOvertime(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass) {
        // One message is shown as it is. Several are joined as HTML bullets, so ["A","B"] gives
        // "&#8226; A<br/>&#8226; B<br/>". An empty list gives "".
        val msgToInfo = if (responWithoutSpecificDataClass.messages!!.size == 1) responWithoutSpecificDataClass.messages!![0]!!
        else responWithoutSpecificDataClass.messages!!.fold("", { acc, next -> "$acc&#8226; " + next + "<br/>" })
        // Same flags as backScreen, so a successful cancel also returns to an existing history
        // screen.
        val intent = Intent(this, RiwayatLemburActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        showInfo(msgToInfo, true, intent = intent)
    }

    override fun onErrorCancelOvertime(msg: String) {
        // No intent is passed here, so the user stays on this screen after a failed cancel.
        showInfo(msg, false, null)
    }

    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        showInfo("Token Updated", true, null)
        // Stored with a "Bearer " prefix, so a returned token "abc" is kept as "Bearer abc", the
        // value later requests read from sessionManager.token.
        sessionManager!!.token = "Bearer ${responseUpdateToken.dataUpdateToken!!.token!!}"
    }

    override fun onErrorUpdate(msg: String) {
        // A failed token refresh ends the session.
        sessionManager!!.clearSession(this)
    }

    override fun dismissLoading() {
        loading.dismiss()
    }

    override fun showLoading() {
        loading.show()
    }

    /**
     * Opens a dialog instead of retrying the request that failed.
     */
    override fun onUnAuthorize() {
        val info = getString(R.string.update_sesi)
        showUpdateToken(info)
    }

    override fun onDestroy() {
        super.onDestroy()
        detailOvertimePresenter.detachView()
        cancelOvertimePresenter.detachView()
    }

    /**
     * The message is rendered as HTML, using FROM_HTML_MODE_LEGACY on API 24 and above and the
     * one-argument form below that. The dialog cannot be cancelled, and its single button clears
     * the session without dismissing it.
     */
    fun showUpdateToken(msg: String){
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_update_token)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        dialog.apply {
            val ivKonfirmasi: ImageView = findViewById(R.id.ivKonfirmasi)
            val tvKonfirmasi: TextView = findViewById(R.id.tvKonfirmasi)
            val btKembali: Button = findViewById(R.id.btKembali)

            ivKonfirmasi.setImageResource(R.drawable.ic_alert_error)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvKonfirmasi.text =  Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
            } else {
                tvKonfirmasi.text =  Html.fromHtml(msg)
            }
            btKembali.setSafeOnClickListener {
                sessionManager!!.clearSession(this@DetailLemburActivity)
            }
        }
        dialog.show()
    }
}
