/*
 * Shows the company About content. When the activity is created, it builds a
 * ContentDetailPresenter, attaches itself as the view and requests content id 15 with the session
 * token. The presenter answers through onSuccessContentDetail, which fills the title, HTML body,
 * header image and attachment list, or through onErrorContentDetail, which shows a message.
 * Tapping an attachment sends it to the parent's full-image dialog, to an in-app PDF viewer, or to
 * a download gated by storage permission. urlDownload carries the chosen URL across the permission
 * request so onRequestPermissionsResult can finish the download.
 */
package com.valrito.lite.about

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import com.bumptech.glide.Glide
import com.valrito.lite.R
import com.valrito.lite.base.BaseFragment
import com.valrito.lite.content.adapter.ContentAttachmentAdapter
import com.valrito.lite.content.model.ResponseContentDetail
import com.valrito.lite.content.presenter.ContentDetailPresenter
import com.valrito.lite.content.view.ContentDetailView
import com.valrito.lite.utils.DownloadUtil
import com.rajat.pdfviewer.PdfViewerActivity
import kotlinx.android.synthetic.main.fragment_about.view.*
import java.util.HashMap

class AboutFragment : BaseFragment(), ContentDetailView {

    private var rootView: View? = null
    private var parent: AboutActivity? = null
    private var contentDetailPresenter: ContentDetailPresenter? = null
    private var contentAttachmentAdapter: ContentAttachmentAdapter? = null
    private var urlDownload = ""

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // parent is set only when the host is AboutActivity. Both full-image paths dereference it
        // with !!.
        if(context is AboutActivity) parent = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_about, container, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // apiService, subscribeOn, observeOn and later sessionManager are inherited and must be
        // non-null at this point. The presenter attached here is detached in onDetach.
        contentDetailPresenter = ContentDetailPresenter(apiService!!, subscribeOn!!, observeOn!!)
        contentDetailPresenter!!.attachView(this)

        contentAttachmentAdapter = ContentAttachmentAdapter { it, mimeType ->
            Log.d("KENALOG","mime $mimeType")

            // A known MIME type decides the route. For example, "image/png" opens the full-image
            // dialog, "application/pdf" opens the PDF viewer, and "application/zip" is downloaded.
            if(mimeType!=null) {
                if(mimeType.contains("image")) {
                    parent!!.fullImageDialog(it.attachmentUrl!!)
                } else {
                    if(mimeType.contains("pdf")) {
                        startActivity(PdfViewerActivity.launchPdfFromUrl(
                                context,
                                it.attachmentUrl,
                                it.attachmentFilename,
                                "",
                                true
                        ))
                    } else {
                        urlDownload = it.attachmentUrl!!
                        checkUserPermission()
                    }
                }
            } else {
                // Without a MIME type, the URL itself decides. Any URL containing ".pdf", such as
                // ".../report.pdf", opens the viewer, and anything else is downloaded.
                urlDownload = it.attachmentUrl!!
                if(urlDownload.contains(".pdf")) {
                    startActivity(PdfViewerActivity.launchPdfFromUrl(
                            context,
                            urlDownload,
                            it.attachmentFilename,
                            "",
                            true
                    ))

                } else checkUserPermission()
            }
        }

        rootView!!.rvLampiran.adapter = contentAttachmentAdapter

        val params = HashMap<String, Int>().apply { put("content_id", 15)}
        // The answer arrives later in onSuccessContentDetail or onErrorContentDetail.
        contentDetailPresenter!!.getDetail(sessionManager!!.token!!, params)
        // 15 => About
    }

    private fun checkUserPermission() {
        // Downloads at once when storage permission is already held. Otherwise the user's answer
        // returns to onRequestPermissionsResult tagged with permCodeStorage.
        if (isGrandPermission(permissionStorage)) {
            DownloadUtil(requireContext()).execute(urlDownload)
        } else {
            requestPermissions(permissionStorage, permCodeStorage)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == permCodeStorage) {
            var valid = true

            // valid stays true only if every entry is PERMISSION_GRANTED. The first denial sets it
            // false and stops the loop, so the download runs only when all requested permissions
            // were granted.
            for(result in grantResults) {
                if(valid && result == PackageManager.PERMISSION_GRANTED) valid = true
                else {
                    valid = false
                    break
                }
            }

            if (valid) {
                DownloadUtil(requireContext()).execute(urlDownload)
            }
        }
    }

    override fun onSuccessContentDetail(responseContentDetail: ResponseContentDetail) {
        rootView!!.tvTitleDetail.text = responseContentDetail.data!!.contentTitle!!

        // Android N and later use the overload that takes flags, and older versions fall back to
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            rootView!!.tvDescDetail.text = Html.fromHtml(responseContentDetail.data!!.contentBodyHtml!!, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            rootView!!.tvDescDetail.text = Html.fromHtml(responseContentDetail.data!!.contentBodyHtml!!)
        }
        // Makes links inside the parsed HTML tappable and colours them blue.
        rootView!!.tvDescDetail.movementMethod = LinkMovementMethod.getInstance()
        rootView!!.tvDescDetail.setLinkTextColor(Color.BLUE)

        Glide.with(this)
                .load(responseContentDetail.data!!.contentImageUrl!!)
                .into(rootView!!.ivDetail)

        // Tapping the header image opens the same URL in the parent's full-image dialog.
        rootView!!.ivDetail.setSafeOnClickListener {
            parent!!.fullImageDialog(responseContentDetail.data!!.contentImageUrl!!)
        }

        // contentAttachment must be non-null here. The attachment section is shown only for a
        // non-empty list, and null entries are filtered out before they reach the adapter.
        if(responseContentDetail.data!!.contentAttachment!!.isNotEmpty()) {
            rootView!!.llLampiran.visibility = View.VISIBLE
            contentAttachmentAdapter!!.addAll(responseContentDetail.data!!.contentAttachment?.filterNotNull() ?: emptyList())
        } else rootView!!.llLampiran.visibility = View.GONE
    }

    override fun onErrorContentDetail(msg: String) {
        showInfo(msg, false)
    }

    override fun onDetach() {
        super.onDetach()
        // Pairs with attachView in onActivityCreated, so the presenter stops calling back into a
        // detached fragment.
        contentDetailPresenter!!.detachView()
    }

    /**
     * Left empty, so loading and unauthorized callbacks from the presenter change nothing on this
     * screen.
     */
    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    override fun onUnAuthorize() {
    }
}
