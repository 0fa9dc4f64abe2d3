/*
 * Shows HR menu tiles in a three-column grid and opens a matching screen when a tile is tapped. On
 * create and on pull-to-refresh, loadData asks HRPresenter for the menu. HRPresenter builds the
 * menu locally and calls back straight away: showLoading, then dismissLoading, then onSuccessMenu.
 * Both loading callbacks drive the swipe-refresh spinner.
 */
package com.valrito.lite.hr

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.cuti.PengajuanCutiActivity
import com.valrito.lite.home.adapter.MenuAdapter
import com.valrito.lite.home.model.DataMenu
import com.valrito.lite.home.model.ResponseMenu
import com.valrito.lite.jamkerjatim.JamKerjaTimActivity
import com.valrito.lite.lembur.PengajuanLemburActivity
import com.valrito.lite.persetujuan.PersetujuanActivity
import com.valrito.lite.slipgaji.SlipGajiActivity
import com.valrito.lite.tukarshift.PengajuanTukarShiftActivity
import com.valrito.lite.utils.GridSpacingItemDecoration
import kotlinx.android.synthetic.main.activity_hractivity.*

class HRActivity : BaseActivity(), HRView {

    private lateinit var menuAdapter: MenuAdapter
    private lateinit var hRPresenter: HRPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hractivity)

        setSupportActionBar(toolbar as Toolbar?)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        tvToolbarTitle.text = "HR"

        // attachView must run before loadData, because the presenter reaches this screen only
        // through getView(); each !! throws if BaseActivity supplies null.
        hRPresenter = HRPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        hRPresenter.attachView(this)

        menuAdapter = MenuAdapter { onMenuClick(it) }
        menuAdapter.also { nonNullAdapter ->
            rvHR.apply {
                layoutManager = GridLayoutManager(context, 3)
                adapter = nonNullAdapter
            }
        }

        // The span count 3 here must match the GridLayoutManager column count, or the spacing will
        // not line up with the columns.
        rvHR.addItemDecoration(GridSpacingItemDecoration(3, 10, true))

        loadData()

        swipeRefresh.setColorSchemeResources(R.color.colorPrimary)
        swipeRefresh.setOnRefreshListener {
            // addAll appends, so without this clear each refresh would add a second copy of the
            // six items.
            menuAdapter.clear()
            loadData()
        }

    }

    private fun loadData(){
        // The !! makes this throw when there is no session or token, even though HRPresenter never
        // reads the token.
        hRPresenter.getMenu(this, getSessionManager()!!.getToken()!!)
    }

    private fun onMenuClick(it: DataMenu) {
        // These ids must match the ones HRPresenter assigns; any other id is ignored.
        when(it.menuId){
            60 -> {
                startActivity(Intent(this, PengajuanCutiActivity::class.java))
            }
            70 -> {
                startActivity(Intent(this, PengajuanLemburActivity::class.java))
            }
            97 -> {
                startActivity(Intent(this, PersetujuanActivity::class.java))
            }
            80 -> {
                startActivity(Intent(this, PengajuanTukarShiftActivity::class.java))
            }
            98 -> {
                startActivity(Intent(this, SlipGajiActivity::class.java))
            }
            99 -> {
                startActivity(Intent(this, JamKerjaTimActivity::class.java))
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Debounce: with the last accepted click at 1000 ms and an interval of 500, a click at
        // 1300 gives 300 < 500 and is dropped.
        if (SystemClock.elapsedRealtime() - getLastTimeClicked()< getDefaultInterval()){
            return false
        }
        setLastTimeClicked(SystemClock.elapsedRealtime())

        when (item.itemId){
            android.R.id.home -> finish()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onSuccessMenu(responseMenu: ResponseMenu) {
        // A null list becomes empty and null entries are removed before adding.
        menuAdapter.addAll(responseMenu.dataMenu?.filterNotNull() ?: listOf())
    }

    override fun onErrorMenu(msg: String) {
        showInfo(msg, false, null)
    }

    override fun dismissLoading() {
        swipeRefresh.isRefreshing = false
    }

    override fun showLoading() {
        swipeRefresh.isRefreshing = true
    }

    // Left empty, so an unauthorized callback has no effect on this screen.
    override fun onUnAuthorize() {}
}
