/*
 * Shows a paged, sortable, searchable and filterable employee directory and opens an employee's
 * detail screen or chat room from the list. Tabs, the sort dialog, the filter sheets, search,
 * pull-to-refresh and FilterDirectoryActivity each update the sort, filter or keyword fields, then
 * call resetParams followed by loadData. loadData turns those fields into a request through
 * DirectoryPresenter, and onSuccessDirectory or onErrorDirectory fills the adapter and moves the
 * paging offset forward. Unit and position options come from FilterDirectoryPresenter into dataDep
 * and dataPos, which onOpenData hands to DataPickerFragment. Picker choices return through
 * onDataSelect or onDataReset, which reopen FilterPickerFragment, and only onFilterSelect or
 * onFilterReset reload the list.
 */
package com.valrito.lite.direktori

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioGroup
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.direktori.adapter.NewDirectoryAdapter
import com.valrito.lite.direktori.model.FilterDirectoryModel
import com.valrito.lite.direktori.model.ResponseDirectory
import com.valrito.lite.direktori.model.ResponsePosition
import com.valrito.lite.direktori.model.ResponseUnit
import com.valrito.lite.direktori.presenter.DirectoryPresenter
import com.valrito.lite.direktori.presenter.FilterDirectoryPresenter
import com.valrito.lite.direktori.view.DirectoryView
import com.valrito.lite.direktori.view.FilterDirectoryView
import com.valrito.lite.utils.filter.DataPickerFragment
import com.valrito.lite.utils.filter.FilterPickerFragment
import com.prineria.chato.sdk.app.chatroom.ChatRoomActivity
import com.prineria.chato.sdk.app.chatroomdetail.UserRoomDetailPresenter
import com.prineria.chato.sdk.app.chatroomdetail.UserRoomDetailView
import com.prineria.chato.sdk.app.chatroomdetail.model.RoomDetailUiModel
import com.prineria.chato.sdk.app.chatrooms.uimodel.ChatRoomsUiModel
import com.prineria.chato.sdk.data.DAO.RoomChat.RoomChat
import kotlinx.android.synthetic.main.activity_directory.*

class DirectoryActivity : BaseActivity(), FilterPickerFragment.FilterPickerListener, DataPickerFragment.SelectDataFilter, DirectoryView, FilterDirectoryView {

    // Both presenters are created and attached in onCreate and detached in onDestroy, so they are
    // not usable before onCreate or after onDestroy.
    private lateinit var direcPresenter: DirectoryPresenter
    private lateinit var dirFilterPresenter : FilterDirectoryPresenter
    lateinit var newDirectoryAdapter : NewDirectoryAdapter
    // When true, loadData sends the keyword and hides the filter bar; it is set only by submitting
    // a search and cleared by ivBack or the back key.
    private var searchMode = false
    // Set once FilterDirectoryActivity returns RESULT_OK; from then on loadData shows the "filter
    // by" label built from the session's unit and position names.
    private var fromFilter = false
    // Equals total minus one from the last successful page; the scroll listener keeps paging while
    // offset is at most this value.
    private var maxOffset = 0
    // Row index of the next page to request; it is zeroed by resetParams and advanced by limit
    // after each successful page.
    private var offset = 0
    private var max = 0
    // When true, the department and position chosen in the filter sheet are sent and the vFilter
    // indicator is shown.
    private var isFilter = false


    // Page size sent as "limit" and added to offset after each page.
    private var limit = 10
    private var keyword = ""
    // sortBy and orderBy are always sent as sort_by and order_by, even when they are empty
    // strings.
    var sortBy = ""
    var orderBy = ""
    // Current filter-sheet selection, passed back into every FilterPickerFragment; idSort holds
    // one of the dataSort ids 1 to 4.
    private var nameSort : String? = null
    private var idSort : Int? = null
    private var nameDept : String? = null
    private var idDept : Int? = null
    private var namePos : String ?= null
    private var idPos : Int ?= null
    // Copied from sessionManager after FilterDirectoryActivity returns; an empty string means the
    // value is not sent.
    private var unitId = ""
    private var positionId = ""
    // dataSort is filled once in onCreate; dataDep and dataPos are replaced on each unit or
    // position response.
    private  val dataSort = ArrayList<FilterDirectoryModel>()
    private  val dataDep = ArrayList<FilterDirectoryModel>()
    private  val dataPos = ArrayList<FilterDirectoryModel>()


    // Highlight state of the department and position tabs; every path that sets one to true sets
    // the other to false, so at most one is true.
    private var sortDep = false
    private var sortPost = false
    // Shown and dismissed while a chat room is requested for the tapped employee.
    lateinit var loading: Dialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_directory)

        loading = getProgLoading(resources.getString(R.string.process), this)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        supportActionBar?.setDisplayShowTitleEnabled(false)
        tvToolbarTitle.text = getString(R.string.directory)
        vFilter.visibility = View.GONE

        // The services come from BaseActivity and the !! throws if any of them is null here.
        direcPresenter = DirectoryPresenter(apiService!!, subscribeOn!!, observeOn!!)
        direcPresenter.attachView(this)
        dirFilterPresenter = FilterDirectoryPresenter(apiService!!, subscribeOn!!, observeOn!!)
        dirFilterPresenter.attachView(this)

        // Ids 1 to 4 are what onDataSelect maps to sort_by and order_by; the tabs use the entries
        // at index 2 (id 3) and index 3 (id 4).
        dataSort.add(FilterDirectoryModel(1, getString(R.string.name_AZ)))
        dataSort.add(FilterDirectoryModel(2, getString(R.string.name_ZA)))
        dataSort.add(FilterDirectoryModel(3, getString(R.string.dep_AZ)))
        dataSort.add(FilterDirectoryModel(4, getString(R.string.pos_AZ)))

        // The first callback opens the detail screen with the employee id as a string extra
        // "data"; the second asks for the employee's chat room by email.
        newDirectoryAdapter = NewDirectoryAdapter({
            startActivity(Intent(this, DetailDirectoryActivity::class.java).putExtra("data", it.id.toString()))
        },{
            // A new UserRoomDetailPresenter is built on every tap; on success the row menu is
            // closed and the room is opened in ChatRoomActivity.
            UserRoomDetailPresenter(this, object : UserRoomDetailView.View{
                override fun onRequestRoomDetail(model: RoomDetailUiModel) {
                    newDirectoryAdapter.closeMenu()
                    val intent = Intent(this@DirectoryActivity, ChatRoomActivity::class.java)
                    intent.putExtra("chatroom", ChatRoomsUiModel(model as RoomChat))
                    startActivity(intent)
                }

                override fun onLoading() {
                    loading.show()
                }

                override fun onHideLoading() {
                    loading.dismiss()
                }

                override fun onErrorConnection(message: String) {
                    Log.d("KENALOG", "error directory $message")
                    showSnackBarError(layDirectory, message)
                }

                override fun onAuthFailed(error: String) {
                    showSnackBarError(layDirectory, error)
                }
            }).requestRoomBirthday(it.email!!)
        })
        laySearch.visibility = View.GONE
        rvDirectory.adapter = newDirectoryAdapter
        // Option lists and the first page are requested together; offset is still 0, so the first
        // page starts at row 0.
        loadFilter()
        loadData()

        rvDirectory.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Any change of scroll state closes an open row menu.
                newDirectoryAdapter.closeMenu()
                // The next page is requested only when the list cannot scroll further down,
                // scrolling has stopped, and offset (the next row's 0-based index) is at most total minus one.
                if (!recyclerView.canScrollVertically(1)) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // With limit 10 and total 25: after page one offset is 10 and maxOffset
                        // 24, after page two offset is 20, after page three offset is 30 and
                        // paging stops.
                        if (offset <= maxOffset) {
                            loadData()
                        }
                    }
                }
            }
        })

        swipeRefresh.setColorSchemeResources(R.color.colorPrimary)
        // A refresh drops the loaded rows and paging state but keeps sort, filter and keyword, and
        // re-fetches the option lists only outside search mode.
        swipeRefresh.setOnRefreshListener {
            resetParams()
            loadData()
            if (!searchMode) {
                loadFilter()
            }
        }

        svSearch.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                Log.d("KENALOG", "search $query")
                // The old results are cleared before the keyword is stored, so the search starts
                // again from offset 0.
                resetParams()
                keyword = query!!
                searchMode = true
                loadData()
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                Log.d("KENALOG", "search $newText")
                // Returning false leaves typing to the SearchView; nothing is requested until the
                // query is submitted.
                return false
            }
        })

        tvSortDepartment.setSafeOnClickListener {
            // The first tap sorts by department ascending and records dataSort id 3 as the sheet's
            // sort; a second tap clears the sort and hides the indicator only when no department
            // or position filter remains.
            if (!sortDep) {
                sortDep = true
                sortBy = "departmen"
                orderBy = "asc"
                resetParams()
                loadData()
                tvSortDepartment.background = ContextCompat.getDrawable(this, R.drawable.ic_background_tab_directory_active)
                sortPost = false
                tvSortPositionName.background = ContextCompat.getDrawable(this, R.drawable.ic_background_tab_directory)
                isFilter = true
                vFilter.visibility = View.VISIBLE
                nameSort = dataSort[2].name
                idSort = dataSort[2].id
            } else {
                sortDep = false
                sortBy = ""
                orderBy = ""
                resetParams()
                loadData()
                tvSortDepartment.background = ContextCompat.getDrawable(this, R.drawable.ic_background_tab_directory)
                nameSort = null
                idSort = null
                if (idPos == null && idDept == null){
                    isFilter = false
                    vFilter.visibility = View.GONE
                }
            }
        }
        tvSortPositionName.setSafeOnClickListener {
            // Same toggle for the position tab, which records dataSort id 4 and clears the
            // department tab.
            if (!sortPost) {
                sortPost = true
                sortBy = "position"
                orderBy = "asc"
                resetParams()
                loadData()
                tvSortPositionName.background = ContextCompat.getDrawable(this, R.drawable.ic_background_tab_directory_active)
                sortDep = false
                tvSortDepartment.background = ContextCompat.getDrawable(this, R.drawable.ic_background_tab_directory)
                isFilter = true
                vFilter.visibility = View.VISIBLE
                nameSort = dataSort[3].name
                idSort = dataSort[3].id
            } else {
                sortPost = false
                sortBy = ""
                orderBy = ""
                resetParams()
                loadData()
                tvSortPositionName.background = ContextCompat.getDrawable(this, R.drawable.ic_background_tab_directory)
                nameSort = null
                idSort = null
                if (idPos == null && idDept == null){
                    isFilter = false
                    vFilter.visibility = View.GONE
                }
            }
        }

        ivFilter.setSafeOnClickListener {
            // The sheet opens with the current selections so the user edits rather than re-enters
            // them.
            val fragment = FilterPickerFragment(this, nameSort, idSort, nameDept, idDept, namePos, idPos, this)
            fragment.show(supportFragmentManager, fragment.tag)
        }
        ivBack.setSafeOnClickListener {
            // Leaving search mode keeps the stored keyword, but loadData sends it only while
            // searchMode is true.
            searchMode = false
            laySearch.visibility = View.GONE
            toolbar.visibility = View.VISIBLE
            llFilter.visibility = View.VISIBLE
            tvTotal.visibility = View.VISIBLE
            resetParams()
            loadData()
        }
    }

    // Must run before loadData whenever the criteria change; without it the new results would be
    // appended to old rows from a stale offset.
    fun resetParams() {
        newDirectoryAdapter.clear()
        offset = 0
        maxOffset = 0
        max = 0
    }

    // The two requests are independent, and each response replaces its own list in onSuccessUnit
    // or onSuccessPosition.
    private fun loadFilter() {
        dirFilterPresenter.getUnit(sessionManager!!.token!!)
        dirFilterPresenter.getPosition(sessionManager!!.token!!)
    }

    fun loadData() {
        // Every call, including next-page loads, hides the list and shows the shimmer until the
        // response arrives.
        shimmerDirec.visibility = View.VISIBLE
        shimmerDirec.startShimmer()
        emptyLay.visibility = View.GONE
        rvDirectory.visibility = View.GONE

        // Example: second page, no sort, sheet department 7 with isFilter true gives offset 10,
        // limit 10, sort_by "", order_by "", unit_id 7.
        val param = HashMap<String, Any>()
        param.put("offset", offset)
        param.put("limit", limit)
        param.put("sort_by", sortBy)
        param.put("order_by", orderBy)
        // The unit and position chosen in FilterDirectoryActivity; the filter sheet's choices below win.
        if (unitId != "") param.put("unit_id", unitId)
        if (positionId != "") param.put("position_id", positionId)
        // Written after the FilterDirectoryActivity values, so a sheet id replaces the same key.
        if (isFilter) {
            if (idDept != null) {
                param.put("unit_id", idDept!!)
            }
            if (idPos != null) {
                param.put("position_id", idPos!!)
            }
        }
        if (searchMode) {
            // A blank or whitespace-only keyword is left out, while a non-blank one is sent
            // untrimmed.
            if (keyword.trim() != "") {
                param.put("keyword", keyword)
            }
        }
        direcPresenter.directoryEmployees(sessionManager!!.token!!, param)
        if (searchMode) {
            llFilter.visibility = View.GONE
        } else {
            llFilter.visibility = View.VISIBLE
        }
        // The label reads the session values: both set gives "unit, position", one set shows just
        // that name, and neither set hides it.
        if (fromFilter) {
            var text = ""
            if (sessionManager!!.unitId != ""){
                text = sessionManager!!.unitName!!
            }
            if (sessionManager!!.positionId != "" && text != ""){
                text += ", ${sessionManager!!.positionName!!}"
            } else if (sessionManager!!.positionId != "" && text == ""){
                text = sessionManager!!.positionName!!
            }
            tvFilterBy.visibility = View.VISIBLE
            tvFilterBy.text = "${getString(R.string.filter_by)} $text"
            if (sessionManager!!.unitId == "" && sessionManager!!.positionId == ""){
                tvFilterBy.visibility = View.GONE
            }
        }else{
            tvFilterBy.visibility = View.GONE
        }
    }

    override fun onSuccessDirectory(responseDirectory: ResponseDirectory) {
        shimmerDirec.visibility = View.GONE
        // total is required, and the !! throws if the response lacks it.
        max = responseDirectory.dataDirectory!!.total!!
        maxOffset = max - 1
        // Both branches give the same result, offset plus limit: 0 becomes 10, and 10 becomes 20.
        if (offset == 0) {
            offset = limit
        } else {
            offset += limit
        }

        // Null employees are dropped and a missing list adds nothing, so the page is appended to
        // any rows already shown.
        newDirectoryAdapter.addAll(responseDirectory.dataDirectory!!.employees?.filterNotNull() ?: listOf())
        tvTotal.text = "$max ${getString(R.string.results_found)}"
        if (newDirectoryAdapter.list.isEmpty()) {
            emptyLay.visibility = View.VISIBLE
            rvDirectory.visibility = View.GONE
            // A single message is shown as it is; several are joined with a newline after each.
            tvEmpty.text = if (responseDirectory.messages!!.size == 1) {
                responseDirectory.messages!![0]!!
            } else {
                var accMsg = ""
                responseDirectory.messages!!.forEach {
                    accMsg += "$it\n"
                }
                accMsg
            }
            llFilter.visibility = View.GONE
            tvTotal.visibility = View.GONE
        } else {
            emptyLay.visibility = View.GONE
            rvDirectory.visibility = View.VISIBLE
        }
        // The indicator is synced on every response so it matches isFilter after tab, sheet or
        // reset changes.
        if (isFilter) {
            vFilter.visibility = View.VISIBLE
        } else {
            vFilter.visibility = View.GONE
        }
        if (searchMode) {
            llFilter.visibility = View.GONE
        }
    }

    override fun onErrorDirectory(msg: String) {
        Log.d("KENALOG", "error direc ${msg}")
        shimmerDirec.visibility = View.GONE
        // With no rows yet the whole screen becomes the error state; with rows already loaded they
        // stay and a snackbar shows the message. Paging state is not changed, so the next scroll
        // retries the same offset.
        if (newDirectoryAdapter.list.isEmpty()) {
            emptyLay.visibility = View.VISIBLE
            rvDirectory.visibility = View.GONE
            ivEmpty.setImageDrawable(getDrawable(R.drawable.not_found_directory))
            if (searchMode) {
                tvEmpty.text = getString(R.string.title_erro_dir)
                tvEmptyDesc.text = getString(R.string.msg_erro_search)
                tvEmptyDesc.visibility = View.VISIBLE
            } else {
                tvEmpty.text = msg
                tvEmptyDesc.text = getString(R.string.msg_erro_dir)
                tvEmptyDesc.visibility = View.VISIBLE
            }
        } else {
            rvDirectory.visibility = View.VISIBLE
            showSnackBarError(layDirectory, msg)
        }
        llFilter.visibility = View.GONE
        tvTotal.visibility = View.GONE
    }

    override fun onSuccessUnit(responseUnit: ResponseUnit) {
        dataDep.clear()
        Log.d("KENALOG", "suskes unit $responseUnit")
        for (item in responseUnit.dataUnit!!){
            // Ids arrive as text and are converted with toInt so that they can be sent as unit_id.
            dataDep.add(FilterDirectoryModel(item!!.unit_id!!.toInt(), item.unit_name!!))
        }
    }

    override fun onErrorUnit(msg: String) {
        showSnackBarError(layDirectory, msg)
    }

    override fun onSuccessPosition(responsePosition: ResponsePosition) {
        dataPos.clear()
        Log.d("KENALOG", "suskes position $responsePosition")
        for (item in responsePosition.dataPosition!!){
            // Position ids are converted the same way and later sent as position_id.
            dataPos.add(FilterDirectoryModel(item!!.position_id!!.toInt(), item.position_name!!))
        }
    }

    override fun onErrorPosition(msg: String) {
        showSnackBarError(layDirectory, msg)
    }

    override fun dismissLoading() {
        // Ends both the pull-to-refresh spinner and the shimmer, then brings back the filter bar
        // and total.
        swipeRefresh.isRefreshing = false
        shimmerDirec.stopShimmer()
        llFilter.visibility = View.VISIBLE
        tvTotal.visibility = View.VISIBLE
    }

    override fun showLoading() {
        shimmerDirec.startShimmer()
        llFilter.visibility = View.GONE
        tvTotal.visibility = View.GONE
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Taps closer together than defaultInterval since the last one are ignored, which stops
        // one tap opening a screen twice.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) return false
        lastTimeClicked = SystemClock.elapsedRealtime()

        when (item.itemId) {
            R.id.mSort -> {
                showSortDialog()
            }
            R.id.mSearch -> {
                // This only switches the toolbar to the search field; no request is made until a
                // query is submitted.
                searchMode = true
                laySearch.visibility = View.VISIBLE
                toolbar.visibility = View.GONE
                llFilter.visibility = View.GONE
                tvTotal.visibility = View.GONE
                svSearch.setQuery("", false)
                svSearch.isFocusable = true
                svSearch.requestFocusFromTouch()
            }
            R.id.mFilter -> {
                // Request code 1 is the one onActivityResult checks.
                startActivityForResult(Intent(this, FilterDirectoryActivity::class.java), 1)
            }
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and other request codes change nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            fromFilter = true
            resetParams()
            // The session values are copied into fields and sent on every later load until another
            // result replaces them.
            unitId = sessionManager!!.unitId!!
            positionId = sessionManager!!.positionId!!
            loadData()
        }
    }

    override fun onBackPressed() {
        // Back first closes an open row menu, then leaves search mode, and only then closes the
        // screen.
        if (newDirectoryAdapter.isMenuShown()) newDirectoryAdapter.closeMenu()
        else {
            if (searchMode) {
                searchMode = false
                laySearch.visibility = View.GONE
                toolbar.visibility = View.VISIBLE
                llFilter.visibility = View.VISIBLE
                resetParams()
                loadData()
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        direcPresenter.detachView()
        dirFilterPresenter.detachView()
    }

    // Bottom dialog for choosing the sort order
    private fun showSortDialog(){
        val dialogBox = Dialog(this)
        dialogBox.setContentView(R.layout.dialog_filter_directory)
        dialogBox.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        dialogBox.window!!.setLayout(MATCH_PARENT, WRAP_CONTENT)
        dialogBox.window!!.setGravity(Gravity.BOTTOM)
        dialogBox.setCancelable(true)
        dialogBox.setCanceledOnTouchOutside(true)
        // checkedId stays 0 until a radio button is picked, so submitting without a choice only
        // dismisses the dialog.
        var checkedId = 0
        var isChecking = true


        val ivCancel = dialogBox.findViewById<ImageView>(R.id.ivCancel)
        val btSubmit = dialogBox.findViewById<Button>(com.prineria.worxspace.R.id.btSubmit)
        val rgSort = dialogBox.findViewById<RadioGroup>(R.id.rgSort)


        rgSort.setOnCheckedChangeListener { group, checkedId_ ->
            run {
                // An id of -1, which RadioGroup reports when the selection is cleared, is ignored
                // so the last real choice is kept.
                if (checkedId_ != -1 && isChecking) {
                    isChecking = false
                    checkedId = checkedId_
                }
                isChecking = true
            }
        }


        ivCancel.setSafeOnClickListener {
            dialogBox.dismiss()
        }

        btSubmit.setSafeOnClickListener {

            // Each choice sets sort_by and order_by and reloads from offset 0; the tab highlights
            // and the sheet's stored sort are left unchanged.
            when (checkedId) {
                R.id.rbAZ -> {
                    sortBy = "employee"
                    orderBy = "asc"
                    resetParams()
                    loadData()
                }
                R.id.rbDivisi -> {
                    sortBy = "employee"
                    orderBy = "desc"
                    resetParams()
                    loadData()
                }
                R.id.rbJob -> {
                    sortBy = "position"
                    orderBy = "asc"
                    resetParams()
                    loadData()
                }
            }
            dialogBox.dismiss()
        }
        dialogBox.show()
    }

    override fun onOpenData(type: String) {
        // An unknown type leaves an empty list and an empty title.
        var data = ArrayList<FilterDirectoryModel>()
        var search = ""
        when(type){
            "sort" -> {
                data = dataSort
                search = getString(R.string.sort_by)
            }
            "depart" -> {
                data = dataDep
                search = getString(R.string.department)
            }
             "position" -> {
                data = dataPos
                search = getString(R.string.posisi)
            }
        }
        val fragment = DataPickerFragment(
            type,
            search,
            data, this)
        fragment.show(supportFragmentManager, fragment.tag)
    }

    override fun onFilterSelect(
        sortBy: String?,
        sortId: Int?,
        department: String?,
        deptId: Int?,
        positionName: String?,
        postId: Int?
    ) {
        nameSort = sortBy
        idSort = sortId
        nameDept = department
        idDept = deptId
        namePos = positionName
        idPos = postId

        // Example: department only gives isFilter true; all three null gives false, which hides
        // vFilter after the reload.
        isFilter = sortId != null || deptId != null || postId != null
        // Only ids 3 and 4 sync the tabs; ids 1 and 2 leave the tab flags as they were. sort_by
        // and order_by were already set in onDataSelect.
        when(sortId){
            3 -> {
                sortDep = true
                tvSortDepartment.background = ContextCompat.getDrawable(this, R.drawable.ic_background_tab_directory_active)
                sortPost = false
                tvSortPositionName.background = ContextCompat.getDrawable(this, R.drawable.ic_background_tab_directory)
            }
            4 -> {
                sortPost = true
                tvSortPositionName.background = ContextCompat.getDrawable(this, R.drawable.ic_background_tab_directory_active)
                sortDep = false
                tvSortDepartment.background = ContextCompat.getDrawable(this, R.drawable.ic_background_tab_directory)
            }
        }
        resetParams()
        loadData()
    }

    override fun onFilterReset() {
        // Clears every sheet and tab selection; the unit and position from FilterDirectoryActivity
        // remain in unitId and positionId and are still sent.
        isFilter = false
        nameSort = null
        idSort = null
        nameDept = null
        idDept = null
        namePos = null
        idPos = null
        sortDep = false
        sortPost = false
        sortBy = ""
        orderBy = ""
        tvSortPositionName.background = ContextCompat.getDrawable(this, R.drawable.ic_background_tab_directory)
        tvSortDepartment.background = ContextCompat.getDrawable(this, R.drawable.ic_background_tab_directory)
        vFilter.visibility = View.GONE
        resetParams()
        loadData()
    }

    override fun onDataSelect(type: String, nameData: String, idData: Int) {
        // Only the fields are updated here; the list reloads when the reopened sheet reports
        // onFilterSelect.
        when(type){
            "sort" -> {
                nameSort = nameData
                idSort = idData
                // Example: id 2 sets sort_by "employee" and order_by "desc"; an id outside 1 to 4
                // keeps the previous sort.
                when(idData){
                    1 -> {
                        sortBy = "employee"
                        orderBy = "asc"
                    }
                    2 -> {
                        sortBy = "employee"
                        orderBy = "desc"
                    }
                    3 -> {
                        sortBy = "departmen"
                        orderBy = "asc"
                    }
                    4 -> {
                        sortBy = "position"
                        orderBy = "asc"
                    }
                }
            }
            "depart" -> {
                nameDept = nameData
                idDept = idData
            }
            "position" -> {
                namePos = nameData
                idPos = idData
            }
        }
        val fragment = FilterPickerFragment(this, nameSort, idSort, nameDept, idDept, namePos, idPos, this)
        fragment.show(supportFragmentManager, fragment.tag)
    }

    /**
     * For the sort type, clears sort_by, order_by, both sort tabs and their highlights. Then clears
     * only the named selection and reopens the picker.
     */
    override fun onDataReset(type: String) {
        if (type == "sort") {
            sortBy = ""
            orderBy = ""
            sortDep = false
            sortPost = false
            tvSortPositionName.background = ContextCompat.getDrawable(this, R.drawable.ic_background_tab_directory)
            tvSortDepartment.background = ContextCompat.getDrawable(this, R.drawable.ic_background_tab_directory)
        }
        // The indicator is hidden for every type, but isFilter is left as it is until
        // onFilterSelect or onFilterReset recalculates it.
        vFilter.visibility = View.GONE
        when(type){
            "sort" -> {
                nameSort = null
                idSort = null
            }
            "depart" -> {
                nameDept = null
                idDept = null
            }
            "position" -> {
                namePos = null
                idPos = null
            }
        }

        val fragment = FilterPickerFragment(this, nameSort, idSort, nameDept, idDept, namePos, idPos, this)
        fragment.show(supportFragmentManager, fragment.tag)
    }

    override fun onUnAuthorize() {}
}
