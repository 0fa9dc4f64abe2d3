/*
 * Shows one tab of a to-do list: a pull-to-refresh list of tasks that is fetched page by page. The
 * title argument picks which kind of task is shown: all, own, mate or finished. onViewCreated
 * builds both presenters and the adapter, loads page one and wires up the refresh and scroll
 * listeners. loadData sends each request through TaskPresenter, and the answer comes back in
 * onSuccessTask or onErrorTask. curPage and maxPage are shared by loadData, the scroll listener
 * and onSuccessTask, and together they decide whether another page may be fetched.
 */
package com.valrito.lite.todo

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valrito.lite.R
import com.valrito.lite.base.BaseFragment
import com.valrito.lite.todo.adapter.TodoAdapter
import com.valrito.lite.todo.model.ResponseFinishTask
import com.valrito.lite.todo.model.ResponseTaskModel
import com.valrito.lite.todo.model.Task
import com.valrito.lite.todo.presenter.FinishTaskPresenter
import com.valrito.lite.todo.presenter.TaskPresenter
import com.valrito.lite.todo.view.FinishTaskView
import com.valrito.lite.todo.view.TaskFragmentView
import com.valrito.lite.todo.view.TaskView
import com.prineria.ggfw.utils.RecyclerScroll

class TaskFragment (): BaseFragment(), TaskView, FinishTaskView {

    /**
     * Puts the title in the arguments. The listener lives only in memory, so onAttach has to find
     * it again when the system re-creates the page through the empty constructor.
     */
    constructor(title: String, listener: TaskFragmentView) : this() {
        arguments = bundleOf("title" to title)
        this.listener = listener
    }

    // In the arguments, so that a page the system re-creates (rotation, a restored process)
    // has them too.
    val title: String get() = requireArguments().getString("title")!!
    lateinit var listener: TaskFragmentView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Re-created by the system (rotation, a restored process), the page answers to its host.
        if (!::listener.isInitialized) listener = (parentFragment ?: context) as TaskFragmentView
    }

    private var rootView: View? = null
    private var taskPresenter: TaskPresenter? = null
    private var finishTaskPresenter: FinishTaskPresenter? = null
    private var todoAdapter: TodoAdapter? = null
    var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Page number the next request will ask for. It starts at 1 and moves on only after a
     * successful response, so after a failure the next request asks for the same page.
     */
    private var curPage: Int = 1
    /**
     * Last page reported by the server. Paging stops once curPage goes past it.
     */
    private var maxPage: Int = 1

    override fun onUnAuthorize () {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        rootView = inflater.inflate(R.layout.fragment_task, container, false)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both presenters are created and attached for each new view and detached in
        // onDestroyView. The !! calls expect BaseFragment to have its API service and schedulers
        // ready by now.
        taskPresenter = TaskPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        taskPresenter!!.attachView(this)

        finishTaskPresenter = FinishTaskPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        finishTaskPresenter!!.attachView(this)

        if (this.title == TodoFragment.finishTitle) {
            todoAdapter = TodoAdapter(object : TodoAdapter.OnClickTaskItem {
                override fun onClickItem(task: Task) {

                }
            })
        } else if (this.title == TodoFragment.allTitle) {
            todoAdapter = TodoAdapter(object : TodoAdapter.OnClickTaskItem {
                override fun onClickItem(task: Task) {

                }
            })
        } else {
            todoAdapter = TodoAdapter(object : TodoAdapter.OnClickTaskItem{
                override fun onClickItem(task: Task) {

                }
            })
        }

        linearLayoutManager = LinearLayoutManager(context,RecyclerView.VERTICAL, false)
        rootView!!.findViewById<RecyclerView>(R.id.rvTask).layoutManager = linearLayoutManager
        rootView!!.findViewById<RecyclerView>(R.id.rvTask).adapter = todoAdapter

        // First load of page one, sorted by newest. The scroll listener fetches further pages only
        // after this one has succeeded.
        loadData(true, TodoFragment.newestFilter)

        rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setColorSchemeResources(R.color.colorPrimary)
        rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            // Resets paging to the start. loadData also sets curPage to 1 and clears the adapter
            // if it holds items, so the list refills from page one.
            curPage = 1
            maxPage = 1
            todoAdapter!!.clear()
            loadData(true, TodoFragment.newestFilter)
        }

        // RecyclerView scrolling drives show, hide and loadMore. show and hide are passed on to
        // the host as true and false.
        rootView!!.findViewById<RecyclerView>(R.id.rvTask).addOnScrollListener(object : RecyclerScroll(linearLayoutManager){
            override fun show() {
                listener.onScrollTask(true)
            }

            override fun hide() {
                listener.onScrollTask(false)
            }

            // curPage reaches 2 only once the first page has arrived. For example, lastPage 3 lets
            // pages 2 and 3 load, and then curPage 4 falls outside 2..3 and stops. With lastPage
            // 1, curPage 2 is outside 2..1 and nothing more is fetched.
            override fun loadMore() {
                // Fetch the next page only while more pages remain
                if (curPage in 2..maxPage) {
                    loadData(false, TodoFragment.newestFilter)
                }
            }
        })

    }

    fun loadData(isRefresh: Boolean, filterType: String) {
        val params = HashMap<String, Any>()

        if (isRefresh) {
            curPage = 1
            if (todoAdapter!!.itemCount > 0) {
                todoAdapter!!.clear()
            }
        }

        params["page"] = curPage
        params["sort_by"] = filterType

        if (title == TodoFragment.allTitle) {
            params["type"] = "ALL"
        } else if (title == TodoFragment.ownTitle) {
            params["type"] = "OWN"
        } else if (title == TodoFragment.mateTitle) {
            params["type"] = "MATE"
        } else if (title == TodoFragment.finishTitle) {
            params["type"] = "FINISH"
        }

        // The session token goes with every request; the result is delivered to onSuccessTask or
        // onErrorTask.
        taskPresenter!!.getTask(getSessionManager()!!.getToken()!!, params)
    }

    /**
     * Advances curPage and takes the server's lastPage as maxPage before adding the tasks,
     * dropping null entries. The empty layout replaces the list when the adapter still holds
     * nothing after the append, or when the response has no task list.
     */
    override fun onSuccessTask(responseTaskModel: ResponseTaskModel) {
        curPage += 1
        maxPage = responseTaskModel.data!!.lastPage!!
        if (responseTaskModel.data!!.task != null) {
            todoAdapter!!.addAll(responseTaskModel.data!!.task?.filterNotNull() ?: emptyList())

            if (todoAdapter!!.list.isNotEmpty()) {
                rootView!!.findViewById<LinearLayout>(R.id.emptyLay).visibility = View.GONE
                rootView!!.findViewById<RecyclerView>(R.id.rvTask).visibility = View.VISIBLE
            } else {
                rootView!!.findViewById<LinearLayout>(R.id.emptyLay).visibility = View.VISIBLE
                rootView!!.findViewById<RecyclerView>(R.id.rvTask).visibility = View.GONE

                // With exactly one message, the text is that message. Otherwise each message is
                // followed by a line break, so messages a and b give a, a break, b and a break,
                // and no messages give an empty text.
                var msgContent: String = ""
                if (responseTaskModel.messages!!.size == 1) {
                    msgContent = responseTaskModel.messages!![0]!!
                } else {
                    for (msg in responseTaskModel.messages!!) {
                        msgContent += msg + "\n"
                    }
                }
                rootView!!.findViewById<TextView>(R.id.tvEmpty).text = msgContent
            }

        } else {
            rootView!!.findViewById<LinearLayout>(R.id.emptyLay).visibility = View.VISIBLE
            rootView!!.findViewById<RecyclerView>(R.id.rvTask).visibility = View.GONE
        }
    }

    /**
     * msg is not shown. The empty layout replaces the list only if nothing has loaded yet, so a
     * later page that fails leaves the tasks already on screen.
     */
    override fun onErrorTask(msg: String) {
        if (todoAdapter!!.list.isEmpty()) {
            rootView!!.findViewById<LinearLayout>(R.id.emptyLay).visibility = View.VISIBLE
            rootView!!.findViewById<RecyclerView>(R.id.rvTask).visibility = View.GONE
        }
    }

    /**
     * The swipe-refresh spinner is the loading indicator for every request, whether it was started
     * by a pull, by code or by scrolling.
     */
    override fun showLoading() {
        rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
    }

    override fun dismissLoading() {
        rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
    }

    /**
     * After a task is finished, the list is rebuilt from page one. A fixed completion text is
     * shown if the response carries any message; the server's own message is not shown.
     */
    override fun onSuccessFinishTask(responseFinishTask: ResponseFinishTask) {
        curPage = 1
        maxPage = 1
        todoAdapter!!.clear()
        loadData(true, TodoFragment.newestFilter)

        if (responseFinishTask.messages!!.isNotEmpty()) {
            showInfo(resources.getString(R.string.task_completed), true)
        }
    }

    /**
     * Detaches the presenters attached in onViewCreated; the next view creates new ones.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        taskPresenter!!.detachView()
        finishTaskPresenter!!.detachView()
    }

}
