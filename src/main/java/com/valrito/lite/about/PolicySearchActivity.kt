/*
 * Shows a searchable, sortable list of policy Contents passed in through the "data" intent extra.
 * onCreate must call getFromIntent before initRecycler, because initRecycler copies listAllPolicy
 * into both of the adapter's lists. Text in the SearchView goes to the adapter's filter, and the
 * adapter reports back through onFinishFilter, which refreshes the result count and empty state.
 * The filter button opens a bottom sheet whose callbacks re-sort the adapter, toggle the vFilter
 * marker and record the chosen sort code in selectedFilter.
 */
package com.valrito.lite.about

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager

import com.valrito.lite.R
import com.valrito.lite.about.adapter.PolicyChildAdapter
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.content.model.Contents
import kotlinx.android.synthetic.main.activity_policy_search.*

class PolicySearchActivity : BaseActivity() {
    // Holds the last chosen sort code so that the next bottom sheet opens with it selected.
    var selectedFilter = FilterPolicyPickerFragment.SortCodeReset
    var listAllPolicy: MutableList<Contents> = mutableListOf()
    var childAdapter: PolicyChildAdapter? = null

    // Assigned only in initBottomSheet, which every filter tap calls before show, so it is set
    // whenever it is read.
    lateinit var bottomSheetFilter: FilterPolicyPickerFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_policy_search)

        getFromIntent()
        initRecycler()
        initListener()

        ivEmpty.setImageDrawable(resources.getDrawable(R.drawable.not_found_directory))
    }

    private fun initBottomSheet() {
        bottomSheetFilter =
            FilterPolicyPickerFragment(selectedFilter, object : FilterPolicyPickerFragment.onClickFilter {
                // Clearing the sort hides the vFilter marker, while each of the other three sorts
                // shows it.
                override fun onClearsort() {
                    childAdapter!!.sortListClear()
                    vFilter.visibility = View.GONE
                    selectedFilter = FilterPolicyPickerFragment.SortCodeReset
                }

                override fun onZAsort() {
                    childAdapter!!.sortListZA()
                    vFilter.visibility = View.VISIBLE
                    selectedFilter = FilterPolicyPickerFragment.SortCodeZA
                }

                override fun onLatestSort() {
                    childAdapter!!.sortListLatest()
                    vFilter.visibility = View.VISIBLE
                    selectedFilter = FilterPolicyPickerFragment.SortCodeLatest

                }

                override fun onOldestSort() {
                    childAdapter!!.sortListOldest()
                    vFilter.visibility = View.VISIBLE
                    selectedFilter = FilterPolicyPickerFragment.SortCodeOldest
                }
            })
    }

    @Suppress("DEPRECATION")
    private fun getFromIntent() {
        if (intent.hasExtra("data")) {
            val listPolicy =
                intent.getParcelableArrayListExtra<Contents>("data")
            // A null or empty extra leaves listAllPolicy empty, so the screen opens with the empty
            // layout and a count of 0.
            if (listPolicy != null && listPolicy.size > 0) {
                for (i in listPolicy) {
                    listAllPolicy.add(i)
                }
            }
        } else {
            Log.e("ERROR", "data from intent missing")
        }
    }

    private fun initListener() {
        svPolicy.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Both submit and every keystroke run the adapter's filter, and the result arrives
                // through onFinishFilter rather than from this return value.
                childAdapter!!.filter.filter(query)
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                childAdapter!!.filter.filter(newText)
                return true
            }
        })

        llBack.setSafeOnClickListener {
            finish()
        }

        llFilter.setSafeOnClickListener {
            // A new sheet is built on each tap so that it receives the current selectedFilter.
            initBottomSheet()
                bottomSheetFilter.show(supportFragmentManager, bottomSheetFilter.tag)
        }
    }

    // The body runs through runOnUiThread, so the filter callback can call this on any thread.
    private fun updateResultUI() = runOnUiThread {
        // The count comes from listFilter, so 3 matches shows "3 " followed by the results_found
        // string, and 0 swaps the recycler for emptyLay.
        val size = childAdapter!!.listFilter.size
        tvTotal.text = size.toString() + " " + getString(R.string.results_found)
        if(size < 1){
            runOnUiThread {
                rvSearchPolicy.visibility = View.GONE
                emptyLay.visibility = View.VISIBLE
            }
            ivEmpty.setImageDrawable(resources.getDrawable(R.drawable.not_found_directory))
            tvEmpty.text = resources.getString(R.string.title_erro_dir)
        }else{
            runOnUiThread {
                rvSearchPolicy.visibility = View.VISIBLE
                emptyLay.visibility = View.GONE
            }
        }
    }

    private fun initRecycler() {
        val newRecycleView =
            PolicyChildAdapter(true,object  : PolicyChildAdapter.AdapterView{
                override fun onFinishFilter() {
                    updateResultUI()
                }

            })
        childAdapter = newRecycleView
        rvSearchPolicy.apply {
            adapter = newRecycleView
            layoutManager =
                LinearLayoutManager(this@PolicySearchActivity, LinearLayoutManager.VERTICAL, false)
        }
        // Both lists start with the same full set: list is the adapter's source and listFilter is
        // what updateResultUI counts.
        childAdapter!!.list.addAll(listAllPolicy)
        childAdapter!!.listFilter.addAll(listAllPolicy)

        childAdapter!!.sortListClear()

        childAdapter!!.notifyDataSetChanged()
        // Sets the count and empty state before any query has been typed.
        updateResultUI()
    }
}
