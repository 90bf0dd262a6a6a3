/*
 * Drives the floating translate ball and NodeFinder under Robolectric against a fake accessibility
 * window and a local translate stub. The node and window helpers build a flat tree under a 320x470
 * root and install it as the service's active window. touch feeds synthetic MotionEvents straight
 * into a view, and waitFor alternates real sleeps with main-looper idling so that background work
 * and posted callbacks can both progress. setUp must run first so the stub host and the service
 * exist. tearDown hides the ball and clears TipsHolder, because those singletons would otherwise
 * carry state into the next test.
 */
package app.floatball

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView
import app.main.lib.core.screen.remote.result.TranslateResult
import app.nodes.NodeFinder
import app.text.translate.core.tips.TipsHolder
import app.text.translator.core.net.TranslateClient
import app.text.translator.core.net.TranslateServiceStub
import app.translate.common.core.floating.ball.FloatingBallManager
import app.util.WindowHelper
import app.util.removeFloatView
import com.garvavan.text.translate.R
import com.garvavan.text.translate.access.TextRecognizeService
import com.garvavan.text.translate.floatball.TranslateBallView
import com.garvavan.text.translate.translate.overlay.GlobalOverlayView
import com.garvavan.text.translate.ui.activity.MainActivity
import com.garvavan.text.translate.ui.activity.PermissionSetGuideTestActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAccessibilityNodeInfo
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import ui.dialog.GuideDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FloatingBallTest {
    /**
     * Created fresh in setUp; window installs its root through this service's shadow, so window
     * only works after setUp.
     */
    private lateinit var service: TextRecognizeService

    /**
     * The pkg default matches the root that window builds, so nodes look as if they belong to the
     * active app; visible = false yields a node that is laid out but not visible to the user.
     */
    private fun node(cls: String, text: String?, rect: Rect, pkg: String = "com.example.chat", visible: Boolean = true) =
        AccessibilityNodeInfo.obtain().apply {
            className = cls
            this.text = text
            packageName = pkg
            setBoundsInScreen(rect)
            isVisibleToUser = visible
        }

    /**
     * Children hang directly under the root, with no nesting. Each call replaces the active
     * window, so a second call in the same test swaps the whole screen.
     */
    private fun window(vararg children: AccessibilityNodeInfo, pkg: String = "com.example.chat") {
        val root = node("android.widget.FrameLayout", null, Rect(0, 0, 320, 470), pkg)
        children.forEach { shadowOf(root).addChild(it) }
        shadowOf(service).setRootInActiveWindow(root)
    }

    /**
     * Runs up to 100 rounds of a 50 ms real sleep plus 50 ms of looper time, about 5 s in all. The
     * final assertTrue checks once more, so a timeout fails with "timed out" instead of returning
     * quietly.
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(100) {
            if (check()) return
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        assertTrue("timed out", check())
    }

    /**
     * Coordinates are local to the view because the event goes straight to dispatchTouchEvent;
     * downTime, eventTime and metaState are all 0.
     */
    private fun touch(ball: View, action: Int, x: Float, y: Float) = ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    @Before
    fun setUp() {
        // commit writes synchronously, so the stub's address is stored before the service or any
        // translation request runs.
        RuntimeEnvironment.getApplication().getSharedPreferences(TranslateClient.PREFS, Context.MODE_PRIVATE).edit()
            .putString(TranslateClient.HOST_KEY, TranslateServiceStub.start()).commit()
        service = Robolectric.setupService(TextRecognizeService::class.java)
    }

    @After
    fun tearDown() {
        // Hiding the ball and nulling TipsHolder.tipsView keeps the next test's waitFor on
        // tipsView from passing on a stale view.
        FloatingBallManager.hide()
        removeFloatView(TipsHolder.tipsView)
        TipsHolder.tipsView = null
        service.onDestroy()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the overlay's drawing is read back from a picture
    fun overlayStepShowsBallWhichTranslatesTextUnderItAndTheWholeScreen() {
        // The three rows are hello at y 100..220, tiny at only 3 px tall (240..243) and world at
        // 300..360, all full width.
        window(node("android.widget.TextView", "hello", Rect(0, 100, 320, 220)), node("android.widget.TextView", "tiny", Rect(0, 240, 320, 243)),
            node("android.widget.TextView", "world", Rect(0, 300, 320, 360)))
        // Overlay permission is granted so that tapping btnFloat can add the ball window.
        ShadowSettings.setCanDrawOverlays(true)
        val activity = Robolectric.buildActivity(PermissionSetGuideTestActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.btnFloat).performClick()
        // Runs the posted work that attaches the ball before its view is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val ball = BallViewManager.getBallView<TranslateBallView>()!!
        assertTrue(ball.isAttachedToWindow)

        touch(ball, MotionEvent.ACTION_DOWN, 10f, 10f)
        // The move comes only after this real pause, so the node search has run before the ball
        // moves.
        Thread.sleep(300) // the search loop reads the nodes
        touch(ball, MotionEvent.ACTION_MOVE, 160f, 170f)
        waitFor { TipsHolder.tipsView != null }
        // The stub's reply format is "[source→target] text", so this checks both that hello was
        // picked and that the source was auto.
        assertEquals("[auto→en] hello", (TipsHolder.tipsView as TextView).text.toString())
        touch(ball, MotionEvent.ACTION_UP, 160f, 170f)

        // DOWN and UP at one point with no MOVE in between make a tap; the whole-screen overlay
        // must then exist exactly once, or single() throws.
        touch(ball, MotionEvent.ACTION_DOWN, 5f, 5f)
        touch(ball, MotionEvent.ACTION_UP, 5f, 5f)
        val overlay = Shadow.extract<ShadowWindowManagerImpl>(WindowHelper.windowManager).views.filterIsInstance<GlobalOverlayView>().single()
        // The private translation field stays null until the reply arrives, hence the waitFor on
        // it.
        val field = GlobalOverlayView::class.java.getDeclaredField("translation").apply { isAccessible = true }
        waitFor { field.get(overlay) != null }
        // Compared as a set because order is not checked; tiny is included, so the 3 px node is
        // still sent for translation.
        assertEquals(setOf("[auto→en] hello", "[auto→en] tiny", "[auto→en] world"), (field.get(overlay) as TranslateResult).translations!!.toSet())
        // a node too low for text does not stop the nodes after it from being drawn
        val picture = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)
        overlay.draw(Canvas(picture))
        // Screen y 330 lies inside world (300..360). Subtracting the overlay's screen top turns it
        // into a bitmap row, and an alpha above 0 at x 2 means something was drawn there.
        assertTrue(Color.alpha(picture.getPixel(2, 330 - IntArray(2).also { overlay.getLocationOnScreen(it) }[1])) > 0)
    }

    @Test
    fun nodeFinderKeepsVisibleTextClipsItAndFindsTheFilledEditText() {
        // Of these rows, only hello, wide and typed come back. 42, the "|" row, the invisible row
        // and the status row at y 0..30 are all left out.
        window(node("android.widget.TextView", "hello", Rect(0, 100, 200, 140)),
            node("android.widget.TextView", "42", Rect(0, 150, 200, 190)),
            node("android.widget.TextView", "|", Rect(0, 150, 200, 190)),
            node("android.widget.TextView", "hidden", Rect(0, 150, 200, 190), visible = false),
            node("android.widget.TextView", "status", Rect(0, 0, 200, 30)),
            node("android.widget.TextView", "wide", Rect(100, 200, 500, 240)),
            node("android.widget.EditText", "", Rect(0, 250, 200, 290)),
            node("android.widget.EditText", "typed", Rect(0, 300, 200, 340)))
        // associateBy keys on text, so duplicate texts would collapse into one entry; every text
        // here is distinct.
        val found = NodeFinder.instance.collectScreenNodes(0, 0, 0)!!.associateBy { it.text }
        assertEquals(setOf("hello", "wide", "typed"), found.keys)
        // wide spans x 100..500, but its right edge comes back as 320, the root's width.
        assertEquals(320f, found.getValue("wide").bounds.right)
        // With false the empty EditText is returned; with true the one that already holds text.
        assertEquals("", NodeFinder.instance.findEditableNode(false)!!.text.toString())
        assertEquals("typed", NodeFinder.instance.findEditableNode(true)!!.text.toString())

        window(node("android.widget.TextView", "clock", Rect(0, 100, 200, 140), "com.android.systemui"), pkg = "com.android.systemui")
        // A window from the system UI package yields null, not an empty list.
        assertNull(NodeFinder.instance.collectScreenNodes(0, 0, 0))

        // a video row whose second child has gone meanwhile keeps its own bounds
        val video = node("android.view.ViewGroup", null, Rect(0, 100, 300, 160), "com.google.android.youtube").apply { contentDescription = "clip" }
        // The three ImageViews share bounds, and the next line replaces the shadow's second child
        // slot with null.
        repeat(3) { shadowOf(video).addChild(node("android.widget.ImageView", null, Rect(0, 100, 60, 160), "com.google.android.youtube")) }
        @Suppress("UNCHECKED_CAST")
        (ShadowAccessibilityNodeInfo::class.java.getDeclaredField("children").apply { isAccessible = true }.get(shadowOf(video)) as MutableList<Any?>)[1] = null
        window(video)
        // Only the row itself is returned, as a RectF equal to its own integer bounds.
        assertEquals(listOf(RectF(0f, 100f, 300f, 160f)), NodeFinder.instance.collectScreenNodes(0, 0, 0)!!.map { it.bounds })
    }

    @Test
    fun bothPermissionsHandOverToMainWithTheBallAndItsGuideOnce() {
        // With overlays allowed and the accessibility service already set up, the guide finishes
        // at once and hands over to MainActivity.
        ShadowSettings.setCanDrawOverlays(true)
        val guide = Robolectric.buildActivity(PermissionSetGuideTestActivity::class.java).setup().get()
        assertTrue(guide.isFinishing)
        // This intent is reused for both MainActivity launches below.
        val intent = shadowOf(guide).nextStartedActivity
        // use closes the controller, which tears down this first MainActivity before the second
        // launch.
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().use {
            assertTrue(BallViewManager.getBallView<TranslateBallView>()!!.isAttachedToWindow)
            val dialog = ShadowDialog.getLatestDialog() as GuideDialog
            assertEquals("Version 1.6.7.14: tap the ball in any chat to translate", dialog.findViewById<TextView>(R.id.tvDes).text.toString())
            // the ball dropped on the chat item translates it and types the whole hint into the edit box
            val item = Rect().also { dialog.findViewById<View>(R.id.tvItemText).getGlobalVisibleRect(it) }
            val ball = dialog.findViewById<View>(R.id.ivBall)
            touch(ball, MotionEvent.ACTION_DOWN, 0f, 0f)
            touch(ball, MotionEvent.ACTION_UP, item.exactCenterX(), item.exactCenterY())
            // Five seconds of looper time let the delayed translation and typing steps finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            // The full hint string must land in tvEdit, not just part of it.
            assertEquals("इनपुट बॉक्स भी समर्थन करता है", dialog.findViewById<TextView>(R.id.tvEdit).text.toString())
        }
        // The ball is hidden between launches, so the second launch must show it again on its own.
        FloatingBallManager.hide()
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().use {
            assertTrue(BallViewManager.getBallView<TranslateBallView>()!!.isAttachedToWindow)
            // Shown dialogs accumulate across the whole test, so a count of 1 means the second
            // launch showed no new guide.
            assertEquals(1, ShadowDialog.getShownDialogs().count { it is GuideDialog })
        }
    }
}
