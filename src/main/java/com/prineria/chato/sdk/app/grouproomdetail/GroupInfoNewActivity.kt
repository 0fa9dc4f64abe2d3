/*
 * Shows a group room's name, its member count and a horizontal strip of its shared media. onCreate
 * reads the room from the intent and asks SharedLinkPresenter for the room's media, passing the
 * activity itself as the view. The answer is added to the strip and sorted by date. "All media"
 * opens SharedMediaNewActivity with the same room, using the room's name as the title. An empty
 * answer or a failure leaves the strip empty.
 */
package com.prineria.chato.sdk.app.grouproomdetail

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prineria.chato.sdk.R
import com.prineria.chato.sdk.app.chatroom.model.ChatRoomUiModel
import com.prineria.chato.sdk.app.sharedmedia.SharedMediaNewActivity
import com.prineria.chato.sdk.app.sharedmedia.adapter.SharedInfoMainMediaImageGroupAdapter
import com.prineria.chato.sdk.app.sharedmedia.fragment.sharedlink.SharedLinkPresenter
import com.prineria.chato.sdk.app.sharedmedia.fragment.sharedlink.SharedLinkView
import com.prineria.chato.sdk.data.DAO.Chat.Chat
import com.prineria.chato.sdk.data.constant.Api
import com.prineria.chato.sdk.module.activity.ChatoPermissionActivity
import com.prineria.chato.sdk.utils.AppInfoDialog
import com.prineria.ggfw.Activity.Interfaces.PermissionResultInterface

/**
 * A group's info (extra "data" = ChatRoomUiModel): its name, member count and a strip of its
 * media, newest first; "all media" opens SharedMediaNewActivity.
 */
class GroupInfoNewActivity : ChatoPermissionActivity(), SharedLinkView.View {

    /**
     * These permissions are asked for together by permission(), and its callback needs every one
     * of them granted.
     */
    var requiredPermissions: Array<String> = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA)
    /**
     * Filled only by setListView.
     */
    lateinit var mediaAdapter: SharedInfoMainMediaImageGroupAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_info)
        // A missing "data" extra, or one of another type, makes this cast throw.
        val data = intent.getSerializableExtra("data") as ChatRoomUiModel
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = data.room_name
        toolbar.setNavigationIcon(R.drawable.ic_chat_back)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tvName).text = data.room_name
        // chat_members puts the member count into its placeholder, so 5 members show as that
        // string with 5 in place.
        findViewById<TextView>(R.id.tvMembers).text = getString(R.string.chat_members, data.member_count)
        mediaAdapter = SharedInfoMainMediaImageGroupAdapter(this)
        findViewById<RecyclerView>(R.id.rvMediaMain).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = mediaAdapter
        }
        findViewById<Button>(R.id.btAllMedia).setOnClickListener {
            // Passes the same ChatRoomUiModel on, so the tabs there load this room as the same
            // user.
            startActivity(Intent(this, SharedMediaNewActivity::class.java).putExtra("title", data.room_name).putExtra("data", data))
        }
        // The activity is its own view, so the answer comes back to setListView.
        SharedLinkPresenter(this, this).getList(Api.list_room_media(data.room_id, data.user_id, "media"))
    }

    /**
     * addAll appends, so any further answer would add to what the strip already holds. The whole
     * list is sorted after that, and notifyDataSetChanged redraws it in the new order.
     */
    override fun setListView(list: ArrayList<Chat>) {
        mediaAdapter.addAll(list)
        mediaAdapter.sortByDate()
        mediaAdapter.notifyDataSetChanged()
    }

    /**
     * This and the callbacks below are left empty, so an empty room, an auth failure or a network
     * error changes nothing on screen.
     */
    override fun setEmptyView() {}

    override fun onAuthFailed(error: String?) {}

    override fun onErrorConnection(message: String?) {}

    override fun onLoading() {}

    override fun onHideLoading() {}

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
}
