package com.valrito.lite.todo.model

/**
 * One attachment of a task: fileName is the address the server sent for it, which
 * SessionManager.getTaskBaseUrl() completes.
 */
data class Attachments(
    var fileName: String? = ""
)
