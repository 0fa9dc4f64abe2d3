/*
 * Callbacks for a profile fetch: success with the profile response, or an error message.
 */
package com.valrito.lite.profile.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.profile.model.ResponProfile

interface ProfileView : BaseView {
    fun onSuccessGetProfile(responProfile: ResponProfile)
    fun onErrorGetProfile(msg : String)
}
