/*
 * Shows the help categories. onCreate styles the toolbar, builds the loading dialog, attaches this
 * activity to a HelpPresenter, and asks it for help data using the saved session token. The
 * presenter replies through the HelpView callbacks. These show or hide the loading dialog, fill
 * the category list, show an error, or open a blocking dialog that clears the session.
 */
package com.valrito.lite.settings

import android.app.Dialog
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.Html
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.settings.adapter.CategoryAdapter
import com.valrito.lite.settings.model.ResponseGetHelp
import com.valrito.lite.settings.presenter.HelpPresenter
import com.valrito.lite.settings.view.HelpView
import kotlinx.android.synthetic.main.activity_help.*

class HelpActivity : BaseActivity(), HelpView {

    var helpPresenter: HelpPresenter? = null

    var categoryAdapter = CategoryAdapter()
    private var loading: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        // Built before the presenter is attached and called, so showLoading and dismissLoading
        // find it non-null.
        loading = getProgLoading(resources.getString(R.string.process), this)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        toolbar.setBackgroundColor(
            resources.getColor(R.color.transparant)
        )
        // The navigation icon is set once home-as-up is enabled above, so this line has to come
        // after that call.
        toolbar.navigationIcon!!.setColorFilter(
            resources.getColor(R.color.colorMonocrome90),
            PorterDuff.Mode.SRC_ATOP
        )
        tvToolbarTitle.text = getString(R.string.help)
        tvToolbarTitle.setTextColor(resources.getColor(R.color.colorMonocrome90))

        // apiService, subscribeOn and observeOn must already be non-null when onCreate reaches
        // this line.
        helpPresenter = HelpPresenter(apiService!!, subscribeOn!!, observeOn!!)
        helpPresenter!!.attachView(this)
        // The adapter is attached before requestData, so a response always has a list to fill.
        initRecycler()
        requestData()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Ignore repeated taps within the click interval
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval)
            // Returning false reports the tap as unhandled and skips both finish and super.
            return false
        lastTimeClicked = SystemClock.elapsedRealtime()
        // The up arrow closes this screen; super still runs afterwards.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun requestData() {
        // The stored token must be non-null. The reply arrives later through the HelpView
        // callbacks, not as a return value.
        helpPresenter!!.getHelp(sessionManager!!.getToken()!!)
    }

    private fun initRecycler() {
        rvCategory.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = categoryAdapter
        }
    }

    override fun onSuccessGetHelp(responseGetHelp: ResponseGetHelp) {
        // Appends to whatever the adapter already holds rather than replacing it, and data must be
        // non-null. notifyDataSetChanged then redraws the whole list.
        categoryAdapter.list.addAll(responseGetHelp.data!!)
        categoryAdapter.notifyDataSetChanged()
    }

    override fun onErrorGetHelp(msg: String) {
        // Shows the presenter's message under the get_help title.
        showInfoNew(getString(R.string.get_help), msg, true, false, true, null)
    }

    override fun dismissLoading() {
        loading!!.dismiss()
    }

    override fun showLoading() {
        loading!!.show()
    }

    override fun onUnAuthorize() {
        showUpdateToken(getString(R.string.update_sesi))
    }

    // Builds a full-screen dialog with a translucent background that covers the help screen.
    fun showUpdateToken(msg: String) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_update_token)
        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(
                resources.getColor(R.color.colorMonocrome60_80)
            )
        )
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Neither back nor a touch outside closes it, so the button is the only way out.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val ivKonfirmasi = dialog.findViewById<ImageView>(R.id.ivKonfirmasi)
        val tvKonfirmasi = dialog.findViewById<TextView>(R.id.tvKonfirmasi)
        val btKembali = dialog.findViewById<Button>(R.id.btKembali)
        ivKonfirmasi.setImageResource(R.drawable.ic_alert_error)
        // On API 24 and above the two-argument fromHtml is used with flag 0; older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvKonfirmasi.text = Html.fromHtml(msg, 0)
        } else {
            tvKonfirmasi.text = Html.fromHtml(msg)
        }
        // Tapping clears the session through sessionManager; nothing here dismisses the dialog.
        btKembali.setSafeOnClickListener { sessionManager!!.clearSession(this) }
        dialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in onCreate.
        helpPresenter!!.detachView()
    }
}
