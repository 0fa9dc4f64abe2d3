/*
 * Shows a one-to-one room's person and what was shared in it. onCreate reads the room from the
 * intent, binds three lists and adds the link fragment once. It then sets up the tabs and starts
 * two SharedLinkPresenter loads, one for media and one for files. The media answer fills both the
 * horizontal strip and the grid; the file answer fills the document list. The tabs only switch
 * which of the grid, the document list and the link frame is visible.
 */
package com.prineria.chato.sdk.app.chatroomdetail

import android.Manifest
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.prineria.chato.sdk.R
import com.prineria.chato.sdk.app.chatroom.model.ChatRoomUiModel
import com.prineria.chato.sdk.app.sharedmedia.adapter.SharedInfoMainMediaImagePersonAdapter
import com.prineria.chato.sdk.app.sharedmedia.adapter.SharedMediaPersonFileAdapter
import com.prineria.chato.sdk.app.sharedmedia.adapter.SharedMediaPersonImageAdapter
import com.prineria.chato.sdk.app.sharedmedia.fragment.sharedlink.SharedLinkPresenter
import com.prineria.chato.sdk.app.sharedmedia.fragment.sharedlink.SharedLinkView
import com.prineria.chato.sdk.app.sharedmedia.fragment.sharedlink.SharedPersonLinkFragment
import com.prineria.chato.sdk.data.DAO.Chat.Chat
import com.prineria.chato.sdk.data.constant.Api
import com.prineria.chato.sdk.module.activity.ChatoPermissionActivity
import com.prineria.chato.sdk.utils.AppInfoDialog
import com.prineria.ggfw.Activity.Interfaces.PermissionResultInterface

/**
 * A one-to-one room's detail (extra "data" = ChatRoomUiModel): the person, a strip of the latest
 * shared media, and tabs with all media, the documents and the links shared in the room.
 */
class UserRoomDetailNewActivity : ChatoPermissionActivity() {

    /**
     * These permissions are asked for together by permission(), and its callback needs every one
     * of them granted.
     */
    var requiredPermissions: Array<String> = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA)
    /**
     * The horizontal strip, holding at most the first MAIN_MEDIA_COUNT items of the media answer.
     */
    lateinit var mainMediaAdapter: SharedInfoMainMediaImagePersonAdapter
    /**
     * A three-column grid of every media item, shown under the first tab.
     */
    lateinit var mediaAdapter: SharedMediaPersonImageAdapter
    /**
     * The list of shared files, shown under the second tab.
     */
    lateinit var fileAdapter: SharedMediaPersonFileAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_room_detail)
        // A missing "data" extra, or one of another type, makes this cast throw.
        val data = intent.getSerializableExtra("data") as ChatRoomUiModel
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = data.room_name
        toolbar.setNavigationIcon(R.drawable.ic_chat_back)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tvName).text = data.room_name
        findViewById<TextView>(R.id.tvEmail).text = data.user_email

        mainMediaAdapter = SharedInfoMainMediaImagePersonAdapter(this)
        mediaAdapter = SharedMediaPersonImageAdapter(this)
        fileAdapter = SharedMediaPersonFileAdapter(this)
        findViewById<RecyclerView>(R.id.rvMediaMain).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = mainMediaAdapter
        }
        findViewById<RecyclerView>(R.id.rvMedia).apply {
            layoutManager = GridLayoutManager(context, 3)
            adapter = mediaAdapter
        }
        findViewById<RecyclerView>(R.id.rvFile).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = fileAdapter
        }
        // Added only on a first start; after re-creation the fragment manager restores the link
        // fragment itself, and replacing it would swap in a fresh one. commitNow attaches it at
        // once.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.flLink, SharedPersonLinkFragment()).commitNow()
        }
        initTabs()

        // Each presenter gets its own view object, so the two answers land in different lists in
        // whatever order they arrive.
        SharedLinkPresenter(this, object : ListView() {
            override fun setListView(list: ArrayList<Chat>) {
                // The strip gets its own shortened list. With 10 items the strip gets the first 6
                // and the grid all 10; with 4 items both get 4.
                mainMediaAdapter.addAll(ArrayList(list.take(MAIN_MEDIA_COUNT)))
                mediaAdapter.addAll(list)
            }
        }).getList(Api.list_room_media(data.room_id, data.user_id, "media"))
        SharedLinkPresenter(this, object : ListView() {
            override fun setListView(list: ArrayList<Chat>) {
                fileAdapter.addAll(list)
            }
        }).getList(Api.list_room_media(data.room_id, data.user_id, "file"))
    }

    /**
     * Builds the three tabs in the order that showTab's positions expect: media, documents, links.
     */
    private fun initTabs() {
        val tabs = findViewById<TabLayout>(R.id.tlShared)
        tabs.addTab(tabs.newTab().setText(R.string.media))
        tabs.addTab(tabs.newTab().setText(R.string.document))
        tabs.addTab(tabs.newTab().setText(R.string.link))
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // The first tab added is selected at once, and a listener added later gets no call for it,
        // so the starting view state is set by hand.
        showTab(0)
    }

    /**
     * Positions 0, 1 and 2 each leave exactly one of the three views visible; any other position
     * hides all three.
     */
    private fun showTab(position: Int) {
        findViewById<RecyclerView>(R.id.rvMedia).visibility = if (position == 0) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(R.id.rvFile).visibility = if (position == 1) View.VISIBLE else View.GONE
        findViewById<FrameLayout>(R.id.flLink).visibility = if (position == 2) View.VISIBLE else View.GONE
    }

    /** The media and document lists show nothing else for an empty answer or a failure. */
    private abstract class ListView : SharedLinkView.View {
        override fun setEmptyView() {}
        override fun onAuthFailed(error: String?) {}
        override fun onErrorConnection(message: String?) {}
        override fun onLoading() {}
        override fun onHideLoading() {}
    }

    // As SharedMediaNewActivity: the callback runs only when every permission is granted, else a
    // dialog leads to the app's settings.
    fun permission(permission: AskPermission) {
        askCompactPermissions(requiredPermissions, object : PermissionResultInterface {
            override fun permissionGranted() {
                permission.permission()
            }

            override fun permissionDenied() {
                AppInfoDialog().showKonfirmasiToSetting(context)
            }
        })
    }

    /**
     * Work to run once every permission is granted, handed to permission().
     */
    interface AskPermission {
        fun permission()
    }

    companion object {
        /**
         * The strip's maximum length, applied with take() when the media answer arrives.
         */
        private const val MAIN_MEDIA_COUNT = 6
    }
}
