/*
 * Hosts the news screen: onCreate attaches a category presenter and requests categories with the
 * session token, and the answer becomes one pager tab per category. Category 0 gets an overview
 * page that calls back through onSeeMore to select a tab by index. Categories 3 and 4 get no tab,
 * and every other id gets a news list page. The presenter attached in onCreate is detached in
 * onDestroy.
 */
package com.valrito.lite.content

import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.MenuItem
import android.view.ViewGroup
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.content.presenter.ContentCategoryPresenter
import com.valrito.lite.content.view.ContentAllFragmentView
import com.valrito.lite.content.view.ContentCategoryView
import com.valrito.lite.content.model.ResponseContentCategory
import com.valrito.lite.utils.ViewPagerAdapter
import kotlinx.android.synthetic.main.activity_content.*

class ContentActivity : BaseActivity(), ContentCategoryView, ContentAllFragmentView {
    private var contentCategoryPresenter: ContentCategoryPresenter? = null

    // Page selected once the tabs are built; nothing here changes it from 0, so the first tab
    // opens.
    var tabAktif=0

    override fun showLoading() {

    }

    override fun dismissLoading() {

    }

    override fun onUnAuthorize() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowTitleEnabled(false)
        }
        tvToolbarTitle.text = "News"

        // apiService, subscribeOn and observeOn come from BaseActivity; if any of them is null
        // this throws before any request is sent.
        contentCategoryPresenter = ContentCategoryPresenter(apiService!!, subscribeOn!!, observeOn!!)
        contentCategoryPresenter!!.attachView(this)

        loadData()
    }


    private fun loadData() {
        contentCategoryPresenter!!.contentCategory(sessionManager!!.token!!)

    }

    override fun onSuccessContentCategory(responseContentCategory: ResponseContentCategory) {
        Log.d("KENALOG", "cat content $responseContentCategory")
        val pagerAdapter = ViewPagerAdapter(supportFragmentManager,1)
        // Each forced unwrap throws on a null data, category list, entry, id or name. Example: ids
        // 0, 1, 2, 3 in that order give three tabs (the overview page, then 1 and 2) at positions
        // 0, 1 and 2.
        for (i in 0 until responseContentCategory.data!!.categories!!.size) {
            val categoryId : Int = responseContentCategory.data!!.categories!![i]!!.categoryId!!
            val categoryName : String = responseContentCategory.data!!.categories!![i]!!.category!!
            Log.d("KENALOG", "id nya : $categoryId")

            // categories 3 and 4 get no tab
            when (categoryId) {
                3 -> {

                }
                4 -> {

                }
                0 -> {
                    //all
                    pagerAdapter.addFragments(
                        ContentAllFragment(
                            categoryId,categoryName,
                            this
                        ), categoryName
                    )
                }
                else -> {
                    //news
                    pagerAdapter.addFragments(ContentNewsFragment(categoryId,categoryName), categoryName)
                }
            }


        }
        vpContent.adapter = pagerAdapter

        // Retaining every page keeps each tab's fragment, and the content it loaded, alive while
        // the user swipes between tabs.
        vpContent.offscreenPageLimit = pagerAdapter.count

        tlContent.setupWithViewPager(vpContent)
        val tabs = tlContent.tabCount
        if (tabs > 0) {
            for (i in 0 until tabs) {
                // The tab layout's first child is the strip holding the tab views, so its child i
                // is the view of tab i. That view's margins are cleared before it is laid out
                // again.
                val viewGroup = tlContent.getChildAt(0) as ViewGroup
                val tab = viewGroup.getChildAt(i)
                val layoutParams = tab.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.setMargins(0,0,0,0)
                tab.requestLayout()
            }
        }

        vpContent.setCurrentItem(tabAktif,false)
    }

    override fun onErrorContentCategory(msg: String) {
        showInfo(msg, false, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        contentCategoryPresenter?.detachView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // A tap within defaultInterval of the last accepted one is dropped and reported as
        // unhandled; only accepted taps update lastTimeClicked.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return false
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSeeMore(position: Int) {
        // position is a tab index, not a category id; an index with no tab is ignored.
        val tab = tlContent.getTabAt(position)
        if (tab != null) {
            tab.select()
        }
    }
}
