/*
 * Shows the news screen as a tab bar over a non-swipeable pager, with one page per content
 * category fetched from the server. After the view is created, a presenter is attached and asked
 * for the categories using the session token. Its success callback builds the pages and tabs, and
 * its error callback shows a message. An unauthorized response opens a blocking dialog whose
 * button clears the session, and the fragment also acts as the see-more target of the combined
 * content page by switching tabs for it.
 */
package com.valrito.lite.content

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentPagerAdapter
import com.valrito.lite.R
import com.valrito.lite.base.BaseFragment
import com.valrito.lite.content.model.ResponseContentCategory
import com.valrito.lite.content.presenter.ContentCategoryPresenter
import com.valrito.lite.content.view.ContentAllFragmentView
import com.valrito.lite.content.view.ContentCategoryView
import com.valrito.lite.global.model.ResponseUpdateToken
import com.valrito.lite.global.presenter.UpdateTokenPresenter
import com.valrito.lite.global.view.UpdateTokenView
import com.valrito.lite.utils.ViewPagerAdapter
import com.prineria.chato.sdk.utils.NoSwipePager
import com.google.android.material.tabs.TabLayout

class ContentFragment : BaseFragment(), ContentCategoryView, UpdateTokenView, ContentAllFragmentView {
    private var contentCategoryPresenter: ContentCategoryPresenter? = null
    private var rootView: View? = null
    /**
     * Pager position selected once the tabs are built; it is read only in
     * onSuccessContentCategory, so it must be set before the categories arrive.
     */
    var tabAktif: Int = 0
    private var updateTokenPresenter: UpdateTokenPresenter? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_news, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (requireActivity() as AppCompatActivity).setSupportActionBar(requireView().findViewById<View>(R.id.toolbar) as Toolbar)
        (requireActivity() as AppCompatActivity).supportActionBar?.setDisplayShowTitleEnabled(false)
        (requireView().findViewById<View>(R.id.toolbar) as Toolbar).setBackgroundColor(resources.getColor(R.color.colorPrimary))
        (requireView().findViewById<View>(R.id.tvToolbarTitle) as TextView).text = getString(R.string.news)
        (requireView().findViewById<View>(R.id.tvToolbarTitle) as TextView).setTextColor(resources.getColor(R.color.colorMonocrome10))
        // The presenter is created and attached here and detached in onDestroyView, giving each
        // view instance its own attach and detach pair.
        contentCategoryPresenter = ContentCategoryPresenter(apiService!!, subscribeOn!!, observeOn!!)
        contentCategoryPresenter!!.attachView(this)
        loadData()
    }

    override fun onDestroyView() {
        contentCategoryPresenter?.detachView()
        super.onDestroyView()
    }
    private fun loadData(){
        // Both !! throw if the session manager or its token is null, so a session must exist
        // before this screen loads.
        val token = sessionManager!!.token!!
        contentCategoryPresenter!!.contentCategory(token)
    }

    override fun onSuccessContentCategory(responseContentCategory: ResponseContentCategory) {
        Log.d("KENALOG","cat content "+responseContentCategory)
        // Pages go into this adapter in server order, and only the visible page is resumed. The
        // page limit set after the loop equals the page count, so every page stays created.
        val adapter =
            ViewPagerAdapter(
                childFragmentManager,
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
            )
        // Example: category ids 0, 1, 3, 5 give three tabs, a combined page for 0 and news pages
        // for 1 and 5, so tab positions stop matching category ids once an id is skipped.
        for (i in responseContentCategory.data!!.categories!!.indices) {
            val id = responseContentCategory.data!!.categories!![i]!!.categoryId!!
            val tabTitle = responseContentCategory.data!!.categories!![i]!!.category!!
            Log.d("KENALOG","id nya : "+id)
            // Categories 3 and 4 get no tab; category 0 shows the combined content tab
            if(id!=3 && id!=4) {
                if (id == 0) {
                    // Passing this lets the combined page call onSeeMore to jump to another tab.
                    adapter.addFragments(
                        ContentAllFragment(
                            id,
                            tabTitle,
                            this
                        ), tabTitle
                    )
                } else {
                    adapter.addFragments(ContentNewsFragment(id, tabTitle), tabTitle)
                }
            }
        }
        (rootView!!.findViewById(R.id.vpContent) as NoSwipePager).adapter = adapter
        (rootView!!.findViewById(R.id.vpContent) as NoSwipePager).offscreenPageLimit = adapter.count
        (rootView!!.findViewById(R.id.tlContent) as TabLayout).setupWithViewPager((rootView!!.findViewById(R.id.vpContent) as NoSwipePager))

        val tabs =
            (rootView!!.findViewById(R.id.tlContent) as TabLayout).getChildAt(0) as ViewGroup
        // Zeroes the margin of every tab view, reached as the children of the first child of
        // TabLayout; this depends on that internal layout of TabLayout.
        for (i in 0 until (rootView!!.findViewById(R.id.tlContent) as TabLayout).tabCount) {
            val newsMenu = tabs.getChildAt(i);
            val p = newsMenu.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(0, 0, 0, 0)
            newsMenu.requestLayout()
        }

        (rootView!!.findViewById(R.id.vpContent) as NoSwipePager).setCurrentItem(tabAktif, false)
    }

    override fun onErrorContentCategory(msg: String) {
        this.showInfo(msg, false)
    }
    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    /**
     * Stores the refreshed token with a "Bearer " prefix, the form loadData passes unchanged to
     * the presenter.
     */
    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        this.showInfo("Token Updated", true)
        val token = responseUpdateToken.dataUpdateToken!!.token!!
        sessionManager!!.token = "Bearer $token"
    }

    /**
     * A failed refresh clears the session rather than retrying.
     */
    override fun onErrorUpdate(msg: String) {
        sessionManager!!.clearSession(requireContext())
    }

    override fun onUnAuthorize() {
        this.showUpdateToken(getString(R.string.update_sesi))
    }
    /**
     * Builds a full-screen, non-cancelable dialog that ignores back presses and outside touches,
     * so its button, which clears the session, is the only way out.
     */
    fun showUpdateToken(msg: String) {
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.dialog_update_token)
        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(
                resources.getColor(
                    R.color.colorMonocrome60_80
                )
            )
        )
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )

        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val ivInfo: ImageView = dialog.findViewById(R.id.ivKonfirmasi) as ImageView
        val tvPopupInfo: TextView = dialog.findViewById(R.id.tvKonfirmasi) as TextView
        val btKembali: Button = dialog.findViewById(R.id.btKembali) as Button
        ivInfo.setImageResource(R.drawable.ic_alert_error)
        // The flags overload of Html.fromHtml exists from API 24, and older releases use the
        // single-argument one, so msg may carry HTML markup on both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvPopupInfo.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        } else {
            tvPopupInfo.text = Html.fromHtml(msg)
        }

        btKembali.setSafeOnClickListener {
            sessionManager!!.clearSession(requireContext())
        }
        dialog.show()
    }
    /**
     * position is a tab index, not a category id; an out-of-range position gives a null tab, and
     * nothing is selected.
     */
    override fun onSeeMore(position: Int) {
        (rootView!!.findViewById(R.id.tlContent) as TabLayout).getTabAt(position)?.select()
    }
}
