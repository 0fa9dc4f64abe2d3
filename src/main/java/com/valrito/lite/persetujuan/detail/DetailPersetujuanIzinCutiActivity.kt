/*
 * Shows one leave request to an approver and submits the approve or reject decision. onCreate
 * attaches three presenters and requests the detail by the "permissionId" extra. If the request is
 * already processed, onSuccessDetailLeave sends the user back to the approval list; otherwise it
 * fills the screen and picks range mode (one decision) or per-date mode (one status per date in
 * datesApprov). The master switch drives updateSwitch, the row switches drive onSwitchChange, and
 * showKonfirmasi packs leaveId, the typed reason and the statuses into the submit call after a
 * confirmation dialog. An unauthorized response opens a dialog whose only button clears the
 * session.
 */
package com.valrito.lite.persetujuan.detail

import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.cuti.LeaveActivity
import com.valrito.lite.cuti.adapter.TglCutiDetailAdapter
import com.valrito.lite.cuti.model.Dates
import com.valrito.lite.cuti.model.InformationStatus
import com.valrito.lite.cuti.model.ResponDetailLeave
import com.valrito.lite.cuti.presenter.DetailLeavePresenter
import com.valrito.lite.cuti.view.DetailLeaveView
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass
import com.valrito.lite.global.model.ResponseUpdateToken
import com.valrito.lite.global.presenter.UpdateTokenPresenter
import com.valrito.lite.global.view.UpdateTokenView
import com.valrito.lite.persetujuan.PersetujuanActivity
import com.valrito.lite.persetujuan.adapter.ApprovTglCutiAdapter
import com.valrito.lite.persetujuan.adapter.StatusInfoCutiApprovAdapter
import com.valrito.lite.persetujuan.presenter.SubmitApprovalLeavePresenter
import com.valrito.lite.persetujuan.view.SubmitApprovalLeaveView
import com.valrito.lite.utils.DateFormatUtil
import com.valrito.lite.utils.DownloadUtil
import com.valrito.lite.utils.FileUtil
import com.valrito.lite.utils.StatusInfoUtil
import kotlinx.android.synthetic.main.activity_detail_persetujuan_izin_cuti.*

class DetailPersetujuanIzinCutiActivity : BaseActivity(),DetailLeaveView,ApprovTglCutiAdapter.CutiApproveListener,SubmitApprovalLeaveView,UpdateTokenView{

    lateinit var submitApprovalLeavePresenter: SubmitApprovalLeavePresenter
    private lateinit var detailLeavePresenter: DetailLeavePresenter
    private lateinit var updateTokenPresenter: UpdateTokenPresenter
    // One progress dialog, shared by showLoading and dismissLoading. It is created in onCreate
    // before any presenter request, so a presenter can show it as soon as a call starts.
    private lateinit var loading: Dialog
    // Filled from the "permissionId" extra. It stays "" when the extra is absent and is sent as
    // permission_id in both the detail request and the approval request.
    private var leaveId:String = ""
    // Set only when the attachment is not recognised as an image. checkUserPermission reads it,
    // and so does onRequestPermissionsResult, so a download resumes with the same URL once storage
    // permission is granted.
    private var urlDownload:String = ""
    // True means the request is shown as one date range with a single decision; false means every
    // date has its own status. It is reassigned on each detail response.
    private var isRange:Boolean = true
    // Holds the same list object as the response's dates. Its status fields are changed in place
    // (3 for approve, 2 for reject in this file) and read again when the confirmation dialog is
    // built.
    private var datesApprov:List<Dates?> = emptyList()
    private lateinit var approvTglCutiAdapter: ApprovTglCutiAdapter
    private lateinit var statusInfoCutiApprovAdapter: StatusInfoCutiApprovAdapter
    private lateinit var tglCutiDetailAdapter: TglCutiDetailAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_persetujuan_izin_cuti)
        // The content stays hidden until a detail arrives that is not yet processed. A processed
        // or failed detail never reveals it.
        findViewById<RelativeLayout>(R.id.mainLay).visibility = View.GONE
        loading = getProgLoading(resources.getString(R.string.process),this)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        tvToolbarTitle.text = getString(R.string.approval)
        detailLeavePresenter = DetailLeavePresenter(getApiService()!!,getSubscribeOn()!!,getObserveOn()!!)
        detailLeavePresenter.attachView(this)

        submitApprovalLeavePresenter = SubmitApprovalLeavePresenter(getApiService()!!,getSubscribeOn()!!,getObserveOn()!!)
        submitApprovalLeavePresenter.attachView(this)

        updateTokenPresenter = UpdateTokenPresenter(getApiService()!!,getSubscribeOn()!!,getObserveOn()!!)
        updateTokenPresenter.attachView(this)

        // Without the extra, leaveId keeps its "" default and the detail request still goes out
        // with it.
        if(intent.getStringExtra("permissionId") != null){
            leaveId = intent.getStringExtra("permissionId")!!
        }
        val mapDetailLeave = HashMap<String,Any>()
        mapDetailLeave["permission_id"] = leaveId
        detailLeavePresenter.detailLeave(sessionManager!!.getToken()!!,mapDetailLeave)

        statusInfoCutiApprovAdapter = StatusInfoCutiApprovAdapter()
        tglCutiDetailAdapter = TglCutiDetailAdapter()
        // Read-only list of the requested dates, filled only in per-date mode.
        rvTglCuti.apply {
            layoutManager = LinearLayoutManager(rvTglCuti.context,LinearLayoutManager.VERTICAL,false)
            adapter = tglCutiDetailAdapter
        }
        // History of status entries from informationStatus in the detail response.
        rvInfoStatus.apply {
            layoutManager = LinearLayoutManager(rvInfoStatus.context,LinearLayoutManager.VERTICAL,false)
            adapter = statusInfoCutiApprovAdapter
        }
        approvTglCutiAdapter = ApprovTglCutiAdapter(this)
        // Per-date switch rows. This activity is their listener, so each toggle lands in
        // onSwitchChange.
        rvTglCutiApprov.apply {
            layoutManager = LinearLayoutManager(rvTglCutiApprov.context,LinearLayoutManager.VERTICAL,false)
            adapter = approvTglCutiAdapter
            addItemDecoration(DividerItemDecoration(rvTglCutiApprov.context,DividerItemDecoration.VERTICAL))
        }

        // Every change of the master switch runs updateSwitch, whether the user flips it or
        // onSwitchChange or onSuccessDetailLeave sets it in code.
        swAction.setOnCheckedChangeListener { _, _ ->
            updateSwitch()
        }

        etAlasan.setRawInputType(InputType.TYPE_CLASS_TEXT)
        etAlasan.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            // Proses follows the reason text, so clearing the reason disables the button again.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                btProses.isEnabled = etAlasan.text.toString().isNotEmpty()
            }

        })

        // The field isRange is passed in at click time, so the dialog reflects the mode set by the
        // latest detail response.
        btProses.setSafeOnClickListener {
            showKonfirmasi(isRange)
        }


    }

    // Opened from a push, going back leads to PersetujuanActivity on tab 1; otherwise it leads to
    // LeaveActivity. CLEAR_TOP removes the activities above an existing target in the task, and
    // this screen finishes either way.
    private fun backScreen(){
        if(intent.getBooleanExtra("fromPush",false)){
            val mIntent = Intent(this@DetailPersetujuanIzinCutiActivity,PersetujuanActivity::class.java)
            mIntent.putExtra("tabMain",1)
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(mIntent)
            finish()
        }else{
            val mIntent = Intent(this@DetailPersetujuanIzinCutiActivity, LeaveActivity::class.java)
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(mIntent)
            finish()
        }
    }

    // Downloads at once when storage permission is held. Otherwise it asks, and
    // onRequestPermissionsResult starts the download when the same request code returns.
    private fun checkUserPermission(){
        if(isGrandPermission(getPermissionStorage())) {
            DownloadUtil(this).execute(urlDownload)
        }else{
            ActivityCompat.requestPermissions(this, getPermissionStorage(), getPermCodeStorage())
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == getPermCodeStorage()) {
            // The download starts only when every requested permission is granted; a refusal is
            // just logged.
            if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                DownloadUtil(this).execute(urlDownload)
            } else {
                Log.d("KENALOG","storage permission not granted")
            }
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // A second tap within getDefaultInterval of the last recorded one is dropped by returning
        // false. The new time is stored before the home check, so any menu item resets the window.
        if (SystemClock.elapsedRealtime() - getLastTimeClicked() < getDefaultInterval()) {
            return false
        }
        setLastTimeClicked(SystemClock.elapsedRealtime())
        if(item.itemId== android.R.id.home){
            backScreen()
        }
        return super.onOptionsItemSelected(item)
    }

    // The system back action goes through backScreen instead of simply finishing, so the same
    // routing as the toolbar home button applies.
    override fun onBackPressed() {
        backScreen()
    }

    // The parameter shadows the field of the same name. A new dialog is built on every tap, and
    // the back button and outside taps cannot close it.
    private fun showKonfirmasi(isRange:Boolean){
        val dialog = Dialog(this@DetailPersetujuanIzinCutiActivity)
        dialog.setContentView(R.layout.dialog_konfirmasi)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val btAksi      = dialog.findViewById(R.id.btAksi) as Button
        val btKembali   = dialog.findViewById(R.id.btKembali) as Button
        val ivKonfirm   = dialog.findViewById(R.id.ivKonfirmasi) as ImageView
        val tvKonfirmasi    = dialog.findViewById(R.id.tvKonfirmasi) as TextView

        // The reason is read when the dialog opens, not when Aksi is tapped.
        val mapApprov = HashMap<String,Any>()
        mapApprov["permission_id"] = leaveId
        mapApprov["status_note"] = etAlasan.text.toString()

        // In per-date mode the dialog shows "accept" when at least one date has status 3, and
        // "reject" only when none does. For example, statuses [3,2,2] show accept, while [2,2]
        // show reject. No "action" key is added here; the decisions travel in listStatus.
        if(!isRange){
            if(datesApprov.any { it!!.status == 3 }){
                tvKonfirmasi.text = getString(R.string.terima_cuti)
                ivKonfirm.setImageResource(R.drawable.ic_approved)
                btAksi.text = getString(R.string.accept)
                btAksi.background = ContextCompat.getDrawable(this@DetailPersetujuanIzinCutiActivity,R.drawable.button_rounded_full)
            }else{
                tvKonfirmasi.text = getString(R.string.tolak_cuti)
                ivKonfirm.setImageResource(R.drawable.ic_alert_error)
                btAksi.text = getString(R.string.reject)
                btAksi.background = ContextCompat.getDrawable(this@DetailPersetujuanIzinCutiActivity,R.drawable.button_rounded_full_outline)
                btAksi.setTextColor(Color.parseColor("#EB5757"))
            }
        }else{
            // In range mode the master switch alone decides: checked sends action 3 with the
            // accept styling, unchecked sends action 2 with the reject styling.
            if(swAction.isChecked){
                tvKonfirmasi.text = getString(R.string.terima_cuti)
                ivKonfirm.setImageResource(R.drawable.ic_approved)
                btAksi.text = getString(R.string.accept)
                btAksi.background = ContextCompat.getDrawable(this@DetailPersetujuanIzinCutiActivity,R.drawable.button_rounded_full)
                mapApprov["action"] = 3
            }else{
                tvKonfirmasi.text = getString(R.string.tolak_cuti)
                ivKonfirm.setImageResource(R.drawable.ic_alert_error)
                btAksi.text = getString(R.string.reject)
                btAksi.background = ContextCompat.getDrawable(this@DetailPersetujuanIzinCutiActivity,R.drawable.button_rounded_full_outline)
                btAksi.setTextColor(Color.parseColor("#EB5757"))
                mapApprov["action"] = 2
            }
        }
        // listDate and listStatus are parallel and match datesApprov by index. In range mode
        // datesApprov is empty, because a non-empty dates list forces per-date mode, so both lists
        // go out empty.
        val listDate = arrayListOf<String>()
        val listStatus = arrayListOf<Int>()
        datesApprov.forEach {
            Log.d("KENALOG","tgl ${it!!.date!!}")
            // Each date is reformatted by DateFormatUtil with the patterns "dd MMMM yyyy" and
            // "yyyy-MM-dd" before sending.
            listDate.add(DateFormatUtil.formatDisplay(it.date!!,"dd MMMM yyyy","yyyy-MM-dd"))
            listStatus.add(it.status!!)
        }

        // The map and lists were captured when the dialog was built, so edits made after opening
        // it are not sent. The dialog closes right after the call, while the presenter reports
        // through the approval callbacks.
        btAksi.setSafeOnClickListener {
            Log.d("KENALOG","param approve $mapApprov, $listDate, $listStatus")
            submitApprovalLeavePresenter.approveLeave(sessionManager!!.getToken()!!, mapApprov, listDate, listStatus)
            dialog.dismiss()
        }

        btKembali.setSafeOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    // In range mode this only relabels tvAction. In per-date mode it also overwrites every date's
    // status, which discards earlier row choices, and pushes the list back into the row adapter.
    private fun updateSwitch(){
        if(isRange){
            if(swAction.isChecked){
                tvAction.text = resources.getString(R.string.approve)
            }else{
                tvAction.text = resources.getString(R.string.reject)
            }
        }else{
            if(swAction.isChecked){
                tvAction.text = resources.getString(R.string.approve_all)
                // Checked sets every date to 3, for example [3,2,2] becomes [3,3,3].
                datesApprov.forEach {
                    it!!.status = 3
                }
                approvTglCutiAdapter.updateList(datesApprov as MutableList<Dates>)
            }else{
                tvAction.text = resources.getString(R.string.reject_all)
                datesApprov.forEach {
                    it!!.status = 2
                }
                approvTglCutiAdapter.updateList(datesApprov as MutableList<Dates>)
            }
        }
    }

    // Records one row's choice and keeps the master switch in step. For example, with three dates:
    // when the last one turns on, approv=3 equals the size and the switch becomes checked; with a
    // mixed count such as 1 or 2 the switch is left as it is.
    override fun onSwitchChange(position: Int, status: Boolean) {
        if(status){
            datesApprov[position]!!.status = 3
        }else{
            datesApprov[position]!!.status = 2
        }
        val approv = datesApprov.count { it!!.status == 3 }
        // Setting isChecked triggers the master listener only when the state actually changes.
        // Then updateSwitch rewrites every status to the same value the rows already hold and
        // refreshes the adapter.
        if(approv == datesApprov.size){
            swAction.isChecked = true
        }else if(approv == 0){
            swAction.isChecked = false
        }
    }

    // The presenter calls this with the detail of leaveId. An already processed request is never
    // shown for a decision; the user gets an info dialog routed to PersetujuanActivity on tab 1.
    override fun onSuccessDetailLeave(responDetailLeave: ResponDetailLeave) {
        if(responDetailLeave.dataDetailLeave!!.isProcessed!!){
            val mIntent = Intent(this@DetailPersetujuanIzinCutiActivity, PersetujuanActivity::class.java)
            mIntent.putExtra("tabMain",1)
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)

            var msg = ""
            // A single message is used as it is, and several are joined as bullets. For example,
            // ["A","B"] gives "&#8226; A<br/>&#8226; B<br/>", and an empty list gives "".
            if(responDetailLeave.messages!!.size == 1){
                msg = responDetailLeave.messages!![0]!!
            }else{
                responDetailLeave.messages!!.forEach {
                    msg += "&#8226; $it<br/>"
                }
            }

            showInfoNew(getString(R.string.leave_approv_processed),msg, isSuccess = true,hideHeader = false,hideImage = true,mIntent)
        }else{
            // A pending request: the content is revealed and filled from dataDetailLeave.
            findViewById<RelativeLayout>(R.id.mainLay).visibility = View.VISIBLE
            tvNumber.text = responDetailLeave.dataDetailLeave!!.permissionNumber
            findViewById<TextView>(R.id.tvTglSubmit).text = responDetailLeave.dataDetailLeave!!.permissionDateRequest.toString()
            val permissionStatus = responDetailLeave.dataDetailLeave!!.permissionStatus
            findViewById<TextView>(R.id.tvStatus).text = resources.getString(StatusInfoUtil.getStatusLabel(permissionStatus)!!)
            findViewById<TextView>(R.id.tvStatus).background = ContextCompat.getDrawable(this,StatusInfoUtil.getBackgroundStatusLabel(permissionStatus)!!)
            findViewById<TextView>(R.id.tvNamaPengaju).text = responDetailLeave.dataDetailLeave!!.employee!!.name
            findViewById<TextView>(R.id.tvUnitPengaju).text = responDetailLeave.dataDetailLeave!!.employee!!.unit
            findViewById<TextView>(R.id.tvAlasan).text = responDetailLeave.dataDetailLeave!!.permissionReason
            // The two checks run in order, so a non-empty dates list wins over dateRange and
            // forces per-date mode. With an empty dateRange and empty dates, isRange keeps its
            // previous value, which is true on the first response.
            if(responDetailLeave.dataDetailLeave!!.dateRange != ""){
                isRange = true
            }
            if(responDetailLeave.dataDetailLeave!!.dates!!.isNotEmpty()){
                isRange = false
            }
            if(isRange){
                findViewById<TextView>(R.id.tvTgl).text = responDetailLeave.dataDetailLeave!!.dateRange
                findViewById<TextView>(R.id.tvTgl).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rvTglCuti).visibility = View.GONE
                findViewById<RecyclerView>(R.id.rvTglCutiApprov).visibility = View.GONE
            }else{
                tglCutiDetailAdapter.updateList(responDetailLeave.dataDetailLeave!!.dates as MutableList<Dates>)
                findViewById<RecyclerView>(R.id.rvTglCuti).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rvTglCutiApprov).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvTgl).visibility = View.GONE
            }
            // Keeps the response's list itself, so later status edits change the objects the row
            // adapter also received through updateSwitch.
            datesApprov = responDetailLeave.dataDetailLeave!!.dates!!
            // updateSwitch is also called directly because the listener does not fire when the
            // switch was already checked. In per-date mode every date therefore starts as 3
            // (approve).
            swAction.isChecked = true
            updateSwitch()
            // Only a non-empty value containing "http" is loaded as a URL, with both Glide caches
            // turned off, so the photo is fetched again on each load.
            if(!responDetailLeave.dataDetailLeave!!.employee!!.photo.isNullOrEmpty() && responDetailLeave.dataDetailLeave!!.employee!!.photo!!.contains("http",ignoreCase = true)){
                Glide.with(this@DetailPersetujuanIzinCutiActivity)
                    .load(responDetailLeave.dataDetailLeave!!.employee!!.photo)
                    .placeholder(R.color.grey)
                    .error(R.color.grey)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(findViewById<ImageView>(R.id.ivKaryawanPengaju))
            }else {
                // Any value that is not a URL is matched as a code: "P" shows ic_default_female,
                // while "L", null, empty or anything else shows ic_default_male.
                when (responDetailLeave.dataDetailLeave!!.employee!!.photo) {
                    "L" -> {
                        findViewById<ImageView>(R.id.ivKaryawanPengaju).setImageResource(R.drawable.ic_default_male)
                    }
                    "P" -> {
                        findViewById<ImageView>(R.id.ivKaryawanPengaju).setImageResource(R.drawable.ic_default_female)
                    }
                    else -> {
                        findViewById<ImageView>(R.id.ivKaryawanPengaju).setImageResource(R.drawable.ic_default_male)
                    }
                }
            }
            statusInfoCutiApprovAdapter.updateList(responDetailLeave.dataDetailLeave!!.informationStatus as MutableList<InformationStatus>)
            // The attachment row appears only when the original file name is non-empty.
            if(responDetailLeave.dataDetailLeave!!.attachment!!.nameOri != ""){
                findViewById<LinearLayout>(R.id.lampiranLay).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvLampiran).text = responDetailLeave.dataDetailLeave!!.attachment!!.nameOri
                // The MIME type comes from the URL's extension. An image opens in fullImageDialog;
                // any other type, or an unknown one, stores urlDownload and goes through the
                // permission check before downloading.
                val msType = FileUtil.getMimeType(FileUtil.getExtensionType(responDetailLeave.dataDetailLeave!!.attachment!!.url!!)!!)
                if(msType != null) {
                    if(msType.contains("image")){
                        findViewById<TextView>(R.id.tvLampiran).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this,R.drawable.ic_photo_library),null,null,null)
                        tvLampiran.setSafeOnClickListener{
                            fullImageDialog(responDetailLeave.dataDetailLeave!!.attachment!!.url!!)
                        }
                    }else{
                        findViewById<TextView>(R.id.tvLampiran).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this,R.drawable.ic_file),null,null,null)
                        urlDownload = responDetailLeave.dataDetailLeave!!.attachment!!.url!!
                        tvLampiran.setSafeOnClickListener {
                            checkUserPermission()
                        }
                    }
                }else{
                    findViewById<TextView>(R.id.tvLampiran).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this,R.drawable.ic_file),null,null,null)
                    urlDownload = responDetailLeave.dataDetailLeave!!.attachment!!.url!!
                    tvLampiran.setSafeOnClickListener {
                        checkUserPermission()
                    }
                }
            }else{
                findViewById<LinearLayout>(R.id.lampiranLay).visibility = View.GONE
            }

        }
    }

    // A failed detail load never reveals the content. The info dialog gets an intent to
    // LeaveActivity with tabMain 1 and tabApprove 2.
    override fun onErrorDetailLeave(msg: String) {
       val mIntent = Intent(this@DetailPersetujuanIzinCutiActivity, LeaveActivity::class.java)
        mIntent.putExtra("tabMain",1)
        mIntent.putExtra("tabApprove",2)
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)


        showInfoNew(getString(R.string.leave_approv_processed),msg,isSuccess = false,hideHeader = false,hideImage = true,mIntent)
    }

    // Messages are joined the same way as in the processed-detail path. The result dialog then
    // carries an intent to LeaveActivity on the approval tabs.
    override fun onSuccessApprovalLeave(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass) {
        var msg = ""
        if(responWithoutSpecificDataClass.messages!!.size == 1){
            msg = responWithoutSpecificDataClass.messages!![0]!!
        }else{
            responWithoutSpecificDataClass.messages!!.forEach {
                msg += "&#8226; $it<br/>"
            }
        }
        val mIntent = Intent(this@DetailPersetujuanIzinCutiActivity, LeaveActivity::class.java)
        mIntent.putExtra("tabMain",1)
        mIntent.putExtra("tabApprove",2)
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)

        showInfoNew(getString(R.string.leave_approv_processed),msg, isSuccess = true,hideHeader = false,hideImage = true,mIntent)
    }

    // Unlike success, no intent is passed, so no navigation target is given and the failure is
    // only reported.
    override fun onErrorApprovalLeave(msg: String) {
        showInfoNew(getString(R.string.leave_approv_processed),msg, isSuccess = false,hideHeader = false,hideImage = true,null)
    }

    // The new token is stored with a "Bearer " prefix added to the returned value.
    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        showInfo("Token Updated",true,null)
        sessionManager!!.setToken("Bearer ${responseUpdateToken.dataUpdateToken!!.token!!}")
    }

    // A failed token refresh ends the session through clearSession.
    override fun onErrorUpdate(msg: String) {
        sessionManager!!.clearSession(this@DetailPersetujuanIzinCutiActivity)
    }

    override fun dismissLoading() {
        loading.dismiss()
    }

    override fun showLoading() {
        loading.show()
    }

    // A rejected token from any presenter opens the session dialog instead of retrying.
    override fun onUnAuthorize() {
        showUpdateToken(resources.getString(R.string.update_sesi))
    }

    // The detail and approval presenters are detached here. A response that arrives after this has
    // no view to deliver to.
    override fun onDestroy() {
        super.onDestroy()
        detailLeavePresenter.detachView()
        submitApprovalLeavePresenter.detachView()
    }

    // A dialog that cannot be dismissed. Its single button clears the session, and the message is
    // rendered as HTML.
    fun showUpdateToken(msg:String){
        val dialog: Dialog? = Dialog(this)
        dialog!!.setContentView(R.layout.dialog_update_token)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val ivToken = dialog.findViewById(R.id.ivKonfirmasi) as ImageView
        val tvMessage = dialog.findViewById(R.id.tvKonfirmasi) as TextView
        val btKembali = dialog.findViewById(R.id.btKembali) as Button

        ivToken.setImageResource(R.drawable.ic_alert_error)
        // From API 24 (N) the flags overload of fromHtml is used with legacy mode; older versions
        // only have the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvMessage.text = Html.fromHtml(msg,Html.FROM_HTML_MODE_LEGACY)
        }else{
            tvMessage.text = Html.fromHtml(msg)
        }

        btKembali.setSafeOnClickListener {
            sessionManager!!.clearSession(this@DetailPersetujuanIzinCutiActivity)
        }
        dialog.show()
    }
}
