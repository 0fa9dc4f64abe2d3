/*
 * Lists the signed-in user's chat rooms and opens one on a tap. The host calls refreshChat first
 * once signed in, and onResume calls it again after that. It replaces the rooms and tells the host
 * through ChatPageView whether any room has unread messages. The adapter always draws the rooms
 * filtered by the search keyword, so typing only triggers a redraw. The top area switches between
 * the top bar, the search bar and a selection bar: a long press starts selection, and taps then
 * toggle rooms.
 */
package com.prineria.chato.sdk.app.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prineria.chato.sdk.R
import com.prineria.chato.sdk.app.chatroom.ChatRoomActivity
import com.prineria.chato.sdk.app.chatrooms.uimodel.ChatRoomsUiModel
import com.prineria.chato.sdk.data.DAO.RoomChat.RoomChat
import com.prineria.chato.sdk.data.constant.Api
import com.prineria.chato.sdk.module.request.GGFWRest
import com.prineria.chato.sdk.module.request.RequestInterface
import com.prineria.chato.sdk.utils.ChatoUtils
import com.google.gson.Gson
import org.json.JSONObject

/**
 * The chat tab: the signed-in user's rooms (people and groups) from the chat server, newest
 * first, with a search bar and a long-press selection that replace the top bar. A tap opens the
 * room; the host shows the chat badge while a room has unread messages.
 */
class ChatoFragmentNew() : Fragment() {

    /**
     * Set by the second constructor, or after re-creation in onAttach; refreshChat's answer calls
     * it.
     */
    private lateinit var chatPageView: ChatPageView

    /**
     * The host passes itself in here. The empty primary constructor stays for the system, which
     * re-creates fragments without arguments.
     */
    constructor(chatPageView: ChatPageView) : this() {
        this.chatPageView = chatPageView
    }

    /**
     * When no listener was given, a host that is not a ChatPageView makes the cast below throw.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Re-created by the system (rotation, a restored process), the tab answers to its host.
        if (!::chatPageView.isInitialized) chatPageView = context as ChatPageView
    }

    /** True while the search or selection bar stands in place of the top bar. */
    var isSearchShow = false
    /**
     * Counts the selected rooms. Setting it redraws every row and the label, and setting it to 0
     * also clears every room's flag, so writing 0 ends selection for all rows.
     */
    var selectCount = 0
        set(value) {
            field = value
            if (value == 0) rooms.forEach { it.isSelected = false }
            adapter.notifyDataSetChanged()
            view?.findViewById<TextView>(R.id.tvSelectCount)?.text = getString(R.string.chat_selected, value)
        }
    /**
     * All rooms from the last successful load; the list shows them through shown().
     */
    private val rooms = ArrayList<ChatRoomsUiModel>()
    private val adapter = RoomAdapter()
    /**
     * The trimmed search text; an empty keyword means no filter.
     */
    private var keyword = ""
    /**
     * Stays false until the host's first refreshChat, so onResume does not load before the chat
     * sign-in.
     */
    private var signedIn = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chato, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.rvRooms)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        // Opens the search bar in place of the top bar; closing it brings the top bar back and
        // clears the keyword.
        view.findViewById<TextView>(R.id.tvSearch).setOnClickListener { showOrHideTopView(false, true) }
        view.findViewById<TextView>(R.id.tvCloseSearch).setOnClickListener { showOrHideTopView(true, false) }
        view.findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Each change refilters through shown(); for example "  des " becomes "des".
                keyword = s.toString().trim()
                adapter.notifyDataSetChanged()
            }
        })
        // Starts with the top bar and an empty keyword.
        showOrHideTopView(true, false)
    }

    override fun onResume() {
        super.onResume()
        // Unread counts change while a room is open.
        if (signedIn) refreshChat()
    }

    /** Loads the rooms again; MainActivity calls it once the chat sign-in succeeded. */
    fun refreshChat() {
        // Set before the request, so later resumes reload even if this first load fails.
        signedIn = true
        val user = ChatoUtils.getUserLogin(context)
        GGFWRest.GET(Api.list_room(user.user_id), object : RequestInterface.OnGetRequest {
            override fun onPreExecuted() {}

            override fun onSuccess(response: JSONObject?) {
                // A refused or failed load keeps the rooms and the badge as they were.
                if (!response!!.optBoolean("success")) return
                val result = response.getJSONArray("result")
                // The rows are rebuilt as new ChatRoomsUiModel objects, which start unselected.
                rooms.clear()
                for (i in 0 until result.length())
                    rooms.add(ChatRoomsUiModel(Gson().fromJson(result.getJSONObject(i).toString(), RoomChat::class.java)))
                // The badge depends on all rooms, not the filtered ones. Unread counts 0, 3, 0
                // show it; all zeros hide it.
                if (rooms.any { it.room.unread_count > 0 }) chatPageView.onShowBadgeChat() else chatPageView.onHideBadgeChat()
                adapter.notifyDataSetChanged()
                // The answer can arrive after the view is gone; then only the data and the badge
                // change. The no-data panel follows the full list and ignores the keyword.
                view?.findViewById<RelativeLayout>(R.id.rl_no_data)?.visibility = if (rooms.isEmpty()) View.VISIBLE else View.GONE
            }

            override fun onFailure(error: String?) {}

            override fun requestParam(): MutableMap<String, String> = HashMap()

            override fun requestHeaders(): MutableMap<String, String> = hashMapOf("Authorization" to "Bearer " + user.access_token)
        })
    }

    /**
     * Shows the top bar, or the search bar, or (neither) the selection bar. Leaving the search
     * clears its keyword.
     */
    fun showOrHideTopView(showTop: Boolean, showSearch: Boolean) {
        // The flag is true whenever the top bar is hidden, for either the search bar or the
        // selection bar.
        isSearchShow = !showTop
        // Without a view only the flag changes.
        val root = view ?: return
        root.findViewById<LinearLayout>(R.id.llTop).visibility = if (showTop) View.VISIBLE else View.GONE
        root.findViewById<LinearLayout>(R.id.llSearch).visibility = if (showSearch) View.VISIBLE else View.GONE
        // The selection bar shows only when neither the top bar nor the search bar is shown.
        root.findViewById<TextView>(R.id.tvSelectCount).visibility = if (!showTop && !showSearch) View.VISIBLE else View.GONE
        // Clearing the box fires the TextWatcher, which resets keyword and shows every room again.
        // Starting a selection therefore also ends a search.
        if (!showSearch) root.findViewById<EditText>(R.id.etSearch).setText("")
    }

    /**
     * The result of the image cropper (request 203) that MainActivity hands on. The chat list
     * starts no crop itself, so there is nothing of its own to take from it.
     */
    fun handleCropImage(resultCode: Int, data: Intent?) {
    }

    /**
     * Matches a case-insensitive substring of the room name; for example "des" matches "Design
     * Team". A null name counts as "" and so matches no non-empty keyword.
     */
    private fun shown(): List<ChatRoomsUiModel> =
        if (keyword.isEmpty()) rooms else rooms.filter { it.room.room_name.orEmpty().contains(keyword, ignoreCase = true) }

    /**
     * Flips one row and then recounts over all rooms, including rows hidden by the filter.
     */
    private fun toggle(item: ChatRoomsUiModel) {
        item.isSelected = !item.isSelected
        selectCount = rooms.count { it.isSelected }
        // Any selected room shows the selection bar; when the count falls to 0 the top bar
        // returns.
        if (selectCount > 0) showOrHideTopView(false, false) else showOrHideTopView(true, false)
    }

    inner class RoomAdapter : RecyclerView.Adapter<RoomAdapter.Holder>() {
        inner class Holder(val view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_chat_room, parent, false))

        /**
         * shown() is recomputed on every call, so positions index the filtered list, the same one
         * that onBindViewHolder reads.
         */
        override fun getItemCount() = shown().size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = shown()[position]
            val room = item.room
            holder.view.findViewById<TextView>(R.id.tvRoomName).text = room.room_name
            holder.view.findViewById<TextView>(R.id.tvLastMessage).text = room.last_message.orEmpty()
            holder.view.findViewById<TextView>(R.id.tvTime).text = room.last_message_time.orEmpty()
            val unread = holder.view.findViewById<TextView>(R.id.tvUnread)
            unread.text = room.unread_count.toString()
            // The unread badge is hidden at 0 and shown for any positive count.
            unread.visibility = if (room.unread_count > 0) View.VISIBLE else View.GONE
            // Marks the row as activated, which is how the item shows its selected state.
            holder.view.isActivated = item.isSelected
            holder.view.setOnClickListener {
                // While anything is selected, a tap toggles the row instead of opening the room.
                if (selectCount > 0) {
                    toggle(item)
                } else {
                    // Passes the whole row as "chatroom", which ChatRoomActivity casts back to
                    // ChatRoomsUiModel.
                    startActivity(Intent(requireContext(), ChatRoomActivity::class.java).putExtra("chatroom", item))
                }
            }
            holder.view.setOnLongClickListener {
                toggle(item)
                // Returning true consumes the long press, so the click listener does not also run.
                true
            }
        }
    }
}
