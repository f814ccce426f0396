// Stand-in for Compose Android's painterResource(Int) (androidx.compose.ui.res): the drawable's
// bytes come from LocalContext's Android resources and are decoded by Skia (bitmaps only).
package androidx.compose.ui.res

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.platform.LocalContext

@Composable
fun painterResource(id: Int): Painter {
    val resources = LocalContext.current.resources
    return remember(id) {
        val bytes = resources.openRawResource(id).use { it.readBytes() }
        val image = runCatching { org.jetbrains.skia.Image.makeFromEncoded(bytes) }.getOrElse {
            throw IllegalArgumentException("drawable 0x${id.toString(16)} is not a bitmap Skia can decode", it)
        }
        BitmapPainter(image.toComposeImageBitmap())
    }
}
