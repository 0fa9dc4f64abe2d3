/*
 * Shows shift-exchange requests awaiting approval in a paged RecyclerView, with pull-to-refresh
 * and more rows loaded on reaching the bottom. onActivityCreated builds the presenters and the
 * adapter, then refreshLoadData clears the list and requests page 0. The presenter answers through
 * showLoading, dismissLoading and the success or error callbacks. curPage, maxPage and isLoading
 * are shared between the scroll listener and those callbacks: a request sets isLoading, and
 * success clears it, advances curPage and stores the server's page total in maxPage. An
 * unauthorized answer opens a blocking dialog whose button clears the session.
 */
package com.valrito.lite.persetujuan

import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valrito.lite.R
import com.valrito.lite.base.BaseFragment
import com.valrito.lite.global.model.ResponseUpdateToken
import com.valrito.lite.global.presenter.UpdateTokenPresenter
import com.valrito.lite.global.view.UpdateTokenView
import com.valrito.lite.persetujuan.adapter.TukarShiftAdapter
import com.valrito.lite.persetujuan.detail.DetailPersetujuanTukarShiftActivity
import com.valrito.lite.persetujuan.model.ResponExchangeShiftApproval
import com.valrito.lite.persetujuan.presenter.ExchangeShiftApprovalPresenter
import com.valrito.lite.persetujuan.view.ExchangeShiftApprovalView

import java.util.HashMap

class TukarShiftFragment : BaseFragment(), ExchangeShiftApprovalView, UpdateTokenView {

    private var rootView: View? = null
    private var isViewShow: Boolean = false
    private var tukarShiftAdapter: TukarShiftAdapter? = null
    private var exchangeShiftApprovalPresenter: ExchangeShiftApprovalPresenter? = null
    /**
     * Index of the next page to request. It starts at 0, and only a successful response advances
     * it.
     */
    private var curPage = 0
    private var maxPage = 0
    /**
     * Blocks a second page request while one is in flight. The success, error and unauthorized
     * callbacks clear it.
     */
    private var isLoading = false

    private var updateTokenPresenter: UpdateTokenPresenter?= null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_tukar_shift, container, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // apiService and the schedulers come from BaseFragment; the !! throws if any of them is
        // still null at this point.
        exchangeShiftApprovalPresenter = ExchangeShiftApprovalPresenter(apiService!!, subscribeOn!!, observeOn!!)
        exchangeShiftApprovalPresenter!!.attachView(this)
        //UpdateToken
        updateTokenPresenter = UpdateTokenPresenter(apiService!!, subscribeOn!!, observeOn!!)
        updateTokenPresenter!!.attachView(this)

        tukarShiftAdapter = TukarShiftAdapter {
            val intent = Intent(context, DetailPersetujuanTukarShiftActivity::class.java)
            // Only the item's shiftexchangeId is passed on, under the key "shiftExchangeId".
            intent.putExtra("shiftExchangeId", it.shiftexchangeId)
            startActivity(intent)
        }
        rootView!!.findViewById<RecyclerView>(R.id.rvTukarShift).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = tukarShiftAdapter
        }

        refreshLoadData()

        rootView!!.findViewById<RecyclerView>(R.id.rvTukarShift).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // canScrollVertically(1) returning false means the list is at its bottom. For
                // example, a totalPage of 3 gives requests for pages 0, 1 and 2; after the third
                // success curPage is 3, so no further request is made.
                if (!recyclerView.canScrollVertically(1)
                        && newState == RecyclerView.SCROLL_STATE_IDLE && curPage < maxPage && !isLoading) {
                    loadData()
                }
            }
        })

        rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setColorSchemeResources(R.color.colorPrimary)
        rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            refreshLoadData()
        }
    }

    private fun refreshLoadData() {
        // Clearing the list and resetting curPage makes the next response fill an empty list from
        // page 0, so a refresh never appends duplicate rows.
        tukarShiftAdapter!!.clear()
        curPage = 0
        loadData()
    }

    private fun loadData() {
        val param = HashMap<String, Any>()
        param["page"] = curPage
        // Set before the call so the scroll listener cannot fire a second request before this one
        // answers.
        isLoading = true
        exchangeShiftApprovalPresenter!!.getExchangeShiftApproval(sessionManager!!.getToken()!!, param)
    }

    override fun onSuccessGetExchangeShiftApproval(responExchangeShiftApproval: ResponExchangeShiftApproval) {
        isLoading = false
        // curPage grows only on success, so a failed page is requested again on the next scroll to
        // the bottom.
        curPage++
        maxPage = responExchangeShiftApproval.dataExchangeShiftApproval!!.totalPage!!

        tukarShiftAdapter!!.addAll(responExchangeShiftApproval.dataExchangeShiftApproval!!.exchangeShiftApproval!!)

        // This checks the whole accumulated list, so a later empty page does not hide rows that
        // are already shown.
        if (!tukarShiftAdapter!!.list.isEmpty()) {
            rootView!!.findViewById<LinearLayout>(R.id.emptyLay).visibility = View.GONE
            rootView!!.findViewById<RecyclerView>(R.id.rvTukarShift).visibility = View.VISIBLE
        } else {
            rootView!!.findViewById<LinearLayout>(R.id.emptyLay).visibility = View.VISIBLE
            rootView!!.findViewById<RecyclerView>(R.id.rvTukarShift).visibility = View.GONE

            var msg = ""
            // A single message is shown as it is. Otherwise every message gets a trailing newline,
            // and an empty list leaves the label blank.
            if (responExchangeShiftApproval.messages!!.size == 1) {
                msg = responExchangeShiftApproval.messages!![0]
            } else {
                for (s in responExchangeShiftApproval.messages!!) {
                    msg += "$s\n"
                }
            }

            rootView!!.findViewById<TextView>(R.id.tvEmpty).text = msg
        }
    }

    override fun onErrorGetExchangeShiftApproval(msg: String) {
        isLoading = false
        // Rows that were already loaded stay visible after a failed later page; the empty layout
        // appears only when nothing has been loaded.
        if (tukarShiftAdapter!!.list.isEmpty()) {
            rootView!!.findViewById<LinearLayout>(R.id.emptyLay).visibility = View.VISIBLE
            rootView!!.findViewById<RecyclerView>(R.id.rvTukarShift).visibility = View.GONE
        }
    }

    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        showInfo("Token Updated", true)

        // The raw token is stored with a "Bearer " prefix, which is the form that loadData sends
        // through getToken.
        sessionManager!!.setToken("Bearer ${responseUpdateToken.dataUpdateToken!!.token!!}")

    }

    override fun onErrorUpdate(msg: String) {
        // A failed token update ends the session instead of retrying.
        sessionManager!!.clearSession(requireContext())
    }

    override fun dismissLoading() {
        rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
    }

    override fun showLoading() {
        rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
    }

    override fun onUnAuthorize() {
        // Cleared so that a later scroll to the bottom can request the page again.
        isLoading = false
        val msg = getString(R.string.update_sesi)
        showUpdateToken(msg)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detached when the view goes away, because the callbacks reach their views through
        // rootView.
        exchangeShiftApprovalPresenter!!.detachView()
    }

    fun showUpdateToken(msg: String) {
        val myDialog = Dialog(requireContext())
        myDialog.setContentView(R.layout.dialog_update_token)

        // Gives the dialog a full-screen tinted backdrop.
        myDialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        myDialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT)

        // Back presses and outside touches cannot close the dialog, so the button is its only
        // control.
        myDialog.setCancelable(false)
        myDialog.setCanceledOnTouchOutside(false)

        val iv_konfirmasi: ImageView = myDialog.findViewById(R.id.ivKonfirmasi)
        val tv_konfirmasi: TextView = myDialog.findViewById(R.id.tvKonfirmasi)

        val bt_kembali: Button = myDialog.findViewById(R.id.btKembali)

        iv_konfirmasi.setImageResource(R.drawable.ic_alert_error)


        // FROM_HTML_MODE_LEGACY needs API 24; older devices use the single-argument overload.
        // Either way, msg may carry HTML markup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_konfirmasi.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        } else {
            tv_konfirmasi.text = Html.fromHtml(msg)
        }

        // Pressing the button clears the session.
        setSafeOnClickListener(bt_kembali) {
            sessionManager!!.clearSession(requireContext())
        }

        myDialog.show()
    }

}
