/*
 * Lists directory employees in pages of 500 fetched through a presenter, with search,
 * pull-to-refresh and sort order driven by a shared view model. onActivityCreated wires the
 * adapter, presenter and listeners and sends the first request. Later requests come from scrolling
 * to the bottom, a submitted or cleared query, or a refresh. The presenter answers through
 * onSuccessDirectory, which advances the paging state and appends rows, or through
 * onErrorDirectory. The offset, maxOffset, max, keyword and searchMode fields are shared by all
 * these paths, and resetParams or the refresh listener must clear them before a fresh list loads.
 */
package com.valrito.lite.direktori

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SearchView
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.valrito.lite.R
import com.valrito.lite.base.BaseFragment
import com.valrito.lite.direktori.adapter.DirectoryAdapter
import com.valrito.lite.direktori.model.ResponseDirectory
import com.valrito.lite.direktori.presenter.DirectoryPresenter
import com.valrito.lite.direktori.view.DirectoryView
import com.valrito.lite.direktori.viewmodel.DirectoryViewModel
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_directory.view.*

class DirectoryFragment() : BaseFragment(),
    DirectoryView {

    // Keeps type in the arguments and sets the model directly; the no-argument constructor used on
    // re-creation leaves the model for onAttach to fill.
    constructor(viewModel: DirectoryViewModel, type: String) : this() {
        arguments = bundleOf("type" to type)
        this.viewModel = viewModel
    }

    // In the arguments, so that a page the system re-creates (rotation, a restored process)
    // has them too.
    val type: String get() = requireArguments().getString("type")!!
    // Must be set by the time onActivityCreated runs, since the sort observer reads it there.
    lateinit var viewModel: DirectoryViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Re-created by the system (rotation, a restored process), the page takes its host's model.
        if (!::viewModel.isInitialized) viewModel = (context as NewDirectoryActivity).viewModel
    }

    private var directoryAdapter: DirectoryAdapter? = null
    private var directoryPresenter: DirectoryPresenter? = null
    private var loading: Dialog? = null
    private var rootView: View? = null

    private var max = 0
    private var maxOffset = 0
    // 0-based index of the next row to request; it only grows in onSuccessDirectory.
    private var offset = 0
    private var limit = 500
    private var keyword = ""
    // The keyword is sent only while this is true; a submit sets it and a refresh clears it.
    private var searchMode = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_directory, container, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loading = getProgLoading(resources.getString(R.string.process), requireContext())
        // The presenter is attached before the first loadData so its callbacks reach this page.
        directoryPresenter = DirectoryPresenter(apiService!!, subscribeOn!!, observeOn!!)
        directoryPresenter!!.attachView(this)
        // The clicked item's id goes to the detail screen in the "data" extra.
        directoryAdapter = DirectoryAdapter {
            startActivity(
                Intent(requireContext(), DetailDirectoryActivity::class.java)
                    .putExtra("data", it.id.toString())
            )
        }
        // The adapter must be in place before loadData, because onSuccessDirectory appends to it.
        rootView!!.rvDirectory.adapter = directoryAdapter
        loadData()
        rootView!!.rvDirectory.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Loads the next page only once the list cannot scroll further down and has
                // stopped. With a total of 1200, offset reaches 1500 after the third page, which
                // is above maxOffset 1199, so loading stops.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (offset <= maxOffset) {
                        loadData()
                    }
                }
            }
        })

        rootView!!.svSearch.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                Log.d("KENALOG", "search $query")
                resetParams()
                keyword = query!!
                searchMode = true
                loadData()
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                Log.d("KENALOG", "search $newText")
                // Only an emptied query reloads here. Other typing waits for submit. The previous
                // keyword is dropped so the unfiltered list loads; with none, that list is the
                // one loading already (a re-created page's restored box reports "" as well).
                if (newText == "" && keyword != "") {
                    resetParams()
                    keyword = ""
                    loadData()
                }
                return false
            }

        })

        rootView!!.swipeRefresh.setColorSchemeResources(R.color.colorPrimary)
        // Clears the same paging state as resetParams and also drops the keyword and search mode,
        // so later pages load unfiltered until a new submit.
        rootView!!.swipeRefresh.setOnRefreshListener {
            directoryAdapter!!.clear()
            offset = 0
            maxOffset = 0
            max = 0
            keyword = ""
            searchMode = false

            loadData()
        }

        // Filter codes: 1 = A-Z, 2 = by department, 3 = by position, 4 = Z-A
        viewModel.initClick().observe(viewLifecycleOwner, Observer {
            when (it) {
                "AZ" -> {
                    directoryAdapter!!.filterDirectory(1)
                }
                "default" -> {
                    when (type) {
                        "dept" -> {
                            directoryAdapter!!.filterDirectory(2)
                        }
                        "post" -> {
                            directoryAdapter!!.filterDirectory(3)
                        }
                    }
                }
                "ZA" -> {
                    directoryAdapter!!.filterDirectory(4)
                }
                else -> {
                    when (type) {
                        "dept" -> {
                            directoryAdapter!!.filterDirectory(2)
                        }
                        "post" -> {
                            directoryAdapter!!.filterDirectory(3)
                        }
                    }
                }

            }

        })
    }

    private fun resetParams() {
        directoryAdapter!!.clear()
        offset = 0
        maxOffset = 0
        max = 0
    }

    // Sends offset and limit, and adds the keyword only in search mode with a non-blank keyword.
    private fun loadData() {

        val param = HashMap<String, Any>().apply {
            put("offset", offset)
            put("limit", limit)
        }

        if (searchMode && keyword.trim() != "")
            param.put("keyword", keyword)

        // The session token goes with every request.
        val token = sessionManager!!.getToken()!!
        directoryPresenter!!.directoryEmployees(token, param)
        rootView!!.tvFilterBy.visibility = View.GONE

    }

    override fun onSuccessDirectory(responseDirectory: ResponseDirectory) {
        max = responseDirectory.dataDirectory!!.total!!
        // offset is the 0-based index of the next row: paging goes on while it is at most
        // total - 1. With a total of 1200 and limit 500, requests go out at offsets 0, 500 and 1000.
        maxOffset = max - 1
        // The offset advances only on success, so after a failed request the next scroll asks for
        // the same page again.
        offset = if (offset == 0) limit else offset + limit

        // A missing employee list or null entries are dropped, and the new rows are appended after
        // the ones already shown.
        directoryAdapter!!.addAll(
            responseDirectory.dataDirectory!!.employees?.filterNotNull() ?: listOf()
        )

        // The check covers the whole list, so an empty later page keeps the earlier rows visible.
        // A single message is shown as it is; several are joined, each followed by a newline.
        if (directoryAdapter!!.list.isEmpty()) {
            rootView!!.emptyLay.visibility = View.VISIBLE
            rootView!!.rvDirectory.visibility = View.GONE
            var message = ""
            if (responseDirectory.messages!!.size == 1)
                message = responseDirectory.messages!![0]!!
            else {
                responseDirectory.messages!!.forEach {
                    message += "$it\n"
                }
            }
            rootView!!.tvEmpty.text = message
        } else {
            rootView!!.emptyLay.visibility = View.GONE
            rootView!!.rvDirectory.visibility = View.VISIBLE
        }
        // Each page is regrouped by type after it is added, matching the grouping applied by the
        // sort observer.
        when (type) {
            "dept" -> {
                directoryAdapter!!.filterDirectory(2)
            }
            "post" -> {
                directoryAdapter!!.filterDirectory(3)
            }
        }
    }

    override fun onErrorDirectory(msg: String) {
        // The error text replaces the list only when nothing is shown yet; otherwise the loaded
        // rows stay.
        if (directoryAdapter!!.list.isEmpty()) {
            rootView!!.emptyLay.visibility = View.VISIBLE
            rootView!!.rvDirectory.visibility = View.GONE
            rootView!!.tvEmpty.textSize = 12F
            rootView!!.tvEmpty.text = msg
        }

    }

    // Ends both kinds of loading indicator, so a pull-to-refresh spinner and the progress dialog
    // stop together when any request finishes.
    override fun dismissLoading() {
        rootView!!.swipeRefresh.isRefreshing = false
        loading!!.dismiss()
    }

    override fun showLoading() {
        loading!!.show()
    }

    override fun onUnAuthorize() {

    }

}
