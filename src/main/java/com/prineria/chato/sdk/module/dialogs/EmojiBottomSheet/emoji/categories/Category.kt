package com.prineria.chato.sdk.module.dialogs.EmojiBottomSheet.emoji.categories

import com.prineria.chato.sdk.module.dialogs.EmojiBottomSheet.emoji.categoryUnicodes.CategoryUnicodes

/**
 * One tab of the emoji picker: its name and its emoji.
 */
interface Category {
    val categoryName: String
    val categoryUnicode: List<CategoryUnicodes>
}
