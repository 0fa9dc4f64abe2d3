/*
 * Inflates one page per HighlightContent for a ViewPager shown in a Dialog, filling its image,
 * title and short text. A tap hands that content and the dialog to AdapterOnClick, so the caller
 * can act on it and close the pop-up. Each page view is also its own key: instantiateItem adds and
 * returns it, isViewFromObject matches it, and destroyItem removes it.
 */
package com.valrito.lite.home.adapter

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.valrito.lite.R
import com.valrito.lite.content.model.HighlightContent

/**
 * The pages of the highlight pop-up: one content each (image, title, short text); a tap hands the
 * content and the pop-up to the listener.
 */
class ContentViewPagerAdapter(
    private val context: Context,
    private val items: List<HighlightContent>,
    private val dialog: Dialog,
    private val listener: AdapterOnClick
) : PagerAdapter() {

    interface AdapterOnClick {
        fun onClick(item: HighlightContent, dialog: Dialog)
    }

    override fun getCount(): Int = items.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = items[position]
        val page = LayoutInflater.from(context).inflate(R.layout.rv_item_content, container, false)
        // The grey colour shows while the image loads and when the URL is null or fails to load.
        Glide.with(context).load(item.contentImageUrl).placeholder(R.color.grey).error(R.color.grey)
            .into(page.findViewById<ImageView>(R.id.ivContent))
        page.findViewById<TextView>(R.id.tvTitleContent).text = item.contentTitle
        page.findViewById<TextView>(R.id.tvDateContent).text = item.contentShortText
        page.setOnClickListener { listener.onClick(item, dialog) }
        // PagerAdapter leaves adding the page to the adapter; the pager only keeps the returned
        // view as its key.
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
