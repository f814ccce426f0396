// Stand-in for Compose Android's AndroidView (androidx.compose.ui.viewinterop): the view is built
// once from LocalContext but never laid out or drawn (no Android renderer here).
package androidx.compose.ui.viewinterop

import android.content.Context
import android.view.View
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

/** Calls [factory] once per composition with LocalContext's context; draws an empty Box. */
@Composable
fun <T : View> AndroidView(factory: (Context) -> T, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    remember { factory(context) }
    Box(modifier)
}
