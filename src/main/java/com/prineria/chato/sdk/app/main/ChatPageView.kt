package com.prineria.chato.sdk.app.main

/**
 * The host of the chat list: shows the chat badge while a room has unread messages.
 */
interface ChatPageView {
    fun onShowBadgeChat()
    fun onHideBadgeChat()
}
