// Stand-in for media3's MediaItem (androidx.media3.common), which no registry serves.
package androidx.media3.common

/** [uri] is not a media3 member: the stand-in player reads it. */
class MediaItem private constructor(val uri: String) {
    companion object {
        @JvmStatic
        fun fromUri(uri: String): MediaItem = MediaItem(uri)
    }
}
