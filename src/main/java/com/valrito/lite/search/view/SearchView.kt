/*
 * Declares the callbacks a search screen receives: the parsed search response on success, or an
 * error message.
 */
package com.valrito.lite.search.view

import com.valrito.lite.base.BaseView
import com.valrito.lite.search.model.ResponseSearch

interface SearchView: BaseView {
    fun onSuccessSearch(responseSearch: ResponseSearch)
    fun onErrorSearch(msg: String)
}
