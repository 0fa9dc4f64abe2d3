/*
 * Shows an overtime request form where the user picks a date, a start time and an end time, and
 * types a reason. Each completed form can be added to a horizontal list of entries, then saved or
 * submitted together in one multipart request. onCreate sets up four presenters that share one API
 * service and one pair of schedulers. It then requests the profile, and the profile callback loads
 * an existing request only when an overtimeId extra was passed. The form fields and the list share
 * the activity's string fields, and checkValidInput and checkList recompute which buttons are
 * enabled after every change.
 */
package com.valrito.lite.lembur

import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass
import com.valrito.lite.global.model.ResponseUpdateToken
import com.valrito.lite.global.presenter.UpdateTokenPresenter
import com.valrito.lite.global.view.UpdateTokenView
import com.valrito.lite.lembur.adapter.LemburMultipleAdapter
import com.valrito.lite.lembur.model.LemburMultipleModel
import com.valrito.lite.lembur.presenter.EditOvertimePresenter
import com.valrito.lite.lembur.presenter.PostOvertimePresenter
import com.valrito.lite.lembur.presenter.ResponseEditOvertime
import com.valrito.lite.lembur.view.EditOvertimeView
import com.valrito.lite.lembur.view.PostOvertimeView
import com.valrito.lite.profile.model.ResponProfile
import com.valrito.lite.profile.presenter.ProfilePresenter
import com.valrito.lite.profile.view.ProfileView
import com.valrito.lite.utils.DateFormatUtil
import com.valrito.lite.utils.DatePickerFragment
import com.valrito.lite.utils.FileUtil
import com.valrito.lite.utils.LinePagerIndicatorDecoration
import com.valrito.lite.utils.TimePickerHelper
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_pengajuan_lembur.*
import okhttp3.RequestBody
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Besides the form, this class receives the date picker's result and the success and error
 * callbacks of the profile, edit-load, post and token presenters.
 */
class PengajuanLemburActivity : BaseActivity(), DatePickerFragment.DatePickerListener, EditOvertimeView, PostOvertimeView, ProfileView, UpdateTokenView {

    /**
     * The presenters are created and attached in onCreate and detached in onDestroy, so every `!!`
     * on them assumes onCreate has already run.
     */
    private var editOvertimePresenter: EditOvertimePresenter? = null
    /**
     * The presenters show and hide this dialog through showLoading and dismissLoading.
     */
    private var loading: Dialog? = null
    private var overtimePresenter: PostOvertimePresenter? = null
    private var profilePresenter: ProfilePresenter? = null
    private var updateTokenPresenter : UpdateTokenPresenter? = null
    private var lemburMultipleAdapter: LemburMultipleAdapter? = null
    lateinit var timePicker: TimePickerHelper
    /**
     * Holds the picked date as yyyy-MM-dd, the format onDateSelect receives and every
     * formatDisplay call here converts from; an empty value means no date is chosen yet.
     */
    var tglOvertime: String = ""
    /**
     * Display string in the form dd/MM/yyyy HH:mm:00; checkValidInput treats an empty value as not
     * chosen.
     */
    var waktuMulai: String = ""
    /**
     * Start time as HH:mm, which is what postOvertime sends for each entry.
     */
    var timeStart: String = ""
    /**
     * hourStart and minuteStart seed the end-time picker and decide whether the end time rolls
     * over to the next day.
     */
    var hourStart: Int = 0
    var minuteStart: Int = 0
    /**
     * Same form as waktuMulai, but its date may be one day after tglOvertime.
     */
    var waktuSelesai: String = ""
    var timeEnd: String = ""
    /**
     * Entries already added with btTambah; postOvertime sends them first, ahead of the current
     * form.
     */
    private var lemburMultipleList: MutableList<LemburMultipleModel> = ArrayList()
    /**
     * An empty value means a new request. A non-empty value loads that request after the profile
     * arrives and is sent as overtime_id.
     */
    private var overtimeId = ""
    private val cal = Calendar.getInstance()
    /**
     * Captured once when the activity is created and used as the start picker's initial time.
     */
    private var hour = cal[Calendar.HOUR_OF_DAY]
    private var minute = cal[Calendar.MINUTE]
    private var isEdit = false
    /**
     * Used only to serialize request parts for logging.
     */
    private val gson = Gson()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pengajuan_lembur)
        loading = getProgLoading(
            resources.getString(R.string.process),
            this,
        )

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        tvToolbarTitle.text = getString(R.string.pengajuan_lembur)

        // attachView must run before any request is made, so each presenter's callbacks reach this
        // activity.
        editOvertimePresenter = EditOvertimePresenter(
            getApiService()!!, getSubscribeOn()!!,
            getObserveOn()!!
        )
        editOvertimePresenter!!.attachView(this)

        profilePresenter = ProfilePresenter(
            getApiService()!!, getSubscribeOn()!!,
            getObserveOn()!!
        )
        profilePresenter!!.attachView(this)

        overtimePresenter = PostOvertimePresenter(
            getApiService()!!, getSubscribeOn()!!,
            getObserveOn()!!
        )
        overtimePresenter!!.attachView(this)

        updateTokenPresenter = UpdateTokenPresenter(
            getApiService()!!, getSubscribeOn()!!,
            getObserveOn()!!
        )
        updateTokenPresenter!!.attachView(this)

        // Tapping an entry in the list opens the delete confirmation for that position.
        lemburMultipleAdapter =  LemburMultipleAdapter { position: Int, lemburMultipleModel: LemburMultipleModel ->
            onLemburMultipleClick(position, lemburMultipleModel)
        }

        // Starts as a plain horizontal list; checkIndicator later adds paging and an indicator
        // once there is more than one item.
        rvMultipleLembur.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvMultipleLembur.adapter = lemburMultipleAdapter

        // Without the extra, overtimeId stays "" and the screen creates a new request.
        if (intent.getStringExtra("overtimeId") != null) {
            overtimeId = intent.getStringExtra("overtimeId")!!
        }

        // Only the profile is requested here; loading an existing request is chained from
        // onSuccessGetProfile.
        loadData()

        timePicker = TimePickerHelper(this, true, false)
        etKeterangan.setRawInputType(InputType.TYPE_CLASS_TEXT)
        etTanggalOvertime.setSafeOnClickListener {
            // The picker opens on the field's current date, parsed back from dd/MM/yyyy, or on
            // today's date when the field is empty.
            val millisDate: Long = if (etTanggalOvertime.text.toString() != "") {
                DateFormatUtil.stringToLong(
                    etTanggalOvertime.text.toString(),
                    "dd/MM/yyyy"
                )!!
            } else{
                System.currentTimeMillis()
            }
            // The "tanggalOvertime" string comes back as onDateSelect's type, which is how the
            // result is routed.
            val datePickerFragment = DatePickerFragment(
                "tanggalOvertime",
                millisDate,
                null,
                System.currentTimeMillis(),
                this
            )
            datePickerFragment.show(supportFragmentManager, datePickerFragment.tag)
        }

        etKeterangan.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Button state is recomputed on every keystroke in the reason field.
                checkValidInput()
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        etWaktuMulai.setSafeOnClickListener {
            // The start time needs a date first, because waktuMulai is built from tglOvertime.
            if (etTanggalOvertime.text.toString().isEmpty()) {
                showInfo(
                    resources.getString(R.string.pilih_tgl_dulu),
                    false,
                    null
                )
            } else {
                // Cleared before the picker opens, so a dialog closed without a pick leaves the
                // start empty.
                waktuMulai = ""
                timePicker.showDialog(
                    hour, minute,
                    object : TimePickerHelper.Callback {
                        override fun onTimeSelected(hourOfDay: Int, minuteOfDay: Int) {
                            // Zero-pads both parts, so hour 9 and minute 5 become "09:05".
                            val hour = if (hourOfDay < 10) { "0$hourOfDay" } else { hourOfDay.toString() }
                            val min = if (minuteOfDay < 10) { "0$minuteOfDay" } else { minuteOfDay.toString() }
                            Log.d("KENALOG", "mulai $hour:$min")
                            timeStart = "$hour:$min"
                            waktuMulai = DateFormatUtil.formatDisplay(tglOvertime, "yyyy-MM-dd", "dd/MM/yyyy") +
                                    " " + "$hour:$min:00"
                            hourStart = hourOfDay
                            minuteStart = minuteOfDay
                            etWaktuMulai.setText(waktuMulai)
                        }
                    }
                )
            }
            // Shows whatever waktuMulai holds when showDialog returns. The callback sets the text
            // itself once a time is picked.
            etWaktuMulai.setText(waktuMulai)
            checkValidInput()
        }

        etWaktuSelesai.setSafeOnClickListener {
            // The end time needs both a date and a start time, because the rollover check compares
            // against hourStart and minuteStart.
            if (etTanggalOvertime.text.toString().isEmpty()) {
                showInfo(
                    resources.getString(R.string.pilih_tgl_dulu),
                    false,
                    null
                )
            }else if(etWaktuMulai.text.toString().isEmpty()) {
                showInfo(
                    resources.getString(R.string.pilih_waktu_awal_dulu),
                    false,
                    null
                )
            } else {
                waktuSelesai = ""
                // The end picker opens at the chosen start time.
                timePicker.showDialog(
                    hourStart, minuteStart,
                    object : TimePickerHelper.Callback {
                        override fun onTimeSelected(hourOfDay: Int, minuteOfDay: Int) {
                            val hour = if (hourOfDay < 10) { "0$hourOfDay" } else { hourOfDay.toString() }
                            val min = if (minuteOfDay < 10) { "0$minuteOfDay" } else { minuteOfDay.toString() }
                            Log.d("KENALOG", "selesai $hour:$min")
                            timeEnd = "$hour:$min"

                            // An end time before the start time means the overtime ends on the next day
                            if (hourOfDay < hourStart || (hourOfDay == hourStart && minuteOfDay < minuteStart)){
                                // For example, start 22:00 and end 02:30 gives 2 < 22, so the end
                                // date becomes tglOvertime plus one day. Start 10:30 and end 10:15
                                // rolls over through the minute check. Equal times stay on the
                                // same day.
                                val inputPattern = "yyyy-MM-dd"
                                val date = tglOvertime

                                val inputFormatter = SimpleDateFormat(inputPattern)
                                val calendar = Calendar.getInstance()
                                calendar.time = inputFormatter.parse(date)
                                // Calendar.add carries across month and year ends, so the last day
                                // of a month becomes the first day of the next.
                                calendar.add(Calendar.DATE, 1)
                                val outputFormatter: SimpleDateFormat = SimpleDateFormat(inputPattern)
                                val nextDate: String = outputFormatter.format(calendar.time)

                                waktuSelesai = DateFormatUtil.formatDisplay(nextDate, "yyyy-MM-dd", "dd/MM/yyyy")+
                                        " " + "$hour:$min:00"
                            } else {
                                waktuSelesai = DateFormatUtil.formatDisplay(tglOvertime, "yyyy-MM-dd", "dd/MM/yyyy")+
                                        " " + "$hour:$min:00"
                            }
                            etWaktuSelesai.setText(waktuSelesai)
                        }
                    }
                )
            }
            // Same as for the start field: it shows the value at the moment showDialog returns and
            // refreshes the buttons.
            etWaktuSelesai.setText(waktuSelesai)
            checkValidInput()
        }

        btTambah.setSafeOnClickListener {
            tambahMultiple()
        }

        btSubmit.setSafeOnClickListener {
            // btSubmit posts with send_type 1 and btSimpan with send_type 0; the request is built
            // the same way otherwise.
            postOvertime(1)
        }

        btSimpan.setSafeOnClickListener {
            postOvertime(0)
        }

    }

    private fun loadData() {
        // Requires a logged-in session; a null token throws here.
        profilePresenter!!.getProfile(sessionManager!!.token!!)
    }

    /**
     * btTambah needs all three picked values and a non-blank reason. btSimpan and btSubmit also
     * need at least one list entry, and an incomplete form disables them even when the list has
     * entries.
     */
    private fun checkValidInput() {
        if (
            tglOvertime != "" &&
            waktuMulai != "" &&
            waktuSelesai != "" &&
            !etKeterangan.text.isNullOrBlank()
        ) {
            btTambah.isEnabled = true
            checkList()
        } else {
            btTambah.isEnabled = false
            btSimpan.isEnabled = false
            btSubmit.isEnabled = false
        }

    }

    /**
     * Enables or disables btSimpan and btSubmit from the list size alone, whatever the state of
     * the form.
     */
    private fun checkList() {
        Log.d("KENALOG", "size lembur ${lemburMultipleList.size}")
        if (lemburMultipleList.size > 0) {
            btSimpan.isEnabled = true
            btSubmit.isEnabled = true
        } else {
            btSimpan.isEnabled = false
            btSubmit.isEnabled = false
        }
    }

    /**
     * Copies the current form into a new entry in the constructor's order, then clears the form.
     * The last checkList call turns save and submit back on because the list is now non-empty.
     */
    private fun tambahMultiple() {
        lemburMultipleList.add(
            LemburMultipleModel(
                tglOvertime,
                waktuMulai,
                timeStart,
                waktuSelesai,
                timeEnd,
                etKeterangan.text.toString()
            )
        )
        lemburMultipleAdapter!!.updateList(lemburMultipleList)
        checkIndicator()

        resetView()
        checkList()
    }

    /**
     * timeStart, timeEnd, hourStart and minuteStart are not cleared; the next pick overwrites
     * them.
     */
    private fun resetView() {
        etTanggalOvertime.setText("")
        etWaktuMulai.setText("")
        etWaktuSelesai.setText("")
        etKeterangan.setText("")
        tglOvertime = ""
        waktuMulai = ""
        waktuSelesai = ""
        btTambah.isEnabled = false
        btSimpan.isEnabled = false
        btSubmit.isEnabled = false
    }

    /**
     * Builds four parallel lists where index i in each belongs to the same entry. List entries
     * come first, and the current form is appended last only when it is complete. For example, two
     * list entries plus a filled form give three parts in each list.
     */
    private fun postOvertime(sendType: Int) {
        val params = HashMap<String, RequestBody>()
        val dates = ArrayList<RequestBody>()
        val alasans = ArrayList<RequestBody>()
        val mulais = ArrayList<RequestBody>()
        val akhirs = ArrayList<RequestBody>()
        if (lemburMultipleList.size != 0) {
            Log.d("KENALOG", "huah")
            for (i in lemburMultipleList) {
                dates.add(FileUtil.createPartString(i.tglOvertime))
                alasans.add(FileUtil.createPartString(i.keterangan))
                mulais.add(FileUtil.createPartString(i.timeStart))
                akhirs.add(FileUtil.createPartString(i.timeEnd))
            }
            // This check uses isNotEmpty, so a reason made only of spaces counts as filled here,
            // unlike in checkValidInput.
            if (
                tglOvertime != "" &&
                waktuMulai != "" &&
                waktuSelesai != "" &&
                etKeterangan.text!!.isNotEmpty()
            ) {
                dates.add(FileUtil.createPartString(tglOvertime))
                alasans.add(FileUtil.createPartString(etKeterangan.text.toString()))
                mulais.add(FileUtil.createPartString(timeStart))
                akhirs.add(FileUtil.createPartString(timeEnd))
            }
        } else {
            // With an empty list, the form's values are sent as one entry without checking that
            // they are filled.
            Log.d("KENALOG", "huas")
            dates.add(FileUtil.createPartString(tglOvertime))
            alasans.add(FileUtil.createPartString(etKeterangan.text.toString()))
            mulais.add(FileUtil.createPartString(timeStart))
            akhirs.add(FileUtil.createPartString(timeEnd))
        }

        params["send_type"] = FileUtil.createPartString(sendType.toString())
        // overtime_id is always present, as an empty string for a new request.
        if(overtimeId != "") {
            params["overtime_id"] = FileUtil.createPartString(overtimeId)
        } else {
            params["overtime_id"] = FileUtil.createPartString("")
        }

        Log.d("KENALOG", "list? ${lemburMultipleList.size}")
        Log.d("KENALOG", "kok null $tglOvertime $timeStart $timeEnd ${etKeterangan.text}")
        Log.d("KENALOG", "data = ${gson.toJson(params)} " +
                "dates = ${gson.toJson(dates)} " +
                "alasan = ${gson.toJson(alasans)} " +
                "mulai = ${gson.toJson(mulais)} " +
                "akhir = ${gson.toJson(akhirs)}"
        )
        // The token is read at send time, so a token replaced by onSuccessUpdate is used from the
        // next request on.
        overtimePresenter!!.postOvertime(sessionManager!!.token!!, params, dates, alasans, mulais, akhirs)
    }

    private fun onLemburMultipleClick(
        position: Int,
        model: LemburMultipleModel
    ) {
        showAlertDelete(position)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflates the menu that holds the mHistory item handled below.
        menuInflater.inflate(R.menu.menu_history, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // A second tap within defaultInterval milliseconds of the last accepted one is ignored,
        // and false reports it as not handled.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return false
        }
        lastTimeClicked = SystemClock.elapsedRealtime()

        when (item.itemId){
            android.R.id.home ->{ finish() }
            // Opens the overtime history without closing this form.
            R.id.mHistory -> { startActivity(Intent(this, RiwayatLemburActivity::class.java)) }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDateSelect(type: String, date: String) {
        // Only the "tanggalOvertime" picker is handled, and it stores the date as yyyy-MM-dd while
        // showing dd/MM/yyyy.
        if (type == "tanggalOvertime") {
            tglOvertime = date
            etTanggalOvertime.setText(DateFormatUtil.formatDisplay(tglOvertime, "yyyy-MM-dd", "dd/MM/yyyy"))
        }
        checkValidInput()
        checkList()
    }

    /**
     * Loading an existing request waits for this success, so a profile error means the edit data
     * is never requested.
     */
    override fun onSuccessGetProfile(responProfile: ResponProfile) {
        tvNamaPegawai.text = responProfile.dataProfile!!.empName
        tvUnit.text = responProfile.dataProfile!!.empUnit
        if (overtimeId != "") {
            val params = HashMap<String, Any>()
            params["overtime_id"] = overtimeId
            editOvertimePresenter!!.getEditOvertime(sessionManager!!.token!!, params)
        }
    }

    override fun onErrorGetProfile(msg: String) {
        showInfo(
            msg,
            false,
            null
        )
    }

    override fun onSuccessPostOvertime(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass) {
        var msg = ""
        // A single message is shown as is. Several are joined as HTML bullets, so two messages A
        // and B become "&#8226; A<br/>&#8226; B<br/>".
        if (responWithoutSpecificDataClass.messages!!.size == 1) {
            msg = responWithoutSpecificDataClass.messages!![0]
        } else {
            for (i in responWithoutSpecificDataClass.messages!!) {
                msg += "&#8226; $i<br/>"
            }
        }

        // Clears the form fields; the list itself is not emptied here.
        resetView()

        // The fromSubmit flag goes with the history screen intent passed to showInfo.
        val intent = Intent(this, RiwayatLemburActivity::class.java)
        intent.putExtra("fromSubmit", true)
        showInfo(
            msg,
            true,
            intent
        )
    }

    override fun onErrorPostOvertime(msg: String) {
        showInfo(
            msg,
            false,
            null
        )
    }

    /**
     * The first returned entry fills the form. Each date arrives as dd MMMM yyyy and is converted
     * to yyyy-MM-dd, the format the rest of the screen expects. A null field, or an empty dates
     * list, throws.
     */
    override fun onSuccessGetEditOvertime(responseEditOvertime: ResponseEditOvertime) {
        isEdit = true
        val dates = responseEditOvertime.dataEditLeave!!.dates!!
        tglOvertime = DateFormatUtil.formatDisplay(dates[0].date!!, "dd MMMM yyyy", "yyyy-MM-dd")
        etTanggalOvertime.setText(DateFormatUtil.formatDisplay(tglOvertime, "yyyy-MM-dd", "dd/MM/yyyy"))
        // The start and end display strings both use the entry's own date, and no next-day
        // rollover is applied when loading.
        waktuMulai = etTanggalOvertime.text.toString() + " " + dates[0].timeStart!!
        // Strips the trailing seconds (":00") from the time
        timeStart = "${dates[0].timeStart!!}hack".substringBefore(":00hack")
        // For example, "08:30" gives hourStart 8 and minuteStart 30, and any part that does not
        // parse becomes 0.
        hourStart = timeStart.substringBefore(":").toIntOrNull() ?: 0
        minuteStart = timeStart.substringAfter(":").substringBefore(":").toIntOrNull() ?: 0
        etWaktuMulai.setText(waktuMulai)
        waktuSelesai = etTanggalOvertime.text.toString() + " " + dates[0].timeEnd!!
        // Strips the seconds the same way as for the start, so "17:45:00" becomes "17:45".
        timeEnd = "${dates[0].timeEnd!!}hack".substringBefore(":00hack")
        etWaktuSelesai.setText(waktuSelesai)
        etKeterangan.setText(dates[0].reason!!)

        // The first entry fills the form, the rest go into the list
        if (1 < dates.size) {
            // Each date is converted twice: from dd MMMM yyyy to yyyy-MM-dd for the entry's date,
            // then to dd/MM/yyyy for its display strings.
            for (i in 1 until dates.size) {
                val date = DateFormatUtil.formatDisplay(dates[i].date!!, "dd MMMM yyyy", "yyyy-MM-dd")
                val dateFormat = DateFormatUtil.formatDisplay(date, "yyyy-MM-dd", "dd/MM/yyyy")
                val startDateTime = dateFormat + " " + dates[i].timeStart!!
                val startTime = "${dates[i].timeStart!!}hack".substringBefore(":00hack")
                val endDateTime = dateFormat + " " + dates[i].timeEnd!!
                val endTime = "${dates[i].timeEnd!!}hack".substringBefore(":00hack")
                val keterangan = dates[i].reason!!
                lemburMultipleList.add(
                    LemburMultipleModel(
                        date,
                        startDateTime,
                        startTime,
                        endDateTime,
                        endTime,
                        keterangan
                    )
                )
            }
        }
        lemburMultipleAdapter!!.updateList(lemburMultipleList)
        checkIndicator()
        // A Handler built without arguments posts to this thread's looper, so after 1000 ms the
        // button state is recomputed on the main thread from the restored fields.
        Handler().postDelayed({
            checkValidInput()
            checkList()
        }, 1000)
    }

    override fun onErrorGetEditOvertime(msg: String) {
        showInfo(
            msg,
            false,
            null
        )
    }

    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        // The new token is stored with a "Bearer " prefix, the form the requests here send it in.
        showInfo("Token Updated", true, null)
        sessionManager!!.token =
            "Bearer " + responseUpdateToken.dataUpdateToken!!.token!!
    }

    override fun onErrorUpdate(msg: String) {
        // A failed refresh ends the session.
        sessionManager!!.clearSession(this@PengajuanLemburActivity)
    }

    override fun dismissLoading() {
        loading!!.dismiss()
    }

    override fun showLoading() {
        loading!!.show()
    }

    override fun onUnAuthorize() {
        val message = getString(R.string.update_sesi)
        // The dialog's only button clears the session, so an unauthorized response cannot be
        // dismissed back to the form.
        showUpdateToken(message)
    }

    override fun onDestroy() {
        super.onDestroy()
        profilePresenter!!.detachView()
        editOvertimePresenter!!.detachView()
        overtimePresenter!!.detachView()
        updateTokenPresenter!!.detachView()
    }

    fun checkIndicator() {
        // Snap helper and indicator are attached only once
        if(lemburMultipleAdapter!!.itemCount > 1 && rvMultipleLembur.onFlingListener == null) {
            val snapHelper = PagerSnapHelper()
            snapHelper.attachToRecyclerView(rvMultipleLembur)
            rvMultipleLembur.addItemDecoration(LinePagerIndicatorDecoration())
        }
    }

    fun showAlertDelete(position: Int) {
        // A full-screen dimmed dialog that cannot be cancelled, so only its two buttons close it.
        var dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_delete_overtime)
        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(
                resources.getColor(R.color.colorMonocrome60_80)
            )
        )
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val ivKonfirmasi = dialog.findViewById<ImageView>(R.id.ivKonfirmasi)
        val tvKonfirmasi = dialog.findViewById<TextView>(R.id.tvKonfirmasi)
        val btAksi  = dialog.findViewById<Button>(R.id.btAksi)
        val btKembali  = dialog.findViewById<Button>(R.id.btKembali)

        ivKonfirmasi.setImageResource(R.drawable.ic_alert_error)
        tvKonfirmasi.text = getString(R.string.confirm_delete_overtime)

        btAksi.setSafeOnClickListener {
            // Removes the entry at the position captured when the dialog was opened, then
            // recomputes the indicator and the save and submit buttons.
            lemburMultipleAdapter!!.removeLemburAt(position)
            checkIndicator()
            checkList()
            dialog.dismiss()
        }

        btKembali.setSafeOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    fun showUpdateToken(msg: String) {
        var dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_update_token)
        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(
                resources.getColor(R.color.colorMonocrome60_80)
            )
        )
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val ivKonfirmasi = dialog.findViewById<ImageView>(R.id.ivKonfirmasi)
        val tvKonfirmasi = dialog.findViewById<TextView>(R.id.tvKonfirmasi)
        val btKembali  = dialog.findViewById<Button>(R.id.btKembali)

        ivKonfirmasi.setImageResource(R.drawable.ic_alert_error)
        // The flag-taking fromHtml exists from API 24, and older versions use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvKonfirmasi.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        } else {
            tvKonfirmasi.text = Html.fromHtml(msg)
        }

        btKembali.setSafeOnClickListener {
            // Clears the session without dismissing the dialog; the dialog offers no other way
            // out.
            sessionManager!!.clearSession(this@PengajuanLemburActivity)
        }
        dialog.show()
    }
}
