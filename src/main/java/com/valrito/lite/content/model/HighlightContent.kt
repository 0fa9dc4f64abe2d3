/*
 * Carries one summary entry (id, title, image URL, short text and category) as Gson reads it from
 * JSON.
 */
package com.valrito.lite.content.model

import com.google.gson.annotations.SerializedName

/**
 * Absent keys leave both ids at 0 and the strings empty rather than null.
 */
data class HighlightContent(
	@SerializedName("content_id")
	var contentId: Int? = 0,

	@SerializedName("content_title")
	var contentTitle: String? = "",

	@SerializedName("content_image_url")
	var contentImageUrl: String? = "",

	@SerializedName("content_short_text")
	var contentShortText: String? = "",

	@SerializedName("content_category_id")
	var contentCategoryId: Int? = 0,

	@SerializedName("content_category")
	var contentCategory: String? = ""
)
