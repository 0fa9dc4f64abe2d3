/*
 * Shows shared content for a chat in three swipeable tabs (media, documents and links), under a
 * toolbar whose title may come from the launching intent. onCreate inflates the layout, styles the
 * toolbar, applies the title and then builds the pager. The three tab fragments are created anew
 * on each onCreate and kept in lateinit fields. Other code can call permission with a callback
 * that runs only on the granted path; on denial an AppInfoDialog is shown instead.
 */
package com.prineria.chato.sdk.app.sharedmedia

import android.Manifest
import android.graphics.PorterDuff
import android.os.Bundle
import com.prineria.chato.sdk.R
import com.prineria.chato.sdk.app.sharedmedia.fragment.sharedfile.SharedGroupFileFragment
import com.prineria.chato.sdk.app.sharedmedia.fragment.sharedimage.SharedGroupMediaFragment
import com.prineria.chato.sdk.app.sharedmedia.fragment.sharedlink.SharedGroupLinkFragment
import com.prineria.chato.sdk.module.activity.ChatoPermissionActivity
import com.prineria.chato.sdk.utils.AppInfoDialog
import com.prineria.chato.sdk.utils.ViewPagerAdapter
import com.prineria.ggfw.Activity.Interfaces.PermissionResultInterface
import kotlinx.android.synthetic.main.activity_shared_media_new.*

class SharedMediaNewActivity : ChatoPermissionActivity() {

    // Passed as one array to askCompactPermissions on every call to permission.
    var requiredPermissions: Array<String> = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA);
    // Assigned only in initAttachment, so reading these before onCreate reaches it throws
    // UninitializedPropertyAccessException.
    lateinit var mediaFragment: SharedGroupMediaFragment
    lateinit var documentFragment: SharedGroupFileFragment
    lateinit var linkFragment: SharedGroupLinkFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any toolbar, vpAttachment or tlAttachment access, because the synthetic
        // view lookups need the inflated layout.
        setContentView(R.layout.activity_shared_media_new)

        toolbar.setBackgroundColor(resources.getColor(R.color.colorPrimary));
        toolbar.navigationIcon = resources.getDrawable(R.drawable.ic_chat_back);
        // The icon is assigned just above, so the non-null assertion holds; SRC_ATOP tints it with
        // the toolbar text colour.
        toolbar.navigationIcon!!.setColorFilter(
            resources.getColor(R.color.colorToolbarText),
            PorterDuff.Mode.SRC_ATOP
        );
        toolbar.setTitleTextColor(resources.getColor(R.color.colorToolbarText));


        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        getIntentExtra();
        initAttachment();

    }

    private fun getIntentExtra() {
        // Without this extra the toolbar keeps its default title.
        if (intent.hasExtra("title")) {
            toolbar.title = intent.getStringExtra("title");
        }
    }

    private fun initAttachment() {
        val adapter = ViewPagerAdapter(supportFragmentManager!!, 1);
        mediaFragment = SharedGroupMediaFragment();
        documentFragment = SharedGroupFileFragment();
        linkFragment = SharedGroupLinkFragment();
        adapter.addFragments(mediaFragment, resources.getString(R.string.media));
        adapter.addFragments(documentFragment, resources.getString(R.string.document));
        adapter.addFragments(linkFragment, getString(R.string.link));

        vpAttachment.adapter = adapter;
        // TabLayout builds its tabs from the adapter's page titles and keeps the selected tab in
        // step with swipes.
        tlAttachment.setupWithViewPager(vpAttachment);
        // Position 0 is the first fragment added, media; passing false skips the scroll animation.
        vpAttachment.setCurrentItem(0, false);
    }

    // The caller's permission() runs only from permissionGranted; on denial the caller's callback
    // is never invoked.
    fun permission(permission: AskPermission) {
        askCompactPermissions(
            requiredPermissions,
            object : PermissionResultInterface {
                override fun permissionGranted() {
                    permission.permission();
                }

                override fun permissionDenied() {
                    AppInfoDialog().showKonfirmasiToSetting(context);
                }
            })
    }

    interface AskPermission {
        fun permission();
    }

}
