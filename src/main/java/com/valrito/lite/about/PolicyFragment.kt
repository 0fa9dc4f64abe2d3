/*
 * Requests the policy groups through the presenter once the host activity exists, then shows them
 * in a vertical list or, if there are none, an empty placeholder. On each successful response,
 * every group's contentList is also flattened into listAllPolicy. getListPolicy hands callers a
 * copy of that flattened list. The presenter is attached in onActivityCreated and detached in
 * onDetach.
 */
package com.valrito.lite.about

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.valrito.lite.R
import com.valrito.lite.about.adapter.PolicyParentAdapter
import com.valrito.lite.about.model.ResponseGetPolicy
import com.valrito.lite.about.presenter.PolicyPresenter
import com.valrito.lite.about.view.PolicyView
import com.valrito.lite.base.BaseFragment
import com.valrito.lite.content.model.Contents

import kotlinx.android.synthetic.main.fragment_policy.view.*

class PolicyFragment: BaseFragment(), PolicyView {
    private var rootView            : View?                   = null

    private var policyPresenter     : PolicyPresenter?        = null
    private var policyAdapter       : PolicyParentAdapter?    = null

    // Holds the flattened policy items from every group in the latest response; it is empty until
    // the first success.
    private val listAllPolicy       : MutableList<Contents>   = mutableListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_policy, container, false)
        return rootView
    }

    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // init policy presenter
        policyPresenter = PolicyPresenter(apiService!!, subscribeOn!!, observeOn!!)
        policyPresenter!!.attachView(this)

        //init policy adapter
        policyAdapter = PolicyParentAdapter()
        // Uses views from rootView, so this runs only after onCreateView has inflated the layout.
        with(rootView!!.rvContent) {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = policyAdapter
        }

        //get policy
        policyPresenter!!.getPolicy(sessionManager!!.token!!)
    }

    override fun onUnAuthorize() {
    }

    override fun onErrorContent(msg: String) {

    }

    @SuppressLint("SetTextI18n")
    override fun onSuccessGetPolicy(responseGetPolicy: ResponseGetPolicy) {
        // Cleared first so a repeated response does not duplicate entries.
        this.listAllPolicy.clear()
        if (responseGetPolicy.data!!.isNotEmpty()) {
            //hide empty data holder
            rootView!!.emptyLay.visibility = View.GONE
            rootView!!.rvContent.visibility = View.VISIBLE

            //add to all policy list
            for (model in responseGetPolicy.data!!) {
                // Groups with a null contentList add nothing to the flat list, but they are still
                // passed to the adapter below.
                if (model.contentList != null) {
                    for (policy in model.contentList!!) {
                        this.listAllPolicy.add(policy)
                    }
                }
            }

            //add policy data to parents adapter
            policyAdapter!!.addAll(responseGetPolicy.data!!)
            policyAdapter!!.notifyDataSetChanged()

        } else {
            rootView!!.emptyLay.visibility = View.VISIBLE
            rootView!!.rvContent.visibility = View.GONE
            // setTextSize(float) takes sp, so the placeholder text is 12 sp.
            rootView!!.tvEmpty.setTextSize(12F)
            rootView!!.tvEmpty.text = getString(R.string.belum_ada) + " policy."
        }
    }

    // Returns a new ArrayList, so changes made by callers never reach listAllPolicy.
    fun getListPolicy(): ArrayList<Contents> {
        val tempListPolicy: ArrayList<Contents> = arrayListOf()
        for (model in this.listAllPolicy) {
            tempListPolicy.add(model)
        }
        return tempListPolicy
    }

    override fun onDetach() {
        super.onDetach()
        // Detached here to match the attach in onActivityCreated.
        policyPresenter!!.detachView()
    }
}
