/*
 * Covers the settings screen and the two changes it offers. The settings test checks the language
 * shown and that both buttons start their screens. The password test expects a mismatch to be
 * caught on the device before a request with all three fields goes out. The language test expects
 * the choice to be sent, stored in the session, and the main screen to be started again.
 */
package com.valrito.lite.settings

import android.widget.EditText
import com.valrito.lite.MainActivity
import com.valrito.lite.R
import com.valrito.lite.ServerTest
import com.valrito.lite.start.dialogText
import com.valrito.lite.start.find
import com.valrito.lite.start.open
import com.valrito.lite.start.snackbar
import com.valrito.lite.start.started
import com.valrito.lite.start.tap
import com.valrito.lite.start.text
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest : ServerTest() {

    @Test
    fun settingsShowTheLanguageAndOpenBothChanges() {
        signIn()
        // Set before opening, so the screen reads en and shows it as English.
        session.language = "en"
        val settings = open(SettingsActivity::class.java)
        assertEquals("English", settings.text(R.id.tvBahasa))
        tap(settings.find(R.id.btChangePas))
        assertEquals(ChangePasswordActivity::class.java.name, settings.started()!!.component!!.className)
        tap(settings.find(R.id.btChangeLang))
        assertEquals(ChangeLanguageActivity::class.java.name, settings.started()!!.component!!.className)
    }

    @Test
    fun changePasswordChecksTheRulesThenSendsTheThreeFields() {
        signIn()
        answer("v1/changePassword", """{"status":true,"messages":["Your password has been changed"]}""")
        val screen = open(ChangePasswordActivity::class.java)
        screen.find<EditText>(R.id.etOldPass).setText("Employee123")
        screen.find<EditText>(R.id.etNewPass).setText("Secret123")
        // The retyped password differs by one character, so a snackbar is expected; the request
        // checked below is the one made after the fields match.
        screen.find<EditText>(R.id.etReNewPass).setText("Secret124")
        tap(screen.find(R.id.btChange))
        settle()
        assertEquals(screen.getString(R.string.password_not_match), screen.snackbar())

        screen.find<EditText>(R.id.etReNewPass).setText("Secret123")
        tap(screen.find(R.id.btChange))
        val request = request("v1/changePassword")
        assertEquals("Bearer test-token", request.getHeader("Authorization"))
        // The form body is split into a set, so field order is ignored.
        assertEquals(setOf("old_password=Employee123", "new_password=Secret123", "retype_new_password=Secret123"),
            request.body.readUtf8().split('&').toSet())
        settle()
        assertEquals("Your password has been changed", dialogText(R.id.tvInfo))
    }

    @Test
    fun changeLanguageSendsTheChoiceStoresItAndRestartsTheMainScreen() {
        signIn()
        answer("v1/changeLanguage", """{"status":true,"messages":["Language has been changed"]}""")
        val screen = open(ChangeLanguageActivity::class.java)
        tap(screen.find(R.id.btEnglish))
        tap(screen.find(R.id.btChange))
        // Only emp_lang is sent, carrying the code of the chosen button.
        assertEquals("emp_lang=en", request("v1/changeLanguage").body.readUtf8())
        settle()
        // The session holds the new code once the reply has been handled.
        assertEquals("en", session.language)
        assertEquals(MainActivity::class.java.name, screen.started()!!.component!!.className)
    }
}
