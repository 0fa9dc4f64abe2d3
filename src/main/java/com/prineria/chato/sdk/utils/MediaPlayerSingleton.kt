/*
 * Holds one process-wide MediaPlayer, Handler, Runnable and play position, created on first
 * access, for audio playback code to share.
 */
package com.prineria.chato.sdk.utils

import android.media.MediaPlayer
import android.os.Handler

object MediaPlayerSingleton {

    var mediaPlayer: MediaPlayer? = null
    var handler: Handler? = null
    var playPosition: Int? = null
    var runnable: Runnable? = null

    init {
        mediaPlayer = MediaPlayer()
        runnable = Runnable {}
        handler = Handler()
        playPosition = 0
    }

}
