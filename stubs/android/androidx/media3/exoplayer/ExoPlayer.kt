// Stand-in for media3's ExoPlayer (androidx.media3.exoplayer), which no registry serves: a plain
// player that decodes nothing and plays nothing to a device. prepare() opens the media URI off the
// main thread (http/https with OkHttp, other schemes such as android.resource through the content
// resolver), reads a few bytes, then reports BUFFERING -> READY, or an error -> IDLE, on the main
// looper.
package androidx.media3.exoplayer

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.TextureView
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import java.io.FileNotFoundException
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import okhttp3.OkHttpClient
import okhttp3.Request

interface ExoPlayer : Player {
    /** For tests (not a media3 member): the URI of the media item last set, or null. */
    val mediaUri: String?

    class Builder(private val context: Context) {
        fun build(): ExoPlayer = PlainPlayer(context)
    }
}

private val http by lazy {
    OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build()
}

private class PlainPlayer(private val context: Context) : ExoPlayer {
    private val main = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArrayList<Player.Listener>()
    private val generation = AtomicInteger() // bumped by setMediaItem / stop / release: stale loads are dropped
    @Volatile private var released = false

    @Volatile override var mediaUri: String? = null
        private set
    @Volatile override var playbackState = Player.STATE_IDLE
        private set
    @Volatile override var volume = 1f
        set(value) { field = value.coerceIn(0f, 1f) }
    @Volatile override var repeatMode = Player.REPEAT_MODE_OFF
    @Volatile override var playWhenReady = false
        set(value) {
            if (field == value) return
            val wasPlaying = isPlaying
            field = value
            post { it.onPlayWhenReadyChanged(value, Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST) }
            if (isPlaying != wasPlaying) post { it.onIsPlayingChanged(!wasPlaying) }
        }
    override val isPlaying get() = playWhenReady && playbackState == Player.STATE_READY

    override fun setMediaItem(mediaItem: MediaItem) {
        mediaUri = mediaItem.uri
        val gen = generation.incrementAndGet()
        if (playbackState != Player.STATE_IDLE) load(gen) // a prepared player re-opens the new item
    }

    override fun prepare() {
        if (!released && playbackState == Player.STATE_IDLE) load(generation.get())
    }

    override fun stop() {
        generation.incrementAndGet()
        setState(Player.STATE_IDLE)
    }

    override fun release() {
        released = true
        generation.incrementAndGet()
        listeners.clear()
    }

    override fun addListener(listener: Player.Listener) { if (!released) listeners.addIfAbsent(listener) }
    override fun removeListener(listener: Player.Listener) { listeners.remove(listener) }
    override fun setVideoTextureView(textureView: TextureView?) = Unit // nothing is ever drawn

    private fun load(gen: Int) {
        val uri = mediaUri ?: return setState(Player.STATE_ENDED)
        setState(Player.STATE_BUFFERING)
        thread(isDaemon = true, name = "PlainPlayer") {
            val error = try { open(uri); null } catch (e: PlaybackException) { e }
            main.post {
                if (released || gen != generation.get()) return@post
                if (error == null) setState(Player.STATE_READY)
                else { setState(Player.STATE_IDLE); post { it.onPlayerError(error) } }
            }
        }
    }

    private fun setState(state: Int) {
        if (playbackState == state) return
        val wasPlaying = isPlaying
        playbackState = state
        post { it.onPlaybackStateChanged(state) }
        if (isPlaying != wasPlaying) post { it.onIsPlayingChanged(!wasPlaying) }
    }

    /** Delivers to the listeners on the main looper, unless released by then. */
    private fun post(event: (Player.Listener) -> Unit) {
        if (released) return
        main.post { if (!released) listeners.forEach(event) }
    }

    /** Opens [uri] and reads a few bytes; throws a PlaybackException saying what failed. */
    private fun open(uri: String) {
        val buffer = ByteArray(16)
        try {
            if (uri.startsWith("http://", true) || uri.startsWith("https://", true)) {
                http.newCall(Request.Builder().url(uri).build()).execute().use { response ->
                    if (!response.isSuccessful) {
                        throw PlaybackException("ERROR_CODE_IO_BAD_HTTP_STATUS", IOException("HTTP ${response.code}"))
                    }
                    response.body?.byteStream()?.read(buffer)
                }
            } else {
                val u = Uri.parse(uri)
                val stream = try {
                    context.contentResolver.openInputStream(u) ?: throw FileNotFoundException("$uri: no stream")
                } catch (e: FileNotFoundException) {
                    // A raw resource that aapt compressed has no file descriptor: read it through Resources.
                    val id = u.lastPathSegment?.toIntOrNull()
                    if (u.scheme != "android.resource" || id == null) throw e
                    try { context.resources.openRawResource(id) } catch (_: Exception) { throw e }
                }
                stream.use { it.read(buffer) }
            }
        } catch (e: PlaybackException) {
            throw e
        } catch (e: FileNotFoundException) {
            throw PlaybackException("ERROR_CODE_IO_FILE_NOT_FOUND", e)
        } catch (e: SocketTimeoutException) {
            throw PlaybackException("ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT", e)
        } catch (e: IOException) {
            throw PlaybackException("ERROR_CODE_IO_NETWORK_CONNECTION_FAILED", e)
        } catch (e: Exception) {
            throw PlaybackException("ERROR_CODE_IO_UNSPECIFIED", e)
        }
    }
}
