/*
 * Hosts the about screen: a toolbar with a tinted back arrow and title, and a pager of three tabs
 * (company, BoD, policy) linked to a TabLayout. The policy fragment is kept in a field because the
 * search menu item reads its list and hands it to PolicySearchActivity. That item is shown only
 * while the third tab is selected. Each tab selection invalidates the options menu, so
 * onCreateOptionsMenu runs again and re-decides the item's visibility. Menu clicks pass through a
 * time-based debounce before the back or search action runs.
 */
package com.valrito.lite.about

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.SystemClock
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.prineria.chato.sdk.utils.NoSwipePager
import com.valrito.lite.utils.ViewPagerAdapter
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : BaseActivity() {
    // Start page for the pager. Nothing shown here changes it, so the screen opens on the first
    // tab.
    var tabAktif: Int = 0
    // Held so the search action can read the policy list from the same instance the pager
    // displays.
    lateinit var policyFrag: PolicyFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        toolbar.setBackgroundColor(resources.getColor(R.color.colorPrimary))

        // The !! relies on setDisplayHomeAsUpEnabled above having already given the toolbar a
        // navigation icon, so this must come after that call.
        val upArrow = toolbar.navigationIcon!!
        upArrow.setColorFilter(
            resources.getColor(R.color.colorMonocrome10),
            PorterDuff.Mode.SRC_ATOP
        )

        tvToolbarTitle.text = getString(R.string.about)
        tvToolbarTitle.setTextColor(resources.getColor(R.color.colorMonocrome10))

        val fragmentManager = supportFragmentManager
        val adapter = ViewPagerAdapter(fragmentManager, 1)
        policyFrag = PolicyFragment()
        adapter.apply {
            addFragments(AboutFragment(), resources.getString(R.string.company))
            addFragments(BoDFragment(), "BoD")
            addFragments(policyFrag, resources.getString(R.string.policy))
        }
        vpAbout.adapter = adapter
        // Using the page count (3) as the limit keeps every page created while the user swipes, so
        // no fragment is torn down when moving between tabs.
        vpAbout.offscreenPageLimit = adapter.count
        tlAbout.setupWithViewPager(vpAbout)

        // Remove the padding between tabs
        //------------------------------------------------------------------------------------------------
        val n = tlAbout.tabCount
        if (n > 0) {
            for (i in 0 until n) {
                // modify padding as a margin
                val vg = tlAbout.getChildAt(0) as ViewGroup
                val tabView = vg.getChildAt(i)
                val layoutParams = tabView.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.setMargins(0,0,0,0)
                tabView.requestLayout()
            }
        }
        //------------------------------------------------------------------------------------------------

        tlAbout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Rebuilds the menu so the search item's visibility follows the newly selected
                // tab.
                invalidateOptionsMenu()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })

        vpAbout.setCurrentItem(tabAktif, false)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)

        // Position 2 is the policy tab, the third fragment added. Every other position hides
        // search, so it is visible only there.
        if(tlAbout.selectedTabPosition != 2) menu!!.findItem(R.id.mSearch).isVisible = false

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Ignores clicks that arrive within defaultInterval of the previous accepted one. For
        // example, with a 1000 ms interval, a tap 300 ms after the last returns false and does
        // nothing. Only accepted clicks update lastTimeClicked.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return false
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        when(item.itemId) {
            android.R.id.home -> {
                finish()
            }
            R.id.mSearch -> {
                //open activity search
                val list = policyFrag.getListPolicy()
                val i =  Intent(this, PolicySearchActivity::class.java)
                i.putParcelableArrayListExtra("data", list)
                startActivity(i)
            }
        }

        return super.onOptionsItemSelected(item)
    }


}
