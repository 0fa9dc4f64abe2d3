/*
 * Runs a keyword search and shows a shimmer while it is in progress. It then lists the results, or
 * shows an empty or error panel, and opens a screen chosen by the type of the tapped result.
 * onCreate builds the presenter from the base activity's API service and schedulers, attaches this
 * activity as its SearchView, wires the adapter and shows the initial search prompt. A submitted
 * query clears the adapter and calls loadData. Results then arrive through onSuccessSearch or
 * onErrorSearch. Every callback toggles the same four views: the empty layout, the result list,
 * the total text and the shimmer.
 */
package com.valrito.lite.search

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valrito.lite.MainActivity
import com.valrito.lite.R
import com.valrito.lite.about.PolicyActivity
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.content.ContentDetailActivity
import com.valrito.lite.direktori.DetailDirectoryActivity
import com.valrito.lite.search.adapter.SearchAdapter
import com.valrito.lite.search.model.ResponseSearch
import com.valrito.lite.search.presenter.SearchPresenter
import com.valrito.lite.search.view.SearchView
import com.valrito.lite.todo.DetailTodoActivity
import com.facebook.shimmer.ShimmerFrameLayout

class SearchActivity : BaseActivity(), SearchView {

    /**
     * Both are assigned in onCreate and later used with !!, so every callback depends on onCreate
     * having run first.
     */
    private var searchPresenter: SearchPresenter? = null
    private var searchAdapter: SearchAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        // The base activity's getters are forced non-null here. attachView runs before any query
        // can be submitted.
        searchPresenter = SearchPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        searchPresenter!!.attachView(this)

        // Dispatches on the lower-cased type, so "News" and "news" take the same branch. A result
        // whose type matches no branch, or "meeting", does nothing. The type and id must be
        // non-null because of the !! operators.
        searchAdapter = SearchAdapter {
            when (it.type!!.lowercase()) {
                "directory" -> {
                    startActivity(
                        Intent(this, DetailDirectoryActivity::class.java)
                            .putExtra("data", it.id!!)
                    )
                }

                "task" -> {
                    // The ids "" and "0" mean no specific task: they open MainActivity with
                    // tabMain 3. Any other id must parse as an Int, for example "42" opens
                    // DetailTodoActivity with taskId 42.
                    val id = it.id!!
                    var to: Class<out Any> = MainActivity::class.java
                    var intent = Intent(this, to)
                    when {
                        (id != "" && id != "0") -> {
                            to = DetailTodoActivity::class.java
                            intent = Intent(this, to)
                            intent.putExtra("taskId", id.toInt())
                        }
                        else -> {
                            intent.putExtra("tabMain", 3)
                        }
                    }
                    startActivity(intent)
                }
                "news" -> {
                    // The types news, anouncement, berita and pengumuman all open
                    // ContentDetailActivity with the numeric id and the title. policy passes the
                    // same extras to PolicyActivity.
                    startActivity(
                        Intent(this, ContentDetailActivity::class.java
                        ).putExtra("contentId", it.id!!.toInt()).putExtra("title", it.title!!)
                    )
                }
                "meeting" -> {

                }
                "anouncement" -> {
                    startActivity(
                        Intent(this, ContentDetailActivity::class.java
                        ).putExtra("contentId", it.id!!.toInt()).putExtra("title", it.title!!)
                    )
                }
                "berita" -> {
                    startActivity(
                        Intent(this, ContentDetailActivity::class.java
                        ).putExtra("contentId", it.id!!.toInt()).putExtra("title", it.title!!)
                    )
                }
                "policy" -> {
                    startActivity(
                        Intent(this, PolicyActivity::class.java
                        ).putExtra("contentId", it.id!!.toInt()).putExtra("title", it.title!!)
                    )
                }
                "pengumuman" -> {
                    startActivity(
                        Intent(this, ContentDetailActivity::class.java
                        ).putExtra("contentId", it.id!!.toInt()).putExtra("title", it.title!!)
                    )
                }
            }
        }
        findViewById<RecyclerView>(R.id.rvSearch).adapter = searchAdapter

        // Starting state before any search: only the empty panel is visible, showing the
        // binoculars image and the general search texts, while the list, total and shimmer stay
        // hidden.
        findViewById<LinearLayout>(R.id.emptyLay).setVisibility(View.VISIBLE)
        findViewById<RecyclerView>(R.id.rvSearch).visibility = View.GONE
        findViewById<TextView>(R.id.tvTotal).visibility = View.GONE
        findViewById<ShimmerFrameLayout>(R.id.shimmerSearch).visibility = View.GONE

        findViewById<ImageView>(R.id.ivEmpty).setImageDrawable(getDrawable(R.drawable.ic_icons8_binoculars))
        findViewById<TextView>(R.id.tvEmpty).text =
            getString(R.string.all_search)
        findViewById<TextView>(R.id.tvEmpty).textSize = 20f
        findViewById<TextView>(R.id.tvEmptyDesc).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvEmptyDesc).textSize = 12f
        findViewById<TextView>(R.id.tvEmptyDesc).text =
            getString(R.string.desc_search)

        findViewById<androidx.appcompat.widget.SearchView>(R.id.svSearch).setOnQueryTextListener(object : androidx.appcompat.widget.SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // onSuccessSearch appends with addAll rather than replacing, so clearing first
                // keeps an earlier query's results out of the new list.
                searchAdapter!!.clear()
                loadData(query!!)
                dismissKeyboard(this@SearchActivity)
                return true
            }

            // Returning false leaves typing to the SearchView's default handling. A search runs
            // only on submit.
            override fun onQueryTextChange(newText: String?): Boolean {
                return false
            }

        })

        setSafeOnClickListener(findViewById<ImageView>(R.id.ivBack)){
            finish()
        }
    }

    /**
     * Shows and starts the shimmer at once, then sends the query under the "keyword" key together
     * with the session token. The session and its token must be non-null.
     */
    private fun loadData(query: String) {
        findViewById<ShimmerFrameLayout>(R.id.shimmerSearch).visibility = View.VISIBLE
        findViewById<ShimmerFrameLayout>(R.id.shimmerSearch).startShimmer()
        val map = HashMap<String, Any>()
        map["keyword"] = query

        searchPresenter!!.search(getSessionManager()!!.token!!, map)

    }

    override fun onSuccessSearch(responseSearch: ResponseSearch) {
        Log.d("KENALOG", "sukses search $responseSearch")
        findViewById<ShimmerFrameLayout>(R.id.shimmerSearch).visibility = View.GONE
        // Null entries are dropped before appending, and a null detail list appends nothing. The
        // emptiness check below reads the unfiltered list, so a list that holds only nulls still
        // takes the results branch.
        searchAdapter!!.addAll(responseSearch.dataSearch!!.detail?.filterNotNull() ?: listOf())
        if (responseSearch.dataSearch!!.detail.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.emptyLay).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rvSearch).visibility = View.GONE
            findViewById<TextView>(R.id.tvTotal).visibility = View.GONE
            findViewById<TextView>(R.id.tvEmpty).text =
                getString(R.string.title_erro_dir)
            findViewById<TextView>(R.id.tvEmptyDesc).text =
                getString(R.string.msg_erro_search)
            findViewById<ImageView>(R.id.ivEmpty).setImageDrawable(getDrawable(R.drawable.not_found_directory))
        } else {
            findViewById<TextView>(R.id.tvTotal).visibility = View.VISIBLE
            // The count shown is the server's total field followed by the results_found text, not
            // the number of rows in the adapter.
            findViewById<TextView>(R.id.tvTotal).text =
                "${responseSearch.dataSearch!!.total} ${getString(R.string.results_found)}"
            findViewById<LinearLayout>(R.id.emptyLay).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rvSearch).visibility = View.VISIBLE
        }
    }

    /**
     * The error panel uses the message passed in as its title, with a fixed description and the
     * not-found image.
     */
    override fun onErrorSearch(msg: String) {
        findViewById<ShimmerFrameLayout>(R.id.shimmerSearch).visibility = View.GONE
        findViewById<LinearLayout>(R.id.emptyLay).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.rvSearch).visibility = View.GONE
        findViewById<TextView>(R.id.tvTotal).visibility = View.GONE
        findViewById<TextView>(R.id.tvEmpty).text = msg
        findViewById<TextView>(R.id.tvEmptyDesc).text =
            getString(R.string.msg_erro_sear)
        findViewById<ImageView>(R.id.ivEmpty).setImageDrawable(getDrawable(R.drawable.not_found_directory))
    }

    /**
     * The body is empty, so an unauthorized result leaves the screen in whatever state it was in.
     */
    override fun onUnAuthorize() {

    }

    /**
     * Stops the animation as well as hiding it. onSuccessSearch and onErrorSearch only hide the
     * shimmer.
     */
    override fun dismissLoading() {
        findViewById<ShimmerFrameLayout>(R.id.shimmerSearch).stopShimmer()
        findViewById<ShimmerFrameLayout>(R.id.shimmerSearch).visibility = View.GONE
    }

    /**
     * Unlike loadData, this also hides the empty panel, the list and the total while loading.
     */
    override fun showLoading() {
        findViewById<ShimmerFrameLayout>(R.id.shimmerSearch).startShimmer()
        findViewById<ShimmerFrameLayout>(R.id.shimmerSearch).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.emptyLay).visibility = View.GONE
        findViewById<RecyclerView>(R.id.rvSearch).visibility = View.GONE
        findViewById<TextView>(R.id.tvTotal).visibility = View.GONE
    }
}
