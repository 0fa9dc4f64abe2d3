/*
 * Pairs a caller-given category name with its emoji entries, which default to every
 * SymbolsCategoryUnicodes constant.
 */
package com.prineria.chato.sdk.module.dialogs.EmojiBottomSheet.emoji.categories

import com.prineria.chato.sdk.module.dialogs.EmojiBottomSheet.emoji.categoryUnicodes.SymbolsCategoryUnicodes

/**
 * Passing a shorter list narrows the category; equality compares name and list.
 */
data class SymbolsCategory(override val categoryName: String,
                           override val categoryUnicode: List<SymbolsCategoryUnicodes> = SymbolsCategoryUnicodes.values().toList()): Category
