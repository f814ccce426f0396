// Stand-in for androidx.activity.compose (setContent, BackHandler), which no registry serves.
package androidx.activity.compose

import android.content.Context
import android.content.ContextWrapper
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView

/**
 * Keeps [content] in [ComponentActivity.content] for the host, wrapped so that LocalContext is
 * this activity and LocalView its window's decor view. Nothing is shown until the host composes it.
 */
fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    val activity = this
    val view = window.decorView
    this.content = {
        CompositionLocalProvider(LocalContext provides activity, LocalView provides view) { content() }
    }
}

/**
 * While composed, [onBack] receives Back from the dispatcher of the activity behind LocalContext
 * (when [enabled]); the innermost / latest composed enabled handler wins.
 */
@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    val currentOnBack by rememberUpdatedState(onBack)
    val callback = remember {
        object : OnBackPressedCallback(enabled) {
            override fun handleOnBackPressed() = currentOnBack()
        }
    }
    SideEffect { callback.isEnabled = enabled }
    val dispatcher = LocalContext.current.findActivity().onBackPressedDispatcher
    DisposableEffect(dispatcher) {
        dispatcher.addCallback(callback)
        onDispose { callback.remove() }
    }
}

private tailrec fun Context.findActivity(): ComponentActivity = when (this) {
    is ComponentActivity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> error("BackHandler: LocalContext is not a ComponentActivity")
}
