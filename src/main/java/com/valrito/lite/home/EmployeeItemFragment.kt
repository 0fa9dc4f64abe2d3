/*
 * Fills one page with one or two new-employee cards and reports taps to an ItemView. It keeps the
 * items in the fragment arguments and takes the listener from the constructor or, after
 * re-creation, from the parent fragment in onAttach. onCreateView fills the first card, then fills
 * the second or hides it. Unlike the birthday cards, every card shown here is tappable.
 */
package com.valrito.lite.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.bumptech.glide.Glide
import com.valrito.lite.R
import com.valrito.lite.base.BaseFragment
import com.valrito.lite.home.model.NewEmployees
import kotlinx.android.synthetic.main.fragment_employee_item.view.*

class EmployeeItemFragment() : BaseFragment() {

    // Needs item1, while item2 may be null for a single-card page. The listener lives only on this
    // instance, so onAttach must supply it when the page is rebuilt.
    constructor(item1: NewEmployees, item2: NewEmployees?, listener: ItemView) : this() {
        arguments = bundleOf("item1" to item1, "item2" to item2)
        this.listener = listener
    }

    // In the arguments, so that a page the system re-creates (rotation, a restored process)
    // has them too.
    val item1 get() = requireArguments().getSerializable("item1") as NewEmployees
    val item2 get() = requireArguments().getSerializable("item2") as NewEmployees?
    lateinit var listener: ItemView

    // Sets listener before onCreateView wires the clicks. The cast throws if there is no parent
    // fragment or it does not implement ItemView.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Re-created by the system (rotation, a restored process), the page answers to its host.
        if (!::listener.isInitialized) listener = parentFragment as ItemView
    }

    var rootView: View? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_employee_item, container, false)

        // Loads picture through Glide only if it contains "http", ignoring case, with grey shown
        // while loading and on failure.
        if (!item1.picture.isNullOrEmpty() && item1.picture!!.contains("http", true)) {
            Glide.with(requireContext())
                .load(item1.picture)
                .placeholder(R.color.grey)
                .error(R.color.grey)
                .into(rootView!!.ivAvatar)
        } else {
            // Without such a picture, "L" gives the male default and "P" the female one. Any other
            // gender leaves ivAvatar as the layout defines it.
            if (item1.empGender.equals("L", true)) rootView!!.ivAvatar.setImageResource(R.drawable.ic_default_male)
            else if (item1.empGender.equals("P", true)) rootView!!.ivAvatar.setImageResource(R.drawable.ic_default_female)
        }
        // Drops the trailing year part of the date
        if (item1.joinDate!!.isNotEmpty()) {
            // A join date such as "05 June 2021" loses its last five characters, " 2021", and
            // shows as "05 June".
            rootView!!.tvDateJoin.text = item1.joinDate!!.dropLast(5)
        } else rootView!!.tvDateJoin.text = "-"

        rootView!!.tvNamaPegawai.text = item1.name
        rootView!!.tvJobPos.text = item1.position

        // Every first card is tappable and hands item1 to the listener, with no condition on its
        // fields.
        rootView!!.cvItem.setSafeOnClickListener {
            listener.onItemClick(item1)
        }

        // The second card applies the same picture, gender, date and click rules to the views with
        // the 2 suffix.
        if (item2 != null) {
            rootView!!.cvItem2.visibility = View.VISIBLE
            if (!item2!!.picture.isNullOrEmpty() && item2!!.picture!!.contains("http", true)) {
                Glide.with(requireContext())
                    .load(item2!!.picture)
                    .placeholder(R.color.grey)
                    .error(R.color.grey)
                    .into(rootView!!.ivAvatar2)
            } else {
                if (item2!!.empGender.equals("L", true)) rootView!!.ivAvatar2.setImageResource(R.drawable.ic_default_male)
                else if (item2!!.empGender.equals("P", true)) rootView!!.ivAvatar2.setImageResource(R.drawable.ic_default_female)
            }

            if (item2!!.joinDate!!.isNotEmpty()) {
                rootView!!.tvDateJoin2.text = item2!!.joinDate!!.dropLast(5)
            } else rootView!!.tvDateJoin2.text = "-"

            rootView!!.tvNamaPegawai2.text = item2!!.name
            rootView!!.tvJobPos2.text = item2!!.position

            rootView!!.cvItem2.setSafeOnClickListener {
                listener.onItemClick(item2!!)
            }
        } else {
            // INVISIBLE keeps the empty slot's space in the layout instead of removing it.
            rootView!!.cvItem2.visibility = View.INVISIBLE
        }

        return rootView
    }

    // Receives the NewEmployees item of the tapped card, from either card on the page.
    interface ItemView {
        fun onItemClick(data: NewEmployees)
    }
}
