/*
 * Runs the code-entry step of a password reset. The user types a code split over four fields, and
 * it is sent with the email to a verification presenter. On success the next screen opens with
 * that email and code. A background thread counts down the token lifetime taken from the intent
 * and, when it runs out, swaps the countdown label for a resend link. The link requests a new
 * email and restarts the countdown with the returned expiry. The three presenters are attached in
 * onCreate and detached in onDestroy, which also sets the flag the countdown thread polls.
 */
package com.valrito.lite.forgotpassword

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.forgotpassword.model.DataSendEmailForget
import com.valrito.lite.forgotpassword.model.ResponSendEmailForget
import com.valrito.lite.forgotpassword.presenter.SendEmailForgotPresenter
import com.valrito.lite.forgotpassword.presenter.SendVerificationForgotPresenter
import com.valrito.lite.forgotpassword.view.SendEmailForgotView
import com.valrito.lite.forgotpassword.view.SendVerificationForgotView
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass
import com.valrito.lite.global.model.ResponseUpdateToken
import com.valrito.lite.global.presenter.UpdateTokenPresenter
import com.valrito.lite.global.view.UpdateTokenView
import com.valrito.lite.login.LoginHelpActivity
import com.valrito.lite.utils.DateFormatUtil
import kotlinx.android.synthetic.main.activity_forgot_password2.*

class ForgotPassword2Activity : BaseActivity(), SendVerificationForgotView, SendEmailForgotView, UpdateTokenView {

    // Presenters are assigned once in onCreate, and every later use unwraps them with !!.
    private var sendVerificationForgotPresenter: SendVerificationForgotPresenter? = null
    private var sendEmailForgotPresenter : SendEmailForgotPresenter? = null
    private var updateTokenPresenter: UpdateTokenPresenter? = null
    private var loading : Dialog? = null
    // Taken from the intent in onCreate and sent with every verification and resend request, then
    // forwarded to the next screen.
    private var email = ""
    // Remaining token time in milliseconds. It is written by the countdown thread and by
    // onSuccessSendEmail on the UI thread, so @Volatile makes each write visible across threads.
    @Volatile
    private var milliseconds: Long = 0
    // Set only in onDestroy and read by the countdown loop on its background thread.
    @Volatile
    private var stop = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password2)

        // Shown and dismissed through showLoading and dismissLoading when the presenters call
        // them.
        loading = getProgLoading(resources.getString(R.string.process), this)

        val window: Window = window
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.light_grey)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // The launching intent must carry "email", otherwise !! throws here.
        email = intent.getStringExtra("email")!!
        // The expiry is read as an Int defaulting to 0 and treated as milliseconds. With 0,
        // startCountdown shows 00:00, its loop never runs, and the resend link appears at once.
        milliseconds = intent.getIntExtra("exp_token", 0).toLong()

        // The email is wrapped in <b> and parsed by Html.fromHtml, so it renders bold inside the
        // description.
        val sendEmailTitle = "${getString(R.string.desc_otp)} <b>$email</b>"
        tvSendEmail.text = Html.fromHtml(sendEmailTitle)
        startCountdown()

        sendVerificationForgotPresenter = SendVerificationForgotPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        sendVerificationForgotPresenter!!.attachView(this)

        sendEmailForgotPresenter = SendEmailForgotPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        sendEmailForgotPresenter!!.attachView(this)

        updateTokenPresenter = UpdateTokenPresenter(getApiService()!!, getSubscribeOn()!!, getObserveOn()!!)
        updateTokenPresenter!!.attachView(this)

        // Each watcher moves focus forward once its field has text and recomputes whether btSend
        // is enabled.
        etKode1.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val value1 = etKode1.text.toString()

                val lengthValue1 = value1.length
                if (lengthValue1 > 0) {
                    etKode2.requestFocus()
                }

                // The send button is enabled only while all four fields are non-empty. Every
                // watcher repeats this check, so editing any field keeps it current.
                btSend.isEnabled = etKode1.text!!.isNotEmpty() &&
                    etKode2.text!!.isNotEmpty() &&
                    etKode3.text!!.isNotEmpty() &&
                    etKode4.text!!.isNotEmpty()
            }

        })
        etKode2.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val value2 = etKode2.text.toString()

                val lengthValue2 = value2.length
                // Clearing this field moves focus back to the previous one, so backspacing walks
                // left through the fields.
                if (lengthValue2 > 0){
                    etKode3.requestFocus()
                }else{
                    etKode1.requestFocus()
                }

                btSend.isEnabled = etKode1.text!!.isNotEmpty() &&
                    etKode2.text!!.isNotEmpty() &&
                    etKode3.text!!.isNotEmpty() &&
                    etKode4.text!!.isNotEmpty()
            }

        })
        etKode3.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val value3 = etKode3.text.toString()

                val lengthValue3 = value3.length
                if (lengthValue3 > 0){
                    etKode4.requestFocus()
                }else{
                    etKode2.requestFocus()
                }

                btSend.isEnabled = etKode1.text!!.isNotEmpty() &&
                    etKode2.text!!.isNotEmpty() &&
                    etKode3.text!!.isNotEmpty() &&
                    etKode4.text!!.isNotEmpty()
            }

        })
        etKode4.addTextChangedListener(object : TextWatcher {
            // Once the last field gets text, verification is sent automatically. The user need not
            // press btSend, which builds the same code and email map.
            override fun afterTextChanged(s: Editable) {
                val value4 = etKode4.text.toString()

                val lengthValue4 = value4.length
                if (lengthValue4 > 0){
                    val param = hashMapOf<String, Any>()
                    // The code is the four fields concatenated in order, e.g. "1", "2", "3", "4"
                    // gives "1234".
                    param["code"] = "${etKode1.text}${etKode2.text}${etKode3.text}${etKode4.text}"
                    param["email"] = email

                    // Only the map keys are logged, not the code or email.
                    Log.d("KENALOG", "param ${param.keys}")

                    sendVerificationForgotPresenter!!.sendVerificationForgot(param)
                }else{
                    etKode3.requestFocus()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // A non-empty last field hides the soft keyboard and clears focus, since no
                // further field follows.
                val value4 = etKode4.text.toString()

                val lengthValue4 = value4.length
                if (lengthValue4 > 0) {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(etKode4.windowToken, 0)
                    etKode4.clearFocus()
                } else {
                    etKode3.requestFocus()
                }

                btSend.isEnabled = etKode1.text!!.isNotEmpty() &&
                    etKode2.text!!.isNotEmpty() &&
                    etKode3.text!!.isNotEmpty() &&
                    etKode4.text!!.isNotEmpty()
            }

        })

        // Picks the Indonesian or English phrase by the session language. The phrase must occur
        // inside R.string.resend_txt, otherwise indexOf returns -1 and setSpan throws.
        val resendTitle = if (getSessionManager()!!.getLanguage()!! == "in"){
            "kirim ulang email untuk reset kata sandi"
        }else{
            "resend email for reset password"
        }
        setClickableString(resendTitle, getString(R.string.resend_txt), tvResend)

        btSend.setSafeOnClickListener {
            val param = hashMapOf<String, Any>()
            param["code"] = "${etKode1.text}${etKode2.text}${etKode3.text}${etKode4.text}"
            param["email"] = email

            sendVerificationForgotPresenter!!.sendVerificationForgot(param)
        }

    }

    // Shows the starting time, hides the resend link, and starts a new thread. For example, 125000
    // formats as 125000 / 60000 = 2 and 125000 / 1000 % 60 = 5, giving "02:05".
    private fun startCountdown(){
        tvCountDown.visibility = View.VISIBLE
        tvCountDown.text = "${getString(R.string.countdown_txt)} ${String.format("%02d:%02d", milliseconds / 60000, milliseconds / 1000 % 60)}"
        tvResend.visibility = View.GONE
        val thread = object : Thread() {
            override fun run() {
                try {
                    // Each pass sleeps one second, decrements, then posts the new value to the UI
                    // thread. For example, 5000 shows 4000, 3000, 2000, 1000, and the loop stops once the
                    // value is 1000 or less. The `stop` flag, set in onDestroy, ends the loop at
                    // the next check.
                    while (!stop && milliseconds > 1000) {
                        sleep(1000)
                        milliseconds -= 1000
                        // Copied to a local so the posted lambda shows this pass's value even if
                        // milliseconds changes before the UI thread runs it.
                        val remaining = milliseconds
                        runOnUiThread {
                            tvCountDown.text = "${getString(R.string.countdown_txt)} ${String.format("%02d:%02d", remaining / 60000, remaining / 1000 % 60)}"
                        }
                    }
                    // This holds only when time actually ran out. If stop ended the loop with more
                    // than 1000 left, the labels are left as they are.
                    if (milliseconds <= 1000) {
                        runOnUiThread {
                            tvCountDown.visibility = View.GONE
                            tvResend.visibility = View.VISIBLE
                        }
                    }
                } catch (e: InterruptedException) {
                }
            }
        }

        thread.start()
    }

    // Makes only the clickableValue slice of wholeValue tappable, without underline. Tapping it
    // requests a new email carrying only the address.
    private fun setClickableString(clickableValue: String, wholeValue: String, yourTextView: TextView) {
        val ss = SpannableString(wholeValue)

        ss.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
                val param = hashMapOf<String, Any>()
                param["email"] = email
                sendEmailForgotPresenter!!.sendEmailForgot(param)
            }

        }, wholeValue.indexOf(clickableValue), wholeValue.indexOf(clickableValue)+clickableValue.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        yourTextView.text = ss
        // A ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
        yourTextView.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_help, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Taps arriving within defaultInterval of the previous accepted one are ignored, and
        // returning false skips the superclass handling.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return false
        }
        lastTimeClicked = SystemClock.elapsedRealtime()

        when(item.itemId){
            // The toolbar up arrow closes this screen.
            android.R.id.home ->{
                finish()
            }
            R.id.mHelp ->{
                val intent = Intent(this, LoginHelpActivity::class.java)
                intent.putExtra("title", resources.getString(R.string.forgot_password_title_help))
                startActivity(intent)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // The code is rebuilt from the fields at this moment and passed on with the email. finish()
    // removes this screen, so back does not return to code entry.
    override fun onSuccessVerification(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass) {
        val intent = Intent(this, ForgotPassword3Activity::class.java)
        intent.putExtra("email", email)
        intent.putExtra("code", "${etKode1.text}${etKode2.text}${etKode3.text}${etKode4.text}")
        startActivity(intent)
        finish()
    }

    override fun onErrorVerification(msg: String) {
        showSnackBarError(layOTP, msg)
    }

    override fun onSuccessUpdate(responseUpdateToken: ResponseUpdateToken) {
        showInfo("Token Updated", true, null)
        // The new token is stored with the "Bearer " prefix.
        getSessionManager()!!.setToken("Bearer ${responseUpdateToken.dataUpdateToken!!.token!!}")
    }

    override fun onErrorUpdate(msg: String) {
        // A failed token refresh ends the session.
        getSessionManager()!!.clearSession(this)
    }

    // A single message is shown unchanged. Several are joined with a newline after each, e.g.
    // ["a", "b"] gives "a\nb\n", and an empty list shows an empty string.
    override fun onSuccessSendEmail(responSendEmailForget: ResponSendEmailForget) {
        val messages = responSendEmailForget.messages!!
        val msg :String = if (messages.size == 1){
            messages[0]
        }else{
            var message = ""

            messages.forEach {
                msg ->
                message += "$msg\n"
            }
            message
        }

        showSnackBarSuccess(layOTP, msg)

        val data : DataSendEmailForget = responSendEmailForget.dataSendEmailForget!!
        // The fresh expiry from the response replaces the remaining time before the countdown
        // restarts. The link is visible only after the previous loop ended, so this normally
        // starts the only running counter.
        milliseconds = data.expiredToken!!.toLong()
        startCountdown()
    }

    override fun onErrorSendEmail(msg: String) {
        showSnackBarError(layOTP, msg)
    }

    override fun dismissLoading() {
        loading!!.dismiss()
    }

    override fun showLoading() {
        loading!!.show()
    }

    // An unauthorised response opens the blocking session dialog instead of the token presenter.
    override fun onUnAuthorize() {
        val msg = getString(R.string.update_sesi)
        showUpdateToken(msg)
    }

    override fun onDestroy() {
        super.onDestroy()
        sendVerificationForgotPresenter!!.detachView()
        sendEmailForgotPresenter!!.detachView()
        updateTokenPresenter!!.detachView()
        // The countdown thread sees this after its current one-second sleep at the latest, then
        // exits without touching the labels.
        stop = true
    }

    // Builds a full-screen dialog that cannot be cancelled by back or outside taps, so btKembali,
    // which clears the session, is the only way out. The message is parsed as HTML, with the
    // mode-taking overload on API 24 and above and the legacy overload below that.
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
            getSessionManager()!!.clearSession(this)
        }

        dialog.show()
    }
}
