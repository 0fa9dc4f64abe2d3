/*
 * Builds a directory screen with two pager pages, each a DirectoryFragment given this activity's
 * DirectoryViewModel, one with "dept" and one with "post". onCreate sets up the toolbar, pager and
 * tabs, then observes the view model's initClick stream and keeps the latest sort key in value.
 * The sort menu item opens a bottom sheet style dialog whose checked radio button is posted back
 * through viewModel.postClick as "default", "AZ" or "ZA".
 */
package com.valrito.lite.direktori

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.SystemClock
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioGroup
import androidx.fragment.app.FragmentPagerAdapter
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.direktori.viewmodel.DirectoryViewModel
import com.valrito.lite.utils.ViewPagerAdapter
import kotlinx.android.synthetic.main.activity_new_directory.*

class NewDirectoryActivity : BaseActivity() {

    // One instance is handed to both fragments, so a sort posted here reaches the same view model
    // they hold.
    val viewModel: DirectoryViewModel = DirectoryViewModel()
    private var value = "default"

    var tabAktif : Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_directory)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        tvToolbarTitle.text = getString(R.string.directory)

        viewModel.initClick().observe(this, {
            // A null emission falls back to "default", so value is never null.
            value = it ?: "default"
        })

        val adapter = ViewPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)

        adapter.addFragments(DirectoryFragment(viewModel, "dept"), "Sort by Dept")
        adapter.addFragments(DirectoryFragment(viewModel, "post"), "Sort by Position")
        vpDirectory.adapter = adapter
        // A limit equal to the page count keeps both pages alive while switching tabs.
        vpDirectory.setOffscreenPageLimit(adapter.count)
        tlDirectory.setupWithViewPager(vpDirectory)

        // Remove the margins around each tab
        var childs: Int = tlDirectory.tabCount
        if (childs > 0) {
            var p = 0
            do {
                // Child 0 of the TabLayout holds the tab views; p runs from 0 to tabCount - 1, so
                // with 2 tabs it visits indices 0 and 1.
                val vg = tlDirectory.getChildAt(0) as ViewGroup
                val tabsChild = vg.getChildAt(p)
                run {
                    val tabLayoutParams =
                        tabsChild?.layoutParams as ViewGroup.MarginLayoutParams
                    tabLayoutParams.setMargins(0, 0, 0, 0)
                    tabsChild.requestLayout()
                }
            } while (++p < childs)
        }

        // tabAktif starts at 0, so the first page opens with no scroll animation.
        vpDirectory.setCurrentItem(tabAktif, false)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_new_directory, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val actualtime = SystemClock.elapsedRealtime()
        // A tap arriving less than defaultInterval after the last accepted one returns false
        // without finishing or opening the dialog.
        if (actualtime - lastTimeClicked < defaultInterval) {
            return false
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.mSort -> showSortDialog()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showSortDialog() {
        val dialog = Dialog(this).apply {
            setContentView(R.layout.dialog_filter_directory)
            window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
            window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window!!.setGravity(Gravity.BOTTOM)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
        }

        val cancelButton: ImageView = dialog.findViewById(R.id.ivCancel)
        val btSubmit: Button = dialog.findViewById(com.prineria.worxspace.R.id.btSubmit)
        val radioGroup: RadioGroup = dialog.findViewById(R.id.rgSort)

        // The flag is set to false and then back to true within the same callback, so every non -1
        // checkedId is stored.
        val suspectedCheckedChange = arrayOf(true)

        // Starts at 0, which matches no radio id, so submitting before any choice posts nothing
        // and only dismisses.
        var mCheckedId = 0

        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId != -1 && suspectedCheckedChange[0]) {
                suspectedCheckedChange[0] = false
                mCheckedId = checkedId
            }
            suspectedCheckedChange[0] = true
        }

        setSafeOnClickListener(cancelButton) {
            dialog.dismiss()
        }

        setSafeOnClickListener(btSubmit) {
            // An id other than the three listed posts nothing, but the dialog is still dismissed.
            when (mCheckedId) {
                R.id.rbDefault -> viewModel.postClick("default")
                R.id.rbAZ -> viewModel.postClick("AZ")
                R.id.rbZA -> viewModel.postClick("ZA")
            }
            dialog.dismiss()
        }
        dialog.show()
    }
}
