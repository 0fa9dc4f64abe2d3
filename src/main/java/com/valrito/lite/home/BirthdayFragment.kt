/*
 * Shows colleagues' birthdays in a paged carousel and lets the user send one of them a greeting.
 * After the activity is created, it sets up a HomePresenter that loads birthdays and a
 * BirthdayPresenter that sends greetings, attaches both to this fragment as their view, then
 * requests the list with the session token. The result arrives in onSuccessBirthday, which either
 * fills a ViewPager with two-person pages or shows an empty-state message. Tapping a person opens
 * a greeting dialog whose send button posts through birthPresenter. A success reply opens a
 * confirmation dialog, and errors go to showInfo.
 */
package com.valrito.lite.home

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.valrito.lite.R
import com.valrito.lite.base.BaseFragment
import com.valrito.lite.home.adapter.BirthdayAdapter
import com.valrito.lite.home.model.EmployeesBirthday
import com.valrito.lite.home.model.ResponHome
import com.valrito.lite.home.model.ResponseBirthday
import com.valrito.lite.home.model.ResponseMenu
import com.valrito.lite.home.model.ResponseSendBirthday
import com.valrito.lite.home.presenter.BirthdayPresenter
import com.valrito.lite.home.presenter.HomePresenter
import com.valrito.lite.home.view.BirthdayView
import com.valrito.lite.home.view.HomeView
import com.valrito.lite.utils.ViewPagerAdapter
import com.valrito.lite.utils.dotindicator.WormDotsIndicator

class BirthdayFragment : BaseFragment(), HomeView,
    BirthdayItemFragment.ItemViewBirthday, BirthdayView {

    private lateinit var homePresenter: HomePresenter
    private lateinit var birthPresenter: BirthdayPresenter
    private lateinit var birthdayAdapter: BirthdayAdapter
    /**
     * Kept from onCreateView so the callbacks below can look up views after the request returns.
     */
    private lateinit var rootView: View
    private var loading: Dialog? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_birthday, container, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loading = getProgLoading(resources.getString(R.string.process), requireContext())
        // Both presenters share the service and schedulers from BaseFragment, and each `!!` throws
        // if one of them is null.
        homePresenter = HomePresenter(
            getApiService()!!, getSubscribeOn()!!,
            getObserveOn()!!
        )
        homePresenter.attachView(this)

        birthPresenter = BirthdayPresenter(
            getApiService()!!, getSubscribeOn()!!,
            getObserveOn()!!
        )
        // Both attachView calls must come before loadData, because the birthday result and send
        // result are delivered back through this fragment.
        birthPresenter.attachView(this)

        // Clicking an item in the adapter opens the same greeting dialog as clicking a pager page.
        birthdayAdapter = BirthdayAdapter { data ->
            showBirthday(data)
        }
        loadData()
    }

    private fun loadData() {
        // The stored token is sent as is, and `!!` throws if there is no session or no token.
        homePresenter.getBirthday(sessionManager!!.getToken()!!)
    }

    /**
     * Only the birthday callback of HomeView does real work here, so the home and menu callbacks
     * are left empty.
     */
    override fun onSuccessHome(responHome: ResponHome) {
    }

    override fun onSuccessBirthday(responseBirthday: ResponseBirthday) {
        // The adapter receives today's birthdays first and then upcoming ones. Null entries are
        // dropped, and a missing list adds nothing.
        birthdayAdapter.addAll(responseBirthday.getDataBirthday()!!.getEmployees_birthday_today()?.filterNotNull() ?: listOf())
        birthdayAdapter.addAll(responseBirthday.getDataBirthday()!!.getEmployees_birthday_next()?.filterNotNull() ?: listOf())

        // The pager list uses the same order: today's birthdays, then the next ones.
        val listBirthdays = mutableListOf<EmployeesBirthday>().apply {
            addAll(responseBirthday.getDataBirthday()!!.getEmployees_birthday_today()?.filterNotNull() ?: mutableListOf())
            addAll(responseBirthday.getDataBirthday()!!.getEmployees_birthday_next()?.filterNotNull() ?: mutableListOf())
        }
        Log.d("KENALOG", "data birthday ${listBirthdays}")

        if (listBirthdays.size > 0) {
            rootView.findViewById<LinearLayout>(R.id.llBirthday).visibility = View.VISIBLE
            rootView.findViewById<View>(R.id.lay_msg).visibility = View.GONE

            // With this behavior, only the page on screen is resumed.
            val adapter = ViewPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
            // Each page shows two birthdays
            var count = 0
            // One page per pair. For 5 birthdays, ceil(5 / 2.0) = 3 pages holding indices 0–1, 2–3
            // and 4 with null as its second slot.
            for (i in 0..Math.ceil(listBirthdays.size / 2.0).toInt() - 1) {
                adapter.addFragments(
                    BirthdayItemFragment(
                        listBirthdays[count],
                        if (count + 1 < listBirthdays.size) listBirthdays[count + 1] else null,
                        this
                    ), "item $i"
                )
                count += 2
            }
            rootView.findViewById<ViewPager>(R.id.vpBirthday).adapter = adapter
            // The dots indicator is bound to the same pager after its adapter is set, so it can
            // count the pages.
            rootView.findViewById<WormDotsIndicator>(R.id.indicatorBirthday).setViewPager(rootView.findViewById<ViewPager>(R.id.vpBirthday))
        } else {
            // With no birthdays, the carousel is hidden and the shared empty-state layout is
            // filled with the no-birthday text and icon.
            rootView.findViewById<LinearLayout>(R.id.llBirthday).visibility = View.GONE
            rootView.findViewById<View>(R.id.lay_msg).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.tvEmpty).textSize = 16f
            rootView.findViewById<TextView>(R.id.tvEmpty).text = getString(R.string.no_birthday)
            rootView.findViewById<TextView>(R.id.tvEmpty).setTextColor(
                resources.getColor(
                    R.color.colorMonocrome100
                )
            )
            rootView.findViewById<ImageView>(R.id.ivEmpty).setImageResource(R.drawable.ic_empty)
        }
    }

    override fun onErrorBirthday(msg: String) {
        showInfo(msg, false)
    }

    override fun onSuccessSend(responseSendBirthday: ResponseSendBirthday) {
        // The server's reply is not read; any success just shows the confirmation dialog.
        showDialogSuccessSend()
    }

    override fun onErrorSend(msg: String) {
        showInfo(msg, false)
    }

    override fun onSuccessMenu(responseMenu: ResponseMenu) {
    }

    override fun onUnAuthorize() {
    }

    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    override fun onErrorHome(msg: String) {
    }

    override fun onErrorMenu(msg: String) {
    }

    /**
     * Pairs each attachView from onActivityCreated with a detachView when the view goes away.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        homePresenter.detachView()
        birthPresenter.detachView()
    }

    /**
     * Builds a full-screen confirmation dialog with the approved icon and greeting-success text.
     * The user can close it with the button, the back key or a tap outside.
     */
    fun showDialogSuccessSend() {
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.dialog_info_birthday)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        val btInfo = dialog.findViewById(R.id.btInfo) as Button

        val tvHeader = dialog.findViewById(R.id.tvHeader) as TextView
        val tvMsg = dialog.findViewById(R.id.tvMsg) as TextView

        val ivImage = dialog.findViewById(R.id.ivInfo) as ImageView
        ivImage.setImageResource(R.drawable.ic_approved)

        tvHeader.text = getString(R.string.msg_greet_success_header)
        tvMsg.text = getString(R.string.msg_greet_success_msg)

        btInfo.setSafeOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Opens a full-screen greeting dialog for one person. It is reached from both the adapter
     * click and onItemClick.
     */
    fun showBirthday(employeesBirthday: EmployeesBirthday) {
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.dialog_birthday)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        val tvInfo = dialog.findViewById(com.prineria.worxspace.R.id.tvInfo) as TextView
        val etPesan = dialog.findViewById(R.id.etPesan) as EditText
        val btKembali = dialog.findViewById(R.id.btKembali) as Button
        val btSend = dialog.findViewById(com.prineria.worxspace.R.id.btSend) as Button

        tvInfo.text =
            "${getString(R.string.beri_ucapan)} ${employeesBirthday.getEmp_name().toString()}"
        // The message box is prefilled with a greeting followed by the person's name, and the user
        // can edit it before sending.
        etPesan.setText(
            "${getString(R.string.slm_ultah)} ${employeesBirthday.getEmp_name().toString()}",
            TextView.BufferType.EDITABLE
        )

        btKembali.setSafeOnClickListener {
            dialog.dismiss()
        }
        btSend.setSafeOnClickListener {
            val map = HashMap<String, Any>()
            // The stored token has its "Bearer " prefix removed before being sent as jwt_client.
            map.put("jwt_client", sessionManager!!.getToken()!!.replace("Bearer ", ""))
            map.put("message", etPesan.text.toString())
            // `!!` throws if the person has no employee id.
            map.put("to_user_id", employeesBirthday.getEmpId()!!)
            birthPresenter.sendBirthday(map)
            // The dialog closes right after the request is sent, and the outcome arrives later in
            // onSuccessSend or onErrorSend.
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Called by a BirthdayItemFragment page when one of its people is tapped.
     */
    override fun onItemClick(data: EmployeesBirthday) {
        showBirthday(data)
    }

}
