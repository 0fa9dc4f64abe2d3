/*
 * Lists employees' leave entries for either today or the coming period, as picked by the intent's
 * type extra, and opens a detail screen when an entry is tapped. onCreate reads the extras, styles
 * the toolbar, attaches the presenter, requests leave with the session token and builds the
 * adapter. The presenter then drives showLoading and dismissLoading and reports through
 * onSuccessLeave or onErrorLeave, which fill the adapter and switch between the list and the empty
 * layout.
 */
package com.valrito.lite.cuti

import android.app.Dialog
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.SystemClock
import android.view.MenuItem
import android.view.View.GONE
import android.view.View.VISIBLE
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.cuti.adapter.CutiJalanAdapter
import com.valrito.lite.cuti.model.ResponseLeave
import com.valrito.lite.cuti.presenter.MyCutiPresenter
import com.valrito.lite.cuti.view.MyCutiView
import kotlinx.android.synthetic.main.activity_cuti_jalan.*

class CutiJalanActivity : BaseActivity(), MyCutiView {

    var title = ""
    private var myCutiPresenter: MyCutiPresenter? = null
    // Picks the response list to show: 1 adds list_today and 2 adds list_soon; any other value
    // adds nothing, so the empty layout appears.
    var type = 0
    private var cutiJalanAdapter: CutiJalanAdapter? = null
    // Progress dialog that the presenter shows and dismisses around the request.
    private var loading: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cuti_jalan)
        // The title extra is required; if it is absent, the !! throws here.
        title = intent.getStringExtra("title")!!
        type = intent.getIntExtra("type", 0)

        // initial vars
        loading = getProgLoading(resources.getString(R.string.process), this)

        setSupportActionBar(toolbar)
        if (supportActionBar != null)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // toolbar icon color change
        toolbar.setBackgroundColor(resources.getColor(R.color.transparant))
        val upArrow = toolbar.navigationIcon
        upArrow!!.setColorFilter(
            resources.getColor(R.color.colorMonocrome100),
            PorterDuff.Mode.SRC_ATOP
        )
        tvToolbarTitle.text = title
        tvToolbarTitle.setTextColor(resources.getColor(R.color.colorMonocrome100))

        // The view is attached before myLeave so that the request's callbacks have a view to
        // reach; a missing token throws.
        myCutiPresenter = MyCutiPresenter(apiService!!, subscribeOn!!, observeOn!!)
        myCutiPresenter!!.attachView(this)
        myCutiPresenter!!.myLeave(sessionManager!!.token!!)

        // The tapped entry's permission_id is passed to DetailCutiActivity, and a null id throws.
        cutiJalanAdapter = CutiJalanAdapter {
            val intent = Intent(this, DetailCutiActivity::class.java)
            intent.putExtra("permissionId", it.permission_id!!)
            startActivity(intent)
        }

        rvCutiJalan.adapter = cutiJalanAdapter
    }

    override fun onUnAuthorize() {

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // A tap within defaultInterval of the previous one returns false without finishing, so
        // repeated presses are ignored.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) return false
        lastTimeClicked = SystemClock.elapsedRealtime()

        if (item.itemId == android.R.id.home) finish()

        return super.onOptionsItemSelected(item)
    }

    override fun onSuccessLeave(responseLeave: ResponseLeave) {
        when (type) {
            // Null entries and a missing list become an empty list before addAll, but data itself
            // must be non-null.
            2 -> cutiJalanAdapter!!.addAll(responseLeave.data!!.list_soon?.filterNotNull().orEmpty())
            1 -> cutiJalanAdapter!!.addAll(responseLeave.data!!.list_today?.filterNotNull().orEmpty())
        }

        // Visibility follows the adapter's whole list, not only this response, because addAll
        // appends to it.
        if (cutiJalanAdapter!!.list.size > 0) {
            rvCutiJalan.visibility = VISIBLE
            emptyLay.visibility = GONE
        } else {
            rvCutiJalan.visibility = GONE
            emptyLay.visibility = VISIBLE
            tvEmpty.text = getString(R.string.no_karyawan_cuti)
        }
    }

    override fun onErrorLeave(msg: String) {
        showInfo(msg, false, null)
        // On error, entries already listed stay visible; only an empty adapter shows the empty
        // message.
        if (cutiJalanAdapter!!.list.size > 0) {
            rvCutiJalan.visibility = VISIBLE
            emptyLay.visibility = GONE
        } else {
            rvCutiJalan.visibility = GONE
            emptyLay.visibility = VISIBLE
            tvEmpty.text = getString(R.string.no_karyawan_cuti)
        }
    }

    override fun dismissLoading() {
        loading!!.dismiss()
    }

    override fun showLoading() {
        loading!!.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        myCutiPresenter!!.detachView()
    }
}
