/*
 * Downloads the URL on a plain thread into one fixed cache file and renders every page at screen
 * width as images in a scrolling column, or shows an error line. The directory name and
 * enableDownload extras go into the intent but nothing here reads them, so no download option
 * appears, unlike the library.
 */
package com.rajat.pdfviewer

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import java.net.URL

/**
 * Stand-in for the PDF viewer library (com.rajat.pdfviewer, 1.x call form), which is served only
 * in a version whose calls differ: downloads the PDF of the URL into the cache and shows its pages
 * with Android's PdfRenderer, under the given title.
 */
class PdfViewerActivity : AppCompatActivity() {

    companion object {
        fun launchPdfFromUrl(context: Context?, pdfUrl: String?, pdfTitle: String?, directoryName: String?, enableDownload: Boolean = true): Intent =
            Intent(context, PdfViewerActivity::class.java)
                .putExtra("pdf_file_url", pdfUrl)
                .putExtra("pdf_file_title", pdfTitle)
                .putExtra("pdf_file_directory", directoryName)
                .putExtra("enable_download", enableDownload)
    }

    private lateinit var pages: LinearLayout
    private lateinit var status: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pages = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setBackgroundColor(Color.LTGRAY) }
        val title = TextView(this).apply { textSize = 18f; setPadding(32, 32, 32, 32); text = intent.getStringExtra("pdf_file_title") }
        status = TextView(this).apply { setPadding(32, 16, 32, 16); text = "Loading…" }
        pages.addView(title)
        pages.addView(status)
        setContentView(ScrollView(this).apply { addView(pages) })
        val url = intent.getStringExtra("pdf_file_url") ?: return showError()
        val file = File(cacheDir, "pdf_viewer.pdf")
        Thread {
            val ok = try {
                URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                true
            } catch (e: Exception) {
                false
            }
            runOnUiThread { if (ok && !isFinishing) showPdf(file) else showError() }
        }.start()
    }

    private fun showPdf(file: File) {
        try {
            PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)).use { renderer ->
                val width = resources.displayMetrics.widthPixels
                for (i in 0 until renderer.pageCount) {
                    renderer.openPage(i).use { page ->
                        val bitmap = Bitmap.createBitmap(width, width * page.height / page.width, Bitmap.Config.ARGB_8888)
                        bitmap.eraseColor(Color.WHITE)
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        pages.addView(ImageView(this).apply { setImageBitmap(bitmap); adjustViewBounds = true; setPadding(0, 8, 0, 8) })
                    }
                }
                status.text = "${renderer.pageCount} page(s)"
            }
        } catch (e: Throwable) {
            // Under Robolectric android-all's PdfRenderer fails with an Error (no native renderer).
            showError()
        }
    }

    private fun showError() {
        status.text = "The PDF could not be opened"
    }
}
