/*
 * Exercises the profile screen, the edit screen and the profile fragment against a test server.
 * screen signs in, queues the profile reply and opens an activity. openSheet taps a photo view,
 * expects a prepareUpload call of type updateProfile and returns the one source sheet that
 * follows. pickPhoto goes on to choose the gallery entry and hand back a small PNG. The tests
 * check the loaded fields, a reload after an edit, refusal handling, cropping and upload, a sheet
 * after recreation, logout and the fragment's photo save.
 */
package com.valrito.lite.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.theartofdev.edmodo.cropper.CropImageActivity
import com.valrito.lite.MainActivity
import com.valrito.lite.R
import com.valrito.lite.ServerTest
import com.valrito.lite.cuti.form
import com.valrito.lite.cuti.later
import com.valrito.lite.cuti.parts
import com.valrito.lite.cuti.query
import com.valrito.lite.settings.ChangeLanguageActivity
import com.valrito.lite.settings.ChangePasswordActivity
import com.valrito.lite.settings.HelpActivity
import com.valrito.lite.start.dialogText
import com.valrito.lite.start.dialogView
import com.valrito.lite.start.find
import com.valrito.lite.start.open
import com.valrito.lite.start.started
import com.valrito.lite.start.tap
import com.valrito.lite.start.text
import com.valrito.lite.utils.FilePickerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProfileTest : ServerTest() {

    /**
     * The nickname value is exactly "Budi" in quotes, so replacing that quoted text changes only
     * the nickname and leaves Budi Santoso alone.
     */
    private val profile = """{"status":true,"data":{"emp_name":"Budi Santoso","emp_gender":"L","emp_number":"EMP-001",
        "emp_phone":"0812345678","emp_nick_name":"Budi","photo":""}}"""
    /**
     * Returned by the uploadFile reply and expected back as the photo field of updateProfile.
     */
    private val photoUrl = "http://127.0.0.1/files/upload/updateProfile/1/me.jpg"
    private val ok = """{"status":true,"messages":["Done"]}"""

    /**
     * The profile reply is queued before the screen opens, so the first load gets it.
     */
    private fun <T : Activity> screen(screen: Class<T>): T {
        signIn()
        answer("v1/profile", profile)
        val opened = open(screen)
        settle()
        return opened
    }

    /** Taps photo and returns the sheet that prepareUpload's answer opens. */
    private fun openSheet(activity: androidx.fragment.app.FragmentActivity, photo: View): FilePickerFragment {
        // Grants exactly the permissions the activity lists as its storage set, before the photo
        // is tapped.
        shadowOf(context).grantPermissions(*(activity as com.valrito.lite.base.BaseActivity).permissionStorage)
        // Both replies are queued up front: prepareUpload allows jpg and png up to 2097152 bytes
        // (2 MiB), and uploadFile answers with photoUrl.
        answer("v1/prepareUpload", """{"status":true,"data":{"file_extension":["jpg","png"],"file_max_size":2097152}}""")
        answer("v1/uploadFile", """{"status":true,"messages":["Uploaded"],"data":{"file":"$photoUrl"}}""")
        tap(photo)
        assertEquals("updateProfile", request("v1/prepareUpload").query()["type"])
        settle()
        // single() fails the test when no sheet, or more than one, is attached.
        return activity.supportFragmentManager.fragments.filterIsInstance<FilePickerFragment>().single()
    }

    /** Taps photo, picks "gambar" in the sheet that prepareUpload's answer opens, hands a picture back. */
    private fun pickPhoto(activity: androidx.fragment.app.FragmentActivity, photo: View) {
        tap(openSheet(activity, photo).requireView().find(R.id.tvImage))
        val gallery = shadowOf(activity).nextStartedActivityForResult.intent
        // The started intent wraps the real gallery request in EXTRA_INTENT, as a chooser does,
        // and that inner request must ask for image/jpeg.
        assertEquals("image/jpeg", gallery.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
        // A 40 by 30 bitmap written as PNG into the cache gives the returned Uri a real file
        // behind it.
        val picture = File(context.cacheDir, "me.png").apply { outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
    }

    @Test
    fun profileShowsTheServerDataReloadsAfterAnEditAndOpensItsEntries() {
        val screen = screen(ProfileActivity::class.java)
        // Consumes the initial profile request before the fields are read.
        request("v1/profile")
        assertEquals("Budi Santoso", screen.text(R.id.tvNamaPegawai))
        assertEquals("Budi", screen.text(R.id.etNickname))
        assertEquals("0812345678", screen.text(R.id.etTelp))

        tap(screen.find(R.id.tvEditProfile))
        val edit = screen.started()!!
        assertEquals(EditProfileActivity::class.java.name, edit.component!!.className)
        // Queued before the result arrives, so the reload after RESULT_OK gets the nickname Bud.
        answer("v1/profile", profile.replace("\"Budi\"", "\"Bud\""))
        shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, null)
        request("v1/profile")
        settle()
        assertEquals("Bud", screen.text(R.id.etNickname))

        // Each entry button must start its own settings screen.
        for ((button, target) in listOf(R.id.btChangePas to ChangePasswordActivity::class.java,
                R.id.btChangeLang to ChangeLanguageActivity::class.java, R.id.btHelp to HelpActivity::class.java)) {
            tap(screen.find(button))
            assertEquals(target.name, screen.started()!!.component!!.className)
        }
    }

    @Test
    fun editSendsTheFilledFieldsShowsARefusalAndReturnsOkWhenSaved() {
        val edit = screen(EditProfileActivity::class.java)
        assertEquals("Budi", edit.find<EditText>(R.id.etNicknameEdit).text.toString())
        // The first submit is tried with a blank nickname; the form checked next already carries
        // Bud.
        edit.find<EditText>(R.id.etNicknameEdit).setText("")
        tap(edit.find(R.id.btSubmitEdit))

        edit.find<EditText>(R.id.etNicknameEdit).setText("Bud")
        edit.find<EditText>(R.id.etPhoneEdit).setText("x1")
        // A 400 reply with status false: its message must appear in the info dialog, and the
        // screen must stay open.
        answer("v1/updateProfile", """{"status":false,"messages":["The phone number is not valid"]}""", 400)
        tap(edit.find(R.id.btSubmitEdit))
        // photo is empty because no picture was picked on this screen.
        assertEquals(mapOf("photo" to "", "nickname" to "Bud", "phone" to "x1"), request("v1/updateProfile").form())
        settle()
        assertEquals("The phone number is not valid", dialogText(R.id.tvInfo))
        assertFalse(edit.isFinishing)

        edit.find<EditText>(R.id.etPhoneEdit).setText("0812 999")
        answer("v1/updateProfile", ok)
        tap(edit.find(R.id.btSubmitEdit))
        assertEquals("0812 999", request("v1/updateProfile").form()["phone"])
        settle()
        // A successful save finishes the screen with RESULT_OK, the result that makes the profile
        // screen reload in the first test.
        assertTrue(edit.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
    }

    @Test
    fun aPickedPhotoIsCroppedUploadedAndSavedWithTheProfile() {
        val edit = screen(EditProfileActivity::class.java)
        pickPhoto(edit, edit.find(R.id.cvPhoto))
        val crop = shadowOf(edit).nextStartedActivityForResult.intent
        assertEquals(CropImageActivity::class.java.name, crop.component!!.className)
        // The cropper is run for real from the captured intent; the click below on the second
        // child of its first layout group is expected to finish the crop and set its result.
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, crop).setup().get()
        (cropper.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        // The cropper's own result code and intent are passed back, so the edit screen receives
        // what the cropper produced.
        shadowOf(edit).receiveResult(crop, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)

        // The upload starts as soon as the crop comes back, and the uploaded file name begins with
        // cropped_.
        assertTrue(request("v1/uploadFile").parts()["file"]!!.single().startsWith("cropped_"))
        settle()
        answer("v1/updateProfile", ok)
        tap(edit.find(R.id.btSubmitEdit))
        // The URL from the uploadFile reply is what the save sends as photo.
        assertEquals(photoUrl, request("v1/updateProfile").form()["photo"])
    }

    @Test
    fun aSourceSheetShownWhenTheScreenIsRecreatedClosesAndAPhotoCanStillBePicked() {
        signIn()
        answer("v1/profile", profile)
        val controller = Robolectric.buildActivity(EditProfileActivity::class.java).setup()
        settle()
        openSheet(controller.get(), controller.get().find(R.id.cvPhoto))
        // Recreating the activity with the sheet open must leave no FilePickerFragment behind.
        controller.recreate()
        settle()
        val edit = controller.get()
        assertTrue(edit.supportFragmentManager.fragments.none { it is FilePickerFragment })

        // A new pick on the recreated screen must still reach the cropper.
        pickPhoto(edit, edit.find(R.id.cvPhoto))
        assertEquals(CropImageActivity::class.java.name, shadowOf(edit).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun logoutEndsTheSessionOnlyWhenTheServerAgrees() {
        val screen = screen(ProfileActivity::class.java)
        // Opens logout from the menu, confirms it in the dialog and checks the bearer token on the
        // call; it is used for both server answers.
        fun logout() {
            later()
            shadowOf(screen).clickMenuItem(R.id.mLogouts)
            tap(dialogView(R.id.btAksi))
            assertEquals("Bearer test-token", request("v1/logout").getHeader("Authorization"))
            settle()
        }
        // An empty 500 reply: the HTTP reason phrase is shown, and the session stays logged in.
        answer("v1/logout", "", 500)
        logout()
        assertEquals("Internal Server Error", dialogText(R.id.tvInfo))
        assertTrue(session.isLogin)

        answer("v1/logout", """{"status":true,"messages":["You have logged out"]}""")
        logout()
        assertFalse(session.isLogin)
        assertNull(session.token)
        val login = screen.started()!!
        assertEquals("com.valrito.lite.login.LoginActivity", login.component!!.className)
        // The server message arrives with a trailing space.
        assertEquals("You have logged out ", login.getStringExtra("msgPass"))
    }

    @Test
    fun theProfileFragmentShowsTheProfileSendsANewPhotoAndLogsOut() {
        val main = screen(MainActivity::class.java)
        val fragment = ProfileFragment()
        // commitNow attaches the fragment synchronously, so its view exists and its profile
        // request has been sent before the lines below.
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        request("v1/profile")
        settle()
        val view = fragment.requireView()
        assertEquals("Budi Santoso", view.find<TextView>(R.id.tvNamaPegawai).text.toString())
        assertEquals("EMP-001", view.find<EditText>(R.id.etNip).text.toString())

        answer("v1/updateProfile", ok)
        pickPhoto(main, view.find(R.id.ivKaryawan))
        request("v1/uploadFile")
        settle()
        // Picking a photo in the fragment saves at once, sending the new URL with the nickname and
        // phone it already holds.
        assertEquals(mapOf("photo" to photoUrl, "nickname" to "Budi", "phone" to "0812345678"), request("v1/updateProfile").form())
        settle()
        // The main activity's isUpdateProfile flag must be set after the fragment's save.
        assertTrue(main.isUpdateProfile)

        answer("v1/logout", """{"status":true,"messages":["You have logged out"]}""")
        tap(view.find(R.id.tvLogout))
        tap(dialogView(R.id.btAksi))
        request("v1/logout")
        settle()
        assertFalse(session.isLogin)
    }
}
