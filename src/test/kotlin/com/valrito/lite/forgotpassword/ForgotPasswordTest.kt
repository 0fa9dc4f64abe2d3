/*
 * Walks the three password-reset screens against stubbed server replies: the email step, the
 * four-digit code step with its countdown, and the new-password step. Each test opens its step
 * with the extras the previous step is shown to pass on. email and exp_token come from step one,
 * and code comes from step two. settle lets queued work finish before started() reads the launched
 * intent and before snackbars or dialogs are checked.
 */
package com.valrito.lite.forgotpassword

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.valrito.lite.R
import com.valrito.lite.ServerTest
import com.valrito.lite.login.LoginActivity
import com.valrito.lite.start.find
import com.valrito.lite.start.open
import com.valrito.lite.start.snackbar
import com.valrito.lite.start.started
import com.valrito.lite.start.tap
import com.valrito.lite.start.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ForgotPasswordTest : ServerTest() {

    @Test
    fun theEmailStepChecksTheAddressAndSendsIt() {
        answer("v1/forgetPassword", """{"status":true,"messages":["Sent"],"data":{"expired_token":180000}}""")
        val step1 = open(ForgotPassword1Activity::class.java)
        // An address with nothing after @ must put email_not_valid on the TextInputLayout.
        step1.find<EditText>(R.id.etEmail).setText("dina@")
        tap(step1.find(R.id.btSend))
        assertEquals(step1.getString(R.string.email_not_valid), step1.find<TextInputLayout>(R.id.inputEmail).error)

        step1.find<EditText>(R.id.etEmail).setText("dina@valrito.example")
        tap(step1.find(R.id.btSend))
        // The body is form-encoded, so the @ of the address arrives as %40.
        assertEquals("email=dina%40valrito.example", request("v1/forgetPassword").body.readUtf8())
        settle()
        val next = step1.started()!!
        assertEquals(ForgotPassword2Activity::class.java.name, next.component!!.className)
        // The reply's expired_token is passed on unchanged as the int extra exp_token.
        assertEquals(180000, next.getIntExtra("exp_token", 0))
    }

    @Test
    fun theCodeStepSendsTheFourDigitsAndCountsDownToTheResend() {
        answer("v1/submitVerificationCodeForgetPassword", """{"status":true,"messages":["Verified"]}""")
        // English is set so the resend text checked at the end of this test matches.
        session.language = "en"
        val step2 = open(ForgotPassword2Activity::class.java, Intent().putExtra("email", "dina@valrito.example").putExtra("exp_token", 65000))
        // 65000 shows as 01:05, so exp_token is read as milliseconds and shown as minutes and
        // seconds after the countdown_txt string.
        assertEquals(step2.getString(R.string.countdown_txt) + " 01:05", step2.text(R.id.tvCountDown))
        // Filling the fourth box sends the code without any button tap, and the boxes are joined
        // in order, giving 1234.
        listOf(R.id.etKode1, R.id.etKode2, R.id.etKode3, R.id.etKode4).forEachIndexed { i, id ->
            step2.find<EditText>(id).setText("${i + 1}")
        }
        val body = request("v1/submitVerificationCodeForgetPassword").body.readUtf8()
        assertTrue(body, body.contains("code=1234") && body.contains("email=dina%40valrito.example"))
        settle()
        val next = step2.started()!!
        assertEquals(ForgotPassword3Activity::class.java.name, next.component!!.className)
        assertEquals("1234", next.getStringExtra("code"))

        // Without an exp_token extra, the wait has run out once settled, so the resend link is
        // visible.
        val expired = open(ForgotPassword2Activity::class.java, Intent().putExtra("email", "dina@valrito.example"))
        settle()
        assertEquals(View.VISIBLE, expired.find<TextView>(R.id.tvResend).visibility)
        assertTrue(expired.text(R.id.tvResend).contains("resend email for reset password"))
    }

    @Test
    fun theNewPasswordStepKeepsTheRulesAndReturnsToLogin() {
        answer("v1/submitNewPassword", """{"status":true,"messages":["Your password has been reset"]}""")
        val step3 = open(ForgotPassword3Activity::class.java, Intent().putExtra("email", "dina@valrito.example").putExtra("code", "1234"))
        // lowercase1 is refused with the not_valid_pass snackbar, and Secret123 below is accepted,
        // even though both fields match in each case.
        step3.find<EditText>(R.id.etNewPass).setText("lowercase1")
        step3.find<EditText>(R.id.etReNewPass).setText("lowercase1")
        tap(step3.find(R.id.btSend))
        settle()
        assertEquals(step3.getString(R.string.not_valid_pass), step3.snackbar())

        step3.find<EditText>(R.id.etNewPass).setText("Secret123")
        step3.find<EditText>(R.id.etReNewPass).setText("Secret123")
        tap(step3.find(R.id.btSend))
        // Compared as sets of fields, so the order of the form fields does not matter.
        assertEquals("new_password=Secret123&email=dina%40valrito.example&code=1234".split('&').toSet(),
            request("v1/submitNewPassword").body.readUtf8().split('&').toSet())
        settle()
        val login = step3.started()!!
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // The server's message is carried back to LoginActivity as msgPass.
        assertEquals("Your password has been reset", login.getStringExtra("msgPass"))
    }
}
