/*
 * Runs a three-page onboarding pager with a circular progress bar and a language picker in a
 * bottom sheet. The Next button and swipes both feed the shared currentItem, and checkPage turns
 * that index into a progress value, a bar color and a pager position. Once the index passes the
 * last page, the first-run flag is cleared and the user is sent to LoginActivity. The saved
 * language is applied before the dialog is built, because the dialog marks the current choice from
 * lang. Picking a language stores it, applies it, and restarts this activity in a new task so the
 * screen is rebuilt in that locale.
 */
package com.valrito.lite.login

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.ViewPager
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.utils.ViewPagerAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.mikhaellopez.circularprogressbar.CircularProgressBar

class Welcome2Activity : BaseActivity() {

    /**
     * Page index shared by the Next button and the page listener; it can reach 3, one past the
     * last of the three pages, and only through Next.
     */
    var currentItem: Int = 0
    private lateinit var langDialog: BottomSheetDialog
    /**
     * Holds the saved language so initLanguageDialog can mark the selected option; any value other
     * than "en" is shown as Indonesian.
     */
    private var lang = "en"



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome2)

        langDialog = BottomSheetDialog(this)
        // Must run before initLanguageDialog, which reads lang to pick the flag and the checked
        // option.
        getLocaleFromSessionManager()
        initLanguageDialog()

        val viewPagerAdapter = ViewPagerAdapter(supportFragmentManager, 1)
        viewPagerAdapter.addFragments(Splash1Fragment(), "Splash1")
        viewPagerAdapter.addFragments(Splash2Fragment(), "Splash2")
        viewPagerAdapter.addFragments(Splash3Fragment(), "Splash3")
        findViewById<ViewPager>(R.id.vpSplash).adapter = viewPagerAdapter
        // Starting value for page 0, the same one the else branch of checkPage sets.
        findViewById<CircularProgressBar>(R.id.progressBar).progress = 25F

        initListener()
    }

    private fun getLocaleFromSessionManager() {
        // Both sessionManager and its language must be non-null here, or this throws while the
        // activity is being created.
        lang = sessionManager!!.language!!
        setLocale(this, lang)
    }

    private fun reloadApp() {
        val intent = Intent(this, Welcome2Activity::class.java)
        // CLEAR_TASK with NEW_TASK removes this instance and the rest of the task, so no finish()
        // call is needed and Back cannot return to the old-locale screen.
        intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    private fun initListener() {
        findViewById<CardView>(R.id.btnNext).setSafeOnClickListener {

            // For example, from page 2 this gives 3, which checkPage handles by leaving for
            // LoginActivity rather than moving the pager.
            currentItem += 1

            checkPage()
        }
        findViewById<RelativeLayout>(R.id.btnLanguage).setSafeOnClickListener {
            langDialog.show()
        }

        findViewById<ViewPager>(R.id.vpSplash).addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                // Keeps the index in step after a swipe, so a later Next press counts on from the
                // visible page.
                currentItem = position
                checkPage()
            }

        })
    }

    /**
     * Worked case: index 1 gives progress 50 in colorPrimaryDark, 2 gives 100 in colorPrimary, and
     * 0 falls to the else branch with 25. Setting the pager's page inside a branch can lead back
     * here through onPageSelected with the same index.
     */
    fun checkPage(){
        when(currentItem){
            1 -> {
                findViewById<CircularProgressBar>(R.id.progressBar).progressBarColor = resources.getColor(R.color.colorPrimaryDark)
                findViewById<CircularProgressBar>(R.id.progressBar).progress = 50F
                findViewById<ViewPager>(R.id.vpSplash).currentItem = currentItem
            }
            2 -> {
                findViewById<CircularProgressBar>(R.id.progressBar).progressBarColor = resources.getColor(R.color.colorPrimary)
                findViewById<CircularProgressBar>(R.id.progressBar).progress = 100F
                findViewById<ViewPager>(R.id.vpSplash).currentItem = currentItem
            }
            3 -> {
                findViewById<CircularProgressBar>(R.id.progressBar).progress = 100F
                // Clears the first-run flag before leaving, and finish() removes the onboarding
                // screen from the back stack.
                sessionManager!!.firstInit = false
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
                finish()
            }
            else -> {
                findViewById<CircularProgressBar>(R.id.progressBar).progressBarColor = resources.getColor(R.color.colorPrimaryDark)
                findViewById<CircularProgressBar>(R.id.progressBar).progress = 25F
                findViewById<ViewPager>(R.id.vpSplash).currentItem = currentItem
            }
        }
    }

    fun initLanguageDialog() {
        langDialog.setContentView(R.layout.fragment_bottom_sheet_language)
        // A non-null window is assumed; the translucent background and MATCH_PARENT layout make
        // the sheet's window fill the screen.
        langDialog.window!!.setBackgroundDrawable(
            ColorDrawable(resources.getColor(R.color.colorMonocrome50_60))
        )
        langDialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        langDialog.setCancelable(true)
        langDialog.setCanceledOnTouchOutside(true)

        // The dialog's view ids come from the worxspace module's R class
        val btEnglish = langDialog.findViewById<LinearLayout?>(com.prineria.worxspace.R.id.btEnglish)
        // These lookups may return null, and every later use is null-safe, so a missing view just
        // gets no styling or listener.
        val btIndonesian = langDialog.findViewById<LinearLayout?>(com.prineria.worxspace.R.id.btIndonesia)
        val ivEnglishCb = langDialog.findViewById<ImageView?>(com.prineria.worxspace.R.id.ivEngSelect)
        val ivIndonesianCb = langDialog.findViewById<ImageView?>(com.prineria.worxspace.R.id.ivIndoSelect)

        if (lang == "en") {
            findViewById<ImageView>(R.id.ivLangMain).setImageResource(R.drawable.ic_united_kingdom)
            btEnglish?.background = resources.getDrawable(R.drawable.bg_rounded_purple)
            btIndonesian?.background = resources.getDrawable(R.drawable.bg_rounded)
            ivEnglishCb?.setImageResource(R.drawable.ic_cb_on)
            ivIndonesianCb?.setImageResource(R.drawable.ic_cb_off)
        } else {
            findViewById<ImageView>(R.id.ivLangMain).setImageResource(R.drawable.ic_indonesia)
            btIndonesian?.background = resources.getDrawable(R.drawable.bg_rounded_purple)
            btEnglish?.background = resources.getDrawable(R.drawable.bg_rounded)
            ivEnglishCb?.setImageResource(R.drawable.ic_cb_off)
            ivIndonesianCb?.setImageResource(R.drawable.ic_cb_on)
        }

        // The language is saved first, so the restarted activity reads "en" back in
        // getLocaleFromSessionManager.
        btEnglish?.setSafeOnClickListener {
            sessionManager!!.language = "en"
            setLocale(this, "en")

            findViewById<ImageView>(R.id.ivLangMain)
                .setImageResource(R.drawable.ic_united_kingdom)
            it.background = resources.getDrawable(R.drawable.bg_rounded_purple)
            btIndonesian?.background = resources.getDrawable(R.drawable.bg_rounded)
            ivEnglishCb?.setImageResource(R.drawable.ic_cb_on)
            ivIndonesianCb?.setImageResource(R.drawable.ic_cb_off)

            langDialog.dismiss()

            reloadApp()
        }
        btIndonesian?.setSafeOnClickListener {
            // Stored as "in", the code java.util.Locale uses for Indonesian; onCreate treats it as
            // Indonesian because it is not "en".
            sessionManager!!.language = "in"
            setLocale(this, "in")

            findViewById<ImageView>(R.id.ivLangMain).setImageResource(R.drawable.ic_indonesia)
            it.background = resources.getDrawable(R.drawable.bg_rounded_purple)
            btEnglish?.background = resources.getDrawable(R.drawable.bg_rounded)
            ivEnglishCb?.setImageResource(R.drawable.ic_cb_off)
            ivIndonesianCb?.setImageResource(R.drawable.ic_cb_on)
            langDialog.dismiss()

            reloadApp()
        }
    }
}
