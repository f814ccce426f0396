// Stand-in for androidx.activity.ComponentActivity and OnBackPressedDispatcher (androidx.activity),
// which no registry serves: only what the app, BackHandler and the host use.
package androidx.activity

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** A Back callback; [handleOnBackPressed] runs only while [isEnabled]. */
abstract class OnBackPressedCallback(var isEnabled: Boolean) {
    internal var dispatcher: OnBackPressedDispatcher? = null
    abstract fun handleOnBackPressed()
    /** Unregisters this callback from its dispatcher. */
    fun remove() { dispatcher?.removeCallback(this) }
}

/** Back goes to the LAST added callback that is enabled. */
class OnBackPressedDispatcher {
    private val callbacks = ArrayList<OnBackPressedCallback>()

    fun addCallback(callback: OnBackPressedCallback) {
        synchronized(callbacks) { callbacks.add(callback) }
        callback.dispatcher = this
    }

    fun removeCallback(callback: OnBackPressedCallback) {
        synchronized(callbacks) { callbacks.remove(callback) }
    }

    /** Sends Back to the last enabled callback; false (nothing done) when none is enabled. */
    fun onBackPressed(): Boolean {
        val target = synchronized(callbacks) { callbacks.lastOrNull { it.isEnabled } } ?: return false
        target.handleOnBackPressed()
        return true
    }
}

open class ComponentActivity : android.app.Activity() {
    val onBackPressedDispatcher = OnBackPressedDispatcher()

    /**
     * For the host (not an androidx member): what [androidx.activity.compose.setContent] stored,
     * already wrapped with LocalContext and LocalView. Snapshot state, so a host composing
     * `activity.content?.invoke()` follows a later setContent.
     */
    var content: (@Composable () -> Unit)? by mutableStateOf(null)

    /** Back goes through [onBackPressedDispatcher]; with no enabled callback the activity finishes. */
    @Deprecated("Kept for the host; Back goes through onBackPressedDispatcher")
    override fun onBackPressed() {
        if (!onBackPressedDispatcher.onBackPressed()) {
            @Suppress("DEPRECATION")
            super.onBackPressed()
        }
    }
}
