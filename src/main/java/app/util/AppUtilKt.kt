/*
 * Shared top-level helpers for the app: resource lookups and unit conversions through the
 * application context, status bar and overlay window layout, HTTP method and status checks,
 * bounded system-property readers, a rate prompt, and thin wrappers over kotlin.coroutines and
 * kotlinx.coroutines calls. Most helpers stand alone, but showRateDialogIfNeeded and
 * incrementRateDenyCount share the preference keys translate_count, rate_need_show and
 * last_rate_time, and together they decide when the rating dialog appears. Functions that take no
 * Context read MyApp.context or MyApp.instance instead.
 */
package app.util

import RateActions
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import app.log.Logger
import app.support.core.tools.prefs.PreferenceUtil
import ui.dialog.RateDialog
import com.garvavan.text.translate.MyApp
import java.io.Closeable
import java.io.Reader
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import okhttp3.HttpUrl

@JvmField
var appFlag: Boolean = false

fun getStringRes(id: Int): String = MyApp.context.getString(id)

/**
 * The extension and the top-level function would both compile to a static getStringRes(int), so
 * the extension needs a distinct JVM name.
 */
@JvmName("getStringResOf")
fun Int.getStringRes(): String = getStringRes(this)

fun getStringFormatted(id: Int, vararg formatArgs: Any): String = MyApp.context.getString(id, *formatArgs)

fun getStringArrayRes(id: Int): Array<String> = MyApp.context.resources.getStringArray(id)

fun getColorRes(id: Int): Int = ResourcesCompat.getColor(MyApp.instance.resources, id, null)

fun getResourceColor(resources: Resources, id: Int): Int = ResourcesCompat.getColor(resources, id, null)

/**
 * Same JVM signature clash as getStringResOf: both functions would compile to
 * getResourceColor(Resources, int).
 */
@JvmName("getResourceColorOf")
fun Resources.getResourceColor(id: Int): Int = getResourceColor(this, id)

fun getDrawableRes(id: Int): Drawable? = ResourcesCompat.getDrawable(MyApp.instance.resources, id, null)

inline val Any.classSimpleName: String get() = this::class.java.simpleName

/**
 * The flag 0 hides the keyboard unconditionally. The view only supplies the window token.
 */
fun hideSoftKeyboard(view: View) {
    (MyApp.instance.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}

fun applyTransparentStatusBar(activity: Activity, vToolbar: View) {
    val decorView = activity.window.decorView as ViewGroup
    // Drops any view with the platform custom id from the decor before the window is made to draw
    // under the status bar.
    decorView.findViewById<View>(android.R.id.custom)?.let {
        decorView
            .removeView(it)
    }
    // Content children must stop fitting system windows, or the system would pad them back below
    // the status bar.
    setContentFitsSystemWindows(activity, false)
    // From Lollipop the bar is made transparent and layout is extended under it. Older versions
    // can only use the translucent status flag.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        activity.window.statusBarColor = Color.TRANSPARENT
        activity
            .window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    } else {
        activity.window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        )
    }
    val params = vToolbar.layoutParams
    // Only a fixed positive height is grown, so MATCH_PARENT and WRAP_CONTENT are skipped. Zero
    // top padding keeps a second call from adding the inset twice. For example, a 168px toolbar
    // under a 72px bar becomes 240px with 72px top padding.
    if (params != null && params.height > 0 && vToolbar.paddingTop == 0) {
        params.height += getStatusBarHeight(activity)
        vToolbar.setPadding(
            vToolbar.paddingLeft,
            vToolbar.paddingTop + getStatusBarHeight(activity),
            vToolbar.paddingRight,
            vToolbar.paddingBottom
        )
    }
}

fun setContentFitsSystemWindows(act: Activity, fit: Boolean) {
    // Only direct ViewGroup children of the content frame are changed, and clipToPadding follows
    // fit.
    val contentView: ViewGroup = act.findViewById(android.R.id.content)
    val childCount = contentView.childCount
    for (i in 0 until childCount) {
        val child = contentView.getChildAt(i)
        if (child is ViewGroup) {
            child.fitsSystemWindows = fit
            child.clipToPadding = fit
        }
    }
}

fun getStatusBarHeight(context: Context): Int {
    // If the platform dimen can't be found, getIdentifier returns 0 and getDimensionPixelSize then
    // throws Resources.NotFoundException.
    val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    return context.resources.getDimensionPixelSize(resourceId)
}

/**
 * Uses the identity hash, so it is unaffected by any overridden hashCode.
 */
fun identityHexString(obj: Any): String = Integer.toHexString(System.identityHashCode(obj))

/**
 * The target language comes from preferences, falling back to LanguageConfig's default code.
 */
fun buildTranslateUrl() =
    "http://translate.google.com/#view=home&op=docs&sl=auto&tl=${
        PreferenceUtil.getString("file_trans_target_lan_code", LanguageConfig.defaultTargetLanCode())
    }"

fun dpToPixels(dp: Float): Float {
    val resources = MyApp.context.resources
    // Density is densityDpi / 160. For example, 480 dpi gives 3.0, so 10dp becomes 30f. Unlike
    // dpToPx, the result is not truncated.
    val screenDensity = resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT
    return dp * screenDensity
}

fun isNotGetOrHead(method: String) = method != "GET" && method != "HEAD"

fun isWriteHttpMethod(method: String) =
    method == "POST" || method == "PATCH" || method == "PUT" || method == "DELETE" || method == "MOVE"

// 2xx and 4xx map to 0, every other code to 1
fun classifyStatusCode(responseCode: Int): Int {
    // Ranges are tested in order. For example, 404 fails the first two checks and returns 0, while
    // 503 and 101 fall through to 1.
    if (responseCode in 200..299) {
        return 0
    }
    if (responseCode in 300..399) {
        return 1
    }
    if (responseCode in 400..499) {
        return 0
    }
    return 1
}

fun isOneValue(value: Int) = value == 1
fun isSpecialValue(value: Int) = value == 3 || value == 4

fun statusBarHeightByReflection(): Int {
    var result = 0
    try {
        // Reads the platform's internal dimen class by reflection. Any failure is logged and
        // yields 0.
        val dimenClass = Class.forName("com.android.internal.R\$dimen")
        val dimens = dimenClass.newInstance()
        val field = dimenClass.getField("status_bar_height")
        val resourceId = field[dimens] as Int
        result = MyApp.instance.resources.getDimensionPixelSize(resourceId)
    } catch (e: Exception) {
        Log.e("translateApp", "AppUtils", e)
        result = 0
    }
    return result
}

/**
 * Widens to the long version and narrows the result. This is lossless because the bounds are Ints.
 * The default min of 1 means a property set to 0 fails.
 */
fun getIntProperty(propertyName: String, defaultValue: Int, min: Int = 1, max: Int = Int.MAX_VALUE) =
    getLongProperty(propertyName, defaultValue.toLong(), min.toLong(), max.toLong()).toInt()

fun getLongProperty(propertyName: String, defaultValue: Long, min: Long = 1, max: Long = Long.MAX_VALUE): Long {
    // An absent property returns defaultValue without checking it against min..max.
    val str = System.getProperty(propertyName) ?: return defaultValue

    // Get value
    val result = str.toLongOrNull()
        ?: error("System property '$propertyName' has unrecognized value '$str'")
    // Check bounds
    if (result !in min..max) {
        // error() throws IllegalStateException. A non-numeric value fails the same way one line
        // above.
        error("System property '$propertyName' should be in range $min..$max, but is '$result'")
    }
    return result
}

fun getBooleanProperty(key: String, default: Boolean): Boolean {
    val value = System.getProperty(key)
    // toBoolean is true only for "true" in any case. A value such as "yes" gives false, not the
    // default.
    return value?.toBoolean() ?: default
}

fun openAutoStartSettings(context: Context) {
    try {
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The first matching ROM check decides the target. If none matches, the intent has neither
        // component nor action.
        if (RomUtil.isMiui()) {
            val comp =
                ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")
            intent.component = comp
        } else if (RomUtil.usesAppDetailsSettings()) {
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri: Uri = Uri.fromParts("package", MyApp.context.packageName, null)
            intent.data = uri
        } else if (RomUtil.isVivo()) {
            intent.component = ComponentName(
                "com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"
            )
        } else if (RomUtil.isHuawei()) {
            intent.component = ComponentName(
                "com.huawei.systemmanager",
                "com.huawei.systemmanager.power.ui.HwPowerManagerActivity"
            )
        }
        // Starting only when something resolves avoids ActivityNotFoundException. Other failures,
        // such as SecurityException, are logged and swallowed.
        val list = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        if (list.size > 0) {
            context.startActivity(intent)
        }
    } catch (e: Exception) {
        Logger.log("exc", e.toString())
    }
}

fun createOverlayLayoutParams(x: Int, y: Int, w: Int, h: Int) = WindowManager.LayoutParams().apply {
    this.x = x
    this.y = y
    width = w
    height = h
    // From Oreo, apps must use TYPE_APPLICATION_OVERLAY for overlays, and the older system alert
    // type is refused there.
    type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
    } else {
        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
    }
    flags =
        flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // Lets the overlay extend into the display cutout area on Pie and later.
        layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    }
    format = PixelFormat.RGBA_8888
    // NOT_FOCUSABLE leaves key input with the app underneath. NOT_TOUCH_MODAL passes touches
    // outside the window through. WATCH_OUTSIDE_TOUCH still delivers ACTION_OUTSIDE to the
    // overlay.
    flags = flags or WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED or
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
}

fun formatDate(beginTime: Long): String {
    // Formats in the device's default time zone and locale.
    return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(beginTime))
}

// rate
fun showRateDialogIfNeeded(activity: Activity) {
    Log.d("general", "time")
    val showTime = System.currentTimeMillis()
    val lastTime: Long = PreferenceUtil.getLong("last_rate_time", 0L)
    // 24*60*60_000 is 86,400,000 ms, one day, which fits in an Int. Within a day of the last
    // prompt the call returns without counting. The stored default of 0 lets the first call pass.
    if (showTime - lastTime <= 24 * 60 * 60_000) {
        return
    }
    // The dialog appears only when the counter is exactly 4 and the prompt hasn't been disabled.
    // The time is stored before show, so the next prompt is at least a day away.
    if (PreferenceUtil.getInt("translate_count", 0) == 4 && PreferenceUtil.getBoolean("rate_need_show", true)) {
        PreferenceUtil.putLong("last_rate_time", showTime)
        val ratingDialog = RateDialog(activity).apply {
            this.positiveAction = RateActions.positiveAction
            negativeAction = RateActions.negativeAction
        }
        ratingDialog.show()
    } else {
        val count = PreferenceUtil.getInt("translate_count", 0)
        // Counts 0 to 3 step up to 4. When the prompt is disabled, 4 steps once to 5 and then
        // stays there, so the equality above never matches again.
        if (count <= 4) {
            PreferenceUtil.putInt("translate_count", count + 1)
        }
    }
}

/**
 * Each denial resets translate_count, so four more counted calls are needed before the next
 * prompt.
 */
fun incrementRateDenyCount() {
    val count = PreferenceUtil.getInt("rate_deny_count", 0)
    PreferenceUtil.putInt("rate_deny_count", count + 1)
    PreferenceUtil.putInt("translate_count", 0)
    // The test reads the count before the increment. The first two denials keep the prompt alive,
    // and the third sets rate_need_show to false permanently.
    if (count >= 2) {
        PreferenceUtil.putBoolean("rate_need_show", false)
    }
}

fun positiveModulo(value: Int, modulus: Int): Int {
    // Kotlin's % keeps the dividend's sign. For example, -3 % 5 is -3, and adding 5 gives 2. A
    // modulus of 0 throws ArithmeticException.
    val remainder = value % modulus
    return if (remainder < 0) remainder + modulus else remainder
}

/**
 * Gives the forward distance from second to first on a ring. With first 1, second 4 and modulus 5,
 * 1 - 4 = -3, which normalises to 2.
 */
fun differenceModulo(first: Int, second: Int, modulus: Int): Int =
    positiveModulo(positiveModulo(first, modulus) - positiveModulo(second, modulus), modulus)

fun requestPath(url: HttpUrl): String {
    // Encoded forms keep percent escapes intact. For example, /a%20b with query x=1 gives
    // "/a%20b?x=1".
    val path = url.encodedPath
    val query = url.encodedQuery
    return if (query != null) "$path?$query" else path
}

fun Reader.readAllText(): String {
    val buffer = StringWriter()
    val chars = CharArray(8192)
    // Reads in 8192-char chunks until read returns -1. The reader is not closed here.
    var read = read(chars)
    while (read >= 0) {
        buffer.write(chars, 0, read)
        read = read(chars)
    }
    return buffer.toString()
}

/**
 * A null receiver is a no-op. Without a cause, a close failure propagates. With a cause, the close
 * failure is attached to it as suppressed, so the original exception isn't masked.
 */
fun Closeable?.closeFinally(cause: Throwable?) = when {
    this == null -> {
    }
    cause == null -> close()
    else ->
        try {
            close()
        } catch (closeException: Throwable) {
            cause.addSuppressedException(closeException)
        }
}

fun Throwable.addSuppressedException(exception: Throwable) {
    addSuppressed(exception)
}

fun createFailure(exception: Throwable): Result<Nothing> = Result.failure(exception)

/**
 * Rethrows the stored exception. A success result returns normally.
 */
fun Result<*>.throwOnFailure() {
    val exception = exceptionOrNull()
    if (exception != null) {
        throw exception
    }
}

fun <T> probeCoroutineCreated(completion: Continuation<T>): Continuation<T> = completion

@Suppress("UNCHECKED_CAST")
fun <T> Continuation<T>.interceptedContinuation(): Continuation<T> = intercepted()

/**
 * The coroutine is created but not started: it runs only when the returned continuation is resumed
 * with Unit, and with no interception the first resume runs on the caller's thread.
 */
fun <R, T> (suspend (R) -> T).createUninterceptedCoroutine(
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> = createCoroutineUnintercepted(receiver, completion)

suspend fun delayMillis(timeMillis: Long) {
    delay(timeMillis)
}

fun handlerException(originalException: Throwable, thrownException: Throwable): Throwable {
    // When the handler rethrew the same exception, it is returned as is rather than wrapped.
    if (originalException === thrownException) {
        return originalException
    }
    return RuntimeException("Exception while trying to handle coroutine exception", thrownException).apply {
        addSuppressedException(originalException)
    }
}

@OptIn(InternalCoroutinesApi::class)
fun handleCoroutineException(context: CoroutineContext, exception: Throwable) {
    try {
        // Only a CoroutineExceptionHandler in this context is consulted. Without one, the
        // library's global handling receives the exception.
        val handler = context.get(CoroutineExceptionHandler)
        if (handler != null) {
            handler.handleException(context, exception)
            return
        }
    } catch (handlerError: Throwable) {
        // If the handler itself throws, both exceptions go to the coroutine library's handling,
        // with the original attached as suppressed.
        kotlinx.coroutines.handleCoroutineException(context, handlerException(exception, handlerError))
        return
    }
    kotlinx.coroutines.handleCoroutineException(context, exception)
}

fun plusContext(context: CoroutineContext, other: CoroutineContext): CoroutineContext =
    if (other !== EmptyCoroutineContext) context + other else context

/**
 * A failing child of a SupervisorJob doesn't cancel its siblings or the parent. A plain Job
 * cancels both.
 */
fun createSupervisorJob(parent: Job? = null): Job = SupervisorJob(parent)

fun createJob(parent: Job? = null): Job = Job(parent)

/**
 * Each call builds a new scope on the main dispatcher, which stays active until its owner cancels
 * it.
 */
fun createSupervisorScope(): CoroutineScope = CoroutineScope(createSupervisorJob() + Dispatchers.Main)

fun Executor.toCoroutineDispatcher(): CoroutineDispatcher = asCoroutineDispatcher()

fun CoroutineContext.checkCompletion() {
    // Throws CancellationException if the context's Job is no longer active. A context without a
    // Job passes.
    ensureActive()
}

fun cancelJob(job: Job, cause: CancellationException? = null) {
    job.cancel(cause)
}

fun Job.cancelScope(cause: CancellationException? = null) {
    cancel(cause)
}

fun CoroutineContext.cancelContext(cause: CancellationException? = null) {
    // Cancels the Job held in this context. Without a Job, nothing happens.
    cancel(cause)
}

/**
 * With onCancelling true, the handler fires once cancellation starts rather than at final
 * completion. With invokeImmediately, an already finished job runs the handler synchronously.
 * Disposing the returned handle unregisters it.
 */
@OptIn(InternalCoroutinesApi::class)
fun invokeOnJobCompletion(
    job: Job,
    onCancelling: Boolean = false,
    invokeImmediately: Boolean = true,
    handler: (Throwable?) -> Unit
): DisposableHandle = job.invokeOnCompletion(onCancelling, invokeImmediately, handler)

// object types keep the constant pool index above the low byte, tagged with 7
fun objectType(index: Int): Int = (index and 0xffff) shl 8 or 7

fun loadClass(name: String): Class<*> {
    try {
        // Slash-separated names become dotted ones, so java/lang/String loads java.lang.String. A
        // missing class comes back as an unchecked RuntimeException.
        return Class.forName(name.replace('/', '.'))
    } catch (e: ClassNotFoundException) {
        throw RuntimeException(e)
    }
}

fun removeFloatView(view: View?) {
    // A view added through WindowManager has a parent once attached, so null or detached views are
    // skipped instead of making removeView throw.
    if (view?.parent == null) return
    (MyApp.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(view)
}

/**
 * applyDimension multiplies by displayMetrics.density, and toInt truncates. For example, 0.75dp at
 * density 1.0 gives 0.
 */
fun dpToPx(context: Context, dp: Float): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()

/**
 * SP conversion includes the user's font scale as well as density.
 */
fun Context.spToPx(sp: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.displayMetrics)

fun showShortToast(activity: Activity, id: Int) = activity.showShortToast(id)

fun Context.showShortToast(id: Int) = Toast.makeText(this, id, Toast.LENGTH_SHORT).show()

fun Context.showShortToast(text: CharSequence) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

fun shareTextChooser(activity: Activity, text: String, title: String) = activity.shareTextChooser(text, title)

fun Context.shareTextChooser(text: String, title: String) {
    val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    startActivity(Intent.createChooser(intent, title))
}

fun formatFileSize(size: Long): String = android.text.format.Formatter.formatShortFileSize(MyApp.context, size)

fun isFloatWindowSupported(): Boolean = OverlayPermission.canDraw(MyApp.context)
