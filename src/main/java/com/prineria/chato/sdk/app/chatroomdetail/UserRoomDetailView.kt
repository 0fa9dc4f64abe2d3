/*
 * The screen that UserRoomDetailPresenter reports to: the BaseView calls, plus the room it found.
 */
package com.prineria.chato.sdk.app.chatroomdetail

import com.prineria.chato.sdk.app.chatroomdetail.model.RoomDetailUiModel
import com.prineria.chato.sdk.module.core.BaseView

interface UserRoomDetailView {
    interface View : BaseView {
        fun onRequestRoomDetail(model: RoomDetailUiModel)
    }
}
