/*
 * Two click listeners: the positive one opens the store page for the clicked view's package, and
 * the negative one counts a refusal.
 */
import android.content.Intent
import android.net.Uri
import android.view.View
import app.util.incrementRateDenyCount

/** What the rate dialog's two buttons do: open the store page, or count one more refusal. */
object RateActions {
    val positiveAction = View.OnClickListener { v ->
        val uri = Uri.parse("https://play.google.com/store/apps/details?id=" + v.context.packageName)
        // runCatching drops any failure, such as no app being able to handle the link.
        runCatching { v.context.startActivity(Intent(Intent.ACTION_VIEW, uri)) }
    }
    val negativeAction = View.OnClickListener { incrementRateDenyCount() }
}
