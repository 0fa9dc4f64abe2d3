/*
 * Plays a video file given by a URI. The message in the "chat" extra only supplies the toolbar
 * title. The "uri" extra goes to a VideoView, which is asked to start at once and has media
 * controls attached.
 */
package com.prineria.chato.sdk.app.playvideo

import android.net.Uri
import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.prineria.chato.sdk.R
import com.prineria.chato.sdk.data.DAO.Chat.Chat

/**
 * Plays a shared video: extras "chat" (its message) and "uri" (the downloaded file).
 */
class PlayVideoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_video)
        // A nullable cast, so a missing "chat" extra leaves the title empty instead of throwing.
        val chat = intent.getSerializableExtra("chat") as Chat?
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = chat?.message_attachment_name
        toolbar.setNavigationIcon(R.drawable.ic_chat_back)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        val video = findViewById<VideoView>(R.id.videoView)
        // The controller is anchored to the video view, so its controls appear over the video.
        video.setMediaController(MediaController(this).also { it.setAnchorView(video) })
        video.setVideoURI(Uri.parse(intent.getStringExtra("uri")))
        video.start()
    }
}
