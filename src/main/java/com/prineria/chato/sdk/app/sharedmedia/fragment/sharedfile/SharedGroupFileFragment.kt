/*
 * Lists the files shared in a room for SharedMediaNewActivity's Document tab. onViewCreated builds
 * a SharedLinkPresenter with this fragment as its view and binds the file adapter. Only when the
 * activity's intent has "data" does it ask for the room's files. The answer is appended and sorted
 * by date; an empty answer shows the no-data panel, and the other callbacks do nothing.
 */
package com.prineria.chato.sdk.app.sharedmedia.fragment.sharedfile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prineria.chato.sdk.R
import com.prineria.chato.sdk.app.chatroom.model.ChatRoomUiModel
import com.prineria.chato.sdk.app.sharedmedia.adapter.SharedMediaGroupFileAdapter
import com.prineria.chato.sdk.app.sharedmedia.fragment.sharedlink.SharedLinkPresenter
import com.prineria.chato.sdk.app.sharedmedia.fragment.sharedlink.SharedLinkView
import com.prineria.chato.sdk.data.DAO.Chat.Chat
import com.prineria.chato.sdk.data.constant.Api

/**
 * The Document tab of SharedMediaNewActivity: the files shared in the room (extra "data"),
 * newest first.
 */
class SharedGroupFileFragment : Fragment(), SharedLinkView.View {

    /**
     * Made again in each onViewCreated, so every new view gets its own presenter.
     */
    lateinit var presenter: SharedLinkPresenter
    lateinit var fileAdapter: SharedMediaGroupFileAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_shared_media, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built before the request, so the answer has this fragment to come back to.
        presenter = SharedLinkPresenter(context, this)
        view.findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(requireContext())
        // The adapter's context must be the hosting SharedMediaNewActivity.
        fileAdapter = SharedMediaGroupFileAdapter(requireActivity())
        view.findViewById<RecyclerView>(R.id.rv_list).adapter = fileAdapter
        val intent = requireActivity().intent
        // Without the extra no request is made, and the list and the no-data panel stay as the
        // layout left them.
        if (intent.hasExtra("data")) {
            val data = intent.getSerializableExtra("data") as ChatRoomUiModel
            presenter.getList(Api.list_room_media(data.room_id, data.user_id, "file"))
        }
    }

    override fun setListView(list: ArrayList<Chat>) {
        // addAll appends, so a further answer would add to the list; the sort then orders the
        // whole list by date.
        fileAdapter.addAll(list)
        fileAdapter.sortByDate()
        // view?. because an answer can arrive after the view was destroyed.
        view?.findViewById<RelativeLayout>(R.id.rl_no_data)?.visibility = View.GONE
    }

    override fun setEmptyView() {
        // Shown only on an empty answer; failures leave the panel as it was.
        view?.findViewById<RelativeLayout>(R.id.rl_no_data)?.visibility = View.VISIBLE
    }

    override fun onAuthFailed(error: String?) {}

    override fun onErrorConnection(message: String?) {}

    override fun onLoading() {}

    override fun onHideLoading() {}
}
