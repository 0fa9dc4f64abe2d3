/*
 * Shows the links shared in a chat room as a list, with a no-data overlay. onViewCreated creates
 * the SharedLinkPresenter and the list adapter. onActivityCreated then builds the media URL from
 * the host activity's "data" extra and starts the fetch. The presenter answers through setListView
 * or setEmptyView, which fill the adapter and toggle the rl_no_data overlay. The fragment depends
 * on the lifecycle calling onViewCreated before onActivityCreated, because both lateinit fields
 * are set only there.
 */
package com.prineria.chato.sdk.app.sharedmedia.fragment.sharedlink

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
import com.prineria.chato.sdk.app.sharedmedia.adapter.SharedMediaGroupLinkAdapter
import com.prineria.chato.sdk.data.DAO.Chat.Chat
import com.prineria.chato.sdk.data.constant.Api

class SharedGroupLinkFragment : Fragment(), SharedLinkView.View {

    /**
     * Assigned in onViewCreated; reading it earlier throws, since it is lateinit.
     */
    lateinit var presenter: SharedLinkPresenter
    lateinit var linkAdapter: SharedMediaGroupLinkAdapter
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_shared_media, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = SharedLinkPresenter(context, this)
        initList()
    }
    private fun initList() {
        // The same R.id.rv_list view receives the layout manager and the adapter, so both must be
        // set before any results arrive.
        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(requireContext())
        linkAdapter = SharedMediaGroupLinkAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = linkAdapter
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = requireActivity()
        // Without the "data" extra no request is made, and the list and overlay stay as inflated.
        if (activity.intent.hasExtra("data")) {
            val data = activity.intent.getSerializableExtra("data") as ChatRoomUiModel
            // The literal "link" selects the media type; room_id and user_id come from the chat
            // room model passed by the activity.
            val url = Api.list_room_media(data.room_id,data.user_id,"link")
            presenter.getList(url)
        }
    }

    override fun setListView(list: ArrayList<Chat>) {
        linkAdapter.addAll(list)
        // Sorting runs after the new items are added, so the whole adapter contents are ordered by
        // date, not just this batch.
        linkAdapter.sortByDate()
        // The view may be gone when the callback arrives; the ?. calls then skip the update.
        view?.findViewById<RelativeLayout>(R.id.rl_no_data)?.visibility = View.GONE
    }

    override fun onAuthFailed(error: String?) {

    }

    override fun onErrorConnection(message: String?) {

    }

    override fun onLoading() {
    }

    override fun onHideLoading() {
    }

    override fun setEmptyView() {
        // The presenter calls this for an empty result, a message other than "success", and a
        // request failure alike.
        view?.findViewById<RelativeLayout>(R.id.rl_no_data)?.visibility = View.VISIBLE

    }
}
