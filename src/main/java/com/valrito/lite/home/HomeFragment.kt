/*
 * Builds the home screen: a time-of-day greeting, the employee's profile header, a server-driven
 * menu grid, a swipeable list of greetings, a highlight-content dialog and a dated notification
 * timeline. onActivityCreated creates eight presenters, attaches this fragment as their view and
 * then fires every request through loadData. Results come back through the view callbacks, which
 * fill adapters, update the session and open dialogs. A swipe refresh resets the profile flag and
 * the greeting list and runs loadData again. Tapping a timeline entry opens the matching screen
 * and marks it read, and a successful mark reloads the timeline from page 0.
 */
package com.valrito.lite.home

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.valrito.lite.MainActivity
import com.valrito.lite.R
import com.valrito.lite.about.AboutActivity
import com.valrito.lite.base.BaseFragment
import com.valrito.lite.content.ContentActivity
import com.valrito.lite.content.ContentDetailActivity
import com.valrito.lite.content.model.HighlightContent
import com.valrito.lite.content.model.ResponseContent
import com.valrito.lite.content.model.ResponseContentCategory
import com.valrito.lite.content.presenter.ContentCategoryPresenter
import com.valrito.lite.content.presenter.ContentPresenter
import com.valrito.lite.content.view.ContentCategoryView
import com.valrito.lite.content.view.ContentView
import com.valrito.lite.cuti.DetailCutiActivity
import com.valrito.lite.cuti.LeaveActivity
import com.valrito.lite.direktori.DirectoryActivity
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass
import com.valrito.lite.global.model.ResponseUpdateToken
import com.valrito.lite.global.presenter.UpdateTokenPresenter
import com.valrito.lite.global.view.UpdateTokenView
import com.valrito.lite.hr.HRActivity
import com.valrito.lite.home.adapter.ContentViewPagerAdapter
import com.valrito.lite.home.adapter.GreetingAdapter
import com.valrito.lite.home.adapter.MenuAdapter
import com.valrito.lite.home.model.DataMenu
import com.valrito.lite.home.model.Greeting
import com.valrito.lite.home.model.ResponHome
import com.valrito.lite.home.model.ResponseBirthday
import com.valrito.lite.home.model.ResponseGreeting
import com.valrito.lite.home.model.ResponseMenu
import com.valrito.lite.home.model.ResponseSendBirthday
import com.valrito.lite.home.presenter.BirthdayPresenter
import com.valrito.lite.home.presenter.GreetingPresenter
import com.valrito.lite.home.presenter.HomePresenter
import com.valrito.lite.home.view.BirthdayView
import com.valrito.lite.home.view.GreetingView
import com.valrito.lite.home.view.HomeView
import com.valrito.lite.lembur.DetailLemburActivity
import com.valrito.lite.notifikasi.DetailDefaultActivity
import com.valrito.lite.notifikasi.NotifikasiActivity
import com.valrito.lite.notifikasi.model.Notification
import com.valrito.lite.notifikasi.model.ResponNotification
import com.valrito.lite.notifikasi.presenter.NotificationPresenter
import com.valrito.lite.notifikasi.presenter.UpdateReadNotificationPresenter
import com.valrito.lite.notifikasi.view.NotificationView
import com.valrito.lite.notifikasi.view.UpdateReadNotificationView
import com.valrito.lite.persetujuan.detail.DetailPersetujuanIzinCutiActivity
import com.valrito.lite.persetujuan.detail.DetailPersetujuanLemburActivity
import com.valrito.lite.persetujuan.detail.DetailPersetujuanTukarShiftActivity
import com.valrito.lite.presensi.PresensiActivity
import com.valrito.lite.profile.ProfileActivity
import com.valrito.lite.regulasi.RegulasiActivity
import com.valrito.lite.search.SearchActivity
import com.valrito.lite.todo.DetailTodoActivity
import com.valrito.lite.todo.adapter.TimelineAdapter
import com.valrito.lite.tukarshift.DetailTukarShiftActivity
import com.valrito.lite.utils.DateFormatUtil
import com.valrito.lite.utils.GridSpacingItemDecoration
import com.valrito.lite.utils.circleindicator.CircleIndicator
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

/**
 * Implements each presenter's view interface, so all eight presenters report to this one fragment;
 * their loading callbacks all drive the same swipe-refresh spinner.
 */
class HomeFragment : BaseFragment(), HomeView, UpdateTokenView, NotificationView,
    UpdateReadNotificationView, ContentCategoryView, ContentView, ContentViewPagerAdapter.AdapterOnClick, GreetingView, BirthdayView {

    /**
     * True until the first page of a timeline load has been titled; refreshTimeline sets it back
     * to true so the next response is treated as a fresh first page.
     */
    var isFirstInit = true
    private var homePresenter: HomePresenter? = null
    private var greetingPresenter: GreetingPresenter? = null
    private var birthPresenter: BirthdayPresenter? = null
    private var notificationPresenter: NotificationPresenter? = null
    private var timelineAdapter: TimelineAdapter? = null
    private var updateTokenPresenter: UpdateTokenPresenter? = null
    private var updateReadNotificationPresenter: UpdateReadNotificationPresenter? = null
    private var contentCategoryPresenter: ContentCategoryPresenter? = null
    private var contentPresenter: ContentPresenter? = null
    private var greetingAdapter: GreetingAdapter? = null
    private var menuAdapter: MenuAdapter? = null
    /**
     * Staging list for one notification response: items are titled here, handed to the timeline
     * adapter, then cleared at the end of onSuccessGetNotification.
     */
    var listBuffer: MutableList<Notification> = ArrayList()
    /**
     * Records that a "this week" section title has already been placed, so later dates in the
     * current week get no title of their own; refreshTimeline resets it.
     */
    var isThisWeekTitleShowed = false
    /**
     * Set only when the hosting context is a MainActivity; the timeline's task entries call goTodo
     * on it with a non-null assertion.
     */
    private var parent: MainActivity? = null
    /**
     * Starts true, so the first home response also writes the profile into the session; a swipe
     * refresh sets it again, and onSuccessHome clears it after one update.
     */
    private var isRefresh: Boolean = true

    /**
     * The inflated layout, kept so that later callbacks can look up views in it.
     */
    private var rootView: View? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainActivity) {
            parent = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_home, container, false)

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // All presenters must exist and be attached before loadData runs, because loadData and
        // refreshTimeline dereference them with non-null assertions.
        homePresenter = HomePresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        homePresenter!!.attachView(this)
        greetingPresenter = GreetingPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        greetingPresenter!!.attachView(this)
        birthPresenter = BirthdayPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        birthPresenter!!.attachView(this)
        updateTokenPresenter = UpdateTokenPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        updateTokenPresenter!!.attachView(this)
        notificationPresenter = NotificationPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        notificationPresenter!!.attachView(this)
        updateReadNotificationPresenter = UpdateReadNotificationPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        updateReadNotificationPresenter!!.attachView(this)
        contentCategoryPresenter = ContentCategoryPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        contentCategoryPresenter!!.attachView(this)
        contentPresenter = ContentPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        contentPresenter!!.attachView(this)
        // Tapping a greeting card opens the message dialog for that person.
        greetingAdapter = GreetingAdapter { item -> showBirthday(item) }
        rootView!!.findViewById<RecyclerView>(R.id.rvGreeting).adapter = greetingAdapter
        // The menu grid is laid out as HRActivity's; a tap opens the screen of the entry's id.
        menuAdapter = MenuAdapter { onMenuClick(it) }
        rootView!!.findViewById<RecyclerView>(R.id.rvMenu).let {
            it.layoutManager = GridLayoutManager(context, 3)
            it.adapter = menuAdapter
            it.addItemDecoration(GridSpacingItemDecoration(3, 10, true))
        }

        // The greeting text is chosen once from the device clock; it is not recomputed on refresh.
        loadSay()
        // loadData runs before timelineAdapter is created, so the clear inside refreshTimeline is
        // skipped on this first call.
        loadData()
        initMenuClick()
        // Routes a tapped timeline entry by its redirect value, lowercased with Locale.ROOT so
        // that "TASK" and "task" match alike. Every branch, including the empty "meeting" one,
        // then falls through to the read-status update below.
        timelineAdapter = TimelineAdapter(true) { item ->
            when (item.notificationRedirect!!.toLowerCase(Locale.ROOT)) {
                "task" -> {
                    Log.d("KENALOG", "taskId ${item.notificationDataId}")
                    // An id that is empty or "0" has no task to open, so the to-do tab of
                    // MainActivity is shown instead; any other id must parse as an Int, or toInt
                    // throws NumberFormatException.
                    if (item.notificationDataId!! != "" && item.notificationDataId!! != "0") {
                        val intent = Intent(context, DetailTodoActivity::class.java)
                        intent.putExtra("taskId", item.notificationDataId!!.toInt())
                        startActivity(intent)
                    } else {
                        parent!!.goTodo()
                    }
                }
                "meeting" -> {

                }
                "task comment" -> {
                    Log.d("KENALOG", "taskId ${item.notificationDataId}")
                    if (item.notificationDataId!! != "" && item.notificationDataId!! != "0") {
                        val intent = Intent(context, DetailTodoActivity::class.java)
                        intent.putExtra("taskId", item.notificationDataId!!.toInt())
                        startActivity(intent)
                    } else {
                        parent!!.goTodo()
                    }
                }
                "task_comment" -> {
                    Log.d("KENALOG", "taskId ${item.notificationDataId}")
                    if (item.notificationDataId!! != "" && item.notificationDataId!! != "0") {
                        val intent = Intent(context, DetailTodoActivity::class.java)
                        intent.putExtra("taskId", item.notificationDataId!!.toInt())
                        startActivity(intent)
                    } else {
                        parent!!.goTodo()
                    }
                }
                "leave_detail" -> {
                    // Leave, shift-exchange and overtime screens receive the id as the raw String,
                    // unlike the task and content screens, which receive an Int.
                    val intent = Intent(context, DetailCutiActivity::class.java)
                    intent.putExtra("permissionId", item.notificationDataId)
                    startActivity(intent)

                }
                "leave_approve_detail" -> {
                    val intent = Intent(context, DetailPersetujuanIzinCutiActivity::class.java)
                    intent.putExtra("permissionId", item.notificationDataId)
                    startActivity(intent)

                }
                "exchange_shift_detail" -> {
                    val intent = Intent(context, DetailTukarShiftActivity::class.java)
                    intent.putExtra("shiftExchangeId", item.notificationDataId)
                    startActivity(intent)

                }
                "exchange_approve_shift_detail" -> {
                    val intent = Intent(context, DetailPersetujuanTukarShiftActivity::class.java)
                    intent.putExtra("shiftExchangeId", item.notificationDataId)
                    startActivity(intent)

                }
                "overtime_detail" -> {
                    val intent = Intent(context, DetailLemburActivity::class.java)
                    intent.putExtra("overtimeId", item.notificationDataId)
                    startActivity(intent)

                }
                "overtime_approve_detail" -> {
                    val intent = Intent(context, DetailPersetujuanLemburActivity::class.java)
                    intent.putExtra("overtimeId", item.notificationDataId)
                    startActivity(intent)

                }
                "content_detail" -> {
                    // The detail screen's title comes from the notification type, matched
                    // case-insensitively; for example "BERITA" gives the news string, and any
                    // unlisted type gives the generic notification title.
                    val intent = Intent(context, ContentDetailActivity::class.java)
                    intent.putExtra("contentId", item.notificationDataId!!.toInt())
                    when (item.notificationType!!.toLowerCase(Locale.ROOT)) {
                        "berita" -> {
                            intent.putExtra("title", getString(R.string.news))
                        }
                        "policy" -> {
                            intent.putExtra("title", getString(R.string.policy))
                        }
                        "task" -> {
                            intent.putExtra("title", getString(R.string.to_do))
                        }
                        "pengumuman" -> {
                            intent.putExtra("title", getString(R.string.pengumuman))
                        }
                        "meeting" -> {
                            intent.putExtra("title", getString(R.string.meet))
                        }
                        else -> {
                            intent.putExtra("title", getString(R.string.notification))
                        }
                    }
                    startActivity(intent)
                }
                else -> {
                    // Redirect values without a case of their own open a generic screen that shows
                    // the notification's title and content as passed.
                    val intent = Intent(context, DetailDefaultActivity::class.java)
                    intent.putExtra("notificationTitle", item.notificationTitle)
                    intent.putExtra("notificationContent", item.notificationContent)
                    startActivity(intent)
                }
            }
            // The id is sent as a String whatever its type in the model;
            // onSuccessUpdateNotification then reloads the timeline so the read state shows.
            val body: MutableMap<String, Any> = HashMap()

            body["notification_id"] = item.notificationId.toString()

            updateReadNotificationPresenter!!.updateNotification(sessionManager!!.token!!, body)
        }

        // Uses the fragment's view, which is the same view as rootView once onCreateView has
        // returned.
        view!!.findViewById<RecyclerView>(R.id.rvTimeline).let {
            it.adapter = timelineAdapter
            it.layoutManager = LinearLayoutManager(
                it.context,
                LinearLayoutManager.VERTICAL, false
            )
        }
        rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setColorSchemeResources(R.color.colorPrimary)
        // isRefresh is set so onSuccessHome rewrites the cached profile, and the greetings are
        // cleared first because onSuccessGetGreeting only appends.
        rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            isRefresh = true
            greetingAdapter!!.clear()
            loadData()
        }

        // The avatar and the settings icon both lead to the profile screen.
        setSafeOnClickListener(rootView!!.findViewById<ImageView>(R.id.ivKaryawan)) {
            startActivity(Intent(context, ProfileActivity::class.java))
        }

        setSafeOnClickListener(rootView!!.findViewById<ImageView>(R.id.ivSetting)) {
            startActivity(Intent(context, ProfileActivity::class.java))
        }

        setSafeOnClickListener(rootView!!.findViewById<ImageView>(R.id.ivSearch)) {
            startActivity(Intent(context, SearchActivity::class.java))
        }

        setSafeOnClickListener(rootView!!.findViewById<TextView>(R.id.tvLainnya)) {
            startActivity(Intent(context, NotifikasiActivity::class.java))
        }

        // The "more" link of the greetings only shows a not-available message.
        setSafeOnClickListener(rootView!!.findViewById<TextView>(R.id.tvLainnyaGreet)) {
            showSnackBarNormal(
                view?.findViewById<View>(R.id.swipeRefresh)!!,
                getString(R.string.feature_not_available)
            )
        }

    }


    /**
     * Fixed shortcuts in the layout, wired independently of the server-driven grid filled by
     * onSuccessMenu.
     */
    private fun initMenuClick() {
        setSafeOnClickListener(rootView!!.findViewById<LinearLayout>(R.id.llAbout)) {
            startActivity(Intent(context, AboutActivity::class.java))
        }

        setSafeOnClickListener(rootView!!.findViewById<LinearLayout>(R.id.llDirectory)) {
            startActivity(Intent(context, DirectoryActivity::class.java))
        }

        setSafeOnClickListener(rootView!!.findViewById<LinearLayout>(R.id.llNews)) {
            startActivity(Intent(context, ContentActivity::class.java))
        }

        setSafeOnClickListener(rootView!!.findViewById<LinearLayout>(R.id.llPresence)) {
            startActivity(Intent(context, PresensiActivity::class.java))
        }

        setSafeOnClickListener(rootView!!.findViewById<LinearLayout>(R.id.llLeave)) {
            startActivity(Intent(context, LeaveActivity::class.java))
        }
    }

    /**
     * Only the ids listed here open a screen; a menu entry with any other id does nothing when
     * tapped.
     */
    private fun onMenuClick(menu: DataMenu) {
        when (menu.menuId) {
            91 -> startActivity(Intent(context, AboutActivity::class.java))
            92 -> startActivity(Intent(context, RegulasiActivity::class.java))
            93 -> startActivity(Intent(context, DirectoryActivity::class.java))
            94 -> startActivity(Intent(context, PresensiActivity::class.java))
            96 -> startActivity(Intent(context, HRActivity::class.java))
        }
    }

    /**
     * Moves an index by change and wraps it into 0 until total. For example, current 2, total 3,
     * change +1 gives 3 % 3 = 0; current 0, change -1 gives -1, which is clamped to 0. A total of
     * 0 throws ArithmeticException, so callers need a non-empty list.
     */
    fun goPossibleItemIndexContent(current: Int, total: Int, change: Int): Int {
        val result: Int = current + change
        return if (result < 0) 0 else Math.abs(result % total)
    }

    /**
     * Resets the section-title state and the adapter before asking for page 0, so the response is
     * titled as a first page and is not appended after stale entries.
     */
    private fun refreshTimeline() {
        isThisWeekTitleShowed = false
        isFirstInit = true
        timelineAdapter?.clear()

        val body: MutableMap<String, Any> = HashMap()
        body["page"] = 0
        notificationPresenter!!.getNotification(sessionManager!!.token!!, body)

    }

    /**
     * Fires all home requests at once; there is no ordering between them, and each result arrives
     * through its own callback. The content request is chained later, from
     * onSuccessContentCategory.
     */
    private fun loadData() {
        homePresenter!!.getHome(sessionManager!!.token!!)
        homePresenter!!.getMenu(requireContext())
        contentCategoryPresenter!!.contentCategory(sessionManager!!.token!!)
        homePresenter!!.getBirthday(sessionManager!!.token!!)
        greetingPresenter!!.getGreeting(sessionManager!!.token!!)
        refreshTimeline()
    }

    /**
     * Shows the name and photo held in the session, so it has to run after onSuccessHome stores
     * them.
     */
    fun updateProfile() {
        rootView!!.findViewById<TextView>(R.id.tvNama).text = sessionManager!!.empName.toString()
        Log.e("Check", "photo ${sessionManager!!.empPhoto}")

        // A photo string containing "http" in any case is loaded by Glide, with grey shown while
        // it loads and on failure. Otherwise the gender code "L" or "P" picks a default drawable,
        // and any other code leaves the current image in place.
        if (!sessionManager!!.empPhoto.isNullOrEmpty() && sessionManager!!.empPhoto!!.contains(
                "http",
                true
            )
        ) {
            Glide.with(requireContext()).load(sessionManager!!.empPhoto).placeholder(R.color.grey)
                .error(R.color.grey)
                .into(rootView!!.findViewById<ImageView>(R.id.ivKaryawan))
        } else if (sessionManager!!.empGender.equals("L",true)){
            view!!.findViewById<ImageView>(R.id.ivKaryawan).setImageResource(R.drawable.ic_default_male)
        }else if (sessionManager!!.empGender.equals("P",true)) {
            view!!.findViewById<ImageView>(R.id.ivKaryawan).setImageResource(R.drawable.ic_default_female)
        }
    }

    /**
     * The company name is written on every response, but the session profile only while isRefresh
     * is set. The non-null assertions mean a response missing the name, photo or gender throws
     * instead of storing a partial profile.
     */
    override fun onSuccessHome(responHome: ResponHome) {
        Log.d("KENALOG", "success home $responHome")
        rootView!!.findViewById<TextView>(R.id.tvNamePt).text = responHome.data!!.companyName
        if (isRefresh) {
            sessionManager!!.empName = responHome.data!!.empName!!
            sessionManager!!.empPhoto = responHome.data!!.photo!!
            sessionManager!!.empGender = responHome.data!!.empGender!!

            updateProfile()
            isRefresh = false
        }

    }

    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        showInfo("Token Updated", true)

        // The token is stored with the "Bearer " prefix; showBirthday strips that prefix again
        // when it sends jwt_client.
        sessionManager!!.token = "Bearer " + responseUpdateToken.dataUpdateToken!!.token!!
    }

    override fun onErrorUpdate(msg: String) {
        // A failed token update ends the session.
        sessionManager!!.clearSession(requireContext())
    }

    /**
     * Always takes the first category of the response and asks for its first 10 items, from offset
     * 0 with limit 10. An empty category list would throw at index 0.
     */
    override fun onSuccessContentCategory(
        responseContentCategory: ResponseContentCategory
    ) {
        Log.d("KENALOG", "cat content $responseContentCategory")

        val body: MutableMap<String, Any> = HashMap()
        body["offset"] = 0
        body["limit"] = 10
        body["category_id"] = responseContentCategory.data!!.categories!![0]!!.categoryId!!

        contentPresenter!!.getContent(sessionManager!!.token!!, body)
    }

    override fun onErrorMenu(msg: String) {
    }

    override fun onErrorHome(msg: String) {
        showSnackBarError(view?.findViewById<View>(R.id.swipeRefresh)!!, msg)
    }

    override fun onSuccessMenu(responseMenu: ResponseMenu) {
        // The list is replaced, not appended to, so a refresh does not list the entries twice.
        menuAdapter!!.updateList(responseMenu.dataMenu?.filterNotNull()?.toMutableList() ?: mutableListOf())
    }

    override fun onErrorContentCategory(msg: String) {
    }

    /**
     * Holds the latest highlight list; the dialog's next and previous buttons read its size when
     * they are clicked, not when the dialog opens.
     */
    private var highlightContent: List<HighlightContent> = emptyList()
    override fun onSuccessContent(responseContent: ResponseContent) {
        Log.d("KENALOG", "content $responseContent")
        highlightContent =
            responseContent.data!!.highlightContents?.filterNotNull() ?: emptyList()

        // The highlight dialog opens only when there is at least one item, which also keeps
        // goPossibleItemIndexContent away from a total of 0.
        if (highlightContent.isNotEmpty())
            showHighlightContent(highlightContent)

    }

    override fun onErrorContent(msg: String) {
    }

    /**
     * Decides which items start a new date section before passing them to the adapter. The first
     * item of a fresh load is always titled. A date string longer than 5 characters that differs
     * from the previous item's date gets a title, unless it falls in the current week and a
     * this-week title is already shown. A date string of 5 characters or fewer gets a title when
     * it is shorter than the previous item's date. Items that match no rule keep the title flag
     * they arrived with.
     */
    override fun onSuccessGetNotification(responNotification: ResponNotification) {
        Log.d("KENALOG", "sukses notif $responNotification")
        val data = responNotification.dataNotification!!.notification
        Log.e("LOG", "size data = ${data!!.size}")

        // The first page always opens with a section header, since nothing is shown above it.
        if (isFirstInit) {
            var index = 0
            for (item in data) {
                if (index == 0) {
                    item.title = true
                } else if (item.notificationDate!!.length > 5 && item.notificationDate != data[index - 1]?.notificationDate) {
                    // Only full dates in the "dd/MM/yyyy" form are parsed; a null result from
                    // stringToLong throws at the non-null assertion.
                    val longMillis = DateFormatUtil.stringToLong(item.notificationDate!!, "dd/MM/yyyy")
                    if (DateFormatUtil.checkIsDateInThisWeek(longMillis!!) && isThisWeekTitleShowed) {
                        item.title = false
                    }
                    else {
                        item.title = true
                        isThisWeekTitleShowed = true
                    }
                } else if (item.notificationDate!!.length < 6 && item.notificationDate!!.length < data[index - 1]!!.notificationDate!!.length) {
                    item.title = true
                }
                listBuffer.add(item)
                index++
            }
            Log.e("LOG", "size buffer = ${listBuffer.size}")
            isFirstInit = false
        } else {
            // Later pages use the same rules, except that the first item is titled only when its
            // date differs from the last buffered item's.
            var index = 0
            for (item in data) {
                if (index == 0 && listBuffer.size > 0 && !listBuffer[listBuffer.size - 1].notificationDate.equals(
                        item.notificationDate
                    )
                ) {
                    item.title = true
                } else if (item.notificationDate!!.length > 5 && item.notificationDate != data[index - 1]?.notificationDate) {
                    val longMillis = DateFormatUtil.stringToLong(item.notificationDate!!, "dd/MM/yyyy")
                    if (DateFormatUtil.checkIsDateInThisWeek(longMillis!!) && isThisWeekTitleShowed) {
                        item.title = false
                    } else {
                        item.title = true
                        isThisWeekTitleShowed = true
                    }
                } else if (item.notificationDate!!.length < 6 && item.notificationDate!!.length < data[index - 1]!!.notificationDate!!.length) {
                    item.title = true
                }
                listBuffer.add(item)
                index++
            }
        }


        Log.e("TAG", "size buffer = ${listBuffer.size}")
        timelineAdapter!!.addAll(listBuffer)
        timelineAdapter!!.notifyDataSetChanged()

        // When the adapter ends up with no items, the list is hidden and the empty layout shows
        // the no-timeline message.
        if (timelineAdapter!!.list.size <= 0) {
            rootView!!.findViewById<RecyclerView>(R.id.rvTimeline).visibility = View.GONE
            rootView!!.findViewById<LinearLayout>(R.id.emptyLay).visibility = View.VISIBLE
            rootView!!.findViewById<TextView>(R.id.tvEmpty).textSize = 16f
            rootView!!.findViewById<TextView>(R.id.tvEmpty).text =
                getString(R.string.no_timeline)
            rootView!!.findViewById<TextView>(R.id.tvEmpty).setTextColor(
                resources.getColor(
                    R.color.colorMonocrome100
                )
            )

        } else {
            rootView!!.findViewById<RecyclerView>(R.id.rvTimeline).visibility = View.VISIBLE
            rootView!!.findViewById<LinearLayout>(R.id.emptyLay).visibility = View.GONE
        }
        // Emptying the buffer here means the next response is staged from an empty list.
        listBuffer.clear()
    }

    override fun onErrorGetNotification(msg: String) {
    }

    override fun onSuccessGetGreeting(responseGreeting: ResponseGreeting) {
        // The greetings are appended. The snap helper and indicator are attached with the first
        // response only: the snap helper sets the list's fling listener, and a second one throws.
        greetingAdapter!!.addAll(responseGreeting.data!!.greeting?.filterNotNull() ?: emptyList())
        // A null fling listener means no snap helper has been attached yet, which is true only
        // before the first greeting response.
        if (rootView!!.findViewById<RecyclerView>(R.id.rvGreeting).onFlingListener == null) {
            val snapHelper = PagerSnapHelper()
            snapHelper.attachToRecyclerView(rootView!!.findViewById<RecyclerView>(R.id.rvGreeting))
            rootView!!.findViewById<CircleIndicator>(R.id.ciGreeting)
                .attachToRecyclerView(rootView!!.findViewById<RecyclerView>(R.id.rvGreeting), snapHelper)
            // The indicator observes the adapter, so its dots follow later addAll and clear calls.
            greetingAdapter!!.registerAdapterDataObserver(
                rootView!!.findViewById<CircleIndicator>(R.id.ciGreeting).adapterDataObserver
            )
        }
    }

    override fun onErrorGetGreeting(msg: String) {

    }

    override fun onSuccessBirthday(responseBirthday: ResponseBirthday) {

    }

    override fun onErrorBirthday(msg: String) {

    }

    override fun onSuccessSend(responseSendBirthday: ResponseSendBirthday) {
        // The send dialog has already been dismissed, so the outcome is reported on the
        // swipe-refresh view.
        showSnackBarSuccess(view?.findViewById<View>(R.id.swipeRefresh)!!, getString(R.string.success_send))
    }

    override fun onErrorSend(msg: String) {
        // The server message is not shown; any send failure displays the user_not_active string.
        showSnackBarError(view?.findViewById<View>(R.id.swipeRefresh)!!, getString(R.string.user_not_active))
    }

    override fun onSuccessUpdateNotification(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass) {
        // Reloads the timeline after a successful read update, from page 0 with the titles reset.
        refreshTimeline()
    }

    override fun onErrorUpdateNotification(msg: String) {
        showSnackBarError(view?.findViewById<View>(R.id.swipeRefresh)!!, getString(R.string.failed_to_retvieve_timeline))
    }

    /**
     * Both pairs of loading callbacks drive the same spinner, so the first presenter to finish
     * stops it even while other requests are still running.
     */
    override fun dismissLoadingDialog() {
        rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
    }


    override fun showLoadingDialog() {
        rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
    }

    override fun dismissLoading() {
        rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
    }

    override fun showLoading() {
        rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
    }

    /**
     * An unauthorized response from any presenter opens the blocking session dialog.
     */
    override fun onUnAuthorize() {
        showUpdateToken(getString(R.string.update_sesi))
    }

    /**
     * Every presenter created in onActivityCreated is detached here, so later results are not
     * delivered to a fragment that has lost its view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        greetingPresenter!!.detachView()
        homePresenter!!.detachView()
        updateTokenPresenter!!.detachView()
        notificationPresenter!!.detachView()
        contentCategoryPresenter!!.detachView()
        contentPresenter!!.detachView()
        birthPresenter!!.detachView()
        updateReadNotificationPresenter!!.detachView()
    }

    /**
     * Builds a cancelable, full-width dialog with a ViewPager over the highlight items; tapping a
     * page calls back into onClick below through the adapter.
     */
    private fun showHighlightContent(highlightContent: List<HighlightContent>) {
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.dialog_content)
        dialog.window!!
            .setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val vpContentHigh = dialog.findViewById(R.id.vpContentHigh) as ViewPager
        val btnNextContent = dialog.findViewById(R.id.btnNextContent) as ImageView
        val btnPrevContent = dialog.findViewById(R.id.btnPrevContent) as ImageView
        // The adapter is null if the fragment has no context, in which case the pager stays empty.
        vpContentHigh.adapter =
            context?.let {
                ContentViewPagerAdapter(
                    it, highlightContent,
                    dialog, this@HomeFragment
                )
            }
        // Pages wrap around forward and stop at the first page backward
        setSafeOnClickListener(btnNextContent) {
            vpContentHigh.currentItem = goPossibleItemIndexContent(
                vpContentHigh.currentItem, this.highlightContent.size, 1
            )
        }
        setSafeOnClickListener(btnPrevContent) {
            vpContentHigh.currentItem = goPossibleItemIndexContent(
                vpContentHigh.currentItem, this.highlightContent.size, -1
            )
        }
        dialog.show()
    }

    /**
     * The dialog cannot be dismissed by back or by touching outside it; its only button clears the
     * session and then closes it.
     */
    fun showUpdateToken(msg: String) {
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.dialog_update_token)
        dialog.window!!
            .setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val ivKonfirm = dialog.findViewById(R.id.ivKonfirmasi) as ImageView
        val tvKonfirm = dialog.findViewById(R.id.tvKonfirmasi) as TextView
        val btKembali = dialog.findViewById(R.id.btKembali) as Button
        ivKonfirm.setImageResource(R.drawable.ic_alert_error)
        // The message is rendered as HTML, using the flags overload on API 24 and above and the
        // one-argument overload below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvKonfirm.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        } else {
            tvKonfirm.text = Html.fromHtml(msg)
        }
        setSafeOnClickListener(btKembali) {
            sessionManager!!.clearSession(requireContext())
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Called by the highlight pager adapter: it opens the item in the detail screen, with the
     * item's category as the title, and closes the dialog.
     */
    override fun onClick(item: HighlightContent, dialog: Dialog) {
        startActivity(
            Intent(context, ContentDetailActivity::class.java)
                .putExtra("contentId", item.contentId)
                .putExtra("title", item.contentCategory)
        )
        dialog.dismiss()
    }

    /**
     * Chooses the greeting from the 24-hour device clock; for example hour 13 falls in 12..14 and
     * gives selamat_siang. The four ranges together cover every hour from 0 to 23.
     */
    private fun loadSay() {
        val calendar = Calendar.getInstance()

        val hour = calendar[Calendar.HOUR_OF_DAY]
        when(hour){
            in 0..11 -> {
                rootView!!.findViewById<TextView>(R.id.tvHalo).text = getString(R.string.selamat_pagi)
            }
            in 12..14 -> {
                rootView!!.findViewById<TextView>(R.id.tvHalo).text = getString(R.string.selamat_siang)
            }
            in 15..17 -> {
                rootView!!.findViewById<TextView>(R.id.tvHalo).text = getString(R.string.selamat_sore)
            }
            in 18..23 -> {
                rootView!!.findViewById<TextView>(R.id.tvHalo).text = getString(R.string.selamat_malam)
            }
        }
    }

    /**
     * Opens a message dialog for a greeting card, pre-filling the text for a new employee or a
     * birthday; the type is matched case-insensitively.
     */
    fun showBirthday(greeting: Greeting) {
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.dialog_birthday)
        dialog.window!!
            .setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val tvInfo = dialog.findViewById(com.prineria.worxspace.R.id.tvInfo) as TextView
        val tvSubInfo = dialog.findViewById(R.id.tvSubInfo) as TextView
        val etPesan = dialog.findViewById(R.id.etPesan) as EditText
        val btKembali = dialog.findViewById(R.id.btKembali) as Button
        val btSend = dialog.findViewById(com.prineria.worxspace.R.id.btSend) as Button
        // For any other type, the title, subtitle and message keep whatever the layout defines.
        if (greeting.type.equals("NEW_EMPLOYEE",true)) {
            tvInfo.text = getString(R.string.title_dialog_greet)
            tvSubInfo.text = getString(R.string.beri_selamat) + " " + greeting.name
            etPesan.setText(getString(R.string.slm_datang) + " " + greeting.name + "!", TextView.BufferType.EDITABLE)
        } else if (greeting.type.equals("BIRTHDAY", true)) {
            tvInfo.text = getString(R.string.title_dialog_birth)
            tvSubInfo.text = getString(R.string.beri_ucapan) + " " + greeting.name
            etPesan.setText(getString(R.string.slm_ultah) + " " + greeting.name + "!", TextView.BufferType.EDITABLE)
        }

        // The send button is only usable while a message is entered
        etPesan.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                btSend.isEnabled = etPesan.text.toString().isNotEmpty()
            }
        })

        setSafeOnClickListener(btKembali) {
            dialog.dismiss()
        }

        // Sends the token without its "Bearer " prefix as jwt_client, with the typed message and
        // the recipient's employee id. The dialog closes at once, and the result arrives later in
        // onSuccessSend or onErrorSend.
        setSafeOnClickListener(btSend) {
            val body: MutableMap<String, Any> = HashMap()

            body["jwt_client"] = sessionManager!!.token!!.replace("Bearer ", "")
            body["message"] = etPesan.text.toString()
            body["to_user_id"] = greeting.empId!!

            birthPresenter!!.sendBirthday(body)
            dialog.dismiss()
        }

        dialog.show()
    }

}
