/*
 * Shows the links shared in a chat room, using the same layout, adapter, presenter and request as
 * the group link fragment. Setup happens in onViewCreated: a presenter bound to this fragment, and
 * a vertical list with a SharedMediaGroupLinkAdapter. onActivityCreated reads the ChatRoomUiModel
 * from the activity's "data" extra and asks for the "link" media list. Results return
 * asynchronously through the SharedLinkView.View callbacks.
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

class SharedPersonLinkFragment : Fragment(),SharedLinkView.View {

    /**
     * Both lateinit fields are set in onViewCreated, before onActivityCreated uses the presenter
     * and before any callback can reach the adapter.
     */
    lateinit var presenter: SharedLinkPresenter
    lateinit var linkAdapter: SharedMediaGroupLinkAdapter
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_shared_media, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The nullable context is passed as is; the presenter uses it when it reads the login for
        // the request headers.
        presenter = SharedLinkPresenter(context, this)
        initList()
    }

    private fun initList() {
        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(requireContext())
        linkAdapter = SharedMediaGroupLinkAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = linkAdapter
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = requireActivity()
        if (activity.intent.hasExtra("data")) {
            // The cast succeeds only when the extra holds a ChatRoomUiModel; any other type throws
            // here.
            val data = activity.intent.getSerializableExtra("data") as ChatRoomUiModel
            val url = Api.list_room_media(data.room_id,data.user_id,"link")
            presenter.getList(url)
        }
    }

    /**
     * Called only with a non-empty list, so hiding rl_no_data here always follows newly added
     * items.
     */
    override fun setListView(list: ArrayList<Chat>) {
        linkAdapter.addAll(list)
        linkAdapter.sortByDate()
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
        // The same rl_no_data overlay that setListView hides; whichever callback runs last decides
        // whether it shows.
        view?.findViewById<RelativeLayout>(R.id.rl_no_data)?.visibility = View.VISIBLE
    }
}
