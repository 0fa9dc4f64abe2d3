/*
 * Hosts the leave screens as three tabs in a pager that cannot be swiped: submissions, employees
 * on leave and approval. onCreate styles the toolbar, builds the pager adapter and links it to the
 * tab layout. It then opens the tab named by the intent. The options menu closes the screen or
 * starts the add and history activities, and it ignores taps that come too soon after the previous
 * one.
 */
package com.valrito.lite.cuti

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.SystemClock
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentPagerAdapter

import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.persetujuan.IzinCutiFragment
import com.prineria.chato.sdk.utils.NoSwipePager
import com.valrito.lite.utils.ViewPagerAdapter
import com.google.android.material.tabs.TabLayout

class LeaveActivity : BaseActivity() {

    private var izinCutiFragment = IzinCutiFragment()

    var tabAktif = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leave)

        // Index of the tab to open first; it is 0 (submissions) when the extra is absent and 2 for
        // approval.
        tabAktif = intent.getIntExtra("tabApprove", 0)

        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(resources.getColor(R.color.transparant))

        // navigationIcon is only present after setDisplayHomeAsUpEnabled(true) above, so this
        // order matters, and the !! throws without it.
        findViewById<Toolbar>(R.id.toolbar).navigationIcon!!.setColorFilter(
            resources.getColor(R.color.colorMonocrome100),
            PorterDuff.Mode.SRC_ATOP
        )

        findViewById<TextView>(R.id.tvToolbarTitle).text = "Leave"
        findViewById<TextView>(R.id.tvToolbarTitle).setTextColor(resources.getColor(R.color.colorMonocrome100))

        val adapter = ViewPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        adapter.addFragments(PengajuanFragment(), getString(R.string.pengajuan))
        adapter.addFragments(KaryawanCutiFragment(), getString(R.string.karyawan_cuti))
        adapter.addFragments(izinCutiFragment, getString(R.string.approval))

        findViewById<NoSwipePager>(R.id.vpLeave).adapter = adapter
        // Set equal to the page count (3) so every fragment stays created while switching tabs,
        // while the adapter behavior resumes only the current one.
        findViewById<NoSwipePager>(R.id.vpLeave).offscreenPageLimit = adapter.count
        findViewById<TabLayout>(R.id.tlLeave).setupWithViewPager(findViewById(R.id.vpLeave))

        for (i in 0 until findViewById<TabLayout>(R.id.tlLeave).tabCount) {
            // The tab layout's first child is the strip that holds the tab views, and each tab
            // gets a 25-pixel right margin.
            val tab = (findViewById<TabLayout>(R.id.tlLeave).getChildAt(0) as ViewGroup).getChildAt(i)
            val p = tab.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(0, 0, 25, 0)
            tab.requestLayout()
        }

        // false jumps straight to the tab without a scroll animation.
        findViewById<NoSwipePager>(R.id.vpLeave).setCurrentItem(tabAktif, false)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_leave, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Debounce based on the base activity's lastTimeClicked and defaultInterval; a tap inside
        // the interval returns false and is dropped.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return false
        }
        lastTimeClicked = SystemClock.elapsedRealtime()

        when (item.itemId) {
            android.R.id.home -> { finish() }
            R.id.mAdd -> { startActivity(Intent(this, PengajuanCutiActivity::class.java)) }
            R.id.mHistory -> { startActivity(Intent(this, RiwayatCutiActivity::class.java)) }
        }

        return super.onOptionsItemSelected(item)
    }
}
