/*
 * Shows a paged task list that the user can sort and search, and that loads more pages as the user
 * scrolls. Toolbar sort items, search submit, the search back button, swipe refresh and reaching
 * the end of the list all call loadDataAll. loadDataAll builds a query from curPageAll, sortBy and
 * keyword and passes it to TaskPresenter with the session token. The presenter answers through the
 * TaskView callbacks, which advance the paging state and append rows to the adapter. The presenter
 * and adapter are created in onViewCreated before the first load, and the presenter is detached in
 * onDestroyView.
 */
package com.valrito.lite.todo

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.base.BaseFragment
import com.valrito.lite.todo.adapter.TodoAdapter
import com.valrito.lite.todo.model.ResponseTaskModel
import com.valrito.lite.todo.model.Task
import com.valrito.lite.todo.presenter.TaskPresenter
import com.valrito.lite.todo.view.TaskView
import kotlinx.android.synthetic.main.fragment_todo.view.*
import java.net.URLEncoder

class TodoFragment : BaseFragment(), TaskView {
    /**
     * Set true when the search bar opens or a query is submitted, and false when the bar is
     * hidden; swipe refresh reads it to decide whether to keep the keyword.
     */
    private var isSearch = false
    override fun onUnAuthorize() {

    }

    private var rootView: View? = null

    private var taskPresenter: TaskPresenter? = null
    private var todoAdapter: TodoAdapter? = null

    /**
     * curPageAll is the next page to request, not the last one loaded, and maxPageAll is the
     * server's lastPage. For example, if the first reply has lastPage 3, the counters become cur 2
     * and max 3, so scrolling fetches pages 2 and 3, and then cur 4 stops further loads.
     */
    private var curPageAll = 1
    private var maxPageAll = 1

    /**
     * sortBy is sent as sort_by and reused by every later page load and refresh; keyword is
     * URL-encoded into the query.
     */
    var sortBy = ""
    var keyword = ""

    companion object {
        val allTitle = "all"
        val ownTitle = "own"
        val mateTitle = "mate"
        val finishTitle = "finish"
        /**
         * These three values are the ones this class stores in sortBy.
         */
        val newestFilter = "new"
        val OlderFilter = "old"
        val AtoZFilter = "asc"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_todo, container, false);


        return rootView;
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        requireView().toolbar.setBackgroundColor(resources.getColor(R.color.colorPrimary))
        requireView().tvToolbarTitle.text = getString(R.string.to_do)
        requireView().tvToolbarTitle.setTextColor(resources.getColor(R.color.colorMonocrome10))

        // Set before the menu listener and the first load so the initial request is sorted newest
        // first.
        sortBy = newestFilter
        requireView().toolbar.inflateMenu(R.menu.menu_todo_search)
        // Each sort item stores its choice before reloading from page one, so later scroll loads
        // keep the same order; returning true marks the click as handled.
        requireView().toolbar.setOnMenuItemClickListener { item ->

            when(item.itemId){
                R.id.action_search_todo -> {
                    showSearchBar(true)
                }

                R.id.todo_newest -> {
                    sortBy = newestFilter
                    loadDataAll(isRefresh = true, sortBy)
                }

                R.id.todo_oldest -> {
                    sortBy = OlderFilter
                    loadDataAll(isRefresh = true, sortBy)
                }

                R.id.todo_a_z -> {
                    sortBy = AtoZFilter
                    loadDataAll(isRefresh = true, sortBy)
                }
            }
            true
        }

        // Needs apiService and the schedulers from BaseFragment, and must be attached before the
        // first loadDataAll because results come back only through this view.
        taskPresenter = TaskPresenter(apiService!!, subscribeOn!!, observeOn!!)
        taskPresenter!!.attachView(this)

        val onClickTask = object : TodoAdapter.OnClickTaskItem {
            override fun onClickItem(task: Task) {
                val intent = Intent(context, DetailTodoActivity::class.java)
                intent.putExtra("taskId", task.taskId)
                startActivity(intent)
            }
        }

        todoAdapter = TodoAdapter(onClickTask)

        rootView!!.rvAllTask.adapter = todoAdapter
        // Fetches the next page only when the list cannot scroll further down, scrolling has
        // stopped, and pages remain.
        rootView!!.rvAllTask.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (!recyclerView.canScrollVertically(1)) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (curPageAll <= maxPageAll) {
                            loadDataAll(false,sortBy)
                        }
                    }
                }
            }
        })
        rootView!!.fabCreate.setSafeOnClickListener {
            val intent = Intent(context, CreateTaskActivity::class.java)
            startActivity(intent)
        }
        // Leaving search drops the keyword and reloads from page one.
        rootView!!.img_back_search.setSafeOnClickListener {
            showSearchBar(false)
            keyword = ""
            loadDataAll(true,sortBy)
        }
        rootView!!.svSearch.setOnQueryTextListener(object :
            androidx.appcompat.widget.SearchView.OnQueryTextListener {
            // Returning false leaves typing unhandled, so a search runs only on submit.
            override fun onQueryTextChange(newText: String?): Boolean {
                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                isSearch = true
                keyword = query!!
                loadDataAll(true,sortBy)
                return true
            }
        })

        // The initial load runs before the search bar is hidden; hiding also resets isSearch to
        // false.
        loadDataAll(true,sortBy)
        showSearchBar(false)


        // A refresh keeps the keyword only while search is active.
        rootView!!.swipeRefreshTask.setOnRefreshListener {
            if (!isSearch) {
                keyword = ""
            }
            loadDataAll(true,sortBy)

        }
    }

    /**
     * Hides the list, the empty state and the create button while showing the shimmer;
     * dismissLoading and the result callbacks bring them back. A refresh resets to page one and
     * clears the adapter, so new results replace the old rows instead of being appended.
     */
    fun loadDataAll(isRefresh: Boolean,filterType: String) {


        rootView!!.shimmerTodo.visibility = View.VISIBLE
        rootView!!.shimmerTodo.startShimmer()
        rootView!!.fabCreate.visibility = View.GONE
        rootView!!.emptyLay.visibility = View.GONE
        rootView!!.layTask.visibility = View.GONE

        if (isRefresh) {
            curPageAll = 1
            todoAdapter!!.clear()
        }
        val map = java.util.HashMap<String, Any>()
        map["page"] = curPageAll
        map["sort_by"] = filterType
        map["type"] = "ALL"
        // The query map is sent as encoded, so the typed text is percent-encoded here.
        map["keyword"] = URLEncoder.encode(keyword, "UTF-8")
        Log.d("KENALOG","sort_by "+filterType)
        // The request is sent with the stored session token.
        val token = sessionManager!!.getToken()!!
        taskPresenter!!.getTask(token, map)
    }
    fun isSearchShow(): Boolean {
        return rootView!!.wrapper_top.isDisplaying(rootView!!.lay_search)
    }
    /**
     * Swaps the toolbar and the search layout inside wrapper_top. Hiding also clears the query
     * text without submitting it.
     */
    fun showSearchBar(isShow: Boolean) {
        if (isShow) {
            isSearch = true
            rootView!!.wrapper_top.display(rootView!!.lay_search)
            rootView!!.wrapper_top.hide(view?.toolbar)
        } else {
            isSearch = false
            rootView!!.wrapper_top.display(view?.toolbar)
            rootView!!.wrapper_top.hide(rootView!!.lay_search)
            rootView!!.svSearch.setQuery("", false)
        }
    }
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_todo_search, menu)
    }
    /**
     * Advances curPageAll and refreshes maxPageAll from every reply, then appends non-null tasks.
     * The list and total are shown when the adapter has any rows, including those from earlier
     * pages; otherwise the empty state is shown. When data.task is null, neither layout is made
     * visible here.
     */
    override fun onSuccessTask(responseTaskModel: ResponseTaskModel) {
        Log.d("KENALOG","success task "+responseTaskModel)
        curPageAll++
        maxPageAll = responseTaskModel.data!!.lastPage!!
        if(responseTaskModel.data!!.task!=null){
            todoAdapter!!.addAll(responseTaskModel.data!!.task?.filterNotNull() ?: listOf())
            if (todoAdapter!!.list.isNotEmpty()) {
                rootView!!.layTask.visibility = View.VISIBLE
                rootView!!.emptyLay.visibility = View.GONE
                rootView!!.tvTotal.text =
                    "${responseTaskModel.data!!.total} ${getString(R.string.results_found)}"
            } else {
                rootView!!.layTask.visibility = View.GONE
                rootView!!.emptyLay.visibility = View.VISIBLE
                rootView!!.ivEmpty.setImageDrawable(requireActivity().getDrawable(R.drawable.not_found_directory))
                rootView!!.tvEmpty.text = "No result found"
                rootView!!.tvEmptyDesc.text ="You don't have a list of tasks yet"
                rootView!!.tvEmptyDesc.visibility = View.VISIBLE
            }
        }

    }

    /**
     * If earlier pages are already in the adapter they stay visible; only an empty adapter falls
     * back to the empty state.
     */
    override fun onErrorTask(msg: String) {
        if (todoAdapter!!.list.isEmpty()) {
            rootView!!.layTask.visibility = View.GONE
            rootView!!.emptyLay.visibility = View.VISIBLE
            rootView!!.ivEmpty.setImageDrawable(requireActivity().getDrawable(R.drawable.not_found_directory))
            rootView!!.tvEmpty.text = "No result found"
            rootView!!.tvEmptyDesc.text ="You don't have a list of tasks yet"
            rootView!!.tvEmptyDesc.visibility = View.VISIBLE
        } else {
            rootView!!.layTask.visibility = View.VISIBLE
        }
    }

    /**
     * Stops the swipe spinner and the shimmer and re-shows the create button that loadDataAll hid.
     */
    override fun dismissLoading() {
        rootView!!.swipeRefreshTask.isRefreshing = false

        rootView!!.shimmerTodo.visibility = View.GONE
        rootView!!.shimmerTodo.stopShimmer()
        rootView!!.fabCreate.visibility = View.VISIBLE

    }

    override fun showLoading() {
        rootView!!.shimmerTodo.visibility = View.VISIBLE
        rootView!!.shimmerTodo.startShimmer()

    }

    /**
     * Detaching keeps the presenter from delivering results to a view that has been destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        taskPresenter!!.detachView()
    }

    private fun onFilterTask(type: String){

    }

}
