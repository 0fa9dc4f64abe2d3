/*
 * Runs the first step of a password reset. The user types an email, which is checked locally and
 * then sent through SendEmailForgotPresenter. On success, the next step starts with that email and
 * the returned expiry token. Both presenters report to this activity, so one loading dialog serves
 * whichever request is running. An unauthorized reply opens a blocking dialog whose only action
 * clears the session. A token update either stores a new Bearer token or clears the session.
 */
package com.valrito.lite.forgotpassword

import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.forgotpassword.model.ResponSendEmailForget
import com.valrito.lite.forgotpassword.presenter.SendEmailForgotPresenter
import com.valrito.lite.forgotpassword.view.SendEmailForgotView
import com.valrito.lite.global.model.ResponseUpdateToken
import com.valrito.lite.global.presenter.UpdateTokenPresenter
import com.valrito.lite.global.view.UpdateTokenView
import com.valrito.lite.login.LoginHelpActivity
import com.valrito.lite.utils.EmailValidUtil
import kotlinx.android.synthetic.main.activity_forgot_password1.*
import java.io.Serializable
import java.util.HashMap

class ForgotPassword1Activity : BaseActivity(), SendEmailForgotView, UpdateTokenView {

    private var loading : Dialog? = null
    private var sendEmailForgotPresenter : SendEmailForgotPresenter?= null
    private var updateTokenPresenter: UpdateTokenPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password1)

        // Built once here and shared by showLoading and dismissLoading, which use !! and so depend
        // on onCreate having run first.
        loading = getProgLoading(resources.getString(R.string.process), this)

        val window : Window = this.window

        // statusBarColor only takes effect when the window draws the system bar backgrounds, so
        // this flag must be set first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.light_grey)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // apiService, subscribeOn and observeOn come from BaseActivity; the !! throws here if any
        // of them is null.
        sendEmailForgotPresenter = SendEmailForgotPresenter(
                apiService!!, subscribeOn!!, observeOn!!)
        sendEmailForgotPresenter?.attachView(this)


        updateTokenPresenter = UpdateTokenPresenter(apiService!!, subscribeOn!!, observeOn!!)
        updateTokenPresenter?.attachView(this)



        etEmail.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Enables Send only while the field has text, so clearing the field disables it again.
            // Any edit also hides an earlier error so it does not stay on corrected input.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                btSend.isEnabled = etEmail.text!!.isNotEmpty()
                if (inputEmail.isErrorEnabled) inputEmail.isErrorEnabled = false

            }
        })

        btSend.setSafeOnClickListener {
            dismissKeyboard(this)
            // Validation runs only on click, so a non-empty address such as "abc" enables the
            // button but ends with a field error and no request.
            if (EmailValidUtil.isEmailValid(etEmail.text.toString())){
                // The request body holds a single "email" entry.
                val param = HashMap<String, Any>()
                param["email"] = etEmail.text.toString()
                sendEmailForgotPresenter!!.sendEmailForgot(param)
            }else{
                inputEmail.error =  resources.getString(R.string.email_not_valid)
            }
        }

    }

    override fun onSuccessSendEmail(responSendEmailForget: ResponSendEmailForget) {

        val intent = Intent(this, ForgotPassword2Activity::class.java)
        intent.putExtra("email", etEmail.text.toString())
        // The expiry token is cast to Serializable so it fits putExtra. The !! throws if the
        // response carries no data object.
        intent.putExtra("exp_token", responSendEmailForget.dataSendEmailForget!!.expiredToken as Serializable)
        startActivity(intent)
    }

    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        showInfo("Token Updated", true, null)
        // The stored value carries the Bearer scheme prefix ahead of the returned token.
        sessionManager!!.setToken("Bearer ${responseUpdateToken.dataUpdateToken!!.token!!}")
    }

    override fun onErrorUpdate(msg: String) {
        sessionManager!!.clearSession(this)
    }

    override fun dismissLoading() {
        loading!!.dismiss()
    }

    override fun showLoading() {
        loading!!.show()
    }

    override fun onErrorSendEmail(msg: String) {
        showSnackBarError(layForgot, msg)
    }

    override fun onUnAuthorize() {
        val msg : String = getString(R.string.update_sesi)
        showUpdateToken(msg)
    }

    override fun onDestroy() {
        super.onDestroy()
        sendEmailForgotPresenter!!.detachView()
    }

    /**
     * Shows a full-screen dialog that neither back nor an outside touch can dismiss, so the
     * button, which clears the session, is the only way out.
     */
    fun showUpdateToken(msg : String){
        var dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_update_token)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val ivImage : ImageView? = dialog.findViewById(R.id.ivKonfirmasi)
        val tvKonfirmasi : TextView? = dialog.findViewById(R.id.tvKonfirmasi)
        val btOk : Button? = dialog.findViewById(R.id.btKembali)

        ivImage!!.setImageResource(R.drawable.ic_alert_error)
        // The flag-taking Html.fromHtml exists from API 24 (N); older devices fall back to the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) tvKonfirmasi!!.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        else  tvKonfirmasi!!.text = Html.fromHtml(msg)

        btOk!!.setSafeOnClickListener {
            sessionManager!!.clearSession(this)
        }

        dialog.show()
    }

    override fun onPause() {
        super.onPause()
        // Clears any field error when the screen is paused.
        inputEmail.error = null
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_help, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Debounces menu taps. A tap that comes sooner than defaultInterval after the last
        // accepted one returns false and is ignored; with a 1000 ms interval, a tap 400 ms later
        // is dropped.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return false
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
            R.id.mHelp -> {
                val i = Intent(this,LoginHelpActivity::class.java)
                i.putExtra("title",resources.getString(R.string.forgot_password_title_help))
                startActivity(i)
            }
        }

        // The superclass is still called after either branch has handled the item.
        return super.onOptionsItemSelected(item)
    }
}
