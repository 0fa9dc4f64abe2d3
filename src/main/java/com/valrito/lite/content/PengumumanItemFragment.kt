/*
 * Shows one or two content cards on a single page. item1 always fills the first card, and item2,
 * when present, fills the second. Each card loads its image with Glide, sets its title and date,
 * and passes its item to an ItemView listener when tapped. The listener comes from the
 * constructor, or from the parent fragment in onAttach when the system re-creates the page, so a
 * re-created page must sit inside a parent fragment that implements ItemView.
 */
package com.valrito.lite.content

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.bumptech.glide.Glide
import com.valrito.lite.R
import com.valrito.lite.base.BaseFragment
import com.valrito.lite.content.model.Contents
import kotlinx.android.synthetic.main.fragment_pengumuman_item.view.*

class PengumumanItemFragment() : BaseFragment() {

    // Both items are parcelled into arguments, and item2 may be null.
    constructor(item1: Contents, item2: Contents?, listener: ItemView) : this() {
        arguments = bundleOf("item1" to item1, "item2" to item2)
        this.listener = listener
    }

    // In the arguments, so that a page the system re-creates (rotation, a restored process)
    // has them too.
    val item1 get() = requireArguments().getParcelable<Contents>("item1")!!
    // Null when the page was built with a single item.
    val item2 get() = requireArguments().getParcelable<Contents>("item2")
    lateinit var listener: ItemView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Re-created by the system (rotation, a restored process), the page answers to its host.
        if (!::listener.isInitialized) listener = parentFragment as ItemView
    }

    var rootView: View? = null

    // Implemented by whoever hosts the page, and it receives the tapped item.
    interface ItemView {
        fun onItemClick(data: Contents)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_pengumuman_item, container, false)
        Glide.with(requireContext()).load(item1.contentImageUrl).into(rootView!!.ivContent)
        rootView!!.tvTitleContent.text = item1.contentTitle
        rootView!!.tvTglContent.text = item1.contentDate

        rootView!!.cvItem.setSafeOnClickListener {
            listener.onItemClick(item1)
        }

        rootView!!.cvItem.setSafeOnClickListener {
            listener.onItemClick(item1)
        }

        // Without a second item, the second card is set INVISIBLE rather than GONE, so it still
        // keeps its space in the layout.
        item2?.let { item ->
            rootView!!.cvItem2.visibility = View.VISIBLE
            Glide.with(requireContext()).load(item.contentImageUrl).into(rootView!!.ivContent2)
            rootView!!.tvTitleContent2.text = item.contentTitle
            rootView!!.tvTglContent2.text = item.contentDate
            rootView!!.cvItem2.setSafeOnClickListener {
                // item2 is read from the arguments again at click time, and it is non-null here
                // because this branch runs only when item2 was non-null.
                listener.onItemClick(item2!!)
            }

            rootView!!.cvItem2.setSafeOnClickListener {
                listener.onItemClick(item2!!)
            }
        } ?: kotlin.run {
            rootView!!.cvItem2.visibility = View.INVISIBLE
        }
        return rootView
    }
}
