/*
 * Pairs a caller-given category name with its emoji entries, which default to every
 * SmileysPeopleCategoryUnicodes constant.
 */
package com.prineria.chato.sdk.module.dialogs.EmojiBottomSheet.emoji.categories

import com.prineria.chato.sdk.module.dialogs.EmojiBottomSheet.emoji.categoryUnicodes.SmileysPeopleCategoryUnicodes

/**
 * The default list keeps enum declaration order, and equality compares both fields.
 */
data class SmileysPeopleCategory(override val categoryName: String,
                                 override val categoryUnicode: List<SmileysPeopleCategoryUnicodes> = SmileysPeopleCategoryUnicodes.values().toList()): Category
