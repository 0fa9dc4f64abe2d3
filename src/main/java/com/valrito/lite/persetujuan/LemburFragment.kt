/*
 * Shows a paged list of overtime approval requests. The list loads more when it is scrolled to the
 * bottom and reloads from the first page on swipe-to-refresh. Each page is requested through
 * OvertimeApprovalPresenter, and the results come back through the view callbacks that advance
 * curPage and fill LemburAdapter. Tapping a row opens the detail screen with that row's
 * overtimeId. When the server rejects authorization, a blocking dialog asks the user to sign in
 * again and clears the session.
 */
package com.valrito.lite.persetujuan

import android.app.Dialog
import android.content.Intent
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

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valrito.lite.R
import com.valrito.lite.base.BaseFragment
import com.valrito.lite.global.presenter.UpdateTokenPresenter
import com.valrito.lite.global.view.UpdateTokenView
import com.valrito.lite.persetujuan.adapter.LemburAdapter
import com.valrito.lite.persetujuan.detail.DetailPersetujuanLemburActivity
import com.valrito.lite.persetujuan.model.ResponseOvertimeApproval
import com.valrito.lite.persetujuan.presenter.OvertimeApprovalPresenter
import com.valrito.lite.persetujuan.view.OvertimeApprovalView
import com.valrito.lite.global.model.ResponseUpdateToken
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_lembur.view.*

class LemburFragment : BaseFragment(), OvertimeApprovalView, UpdateTokenView {

    private lateinit var overtimeApprovalPresenter: OvertimeApprovalPresenter
    private lateinit var lemburAdapter: LemburAdapter
    private lateinit var updateTokenPresenter: UpdateTokenPresenter
    // Zero-based index of the next page to request; it moves forward only after a page arrives.
    private var curPage = 0
    // Page count from the last response; paging stops once curPage reaches it.
    private var maxPage = 0
    private lateinit var rootView: View
    private var isViewShow = false
    // Set before each request and cleared on success, error or unauthorized, so the scroll
    // listener cannot request the same page twice.
    private var isLoading = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_lembur, container, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Presenters need the apiService and schedulers from BaseFragment, so they are built here
        // rather than in onCreateView.
        overtimeApprovalPresenter = OvertimeApprovalPresenter(apiService!!, subscribeOn!!, observeOn!!)
        overtimeApprovalPresenter.attachView(this)

        updateTokenPresenter = UpdateTokenPresenter(apiService!!, subscribeOn!!, observeOn!!)
        updateTokenPresenter.attachView(this)

        // The click lambda gets the tapped item and passes only its overtimeId to the detail
        // activity.
        lemburAdapter = LemburAdapter {
            val intent = Intent(context, DetailPersetujuanLemburActivity::class.java)
            intent.putExtra("overtimeId", it.overtimeId)
            startActivity(intent)
        }

        rootView.rvLembur.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = lemburAdapter
        }

        refreshLoadData()

        rootView.rvLembur.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Fires only when the list can't scroll further down and has come to rest. For
                // example, with totalPage 3, pages 0, 1 and 2 load, curPage becomes 3, and 3 < 3
                // stops further requests.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if(curPage < maxPage && !isLoading) loadData()
                }
            }
        })

        rootView.swipeRefresh.setColorSchemeResources(R.color.colorPrimary)
        rootView.swipeRefresh.setOnRefreshListener {
            refreshLoadData()
        }
    }

    private fun refreshLoadData(){
        // Clears the old rows before resetting the page, so the new first page is not added after
        // the previous results.
        lemburAdapter.clear()
        curPage = 0
        loadData()
    }

    private fun loadData(){
        val params = HashMap<String, Any>()
        params["page"] = curPage
        // Fails if there is no stored token; the token is read again on every request so a
        // refreshed one is used.
        val token = sessionManager!!.token!!
        isLoading = true
        overtimeApprovalPresenter.getOvertimeApproval(token, params)
    }

    override fun onSuccessGetOvertimeApproval(responseOvertimeApproval: ResponseOvertimeApproval) {
        Log.d("KENALOG", Gson().toJson(responseOvertimeApproval))
        // Incremented before the list is filled, so the next scroll asks for the following page.
        curPage++
        isLoading = false
        maxPage = responseOvertimeApproval.dataOvertimeApproval!!.totalPage!!
        lemburAdapter.addAll(responseOvertimeApproval.dataOvertimeApproval!!.overtimeApproval!!)
        // The empty state depends on the whole accumulated list, not just this page, so a later
        // empty page does not hide rows that are already shown.
        if(lemburAdapter.list.isNotEmpty()){
            rootView.emptyLay.visibility = View.GONE
            rootView.rvLembur.visibility = View.VISIBLE
        } else {
            rootView.emptyLay.visibility = View.VISIBLE
            rootView.rvLembur.visibility = View.GONE
            var msg = ""
            val messages = responseOvertimeApproval.messages!!
            // A single message is shown as it is. With more than one, each message is followed by
            // a newline; an empty list leaves the text blank.
            if(messages.size == 1){
                msg = messages[0]!!
            } else{
                for(message in messages){
                    msg += "$message\n"
                }
            }
            rootView.tvEmpty.text = msg
        }
    }

    override fun onErrorGetOvertimeApproval(msg: String) {
        Log.e("KENALOG", "Error $msg")
        isLoading = false
        // Rows already loaded stay visible on error. curPage is unchanged, so the next scroll to
        // the bottom retries the same page.
        if(lemburAdapter.list.isEmpty()) {
            rootView.emptyLay.visibility = View.VISIBLE
            rootView.rvLembur.visibility = View.GONE
        }
    }

    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        showInfo("Token Updated", true)
        // Stores the new token with the "Bearer " prefix that the request header expects.
        sessionManager!!.token = "Bearer ${responseUpdateToken.dataUpdateToken!!.token!!}"
    }

    override fun onErrorUpdate(msg: String) {
        sessionManager!!.clearSession(requireContext())
    }

    override fun dismissLoading() {
        rootView.swipeRefresh.isRefreshing = false
    }

    override fun showLoading() {
        rootView.swipeRefresh.isRefreshing = true
    }

    override fun onUnAuthorize() {
        isLoading = false
        showUpdateToken(getString(R.string.update_sesi))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        overtimeApprovalPresenter.detachView()
    }

    fun showUpdateToken(msg: String){
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.dialog_update_token)
        val window = dialog.window
        // The full-screen, tinted window makes the dialog cover the whole screen as an overlay.
        window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The dialog cannot be dismissed by the back key or an outside tap, so the only way out is
        // the button that clears the session.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val icon: ImageView = dialog.findViewById(R.id.ivKonfirmasi)
        val title: TextView = dialog.findViewById(R.id.tvKonfirmasi)
        val btKonfirmasi: Button = dialog.findViewById(R.id.btKembali)

        icon.setImageResource(R.drawable.ic_alert_error)
        // The message may contain HTML markup. The mode-taking fromHtml exists only from API 24,
        // so older devices use the deprecated overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            title.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            title.text = Html.fromHtml(msg)
        }

        btKonfirmasi.setSafeOnClickListener {
            sessionManager!!.clearSession(requireContext())
        }

        dialog.show()
    }
}
