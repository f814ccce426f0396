// Stand-in for coil 2's AsyncImage (coil.compose): hands on to coil 3's desktop AsyncImage
// (io.coil-kt.coil3:coil-compose-jvm with coil-network-okhttp-jvm, found through ServiceLoader).
// coil 3 finishes its loads on Dispatchers.Main, i.e. when the Android main looper idles.
package coil.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale

@Composable
fun AsyncImage(
    model: Any?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
) = coil3.compose.AsyncImage(
    model = model,
    contentDescription = contentDescription,
    modifier = modifier,
    contentScale = contentScale,
)
