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
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.inputmethod.InputMethodManager
import app.accessibility.AccessibilityEventListener
import app.log.core.Logger
import app.overlay.ball.TouchBallHolder
import app.overlay.ball.TouchBallListener
import ui.dialog.RateDialog
import com.facebook.internal.n_2
import com.garvavan.text.translate.MyApp
import com.garvavan.text.translate.access.TextRecognizeService
import com.garvavan.text.translate.translate.overlay.DeepLinkBallGuide
import java.io.Closeable
import java.io.Reader
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineExceptionHandler
import r.a.a.t_2
import r.a.a.v_2
import r.a.a0_2
import r.a.c1
import r.a.c2
import r.a.d0
import r.a.d1
import r.a.j0
import r.a.k1
import r.a.m0
import r.a.n0
import r.a.n1
import r.a.o0
import r.a.p1
import r.a.q0
import r.a.q1
import r.a.r0
import r.a.r_2
import r.a.s0
import r.a.t0
import r.a.u0
import r.a.z_2
import s.a.b.b.h.k
import sdk.config.OtherAppInteractive
import sdk.device.OtherAppUtil
import u.a.a.a.p.b.o
import u.a.a.a.p.b.p
import x.u_2

@JvmField
var appFlag: Boolean = false

fun getStringRes(id: Int): String = MyApp.context.getString(id)

fun getStringFormatted(id: Int, vararg formatArgs: Any): String = MyApp.context.getString(id, *formatArgs)

fun getStringArrayRes(id: Int): Array<String> = MyApp.context.resources.getStringArray(id)

fun getColorRes(id: Int): Int = k.a(MyApp.instance.resources, id, null)

fun getResourceColor(resources: Resources, id: Int): Int = k.a(resources, id, null)

fun getDrawableRes(id: Int): Drawable? = k.b(MyApp.instance.resources, id, null)

inline val Any.classSimpleName: String get() = this::class.java.simpleName

fun hideSoftKeyboard(view: View) {
    (MyApp.instance.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}

fun applyTransparentStatusBar(activity: Activity, vToolbar: View) {
    val decorView = activity.window.decorView as ViewGroup
    decorView.findViewById<View>(android.R.id.custom)?.let {
        decorView
            .removeView(it)
    }
    // Content children stop fitting system windows so the layout can draw under the transparent
    // status bar.
    setContentFitsSystemWindows(activity, false)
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
    // Only a fixed positive height is grown; MATCH_PARENT and WRAP_CONTENT are negative. The
    // paddingTop == 0 check stops a second call from adding the status bar inset twice.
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
    val contentView: ViewGroup = act.findViewById(android.R.id.content)
    val childCount = contentView.childCount
    for (i in 0 until childCount) {
        val childAt = contentView.getChildAt(i)
        if (childAt is ViewGroup) {
            childAt.fitsSystemWindows = fit
            childAt.clipToPadding = fit
        }
    }
}

fun getStatusBarHeight(context: Context): Int {
    // getIdentifier returns 0 when the dimen is absent, and getDimensionPixelSize(0) then throws
    // Resources.NotFoundException.
    val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    return context.resources.getDimensionPixelSize(resourceId)
}

/**
 * identityHashCode ignores any overridden hashCode, so equal objects still print distinct values.
 */
fun identityHexString(obj: Any): String = Integer.toHexString(System.identityHashCode(obj))

fun buildTranslateUrl() =
    "http://translate.google.com/#view=home&op=docs&sl=auto&tl=${
        n_2.a("file_trans_target_lan_code", LanguageConfig.defaultTargetLanCode())
    }"

fun dpToPixels(dp: Float): Float {
    val resources = MyApp.context.resources
    val screenDensity = resources.displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT
    return dp * screenDensity
}

fun isNotGetOrHead(method: String) = method != "GET" && method != "HEAD"

fun isWriteHttpMethod(method: String) =
    method == "POST" || method == "PATCH" || method == "PUT" || method == "DELETE" || method == "MOVE"

// 2xx and 4xx map to 0, every other code to 1
fun classifyStatusCode(responseCode: Int): Int {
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

/**
 * Any reflection failure is logged and yields 0 instead of propagating.
 */
fun statusBarHeightByReflection(): Int {
    var result = 0
    try {
        val c = Class.forName("com.android.internal.R\$dimen")
        val obj = c.newInstance()
        val field = c.getField("status_bar_height")
        val x = field[obj] as Int
        result = MyApp.instance.resources.getDimensionPixelSize(x)
    } catch (e: Exception) {
        Log.e("translateApp", "AppUtils", e)
        result = 0
    }
    return result
}

/**
 * min defaults to 1, so 0 is rejected unless a caller lowers it. Bounds stay within Int range, so
 * toInt() does not truncate.
 */
fun getIntProperty(propertyName: String, defaultValue: Int, min: Int = 1, max: Int = Int.MAX_VALUE) =
    getLongProperty(propertyName, defaultValue.toLong(), min.toLong(), max.toLong()).toInt()

fun getLongProperty(propertyName: String, defaultValue: Long, min: Long = 1, max: Long = Long.MAX_VALUE): Long {
    // An absent property returns defaultValue without a bounds check. A present value must parse
    // and lie in min..max, otherwise error() throws IllegalStateException.
    val str = v_2.a(propertyName) ?: return defaultValue

    // Get value
    val result = str.toLongOrNull()
        ?: error("System property '$propertyName' has unrecognized value '$str'")
    // Check bounds
    if (result !in min..max) {
        error("System property '$propertyName' should be in range $min..$max, but is '$result'")
    }
    return result
}

fun getBooleanProperty(key: String, default: Boolean): Boolean {
    val value = v_2.a(key)
    // String.toBoolean() is true only for "true" in any case. Any other present value gives false,
    // not the default.
    return value?.toBoolean() ?: default
}

fun openAutoStartSettings(context: Context) {
    try {
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Branch order matters: a device matching several checks gets the first matching screen.
        if (RomUtil.isMiui()) {
            val comp =
                ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")
            intent.component = comp
        } else if (RomUtil.usesAppDetailsSettings()) {
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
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
        // Starting only when an activity resolves keeps a ROM whose settings screen is missing, or
        // one matching no branch, from raising ActivityNotFoundException.
        val list = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        if (list.size > 0) {
            context.startActivity(intent)
        }
    } catch (e: Exception) {
        Logger.log("exc", e.toString())
    }
}

// 打开 WhatsApp 后的一段时间内允许显示点击引导
@JvmField
var whatsAppGuidePending: Boolean = false

fun openWhatsAppWithGuide(context: Context) {
    // 注册一次性监听,收到 WhatsApp 的无障碍事件时显示指引
    TextRecognizeService.instance?.addEventListener(object : AccessibilityEventListener() {
        override fun onAccessibilityEvent(event: AccessibilityEvent) {
            if (n_2.a("whatsapp_guide_show", true) && event.packageName == "com.whatsapp"
                && whatsAppGuidePending && PermissionUtil.hasOverlayPermission(MyApp.context)
            ) {
                DeepLinkBallGuide(MyApp.context).apply {
                    mGuideMode = 1
                    DeepLinkBallGuide.show(this)
                }
                // Cleared here so at most one guide is shown per launch. The delayed task below
                // clears it anyway after five seconds.
                whatsAppGuidePending = false
            }
            // The listener removes itself after the first event it receives, whether or not the
            // guide was shown, so only that one event is checked.
            TextRecognizeService.instance?.removeEventListener(this)
        }
    })
    // Only true when a launch intent exists and startActivity did not throw. A missing package
    // yields null and so false.
    val launched = try {
        context.packageManager.getLaunchIntentForPackage("com.whatsapp")?.apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }?.also {
            context.startActivity(it)
        } != null
    } catch (_: Exception) {
        false
    }
    if (launched) {
        @Suppress("UNUSED_VARIABLE")
        val enabled = OtherAppInteractive().enabled
        if (OtherAppInteractive().expectedKey() == OtherAppUtil.keyOf(MyApp.context)) {
            whatsAppGuidePending = true
            // the guide may only appear within five seconds after launching
            val hideGuideLater: suspend d0.() -> Unit = {
                delayMillis(5000L)
                whatsAppGuidePending = false
            }
            n_2.a(d1.e, null, null, hideGuideLater, 3, null)
        }
        (TouchBallHolder.current() as? TouchBallListener)?.onExternalAppLaunched()
    }
}

fun createOverlayLayoutParams(x: Int, y: Int, w: Int, h: Int) = WindowManager.LayoutParams().apply {
    this.x = x
    this.y = y
    width = w
    height = h
    // TYPE_APPLICATION_OVERLAY is required for overlays from Android O. Earlier versions use
    // TYPE_SYSTEM_ALERT.
    type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
    } else {
        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
    }
    flags =
        flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    }
    format = PixelFormat.RGBA_8888
    // NOT_FOCUSABLE leaves key input with the app underneath. NOT_TOUCH_MODAL passes touches
    // outside the window through, and WATCH_OUTSIDE_TOUCH still reports them as ACTION_OUTSIDE.
    flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED or
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
}

fun formatDate(beginTime: Long): String {
    return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(beginTime))
}

// rate
fun showRateDialogIfNeeded() {
    Log.d("general", "time")
    val showTime = System.currentTimeMillis()
    val lastTime: Long = n_2.a("last_rate_time", 0L)
    // 24 * 60 * 60_000 = 86_400_000 ms, one day. Inside that window the call returns early and
    // translate_count is not advanced either.
    if (showTime - lastTime <= 24 * 60 * 60_000) {
        return
    }
    // The dialog needs translate_count to be exactly 4. Showing it leaves the count at 4, so the
    // day check above is what spaces out later prompts.
    if (n_2.a("translate_count", 0, 2) == 4 && n_2.a("rate_need_show", true)) {
        n_2.b("last_rate_time", showTime)
        val ratingDialog = RateDialog().apply {
            this.positiveAction = RateActions.positiveAction
            negativeAction = RateActions.negativeAction
        }
        ratingDialog.show()
    } else {
        val count = n_2.a("translate_count", 0, 2)
        // The count stops at 5. If rate_need_show is false, a count of 5 never equals 4 again
        // until incrementRateDenyCount resets it.
        if (count <= 4) {
            n_2.b("translate_count", count + 1)
        }
    }
}

fun incrementRateDenyCount() {
    val count = n_2.a("rate_deny_count", 0, 2)
    n_2.b("rate_deny_count", count + 1)
    // Resetting translate_count means four more calls to showRateDialogIfNeeded are needed before
    // the dialog can return.
    n_2.b("translate_count", 0)
    // Uses the count read before incrementing, so rate_need_show is turned off on the third denial
    // (old values 0, 1, 2).
    if (count >= 2) {
        n_2.b("rate_need_show", false)
    }
}

fun createNamedThreadFactory(name: String): ThreadFactory {
    return o(name, AtomicLong(1L))
}

fun registerShutdownHook(threadName: String, executorService: ExecutorService) {
    val hook = p(threadName, executorService, 2L, TimeUnit.SECONDS)
    val hookThread = Thread(hook, "Crashlytics Shutdown Hook for $threadName")
    Runtime.getRuntime().addShutdownHook(hookThread)
}

/**
 * Kotlin % keeps the dividend's sign: -3 % 5 = -2, which becomes 3. A zero modulus throws
 * ArithmeticException.
 */
fun positiveModulo(value: Int, modulus: Int): Int {
    val remainder = value % modulus
    return if (remainder < 0) remainder + modulus else remainder
}

/**
 * Example: first 1, second 4, modulus 5 gives 1 - 4 = -3, normalized to 2.
 */
fun differenceModulo(first: Int, second: Int, modulus: Int): Int =
    positiveModulo(positiveModulo(first, modulus) - positiveModulo(second, modulus), modulus)

fun requestPath(url: u_2): String {
    val path = url.b()
    val query = url.d()
    return if (query != null) "$path?$query" else path
}

/**
 * Reads until read() returns -1, in 8192-char chunks. The reader is not closed here.
 */
fun Reader.readAllText(): String {
    val buffer = StringWriter()
    val chars = CharArray(8192)
    var read = read(chars)
    while (read >= 0) {
        buffer.write(chars, 0, read)
        read = read(chars)
    }
    return buffer.toString()
}

/**
 * When a cause exists, a failing close() is attached to it as suppressed so the original failure
 * propagates. Without a cause, close() exceptions propagate directly.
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
    v.t.b.a.a(this, exception)
}

fun createFailure(exception: Throwable): Result<Nothing> = Result.failure(exception)

fun Result<*>.throwOnFailure() {
    val exception = exceptionOrNull()
    if (exception != null) {
        throw exception
    }
}

fun <T> Result<T>.toState(): Any? {
    val exception = exceptionOrNull()
    return if (exception != null) r.a.s_2(exception, false) else getOrNull()
}

@Suppress("UNCHECKED_CAST")
fun <T> recoverResult(state: Any?, uCont: Continuation<T>): Result<T> =
    if (state is r.a.s_2) Result.failure(t_2.a(state.a, uCont)) else Result.success(state as T)

fun Continuation<*>.toDebugString(): String =
    if (this is n0) {
        toString()
    } else {
        // toString() may throw, so the class name is the fallback.
        runCatching { "$this@${identityHexString(this)}" }
            .getOrElse { "${this::class.java.name}@${identityHexString(this)}" }
    }

fun <T> probeCoroutineCreated(completion: Continuation<T>): Continuation<T> = completion

@Suppress("UNCHECKED_CAST")
fun <T> Continuation<T>.interceptedContinuation(): Continuation<T> =
    ((this as? v.s.k.a.c)?.intercepted() ?: this) as Continuation<T>

@Suppress("UNCHECKED_CAST")
fun <R, T> (suspend (R) -> T).createUninterceptedCoroutine(
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> {
    // Suspend lambdas of this type create their coroutine directly; other function types are
    // wrapped with the completion's context.
    if (this is v.s.k.a.a) {
        return (this as v.s.k.a.a).create(receiver, completion) as Continuation<Unit>
    }
    val context = completion.context
    return if (context === EmptyCoroutineContext) {
        v.s.j.b(completion, completion, this, receiver) as Continuation<Unit>
    } else {
        v.s.j.c(completion, context, completion, context, this, receiver) as Continuation<Unit>
    }
}

/**
 * Failures while creating or dispatching are delivered to completion instead of thrown to the
 * caller.
 */
fun <R, T> (suspend (R) -> T).startCoroutineCancellable(receiver: R, completion: Continuation<T>) {
    try {
        val continuation = createUninterceptedCoroutine(receiver, completion).interceptedContinuation()
        o0.a(continuation, Result.success(Unit))
    } catch (exception: Throwable) {
        completion.resumeWith(Result.failure(exception))
    }
}

fun Continuation<Unit>.startCancellableWithFatalCompletion(fatalCompletion: Continuation<*>) {
    try {
        val continuation = interceptedContinuation()
        o0.a(continuation, Result.success(Unit))
    } catch (exception: Throwable) {
        fatalCompletion.resumeWith(Result.failure(exception))
    }
}

fun <T, R> r.a.a.s_2<in T>.startUndispatchedOrReturn(receiver: R, block: suspend (R) -> T): Any? {
    k()
    val result: Any? = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (exception: Throwable) {
        r.a.s_2(exception, false)
    }
    // COROUTINE_SUSPENDED is returned either when the block suspended or when the completed result
    // maps to q1.b.
    if (result === COROUTINE_SUSPENDED) {
        return COROUTINE_SUSPENDED
    }
    val state = e(result)
    if (state === q1.b) {
        return COROUTINE_SUSPENDED
    }
    // A failed state is rethrown after passing through t_2.a with this continuation's h_3.
    if (state is r.a.s_2) {
        throw t_2.a(state.a, h_3)
    }
    return q1.b(state)
}

// resume modes: 0 resumes directly, 1 resumes cancellably, 2 resumes undispatched in the thread context
fun <T> q0<T>.resume(delegate: Continuation<T>, resumeMode: Int) {
    val state = b()
    val exception = (state as? r.a.s_2)?.a?.let { t_2.a(it, delegate) }
    @Suppress("UNCHECKED_CAST")
    val result: Result<T> = if (exception != null) Result.failure(exception) else Result.success(state as T)
    when (resumeMode) {
        0 -> delegate.resumeWith(result)
        1 -> o0.a(delegate, result)
        2 -> {
            val dispatched = delegate as n0<T>
            val context = dispatched.context
            val countOrElement = r.a.a.b.b(context, dispatched.j)
            try {
                dispatched.l.resumeWith(result)
            } finally {
                r.a.a.b.a(context, countOrElement)
            }
        }
        else -> error("Invalid mode $resumeMode")
    }
}

suspend fun delayMillis(timeMillis: Long) {
    // Zero or negative delays return at once without suspending.
    if (timeMillis <= 0L) {
        return
    }
    return suspendCoroutineUninterceptedOrReturn { uCont ->
        val cancellable = r.a.j<Unit>(uCont.interceptedContinuation(), 1)
        val delay = cancellable.h_3.get(ContinuationInterceptor) as? m0
        (delay ?: j0.a).a(timeMillis, cancellable)
        cancellable.e()
    }
}

/**
 * Returning the same instance avoids adding an exception as suppressed to itself, which
 * Throwable.addSuppressed rejects with IllegalArgumentException.
 */
fun handlerException(originalException: Throwable, thrownException: Throwable): Throwable {
    if (originalException === thrownException) {
        return originalException
    }
    return RuntimeException("Exception while trying to handle coroutine exception", thrownException).apply {
        addSuppressedException(originalException)
    }
}

fun handleCoroutineException(context: CoroutineContext, exception: Throwable) {
    try {
        val handler = context.get(CoroutineExceptionHandler.c)
        if (handler != null) {
            handler.handleException(context, exception)
            return
        }
    } catch (handlerError: Throwable) {
        // If the handler itself throws, both exceptions go to a0_2.a, with the original attached
        // as suppressed.
        a0_2.a(context, handlerException(exception, handlerError))
        return
    }
    a0_2.a(context, exception)
}

/**
 * An empty other returns context unchanged without folding.
 */
fun plusContext(context: CoroutineContext, other: CoroutineContext): CoroutineContext =
    if (other !== EmptyCoroutineContext) other.fold(context, v.s.g.e_3) else context

fun createSupervisorJob(parent: k1? = null): r_2 = c2(parent)

fun createJob(parent: k1? = null): r_2 = n1(parent)

fun createSupervisorScope(): d0 = r.a.a.g(createSupervisorJob().plus(s0.b()))

fun Executor.toCoroutineDispatcher(): z_2 = (this as? r0)?.e ?: c1(this)

fun CoroutineContext.checkCompletion() {
    val job = get(k1.d)
    if (job != null && !job.l()) {
        throw (job as p1).b()
    }
}

fun cancelJob(job: k1, cause: CancellationException? = null) {
    (job as p1).a(cause)
}

fun d0.cancelScope(cause: CancellationException? = null) {
    // A scope without a job raises IllegalStateException. cancelContext below silently does
    // nothing in that case.
    val job = coroutineContext.get(k1.d)
        ?: error("Scope cannot be cancelled because it does not have a job: $this")
    (job as p1).a(cause)
}

fun CoroutineContext.cancelContext(cause: CancellationException? = null) {
    val job = get(k1.d)
    if (job != null) {
        (job as p1).a(cause)
    }
}

fun invokeOnJobCompletion(
    job: k1,
    onCancelling: Boolean = false,
    invokeImmediately: Boolean = true,
    handler: (Throwable?) -> Unit
): t0 = (job as p1).a(onCancelling, invokeImmediately, handler)

fun r.a.i<*>.disposeOnCancellation(handle: t0) {
    (this as r.a.j<*>).a(u0(handle))
}

// searches the visible fragments from the top and descends into their child managers
fun getActiveFragment(fragmentManager: t.l.d.n_2, parent: w.a.a.c?): w.a.a.c? {
    val fragments = t.l.d.i0.a(fragmentManager) ?: return parent
    // Scans from the last fragment in the list and descends into the first match's child manager,
    // so the deepest match wins. With none, parent is returned.
    for (index in fragments.size - 1 downTo 0) {
        val fragment = fragments[index]
        if (fragment is w.a.a.c && fragment.c0() && !fragment.W() && fragment.P()) {
            return getActiveFragment(fragment.t(), fragment)
        }
    }
    return parent
}

fun findBackStackFragment(fragmentManager: t.l.d.n_2): w.a.a.c? {
    // Walks from the top of the back stack down and returns the first entry whose fragment is a
    // w.a.a.c.
    for (index in fragmentManager.backStackEntryCount - 1 downTo 0) {
        val entry = fragmentManager.getBackStackEntryAt(index) as t.l.d.a
        val fragment = fragmentManager.findFragmentByTag(entry.h)
        if (fragment is w.a.a.c) {
            return fragment
        }
    }
    return null
}

// object types keep the constant pool index above the low byte, tagged with 7
fun objectType(index: Int): Int = (index and 0xffff) shl 8 or 7

/**
 * Example: constant pool index 5 gives (5 shl 8) or 7 = 0x507. Indexes above 0xffff are masked.
 */
fun classType(name: String, constPool: z.b.a.d): Int = objectType(constPool.a(name))

fun typeOfDescriptor(descriptor: String, constPool: z.b.a.d): Int {
    // One-character descriptors are primitives. Byte, char, short and boolean share tag 1 with
    // int. Any other single character, such as 'V', throws.
    if (descriptor.length == 1) {
        return when (descriptor[0]) {
            'F' -> 2
            'S', 'Z', 'I', 'B', 'C' -> 1
            'J' -> 4
            'D' -> 3
            else -> throw IllegalArgumentException("bad type")
        }
    }
    // Longer descriptors are stored in the constant pool and tagged as object types.
    return objectType(constPool.a(descriptor))
}

fun typeName(type: Int, constPool: z.b.a.d): String {
    // The tag lives in the low byte. For tag 7 the higher bits carry the constant pool index.
    return when (type and 0xff) {
        0 -> "top"
        1 -> "int"
        2 -> "float"
        3 -> "double"
        4 -> "long"
        5 -> "null"
        6 -> "uninitialized_this"
        7 -> className(type, constPool)
        8 -> "uninitialized"
        else -> throw IllegalArgumentException("bad type")
    }
}

fun className(type: Int, constPool: z.b.a.d): String {
    if ((type and 0xff) != 7) {
        throw IllegalArgumentException("expecting object type")
    }
    // ushr 8 undoes objectType's shift to recover the index.
    return constPool.b(type ushr 8) as String
}

fun loadClass(name: String): Class<*> {
    try {
        // Class names with '/' separators are converted to the dotted form Class.forName expects.
        return Class.forName(name.replace('/', '.'))
    } catch (e: ClassNotFoundException) {
        throw RuntimeException(e)
    }
}
