/*
 * Hosts three approval lists (leave, shift exchange and overtime) as tabs in a ViewPager. The tab
 * to open first comes from the "tabApprove" intent extra. The fragments are created once as fields
 * and registered with the adapter in tab order, so the extra's index picks the matching page.
 */
package com.valrito.lite.persetujuan

import android.os.Bundle
import android.os.SystemClock
import android.view.MenuItem
import android.view.ViewGroup

import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.utils.ViewPagerAdapter
import kotlinx.android.synthetic.main.activity_persetujuan.*

class PersetujuanActivity : BaseActivity() {

    private var izinCutiFragment: IzinCutiFragment = IzinCutiFragment()
    private var tukarShiftFragment: TukarShiftFragment = TukarShiftFragment()
    private var lemburFragment: LemburFragment = LemburFragment()
    // Defaults to 0, the first registered tab, when the extra is missing.
    var tabAktif = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_persetujuan)

        tabAktif = intent.getIntExtra("tabApprove", 0)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        tvToolbarTitle.text = getString(R.string.approval)

        val adapter = ViewPagerAdapter(supportFragmentManager, 1)
        adapter.addFragments(izinCutiFragment, resources.getString(R.string.permission_and_leave))
        adapter.addFragments(tukarShiftFragment, resources.getString(R.string.exchange_shift))
        adapter.addFragments(lemburFragment, resources.getString(R.string.lembur))

        vpPersetujuan.adapter = adapter
        // With the limit equal to the page count, all three fragments stay alive, so switching
        // tabs does not rebuild their views and reload their lists.
        vpPersetujuan.offscreenPageLimit = adapter.count
        tlPersetujuan.setupWithViewPager(vpPersetujuan)

        // Add spacing to the right of each tab
        val tabCount = tlPersetujuan.tabCount
        for(i in 0 until tabCount){
            // The TabLayout's first child is the strip that holds one view per tab; each tab view
            // gets a 25-pixel right margin.
            tlPersetujuan.getChildAt(0).let {
                (it as ViewGroup).getChildAt(i).apply {
                    val layoutParams = this.layoutParams as ViewGroup.MarginLayoutParams
                    layoutParams.setMargins(0, 0, 25, 0)
                    this.requestLayout()
                }
            }
        }


        // Jumps without animation to the tab in PersetujuanFragment's order: 0 leave, 1 shift
        // exchange, 2 overtime.
        vpPersetujuan.setCurrentItem(tabAktif, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Taps that come within defaultInterval of the previous one return false without acting,
        // which stops a double tap from running the action twice.
        if(SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) return false
        lastTimeClicked = SystemClock.elapsedRealtime()
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        finish()
    }
}
