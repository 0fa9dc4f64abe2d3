/*
 * Signs a user in on this device. The login button sends the typed credentials, the Firebase
 * messaging token, the session's device id and the phone's manufacturer and model to the login
 * presenter. On success the returned employee details and a "Bearer"-prefixed token are written to
 * the session. The chosen language is then sent to the server, and only when that call succeeds is
 * the main screen opened and this one finished. Three presenters are attached in onCreate and
 * detached in onDestroy, and each reports back through the view callbacks implemented here,
 * including the loading dialog and unauthorized handling.
 */
package com.valrito.lite.login

import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.valrito.lite.R
import com.valrito.lite.MainActivity
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.forgotpassword.ForgotPassword1Activity
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass
import com.valrito.lite.global.model.ResponseUpdateToken
import com.valrito.lite.global.presenter.UpdateTokenPresenter
import com.valrito.lite.global.view.UpdateTokenView
import com.valrito.lite.login.model.ResponLogin
import com.valrito.lite.login.presenter.LoginPresenter
import com.valrito.lite.login.view.LoginView
import com.valrito.lite.settings.presenter.ChangeLanguagePresenter
import com.valrito.lite.settings.view.ChangeLanguageView
import com.google.firebase.iid.FirebaseInstanceId

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity: BaseActivity(), LoginView, UpdateTokenView, ChangeLanguageView {
    // Manufacturer and model, filled in onCreate from Build and sent with each login request.
    private var brandPhone = ""
    private var seriPhone = ""
    // Stays empty until the asynchronous token lookup completes, so a login tapped before then
    // sends an empty "fcm" value.
    private var fcmId = ""
    // Progress dialog shared by all three presenters through showLoading and dismissLoading; it is
    // created in onCreate, so those callbacks rely on onCreate having run.
    private var loading: Dialog? = null
    private var loginPresenter: LoginPresenter? = null
    private var updateTokenPresenter: UpdateTokenPresenter? = null
    private var changeLanguagePresenter: ChangeLanguagePresenter? = null
    // Server language code used by changeLang, fixed once in onCreate from the session language.
    private var empLang = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // A caller can open this screen with "resetPass" set to true and a "msgPass" message to
        // show a success note; the message must be present whenever the flag is set, since it is
        // force-unwrapped.
        if (intent.getBooleanExtra("resetPass", false)) {
            showSnackBarSuccess(layLogin, intent.getStringExtra("msgPass")!!)
        }

        val loadingMsg = resources.getString(R.string.process)
        loading = getProgLoading(loadingMsg, this)
        // The session stores Indonesian as "in"; the server expects "id"
        empLang = if (sessionManager!!.language!! == "in") {
            "id"
        } else {
            "en"
        }

        btForgotPass.setSafeOnClickListener {
            val intent = Intent(this, ForgotPassword1Activity::class.java)
            startActivity(intent)
        }

        btNewDevice.setSafeOnClickListener {
            val intent = Intent(this, RequestNewDeviceActivity::class.java)
            startActivity(intent)
        }

        // The token request is asynchronous, and a failed task simply leaves fcmId empty rather
        // than blocking the screen.
        FirebaseInstanceId.getInstance().instanceId
            .addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    return@addOnCompleteListener
                }
                fcmId = task.result!!.token
                Log.e("FCM", fcmId)
            }

        brandPhone = Build.MANUFACTURER
        seriPhone = Build.MODEL

        // Each presenter gets the api service and schedulers held by the base activity and is
        // attached to this activity as its view, so its results arrive in the callbacks below.
        loginPresenter = LoginPresenter(apiService!!, subscribeOn!!, observeOn!!)
        loginPresenter!!.attachView(this)
        updateTokenPresenter = UpdateTokenPresenter(apiService!!, subscribeOn!!, observeOn!!)
        updateTokenPresenter!!.attachView(this)

        changeLanguagePresenter = ChangeLanguagePresenter(apiService!!, subscribeOn!!, observeOn!!)
        changeLanguagePresenter!!.attachView(this)

        // Both watchers run the same check, so the login button is enabled only while both fields
        // hold at least one character; a typed username with an empty password leaves it disabled.
        etUsername.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                btLogin.isEnabled = etUsername.text!!.isNotEmpty() && etPassword.text!!.isNotEmpty()
            }
        })
        etPassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                btLogin.isEnabled = etUsername.text!!.isNotEmpty() && etPassword.text!!.isNotEmpty()
            }
        })
        btLogin.setSafeOnClickListener {
            dismissKeyboard(this)
            // Without a device id the user is sent to the app settings to grant the permission
            if (sessionManager!!.deviceId!! == "") {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri: Uri = Uri.fromParts("package", packageName, null)
                intent.data = uri
                showInfo2(getString(R.string.permission_required), getString(R.string.msg_telepon), false, intent)
            } else {
                // This branch is reached only when the session holds a non-empty device id, which
                // is sent along with the phone details.
                val data = HashMap<String, Any>()
                data["username"] = etUsername.text.toString()
                data["password"] = etPassword.text.toString()
                data["fcm"] = fcmId
                data["device_id"] = sessionManager!!.deviceId!!
                data["device_brand"] = brandPhone
                data["device_series"] = seriPhone
                // The subtraction builds a new map without the password for logging, so data
                // itself still carries the password to the presenter.
                Log.d("KENALOG", (data - "password").toString())
                loginPresenter!!.login(data)
            }
        }

        btHelpPass.setSafeOnClickListener {
            val intent = Intent(this, LoginHelpActivity::class.java)
            intent.putExtra("title", resources.getString(R.string.login))
            startActivity(intent)
        }
    }

    // Uses the session token, so it must run after onSuccessLogin has stored that token.
    private fun changeLang() {
        val data = HashMap<String, Any>()
        data["emp_lang"] = empLang
        changeLanguagePresenter!!.changeLanguage(sessionManager!!.token!!, data)
    }

    // Every field of dataLogin is force-unwrapped, so a success response missing any of them
    // throws before the session is fully written. The main screen is not opened here but only once
    // the language call succeeds.
    override fun onSuccessLogin(responLogin: ResponLogin) {
        sessionManager!!.setEmpId(responLogin.dataLogin!!.empId!!)
        sessionManager!!.setEmpName(responLogin.dataLogin!!.empName!!)
        sessionManager!!.setEmpPhoto(responLogin.dataLogin!!.photo!!)
        sessionManager!!.setEmpGender(responLogin.dataLogin!!.empGender!!)
        // The token is stored with the "Bearer " prefix so later calls such as changeLang can pass
        // it unchanged.
        sessionManager!!.setToken("Bearer "+responLogin.dataLogin!!.token!!)
        sessionManager!!.setLogin(true)
        Log.d("KENALOG", "success login " + responLogin.toString())
        changeLang()
    }

    override fun onErrorLogin(msg: String) {
        // A login from an unregistered device offers to request a new device
        if (msg.contains("Your device is different", true) or msg.contains("Perangkat Anda berbeda", true)) {
            val intent = Intent(this, RequestNewDeviceActivity::class.java)
            showYesNo(R.drawable.ic_alert_error, msg, getString(R.string.info_diff_devices), null, null, intent)
        } else {
            showSnackBarError(layLogin, msg)
        }
    }

    // A refreshed token is stored with the same "Bearer " prefix as at login, and the app moves to
    // the main screen, finishing this one.
    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        showInfo("Token Updated", true, null)
        sessionManager!!.setToken("Bearer "+responseUpdateToken.dataUpdateToken!!.token!!)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    // A failed token refresh clears the session, the same action as the button in the
    // showUpdateToken dialog.
    override fun onErrorUpdate(msg: String) {
        sessionManager!!.clearSession(this)
    }

    // Reached only after both the login and the language call succeed. If the language call fails,
    // the user stays on this screen with an error even though the session already holds the login.
    override fun onSuccessChangeLanguage(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass) {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onErrorChangeLanguage(msg: String) {
        showSnackBarError(layLogin, msg)
    }

    override fun dismissLoading() {
        loading!!.dismiss()
    }

    override fun showLoading() {
        loading!!.show()
    }

    // An unauthorized response opens the blocking showUpdateToken dialog instead of a snackbar.
    override fun onUnAuthorize() {
        showUpdateToken(getString(R.string.update_sesi))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each presenter attached in onCreate is detached here, after the superclass call.
        loginPresenter!!.detachView()
        updateTokenPresenter!!.detachView()
        changeLanguagePresenter!!.detachView()
    }

    // Builds a full-screen dialog that neither back nor an outside tap can dismiss, so its button,
    // which clears the session, is the only way out. msg is rendered as HTML, with the mode flag
    // on API 24 and above and the older one-argument call below that.
    fun showUpdateToken(msg: String) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_update_token)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorMonocrome60_80)))
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val ivKonfirmasi = dialog.findViewById<ImageView>(R.id.ivKonfirmasi)
        val tvKonfirmasi = dialog.findViewById<TextView>(R.id.tvKonfirmasi)
        val btKembali = dialog.findViewById<Button>(R.id.btKembali)

        ivKonfirmasi.setImageResource(R.drawable.ic_alert_error)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvKonfirmasi.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        } else {
            tvKonfirmasi.text = Html.fromHtml(msg)
        }

        btKembali.setSafeOnClickListener {
            sessionManager!!.clearSession(this)
        }

        dialog.show()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_help, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Ignores taps that come within the inherited defaultInterval of the previous accepted
        // tap; for example, with a 1000 ms interval, a second tap 400 ms later returns false
        // without updating lastTimeClicked.
        val timeClick = SystemClock.elapsedRealtime() - lastTimeClicked
        if (timeClick < defaultInterval) {
            return false
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        when(item.itemId){
            R.id.mHelp ->{
                val intent = Intent(this, LoginHelpActivity::class.java)
                intent.putExtra("title", resources.getString(R.string.login))
                startActivity(intent)
            }
            // Up goes to Welcome2Activity with CLEAR_TOP, so if an instance already exists in the
            // task, the activities above it are cleared instead of a new copy being stacked.
            android.R.id.home -> {
                val intent = Intent(this, Welcome2Activity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
