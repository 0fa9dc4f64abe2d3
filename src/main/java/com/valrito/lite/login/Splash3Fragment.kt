package com.valrito.lite.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.valrito.lite.R

/**
 * Page 3 of the onboarding pager (Welcome2Activity, WelcomeActivity).
 */
class Splash3Fragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_splash3, container, false)
}
