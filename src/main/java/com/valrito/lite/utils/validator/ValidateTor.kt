package com.valrito.lite.utils.validator

/**
 * The password rules of the password screens.
 */
class ValidateTor {

    fun isAtleastLength(str: String, len: Int): Boolean = str.length >= len

    fun hasAtleastOneUppercaseCharacter(str: String): Boolean = str.any { it.isUpperCase() }
}
