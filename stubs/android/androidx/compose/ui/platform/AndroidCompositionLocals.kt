// Stand-in for Compose Android's LocalContext and LocalView (androidx.compose.ui.platform), absent
// from the desktop jars. Provided by androidx.activity.compose.setContent.
package androidx.compose.ui.platform

import android.content.Context
import android.view.View
import androidx.compose.runtime.staticCompositionLocalOf

val LocalContext = staticCompositionLocalOf<Context> { error("CompositionLocal LocalContext not present") }

val LocalView = staticCompositionLocalOf<View> { error("CompositionLocal LocalView not present") }
