package com.valrito.lite

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.global.model.ResponCheckVersion
import com.valrito.lite.global.presenter.CheckVersionPresenter
import com.valrito.lite.global.view.CheckVersionView
import com.valrito.lite.login.LoginActivity
import com.valrito.lite.login.Welcome2Activity

/**
 * The launcher. Asks the server whether this version may still run (GET v1/checkVersion, no
 * sign-in needed); when it must be updated the server's message stays on screen and the app goes
 * no further. Otherwise it opens the onboarding on the first run, the main screen when signed in,
 * or the login screen.
 */
class SplashActivity : BaseActivity(), CheckVersionView {

    private var checkVersionPresenter: CheckVersionPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        checkVersionPresenter = CheckVersionPresenter(apiService!!, subscribeOn, observeOn)
        checkVersionPresenter!!.attachView(this)

        val data = HashMap<String, Any>()
        data["version"] = packageManager.getPackageInfo(packageName, 0).versionName
        checkVersionPresenter!!.checkVersion(data)
    }

    override fun onSuccessCheckVersion(responCheckVersion: ResponCheckVersion) {
        if (responCheckVersion.dataCheckVersion?.mustUpdate == true) {
            findViewById<ProgressBar>(R.id.pbSplash).visibility = View.GONE
            findViewById<TextView>(R.id.tvMessage).text = responCheckVersion.messages!!.joinToString(" ")
            findViewById<TextView>(R.id.tvMessage).visibility = View.VISIBLE
        } else {
            openNext()
        }
    }

    // A check that cannot be made (no connection, server error) does not keep the user out.
    override fun onErrorCheckVersion(msg: String) {
        Log.d("KENALOG", "check version: $msg")
        openNext()
    }

    private fun openNext() {
        val next = when {
            sessionManager!!.firstInit!! -> Welcome2Activity::class.java
            sessionManager!!.isLogin() -> MainActivity::class.java
            else -> LoginActivity::class.java
        }
        startActivity(Intent(this, next))
        finish()
    }

    override fun showLoading() {}

    override fun dismissLoading() {}

    override fun onUnAuthorize() = openNext()

    override fun onDestroy() {
        super.onDestroy()
        checkVersionPresenter!!.detachView()
    }
}
