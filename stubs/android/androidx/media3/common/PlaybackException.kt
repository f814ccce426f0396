// Stand-in for media3's PlaybackException (androidx.media3.common), which no registry serves.
package androidx.media3.common

/** [errorCodeName] is a media3 code name such as "ERROR_CODE_IO_BAD_HTTP_STATUS". */
class PlaybackException(val errorCodeName: String, cause: Throwable?) :
    Exception("$errorCodeName${cause?.message?.let { ": $it" } ?: ""}", cause)
