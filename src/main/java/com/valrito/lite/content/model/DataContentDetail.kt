/*
 * Gson fills this holder from JSON, matching each snake_case key to its field; the body arrives as
 * one HTML string.
 */
package com.valrito.lite.content.model

import com.google.gson.annotations.SerializedName

/**
 * Defaults cover absent keys, but an explicit JSON null still leaves a field null.
 */
data class DataContentDetail(
	@SerializedName("content_title")
	var contentTitle: String? = "",

	@SerializedName("content_date")
	var contentDate: String? = "",

	@SerializedName("content_image_url")
	var contentImageUrl: String? = "",

	@SerializedName("content_body_html")
	var contentBodyHtml: String? = "",

	@SerializedName("content_attachment")
	var contentAttachment: List<ContentAttachment>? = emptyList(),
)
