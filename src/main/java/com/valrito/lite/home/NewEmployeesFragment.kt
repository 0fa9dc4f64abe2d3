/*
 * Shows the new employees from the home response as a swipeable pager of two-employee pages, and
 * lets the user send each of them a greeting. Presenters for home data and for sending greetings
 * are created and attached in onActivityCreated, which then requests the home data. onSuccessHome
 * either builds the pager or shows an empty state. Tapping an employee opens a message dialog
 * whose send action goes through the greeting presenter; its success or error callback then shows
 * a result dialog or an info message. Both presenters are detached in onDestroyView.
 */
package com.valrito.lite.home

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentStatePagerAdapter
import com.valrito.lite.R
import com.valrito.lite.base.BaseFragment
import com.valrito.lite.home.adapter.KaryawanBaruAdapter
import com.valrito.lite.home.model.NewEmployees
import com.valrito.lite.home.model.ResponHome
import com.valrito.lite.home.model.ResponseBirthday
import com.valrito.lite.home.model.ResponseMenu
import com.valrito.lite.home.model.ResponseSendBirthday
import com.valrito.lite.home.presenter.BirthdayPresenter
import com.valrito.lite.home.presenter.HomePresenter
import com.valrito.lite.home.view.BirthdayView
import com.valrito.lite.home.view.HomeView
import com.valrito.lite.utils.ViewPagerAdapter
import kotlinx.android.synthetic.main.fragment_new_employee.view.*
import kotlin.math.ceil

class NewEmployeesFragment : BaseFragment(),
    HomeView, EmployeeItemFragment.ItemView, BirthdayView {

    /**
     * Kept from onCreateView so later callbacks can reach the synthetic view properties through
     * it.
     */
    private var rootView: View? = null
    private var homePresenter: HomePresenter? = null
    private var birthPresenter: BirthdayPresenter? = null
    private var karyawanBaruAdapter: KaryawanBaruAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater
            .inflate(
                R.layout.fragment_new_employee,
                container,
                false
            )
        return rootView

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // apiService, subscribeOn, observeOn and sessionManager come from BaseFragment and must
        // already be set, since each is force-unwrapped.
        homePresenter = HomePresenter(apiService!!, subscribeOn!!, observeOn!!)
        homePresenter!!.attachView(this)

        birthPresenter = BirthdayPresenter(apiService!!, subscribeOn!!, observeOn!!)
        birthPresenter!!.attachView(this)

        // Taps on an adapter item open the same greeting dialog as onItemClick.
        karyawanBaruAdapter = KaryawanBaruAdapter { item -> showEmployee(item) }
        loadData()
    }

    /**
     * Needs a stored session token; the result arrives in onSuccessHome or onErrorHome.
     */
    private fun loadData() {
        homePresenter!!.getHome(sessionManager!!.token!!)
    }

    override fun onSuccessHome(responHome: ResponHome) {

        // A null or empty employee list takes the else branch and shows the empty-state message
        // instead of the pager.
        if(!responHome.data!!.newEmployees.isNullOrEmpty()){
            rootView!!.llKaryawan.visibility = View.VISIBLE
            rootView!!.lay_msg.visibility = View.GONE

            karyawanBaruAdapter!!.addAll(responHome.data!!.newEmployees?.filterNotNull() ?: listOf())

            val newEmployees = responHome.data!!.newEmployees!!

            val pagerAdapter = ViewPagerAdapter(childFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
            // Index of the last page: half the count rounded up, minus one. With 5 employees
            // ceil(2.5)=3, so pages 0..2 are built; with 4 employees, pages 0..1.
            val itemNewEmployeePerColumn = ceil(newEmployees.size / 2.0).toInt() - 1

            // Each page shows two employees side by side
            var j = 0
            // j walks the list two at a time. On the last page of an odd-sized list, such as 5
            // employees, page 2 gets index 4 and a null second slot.
            for (i in 0..itemNewEmployeePerColumn) {
                val data1 = newEmployees[j]!!
                j++
                val data2 =if (j < newEmployees.size) newEmployees[j]!! else null
                pagerAdapter.addFragments(EmployeeItemFragment(data1, data2, this), "item $i")
                j++
            }
            rootView!!.vpNewEmployees.adapter = pagerAdapter

            rootView!!.indicator.setViewPager(rootView!!.vpNewEmployees)
        }else{
            rootView!!.llKaryawan.visibility = View.GONE
            rootView!!.lay_msg.visibility = View.VISIBLE

            rootView!!.tvEmpty.textSize = 16f
            rootView!!.tvEmpty.text = getString(R.string.no_karyawan)
            rootView!!.tvEmpty.setTextColor(resources.getColor(R.color.colorMonocrome100))
            rootView!!.ivEmpty.setImageResource(R.drawable.ic_empty)
        }

    }

    /**
     * Loading, home error, unauthorized and menu callbacks are no-ops, so this fragment changes no
     * views on them.
     */
    override fun dismissLoading() {
    }

    override fun showLoading() {
    }

    override fun onErrorHome(msg: String) {
    }

    override fun onUnAuthorize() {
    }
    override fun onSuccessMenu(responseMenu: ResponseMenu) {
    }

    override fun onErrorMenu(msg: String) {
    }

    /**
     * Both presenters must have been created in onActivityCreated, or these force-unwraps throw.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        homePresenter!!.detachView()
        birthPresenter!!.detachView()
    }

    /**
     * Full-screen dialog over a translucent monochrome background that confirms a greeting was
     * sent; a back press or a touch outside also closes it.
     */
    fun showDialogSuccessSend(){
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.dialog_info_birthday)
        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(
                resources.getColor(
                    R.color.colorMonocrome60_80
                )
            )
        )
        dialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        val btInfo = dialog.findViewById(R.id.btInfo) as Button
        val tvHeader = dialog.findViewById(R.id.tvHeader) as TextView
        val tvMsg = dialog.findViewById(R.id.tvMsg) as TextView
        val ivInfo = dialog.findViewById(R.id.ivInfo) as ImageView

        ivInfo.setImageResource(R.drawable.ic_approved)
        tvHeader.text = getString(R.string.msg_greet_success_header)
        tvMsg.text = getString(R.string.msg_greet_success_msg)

        btInfo.setSafeOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    override fun onSuccessSend(responseSendBirthday: ResponseSendBirthday) {
        showDialogSuccessSend()
    }

    override fun onSuccessBirthday(responseBirthday: ResponseBirthday) {
    }

    /**
     * The server message is ignored, and a fixed user-not-active string is shown for any send
     * error.
     */
    override fun onErrorSend(msg: String) {
        showInfo(getString(R.string.user_not_active), false)
    }

    override fun onErrorBirthday(msg: String) {
    }

    /**
     * Builds a full-screen greeting dialog for one employee, with a back button that only closes
     * it and a send button that posts the edited message.
     */
    fun showEmployee(newEmployees: NewEmployees){
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.dialog_birthday)
        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(
                resources.getColor(
                    R.color.colorMonocrome60_80
                )
            )
        )
        dialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        val tvInfo = dialog.findViewById(R.id.tvInfo) as TextView
        val etPesan = dialog.findViewById(R.id.etPesan) as EditText
        val btKembali = dialog.findViewById(R.id.btKembali) as Button
        val btSend = dialog.findViewById(R.id.btSend) as Button

        tvInfo.text = getString(R.string.beri_selamat) + " " + newEmployees.name
        // The message field starts prefilled with a welcome greeting, the employee's name and an
        // exclamation mark, and stays editable.
        etPesan.setText( getString(R.string.slm_datang)+" "+
                newEmployees.name +"!", TextView.BufferType.EDITABLE)

        btKembali.setSafeOnClickListener {
            dialog.dismiss()
        }

        btSend.setSafeOnClickListener {
            val hashMap = HashMap<String, String>()
            // The token is sent without its "Bearer " prefix, so "Bearer abc" becomes "abc".
            hashMap["jwt_client"] = sessionManager!!.token!!.replace("Bearer ","")
            hashMap["message"] = etPesan.text.toString()
            // empId must be non-null, or the click throws.
            hashMap["to_user_id"] = newEmployees.empId!!
            birthPresenter!!.sendBirthday(hashMap)
            // The dialog closes as soon as the request starts; the outcome comes back later
            // through onSuccessSend or onErrorSend.
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Called by EmployeeItemFragment pages when an employee is tapped.
     */
    override fun onItemClick(data: NewEmployees) {
        showEmployee(data)
    }
}
