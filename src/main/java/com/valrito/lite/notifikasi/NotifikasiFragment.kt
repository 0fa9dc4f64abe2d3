/*
 * Shows the user's notifications as a paged list and opens the screen each notification points to.
 * onActivityCreated builds the presenters and the adapter first, and only then can loadData run.
 * loadData sends curPage with the session token, and onSuccessGetNotification appends the page and
 * advances curPage toward maxPage. Tapping an unread item stores it in notification and notifPos,
 * asks the server to mark it read, and navigates from the success callback; a read item navigates
 * at once. An unauthorized response opens a blocking dialog whose button clears the session.
 */
package com.valrito.lite.notifikasi

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valrito.lite.MainActivity
import com.valrito.lite.R
import com.valrito.lite.base.BaseFragment
import com.valrito.lite.content.ContentDetailActivity
import com.valrito.lite.cuti.DetailCutiActivity
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass
import com.valrito.lite.global.model.ResponseUpdateToken
import com.valrito.lite.global.view.UpdateTokenView
import com.valrito.lite.global.presenter.UpdateTokenPresenter
import com.valrito.lite.lembur.DetailLemburActivity
import com.valrito.lite.notifikasi.adapter.NotifikasiAdapter
import com.valrito.lite.notifikasi.model.Notification
import com.valrito.lite.notifikasi.model.ResponNotification
import com.valrito.lite.notifikasi.presenter.NotificationPresenter
import com.valrito.lite.notifikasi.presenter.UpdateReadNotificationPresenter
import com.valrito.lite.notifikasi.view.NotificationView
import com.valrito.lite.notifikasi.view.UpdateReadNotificationView
import com.valrito.lite.persetujuan.detail.DetailPersetujuanIzinCutiActivity
import com.valrito.lite.persetujuan.detail.DetailPersetujuanLemburActivity
import com.valrito.lite.persetujuan.detail.DetailPersetujuanTukarShiftActivity
import com.valrito.lite.tukarshift.DetailTukarShiftActivity

/**
 * Acts as the view for three presenters and as the adapter's click listener, so server results and
 * taps arrive here as callbacks.
 */
class NotifikasiFragment : BaseFragment(),
    NotificationView,
    UpdateReadNotificationView,
    NotifikasiAdapter.NotificationListener, UpdateTokenView {
    /**
     * Only set when the host is MainActivity, and lateinit, so reading it under any other host
     * throws.
     */
    private lateinit var parent: MainActivity
    private var notificationPresenter: NotificationPresenter? = null
    /**
     * Holds the number of pages already loaded and is sent as the next page. For example, with
     * totalPage 3, requests go out for pages 0, 1 and 2, and curPage ends at 3, which stops
     * further scroll loads.
     */
    private var curPage: Int = 0
    private var maxPage: Int = 0
    /**
     * Created in onActivityCreated, so showLoadingDialog or dismissLoadingDialog called earlier
     * would throw on the !!.
     */
    private var loading: Dialog? = null
    private var notifikasiAdapter: NotifikasiAdapter? = null
    /**
     * Set when setUserVisibleHint reloads the list, so onActivityCreated skips its own first load
     * and the same page is not fetched twice.
     */
    private var isViewShow: Boolean = false
    private var rootView: View? = null
    private var updateReadNotificationPresenter: UpdateReadNotificationPresenter? = null
    /**
     * Keeps the tapped item and its adapter position between the mark-read request and
     * onSuccessUpdateNotification, which needs both.
     */
    private var notification: Notification? = null
    private var notifPos: Int? = null
    private var updateTokenPresenter: UpdateTokenPresenter? =  null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainActivity) {
            parent = context
        }
    }

    /**
     * Uses the fragment layout's toolbar as the action bar, hides the default title, and shows the
     * notification string in the custom title view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity).setSupportActionBar(
            view?.findViewById(R.id.toolbar)
        )
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowTitleEnabled(false)
        requireView().findViewById<TextView>(R.id.tvToolbarTitle)
            .text = getString(R.string.notification)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_notifikasi, container, false)
        return rootView
    }

    /**
     * When the fragment becomes visible after its view exists, it drops all items and reloads from
     * page 0. Before the view exists it only clears the flag, because the adapter is not built
     * yet.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (view != null && isVisibleToUser) {
            isViewShow = true
            notifikasiAdapter!!.clear()
            curPage = 0
            loadData()
        } else {
            isViewShow = false
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The presenters need the API service and both schedulers from BaseFragment, and each !!
        // throws if any of them is missing.
        loading = getProgLoading(resources.getString(R.string.process), requireContext())
        notificationPresenter = NotificationPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        notificationPresenter?.attachView(this)
        updateReadNotificationPresenter = UpdateReadNotificationPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        updateReadNotificationPresenter?.attachView(this)
        updateTokenPresenter = UpdateTokenPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        updateTokenPresenter?.attachView(this)

        // The adapter must be attached before any loadData, since every success callback writes
        // into it.
        notifikasiAdapter = NotifikasiAdapter(this)
        rootView!!.findViewById<RecyclerView>(R.id.rvNotifikasi).apply {
            layoutManager = LinearLayoutManager(
                context,
                LinearLayoutManager.VERTICAL,
                false
            )
            adapter = notifikasiAdapter
        }
        if (!isViewShow) loadData()

        rootView!!.findViewById<RecyclerView>(R.id.rvNotifikasi).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // canScrollVertically(1) being false means the list is at its bottom, and
                // requiring SCROLL_STATE_IDLE fires the check once per scroll gesture instead of
                // on every state change.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Stops paging once curPage reaches maxPage as reported by the last response.
                    if (curPage < maxPage) {
                        loadData()
                    }
                }
            }
        })
        rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setColorSchemeResources(R.color.colorPrimary)
        // Pull-to-refresh resets paging the same way as becoming visible: it clears the adapter,
        // sets curPage to 0, and loads.
        rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            notifikasiAdapter!!.clear()
            curPage = 0
            loadData()
        }
    }

    /**
     * Requests whatever page curPage names. The token comes from the session manager, and a
     * missing token throws before any request.
     */
    private fun loadData() {
        val param = HashMap<String, Any>()
        param["page"] = curPage
        notificationPresenter!!.getNotification(getSessionManager()!!.getToken()!!, param)
    }

    /**
     * Chooses the target activity from notificationRedirect and passes notificationDataId under
     * the extra key that screen reads. For example, "overtime_detail" sends overtimeId to
     * DetailLemburActivity.
     */
    private fun redirectScreen() {
        val intent: Intent = when (notification!!.notificationRedirect) {
            "leave_detail" -> Intent(requireContext(), DetailCutiActivity::class.java).apply {
                putExtra("permissionId", notification!!.notificationDataId)
            }
            "leave_approve_detail" -> Intent(requireContext(), DetailPersetujuanIzinCutiActivity::class.java).apply {
                putExtra("permissionId", notification!!.notificationDataId)
            }
            "content_detail" -> Intent(requireContext(), ContentDetailActivity::class.java).apply {
                // Only the content screen gets the id converted with toInt, along with the news
                // title string.
                putExtra("contentId", notification!!.notificationDataId!!.toInt())
                putExtra("title", getString(R.string.news))
            }
            "exchange_approve_shift_detail" -> Intent(requireContext(), DetailPersetujuanTukarShiftActivity::class.java).apply {
                putExtra("shiftExchangeId", notification!!.notificationDataId)
            }
            "overtime_detail" -> Intent(requireContext(), DetailLemburActivity::class.java).apply {
                putExtra("overtimeId", notification!!.notificationDataId)
            }
            "exchange_shift_detail" -> Intent(requireContext(), DetailTukarShiftActivity::class.java).apply {
                putExtra("shiftExchangeId", notification!!.notificationDataId)
            }
            "overtime_approve_detail" -> Intent(requireContext(), DetailPersetujuanLemburActivity::class.java).apply {
                putExtra("overtimeId", notification!!.notificationDataId)
            }
            else -> Intent(requireContext(), DetailDefaultActivity::class.java).apply {
                putExtra("notificationTitle", notification!!.notificationTitle)
                putExtra("notificationContent", notification!!.notificationContent)
            }
        }
        startActivity(intent)
    }

    override fun onNotifClick(notif: Notification, pos: Int) {
        notification = notif
        notifPos = pos
        // A null flag or any value other than 1 counts as unread. Navigation then waits for the
        // mark-read success, and on failure it does not happen.
        if (notification?.notificationIsRead == null || notification?.notificationIsRead != 1){
            val param = HashMap<String, Any>()
            param["notification_id"] = notification?.notificationId!!
            updateReadNotificationPresenter!!.updateNotification(getSessionManager()!!.getToken()!!, param)
        } else {
            redirectScreen()
        }
    }

    override fun onSuccessGetNotification(responNotification: ResponNotification) {
        // curPage advances only after a successful response, so a failed page is requested again
        // on the next scroll or refresh.
        curPage += 1
        maxPage = responNotification.dataNotification!!.totalPage!!
        responNotification.dataNotification!!.isUnread!!
        responNotification.dataNotification!!.isUnread!!

        notifikasiAdapter!!.addAll(responNotification.dataNotification!!.notification!!)
        // Checks the whole accumulated list, not just this page, so an empty later page keeps the
        // earlier items on screen.
        if (notifikasiAdapter!!.list.isNotEmpty()) {
            rootView!!.findViewById<LinearLayout>(R.id.emptyLay).visibility = View.GONE
            rootView!!.findViewById<RecyclerView>(R.id.rvNotifikasi).visibility = View.VISIBLE
        } else {
            rootView!!.findViewById<LinearLayout>(R.id.emptyLay).visibility = View.VISIBLE
            rootView!!.findViewById<RecyclerView>(R.id.rvNotifikasi).visibility = View.GONE

            // A single message is shown as is. Several messages are each followed by a newline,
            // and an empty list leaves the text blank.
            var msg = ""
            if (responNotification.messages!!.size == 1){
                msg = responNotification.messages!![0]!!
            } else {
                responNotification.messages!!.forEach {
                    msg += "$it\n"
                }
            }
            rootView!!.findViewById<TextView>(R.id.tvEmpty).text = msg
        }
    }

    override fun onErrorGetNotification(msg: String) {
        // Existing items stay visible on error, and the empty layout appears only if nothing has
        // loaded; msg itself is not shown.
        if (notifikasiAdapter!!.list.isEmpty()) {
            rootView!!.findViewById<LinearLayout>(R.id.emptyLay).visibility = View.VISIBLE
            rootView!!.findViewById<RecyclerView>(R.id.rvNotifikasi).visibility = View.GONE
        }
    }

    override fun onSuccessUpdateNotification(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass) {
        // Marks the stored item read and writes it back at the tapped position. The cast assumes
        // the adapter's list is mutable, and the whole list is redrawn afterwards.
        notification!!.notificationIsRead = 1
        (notifikasiAdapter!!.list as MutableList).set(notifPos!!, notification!!)
        notifikasiAdapter!!.notifyDataSetChanged()

        // Scan up to the first notification that is still unread
        for (i in 0..notifikasiAdapter!!.list.size.minus(1)) {
            if (notifikasiAdapter!!.list[i].notificationIsRead == 0) {
                break
            }
        }

        // Opens the target only after the server has accepted the read update.
        redirectScreen()
    }

    override fun onErrorUpdateNotification(msg: String) {
        // Shows the server message, and the user stays on the list.
        showInfo(msg, false)
    }

    override fun dismissLoadingDialog() {
        // These two drive the modal processing dialog, while showLoading and dismissLoading below
        // drive the swipe-refresh spinner.
        loading!!.dismiss()
    }

    override fun showLoadingDialog() {
        loading!!.show()
    }

    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        showInfo("Token Updated", true)
        // Stores the returned token with a "Bearer " prefix, and later calls use it through
        // getToken.
        getSessionManager()!!.setToken("Bearer ${responseUpdateToken.dataUpdateToken!!.token!!}")
    }

    override fun onErrorUpdate(msg: String) {
        // If the token refresh fails, the session is cleared.
        getSessionManager()!!.clearSession(requireContext())
    }

    override fun dismissLoading() {
        rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setRefreshing(false)
    }

    override fun showLoading() {
        rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setRefreshing(true)
    }

    override fun onUnAuthorize() {
        // Any unauthorized response from the attached presenters opens the session-expired dialog.
        showUpdateToken(getString(R.string.update_sesi))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the list and read-update presenters when the view goes away, before rootView
        // would be stale.
        notificationPresenter!!.detachView()
        updateReadNotificationPresenter!!.detachView()
    }

    /**
     * Builds a full-screen dialog that neither back nor an outside tap can dismiss. Its only
     * button clears the session.
     */
    fun showUpdateToken(msg: String) {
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
        // FROM_HTML_MODE_LEGACY requires API 24, so older devices use the single-argument form; in
        // both cases msg is parsed as HTML.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvKonfirmasi.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        } else {
            tvKonfirmasi.text = Html.fromHtml(msg)
        }

        btKembali.setSafeOnClickListener {
            getSessionManager()!!.clearSession(requireContext())
        }
        dialog.show()
    }
}
