/*
 * Launches the app as a user would, with the manifest's launcher activity and application class
 * under Robolectric at a fixed phone-sized configuration. After a second of looper time it prints
 * the visible texts, writes the view tree and a PNG, then checks that MainActivity opens on the
 * translate tab and that the setting tab button switches away from it.
 */
package com.garvavan.text.translate

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garvavan.text.translate.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app: the LAUNCHER activity from the manifest, with MyApp, under Robolectric. Prints the
 * texts on the screen, writes the view tree to target/view-tree.txt and a PNG to target/screen.png
 * (or -Dscreen=path). Run alone with: mvn -q test -Dtest=LaunchActivityTest
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class LaunchActivityTest {

    @Test
    fun launchShowsTranslateTabAboveBottomBar() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MyApp)
        // The class is resolved from the launcher intent and not named directly, so the test
        // follows whatever the manifest declares.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        Robolectric.buildActivity(cls, intent).setup().use { controller ->
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            val activity = controller.get()
            assertTrue(activity is MainActivity)
            val root = activity.window.decorView
            val tree = buildString { dump(root, 0, this) }
            File("target/view-tree.txt").writeText(tree)
            texts(root).forEach { println("screen: $it") }

            // The decor view's size comes from the qualifiers: 411x891 dp at xxhdpi's 3x scale
            // gives a bitmap of about 1233x2673 px.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val out = File(System.getProperty("screen") ?: "target/screen.png")
            // Creates target or the -Dscreen parent folder when it does not exist yet, so writing
            // the PNG cannot fail for a missing folder.
            out.absoluteFile.parentFile.mkdirs()
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

            val main = activity as MainActivity
            assertTrue(main.isTranslateTab())
            // the translate tab: language bar, input box and send button, above the bottom bar
            for (id in intArrayOf(R.id.langBar, R.id.edit, R.id.ivSend, R.id.bottom_cl)) {
                assertTrue(activity.findViewById<View>(id).isShown)
            }
            val bar = IntArray(2).also { activity.findViewById<View>(R.id.bottom_cl).getLocationInWindow(it) }
            val input = IntArray(2).also { activity.findViewById<View>(R.id.edit).getLocationInWindow(it) }
            // Window y grows downward, so a smaller y for the input means it sits above the bottom
            // bar.
            assertTrue(input[1] < bar[1])
            activity.findViewById<View>(R.id.tabSetting).performClick()
            assertTrue(!main.isTranslateTab())
        }
    }

    /**
     * A view that is not VISIBLE drops its whole subtree. Blank texts are skipped, so empty
     * placeholders print nothing.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Produces one line per view, indented two spaces per level, with left and top relative to the
     * parent.
     */
    private fun dump(v: View, depth: Int, sb: StringBuilder) {
        sb.append("  ".repeat(depth)).append(v.javaClass.name)
        // A non-zero top byte marks an id from resources; generated ids keep it at zero and have
        // no entry name. runCatching covers ids whose name lookup still fails.
        if (v.id != View.NO_ID && v.id ushr 24 != 0) runCatching { sb.append(" #").append(v.resources.getResourceEntryName(v.id)) }
        sb.append(" [").append(v.left).append(',').append(v.top).append(' ').append(v.width).append('x').append(v.height).append(']')
        if (v is TextView) sb.append(" \"").append(v.text).append('"')
        sb.append('\n')
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1, sb)
    }
}
