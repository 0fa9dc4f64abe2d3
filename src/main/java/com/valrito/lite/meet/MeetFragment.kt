/*
 * Inflates the meet layout and, once the view exists, fills the toolbar title and empty-state
 * widgets with fixed text and an icon, so the page shows only a placeholder.
 */
package com.valrito.lite.meet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.valrito.lite.R
import com.valrito.lite.base.BaseFragment

class MeetFragment : BaseFragment() {

    private var rootView: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_meet, container, false)
        return rootView
    }

    // Shows the "under development" empty state for this page
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireView() returns the same view passed to onViewCreated here and would throw before
        // onCreateView returns one.
        requireView().findViewById<TextView>(R.id.tvToolbarTitle).text = getString(R.string.meet)
        requireView().findViewById<ImageView>(R.id.ivEmpty).setImageDrawable(requireActivity().getDrawable(R.drawable.ic_openmoji_screwdriver))
        requireView().findViewById<TextView>(R.id.tvEmpty).text = "You cannot access this page"
        requireView().findViewById<TextView>(R.id.tvEmptyDesc).text = "Features on this page are under development"
        requireView().findViewById<TextView>(R.id.tvEmptyDesc).visibility = View.VISIBLE
    }
}
