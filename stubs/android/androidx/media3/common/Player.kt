// Stand-in for media3's Player interface (androidx.media3.common): the members and constants the
// app uses, implemented by the stand-in ExoPlayer.
package androidx.media3.common

import android.view.TextureView

interface Player {
    /** Listener methods are no-ops unless overridden; called on the main looper. */
    interface Listener {
        fun onPlaybackStateChanged(playbackState: Int) {}
        fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {}
        fun onIsPlayingChanged(isPlaying: Boolean) {}
        fun onPlayerError(error: PlaybackException) {}
    }

    var playWhenReady: Boolean
    val isPlaying: Boolean
    val playbackState: Int
    var volume: Float
    var repeatMode: Int

    fun setMediaItem(mediaItem: MediaItem)
    fun prepare()
    fun stop()
    fun release()
    fun addListener(listener: Listener)
    fun removeListener(listener: Listener)
    fun setVideoTextureView(textureView: TextureView?)

    companion object {
        const val STATE_IDLE = 1
        const val STATE_BUFFERING = 2
        const val STATE_READY = 3
        const val STATE_ENDED = 4
        const val REPEAT_MODE_OFF = 0
        const val PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST = 1
    }
}
