/*
 * Callbacks for the send post: success passes a generic response without typed data, error a
 * message.
 */
package com.valrito.lite.slipgaji.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass

interface SendSlipGajiView : BaseView {

    fun onSuccessPostSendSlipGaji(responWithoutSpecificDataClass: ResponWithoutSpecificDataClass)
    fun onErrorPostSendSlipGaji(msg: String)

}
