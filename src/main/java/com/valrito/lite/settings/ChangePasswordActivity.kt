/*
 * Lets the user change their password: three text fields gate a button, and a click checks that
 * the two new entries match and are at least eight characters with an uppercase letter, then sends
 * all three values with the session token through ChangePasswordPresenter. The presenter answers
 * through the ChangePasswordView callbacks: success shows the server's messages and routes to
 * ProfileActivity, an error shows a snackbar, and showLoading and dismissLoading toggle one shared
 * progress dialog. An unauthorized answer opens a full-screen dialog that cannot be cancelled and
 * whose only button clears the session. Through UpdateTokenView, a refreshed token is stored with
 * a "Bearer " prefix on success, and the session is cleared on error.
 */
package com.valrito.lite.settings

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
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass
import com.valrito.lite.global.model.ResponseUpdateToken
import com.valrito.lite.global.presenter.UpdateTokenPresenter
import com.valrito.lite.global.view.UpdateTokenView
import com.valrito.lite.network.ApiService
import com.valrito.lite.profile.ProfileActivity
import com.valrito.lite.settings.presenter.ChangePasswordPresenter
import com.valrito.lite.settings.view.ChangePasswordView
import com.valrito.lite.utils.validator.ValidateTor
import io.reactivex.Scheduler
import kotlinx.android.synthetic.main.activity_change_password.*
import java.util.HashMap

class ChangePasswordActivity : BaseActivity(), ChangePasswordView, UpdateTokenView {


    /**
     * Created and attached in onCreate and detached in onDestroy; its results arrive through the
     * ChangePasswordView overrides below.
     */
    private var changePasswordPresenter: ChangePasswordPresenter? = null
    private var updateTokenPresenter: UpdateTokenPresenter? = null
    /**
     * Built once in onCreate; showLoading and dismissLoading dereference it with !!, so both
     * assume onCreate has already run.
     */
    private var loading: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        //Loading
        loading = getProgLoading(resources.getString(R.string.process), this)

        //toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        tvToolbarTitle.text = getString(R.string.change_password)

        //PRESENTER CHANGE PASSWORD
        val apiService: ApiService = getApiService()!!
        val scheduler: Scheduler = getSubscribeOn()!!
        val observeScheduler: Scheduler = getObserveOn()!!
        changePasswordPresenter = ChangePasswordPresenter(apiService, scheduler, observeScheduler)
        // Attached before the click listener exists, so any request the button sends already has a
        // view to report to.
        changePasswordPresenter!!.attachView(this)

        //PRESENTER UPDATE TOKEN
        val apiServiceUpdate: ApiService = getApiService()!!
        val schedulerUpdate: Scheduler = getSubscribeOn()!!
        val observeSchedulerUpdate: Scheduler = getObserveOn()!!

        updateTokenPresenter =
            UpdateTokenPresenter(apiServiceUpdate, schedulerUpdate, observeSchedulerUpdate)
        updateTokenPresenter!!.attachView(this)

        // All three watchers apply the same rule, so editing any field re-checks every field: the
        // button is enabled only when none is empty. For example, old "x", new "Abcdefgh" and an
        // empty retype keep it disabled.
        etOldPass.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                //enable button change password
                btChange.isEnabled =
                    !(etNewPass.text!!.isEmpty() || etReNewPass.text!!.isEmpty() || etOldPass.text!!.isEmpty())
            }

        })

        etNewPass.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                //enable button change password
                btChange.isEnabled =
                    !(etNewPass.text!!.isEmpty() || etReNewPass.text!!.isEmpty() || etOldPass.text!!.isEmpty())
            }

        })

        etReNewPass.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                //enable button change password
                btChange.isEnabled =
                    !(etNewPass.text!!.isEmpty() || etReNewPass.text!!.isEmpty() || etOldPass.text!!.isEmpty())
            }

        })

        //ON CLICK
        btChange.setSafeOnClickListener {
            dismissKeyboard(this)

            // Exact, case-sensitive comparison runs first; on a mismatch, password_not_match is
            // shown and no length or uppercase check runs.
            if (etNewPass.text.toString() == etReNewPass.text.toString()) {
                val validator = ValidateTor()

                val newPass = etNewPass.text.toString()
                val newRePass = etReNewPass.text.toString()


                // For example, "Password" passes (8 characters, uppercase P), "password1" fails
                // for lack of an uppercase letter, and "Abcdefg" fails at 7 characters; either
                // failure shows not_valid_pass.
                val validNewPass =
                    validator.isAtleastLength(newPass, 8) && validator.hasAtleastOneUppercaseCharacter(
                        newPass
                    )

                val validNewRePass =
                    validator.isAtleastLength(newRePass, 8) && validator.hasAtleastOneUppercaseCharacter(
                        newRePass
                    )

                if (validNewPass && validNewRePass) {
                    // The keys are the request field names; the values are read again from the
                    // fields rather than reused from newPass and newRePass.
                    val map: HashMap<String, Any> = HashMap()
                    map["old_password"] = etOldPass.text.toString()
                    map["new_password"] = etNewPass.text.toString()
                    map["retype_new_password"] = etReNewPass.text.toString()

                    // The token is whatever string the session holds, including the "Bearer "
                    // prefix written by onSuccessUpdate; a null session manager or token throws
                    // here.
                    changePasswordPresenter!!.changePassword(
                        sessionManager!!.getToken()!!,
                        map
                    )
                } else showSnackBarError(
                    layChangePass,
                    resources.getString(R.string.not_valid_pass)
                )
            } else showSnackBarError(
                layChangePass,
                resources.getString(R.string.password_not_match)
            )

        }

    }

    /**
     * A second tap that comes sooner than the default interval after the last accepted one returns
     * false and does nothing.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        //preventing double click
        if (SystemClock.elapsedRealtime() - lastTimeClicked < getDefaultInterval()) {
            return false
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        // After finish() the call still falls through to super, so the item is also passed to the
        // base handling.
        if (item.itemId == android.R.id.home) finish()

        return super.onOptionsItemSelected(item)
    }

    override fun onSuccessChangePassword(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass) {
        // One message is shown as it is. Otherwise each is prefixed with an HTML bullet entity and
        // followed by <br/>, e.g. ["a","b"] gives "&#8226; a<br/>&#8226; b<br/>". An empty list
        // gives "". Null messages throws.
        val msg: String = if (responWithoutSpecificDataClass.messages!!.size == 1)
            responWithoutSpecificDataClass.messages!![0]!!
        else
            responWithoutSpecificDataClass.messages!!.fold("") { txt, err ->
                "$txt&#8226; $err<br/>"
            }

        val intent = Intent(this, ProfileActivity::class.java)
        // CLEAR_TOP drops any activities above an existing ProfileActivity in its task; the intent
        // is handed to showInfo together with the message.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        showInfo(msg, true, intent)
    }

    override fun onErrorChangePassword(msg: String) {
        showSnackBarError(layChangePass, msg)
    }

    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        showInfo(
            "Token Updated",
            true,
            null
        )
        // The prefix is added here, so the value read by the click handler is the full "Bearer
        // <token>" string; a missing data or token field throws.
        sessionManager!!.setToken("Bearer ${responseUpdateToken.dataUpdateToken!!.token!!}")
    }

    override fun onErrorUpdate(msg: String) {
        // The message is ignored; any token update failure clears the session.
        sessionManager!!.clearSession(this)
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

    override fun onDestroy() {
        super.onDestroy()
        changePasswordPresenter!!.detachView()
    }

    /**
     * Covers the screen with a tinted background; both setCancelable(false) and
     * setCanceledOnTouchOutside(false) keep back presses and outside taps from closing it, so the
     * button that clears the session is the only way out.
     */
    fun showUpdateToken(msg: String) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_update_token)
        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(resources.getColor(R.color.colorMonocrome60_80))
        )
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        //buat inisialisasi
        val tvKonfirmasi: TextView = dialog.findViewById(R.id.tvKonfirmasi) as TextView
        val ivKonfirmasi: ImageView = dialog.findViewById(R.id.ivKonfirmasi) as ImageView
        val btAction: Button = dialog.findViewById(R.id.btKembali) as Button

        //set icon
        ivKonfirmasi.setImageResource(
            R.drawable.ic_alert_error
        )

        //set text
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            // msg is read as HTML; API 24 and up use legacy mode, and older versions use the
            // one-argument form.
            tvKonfirmasi.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        else
            tvKonfirmasi.text = Html.fromHtml(msg)

        //ACTION BUTTON
        btAction.setSafeOnClickListener {

            sessionManager!!.clearSession(this)
        }
        dialog.show()

    }
}
