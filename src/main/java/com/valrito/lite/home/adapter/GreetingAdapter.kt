/*
 * Lists greeting cards, each built from one Greeting in a single shared layout whose colours, text
 * and background depend on the greeting type. updateList copies the given list and refreshes every
 * row, while add, addAll and clear change single positions with matching notifications. Binding
 * takes the avatar from the picture URL or, failing that, a gender default, then styles the card
 * for a new employee or a birthday. Tapping any card passes its Greeting to the listener.
 */
package com.valrito.lite.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.home.model.Greeting
import com.valrito.lite.utils.DateFormatUtil
import java.util.Calendar

class GreetingAdapter(private val listener: ((Greeting) -> (Unit))) : BaseAdapter<GreetingAdapter.Holder>() {
    var list = mutableListOf<Greeting>()
    /**
     * Copies the incoming list, so later add or clear calls never change the caller's list.
     */
    fun updateList(list: List<Greeting>) {
        this.list = list.toMutableList()
        notifyDataSetChanged()
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.rv_item_greeting, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        return holder.bindView(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun add(r: Greeting) {
        list.add(r)
        notifyItemInserted(list.size - 1)
    }

    fun addAll(moveResults: List<Greeting>) {
        for (result in moveResults) {
            add(result)
        }
    }

    private fun remove(r: Greeting) {
        val position = list.indexOf(r)
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * Each pass removes list[0]; indexOf returns the first equal element, which is index 0 itself,
     * so the loop ends after as many removals as there were items.
     */
    fun clear() {
        while (itemCount > 0) {
            remove(getItem())
        }
    }

    private fun getItem(): Greeting = list[0]

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(greeting: Greeting) {
            itemView.apply {
                val ivAvatar = findViewById<ImageView>(R.id.ivAvatar)
                val tvJobPos = findViewById<TextView>(R.id.tvJobPos)
                val tvGreeting = findViewById<TextView>(R.id.tvGreeting)
                val tvDateGreet = findViewById<TextView>(R.id.tvDateGreet)
                val llGreeting = findViewById<LinearLayout>(R.id.llGreeting)
                val flGreet = findViewById<FrameLayout>(R.id.flGreet)
                // Without a usable picture URL, fall back to a gender-based default avatar
                if (greeting.picture.isNullOrEmpty() || !greeting.picture!!.contains("http",true)){
                    // Clearing first stops an earlier Glide load for this recycled view from later
                    // replacing the default image.
                    Glide.with(context).clear(ivAvatar)
                    // Gender "L" gets the male default and "P" the female one, compared without
                    // case; any other value also gets the male default.
                    if (greeting.empGender.equals("L",true)){
                        ivAvatar.setImageResource(R.drawable.ic_default_male)
                    }else if (greeting.empGender.equals("P",true)){
                        ivAvatar.setImageResource(R.drawable.ic_default_female)
                    }else{
                        ivAvatar.setImageResource(R.drawable.ic_default_male)
                    }
                }else{
                    Glide.with(context).load(greeting.picture)
                        .placeholder(R.color.grey).error(R.color.grey)
                        .into(ivAvatar)
                }
                tvJobPos.text = greeting.position
                // Types other than NEW_EMPLOYEE and BIRTHDAY, compared without case, set no
                // colours, greeting or date text, so those views keep whatever an earlier bind
                // left in them.
                if(greeting.type.equals("NEW_EMPLOYEE",true)){
                    llGreeting.setBackgroundColor(ContextCompat.getColor(context, R.color.colorRedBgEmplo))
                    tvGreeting.text = context.getString(R.string.greet_front_emp)+" "+greeting.name+" "+context.getString(R.string.greet_end_emp)
                    tvJobPos.setTextColor(ContextCompat.getColor(context, R.color.colorRedTextEmplo))
                    // emp_date must be non-null here. dropLast(5) removes its last five
                    // characters, so a value shaped like "dd MMMM yyyy" keeps only the day and
                    // month and loses the space and four-digit year.
                    tvDateGreet.text = context.getString(R.string.join_on)+" "+greeting.emp_date!!.dropLast(5)
                    flGreet.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_bg_greet_employee))
                }else if(greeting.type.equals("BIRTHDAY",true)){
                    llGreeting.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPurple50))
                    // The wording for today is used only when emp_date equals the current date
                    // formatted as "dd MMMM yyyy", year included; any other string gets the
                    // not-today text.
                    if (greeting.emp_date == DateFormatUtil.longToString(Calendar.getInstance().timeInMillis,"dd MMMM yyyy")){
                        tvGreeting.text = context.getString(R.string.greet_front_birth)+" "+greeting.name+" "+context.getString(R.string.greet_end_birth)
                    }else{
                        tvGreeting.text = context.getString(R.string.birth_not_today)+" "+greeting.name
                    }
                    tvJobPos.setTextColor(ContextCompat.getColor(context, R.color.colorPurple30))
                    tvDateGreet.text = context.getString(R.string.born_on)+" " +greeting.emp_date!!.dropLast(5)
                    flGreet.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_bg_greet_birth))
                }
            }
            itemView.setSafeOnClickListener { listener(greeting) }
        }
    }
}
