/*
 * Shows a horizontal strip of at most three content items for one category, or an empty-state text
 * when there are none. The category comes from the fragment arguments. Once the activity exists, a
 * presenter is attached and asked for the first page of that category, and its success callback
 * fills the adapter. Tapping an item opens the detail screen for it.
 */
package com.valrito.lite.content

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.base.BaseFragment
import com.valrito.lite.content.adapter.ContentHomeAdapter
import com.valrito.lite.content.model.Contents
import com.valrito.lite.content.model.ResponseContent
import com.valrito.lite.content.presenter.ContentPresenter
import com.valrito.lite.content.view.ContentView
import java.io.Serializable

class ContentHomeFragment() : BaseFragment(), ContentView {
    /**
     * The no-argument constructor remains so the system can re-create the fragment; this one only
     * fills the arguments bundle read below.
     */
    constructor(categoryId : Int, category: String) : this() {
        arguments = bundleOf("categoryId" to categoryId, "category" to category)
    }

    // Kept in the arguments, so that a page the system re-creates (rotation, a restored process) has them too.
    private val categoryId get() = requireArguments().getInt("categoryId")
    private val category get() = requireArguments().getString("category")!!
    private var contentPresenter: ContentPresenter? = null
    private var contentHomeAdapter: ContentHomeAdapter? = null
    private var rootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_content, container, false)
        return rootView
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        contentPresenter = ContentPresenter(apiService!!, subscribeOn!!, observeOn!!)
        contentPresenter!!.attachView(this)
        // The click handler passes the tapped item's contentId and contentCategory to
        // ContentDetailActivity as the "contentId" and "title" extras.
        contentHomeAdapter = ContentHomeAdapter {
            this.startActivity(
                Intent(context, ContentDetailActivity::class.java).putExtra("contentId", it.contentId as Serializable)
                    .putExtra("title", it.contentCategory)
            )
        }
        rootView!!.findViewById<RecyclerView>(R.id.rvContent).apply {
            layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = contentHomeAdapter
        }

        // Asks for offset 0 and limit 3, the first three items of this category; a null session
        // manager or token throws through !!.
        val param = hashMapOf<String, Any>()
        param["offset"] = 0
        param["limit"] = 3
        param["category_id"] = categoryId
        val token = sessionManager!!.token!!
        contentPresenter!!.getContent(token, param)
    }

    override fun onSuccessContent(responseContent: ResponseContent) {
        Log.d("KENALOG","frag content "+responseContent)
        // Example: three returned items give four adapter entries, the last being the placeholder.
        // Zero items hide the list and show the belum_ada string followed by the category name at
        // 12sp.
        val conten = responseContent.data!!.contents!!
        if (conten.isNotEmpty()) {
            rootView!!.findViewById<LinearLayout>(R.id.emptyLay).visibility = View.GONE
            rootView!!.findViewById<RecyclerView>(R.id.rvContent).visibility = View.VISIBLE
            contentHomeAdapter!!.addAll(responseContent.data!!.contents!!)
            // Placeholder item appended after the loaded contents
            contentHomeAdapter!!.add(Contents(0,"","","",0))
        } else {
            rootView!!.findViewById<LinearLayout>(R.id.emptyLay).visibility = View.VISIBLE
            rootView!!.findViewById<RecyclerView>(R.id.rvContent).visibility = View.GONE
            rootView!!.findViewById<TextView>(R.id.tvEmpty).textSize = 12F
            rootView!!.findViewById<TextView>(R.id.tvEmpty).text  =  getString(R.string.belum_ada)+" ${category}"
        }
    }

    /**
     * Detaches the presenter that was attached in onActivityCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        contentPresenter?.detachView()
    }

    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    /**
     * Errors and unauthorized responses leave the layout as inflated, with neither the filled list
     * nor the empty-state text set.
     */
    override fun onErrorContent(msg: String) {
    }

    override fun onUnAuthorize() {
    }
}
