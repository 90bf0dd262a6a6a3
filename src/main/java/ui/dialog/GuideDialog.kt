/*
 * Shows a full-width guide dialog that loops a search icon from its resting spot onto a chat item.
 * After itemTrans runs, the dialog types a hint into an edit box and sends the icon there.
 * Animations start from onCreate once the views are laid out. itemTrans runs in the dialog's own
 * main-thread coroutine scope, whose job is created in onCreate. dismiss cancels that job together
 * with all four animators, so both itemTrans and dismiss need onCreate to have run first. The
 * start button forwards to the listener given at construction and then dismisses.
 */
package ui.dialog

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.garvavan.text.translate.R
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.analytics.AnalyticsEvent
import app.util.AppInfo
import app.util.cancelScope
import app.util.createJob
import app.util.delayMillis
import app.util.getStringFormatted

class GuideDialog(context: Context, private val onStartClickListener: View.OnClickListener): Dialog(context),
    View.OnClickListener, CoroutineScope {

    /**
     * These are kept in fields so resetSearchToBall can cancel them. Each one repeats indefinitely
     * until it is cancelled.
     */
    private var searchXAnimator: ObjectAnimator? = null
    private var searchYAnimator: ObjectAnimator? = null
    private var editXAnimator: ObjectAnimator? = null
    private var editYAnimator: ObjectAnimator? = null

    private var ballX = 0f
    private var ballY = 0f

    private lateinit var job: Job
    /**
     * Combining the main dispatcher with job means cancelling job in dismiss stops an itemTrans
     * coroutine even while it is suspended in a delay.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * If the dialog is not showing yet, the new label is picked up by the updateStartText call in
     * onCreate.
     */
    fun setStartMode(mode: Int) {
        startMode = mode
        if (isShowing){
            updateStartText()
        }
    }

    private fun updateStartText() {
        val tv = findViewById<TextView>(R.id.tvStart)
        // Mode 1 selects one label, and every other value, including the default 2, selects the
        // other.
        if (startMode == 1) {
            tv?.setText(R.string.str_go_vidmate)
        }else{
            tv?.setText(R.string.try_in_whatsapp)
        }
    }

    private var startMode = 2

    /**
     * The lazy views touched by resetSearchToBall resolve correctly only after onCreate has set
     * the content view.
     */
    override fun dismiss() {
        super.dismiss()
        resetSearchToBall()
        job.cancelScope()
    }

    var itemShown: Boolean = false
    /**
     * itemTrans checks this flag before typing each character. Setting it to true stops the
     * typing, and because the last index is never reached, the edit animation never starts.
     */
    var typingStopped: Boolean = false

    /**
     * Cancelling leaves translation wherever the animation stopped. Setting x and y then places
     * the icon exactly over the ball, and INVISIBLE keeps its layout space.
     */
    private fun resetSearchToBall() {
        searchXAnimator?.cancel()
        searchYAnimator?.cancel()
        editXAnimator?.cancel()
        editYAnimator?.cancel()

        search.x = mBall.x
        search.y = mBall.y
        search.visibility = View.INVISIBLE
    }

    /**
     * Targets are centre-to-centre differences in screen coordinates. For example, an item centre
     * at x 540 and an icon centre at 140 give xTo = 400.
     */
    private fun animateSearchToItem() {
        val itemRect = Rect()
        tvItem.getGlobalVisibleRect(itemRect)
        val srcRect = Rect()
        search.getGlobalVisibleRect(srcRect)

        val xFrom = search.translationX
        val xTo = itemRect.centerX() - srcRect.centerX().toFloat()
        searchXAnimator = ObjectAnimator.ofFloat(search, "translationX", xFrom, xTo).apply {
            duration = 1200
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                // hide the search icon once it reaches the target
                val x = it.getAnimatedValue("translationX") as Float
                // With xTo = 400, frames where translationX exceeds 370 hide the icon, so it
                // vanishes just before arriving on each loop.
                search.visibility = if (x > xTo - 30) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
        }

        val yFrom = search.translationY
        val yTo = itemRect.centerY().toFloat() - srcRect.centerY()
        // Using the same duration and repeat count as the X animator keeps the two in step, so the
        // icon moves in a straight line and both axes restart together.
        searchYAnimator = ObjectAnimator.ofFloat(search, "translationY", yFrom, yTo).apply {
            duration = 1200
            repeatCount = ValueAnimator.INFINITE
        }

        searchXAnimator?.start()
        searchYAnimator?.start()
    }

    private fun animateSearchToEdit() {
        val editRect = Rect()
        tvEdit.getGlobalVisibleRect(editRect)
        val srcRect = Rect()
        search.visibility = View.VISIBLE
        // The source is measured from mBall because resetSearchToBall has just moved the icon onto
        // the ball. The icon is made visible so it shows from the first frame.
        mBall.getGlobalVisibleRect(srcRect)

        val xFrom = search.translationX
        val xTo = editRect.centerX() - srcRect.centerX().toFloat()
        // Kept in fields so resetSearchToBall() and dismiss() also cancel this pair.
        editXAnimator = ObjectAnimator.ofFloat(search, "translationX", xFrom, xTo).apply {
            duration = 1400
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                val x = it.getAnimatedValue("translationX") as Float
                search.visibility = if (x > xTo - 35) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
        }

        val yFrom = mBall.translationY
        val yTo = editRect.centerY().toFloat() - srcRect.centerY()
        editYAnimator = ObjectAnimator.ofFloat(search, "translationY", yFrom, yTo).apply {
            duration = 1400
            repeatCount = ValueAnimator.INFINITE
        }

        editXAnimator?.start()
        editYAnimator?.start()
    }

    // shows the translated chat item, then types the hint into the edit box
    fun itemTrans() {
        // The item shows itemTextHi on a white background for 1200 ms, then reverts to itemTextEn.
        // After another 300 ms the send icon changes, and the hint is typed one character every 50
        // ms, so a 20-character hint takes about a second.
        launch(Dispatchers.Main) {
            itemShown = true
            tvItem.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            tvItem.text = itemTextHi
            delayMillis(1200)
            tvItem.background = null
            tvItem.text = itemTextEn
            delayMillis(300)
            ivSend.setImageResource(R.mipmap.ic_dialog_guide_send)
            for (i in 0 until inputHintHi.length) {
                if (typingStopped) break
                tvEdit.text = inputHintHi.substring(0, i + 1)
                delayMillis(50)
                // On the final character the icon is snapped back onto the ball before the
                // edit-box animation begins.
                if (i == inputHintHi.length - 1) {
                    resetSearchToBall()
                    animateSearchToEdit()
                }
            }
        }
    }

    private val itemTextEn = "I can translate in chat"
    private val itemTextHi = "मैं चैट में अनुवाद कर सकता हूं"
    private val inputHintHi = "इनपुट बॉक्स भी समर्थन करता है"
    private val inputHintEn = "the input box also supports"

    /**
     * Each lazy value caches whatever findViewById returns on its first read. That first read must
     * therefore come after setContentView in onCreate.
     */
    private val tvItem by lazy {findViewById<TextView>(R.id.tvItemText)}
    private val tvEdit by lazy {findViewById<TextView>(R.id.tvEdit)}
    private val search by lazy {findViewById<ImageView>(R.id.ivSearch)}
    private val mBall by lazy {findViewById<ImageView>(R.id.ivBall)}
    private val ivSend by lazy {findViewById<ImageView>(R.id.ivSend)}
    private val rightContainer by lazy { findViewById<ViewGroup>(R.id.right)}
    private val tvStart  by lazy { findViewById<TextView>(R.id.tvStart)}

    override fun onClick(v: View?) {
        // The close button logs before dismissing. The start button calls its listener first, then
        // dismisses, then logs.
        if(v?.id == R.id.ivClose){
            AnalyticsEvent("per_dialog_guide_close").send()
            dismiss()
        }else if(v?.id == R.id.tvStart){
            onStartClickListener.onClick(v)
            dismiss()
            AnalyticsEvent("per_dialog_guide_finish").send()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_user_guide)
        // Taps outside the dialog do not close it, but the back key still can.
        setCanceledOnTouchOutside(false)
        // The job must exist before itemTrans launches anything or dismiss cancels it.
        job = createJob()

        // A transparent window background lets the layout draw its own shape, and the width is set
        // to the full display width.
        window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val display = it.windowManager.defaultDisplay
            val params = it.attributes
            params.width = display.width
            it.attributes = params
        }
        val tvDes = findViewById<TextView>(R.id.tvDes)
        tvDes.text = getStringFormatted(R.string.dialog_guide_des, AppInfo.version)
        updateStartText()
        // Posting waits for layout, so getGlobalVisibleRect reports real on-screen positions
        // instead of empty rectangles.
        search.post {
            animateSearchToItem()
        }

        mBall.post {
            ballX = mBall.x
            ballY = mBall.y
        }
        tvItem.text = itemTextEn
        findViewById<View>(R.id.ivClose)?.setOnClickListener(this)
        tvStart.setOnClickListener(this)
        mBall.setOnTouchListener(BallTouchListener(mBall, this))
    }

    override fun show() {
        // If super.show throws, the exception is printed and swallowed, and the dialog simply
        // stays hidden.
        try {
            super.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
