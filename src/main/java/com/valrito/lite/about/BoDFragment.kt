/*
 * Shows a list of directory employees fetched through BoDPresenter, acting as that presenter's
 * view. Once the activity exists, the fragment builds and attaches the presenter, sets the adapter
 * on the inflated list, then sends the request with the session token. The presenter answers
 * through onSuccessDirectory or onErrorDirectory, which switch between the list and an empty-state
 * message. onDetach detaches the presenter.
 */
package com.valrito.lite.about

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.valrito.lite.R
import com.valrito.lite.about.presenter.BoDPresenter
import com.valrito.lite.about.view.BoDView
import com.valrito.lite.base.BaseFragment
import com.valrito.lite.direktori.DetailDirectoryActivity
import com.valrito.lite.direktori.adapter.DirectoryAdapter
import com.valrito.lite.direktori.model.ResponseDirectory

import kotlinx.android.synthetic.main.fragment_bod.view.*

class BoDFragment : BaseFragment(), BoDView {

    // Set in onActivityCreated and force-unwrapped in onDetach, so it must exist before the
    // fragment detaches.
    private var boDPresenter: BoDPresenter? = null
    // Kept from onCreateView so the presenter callbacks can reach rvBod, emptyLay and tvEmpty
    // after inflation.
    private var rootView: View? = null
    private var directoryAdapter: DirectoryAdapter? = null

    override fun showLoading() {

    }

    override fun dismissLoading() {

    }

    override fun onUnAuthorize() {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_bod, container, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        boDPresenter = BoDPresenter(apiService!!, subscribeOn!!, observeOn!!)
        boDPresenter!!.attachView(this)

        // Tapping an item opens DetailDirectoryActivity and passes the item's id, as a string,
        // under the "data" extra.
        directoryAdapter = DirectoryAdapter{
            startActivity(Intent(context, DetailDirectoryActivity::class.java)
                .putExtra("data", it.id.toString())
            )
        }
        rootView!!.rvBod.adapter = directoryAdapter

        // Sent last so the adapter is already on the list when a result arrives; the session token
        // must be non-null.
        boDPresenter!!.getBoD(sessionManager!!.token!!)
    }

    override fun onSuccessDirectory(responseDirectory: ResponseDirectory) {
        // Null employees are dropped and a null employee list adds nothing, but a null
        // dataDirectory throws.
        directoryAdapter!!.addAll(responseDirectory.dataDirectory!!.employees?.filterNotNull()?: emptyList())
        // Emptiness is judged on the adapter's whole list, not only on what this response added.
        if (directoryAdapter!!.list.isEmpty()){
            rootView!!.emptyLay.visibility = View.VISIBLE
            rootView!!.rvBod.visibility = View.GONE
            var msgError = ""
            // A single message is shown as is; otherwise each message gets a trailing newline, so
            // ["a","b"] gives "a\nb\n" and no messages give an empty text.
            if (responseDirectory.messages!!.size == 1){
                msgError = responseDirectory.messages!![0]
            }else{
                for (s in responseDirectory.messages!!){
                    msgError += s+"\n"
                }
            }
            rootView!!.tvEmpty.text = msgError
        }else {
            rootView!!.emptyLay.visibility = View.GONE
            rootView!!.rvBod.visibility = View.VISIBLE
        }
    }

    override fun onErrorDirectory(msg: String) {
        // The message replaces the screen only when nothing is listed yet; if items are already
        // shown they stay visible and the message is not displayed.
        if (directoryAdapter!!.list.isEmpty()){
            rootView!!.emptyLay.visibility = View.VISIBLE
            rootView!!.rvBod.visibility = View.GONE
            rootView!!.tvEmpty.text = msg
        }else {
            rootView!!.emptyLay.visibility = View.GONE
            rootView!!.rvBod.visibility = View.VISIBLE
        }
    }

    override fun onDetach() {
        super.onDetach()
        boDPresenter!!.detachView()
    }
}
