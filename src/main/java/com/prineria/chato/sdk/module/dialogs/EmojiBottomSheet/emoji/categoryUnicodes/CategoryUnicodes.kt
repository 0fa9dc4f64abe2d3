package com.prineria.chato.sdk.module.dialogs.EmojiBottomSheet.emoji.categoryUnicodes

/**
 * One emoji: its identifier and its text as UTF-8 bytes.
 */
interface CategoryUnicodes {
    fun getName(): String
    fun getUnicode(): ByteArray
}
