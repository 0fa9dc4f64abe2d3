/*
 * Keeps a send button enabled only while its message field holds at least one character, and
 * rechecks on every text change. It reads the field itself rather than the changed text it is
 * passed, and the before and after callbacks do nothing.
 */
package com.valrito.lite.home

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText

@Suppress("IMPLICIT_CAST_TO_ANY")
class HomeFragmentShowBirthday1 : TextWatcher {
    private val btSend: Button
    private val etPesan: EditText

    constructor (btSend: Button, etPesan: EditText) {
        this.btSend = btSend
        this.etPesan = etPesan
    }

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        btSend.isEnabled = etPesan.text.toString().length > 0
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // EMPTY
    }

    override fun afterTextChanged(s: Editable?) {
        // EMPTY
    }

}
