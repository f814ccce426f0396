// Stand-in for the Android TV device: the host's part that shows MainActivity in a window.
// It builds the activity in Robolectric (SDK 35) from its launcher intent, or from the
// `meowantv://…` link in -Dtv.link, and shows its Compose content in a desktop window where the
// keyboard is the remote: arrows = D-pad, Enter = centre (held = long press), Escape = Back,
// M = Menu. The app talks to -Dtv.baseUrl through its own `baseUrl` setting, or to a server
// stand-in started here when none is given. Run by README's start command (surefire, -Dtest=AppWindow).
package stub.host

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import com.velnerio.tv.MainActivity
import com.velnerio.tv.api.TvClient
import java.awt.KeyboardFocusManager
import java.awt.event.KeyEvent
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import javax.swing.SwingUtilities
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.server.TvServer

/** Robolectric's runner turns AWT headless when its class loads: this one turns it back for the window. */
class WindowRunner(test: Class<*>) : RobolectricTestRunner(test) {
    init { System.setProperty("java.awt.headless", "false") }
}

@RunWith(WindowRunner::class)
class AppWindow {
    @OptIn(ExperimentalComposeUiApi::class)
    @Test fun show() {
        val base = System.getProperty("tv.baseUrl").orEmpty().ifBlank { TvServer().start().baseUrl }
        TvClient.setBaseUrl(base)
        println("VELNERIO TV → $base")
        val link = System.getProperty("tv.link").orEmpty()
        val intent = if (link.isNotBlank()) Intent(Intent.ACTION_VIEW, Uri.parse(link))
        else Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val open = java.util.concurrent.atomic.AtomicBoolean(true)
        // M is the remote's Menu key.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher { e ->
            if (e.keyCode != KeyEvent.VK_M || e.id == KeyEvent.KEY_TYPED) return@addKeyEventDispatcher e.keyCode == KeyEvent.VK_M
            e.component.dispatchEvent(KeyEvent(e.component, e.id, e.`when`, 0, KeyEvent.VK_CONTEXT_MENU, KeyEvent.CHAR_UNDEFINED))
            true
        }
        SwingUtilities.invokeAndWait {
            ComposeWindow().apply {
                title = "VELNERIO TV"
                setSize(1280, 760)
                setContent {
                    val focus = LocalFocusManager.current
                    val moves = mapOf(Key.DirectionUp to FocusDirection.Up, Key.DirectionDown to FocusDirection.Down,
                        Key.DirectionLeft to FocusDirection.Left, Key.DirectionRight to FocusDirection.Right)
                    Box(Modifier.fillMaxSize().onPreviewKeyEvent { ev ->
                        when {
                            ev.key == Key.Escape -> { if (ev.type == KeyEventType.KeyUp) activity.onBackPressedDispatcher.onBackPressed(); true }
                            ev.key in moves -> { if (ev.type == KeyEventType.KeyDown) focus.moveFocus(moves.getValue(ev.key)); true }
                            else -> false
                        }
                    }) { activity.content?.invoke() }
                }
                addWindowListener(object : WindowAdapter() {
                    override fun windowClosing(e: WindowEvent) = open.set(false)
                })
                isVisible = true
            }
        }
        // The Android main looper turns here, on Robolectric's main thread.
        while (open.get() && !activity.isFinishing) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(15)
        }
    }
}
