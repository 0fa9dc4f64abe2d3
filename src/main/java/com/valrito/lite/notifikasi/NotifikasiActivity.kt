/*
 * Shows a paged timeline of notifications, marks a tapped item as read on the server and then
 * opens the screen that matches its redirect type, and handles an expired session. onCreate builds
 * three presenters with this activity as their view, then loadData asks for page curPage.
 * onSuccessGetNotification flags which items start a date section, appends them to listBuffer and
 * hands the whole buffer to the adapter. Scrolling to the bottom while idle asks for the next page
 * until curPage reaches maxPage, and pull-to-refresh empties everything and starts again at page
 * 0. The read-update success callback runs redirectScreen on the notification field, so that field
 * must be set before the request is sent.
 */
package com.valrito.lite.notifikasi

import android.app.Dialog
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.Html
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.MainActivity
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.content.ContentDetailActivity
import com.valrito.lite.cuti.DetailCutiActivity
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass
import com.valrito.lite.global.model.ResponseUpdateToken
import com.valrito.lite.global.presenter.UpdateTokenPresenter
import com.valrito.lite.global.view.UpdateTokenView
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
import com.valrito.lite.todo.DetailTodoActivity
import com.valrito.lite.todo.adapter.TimelineAdapter
import com.valrito.lite.tukarshift.DetailTukarShiftActivity
import com.valrito.lite.utils.DateFormatUtil
import kotlinx.android.synthetic.main.activity_notifikasi.*
import java.util.Calendar

class NotifikasiActivity : BaseActivity(), NotificationView, UpdateReadNotificationView, NotifikasiAdapter.NotificationListener,
    UpdateTokenView {
    private lateinit var updateTokenPresenter: UpdateTokenPresenter
    private lateinit var loading: Dialog
    private lateinit var notification: Notification
    private lateinit var updateReadNotificationPresenter: UpdateReadNotificationPresenter
    private var notifikasiAdapter: TimelineAdapter? = null
    private lateinit var notificationPresenter: NotificationPresenter
    /**
     * Once true, later items dated in the current week are not flagged as titles. It is set by
     * both the this-week and the older-date branches in onSuccessGetNotification and is reset only
     * by a refresh.
     */
    var isThisWeekTitleShowed = false
    /**
     * Page number sent with the next request. It starts at 0 and goes up by one on each successful
     * response, so it also counts the pages loaded since the last refresh.
     */
    private var curPage = 0
    /**
     * totalPage from the latest response. The scroll listener asks for more only while curPage is
     * below this value.
     */
    private var maxPage = 0
    private var isViewShow = false
    private var notifPos: Int? = null
    /**
     * Set before each page request and cleared on success, error and unauthorized. It keeps the
     * scroll listener from sending a second request while one is pending.
     */
    private var isPageLoading = false
    /**
     * Chooses the first-page labelling path in onSuccessGetNotification. It is true at start and
     * after a refresh, and false once one batch has been processed.
     */
    var isFirstInit = true
    /**
     * Holds the items of every page loaded since the last refresh, in arrival order. The entire
     * buffer is passed to the adapter after each response.
     */
    var listBuffer: MutableList<Notification> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifikasi)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        tvToolbarTitle.text = getString(R.string.timeline)
        // navigationIcon!! relies on the up arrow enabled just above. If that call moved after
        // this one, or the toolbar had no icon, this would throw.
        toolbar.navigationIcon!!.setColorFilter(
            resources.getColor(R.color.colorMonocrome10),
            PorterDuff.Mode.SRC_ATOP
        )
        loading = getProgLoading(
            resources.getString(R.string.process),
            this
        )
        // All three presenters share BaseActivity's API service and schedulers. Each !! throws if
        // one of them is null.
        notificationPresenter = NotificationPresenter(
            getApiService()!!,
            getSubscribeOn()!!,
            getObserveOn()!!
        )
        notificationPresenter.attachView(this)
        updateReadNotificationPresenter = UpdateReadNotificationPresenter(
            getApiService()!!,
            getSubscribeOn()!!,
            getObserveOn()!!
        )
        updateReadNotificationPresenter.attachView(this)
        updateTokenPresenter = UpdateTokenPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        updateTokenPresenter.attachView(this)

        // Adapter taps store the item in notification before sending the read update, because
        // onSuccessUpdateNotification reads that field. Unlike onNotifClick, this path sends the
        // update even for items already read.
        notifikasiAdapter = TimelineAdapter(false) { data ->
            notification = data
            val request = java.util.HashMap<String, String>()
            request["notification_id"] = data.notificationId.toString()
            updateReadNotificationPresenter.updateNotification(getSessionManager()!!.getToken()!!, request)
        }
        with(rvNotifikasi) {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = notifikasiAdapter
        }
        rvNotifikasi.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // canScrollVertically(1) is false only when the list cannot move further down.
                // Combined with the idle state, a page is fetched once per stop at the bottom
                // rather than on every scroll event.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE &&
                    curPage < maxPage && !isPageLoading
                ) {
                    loadData(false)
                }
            }
        })
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary)
        swipeRefresh.setOnRefreshListener {
            // The buffer must be emptied here. loadData(true) clears only the adapter and page
            // state, so without this line the old pages would be re-added ahead of page 0.
            listBuffer.clear()
            loadData(true)
        }
        // The first load relies on the field defaults, curPage 0 and isFirstInit true, so no reset
        // is needed.
        loadData(false)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Builds a header item with an empty id and type "TITLE". A date string shorter than 6
     * characters is not treated as a full date, and today's date is used instead. Longer strings
     * are reformatted from the dd/MM/yy pattern to dd MMMM yyyy.
     */
    fun addDateTitleToTimeline(dateNow: String): com.valrito.lite.notifikasi.model.Notification {
        val notificationItem = com.valrito.lite.notifikasi.model.Notification()
        if (dateNow.length < 6) {
            val cal = Calendar.getInstance()
            val formatedDateNow = DateFormatUtil.longToString(cal.getTimeInMillis(), "dd MMMM yyyy")
            notificationItem.notificationId = ""
            notificationItem.notificationDate = formatedDateNow!!
            notificationItem.notificationType = "TITLE"
        } else {
            val formatedDateNow = DateFormatUtil.formatDisplay(dateNow, "dd/MM/yy", "dd MMMM yyyy")
            notificationItem.notificationId = ""
            notificationItem.notificationDate = formatedDateNow
            notificationItem.notificationType = "TITLE"
        }
        return notificationItem
    }

    private fun loadData(isRefresh: Boolean) {
        // A refresh resets the labelling state, the adapter and the page counter before the
        // request, so page 0 is labelled as a first batch again.
        if (isRefresh) {
            isThisWeekTitleShowed = false
            isFirstInit = true
            notifikasiAdapter?.clear()
            curPage = 0
        }
        val request = java.util.HashMap<String, Any>()
        request["page"] = curPage
        isPageLoading = true
        notificationPresenter.getNotification(getSessionManager()!!.getToken()!!, request)
    }

    override fun onSuccessGetNotification(responNotification: ResponNotification) {
        isPageLoading = false
        // The counter advances before labelling, so the next loadData asks for the following page.
        // Example: with totalPage 3, pages 0, 1 and 2 are requested, and after the third response
        // curPage is 3 and scrolling stops fetching.
        curPage++
        maxPage = responNotification.dataNotification!!.totalPage!!
        val total: Int = responNotification.dataNotification!!.isUnread!!.toInt()
        val unread: Int = responNotification.dataNotification!!.isUnread!!.toInt()
        val list = responNotification.dataNotification!!.notification!!
        Log.e("LOG", "size data = " + list.size)
        // Items that start a new date group (only once for dates in this week) become section titles
        if (isFirstInit) {
            // On the first batch the item at index 0 is always a title. Every other item is
            // compared only with its neighbour in the same batch.
            for ((i, item) in list.withIndex()) {
                if (i == 0) {
                    item.title = true
                } else {
                    // Example with all dates in this week: item 0 is a title but does not set the
                    // flag. The next different date becomes a title and sets the flag, and a third
                    // different date gets title false. A date outside this week is always a title.
                    if (item.notificationDate!!.length > 5 && item.notificationDate!! != list[i-1].notificationDate) {
                        val pastDate = DateFormatUtil.stringToLong(item.notificationDate!!, "dd/MM/yyyy")
                        if (DateFormatUtil.checkIsDateInThisWeek(pastDate!!)){
                            if (isThisWeekTitleShowed){
                                item.title = false
                            }else{
                                item.title = true
                                isThisWeekTitleShowed = true
                            }
                        } else {
                            item.title = true
                            isThisWeekTitleShowed = true
                        }
                    } else if (item.notificationDate!!.length < 6 && item.notificationDate!!.length < list[i - 1].notificationDate!!.length) {
                        item.title = true
                    }
                }
                listBuffer.add(item)
            }
            Log.e("LOG", "size buffer = " + listBuffer.size)
            // From now on batches go through the continuation path below.
            isFirstInit = false
        }else{
            for ((i, item) in list.withIndex()) {
                // The first item of a later page is compared with the last buffered item. This way
                // a date group split across a page boundary does not get a second title.
                if (i == 0 && listBuffer.isNotEmpty()) {
                    val datePast = listBuffer.last().notificationDate
                    if (!datePast.equals(item.notificationDate)) {
                        // A short-form date that differs from the buffered one is forced to title
                        // false here, unlike the in-batch rule further down.
                        if (item.notificationDate!!.length<6){
                            item.title = false
                        }else {
                            val pastDate = DateFormatUtil.stringToLong(item.notificationDate!!, "dd/MM/yyyy")
                            if (DateFormatUtil.checkIsDateInThisWeek(pastDate!!)){
                                if (isThisWeekTitleShowed){
                                    item.title = false
                                }else{
                                    item.title = true
                                    isThisWeekTitleShowed = true
                                }
                            } else {
                                item.title = true
                                isThisWeekTitleShowed = true
                            }
                        }
                    } else {
                        // Same date as the end of the buffer means the group continues, so no
                        // title.
                        item.title = false
                    }
                } else {
                    // Items after index 0 follow the same neighbour rules as the first batch.
                    if (item.notificationDate!!.length > 5 && item.notificationDate!! != list[i - 1].notificationDate) {
                        val pastDate = DateFormatUtil.stringToLong(item.notificationDate!!, "dd/MM/yyyy")
                        if (DateFormatUtil.checkIsDateInThisWeek(pastDate!!)){
                            if (isThisWeekTitleShowed){
                                item.title = false
                            }else{
                                item.title = true
                                isThisWeekTitleShowed = true
                            }
                        } else {
                            item.title = true
                            isThisWeekTitleShowed = true
                        }
                    } else if (item.notificationDate!!.length < 6 && item.notificationDate!!.length < list[i - 1].notificationDate!!.length) {
                        item.title = true
                    }
                }
                listBuffer.add(item)
            }
        }
        Log.e("TAG", "size buffer = " + listBuffer.size)
        notifikasiAdapter!!.updateList(listBuffer)
        // The empty layout is chosen from the adapter's list after the update, not from this batch
        // alone. An empty later page still leaves earlier items visible.
        if (notifikasiAdapter!!.list.isNotEmpty()) {
            emptyLay.visibility = View.GONE
            rvNotifikasi.visibility = View.VISIBLE
        } else {
            emptyLay.visibility = View.VISIBLE
            rvNotifikasi.visibility = View.GONE
            tvEmpty.text = getString(R.string.no_timeline)
        }
    }

    override fun onErrorGetNotification(msg: String) {
        // Clearing the flag lets the scroll listener try the same page again, because curPage was
        // not advanced. Items already shown stay visible, and the empty layout appears only when
        // nothing has been loaded.
        isPageLoading = false
        if (notifikasiAdapter!!.list.isEmpty()) {
            emptyLay.visibility = View.VISIBLE
            rvNotifikasi.visibility = View.GONE
        }
    }

    override fun onSuccessUpdateNotification(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass) {
        // Navigation waits for the server to accept the read update. If it fails, the user stays
        // here and sees the message.
        redirectScreen()
    }

    override fun onErrorUpdateNotification(msg: String) {
        showInfo(msg, false, null)
    }

    /**
     * The blocking dialog is driven through showLoadingDialog and dismissLoadingDialog. The list's
     * own loading is shown by the swipe indicator below.
     */
    override fun dismissLoadingDialog() {
        loading.dismiss()
    }

    override fun showLoadingDialog() {
        loading.show()
    }

    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        showInfo("Token Updated", true, null)
        // The stored token carries the "Bearer " prefix, and later requests here read it back
        // through getToken.
        getSessionManager()!!.setToken("Bearer " + responseUpdateToken.dataUpdateToken!!.token!!)
    }

    override fun onErrorUpdate(msg: String) {
        // If the token update fails, the session is cleared instead of being retried.
        getSessionManager()!!.clearSession(this)
    }

    override fun dismissLoading() {
        swipeRefresh.isRefreshing = false
    }

    override fun showLoading() {
        swipeRefresh.isRefreshing = true
    }

    override fun onUnAuthorize() {
        // The flag is cleared so paging can resume, because an unauthorized response skips the
        // success and error callbacks.
        isPageLoading = false
        showUpdateToken(getString(R.string.update_sesi))
    }

    override fun onNotifClick(notif: Notification, pos: Int) {
        notification = notif
        notifPos = pos
        // A null read state, or any value other than 1, counts as unread and goes through the
        // server update first. Read items redirect at once. notificationId!! throws if the id is
        // null.
        if (null == notification.notificationIsRead || notification.notificationIsRead != 1) {
            val request = java.util.HashMap<String, String>()
            request["notification_id"] = notification.notificationId!!
            updateReadNotificationPresenter.updateNotification(getSessionManager()!!.getToken()!!, request)
        } else {
            redirectScreen()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        notificationPresenter.detachView()
        updateReadNotificationPresenter.detachView()
    }

    private fun redirectScreen() {
        val intent: Intent
        // notificationRedirect!! throws if it is null. Matching is done on the lower-cased value,
        // so "Task" and "task" reach the same branch.
        when (notification.notificationRedirect!!.toLowerCase()) {
            "meeting" -> {}
            "content_detail" -> {
                intent = Intent(this, ContentDetailActivity::class.java)
                // Content screens take the id as an Int and a title chosen from notificationType.
                // Any type not listed gets the generic notification title.
                intent.putExtra("contentId", notification.notificationDataId!!.toInt())
                when (notification.notificationType!!.lowercase()) {
                    "pengumuman" -> intent.putExtra("title", getString(R.string.pengumuman))
                    "policy" -> intent.putExtra("title", getString(R.string.policy))
                    "meeting" -> intent.putExtra("title", getString(R.string.meet))
                    "berita" -> intent.putExtra("title", getString(R.string.news))
                    "task" -> intent.putExtra("title", getString(R.string.to_do))
                    else -> intent.putExtra("title", getString(R.string.notification))
                }
                startActivity(intent)
            }
            "task_comment" -> {
                Log.d("KENALOG","taskId "+notification.notificationDataId)
                val taskId = notification.notificationDataId
                // Three redirect values open DetailTodoActivity the same way. An id of "" or "0"
                // opens nothing. Otherwise the id is passed as an Int.
                if (taskId != "" && taskId != "0" ) {
                    val intentTodo = Intent(this, DetailTodoActivity::class.java)
                    intentTodo.putExtra("taskId",taskId!!.toInt())
                    startActivity(intentTodo)
                }
            }
            "task comment" -> {
                Log.d("KENALOG","taskId "+notification.notificationDataId)
                val taskId = notification.notificationDataId
                if (taskId != "" && taskId != "0" ) {
                    val intentTodo = Intent(this, DetailTodoActivity::class.java)
                    intentTodo.putExtra("taskId",taskId!!.toInt())
                    startActivity(intentTodo)
                }
            }
            "task" -> {
                Log.d("KENALOG","taskId "+notification.notificationDataId)
                val taskId = notification.notificationDataId
                if (taskId != "" && taskId != "0" ) {
                    val intentTodo = Intent(this, DetailTodoActivity::class.java)
                    intentTodo.putExtra("taskId",taskId!!.toInt())
                    startActivity(intentTodo)
                }

            }
            "leave_approve_detail" -> {
                intent = Intent(this, DetailPersetujuanIzinCutiActivity::class.java)
                // Leave, overtime and shift-exchange screens receive the id as the raw String.
                // Each screen uses its own extra key.
                intent.putExtra("permissionId", notification.notificationDataId)
                startActivity(intent)
            }
            "overtime_approve_detail" -> {
                intent = Intent(this, DetailPersetujuanLemburActivity::class.java)
                intent.putExtra("overtimeId", notification.notificationDataId)
                startActivity(intent)
            }
            "leave_detail" -> {
                intent = Intent(this, DetailCutiActivity::class.java)
                intent.putExtra("permissionId", notification.notificationDataId)
                startActivity(intent)
            }
            "overtime_detail" -> {
                intent = Intent(this, DetailLemburActivity::class.java)
                intent.putExtra("overtimeId", notification.notificationDataId)
                startActivity(intent)
            }
            "exchange_shift_detail" -> {
                intent = Intent(this, DetailTukarShiftActivity::class.java)
                intent.putExtra("shiftExchangeId", notification.notificationDataId)
                startActivity(intent)
            }
            "exchange_approve_shift_detail" -> {
                intent = Intent(this, DetailPersetujuanTukarShiftActivity::class.java)
                intent.putExtra("shiftExchangeId", notification.notificationDataId)
                startActivity(intent)
            }
            else -> {
                // Any redirect value not matched above shows the title and content in
                // DetailDefaultActivity.
                intent = Intent(this, DetailDefaultActivity::class.java)
                intent.putExtra("notificationTitle", notification.notificationTitle)
                intent.putExtra("notificationContent", notification.notificationContent)
                startActivity(intent)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // A click that arrives less than defaultInterval milliseconds after the last accepted one
        // is ignored and returns false. Only accepted clicks update lastTimeClicked.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return false
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        if (item.itemId == android.R.id.home) {
            val intent = Intent(this, MainActivity::class.java)
            // FLAG_ACTIVITY_CLEAR_TOP reuses a running MainActivity and closes the activities
            // above it. finish() then removes this screen too.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Back behaves like the toolbar home button but has no click interval check.
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    /**
     * Full-screen dialog that cannot be cancelled by back or by an outside touch. Its one button
     * clears the session. msg is rendered as HTML, using FROM_HTML_MODE_LEGACY on API 24 and later
     * and the one-argument form before that.
     */
    fun showUpdateToken(msg: String) {
        val mDialog = Dialog(this)
        mDialog.setContentView(R.layout.dialog_update_token)
        mDialog.window!!.setBackgroundDrawable(
            ColorDrawable(
                this
                    .getResources()
                    .getColor(R.color.colorMonocrome60_80)
            )
        )
        mDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT )
        mDialog.setCancelable(false)
        mDialog.setCanceledOnTouchOutside(false)
        val alertSukses: ImageView = mDialog.findViewById(R.id.ivKonfirmasi)
        val tvDesc: TextView = mDialog.findViewById(R.id.tvKonfirmasi)
        val btKeluar: Button = mDialog.findViewById(R.id.btKembali)
        alertSukses.setImageResource(R.drawable.ic_alert_error)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvDesc.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        } else {
            tvDesc.text = Html.fromHtml(msg)
        }
        btKeluar.setSafeOnClickListener {
            getSessionManager()!!.clearSession(this)
        }
        mDialog.show()
    }
}
