/*
 * Checks how the leave approval screen handles its attachment once the leave detail has loaded.
 * screenWith gives answer a detail reply whose attachment URL points at the named file under the
 * api.base.url property, then opens the screen for permission 3. An image name opens a zoom dialog
 * as soon as it is tapped. A PDF first asks for storage permission, then is downloaded from that
 * URL and handed to a viewer.
 */
package com.valrito.lite.persetujuan

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.TextView
import com.otaliastudios.zoom.ZoomImageView
import com.valrito.lite.R
import com.valrito.lite.persetujuan.detail.DetailPersetujuanIzinCutiActivity
import com.valrito.lite.tukarshift.ShiftTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LeaveAttachmentTest : ShiftTest() {

    /** The leave approval screen of a request with the attachment file, after its detail loaded. */
    private fun screenWith(file: String): DetailPersetujuanIzinCutiActivity {
        answer("v1/leaveDetail", """{"status":true,"data":{"permission_number":"LV-3","permission_status":1,"permission_date_request":"01 March",
            "permission_reason":"Sick","date_range":"10 - 11 March 2099","dates":[],"information_status":[],"is_processed":false,
            "employee":{"name":"Ani","unit":"Front office","photo":"P"},
            "attachment":{"ori_name":"$file","url":"${System.getProperty("api.base.url")}files/$file"}}}""")
        val screen = Robolectric.buildActivity(DetailPersetujuanIzinCutiActivity::class.java,
            Intent(context, DetailPersetujuanIzinCutiActivity::class.java).putExtra("permissionId", "3")).setup().get()
        settle()
        return screen
    }

    @Test
    fun anImageAttachmentOpensFullScreenAndAnyOtherFileIsDownloadedOnceStorageIsAllowed() {
        signIn()
        val photo = screenWith("note.jpg")
        assertEquals("note.jpg", photo.findViewById<TextView>(R.id.tvLampiran).text.toString())
        tap(photo.findViewById(R.id.tvLampiran))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The test requires the zoom view in the dialog to hold a drawable.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<ZoomImageView>(R.id.ivFile).drawable)

        // The reply for the PDF download is set up before the screen is opened.
        answer("files/note.pdf", "%PDF-1.4")
        val pdf = screenWith("note.pdf")
        tap(pdf.findViewById(R.id.tvLampiran))
        val asked = shadowOf(pdf).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        shadowOf(context).grantPermissions(*asked.requestedPermissions)
        // Robolectric records the permission request but does not call back, so the grant is
        // applied and the callback is invoked by hand with every permission granted.
        pdf.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        sent("files/note.pdf")
        settle()
        val viewer = shadowOf(pdf).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, viewer.action)
        // The downloaded file is offered through the app's file provider, under download/ and with
        // its original name.
        assertEquals("content://com.valrito.lite.fileprovider/download/note.pdf", viewer.data.toString())
    }
}
