/*
 * One overview page of the news screen. After the host activity is created, it attaches a content
 * presenter and requests content for this page's category. It then splits the answer by content
 * category id into an announcement carousel (1) and a news list (2), dropping any other id. Taps
 * on a news row or an announcement open the detail screen, and the two see-more links ask the
 * listener to switch tabs.
 */
package com.valrito.lite.content

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.base.BaseFragment
import com.valrito.lite.content.adapter.ContentNewsAdapter
import com.valrito.lite.content.model.Contents
import com.valrito.lite.content.model.ResponseContent
import com.valrito.lite.content.presenter.ContentPresenter
import com.valrito.lite.content.view.ContentAllFragmentView
import com.valrito.lite.content.view.ContentView
import com.valrito.lite.utils.ViewPagerAdapter
import kotlinx.android.synthetic.main.fragment_news_all.view.*
import kotlin.math.ceil

/**
 * The pages built in code pass the category and listener through a constructor, so the lint
 * check on fragment constructors is suppressed.
 */
@SuppressLint("ValidFragment")
class ContentAllFragment() :
    BaseFragment(),
    PengumumanItemFragment.ItemView,
    ContentView{
    /**
     * Used when pages are built in code: the category goes into the arguments bundle but the
     * listener only into the field, so a re-created page gets its listener in onAttach instead.
     */
    constructor(categoryId:Int, category:String, listener:ContentAllFragmentView) : this() {
        arguments = bundleOf("categoryId" to categoryId, "category" to category)
        this.listener = listener
    }

    // In the arguments, so that a page the system re-creates (rotation, a restored process)
    // has them too.
    private val categoryId get() = requireArguments().getInt("categoryId")
    private val category get() = requireArguments().getString("category")!!
    lateinit var listener:ContentAllFragmentView

    /**
     * The listener is taken from the parent fragment if there is one, else from the host activity;
     * a host that does not implement ContentAllFragmentView makes the cast throw.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Re-created by the system (rotation, a restored process), the page answers to its host.
        if (!::listener.isInitialized) listener = (parentFragment ?: context) as ContentAllFragmentView
    }

    private var contentPresenter: ContentPresenter? = null

    private var rootView: View? = null
    private var contentNewsAdapter : ContentNewsAdapter? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_news_all, container, false)

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        contentPresenter = ContentPresenter(apiService!!, subscribeOn!!, observeOn!!)
        contentPresenter!!.attachView(this)

        // A tapped news row opens the detail screen with the item's content id, and its category
        // as the title.
        contentNewsAdapter = ContentNewsAdapter{data ->
            startActivity(Intent(context, ContentDetailActivity::class.java)
                .putExtra("contentId",data.contentId)
                .putExtra("title",data.contentCategory))
        }

        with(rootView!!.rvContentBerita){
            val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            this.layoutManager = layoutManager
            this.adapter = contentNewsAdapter
        }


        // The first 10 items of this page's category are requested, from offset 0; no further
        // pages are requested here.
        val param = HashMap<String, Any>()
        param["offset"] = 0
        param["limit"] = 10
        param["category_id"] = categoryId

        contentPresenter!!.getContent(sessionManager!!.token!!, param)

        // Fixed positions 1 and 2 are passed; in ContentActivity these are tab indexes, so which
        // tab opens depends on the order of the categories it received.
        setSafeOnClickListener(rootView!!.tvLainnyaPengumuman) {
            listener.onSeeMore(1)
        }

        setSafeOnClickListener(rootView!!.tvLainnyaNews) {
            listener.onSeeMore(2)
        }
    }



    override fun onSuccessContent(responseContent: ResponseContent) {
        // A null data or contents list throws here; an empty list hides both sections and shows
        // both empty messages.
        if (responseContent.data!!.contents!!.isNotEmpty()) {
            rootView!!.vpContentPengumuman.visibility=View.VISIBLE
            rootView!!.rvContentBerita.visibility=View.VISIBLE


            val dataPengumuman = ArrayList<Contents>()
            val ListNews = ArrayList<Contents>()
            // Each item is checked against both ids, so an item with any other contentCategoryId
            // lands in neither list; a null item throws at the first check.
            for (item in responseContent.data!!.contents!!) {
                    if (item!!.contentCategoryId==1){
                        dataPengumuman.add(item)
                    }

                    if (item.contentCategoryId==2){
                        ListNews.add(item)
                    }

            }

            Log.d("KENALOG","cek berita $ListNews")

            // The empty check reads the adapter's own list after the new items are added, not
            // ListNews.
            contentNewsAdapter!!.addAll(ListNews)
            if (contentNewsAdapter!!.list.size>0){
                rootView!!.rvContentBerita.visibility=View.VISIBLE
                rootView!!.emptyLayNews.visibility=View.GONE
            }else{
                rootView!!.rvContentBerita.visibility=View.GONE
                rootView!!.emptyLayNews.visibility=View.VISIBLE
                rootView!!.tvEmptyNews.text=getString(R.string.msg_no_news)
            }



            if (dataPengumuman.size>0){
                rootView!!.vpContentPengumuman.visibility=View.VISIBLE
                rootView!!.indicator.visibility=View.VISIBLE
                rootView!!.emptyLayAnn.visibility=View.GONE

                // two announcements per page
                val pager = ViewPagerAdapter(childFragmentManager,1)
                // Announcements are paired two to a page, so the page count rounds up: 5
                // announcements give ceil(2.5) = 3 pages.
                val splitCount = ceil(dataPengumuman.size/2.0).toInt()
                if (splitCount>0) {
                    var p = 0
                    var x: Int
                    // p walks the list two at a time, and the second slot is null when p is the
                    // last index, so with 5 items the pages hold (0,1), (2,3) and (4, none).
                    for (i in 0 until splitCount) {
                        val item1 = dataPengumuman[p]
                        val item2 : Contents?
                        x = p + 1
                        item2 = if (x<dataPengumuman.size){
                            dataPengumuman[x]
                        }else{
                            null
                        }
                        // Passing this makes the page report taps back through onItemClick.
                        val pengumuman = PengumumanItemFragment(item1,item2, this)
                        pager.addFragments(pengumuman, "item $i")
                        p += 2
                    }
                }

                rootView!!.vpContentPengumuman.adapter = pager

                rootView!!.indicator.setViewPager(rootView!!.vpContentPengumuman)
            }else{
                rootView!!.vpContentPengumuman.visibility=View.GONE
                rootView!!.indicator.visibility=View.GONE
                rootView!!.emptyLayAnn.visibility=View.VISIBLE
                rootView!!.tvEmptyAnn.text=getString(R.string.msg_no_ann)
            }

        }else{
            rootView!!.vpContentPengumuman.visibility=View.GONE
            rootView!!.rvContentBerita.visibility=View.GONE

            rootView!!.emptyLayAnn.visibility=View.VISIBLE
            rootView!!.tvEmptyAnn.text=getString(R.string.msg_no_ann)

            rootView!!.emptyLayNews.visibility=View.VISIBLE
            rootView!!.tvEmptyNews.text=getString(R.string.msg_no_news)
        }
    }



    /**
     * A failed request hides both sections and the indicator, and shows the error message in both
     * empty layouts.
     */
    override fun onErrorContent(msg: String) {
        rootView!!.vpContentPengumuman.visibility=View.GONE
        rootView!!.indicator.visibility=View.GONE
        rootView!!.rvContentBerita.visibility=View.GONE

        rootView!!.emptyLayAnn.visibility=View.VISIBLE
        rootView!!.tvEmptyAnn.text=msg

        rootView!!.emptyLayNews.visibility=View.VISIBLE
        rootView!!.tvEmptyNews.text=msg
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with attachView in onActivityCreated; the presenter is detached when the view is
        // torn down, not when the fragment is destroyed.
        contentPresenter?.detachView()
    }




    /**
     * Loading and unauthorized callbacks from the presenter have no effect on this page.
     */
    override fun showLoading() {

    }

    override fun dismissLoading() {

    }

    override fun onUnAuthorize() {
    }


    /**
     * Called by announcement pages that were given this as their ItemView; opens the same detail
     * screen as a tapped news row.
     */
    override fun onItemClick(data: Contents) {
        startActivity(Intent(context, ContentDetailActivity::class.java)
            .putExtra("contentId",data.contentId)
            .putExtra("title",data.contentCategory))
    }


}
