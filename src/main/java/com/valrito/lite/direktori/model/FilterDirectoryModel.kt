package com.valrito.lite.direktori.model

/**
 * One choice of the directory's filter sheets: a sort order, a unit or a position.
 */
data class FilterDirectoryModel(
    var id: Int,
    var name: String
)
