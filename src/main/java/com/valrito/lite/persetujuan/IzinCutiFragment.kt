/*
 * Shows a paged list of leave approvals in a RecyclerView, with pull-to-refresh and loading of the
 * next page at the bottom of the list. onActivityCreated builds two presenters and attaches them
 * to this fragment. It also builds the adapter, wires the scroll and refresh listeners, and
 * requests page 0. Results come back through the LeaveApprovalView callbacks. curPage, maxPage and
 * isLoadingPage carry the paging state between the scroll listener, loadData and those callbacks.
 * An unauthorized response opens a blocking dialog whose only action clears the session.
 * onSuccessUpdate stores a new token in the session as "Bearer " plus the token.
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
import com.valrito.lite.persetujuan.adapter.IzinCutiAdapter
import com.valrito.lite.persetujuan.detail.DetailPersetujuanIzinCutiActivity
import com.valrito.lite.persetujuan.model.ResponLeaveApproval
import com.valrito.lite.persetujuan.presenter.LeaveApprovalPresenter
import com.valrito.lite.persetujuan.view.LeaveApprovalView

import java.util.HashMap

/**
 * A simple [Fragment] subclass.
 */
class IzinCutiFragment : BaseFragment(), LeaveApprovalView, UpdateTokenView {

    /**
     * Layout inflated in onCreateView; every later view lookup goes through it with !!, so it must
     * not be used before onCreateView.
     */
    private var rootView : View? = null
    private var leaveApprovalPresenter : LeaveApprovalPresenter? = null
    private var izinCutiAdapter : IzinCutiAdapter? = null
    /**
     * Number of the next page to request. It rises only on success, so a failed page is requested
     * again with the same number.
     */
    private var curPage = 0
    /**
     * Page count from the last response. With totalPage 3, pages 0, 1 and 2 load, then curPage 3
     * is no longer below it and scroll loading stops.
     */
    private var maxPage = 0
    private var isViewShow = false
    /**
     * Set before each request and cleared on success, error or unauthorized, so the scroll
     * listener cannot start a second request while one is pending.
     */
    private var isLoadingPage = false
    private var updateTokenPresenter : UpdateTokenPresenter? = null



    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_izin_cuti, container, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The !! calls require the host to supply the API service and both schedulers; attaching
        // routes results back to this fragment's callbacks.
        leaveApprovalPresenter = LeaveApprovalPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!).apply {
            attachView(this@IzinCutiFragment)
        }
        updateTokenPresenter = UpdateTokenPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!).apply {
            attachView(this@IzinCutiFragment)
        }
        // The click lambda gets the tapped item, and its leaveId goes to the detail screen under
        // the extra key "permissionId".
        izinCutiAdapter = IzinCutiAdapter {
            val intent = Intent(context, DetailPersetujuanIzinCutiActivity::class.java)
            intent.putExtra("permissionId", it.leaveId)
            startActivity(intent)
        }
        rootView!!.findViewById<RecyclerView>(R.id.rvIzinCuti).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = izinCutiAdapter
        }

        // Starts from page 0 before any listener is attached.
        refreshLoadData()

        // Load the next page once the list is scrolled to the bottom and comes to rest
        rootView!!.findViewById<RecyclerView>(R.id.rvIzinCuti).addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if(!recyclerView.canScrollVertically(1)){
                    if(newState == RecyclerView.SCROLL_STATE_IDLE){
                        // maxPage is still 0 until the first success, so no scroll-triggered load
                        // can start before then.
                        if(curPage < maxPage && !isLoadingPage){
                            loadData()
                        }
                    }
                }
            }
        })

        rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).apply {
            setColorSchemeResources(R.color.colorPrimary)
        }

        // Pulling down discards all loaded items and reloads from page 0.
        rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            refreshLoadData()
        }

    }

    private fun refreshLoadData(){
        izinCutiAdapter!!.clear()
        curPage = 0
        loadData()
    }

    /**
     * The request carries a single "page" entry holding curPage.
     */
    private fun loadData(){
        val map = HashMap<String, Any>()
        map.put("page", curPage)
        isLoadingPage = true
        // The token is read from the session on each call, so a token stored by onSuccessUpdate
        // applies to later pages.
        leaveApprovalPresenter!!.getLeaveApproval(getSessionManager()!!.token!!, map)
    }

    override fun onSuccessGetLeaveApproval(responLeaveApproval: ResponLeaveApproval) {

        Log.d("KENALOG", "data leave $responLeaveApproval")
        isLoadingPage = false
        curPage++
        maxPage = responLeaveApproval.dataLeaveApproval!!.totalPage!!

        // Items are appended, so the empty check below covers everything loaded so far, not just
        // this page.
        izinCutiAdapter!!.addAll(responLeaveApproval.dataLeaveApproval!!.leaveApproval!!)
        if(izinCutiAdapter!!.list.isNullOrEmpty()){
            rootView!!.findViewById<LinearLayout>(R.id.emptyLay).visibility = View.VISIBLE
            rootView!!.findViewById<RecyclerView>(R.id.rvIzinCuti).visibility = View.GONE
            // A single message is shown as is; several are each followed by a newline, e.g.
            // ["a","b"] becomes "a\nb\n".
            val ms : String = if(responLeaveApproval.messages!!.size == 1){
                responLeaveApproval.messages!![0]!!
            }else{
                responLeaveApproval.messages!!.fold("") { acc, s ->
                    "$acc$s\n"
                }
            }
            rootView!!.findViewById<TextView>(R.id.tvEmpty).text = ms
        }else{
            rootView!!.findViewById<LinearLayout>(R.id.emptyLay).visibility = View.GONE
            rootView!!.findViewById<RecyclerView>(R.id.rvIzinCuti).visibility = View.VISIBLE
        }

    }

    /**
     * Leaves curPage and any loaded items as they are; the empty layout appears only when nothing
     * has loaded, and its text is not changed here.
     */
    override fun onErrorGetLeaveApproval(msg: String) {
        isLoadingPage = false
        if(izinCutiAdapter!!.list.isNullOrEmpty()){
            rootView!!.findViewById<LinearLayout>(R.id.emptyLay).visibility = View.VISIBLE
            rootView!!.findViewById<RecyclerView>(R.id.rvIzinCuti).visibility = View.GONE
        }
    }


    /**
     * The stored value includes the "Bearer " prefix because loadData passes the session token as
     * it is.
     */
    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        this.showInfo("Token Updated", true)
        getSessionManager()!!.token = "Bearer ${responseUpdateToken.dataUpdateToken!!.token!!}"
    }

    override fun onErrorUpdate(msg: String) {
        getSessionManager()!!.clearSession(requireContext())
    }

    /**
     * The presenter's loading state is shown through the swipe-refresh spinner.
     */
    override fun dismissLoading() {
        rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
    }

    override fun showLoading() {
        rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
    }

    /**
     * Clearing the flag lets paging start again later; the user is then shown the session dialog.
     */
    override fun onUnAuthorize() {
        isLoadingPage = false
        showUpdateToken(getString(R.string.update_sesi))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        leaveApprovalPresenter!!.detachView()
    }

    /**
     * Full-screen dialog that the back key and outside taps cannot close; its button clears the
     * session. msg is rendered as HTML, with the mode flag from Android N onward and the
     * one-argument form before.
     */
    fun showUpdateToken(msg: String){
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.dialog_update_token)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val ivKonfirmasi = dialog.findViewById<ImageView>(R.id.ivKonfirmasi)
        val tvKonfirmasi = dialog.findViewById<TextView>(R.id.tvKonfirmasi)
        val btKembali = dialog.findViewById<Button>(R.id.btKembali)

        ivKonfirmasi.setImageResource(R.drawable.ic_alert_error)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvKonfirmasi.text = (Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY))
        } else {
            tvKonfirmasi.text = (Html.fromHtml(msg))
        }

        btKembali.setSafeOnClickListener {
            getSessionManager()!!.clearSession(requireContext())
        }
        dialog.show()
    }

}
