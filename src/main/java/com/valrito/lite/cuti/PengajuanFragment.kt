/*
 * Shows the user's leave quota as an animated ring with a counter, plus two lists of leave
 * entries, "today" and "soon", each with an empty placeholder. Once the activity exists, two
 * presenters are built from the base fragment's services, this fragment is attached as their view,
 * and a home request and a leave request are sent with the session token. The home result drives
 * the ring and counter, while the leave result fills two adapters and toggles each list against
 * its placeholder. Tapping an entry or a "see" link opens another activity, and both presenters
 * are detached in onDetach.
 */
package com.valrito.lite.cuti

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.valrito.lite.R
import com.valrito.lite.base.BaseFragment
import com.valrito.lite.cuti.adapter.MyCutiAdapter
import com.valrito.lite.cuti.model.ResponseLeave
import com.valrito.lite.cuti.presenter.MyCutiPresenter
import com.valrito.lite.cuti.view.MyCutiView
import com.valrito.lite.home.model.ResponHome
import com.valrito.lite.home.model.ResponseBirthday
import com.valrito.lite.home.model.ResponseMenu
import com.valrito.lite.home.presenter.HomePresenter
import com.valrito.lite.home.view.HomeView

import kotlinx.android.synthetic.main.fragment_pengajuan.view.*

class PengajuanFragment : BaseFragment(), HomeView, MyCutiView {

    // Created with the constructing thread's Looper, so blocks posted from the counter thread run
    // there, where views may be touched.
    private val handler = Handler()
    // Kept so the callbacks can reach views through synthetic properties; it stays null until
    // onCreateView runs.
    private var rootView: View? = null
    private var homePresenter: HomePresenter? = null
    private var myCutiPresenter: MyCutiPresenter? = null
    private var myCutiToday: MyCutiAdapter? = null
    private var myCutiSoon: MyCutiAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_pengajuan, container, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // apiService, subscribeOn, observeOn, sessionManager and its token come from BaseFragment,
        // and each !! throws if it is still null.
        homePresenter = HomePresenter(apiService!!, subscribeOn!!, observeOn!!)
        homePresenter!!.attachView(this)
        homePresenter!!.getHome(sessionManager!!.token!!)

        rootView!!.progCuti.setRounded(false)
        rootView!!.progCuti.setProgressBackgroundColor(Color.parseColor("#4F5AFF"))
        rootView!!.progCuti.setProgressColor(Color.parseColor("#4EB5B1"))
        rootView!!.progCuti.setProgressWidth(15f)

        myCutiPresenter = MyCutiPresenter(apiService!!, subscribeOn!!, observeOn!!)
        myCutiPresenter!!.attachView(this)
        myCutiPresenter!!.myLeave(sessionManager!!.token!!)

        // Each tap passes the tapped item's permission_id to the detail screen as "permissionId";
        // !! throws if that id is null.
        myCutiToday = MyCutiAdapter {
            val intent = Intent(context, DetailCutiActivity::class.java)
            intent.putExtra("permissionId", it.permission_id!!)
            startActivity(intent)
        }
        rootView!!.rvToday.adapter = myCutiToday

        myCutiSoon = MyCutiAdapter {
            val intent = Intent(context, DetailCutiActivity::class.java)
            intent.putExtra("permissionId", it.permission_id!!)
            startActivity(intent)
        }
        rootView!!.rvSoon.adapter = myCutiSoon

        // Both links open the same activity, which is told apart only by the "type" extra (1 here,
        // 2 below) and a title string.
        rootView!!.tvSeeLeving.setSafeOnClickListener {
            val intent = Intent(context, CutiJalanActivity::class.java)
            intent.putExtra("type", 1)
            intent.putExtra("title", getString(R.string.sedang_berlangsung))
            startActivity(intent)
        }
        rootView!!.tvSeeProcess.setSafeOnClickListener {
            val intent = Intent(context, CutiJalanActivity::class.java)
            intent.putExtra("type", 2)
            intent.putExtra("title", getString(R.string.sedang_proses))
            startActivity(intent)
        }
    }

    // Menu and birthday results from HomePresenter are ignored on this screen.
    override fun onSuccessMenu(responseMenu: ResponseMenu) {

    }

    override fun onErrorMenu(msg: String) {

    }

    // For example, with quota 12 and used 4, max is 12 and cuti is 8. The ring is set to 8 of 12
    // at once, the label shows "0", and then the thread counts 1 to 8, ending at "8/12" after
    // about 160 ms.
    override fun onSuccessHome(responHome: ResponHome) {
        var progress = 0
        val max = responHome.data!!.leaveQuota!!.quota!!
        val cuti = max - responHome.data!!.leaveQuota!!.used!!
        rootView!!.progCuti.setProgressMax(max)
        rootView!!.progCuti.setProgress(cuti)
        rootView!!.tvCuti.text = progress.toString()
        // Animate the remaining leave counter up to its value on a background thread
        Thread(Runnable {
            // When used is at least the quota, cuti is 0 or negative, so the loop never runs and
            // the label stays "0".
            while (progress < cuti) {
                // progress is a captured var, so each posted block reads its value when it runs on
                // the main thread, which may be later than when it was posted.
                progress++
                handler.post { rootView!!.progCuti.setProgress(progress);rootView!!.tvCuti.text = "$progress/$max" }
                // The 20 ms sleep sets the pace of the count-up, one unit per step.
                try { Thread.sleep(20) } catch (e: InterruptedException) { e.printStackTrace() }
            }
        }).start()
    }

    override fun onErrorHome(msg: String) {

    }

    override fun onSuccessLeave(responseLeave: ResponseLeave) {
        // list_today must not be null (!!); nulls inside it are dropped, and an empty list adds
        // nothing.
        if (responseLeave.data!!.list_today!!.isNotEmpty())
            myCutiToday!!.addAll(responseLeave.data!!.list_today?.filterNotNull() ?: emptyList())
        // Visibility follows the adapter's whole list, so entries it already holds also count.
        if (myCutiToday!!.list.size > 0) {
            rootView!!.rvToday.visibility = View.VISIBLE
            rootView!!.emptyToday.visibility = View.GONE
        } else {
            rootView!!.rvToday.visibility = View.GONE
            rootView!!.emptyToday.visibility = View.VISIBLE
            rootView!!.tvEmptyToday.text = getString(R.string.no_karyawan_cuti)
        }

        // Same handling as the today list, using list_soon and the second adapter.
        if (responseLeave.data!!.list_soon!!.isNotEmpty())
            myCutiSoon!!.addAll(responseLeave.data!!.list_soon?.filterNotNull() ?: emptyList())
        if (myCutiSoon!!.list.size > 0) {
            rootView!!.rvSoon.visibility = View.VISIBLE
            rootView!!.emptySoon.visibility = View.GONE
        } else {
            rootView!!.rvSoon.visibility = View.GONE
            rootView!!.emptySoon.visibility = View.VISIBLE
            rootView!!.tvEmptySoon.text = getString(R.string.no_karyawan_cuti)
        }
    }

    // Each list keeps whatever it already holds; an empty one shows the error text in its
    // placeholder instead of the no_karyawan_cuti string.
    override fun onErrorLeave(msg: String) {
        showInfo(msg, false)
        if (myCutiToday!!.list.size > 0) {
            rootView!!.rvToday.visibility = View.VISIBLE
            rootView!!.emptyToday.visibility = View.GONE
        } else {
            rootView!!.rvToday.visibility = View.GONE
            rootView!!.emptyToday.visibility = View.VISIBLE
            rootView!!.tvEmptyToday.text = msg
        }

        if (myCutiSoon!!.list.size > 0) {
            rootView!!.rvSoon.visibility = View.VISIBLE
            rootView!!.emptySoon.visibility = View.GONE
        } else {
            rootView!!.rvSoon.visibility = View.GONE
            rootView!!.emptySoon.visibility = View.VISIBLE
            rootView!!.tvEmptySoon.text = msg
        }
    }

    override fun onSuccessBirthday(responseBirthday: ResponseBirthday) {

    }

    override fun onErrorBirthday(msg: String) {
    }

    // Detaches both presenters from this fragment when the fragment leaves its activity.
    override fun onDetach() {
        super.onDetach()
        homePresenter!!.detachView()
        myCutiPresenter?.detachView()
    }

    // Unauthorized and loading callbacks have no effect on this screen.
    override fun onUnAuthorize() {

    }

    override fun dismissLoading() {
    }

    override fun showLoading() {
    }
}
