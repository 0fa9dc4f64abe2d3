/*
 * Shows a timeline page for one kind of task, chosen by the title argument. onViewCreated creates
 * a TaskPresenter, sends a single request for page one through loadData and sets a TimelineAdapter
 * on the list. Failures come back to onErrorTask and are shown with showInfo. The presenter stays
 * attached for the life of the view and is detached in onDestroyView.
 */
package com.valrito.lite.todo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView

import com.valrito.lite.R
import com.valrito.lite.base.BaseFragment
import com.valrito.lite.todo.adapter.TimelineAdapter
import com.valrito.lite.todo.model.ResponseTaskModel
import com.valrito.lite.todo.presenter.TaskPresenter
import com.valrito.lite.todo.view.TaskView

class TimelineFragment () : BaseFragment(), TaskView {

    constructor(title: String) : this() {
        arguments = bundleOf("title" to title)
    }

    // In the arguments, so that a page the system re-creates (rotation, a restored process)
    // has them too.
    val title: String get() = requireArguments().getString("title")!!

    private var rootView: View? = null
    private var timelineAdapter: TimelineAdapter? = null
    private var taskPresenter: TaskPresenter? = null

    override fun onUnAuthorize () {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        rootView = inflater.inflate(R.layout.fragment_timeline, container, false)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Created for each view and paired with detachView in onDestroyView.
        taskPresenter = TaskPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        taskPresenter!!.attachView(this)

        timelineAdapter = TimelineAdapter(false){

        }

        loadData()

        rootView!!.findViewById<RecyclerView>(R.id.rvTimeline).adapter = timelineAdapter

    }

    /**
     * Always asks for page one; this page has no paging.
     */
    private fun loadData() {
        val params = HashMap<String, Any>()
        params["page"] = 1

        when (title) {

            "all" -> {
                params["type"] = "ALL"
            }

            "own" -> {
                params["type"] = "OWN"
            }

            "mate" -> {
                params["type"] = "MATE"
            }
        }

        // The session token goes with the request; the result comes back through onSuccessTask or
        // onErrorTask.
        taskPresenter!!.getTask(getSessionManager()!!.getToken()!!, params)
    }

    override fun onSuccessTask(responseTaskModel: ResponseTaskModel) {
        responseTaskModel.data!!.task
    }

    override fun onErrorTask(msg: String) {
        // Unlike TaskFragment, which only shows its empty layout, this page shows the presenter's
        // message to the user.
        showInfo(msg, false)
    }

    /**
     * No loading indicator is shown on this page.
     */
    override fun showLoading() {

    }

    override fun dismissLoading() {

    }

    override fun onDestroyView() {
        super.onDestroyView()

        taskPresenter!!.detachView()
    }

}
