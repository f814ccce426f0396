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
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toAwtImage
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.unit.Density
import java.awt.Dimension
import java.awt.Graphics
import java.awt.event.KeyAdapter
import java.awt.image.BufferedImage
import java.time.Duration
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import javax.swing.JFrame
import javax.swing.JPanel
import kotlinx.coroutines.Dispatchers
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import com.velnerio.tv.MainActivity
import com.velnerio.tv.api.TvClient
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
        val open = AtomicBoolean(true)
        val keys = ConcurrentLinkedQueue<KeyEvent>()
        val frame = AtomicReference<BufferedImage?>()
        val shown = AtomicReference<JPanel?>()
        val focusManager = AtomicReference<FocusManager?>()
        val moves = mapOf(Key.DirectionUp to FocusDirection.Up, Key.DirectionDown to FocusDirection.Down,
            Key.DirectionLeft to FocusDirection.Left, Key.DirectionRight to FocusDirection.Right)
        // Compose runs here, on Robolectric's main thread, in a scene drawn into the window; its
        // effects are dispatched through the main looper, as on a device.
        val scene = ImageComposeScene(1280, 720, Density(1f), Dispatchers.Main) {
            val focus = LocalFocusManager.current.also(focusManager::set)
            Box(Modifier.fillMaxSize().onPreviewKeyEvent { ev ->
                if (ev.key !in moves) return@onPreviewKeyEvent false
                if (ev.type == KeyEventType.KeyDown) focus.moveFocus(moves.getValue(ev.key))
                true
            }) { activity.content?.invoke() }
        }
        SwingUtilities.invokeLater {
            val panel = object : JPanel() {
                override fun paintComponent(g: Graphics) { frame.get()?.let { g.drawImage(it, 0, 0, null) } }
            }
            panel.isFocusable = true
            panel.focusTraversalKeysEnabled = false
            panel.addKeyListener(object : KeyAdapter() {
                override fun keyPressed(e: KeyEvent) { keys.add(e) }
                override fun keyReleased(e: KeyEvent) { keys.add(e) }
                override fun keyTyped(e: KeyEvent) { keys.add(e) }
            })
            JFrame("VELNERIO TV").apply {
                contentPane.add(panel)
                contentPane.preferredSize = Dimension(1280, 720)
                pack()
                addWindowListener(object : WindowAdapter() {
                    override fun windowClosing(e: WindowEvent) = open.set(false)
                })
                isVisible = true
            }
            panel.requestFocusInWindow()
            shown.set(panel)
        }
        // The Android main looper turns here, on Robolectric's main thread, its clock following the
        // wall clock so that what the app schedules there (delays, refreshes) runs in time.
        var last = System.nanoTime()
        while (open.get() && !activity.isFinishing) {
            val now = System.nanoTime()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last))
            last = now
            while (true) {
                val e = keys.poll() ?: break
                when (e.keyCode) {
                    KeyEvent.VK_ESCAPE -> if (e.id == KeyEvent.KEY_RELEASED) activity.onBackPressedDispatcher.onBackPressed()
                    // M is the remote's Menu key (its typed letter still reaches a text field).
                    KeyEvent.VK_M -> scene.sendKeyEvent(e.toCompose(Key.Menu))
                    else -> {
                        val ev = e.toCompose()
                        // With nothing focused the scene takes no arrow: it enters the screen, as on a device.
                        if (!scene.sendKeyEvent(ev) && ev.type == KeyEventType.KeyDown) moves[ev.key]?.let { focusManager.get()?.moveFocus(it) }
                    }
                }
            }
            frame.set(scene.render(System.nanoTime()).toComposeImageBitmap().toAwtImage())
            shown.get()?.repaint()
            Thread.sleep(16)
        }
    }
}

/** The AWT key as Compose's; typed text comes as its own event, which text fields read from the AWT one. */
@OptIn(androidx.compose.ui.InternalComposeUiApi::class)
private fun KeyEvent.toCompose(key: Key = Key(keyCode, keyLocation)) = androidx.compose.ui.input.key.KeyEvent(
    key = key,
    type = when (id) { KeyEvent.KEY_RELEASED -> KeyEventType.KeyUp; KeyEvent.KEY_TYPED -> KeyEventType.Unknown; else -> KeyEventType.KeyDown },
    codePoint = if (keyChar == KeyEvent.CHAR_UNDEFINED) 0 else keyChar.code,
    isCtrlPressed = isControlDown, isMetaPressed = isMetaDown, isAltPressed = isAltDown, isShiftPressed = isShiftDown,
    nativeEvent = this,
)
