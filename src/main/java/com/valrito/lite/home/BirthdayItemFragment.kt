/*
 * Fills one page with one or two employee birthday cards and reports taps on them to an
 * ItemViewBirthday. The two items travel in the fragment arguments. The listener comes from the
 * secondary constructor or, when the system rebuilt the page with the empty constructor, from the
 * parent fragment in onAttach. onAttach runs before onCreateView wires any clicks. onCreateView
 * fills the first card, then fills the second card or hides it when item2 is null.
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
import com.valrito.lite.home.model.EmployeesBirthday
import kotlinx.android.synthetic.main.fragment_birthday_item.view.*

class BirthdayItemFragment() : BaseFragment() {

    // Needs item1, while item2 may be null for a page with a single card. The listener set here
    // lives only on this instance, unlike the items, which survive in the arguments.
    constructor(item1: EmployeesBirthday, item2: EmployeesBirthday?, listener: ItemViewBirthday) : this() {
        arguments = bundleOf("item1" to item1, "item2" to item2)
        this.listener = listener
    }

    // In the arguments, so that a page the system re-creates (rotation, a restored process)
    // has them too.
    val item1 get() = requireArguments().getSerializable("item1") as EmployeesBirthday
    val item2 get() = requireArguments().getSerializable("item2") as EmployeesBirthday?
    lateinit var listener: ItemViewBirthday

    // Runs before onCreateView, so listener is set before any card click handler can call it. The
    // cast throws if there is no parent fragment or it does not implement ItemViewBirthday.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Re-created by the system (rotation, a restored process), the page answers to its host.
        if (!::listener.isInitialized) listener = parentFragment as ItemViewBirthday
    }

    var rootView: View? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_birthday_item, container, false)

        // A network image is loaded only when emp_photo contains "http", in any case and anywhere
        // in the string. Glide shows grey while loading and on failure.
        if (!item1.emp_photo.isNullOrEmpty() && item1.emp_photo!!.contains("http", true)) {
            Glide.with(requireContext())
                .load(item1.emp_photo)
                .placeholder(R.color.grey)
                .error(R.color.grey)
                .into(rootView!!.ivAvatar)
        } else {
            // Without such a photo, "L" picks the male default and "P" the female one, both
            // ignoring case. Any other value leaves ivAvatar as the layout sets it.
            if (item1.empGender.equals("L", true)) rootView!!.ivAvatar.setImageResource(R.drawable.ic_default_male)
            else if (item1.empGender.equals("P", true)) rootView!!.ivAvatar.setImageResource(R.drawable.ic_default_female)
        }
        // Drops the trailing year part of the date
        if (item1.emp_birthday_str!!.isNotEmpty()) {
            // With a date such as "12 March 1990", the last five characters are the space and the
            // four-digit year, so the card shows "12 March".
            rootView!!.tvDateBirthday.text = item1.emp_birthday_str!!.dropLast(5)
        } else rootView!!.tvDateBirthday.text = "-"

        rootView!!.tvNamaPegawai.text = item1.emp_name
        rootView!!.tvJobPos.text = item1.position_name
        // Only a card whose type_birthday is 2 gets a tap handler and shows cvUcapan. Any other
        // card gets no handler here and hides cvUcapan while keeping its space.
        if (item1.type_birthday != null && item1.type_birthday == 2) {
            rootView!!.cvItem.setSafeOnClickListener {
                listener.onItemClick(item1)
            }
            rootView!!.cvUcapan.visibility = View.VISIBLE
        } else {
            rootView!!.cvUcapan.visibility = View.INVISIBLE
        }

        // The second card follows the first card's rules for photo, gender fallback, date and
        // type_birthday, using the views with the 2 suffix.
        if (item2 != null) {
            rootView!!.cvItem2.visibility = View.VISIBLE
            if (!item2!!.emp_photo.isNullOrEmpty() && item2!!.emp_photo!!.contains(
                    "http",
                    true
                )
            ) {
                Glide.with(requireContext())
                    .load(item2!!.emp_photo)
                    .placeholder(R.color.grey)
                    .error(R.color.grey)
                    .into(rootView!!.ivAvatar2)
            } else {
                if (item2!!.empGender.equals("L", true)) rootView!!.ivAvatar2.setImageResource(
                    R.drawable.ic_default_male
                )
                else if (item2!!.empGender.equals("P", true)) rootView!!.ivAvatar2.setImageResource(
                    R.drawable.ic_default_female
                )
            }

            if (item2!!.emp_birthday_str!!.isNotEmpty()) {
                rootView!!.tvDateBirthday2.text = item2!!.emp_birthday_str!!.dropLast(5)
            } else rootView!!.tvDateBirthday2.text = "-"

            rootView!!.tvNamaPegawai2.text = item2!!.emp_name
            rootView!!.tvJobPos2.text = item2!!.position_name

            if (item2!!.type_birthday != null && item2!!.type_birthday == 2) {
                rootView!!.cvItem2.setSafeOnClickListener {
                    listener.onItemClick(item2!!)
                }
                rootView!!.cvUcapan2.visibility = View.VISIBLE
            } else {
                rootView!!.cvUcapan2.visibility = View.INVISIBLE
            }
        } else {
            // INVISIBLE rather than GONE, so the empty second slot still takes its space in the
            // layout.
            rootView!!.cvItem2.visibility = View.INVISIBLE
        }

        return rootView
    }

    // Implemented either by the object passed to the constructor or by the parent fragment. It
    // receives the item of the card that was tapped.
    interface ItemViewBirthday {
        fun onItemClick(data: EmployeesBirthday)
    }
}
