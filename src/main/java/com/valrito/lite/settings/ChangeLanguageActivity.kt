/*
 * Lets the user pick Indonesian or English, sends the choice to the server and, once it is
 * accepted, saves it in the session and restarts the app from MainActivity. Tapping a language
 * button only records a code in empLang and moves the highlight, while the Change button posts
 * that code through ChangeLanguagePresenter, whose results return here through ChangeLanguageView.
 * Indonesian is sent as "id" but stored in the session as "in", and English is "en" in both
 * places. The UpdateTokenView callbacks and showUpdateToken deal with an expired session, either
 * storing a new bearer token or clearing the session.
 */
package com.valrito.lite.settings

import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.Html
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.valrito.lite.MainActivity
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass
import com.valrito.lite.global.model.ResponseUpdateToken
import com.valrito.lite.global.presenter.UpdateTokenPresenter
import com.valrito.lite.global.view.UpdateTokenView
import com.valrito.lite.settings.presenter.ChangeLanguagePresenter
import com.valrito.lite.settings.view.ChangeLanguageView

class ChangeLanguageActivity : BaseActivity(), ChangeLanguageView, UpdateTokenView {

    private lateinit var changeLanguagePresenter: ChangeLanguagePresenter
    private lateinit var updateTokenPresenter: UpdateTokenPresenter
    private lateinit var loading: Dialog
    /**
     * Request code picked in this screen, "id" or "en". It starts empty and is not filled from the
     * session, so it holds a value only after a button tap.
     */
    private var empLang: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_language)

        val loadText: String = resources.getString(R.string.process)
        // Built once here and reused by showLoading and dismissLoading, so it must exist before
        // either presenter can call back.
        loading = getProgLoading(loadText, this@ChangeLanguageActivity)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
        }
        findViewById<TextView>(R.id.tvToolbarTitle).setText(getString(R.string.change_language))

        // Both presenters get the same API service and schedulers from BaseActivity, and the
        // non-null assertions make onCreate throw if any of them is missing.
        changeLanguagePresenter = ChangeLanguagePresenter(
            getApiService()!!, getSubscribeOn()!!, getObserveOn()!!
        )
        changeLanguagePresenter.attachView(this)

        updateTokenPresenter = UpdateTokenPresenter(
            getApiService()!!, getSubscribeOn()!!, getObserveOn()!!
        )
        updateTokenPresenter.attachView(this)

        val sesi = getSessionManager()!!

        // Only the session values "in" and "en" set the highlight. Any other value leaves both
        // buttons as the layout draws them.
        val lang = sesi.language
        if (lang == "in") {
            findViewById<LinearLayout>(R.id.btIndonesia).setBackgroundResource(R.drawable.bg_rounded_purple2)
            findViewById<LinearLayout>(R.id.btEnglish).setBackgroundResource(R.drawable.bg_rounded_shadow)
            findViewById<ImageView>(R.id.ivIndoSelect).setBackgroundResource(R.drawable.ic_selected_rb)
            findViewById<ImageView>(R.id.ivEngSelect).setBackgroundResource(R.drawable.ic_unselected_rb)
        } else if (lang == "en") {
            findViewById<LinearLayout>(R.id.btIndonesia).setBackgroundResource(R.drawable.bg_rounded_shadow)
            findViewById<LinearLayout>(R.id.btEnglish).setBackgroundResource(R.drawable.bg_rounded_purple2)
            findViewById<ImageView>(R.id.ivIndoSelect).setBackgroundResource(R.drawable.ic_unselected_rb)
            findViewById<ImageView>(R.id.ivEngSelect).setBackgroundResource(R.drawable.ic_selected_rb)
        }

        // Records "id", not the stored "in". onSuccessChangeLanguage converts it before saving.
        findViewById<LinearLayout>(R.id.btIndonesia).setSafeOnClickListener {
            empLang = "id"
            findViewById<LinearLayout>(R.id.btIndonesia).setBackgroundResource(R.drawable.bg_rounded_purple2)
            findViewById<LinearLayout>(R.id.btEnglish).setBackgroundResource(R.drawable.bg_rounded_shadow)
            findViewById<ImageView>(R.id.ivIndoSelect).setBackgroundResource(R.drawable.ic_selected_rb)
            findViewById<ImageView>(R.id.ivEngSelect).setBackgroundResource(R.drawable.ic_unselected_rb)
        }
        findViewById<LinearLayout>(R.id.btEnglish).setSafeOnClickListener {
            empLang = "en"
            findViewById<LinearLayout>(R.id.btIndonesia).setBackgroundResource(R.drawable.bg_rounded_shadow)
            findViewById<LinearLayout>(R.id.btEnglish).setBackgroundResource(R.drawable.bg_rounded_purple2)
            findViewById<ImageView>(R.id.ivIndoSelect).setBackgroundResource(R.drawable.ic_unselected_rb)
            findViewById<ImageView>(R.id.ivEngSelect).setBackgroundResource(R.drawable.ic_selected_rb)
        }
        findViewById<Button>(R.id.btChange).setSafeOnClickListener {
            changeLang()
        }
    }

    /**
     * Sends the current empLang as emp_lang together with the stored token, which already carries
     * its "Bearer " prefix from onSuccessUpdate. If no button was tapped, an empty code is sent.
     */
    private fun changeLang() {
        val params = HashMap<String, Any>()
        params["emp_lang"] = empLang

        changeLanguagePresenter.changeLanguage(getSessionManager()!!.token!!, params)
    }

    /**
     * NEW_TASK together with CLEAR_TASK removes every activity in the current task, so
     * MainActivity starts as the only screen and the app is rebuilt after the language change.
     */
    private fun reloadApp() {
        val intent = Intent(this@ChangeLanguageActivity, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    /**
     * The saved language and the restart depend on empLang, not on the response. For example, "id"
     * saves "in" and "en" saves "en". An empty code matches no branch, so nothing is saved and the
     * app is not restarted.
     */
    override fun onSuccessChangeLanguage(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass) {
        when (empLang) {
            "id" -> {
                getSessionManager()!!.setLanguage("in")

                findViewById<LinearLayout>(R.id.btIndonesia).setBackgroundResource(R.drawable.bg_rounded_purple2)
                findViewById<LinearLayout>(R.id.btEnglish).setBackgroundResource(R.drawable.bg_rounded_shadow)
                findViewById<ImageView>(R.id.ivIndoSelect).setBackgroundResource(R.drawable.ic_selected_rb)
                findViewById<ImageView>(R.id.ivEngSelect).setBackgroundResource(R.drawable.ic_unselected_rb)

                reloadApp()
            }
            "en" -> {
                getSessionManager()!!.setLanguage("en")

                findViewById<LinearLayout>(R.id.btIndonesia).setBackgroundResource(R.drawable.bg_rounded_shadow)
                findViewById<LinearLayout>(R.id.btEnglish).setBackgroundResource(R.drawable.bg_rounded_purple2)
                findViewById<ImageView>(R.id.ivIndoSelect).setBackgroundResource(R.drawable.ic_unselected_rb)
                findViewById<ImageView>(R.id.ivEngSelect).setBackgroundResource(R.drawable.ic_selected_rb)

                reloadApp()
            }
        }
    }

    /**
     * Only shows the message. empLang and the highlight stay as they were, so the user can press
     * Change again.
     */
    override fun onErrorChangeLanguage(msg: String) {
        showInfo(msg, false, null)
    }

    /**
     * The server token is saved with a "Bearer " prefix, and changeLang passes the saved value on
     * unchanged.
     */
    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        showInfo("Token Updated", true, null)
        getSessionManager()!!.setToken("Bearer " + responseUpdateToken.dataUpdateToken!!.token!!)
    }

    /**
     * A failed refresh clears the whole session instead of retrying.
     */
    override fun onErrorUpdate(msg: String) {
        getSessionManager()!!.clearSession(this@ChangeLanguageActivity)
    }

    override fun showLoading() {
        loading.show()
    }

    override fun dismissLoading() {
        loading.dismiss()
    }

    /**
     * Does not refresh the token itself. It only opens the blocking dialog built by
     * showUpdateToken.
     */
    override fun onUnAuthorize() {
        val dialogTokenBuilder = this@ChangeLanguageActivity.getString(R.string.update_sesi)
        showUpdateToken(dialogTokenBuilder)
    }

    /**
     * Debounce: a tap that comes less than defaultInterval milliseconds after the last accepted
     * one is ignored and returns false. Otherwise the time is recorded and Up closes this screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return false
        }
        lastTimeClicked = SystemClock.elapsedRealtime()

        when (item.itemId) {
            android.R.id.home -> this.finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only the language presenter is detached here.
     */
    override fun onDestroy() {
        super.onDestroy()
        changeLanguagePresenter.detachView()
    }

    /**
     * Shows a full-screen dialog that the user cannot dismiss, with an error icon and msg shown as
     * HTML.
     */
    fun showUpdateToken(msg: String) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_update_token)

        val window = dialog.window
        window!!.setBackgroundDrawable(
            ColorDrawable(
                resources
                    .getColor(R.color.colorMonocrome60_80)
            )
        )
        window.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Because Back and outside taps are both blocked, the button is the only way to leave this
        // dialog.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val ivKonfirmasi = dialog.findViewById<ImageView>(R.id.ivKonfirmasi)
        val tvKonfirmasi = dialog.findViewById<TextView>(R.id.tvKonfirmasi)
        val btKembali = dialog.findViewById<Button>(R.id.btKembali)
        ivKonfirmasi.setImageResource(R.drawable.ic_alert_error)
        // From API 24 the mode argument is required, and FROM_HTML_MODE_LEGACY keeps the older
        // line-break handling. Older releases use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvKonfirmasi.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        } else {
            tvKonfirmasi.text = Html.fromHtml(msg)
        }
        // Clears the session and does not dismiss the dialog itself.
        btKembali.setSafeOnClickListener {
            getSessionManager()!!.clearSession(this@ChangeLanguageActivity)
        }
        dialog.show()
    }
}
