/*
 * Pairs a caller-given category name with its emoji entries, which default to every
 * TravelPlacesCategoryUnicodes constant.
 */
package com.prineria.chato.sdk.module.dialogs.EmojiBottomSheet.emoji.categories

import com.prineria.chato.sdk.module.dialogs.EmojiBottomSheet.emoji.categoryUnicodes.TravelPlacesCategoryUnicodes

/**
 * The default list follows enum declaration order, and equality compares both fields.
 */
data class TravelPlacesCategory(override val categoryName: String,
                                override val categoryUnicode: List<TravelPlacesCategoryUnicodes> = TravelPlacesCategoryUnicodes.values().toList()): Category
