/*
 * Contract between the link list fragments and their presenter: getList takes a complete URL, and
 * the presenter answers each response with setListView or setEmptyView.
 */
package com.prineria.chato.sdk.app.sharedmedia.fragment.sharedlink

import com.prineria.chato.sdk.data.DAO.Chat.Chat
import com.prineria.chato.sdk.module.core.BaseView

interface SharedLinkView {
    interface View : BaseView {
        fun setListView(list: ArrayList<Chat>)
        fun setEmptyView()
    }
    interface Presenter {
        fun getList(api: String)
    }
}
