/*
 * Lets the user pick a unit and a position to filter the directory, and stores the pick as four
 * session values for the screen that opened it. onCreate attaches the presenter and asks it for
 * both lists. The presenter calls back into the success and error methods, which fill parallel
 * name and id lists and set them as suggestions on the two AutoCompleteTextViews. Apply turns the
 * typed text into ids and writes all four values to the session, while reset clears them, and both
 * finish with RESULT_OK. The presenter is attached before loadData runs and detached in onDestroy.
 */
package com.valrito.lite.direktori

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.direktori.model.ResponsePosition
import com.valrito.lite.direktori.model.ResponseUnit
import com.valrito.lite.direktori.presenter.FilterDirectoryPresenter
import com.valrito.lite.direktori.view.FilterDirectoryView

class FilterDirectoryActivity : BaseActivity(), FilterDirectoryView  {

    private var filterDirectoryPresenter: FilterDirectoryPresenter? = null
    /**
     * Built in onCreate before the presenter is attached, so it already exists when the presenter
     * calls showLoading or dismissLoading.
     */
    private var loading: Dialog? = null
    private var unitId: String? = null
    private var unitName: String? = null
    private var positionId: String? = null
    private var positionName: String? = null
    /**
     * The four lists are two parallel pairs: the name and id at the same index belong to the same
     * entry, because both lists grow in the same loop of the matching success callback.
     */
    private var unitNameList: List<String> = ArrayList()
    private var unitIdList: List<String> = ArrayList()
    private var positionNameList: List<String> = ArrayList()
    private var positionIdList: List<String> = ArrayList()
    private var adapterUnit: ArrayAdapter<String>? = null
    private var adapterPosition: ArrayAdapter<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_directory)

        // The stored filter is cleared before it is read back, so the fields below start from the
        // cleared values and not from an earlier filter. It is then put back: only apply or reset
        // change it, so leaving by back keeps it.
        val storedFilter = arrayOf(sessionManager!!.unitId, sessionManager!!.unitName,
            sessionManager!!.positionId, sessionManager!!.positionName)
        sessionManager!!.clearUnitId()
        sessionManager!!.clearUnitName()
        sessionManager!!.clearPositionId()
        sessionManager!!.clearPositionName()

        unitId = sessionManager!!.unitId
        unitName = sessionManager!!.unitName
        positionId = sessionManager!!.positionId
        positionName = sessionManager!!.positionName
        sessionManager!!.unitId = storedFilter[0]
        sessionManager!!.unitName = storedFilter[1]
        sessionManager!!.positionId = storedFilter[2]
        sessionManager!!.positionName = storedFilter[3]

        val message = resources.getString(R.string.process)
        loading = getProgLoading(message, this@FilterDirectoryActivity)

        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        val tvToolbarTitle = findViewById<TextView>(R.id.tvToolbarTitle)
        tvToolbarTitle.text = getString(R.string.filter)

        // The presenter must exist and be attached before loadData, since its callbacks reach this
        // activity through the attached view.
        filterDirectoryPresenter = FilterDirectoryPresenter(apiService!!, subscribeOn!!, observeOn!!)
        filterDirectoryPresenter!!.attachView(this@FilterDirectoryActivity)

        loadData()

        val spinUnit = findViewById<Spinner>(R.id.spinUnit)
        spinUnit!!.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // The spinner position indexes both unit lists, so the chosen name and its id
                    // stay paired.
                    unitId = unitIdList!![position]
                    unitName = unitNameList!![position]
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

        val spinPosition = findViewById<Spinner>(R.id.spinPosition)
        spinPosition!!.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Same pairing as the unit spinner, applied to the position lists.
                    positionId = positionIdList!![position]
                    positionName = positionNameList!![position]
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

        val acUnit = findViewById<AutoCompleteTextView>(R.id.acUnit)
        acUnit!!.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                Log.d("KENALOG", "unit $position")
            }

        val acPosition = findViewById<AutoCompleteTextView>(R.id.acPosition)
        acPosition!!.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                Log.d("KENALOG", "position $position")
            }

        val btnApply = findViewById<Button>(R.id.btApply)
        btnApply!!.setSafeOnClickListener {

            // match the typed texts against the loaded names to pick their ids
            for (i in 0..(unitNameList!!.size -1)) {
                // Every matching index overwrites the previous match, so the last one wins: with
                // names [A, B, A] and typed text "A", the id at index 2 is kept. If nothing
                // matches, the value from the spinner or the start of onCreate stays. An empty
                // list gives the range 0..-1, so the loop body never runs.
                if (findViewById<AutoCompleteTextView>(R.id.acUnit).text.toString() == unitNameList!![i]) {
                    unitId = unitIdList!![i]
                    unitName = unitNameList!![i]
                }
            }

            for (i in 0..(positionNameList!!.size -1)) {
                if (findViewById<AutoCompleteTextView>(R.id.acPosition).text.toString() == positionNameList!![i]) {
                    positionId = positionIdList!![i]
                    positionName = positionNameList!![i]
                }
            }

            Log.d("KENALOG", "unit "+unitId+" "+unitName+" , position "+positionId+" "+positionName)

            // All four session values are written together, only after both lookups have finished.
            sessionManager!!.unitId = unitId!!
            sessionManager!!.unitName = unitName!!
            sessionManager!!.positionId = positionId!!
            sessionManager!!.positionName = positionName!!

            // RESULT_OK tells the caller the filter in the session may have changed.
            setResult(Activity.RESULT_OK)
            finish()

        }

        val btnReset = findViewById<Button>(R.id.btReset)
        btnReset!!.setSafeOnClickListener {
            // Reset clears the same four values that apply writes, then returns RESULT_OK just as
            // apply does.
            sessionManager!!.clearUnitId()
            sessionManager!!.clearUnitName()
            sessionManager!!.clearPositionId()
            sessionManager!!.clearPositionName()
            setResult(Activity.RESULT_OK)
            finish()
        }

    }

    override fun onUnAuthorize() {

    }

    private fun loadData() {
        // One token is used for both requests, and they are fired back to back, so their responses
        // can arrive in either order.
        val token: String = sessionManager!!.token!!
        filterDirectoryPresenter!!.getUnit(token)
        filterDirectoryPresenter!!.getPosition(token)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // elapsedRealtime is in milliseconds: a menu tap within defaultInterval of the previous
        // handled tap returns false and is ignored.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return false
        }
        lastTimeClicked = SystemClock.elapsedRealtime()

        when (item.itemId) {
            // The toolbar up arrow closes the screen without touching the session, so the stored
            // filter stays as it was.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSuccessUnit(responseUnit: ResponseUnit) {
        // Both buttons follow the most recent callback, so whichever of the two responses arrives
        // last decides whether they are enabled.
        findViewById<Button>(R.id.btApply).isEnabled = true
        findViewById<Button>(R.id.btReset).isEnabled = true

        for (i in responseUnit.dataUnit!!) {
            // plus returns a new list with the item appended, so each call to this method adds to
            // the entries already held. A repeated response would list the same units twice.
            unitNameList = unitNameList!!.plus(i!!.unit_name!!)
            unitIdList = unitIdList!!.plus(i!!.unit_id!!)
        }

        //create a new adapter for the unit suggestions
        adapterUnit = ArrayAdapter(this@FilterDirectoryActivity, R.layout.custom_spinner, R.id.tvSpin, unitNameList!!)
        findViewById<AutoCompleteTextView>(R.id.acUnit).setAdapter(adapterUnit)

    }

    override fun onErrorUnit(msg: String) {
        // If the unit list loads first and the position request then fails, this leaves both
        // buttons disabled even though units are available.
        findViewById<Button>(R.id.btApply).isEnabled = false
        findViewById<Button>(R.id.btReset).isEnabled = false
        showInfo(msg, false, null)
    }

    override fun onSuccessPosition(responsePosition: ResponsePosition) {
        findViewById<Button>(R.id.btApply).isEnabled = true
        findViewById<Button>(R.id.btReset).isEnabled = true

        for (i in responsePosition.dataPosition!!) {
            // Filled the same way as the unit lists, so repeated calls append here too.
            positionNameList = positionNameList!!.plus(i!!.position_name!!)
            positionIdList = positionIdList!!.plus(i!!.position_id!!)
        }

        //create a new adapter for the position suggestions
        adapterPosition = ArrayAdapter(this@FilterDirectoryActivity, R.layout.custom_spinner, R.id.tvSpin, positionNameList!!)
        // The suggestions come only from positionNameList, and apply maps the chosen text back to
        // an id through the same list.
        findViewById<AutoCompleteTextView>(R.id.acPosition).setAdapter(adapterPosition)

    }

    override fun onErrorPosition(msg: String) {
        findViewById<Button>(R.id.btApply).isEnabled = false
        findViewById<Button>(R.id.btReset).isEnabled = false
        showInfo(msg, false, null)
    }

    override fun dismissLoading() {
        // Non-null assertion relies on loading having been set in onCreate before any request
        // started.
        loading!!.dismiss()
    }

    override fun showLoading() {
        loading!!.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching stops the presenter from calling back into a destroyed activity when a
        // response arrives late.
        filterDirectoryPresenter!!.detachView()
    }

}
