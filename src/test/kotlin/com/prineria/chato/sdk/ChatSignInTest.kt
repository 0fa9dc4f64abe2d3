/*
 * Robolectric tests of exchanging the HR token for a chat sign-in. signInChat calls setChatoToken,
 * checks that the multipart login request carries the token and the language, and returns the
 * success flag and message that AuthInteractor reported. The tests then check whether a chat user
 * was stored.
 */
package com.prineria.chato.sdk

import com.prineria.chato.sdk.module.core.ChatoBaseApplication
import com.prineria.chato.sdk.utils.ChatoUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatSignInTest : ChatBase() {

    private fun signInChat(): Pair<Boolean?, String?>? {
        // Stays null if authResult is never called before settle returns.
        var result: Pair<Boolean?, String?>? = null
        ChatoBaseApplication.getInstance().setChatoToken("hr-token", "id", object : ChatoBaseApplication.AuthInteractor {
            override fun authResult(isSuccess: Boolean?, message: String?) {
                result = isSuccess to message
            }
        })
        // The request is checked before settle, as soon as the server has received it.
        val body = request("chat/auth/login").body.readUtf8()
        assertTrue(body.contains("name=\"token\"\r\n\r\nhr-token\r\n") && body.contains("name=\"lang\"\r\n\r\nid\r\n"))
        settle()
        return result
    }

    @Test
    fun theHrTokenIsExchangedForTheChatUserAndItsToken() {
        chatAnswer("chat/auth/login", """{"user_id":1,"name":"Dina Larasati","access_token":"chat-token"}""")
        assertEquals(true, signInChat()!!.first)
        assertEquals("chat-token", ChatoUtils.getUserLogin(context).access_token)
        // Passing a null context still returns the stored user.
        assertEquals(1, ChatoUtils.getUserLogin(null).user_id)
    }

    @Test
    fun aRefusedSignInReachesTheAppWithTheServersMessage() {
        // A raw body with success false and no result field.
        chatAnswerRaw("chat/auth/login", """{"success":false,"message":"Your session has ended, please log in again"}""")
        assertEquals(false to "Your session has ended, please log in again", signInChat())
        // A refused sign-in stores no access token.
        assertNull(ChatoUtils.getUserLogin(context).access_token)
    }
}
