/*
 * Runs the last step of a forgot-password flow. The user types a new password twice, and it is
 * checked locally before being sent, with the email and code from the launching Intent, through
 * SendNewPasswordForgotPresenter. The presenters are built in onCreate from the base activity's
 * apiService and schedulers, and they report back through the view callbacks this class
 * implements. Success opens LoginActivity with the server's message, an error shows a snackbar,
 * and an unauthorized reply shows a blocking dialog whose button clears the session.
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
import android.view.MenuItem
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.forgotpassword.presenter.SendNewPasswordForgotPresenter
import com.valrito.lite.forgotpassword.view.SendNewPasswordForgotView
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass
import com.valrito.lite.global.model.ResponseUpdateToken
import com.valrito.lite.global.presenter.UpdateTokenPresenter
import com.valrito.lite.global.view.UpdateTokenView
import com.valrito.lite.login.LoginActivity
import com.valrito.lite.utils.validator.ValidateTor

import kotlinx.android.synthetic.main.activity_forgot_password3.*

import java.util.HashMap

class ForgotPassword3Activity : BaseActivity(), SendNewPasswordForgotView,
    UpdateTokenView {
    /**
     * Nullable but assigned in onCreate, then dereferenced with !! in the click handler and in
     * onDestroy.
     */
    private var sendNewPasswordForgotPresenter: SendNewPasswordForgotPresenter? = null
    private lateinit var updateTokenPresenter: UpdateTokenPresenter

    /**
     * Shown and hidden by the presenters through showLoading and dismissLoading, so it must exist
     * before any request is sent.
     */
    private lateinit var loading: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password3)
        loading = getProgLoading(resources.getString(R.string.process), this)

        window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = ContextCompat.getColor(this@ForgotPassword3Activity, R.color.light_grey)
        }

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // Both presenters need apiService, subscribeOn and observeOn from BaseActivity, and each
        // !! throws if one is still null here.
        sendNewPasswordForgotPresenter =
            SendNewPasswordForgotPresenter(apiService!!, subscribeOn!!, observeOn!!)
        sendNewPasswordForgotPresenter!!.attachView(this)
        updateTokenPresenter = UpdateTokenPresenter(apiService!!, subscribeOn!!, observeOn!!)
        updateTokenPresenter.attachView(this)

        etNewPass.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Each watcher reads both fields, so typing in either one updates the button,
                // which stays enabled only while neither field is empty.
                btSend.isEnabled = etNewPass.text!!.length != 0 && etReNewPass.text!!.length != 0
                // Clears any error shown on this field as soon as the user edits it.
                inputNewPass.error = null
            }

        })
        etReNewPass.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                btSend.isEnabled = etNewPass.text!!.length != 0 && etReNewPass.text!!.length != 0
                inputReNewPass.error = null
            }

        })
        btSend.setSafeOnClickListener {
            dismissKeyboard(this)
            // The two entries must match before any rule is checked, so "Abcdefgh" against
            // "Abcdefgh1" gets password_not_match rather than not_valid_pass.
            if (etNewPass.text.toString() == etReNewPass.text.toString()) {
                val validator = ValidateTor()

                val pass = etNewPass.text.toString()
                val rePass = etReNewPass.text.toString()

                // A password passes when it has at least 8 characters and one uppercase letter, so
                // "Password1" passes and "password1" fails for lack of an uppercase letter.
                val passIsValid =
                    validator.isAtleastLength(pass, 8) && validator.hasAtleastOneUppercaseCharacter(
                        pass
                    )
                val rePassIsValid =
                    validator.isAtleastLength(rePass, 8) && validator.hasAtleastOneUppercaseCharacter(
                        rePass
                    )

                if (passIsValid && rePassIsValid) {
                    val map = HashMap<String, Any>().apply {
                        put("new_password", etNewPass.text.toString())
                        // The email and code extras must be set by the activity that launched this
                        // one, because !! throws if either is missing.
                        put("email", intent.getStringExtra("email")!!)
                        put("code", intent.getStringExtra("code")!!)
                    }
                    sendNewPasswordForgotPresenter!!.sendNewPasswordForgot(map)
                } else {
                    showSnackBarError(layNewPass, resources.getString(R.string.not_valid_pass))
                }
            } else showSnackBarError(layNewPass, resources.getString(R.string.password_not_match))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Debounce: a tap within defaultInterval of the last accepted tap is ignored and returns
        // false without updating lastTimeClicked.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return false
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        when (item.itemId) {
            // Home finishes this screen, and super is still called afterwards.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    //respon success reset password
    override fun onSuccessNewPassword(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass) {
        // A single message is passed as-is. Otherwise each message becomes an HTML bullet line:
        // ["a","b"] gives "&#8226; a<br/>&#8226; b<br/>". An empty list gives "".
        val msgPassUpdate = if (responWithoutSpecificDataClass.messages!!.size == 1) {
            // With exactly one message, the text is passed on without a bullet.
            responWithoutSpecificDataClass.messages!![0]!!
        } else {
            var msgList = ""
            for (message in responWithoutSpecificDataClass.messages!!) {
                msgList = msgList + "&#8226; " + message + "<br/>"
            }
            msgList
        }

        val intentLogin = Intent(this, LoginActivity::class.java)
        // LoginActivity receives resetPass=true and the message in msgPass. CLEAR_TOP removes the
        // activities above an existing LoginActivity in the task.
        intentLogin.putExtra("resetPass", true)
        intentLogin.putExtra("msgPass", msgPassUpdate)
        intentLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intentLogin)

    }

    //respon error reset password
    override fun onErrorNewPassword(msg: String) {
        showSnackBarError(layNewPass, msg)
    }

    //respon success update token
    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        showInfo("Token Updated", true, null)
        // Stores the new token with a "Bearer " prefix, and throws if the response has no data or
        // token.
        sessionManager!!.token = "Bearer " + responseUpdateToken.dataUpdateToken!!.token!!
    }

    //respon error update token
    override fun onErrorUpdate(msg: String) {
        // A failed token update ends the session instead of retrying.
        sessionManager!!.clearSession(this)
    }

    override fun dismissLoading() {
        loading.dismiss()
    }

    override fun showLoading() {
        loading.show()
    }

    //respon jika kode unauthorize dari API
    override fun onUnAuthorize() {
        val msgUpdateToken = getString(R.string.update_sesi)
        // The string resource is shown through showUpdateToken, which renders it as HTML.
        showUpdateToken(msgUpdateToken)
    }

    override fun onDestroy() {
        super.onDestroy()
        sendNewPasswordForgotPresenter!!.detachView()
    }

    //show popup update token
    fun showUpdateToken(msg: String) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_update_token)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        // The dialog fills the screen with a tinted background, covering the form below it.
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Back presses and outside touches cannot close it, so the button is the only way to act
        // on it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val ivKonfirmasi: ImageView = dialog.findViewById(R.id.ivKonfirmasi)
        val tvKonfirmasi: TextView = dialog.findViewById(R.id.tvKonfirmasi)
        val btKembali: Button = dialog.findViewById(R.id.btKembali)

        ivKonfirmasi.setImageResource(R.drawable.ic_alert_error)
        // Uses the flags overload on API 24 and above and the one-argument form on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvKonfirmasi.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        } else {
            tvKonfirmasi.text = Html.fromHtml(msg)
        }

        btKembali.setSafeOnClickListener {
            // The button clears the session and does not dismiss the dialog itself.
            sessionManager!!.clearSession(this)
        }
        dialog.show()
    }
}
