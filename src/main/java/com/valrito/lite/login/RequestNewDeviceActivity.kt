/*
 * A screen where the user asks to register the phone they are using as a new device, by entering a
 * username and password. Pressing send posts the credentials, the session's device id and the
 * phone's manufacturer and model through RequestNewDevicePresenter. A success shows an info dialog
 * built from the server messages, with an intent for LoginActivity, and an error shows a snackbar.
 * The activity is also an UpdateTokenView: an unauthorized reply opens a blocking dialog whose
 * only button clears the session, a token update stores a bearer token, and a failed update clears
 * the session. Both presenters are created and attached in onCreate before any click can send a
 * request.
 */
package com.valrito.lite.login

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
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.forgotpassword.ForgotPassword1Activity
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass
import com.valrito.lite.global.model.ResponseUpdateToken
import com.valrito.lite.global.presenter.UpdateTokenPresenter
import com.valrito.lite.global.view.UpdateTokenView
import com.valrito.lite.login.presenter.RequestNewDevicePresenter
import com.valrito.lite.login.view.RequestNewDeviceView
import kotlinx.android.synthetic.main.activity_request_new_device.*

class RequestNewDeviceActivity : BaseActivity(), RequestNewDeviceView, UpdateTokenView {

    private var requestNewDevicePresenter: RequestNewDevicePresenter?= null
    private var updateTokenPresenter : UpdateTokenPresenter?= null
    // Created in onCreate and shown and hidden only through the showLoading and dismissLoading
    // callbacks, which use !! and so need onCreate to have run first.
    private var loading: Dialog? = null

    // Filled from Build in onCreate and sent as device_brand and device_series; the empty defaults
    // are never sent, because sending needs onCreate to have finished.
    private var brandPhone = ""
    private var seriPhone = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_new_device)
        loading = getProgLoading(resources.getString(R.string.process), this)

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.light_grey)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        //mengambil info merk dan model hp yg lagi di pakai
        brandPhone = Build.MANUFACTURER
        seriPhone = Build.MODEL

        // apiService, subscribeOn and observeOn come from BaseActivity; if any of them is null,
        // the !! throws here and the screen fails to open.
        requestNewDevicePresenter = RequestNewDevicePresenter(apiService!!, subscribeOn!!, observeOn!!)
        requestNewDevicePresenter!!.attachView(this)

        updateTokenPresenter = UpdateTokenPresenter(apiService!!, subscribeOn!!, observeOn!!)
        updateTokenPresenter!!.attachView(this)

        //---------------------------------------event etext when text changes---------------------------------------//
        etUsername.addTextChangedListener(object:TextWatcher{
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Both watchers apply the same rule, so the order in which the fields are typed
                // does not matter: username "a" with an empty password disables the button, and
                // typing one password character enables it.
                btSend.isEnabled = (etUsername.text!!.isNotEmpty() &&  etPassword.text!!.isNotEmpty())
            }
        })

        etPassword.addTextChangedListener(object:TextWatcher{
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                btSend.isEnabled = (etUsername.text!!.isNotEmpty() &&  etPassword.text!!.isNotEmpty())
            }
        })

        setSafeOnClickListener(btSend) {
            // device_id is read from the session at click time, and the click throws if the
            // session has no device id.
            val map = HashMap<String, Any>()
            map["username"] = etUsername.text.toString()
            map["password"] = etPassword.text.toString()
            map["device_id"] = sessionManager!!.deviceId!!
            map["device_brand"] = brandPhone
            map["device_series"] = seriPhone

            requestNewDevicePresenter!!.requestNewDevice(map)
        }

        setSafeOnClickListener(btForgotPass) {
            val intent = Intent(this, ForgotPassword1Activity::class.java)
            startActivity(intent)
        }

        setSafeOnClickListener(btHelpPass) {
            val intent = Intent(this, LoginHelpActivity::class.java)
            intent.putExtra("title", resources.getString(R.string.new_device_title))
            startActivity(intent)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_help, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Debounces menu taps. With lastTimeClicked at 5000 and a tap at 5400, the gap of 400 is
        // compared with defaultInterval, and a smaller gap ignores the tap and returns false
        // without updating lastTimeClicked.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return false
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        //menjalankan aksi sesuai item yang di klik
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
            R.id.mHelp -> {
                val intent = Intent(this, LoginHelpActivity::class.java)
                intent.putExtra("title", resources.getString(R.string.new_device_title))
                startActivity(intent)
            }
        }
        // Every handled item, including home after finish(), still goes through the superclass
        // handler.
        return super.onOptionsItemSelected(item)
    }

    override fun onSuccessRequestNewDevice(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass) {
        var msg = ""
        // One message is shown as is; several are joined as an HTML bullet list, e.g. ["a", "b"]
        // becomes "&#8226; a<br/>&#8226; b<br/>". An empty list leaves msg empty, and a null list
        // throws.
        if (responWithoutSpecificDataClass.messages!!.size == 1)
            msg = responWithoutSpecificDataClass.messages!![0]
        else {
            for (message in responWithoutSpecificDataClass.messages!!)
                msg = "$msg&#8226; $message<br/>"
        }

        val intent = Intent(this@RequestNewDeviceActivity, LoginActivity::class.java)
        // CLEAR_TOP means that if LoginActivity is already in the back stack, the activities above
        // it, this one included, are removed when it is started.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        showInfo2(msg, getString(R.string.msg_suc_new), true, intent)
    }

    override fun onErrorRequestNewDevice(msg: String) {
        // layReqDevice is the snackbar's anchor, so the error appears over this screen's root
        // layout.
        showSnackBarError(layReqDevice, msg)
    }

    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        //mengganti token sesi yg lama
        sessionManager!!.setToken("Bearer ${responseUpdateToken.dataUpdateToken!!.token!!}")
    }

    override fun onErrorUpdate(msg: String) {
        //membuang sesi dan meminta user login kembali
        sessionManager!!.clearSession(this)
    }

    override fun dismissLoading() = loading!!.dismiss()

    override fun showLoading() = loading!!.show()

    // Any unauthorized reply leads to the blocking dialog, which has no way back to this form.
    override fun onUnAuthorize() = showUpdateToken(getString(R.string.update_sesi))

    override fun onDestroy() {
        super.onDestroy()
        // Only the request presenter is detached here; the view reference set by attachView in
        // onCreate is released after super.onDestroy.
        requestNewDevicePresenter!!.detachView()
    }

    // Builds a full-screen, non-cancelable dialog, so neither back presses nor outside taps close
    // it and its button is the only exit. msg is parsed as HTML, with FROM_HTML_MODE_LEGACY on API
    // 24 and above and the one-argument fromHtml below that.
    fun showUpdateToken(msg: String) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_update_token)
        val window = dialog.window
        // window!! throws if the dialog has no window; the translucent colour fills the whole
        // screen because of the MATCH_PARENT layout set next.
        window!!.setBackgroundDrawable(
                ColorDrawable(
                        resources.getColor(R.color.colorMonocrome60_80)
                )
        )
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val ivKonfirmasi: ImageView = dialog.findViewById(R.id.ivKonfirmasi)
        val tvKonfirmasi: TextView = dialog.findViewById(R.id.tvKonfirmasi)
        val btKembali: Button = dialog.findViewById(R.id.btKembali)
        ivKonfirmasi.setImageResource(R.drawable.ic_alert_error)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) tvKonfirmasi.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY) else tvKonfirmasi.text = Html.fromHtml(msg)

        // The click clears the session but does not dismiss the dialog itself.
        setSafeOnClickListener(btKembali){
            sessionManager!!.clearSession(this)
        }


        dialog.show()
    }
}
