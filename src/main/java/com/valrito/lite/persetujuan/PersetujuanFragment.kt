/*
 * Hosts an approval screen with three tabbed child pages for leave, shift exchange and overtime,
 * using a ViewPager linked to a TabLayout. onCreateView inflates the layout, onViewCreated
 * installs the toolbar as the action bar with a custom title, and onActivityCreated wires the
 * pager, the tabs and the starting page. tabAktif picks the starting page, so setTabAktif must be
 * called before onActivityCreated runs for it to take effect.
 */
package com.valrito.lite.persetujuan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.valrito.lite.R
import com.valrito.lite.base.BaseFragment
import com.valrito.lite.utils.ViewPagerAdapter
import com.google.android.material.tabs.TabLayout

/**
 * Needed because onActivityCreated and the FragmentPagerAdapter behavior constant are deprecated
 * APIs.
 */
@Suppress("DEPRECATION")
class PersetujuanFragment : BaseFragment() {
    private var rootView: View? = null
    /**
     * The child pages are created once with this fragment, so the same instances are handed to a
     * fresh adapter each time onActivityCreated runs.
     */
    private var izinCutiFragment: IzinCutiFragment = IzinCutiFragment()
    private var tukarShiftFragment: TukarShiftFragment = TukarShiftFragment()
    private var lemburFragment: LemburFragment = LemburFragment()

    /**
     * Index of the page shown first, 0 by default; it is read only once, in onActivityCreated.
     */
    private var tabAktif: Int = 0

    fun getTabAktif(): Int {
        return tabAktif
    }

    fun setTabAktif(tabAktif: Int) {
        this.tabAktif = tabAktif
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity).setSupportActionBar(this.view?.findViewById<Toolbar>(R.id.toolbar))
        //ActionBar & Title
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowTitleEnabled(false)
        // The !! throws if the layout has no tvToolbarTitle. The action bar's own title was hidden
        // at the previous step, so only this text shows.
        this.view?.findViewById<TextView>(R.id.tvToolbarTitle)!!.text = getString(R.string.approval)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_persetujuan, container, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val adapterVp = ViewPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        adapterVp.addFragments(izinCutiFragment, resources.getString(R.string.permission_and_leave))
        adapterVp.addFragments(tukarShiftFragment, resources.getString(R.string.exchange_shift))
        adapterVp.addFragments(lemburFragment, resources.getString(R.string.lembur))

        rootView!!.findViewById<ViewPager>(R.id.vpPersetujuan).adapter = adapterVp
        // Setting the limit to the page count, 3 here, keeps every page alive off screen, so
        // switching tabs does not rebuild them.
        rootView!!.findViewById<ViewPager>(R.id.vpPersetujuan).offscreenPageLimit = adapterVp.count

        rootView!!.findViewById<TabLayout>(R.id.tlPersetujuan).setupWithViewPager(rootView!!.findViewById<ViewPager>(R.id.vpPersetujuan))

        val tabCount = rootView!!.findViewById<TabLayout>(R.id.tlPersetujuan).tabCount

        if (tabCount > 0) {
            for (i in 0 until tabCount) {
                // The TabLayout's first child is the strip that holds one view per tab. Each tab
                // view gets a 25 pixel right margin to space the tabs apart.
                val vgTab = (rootView!!.findViewById<TabLayout>(R.id.tlPersetujuan).getChildAt(0) as ViewGroup).getChildAt(i)
                val llm = vgTab.layoutParams as ViewGroup.MarginLayoutParams
                llm.setMargins(0, 0, 25, 0)
                vgTab.requestLayout()
            }
        }

        // Jumps to the page without animation. ViewPager clamps an index outside 0 to 2 to the
        // nearest page.
        rootView!!.findViewById<ViewPager>(R.id.vpPersetujuan).setCurrentItem(getTabAktif(), false)

    }
}
