/*
 * Shows a vertical list of content items for one category. The page builds a ContentPresenter,
 * attaches itself as its view, and asks it for the first items of categoryId using the session
 * token. The presenter answers through onSuccessContent or onErrorContent, which switch between
 * the list and the empty layout. Tapping an item opens ContentDetailActivity. Both callbacks write
 * into rootView, so the request is sent only after the view is inflated, and the presenter is
 * detached again in onDetach.
 */
package com.valrito.lite.content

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
import com.valrito.lite.content.model.ResponseContent
import com.valrito.lite.content.presenter.ContentPresenter
import com.valrito.lite.content.view.ContentView
import kotlinx.android.synthetic.main.fragment_content.view.*

class ContentNewsFragment() : BaseFragment(), ContentView {

    // This constructor only fills arguments, because the system re-creates the page with the
    // no-argument constructor and would lose anything kept in fields.
    constructor(categoryId: Int, category: String) : this() {
        arguments = bundleOf("categoryId" to categoryId, "category" to category)
    }

    // Kept in the arguments, so that a page the system re-creates (rotation, a restored process) has them too.
    private val categoryId get() = requireArguments().getInt("categoryId")
    // Throws if the arguments hold no "category" string, so the page has to be built through the
    // two-argument constructor.
    private val category get() = requireArguments().getString("category")!!

    private var contentNewsAdapter: ContentNewsAdapter? = null
    private var contentPresenter: ContentPresenter? = null
    private var rootView: View? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_content, container, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // apiService, subscribeOn, observeOn and sessionManager are not declared here, and each
        // must be non-null by this point or `!!` throws.
        contentPresenter = ContentPresenter(apiService!!, subscribeOn!!, observeOn!!)
        contentPresenter!!.attachView(this)

        // The lambda receives the tapped item and passes its contentId to the detail screen, with
        // its category as "title".
        contentNewsAdapter = ContentNewsAdapter {
            startActivity(
                Intent(
                    context, ContentDetailActivity::class.java
                ).putExtra("contentId", it.contentId)
                    .putExtra("title", it.contentCategory)
            )
        }

        rootView!!.rvContent.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = contentNewsAdapter
        }

        // Requests a single page with offset 0 and limit 10.
        contentPresenter!!.getContent(sessionManager!!.token!!,
            hashMapOf<String, Any>("offset" to 0,
                "limit" to 10,
                "category_id" to categoryId))
    }

    override fun onSuccessContent(responseContent: ResponseContent) {
        Log.d("KENALOG", "Log content $responseContent")

        // data and contents must be non-null or this throws, and null entries are dropped before
        // the list reaches the adapter.
        if (responseContent.data!!.contents!!.isNotEmpty()) {
            rootView!!.emptyLay.visibility = View.GONE
            rootView!!.rvContent.visibility = View.VISIBLE
            contentNewsAdapter!!.addAll(
                responseContent.data!!.contents?.filterNotNull() ?: emptyList()
            )
        } else {
            rootView!!.emptyLay.visibility = View.VISIBLE
            rootView!!.rvContent.visibility = View.GONE
            rootView!!.tvEmpty.textSize = 12F
            // The empty text is the string resource followed by the category name, for example
            // "<resource text> News" for the category "News".
            rootView!!.tvEmpty.text = "${getString(R.string.belum_ada)} $category"
        }
    }

    override fun showLoading() {

    }

    override fun dismissLoading() {

    }

    // Reuses the empty layout for the error message.
    override fun onErrorContent(msg: String) {
        rootView!!.emptyLay.visibility = View.VISIBLE
        rootView!!.rvContent.visibility = View.GONE
        rootView!!.tvEmpty.text = msg
    }

    override fun onUnAuthorize() {
    }

    // Stops the presenter from calling back into this page once it leaves its host.
    override fun onDetach() {
        super.onDetach()
        contentPresenter!!.detachView()
    }
}
