/*
 * Drives the screen for creating or editing one shift-exchange request, keeping the whole draft in
 * its mutable fields and sending it in one post. onCreate builds and attaches six presenters, then
 * loadData fetches the profile and, when a request id arrives in the intent, the stored request.
 * The radio group sets exchangeType, the date fields open DatePickerFragment, and onDateSelect
 * fetches the requester's shift for the date and the list of shifts that can be taken. Picking a
 * row calls onShiftClick, and checkValidInput enables the two send buttons only once dates, a
 * chosen shift and a reason are all present.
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
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass
import com.valrito.lite.global.model.ResponseUpdateToken
import com.valrito.lite.global.presenter.UpdateTokenPresenter
import com.valrito.lite.global.view.UpdateTokenView
import com.valrito.lite.profile.model.ResponProfile
import com.valrito.lite.profile.presenter.ProfilePresenter
import com.valrito.lite.profile.view.ProfileView
import com.valrito.lite.tukarshift.adapter.TglShiftAdapter
import com.valrito.lite.tukarshift.model.ResponEditExchangeShift
import com.valrito.lite.tukarshift.model.ResponShiftByDate
import com.valrito.lite.tukarshift.model.ResponShiftList
import com.valrito.lite.tukarshift.model.ShiftList
import com.valrito.lite.tukarshift.presenter.EditExchangeShiftPresenter
import com.valrito.lite.tukarshift.presenter.PostExchangeShiftPresenter
import com.valrito.lite.tukarshift.presenter.ShiftByDatePresenter
import com.valrito.lite.tukarshift.presenter.ShiftListPresenter
import com.valrito.lite.tukarshift.view.EditExchangeShiftView
import com.valrito.lite.tukarshift.view.PostExchangeShiftView
import com.valrito.lite.tukarshift.view.ShiftByDateView
import com.valrito.lite.tukarshift.view.ShiftListView
import com.valrito.lite.utils.DateFormatUtil
import com.valrito.lite.utils.DatePickerFragment
import kotlinx.android.synthetic.main.activity_pengajuan_tukar_shift.*
import java.util.HashMap

class PengajuanTukarShiftActivity : BaseActivity(),
    DatePickerFragment.DatePickerListener,
    TglShiftAdapter.ShiftListListener, ProfileView, ShiftListView, EditExchangeShiftView,
    PostExchangeShiftView, ShiftByDateView, UpdateTokenView {

    /**
     * Progress dialog that the presenters show and hide through showLoading and dismissLoading.
     */
    private lateinit var loading: Dialog
    private lateinit var profilePresenter: ProfilePresenter
    private lateinit var shiftListPresenter: ShiftListPresenter
    private lateinit var editExchangeShiftPresenter: EditExchangeShiftPresenter
    private lateinit var postExchangeShiftPresenter: PostExchangeShiftPresenter
    private lateinit var shiftByDatePresenter: ShiftByDatePresenter
    private lateinit var updateTokenPresenter: UpdateTokenPresenter
    private lateinit var tglShiftAdapter: TglShiftAdapter
    /**
     * Requester's shift id, taken from the shift-list response or from the loaded request, and
     * sent as shift_id.
     */
    private var shiftId: Int = 0
    /**
     * 1 while rbTglSama is checked and 2 while rbTglBeda is checked; it picks which requester card
     * onSuccessGetShiftByDate fills, and it is 0 until a radio button is checked.
     */
    private var exchangeType: Int = 0
    /**
     * Both dates hold the "yyyy-MM-dd" text passed to onDateSelect, or "" when unset;
     * checkValidInput treats "" as missing.
     */
    private var shiftDate: String = ""
    private var exchangeShiftDate: String = ""
    /**
     * 0 means no row is selected. Only a selected row in onShiftClick, or a loaded request with a
     * non-empty list, sets a non-zero value.
     */
    private var exchangeShiftId: Int = 0
    private var exchangeEmpId: Int = 0
    /**
     * True only while onSuccessGetEditExchangeShift fills the form, so the radio listener's
     * resetView call does not wipe the values being loaded.
     */
    private var isEdit = false
    /**
     * Backing list for tglShiftAdapter. Responses replace it with the server's list, and
     * onShiftClick edits it in place.
     */
    private var tglShiftList = mutableListOf<ShiftList>()
    /**
     * Id of the request being edited, or "" for a new request; it decides whether loadData fetches
     * a request and whether postExchangeShift sends shift_exchange_id.
     */
    private var shiftExchangeId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pengajuan_tukar_shift)

        loading = getProgLoading(
            resources.getString(R.string.process),
            this
        )

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        tvToolbarTitle.text = getString(R.string.exchange_shift)

        profilePresenter = ProfilePresenter(apiService!!, subscribeOn!!, observeOn!!)
        profilePresenter.attachView(this)

        shiftListPresenter = ShiftListPresenter(apiService!!, subscribeOn!!, observeOn!!)
        shiftListPresenter.attachView(this)

        editExchangeShiftPresenter = EditExchangeShiftPresenter(apiService!!, subscribeOn!!, observeOn!!)
        editExchangeShiftPresenter.attachView(this)

        postExchangeShiftPresenter = PostExchangeShiftPresenter(apiService!!, subscribeOn!!, observeOn!!)
        postExchangeShiftPresenter.attachView(this)

        shiftByDatePresenter = ShiftByDatePresenter(apiService!!, subscribeOn!!, observeOn!!)
        shiftByDatePresenter.attachView(this)

        updateTokenPresenter = UpdateTokenPresenter(apiService!!, subscribeOn!!, observeOn!!)
        updateTokenPresenter.attachView(this)

        // The extra is only copied when present, so a plain launch keeps "" and opens an empty
        // form.
        if (intent.getStringExtra("shiftExchangeId") != null) {
            shiftExchangeId = intent.getStringExtra("shiftExchangeId")!!
        }

        loadData()

        etAlasan.setRawInputType(InputType.TYPE_CLASS_TEXT)
        // Each switch between the two modes shows the matching date block and then resets the
        // form. Dates, the chosen shift and the reason do not carry over from one mode to the
        // other.
        rgTgl.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                rbTglBeda.id -> {
                    chooseTglLay.visibility = View.VISIBLE
                    tglBedaLay.visibility = View.VISIBLE
                    tglSamaLay.visibility = View.GONE
                    exchangeType = 2
                }
                rbTglSama.id -> {
                    chooseTglLay.visibility = View.VISIBLE
                    tglSamaLay.visibility = View.VISIBLE
                    tglBedaLay.visibility = View.GONE
                    exchangeType = 1
                }
            }
            resetView()
        }

        // The initial value is today when the field is empty, otherwise the shown date parsed back
        // with the same "dd MMMM yyyy" pattern that onDateSelect writes. The call asserts the
        // parse result is non-null.
        etShiftAwalBeda.setSafeOnClickListener {
            val datePicker = DatePickerFragment(
                "awalBeda", if (etShiftAwalBeda.text.toString() == "")
                    System.currentTimeMillis() else DateFormatUtil.stringToLong(
                    etShiftAwalBeda.text.toString(),
                    "dd MMMM yyyy"
                )!!, System.currentTimeMillis(), null, this
            )
            datePicker.show(supportFragmentManager, datePicker.tag)
        }

        // The exchange date needs a start date first. It opens on the current exchange date if one
        // is set, otherwise on the start date, and it passes the parsed start date as the third
        // argument.
        etTukarShiftBeda.setSafeOnClickListener {
            if (etShiftAwalBeda.text.toString().isEmpty()) {
                showInfo(resources.getString(R.string.fill_start_date_first), false, null)
            } else {
                val datePicker = DatePickerFragment(
                    "tukarBeda", if (etTukarShiftBeda.text.toString() == "")
                        DateFormatUtil.stringToLong(
                            etShiftAwalBeda.text.toString(),
                            "dd MMMM yyyy"
                        )!! else DateFormatUtil.stringToLong(
                        etTukarShiftBeda.text.toString(),
                        "dd MMMM yyyy"
                    )!!, DateFormatUtil.stringToLong(
                        etShiftAwalBeda.text.toString(),
                        "dd MMMM yyyy"
                    ), null, this
                )
                datePicker.show(supportFragmentManager, datePicker.tag)
            }
        }

        etTukarShiftSama.setSafeOnClickListener {
            val datePicker = DatePickerFragment(
                "tukarSama", if (etTukarShiftSama.text.toString() == "")
                    System.currentTimeMillis() else DateFormatUtil.stringToLong(
                    etTukarShiftSama.text.toString(),
                    "dd MMMM yyyy"
                )!!, System.currentTimeMillis(), null, this
            )
            datePicker.show(supportFragmentManager, datePicker.tag)
        }

        // The adapter calls back into onShiftClick, so this activity is passed as its listener.
        tglShiftAdapter = TglShiftAdapter(this)
        rvTglShift.apply {
            this.layoutManager =
                LinearLayoutManager(
                    this.context,
                    LinearLayoutManager.VERTICAL,
                    false
                )
            this.adapter = tglShiftAdapter
        }

        // Every edit of the reason re-runs checkValidInput, so clearing the text disables both
        // buttons right away.
        etAlasan.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) = Unit

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                checkValidInput()
            }
        })

        // Both buttons send the same draft and differ only in send_type: 1 for btSubmit and 2 for
        // btSimpan.
        btSubmit.setSafeOnClickListener {
            postExchangeShift(1)
        }

        btSimpan.setSafeOnClickListener {
            postExchangeShift(2)
        }
    }

    /**
     * The profile is always fetched. The stored request is fetched only when editing, and its
     * success callback fills the form.
     */
    private fun loadData() {
        profilePresenter.getProfile(sessionManager!!.token!!)
        if (shiftExchangeId != "") {
            val param = HashMap<String, Any>()
            param["shift_exchange_id"] = shiftExchangeId
            editExchangeShiftPresenter.getEditExchangeShift(sessionManager!!.token!!, param)
        }
    }

    /**
     * Sends the current field values as they stand. Unset values go as "" or 0; the buttons that
     * call this stay disabled until checkValidInput has seen all of them set.
     */
    private fun postExchangeShift(sendType: Int) {
        val param = HashMap<String, Any>()
        param["shift_id"] = shiftId
        param["exchange_type"] = exchangeType
        param["reason"] = etAlasan.text.toString()
        param["shift_date"] = shiftDate
        param["exchange_shift_date"] = exchangeShiftDate
        param["exchange_shift_id"] = exchangeShiftId
        param["exchange_emp_id"] = exchangeEmpId
        param["send_type"] = sendType
        if (shiftExchangeId != "") param["shift_exchange_id"] = shiftExchangeId
        postExchangeShiftPresenter.postExchangeShift(sessionManager!!.token!!, param)
    }

    /**
     * Clears every user-entered value, the candidate list, the requester cards and the buttons. It
     * leaves shiftId and exchangeType alone, and it does nothing while isEdit is true.
     */
    private fun resetView() {
        if (!isEdit) {
            etShiftAwalBeda.setText("")
            etTukarShiftBeda.setText("")
            etTukarShiftSama.setText("")

            etAlasan.setText("")
            shiftDate = ""
            exchangeShiftDate = ""
            exchangeShiftId = 0
            exchangeEmpId = 0

            tglShiftList.clear()

            etAlasan.clearFocus()

            infoLay.visibility = View.GONE
            rvTglShift.visibility = View.GONE

            shiftPengajuLaySama.visibility = View.GONE
            shiftPengajuLayBeda.visibility = View.GONE

            btSimpan.isEnabled = false
            btSubmit.isEnabled = false
        }
    }

    /**
     * All five conditions must hold. For example, after both dates are picked but before a row is
     * chosen, exchangeShiftId is still 0, so both buttons stay disabled even with a reason typed.
     */
    private fun checkValidInput() {
        if (exchangeShiftId != 0 && exchangeEmpId != 0 &&
            shiftDate != "" && exchangeShiftDate != "" && etAlasan.text.toString().isNotEmpty()
        ) {
            btSimpan.isEnabled = true
            btSubmit.isEnabled = true
        } else {
            btSimpan.isEnabled = false
            btSubmit.isEnabled = false
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_history, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Debounces menu taps: a tap that comes within defaultInterval of the previous accepted
        // one returns false and does nothing.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return false
        }

        lastTimeClicked = SystemClock.elapsedRealtime()
        when (item.itemId) {
            android.R.id.home -> finish()

            R.id.mHistory -> {
                val intent = Intent(this, RiwayatTukarShiftActivity::class.java)
                startActivity(intent)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Receives the tag given to DatePickerFragment and the picked date as "yyyy-MM-dd". Each
     * branch clears whatever the new date invalidates, and the method ends with checkValidInput.
     */
    override fun onDateSelect(type: String, date: String) {
        val paramShift = HashMap<String, Any>()
        val paramDate = HashMap<String, Any>()
        when (type) {
            "tukarSama" -> {
                shiftDate = date
                exchangeShiftDate = date
                exchangeShiftId = 0
                exchangeEmpId = 0
                etTukarShiftSama.setText(
                    DateFormatUtil.formatDisplay(
                        date, "yyyy-MM-dd",
                        "dd MMMM yyyy"
                    )
                )

                tglShiftList.clear()
                infoLay.visibility = View.GONE
                rvTglShift.visibility = View.GONE

                paramDate["date"] = shiftDate
                shiftByDatePresenter.shiftByDate(sessionManager!!.token!!, paramDate)

                paramShift["exchange_type"] = exchangeType
                paramShift["shift_date"] = shiftDate
                paramShift["exchange_date"] = exchangeShiftDate
                shiftListPresenter.getShiftList(sessionManager!!.token!!, paramShift)
            }
            "tukarBeda" -> {
                exchangeShiftDate = date
                exchangeShiftId = 0
                exchangeEmpId = 0
                etTukarShiftBeda.setText(
                    DateFormatUtil.formatDisplay(
                        exchangeShiftDate,
                        "yyyy-MM-dd",
                        "dd MMMM yyyy"
                    )
                )

                if (shiftDate != "") {
                    paramShift["exchange_type"] = exchangeType
                    paramShift["shift_date"] = shiftDate
                    paramShift["exchange_date"] = exchangeShiftDate
                    shiftListPresenter.getShiftList(sessionManager!!.token!!, paramShift)
                }
            }
            "awalBeda" -> {
                shiftDate = date
                etShiftAwalBeda.setText(
                    DateFormatUtil.formatDisplay(
                        shiftDate,
                        "yyyy-MM-dd",
                        "dd MMMM yyyy"
                    )
                )

                paramDate["date"] = shiftDate
                shiftByDatePresenter.shiftByDate(sessionManager!!.token!!, paramDate)

                if (exchangeShiftDate != "") {
                    exchangeShiftDate = ""
                    exchangeShiftId = 0
                    exchangeEmpId = 0
                    etTukarShiftBeda.setText("")

                    tglShiftList.clear()
                    infoLay.visibility = View.GONE
                    rvTglShift.visibility = View.GONE
                }
            }
        }
        checkValidInput()
    }

    /**
     * Writes the clicked item back at its position and deselects every other row, so at most one
     * row is selected. For example, with three rows and row 1 clicked as selected, rows 0 and 2
     * become unselected and row 1's shiftId and empId become the exchange target; clicking it off
     * sets both back to 0.
     */
    override fun onShiftClick(shiftList: ShiftList, position: Int) {
        tglShiftList[position] = shiftList
        val size = tglShiftList.size
        for (i in 0 until size) {
            if (i != position) tglShiftList[i].isSelect = false
        }
        tglShiftAdapter.updateList(tglShiftList)
        if (shiftList.isSelect!!) {
            exchangeShiftId = shiftList.shiftId!!
            exchangeEmpId = shiftList.empId!!
        } else {
            exchangeShiftId = 0
            exchangeEmpId = 0
        }

        checkValidInput()
    }

    override fun onSuccessGetProfile(responProfile: ResponProfile) {
        val dataProfile = responProfile.dataProfile!!
        tvNamaPegawai.text = dataProfile.empName
        tvUnit.text = dataProfile.empUnit

        tvNamaPengajuSama.text = dataProfile.empName
        tvNamaPengajuBeda.text = dataProfile.empName
    }

    override fun onErrorGetProfile(msg: String) {

    }

    /**
     * Replaces the candidate list with the server's list and also stores the requester's shift id
     * from the same response. An empty list shows the info panel with the server messages instead
     * of the rows.
     */
    override fun onSuccessGetShiftList(responShiftList: ResponShiftList) {
        val dataShiftList = responShiftList.dataShiftList!!
        shiftId = dataShiftList.shiftIdRequestor!!
        tglShiftList = dataShiftList.shiftList as MutableList<ShiftList>
        tglShiftAdapter.updateList(tglShiftList)

        if (tglShiftAdapter.list.isNotEmpty()) {
            infoLay.visibility = View.GONE
            rvTglShift.visibility = View.VISIBLE
        } else {
            infoLay.visibility = View.VISIBLE
            rvTglShift.visibility = View.GONE

            // One message is shown as is; otherwise each is followed by a newline, so ["a","b"]
            // gives "a\nb\n", and an empty message list gives "".
            var stringMessage = ""
            if (responShiftList.messages!!.size == 1) {
                stringMessage = responShiftList.messages!![0]!!
            } else {
                for (message in responShiftList.messages!!) {
                    stringMessage += message + "\n"
                }
            }

            tvInfo.text = stringMessage
        }
    }

    /**
     * On failure the list area is replaced by the error text; the previous list and selection
     * fields are not cleared here.
     */
    override fun onErrorGetShiftList(msg: String) {
        infoLay.visibility = View.VISIBLE
        rvTglShift.visibility = View.GONE

        tvInfo.text = msg
    }

    override fun onSuccessPostExchangeShift(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass) {
        var stringMessage = ""
        // Several messages are joined as HTML bullets, so ["a","b"] becomes "&#8226; a<br/>&#8226;
        // b<br/>".
        if (responWithoutSpecificDataClass.messages!!.size == 1) {
            stringMessage = responWithoutSpecificDataClass.messages!![0]!!
        } else {
            for (message in responWithoutSpecificDataClass.messages!!) {
                stringMessage += "&#8226; $message<br/>"
            }
        }

        // The form is cleared before the success dialog opens. The dialog is given an Intent for
        // the history screen.
        resetView()
        showInfo(stringMessage, true, Intent(this, RiwayatTukarShiftActivity::class.java))
    }

    override fun onErrorPostExchangeShift(msg: String) {
        showInfo(msg, false, null)
    }

    /**
     * Fills the whole draft from the stored request. Setting a radio button fires the rgTgl
     * listener, which sets exchangeType again and calls resetView, so isEdit stays true until the
     * end to keep resetView from erasing what is loaded here.
     */
    override fun onSuccessGetEditExchangeShift(responEditExchangeShift: ResponEditExchangeShift) {
        isEdit = true
        val dataEditExchangeShift = responEditExchangeShift.dataEditExchangeShift!!
        shiftId = dataEditExchangeShift.shiftId!!
        exchangeType = dataEditExchangeShift.exchangeType!!
        shiftDate = dataEditExchangeShift.shiftDate!!
        exchangeShiftDate = dataEditExchangeShift.exchangeShiftDate!!
        tglShiftList = dataEditExchangeShift.editShiftList as MutableList<ShiftList>

        // The exchange target ids are taken only when the request comes with candidate rows; with
        // an empty list they stay 0 and the buttons stay disabled.
        if (tglShiftList.isNotEmpty()) {
            exchangeShiftId = dataEditExchangeShift.exchangeShiftId!!
            exchangeEmpId = dataEditExchangeShift.exchangeEmpId!!
        }

        if (exchangeType == 1) {
            rbTglSama.isChecked = true
            etTukarShiftSama.setText(
                DateFormatUtil.formatDisplay(
                    shiftDate, "yyyy-MM-dd",
                    "dd MMMM yyyy"
                )
            )

            tvNameShiftPengajuSama.text = dataEditExchangeShift.shiftName!!
            tvTimeInShiftPengajuSama.text = dataEditExchangeShift.shiftStart!!
            tvTimeOutShiftPengajuSama.text = dataEditExchangeShift.shiftEnd!!
            shiftPengajuLaySama.visibility = View.VISIBLE
        } else if (exchangeType == 2) {
            rbTglBeda.isChecked = true
            etShiftAwalBeda.setText(
                DateFormatUtil.formatDisplay(
                    shiftDate, "yyyy-MM-dd",
                    "dd MMMM yyyy"
                )
            )
            etTukarShiftBeda.setText(
                DateFormatUtil.formatDisplay(
                    exchangeShiftDate, "yyyy-MM-dd",
                    "dd MMMM yyyy"
                )
            )

            tvNameShiftPengajuBeda.text = dataEditExchangeShift.shiftName!!
            tvTimeInShiftPengajuBeda.text = dataEditExchangeShift.shiftStart!!
            tvTimeOutShiftPengajuBeda.text = dataEditExchangeShift.shiftEnd!!
            shiftPengajuLayBeda.visibility = View.VISIBLE
        }

        // Marks the row whose empId and shiftId both match the stored target, so the saved choice
        // shows as selected. No row is marked when none matches.
        for (shift: ShiftList in tglShiftList) {
            if (shift.empId == exchangeEmpId && shift.shiftId == exchangeShiftId) {
                shift.isSelect = true
            }
        }
        tglShiftAdapter.updateList(tglShiftList)

        // Setting the reason also triggers the TextWatcher; checkValidInput then runs once more
        // with every field loaded.
        etAlasan.setText(dataEditExchangeShift.reason)
        checkValidInput()

        if (tglShiftAdapter.list.isNotEmpty()) rvTglShift.visibility = View.VISIBLE
        isEdit = false
    }

    override fun onErrorGetEditExchangeShift(msg: String) {
        showInfo(msg, false, null)
    }

    /**
     * Fills the requester's shift card for the current mode. With exchangeType 0 neither card is
     * touched.
     */
    override fun onSuccessGetShiftByDate(responShiftByDate: ResponShiftByDate) {
        val dataShiftByDate = responShiftByDate.dataShiftByDate
        if (exchangeType == 1) {
            tvNameShiftPengajuSama.text = dataShiftByDate!!.shiftName!!
            tvTimeInShiftPengajuSama.text = dataShiftByDate.shiftStart!!
            tvTimeOutShiftPengajuSama.text = dataShiftByDate.shiftEnd!!
            shiftPengajuLaySama.visibility = View.VISIBLE
        } else if (exchangeType == 2) {
            tvNameShiftPengajuBeda.text = dataShiftByDate!!.shiftName!!
            tvTimeInShiftPengajuBeda.text = dataShiftByDate.shiftStart!!
            tvTimeOutShiftPengajuBeda.text = dataShiftByDate.shiftEnd!!
            shiftPengajuLayBeda.visibility = View.VISIBLE
        }
    }

    /**
     * On failure both requester cards are hidden, whatever the mode.
     */
    override fun onErrorGetShiftByDate(msg: String) {
        shiftPengajuLaySama.visibility = View.GONE
        shiftPengajuLayBeda.visibility = View.GONE
    }

    /**
     * Stores the new token with the "Bearer " prefix that later calls read back through
     * sessionManager.token.
     */
    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        showInfo("Token Updated", true, null)
        val dataUpdateToken = responseUpdateToken.dataUpdateToken!!
        val token = dataUpdateToken.token!!
        sessionManager!!.token = "Bearer $token"
    }

    /**
     * A failed token update clears the session.
     */
    override fun onErrorUpdate(msg: String) {
        sessionManager!!.clearSession(this)
    }

    override fun dismissLoading() {
        loading.dismiss()
    }

    override fun showLoading() {
        loading.show()
    }

    /**
     * An unauthorized response from any attached presenter opens the blocking session dialog.
     */
    override fun onUnAuthorize() {
        showUpdateToken(getString(R.string.update_sesi))
    }

    /**
     * Detaches every presenter attached in onCreate, one detachView per attachView.
     */
    override fun onDestroy() {
        super.onDestroy()
        profilePresenter.detachView()
        shiftListPresenter.detachView()
        editExchangeShiftPresenter.detachView()
        postExchangeShiftPresenter.detachView()
        shiftByDatePresenter.detachView()
        updateTokenPresenter.detachView()
    }

    /**
     * Builds a full-screen dialog that cannot be cancelled by back or outside taps, so its button
     * is the only way out, and that button clears the session.
     */
    fun showUpdateToken(msg: String) {
        val dialogFragment = Dialog(this)
        dialogFragment.setContentView(R.layout.dialog_update_token)

        val window = dialogFragment.window!!
        window.setBackgroundDrawable(ColorDrawable(getResources().getColor(R.color.colorMonocrome60_80)))
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        dialogFragment.setCancelable(false)
        dialogFragment.setCanceledOnTouchOutside(false)

        val ivKonfirmasi = dialogFragment.findViewById<ImageView>(R.id.ivKonfirmasi)
        val tvKonfirmasi = dialogFragment.findViewById<TextView>(R.id.tvKonfirmasi)
        val btKembali = dialogFragment.findViewById<Button>(R.id.btKembali)

        ivKonfirmasi.setImageResource(R.drawable.ic_alert_error)

        // From Android N the two-argument fromHtml with FROM_HTML_MODE_LEGACY is used; older
        // versions only have the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvKonfirmasi.setText(Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY))
        } else {
            tvKonfirmasi.setText(Html.fromHtml(msg))
        }

        btKembali.setSafeOnClickListener {
            sessionManager!!.clearSession(this)
        }

        dialogFragment.show()
    }

}
