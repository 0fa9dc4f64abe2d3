/*
 * Shows two lists of employees on leave, one for today and one for soon, loaded through a
 * presenter. onActivityCreated builds the presenter from the base fragment's API service and
 * schedulers, attaches this fragment as its view and requests leave with the session token. It
 * then binds one adapter to each RecyclerView. The presenter answers through onSuccessLeave or
 * onErrorLeave, which fill the adapters and switch each list between its items and an empty panel.
 * onDetach detaches the view from the presenter again.
 */
package com.valrito.lite.cuti

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valrito.lite.R
import com.valrito.lite.base.BaseFragment
import com.valrito.lite.cuti.adapter.KaryawanCutiAdapter
import com.valrito.lite.cuti.model.ResponseLeave
import com.valrito.lite.cuti.presenter.KaryawanCutiPresenter
import com.valrito.lite.cuti.view.KaryawanCutiView

class KaryawanCutiFragment : BaseFragment(), KaryawanCutiView {

    /**
     * Kept from onCreateView so later callbacks can look up views; every lookup uses !!, so it
     * must be set before any callback runs.
     */
    private var rootView: View? = null
    private var karyawanCutiPresenter: KaryawanCutiPresenter? = null
    private var karyawanCutiAdapter: KaryawanCutiAdapter? = null
    private var karyawanCutiAdapterSoon: KaryawanCutiAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_karyawan_cuti, container, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Each !! throws if the base fragment has not supplied the service, the schedulers or the
        // token by this point.
        karyawanCutiPresenter =
            KaryawanCutiPresenter(apiService!!, subscribeOn!!, observeOn!!)
        karyawanCutiPresenter!!.attachView(this)
        karyawanCutiPresenter!!.employeeLeave(sessionManager!!.getToken()!!)

        // Both callbacks dereference these adapters with !!, so they must be assigned before the
        // presenter delivers a result; the item click lambdas do nothing.
        karyawanCutiAdapter = KaryawanCutiAdapter(
            { })
        karyawanCutiAdapterSoon = KaryawanCutiAdapter(
            { })

        rootView!!.findViewById<RecyclerView>(R.id.rvKayawanCuti).adapter = karyawanCutiAdapter
        rootView!!.findViewById<RecyclerView>(R.id.rvKayawanCutiSoon).adapter =
            karyawanCutiAdapterSoon
    }

    // Karyawan Cuti
    override fun onSuccessLeave(responseLeave: ResponseLeave) {
        // A null list becomes an empty list and null entries are dropped, but a null data block
        // throws.
        karyawanCutiAdapter!!.addAll(responseLeave.data!!.list_today?.filterNotNull() ?: emptyList())
        karyawanCutiAdapterSoon!!.addAll(responseLeave.data!!.list_soon?.filterNotNull() ?: emptyList())

        // Visibility follows the adapter's list after addAll, not the size of this response; an
        // empty list hides the RecyclerView and shows the empty panel with the no-leave text.
        if (karyawanCutiAdapter!!.getList().size > 0) {
            rootView!!.findViewById<RecyclerView>(R.id.rvKayawanCuti).visibility = View.VISIBLE
            rootView!!.findViewById<LinearLayout>(R.id.emptyToday).visibility = View.GONE
        } else {
            rootView!!.findViewById<RecyclerView>(R.id.rvKayawanCuti).visibility = View.GONE
            rootView!!.findViewById<LinearLayout>(R.id.emptyToday).visibility = View.VISIBLE
            rootView!!.findViewById<TextView>(R.id.tvEmptyToday).text =
                getString(R.string.no_karyawan_cuti)
        }

        if (karyawanCutiAdapterSoon!!.getList().size > 0) {
            rootView!!.findViewById<RecyclerView>(R.id.rvKayawanCutiSoon).visibility = View.VISIBLE
            rootView!!.findViewById<LinearLayout>(R.id.emptySoon).visibility = View.GONE
        } else {
            rootView!!.findViewById<RecyclerView>(R.id.rvKayawanCutiSoon).visibility = View.GONE
            rootView!!.findViewById<LinearLayout>(R.id.emptySoon).visibility = View.VISIBLE
            rootView!!.findViewById<TextView>(R.id.tvEmptySoon).text =
                getString(R.string.no_karyawan_cuti)
        }
    }

    /**
     * On failure, a section whose adapter already holds items stays visible and only an empty
     * section shows the message, so a failed first load puts msg in both empty panels.
     */
    override fun onErrorLeave(msg: String) {
        if (karyawanCutiAdapter!!.getList().size > 0) {
            rootView!!.findViewById<RecyclerView>(R.id.rvKayawanCuti).visibility = View.VISIBLE
            rootView!!.findViewById<LinearLayout>(R.id.emptyToday).visibility = View.GONE
        } else {
            rootView!!.findViewById<RecyclerView>(R.id.rvKayawanCuti).visibility = View.GONE
            rootView!!.findViewById<LinearLayout>(R.id.emptyToday).visibility = View.VISIBLE
            rootView!!.findViewById<TextView>(R.id.tvEmptyToday).text = msg
        }

        if (karyawanCutiAdapterSoon!!.getList().size > 0) {
            rootView!!.findViewById<RecyclerView>(R.id.rvKayawanCutiSoon).visibility = View.VISIBLE
            rootView!!.findViewById<LinearLayout>(R.id.emptySoon).visibility = View.GONE
        } else {
            rootView!!.findViewById<RecyclerView>(R.id.rvKayawanCutiSoon).visibility = View.GONE
            rootView!!.findViewById<LinearLayout>(R.id.emptySoon).visibility = View.VISIBLE
            rootView!!.findViewById<TextView>(R.id.tvEmptySoon).text = msg
        }
    }

    override fun showLoading() {}

    override fun dismissLoading() {}

    override fun onUnAuthorize() {}

    override fun onDetach() {
        super.onDetach()
        // Uses ?. because the presenter is only created in onActivityCreated; this pairs with the
        // attachView call there.
        karyawanCutiPresenter?.detachView()
    }
}
