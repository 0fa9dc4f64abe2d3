/*
 * Shows three onboarding pages in a pager linked to a worm dots indicator. Each Next press moves
 * one page past the one on screen. On the last page the button label changes, and one more press
 * clears the first-run flag and opens LoginActivity.
 */
package com.valrito.lite.login

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import androidx.viewpager.widget.ViewPager
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.utils.ViewPagerAdapter
import com.valrito.lite.utils.dotindicator.WormDotsIndicator

class WelcomeActivity : BaseActivity() {

    /**
     * Target page of the last Next press, taken from the pager's current page so swipes are counted.
     */
    var currentItem: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)

        val viewPagerAdapter = ViewPagerAdapter(supportFragmentManager, 1)
        viewPagerAdapter.addFragments(Splash1Fragment(), "Splash1")
        viewPagerAdapter.addFragments(Splash2Fragment(), "Splash2")
        viewPagerAdapter.addFragments(Splash3Fragment(), "Splash3")
        findViewById<ViewPager>(R.id.vpSplash).adapter = viewPagerAdapter
        // Linking the indicator to the pager keeps its dots in step with both swipes and Next
        // presses.
        findViewById<WormDotsIndicator>(R.id.indicatorSplash).setViewPager(findViewById(R.id.vpSplash))

        initListener()
    }

    private fun initListener() {
        findViewById<Button>(R.id.btnNext).setOnClickListener {

            Log.e("check","jiajsdijpasd"+currentItem)
            // Reading the pager's page instead of adding to the old value lets a swipe reset the
            // count; from page 2 this gives 3.
            currentItem = findViewById<ViewPager>(R.id.vpSplash).currentItem + 1
            if (currentItem == 3){
                sessionManager!!.firstInit = false
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
                finish()
            } else if (currentItem == 2){
                // The label changes only on this path, not when the last page is reached by
                // swiping.
                findViewById<Button>(R.id.btnNext).setText(getString(R.string.lets_start))
                findViewById<ViewPager>(R.id.vpSplash).currentItem = currentItem
            }
            else findViewById<ViewPager>(R.id.vpSplash).currentItem = currentItem
        }
    }
}
