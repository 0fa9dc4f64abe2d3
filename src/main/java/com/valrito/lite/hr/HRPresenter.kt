package com.valrito.lite.hr

import android.content.Context
import com.valrito.lite.R
import com.valrito.lite.base.BasePresenter
import com.valrito.lite.home.model.DataMenu
import com.valrito.lite.home.model.ResponseMenu
import com.valrito.lite.network.ApiService
import io.reactivex.Scheduler

class HRPresenter(var apiService: ApiService, var subscribeOn: Scheduler, var observeOn: Scheduler): BasePresenter<HRView>() {

    // The menu is built locally; token is not used.
    fun getMenu(context: Context, token: String){
        // Loading is shown and dismissed in the same synchronous call, so the spinner only
        // flickers.
        getView()!!.showLoading()

        ResponseMenu()
        var listMenu = ArrayList<DataMenu>()

        listMenu.add(DataMenu(60, context.getString(R.string.permission_and_leave),
            "https://files.example/dev-collab/bo-company/files/content/mobile-icon/izin_cuti.png", R.drawable.ic_menu_about))

        listMenu.add(DataMenu(70, context.getString(R.string.pengajuan_lembur),
            "", R.drawable.ic_menu_overtime))

        listMenu.add(DataMenu(80, context.getString(R.string.exchange_shift),
            "", R.drawable.ic_menu_presence))

        listMenu.add(DataMenu(98, context.getString(R.string.slip_gaji),
            "", R.drawable.ic_file_general))

        listMenu.add(DataMenu(99, context.getString(R.string.team_working_hours),
            "", R.drawable.ic_clock2))

        listMenu.add(DataMenu(97, context.getString(R.string.approval),
            "", R.drawable.ic_menu_regulation))

        // The first two arguments mark the response as successful and carry the status message.
        // The menu always holds exactly the six items added above.
        val menu = ResponseMenu(true, arrayListOf(context.getString(R.string.ok)), listMenu)

        getView()!!.dismissLoading()
        getView()!!.onSuccessMenu(menu)

    }
}
