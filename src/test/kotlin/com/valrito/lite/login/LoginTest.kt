/*
 * Exercises login, the new-device request and the onboarding screens. signInOn fixes the device
 * id, types a user name and password and taps the given button, so the same helper serves both the
 * login screen and the new-device screen. The tests then read the posted form bodies, the
 * follow-up language call, the session values and which screen each flow starts.
 */
package com.valrito.lite.login

import android.widget.EditText
import com.valrito.lite.MainActivity
import com.valrito.lite.R
import com.valrito.lite.ServerTest
import com.valrito.lite.start.dialogText
import com.valrito.lite.start.find
import com.valrito.lite.start.dialogView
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
class LoginTest : ServerTest() {

    /**
     * deviceId is set before the screen opens, so the posted form carries device_id=device-1.
     */
    private fun <T : android.app.Activity> signInOn(screen: Class<T>, button: Int): T {
        session.deviceId = "device-1"
        val activity = open(screen)
        activity.find<EditText>(R.id.etUsername).setText("dina")
        activity.find<EditText>(R.id.etPassword).setText("Employee123")
        tap(activity.find(button))
        return activity
    }

    @Test
    fun loginStoresTheSessionSetsTheLanguageAndOpensTheMainScreen() {
        answer("v1/login", """{"status":true,"messages":["Welcome"],"data":{"emp_id":7,"emp_name":"Dina","emp_gender":"P","emp_lang":"id","photo":"","token":"abc"}}""")
        answer("v1/changeLanguage", """{"status":true,"messages":["Bahasa telah diubah"]}""")
        val login = signInOn(LoginActivity::class.java, R.id.btLogin)

        val body = request("v1/login").body.readUtf8()
        assertTrue(body, body.contains("username=dina") && body.contains("device_id=device-1"))
        settle()
        val language = request("v1/changeLanguage")
        // The language from the login reply, emp_lang id, is posted to changeLanguage with the
        // token abc from that same reply as a Bearer header.
        assertEquals("emp_lang=id", language.body.readUtf8())
        assertEquals("Bearer abc", language.getHeader("Authorization"))
        settle()
        assertEquals(7, session.empId)
        // The emp_id of 7 from the reply ends up in the session.
        assertEquals(MainActivity::class.java.name, login.started()!!.component!!.className)
    }

    @Test
    fun anotherDeviceIsOfferedTheNewDeviceRequestOtherErrorsAreShown() {
        // Both failure replies in this test use status 400 and differ only in their message. This
        // one leads to a dialog, the next one to a snackbar.
        answer("v1/login", """{"status":false,"messages":["Your device is different from the registered one"]}""", 400)
        val login = signInOn(LoginActivity::class.java, R.id.btLogin)
        request("v1/login")
        settle()
        assertEquals("Your device is different from the registered one", dialogText(R.id.tvTitle))
        tap(dialogView(R.id.btOk))
        // Pressing OK on the device dialog opens the new-device request screen.
        assertEquals(RequestNewDeviceActivity::class.java.name, login.started()!!.component!!.className)

        answer("v1/login", """{"status":false,"messages":["The username or password is incorrect"]}""", 400)
        tap(login.find(R.id.btLogin))
        request("v1/login")
        settle()
        assertEquals("The username or password is incorrect", login.snackbar())
    }

    @Test
    fun aNewDeviceRequestSendsTheDeviceAndLeadsBackToLogin() {
        answer("v1/newDevice", """{"status":true,"messages":["Approved"]}""")
        val screen = signInOn(RequestNewDeviceActivity::class.java, R.id.btSend)
        val body = request("v1/newDevice").body.readUtf8()
        // The new-device request posts the password as well as the device id.
        assertTrue(body, body.contains("password=Employee123") && body.contains("device_id=device-1"))
        settle()
        assertEquals("Approved", dialogText(R.id.tvTitle))
        // Pressing btInfo on the success dialog leads back to login.
        tap(dialogView(R.id.btInfo))
        assertEquals(LoginActivity::class.java.name, screen.started()!!.component!!.className)
    }

    @Test
    fun theOnboardingEndsAtLoginAndItsSheetSwitchesTheLanguage() {
        val welcome = open(Welcome2Activity::class.java)
        // Three taps on Next pass through the onboarding pages. After them firstInit is false and
        // login is started.
        repeat(3) { tap(welcome.find(R.id.btnNext)) }
        assertEquals(false, session.firstInit)
        assertEquals(LoginActivity::class.java.name, welcome.started()!!.component!!.className)

        val again = open(Welcome2Activity::class.java)
        tap(again.find(R.id.btnLanguage))
        tap(dialogView(R.id.btEnglish))
        assertEquals("en", session.language)
        // Picking English stores "en" in the session and starts Welcome2Activity again.
        assertEquals(Welcome2Activity::class.java.name, again.started()!!.component!!.className)

        val older = open(WelcomeActivity::class.java)
        // The older welcome screen also ends at login after three taps.
        repeat(3) { tap(older.find(R.id.btnNext)) }
        assertEquals(LoginActivity::class.java.name, older.started()!!.component!!.className)
    }
}
