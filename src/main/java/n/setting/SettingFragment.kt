/*
 * Runs the settings screen: it inflates the layout, routes every row's tap through one click
 * handler, and shows login, VIP and free-trial state. The activity is captured in onAttach, and
 * the activity-scoped MainViewModel is fetched in onCreateView, so both must be set before any
 * click or render. onViewCreated draws the first state by calling setUserInfo, which in turn calls
 * updateTrailCount. The fragment stays registered with EventBus from onCreate to onDestroy, so a
 * LoginEvent or TrailCountEvent repaints the same views on the main thread. The model's
 * mSettingShowTip LiveData drives the update badge through VisibilityObserver.
 */
package n.setting

import RateActions
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.garvavan.text.translate.R
import com.garvavan.text.translate.login.LoginActivity
import com.garvavan.text.translate.ui.activity.FeedbackActivity
import com.garvavan.text.translate.ui.activity.FunctionSettingActivity
import com.garvavan.text.translate.ui.activity.TutorialActivity
import com.garvavan.text.translate.ui.vip.VipActivity
import app.text.translator.core.viewmodel.MainViewModel
import app.util.AppInfo
import app.util.getStringFormatted
import app.util.formatDate
import app.util.feature.FeatureFlags
import app.user.getUserData
import app.util.setMessengerPackage
import app.util.shareTextChooser
import app.util.showShortToast
import app.util.showToast
import ui.dialog.ConfirmDialog
import ui.dialog.FreeMaxDialog
import ui.dialog.RateDialog
import app.text.translate.core.event.LoginEvent
import app.text.translate.core.event.TrailCountEvent
import app.log.Logger
import app.analytics.AnalyticsEvent
import app.analytics.track
import app.config.ConfigUtils
import app.config.ConfigManager as ConfigCenter
import app.analytics.Analytics
import app.support.core.tools.prefs.PreferenceUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingFragment : Fragment(), View.OnClickListener {
    /**
     * Assigned in onAttach by casting the context, so a host that is not an AppCompatActivity
     * fails there with ClassCastException.
     */
    lateinit var mActivity: AppCompatActivity
    /**
     * Taken from the activity's ViewModelProvider, so it is the same instance other screens of
     * that activity see; it is assigned only in onCreateView, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mActivityModel: MainViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as AppCompatActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The check avoids a second register call, which EventBus rejects with an exception, for
        // example when onCreate runs again on the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    fun logEvent(event: String) {
        Analytics.logEvent(event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Mirrors onCreate, so the subscription covers the fragment's whole life rather than just
        // its view's life.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * All clickable rows share this listener and are told apart by view id; a null view matches no
     * branch and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.itemTutorial -> {
                TutorialActivity.start(mActivity, 1)
                logEvent("user_guide_menu")
            }
            R.id.itemPraise -> {
                // If the fragment is detached, context is null and no dialog appears, but the
                // rating event below is still logged.
                context?.let {
                    RateDialog(it).apply {
                        positiveAction = RateActions.positiveAction
                        negativeAction = RateActions.negativeAction
                    }.show()
                }
                logEvent("rating_menu")
            }
            R.id.itemLike -> {
                val viewContext = v!!.context
                try {
                    val intent = Intent()
                    intent.setAction(Intent.ACTION_VIEW)
                    intent.setData(Uri.parse("fb://page/000000000000000"))
                    // The app-scheme page link is launched only when setMessengerPackage returns
                    // true; otherwise the same intent is pointed at a web page instead.
                    if (setMessengerPackage(intent)) {
                        viewContext.startActivity(intent)
                    } else {
                        intent.setAction(Intent.ACTION_VIEW)
                        intent.setData(Uri.parse("https://www.facebook.com/example.page"))
                        viewContext.startActivity(intent)
                    }
                } catch (exception: ActivityNotFoundException) {
                }
                // A missing handler throws ActivityNotFoundException, which the empty catch
                // swallows, so the tap then only logs this event.
                logEvent("fb_menu")
            }
            R.id.itemShare -> {
                val viewContext = v!!.context
                // The share text is the formatted share_detail string with the app's version name,
                // followed directly by a store URL that carries a referrer parameter.
                val share = getStringFormatted(R.string.share_detail, AppInfo.getVersionName()) + "https://play.google.com/store/apps/details?id=com.example.app&referrer=utm_source%3DAPPShare"
                val sharing = getString(R.string.str_share)
                viewContext.shareTextChooser(share, sharing)
                logEvent("share_menu")
            }
            R.id.itemUpdate -> {
                // A LiveData value that has never been set counts as no update available.
                val hasNew = mActivityModel.mSettingShowTip.value ?: false
                if (hasNew) {
                    val viewContext = v!!.context
                    viewContext.showToast()
                } else {
                    mActivity.showShortToast(R.string.already_newest)
                }
            }
            R.id.itemFeedback ->{
                val intent = Intent(mActivity, FeedbackActivity::class.java)
                startActivity(intent)
                logEvent("feedback_menu")
            }
            R.id.itemSetting -> {
                startActivity(Intent(mActivity, FunctionSettingActivity::class.java))
                logEvent("setting_menu")
            }
            // Avatar, name and logout icon act the same: with no stored user they open login, and
            // with a user they ask before logging out.
            R.id.ivLogout, R.id.ivAvatar, R.id.tvName -> {
                val userData = getUserData()
                if (userData == null) {
                    Analytics.logEvent("login_click")
                    LoginActivity.start(mActivity, 0)
                } else {
                    AnalyticsEvent("logout_dialog")
                        .track()
                    val dialog = ConfirmDialog(mActivity)
                    dialog.setDescText(R.string.logout_noti)
                    dialog.setCancelText(R.string.str_no)
                    dialog.setSureText(R.string.str_yes)
                    // Logout runs only from the confirm button's listener; the dialog's other
                    // button has no listener set here.
                    dialog.sureListener = View.OnClickListener {
                        Analytics.logEvent("logout_confirm")
                        mActivityModel.logout()
                    }
                    dialog.show()
                }
            }
            R.id.vip_bg ->{
                val intent = Intent(mActivity,  VipActivity::class.java)
                startActivity(intent)
                AnalyticsEvent("vip_from_set")
                    .track()
                Analytics.track("vip_pay_way", "vip_default_suc")
            }
            R.id.clFreeTrail ->{
                logEvent("vip_dialog_1_show_acti")
                // The dialog gets the tapped view's context and a fixed message resource.
                FreeMaxDialog(v!!.context, R.string.trail_click_dilaog).show()
            }
        }
    }

    /**
     * EventBus calls this on the main thread; onViewCreated also calls it with null, and the
     * event's contents are never read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setUserInfo(loginEvent: LoginEvent?) {
        Logger.log("SettingFragment", "login suc")
        if (getUserData() == null) {
            requireView().findViewById<TextView>(R.id.tvName).setText(R.string.login_register)
            requireView().findViewById<ImageView>(R.id.ivAvatar).setImageResource(R.mipmap.ic_default_avatar)
            requireView().findViewById<ConstraintLayout>(R.id.clFreeTrail).visibility = View.VISIBLE
        } else {
            getUserData()?.let {
                requireView().findViewById<TextView>(R.id.tvName).text = it.userInfo.nickname
                requireView().findViewById<ImageView>(R.id.ivAvatar).apply {
                    setImageResource(R.mipmap.ic_default_avatar)
                    // The default image is set first, so an empty avatar URL, or a previous user's
                    // picture, never stays on screen.
                    if (!it.userInfo.avatar_url.isNullOrEmpty()) setImageURI(Uri.parse(it.userInfo.avatar_url))
                }
                // The free-trial panel is hidden only for VIP users and shown otherwise.
                if (it.userInfo.isVip) {
                    requireView().findViewById<ConstraintLayout>(R.id.clFreeTrail).visibility = View.GONE
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.clFreeTrail).visibility = View.VISIBLE
                }
            }
        }
        // Called directly with null so that a login change also repaints the remaining-trial
        // counts.
        updateTrailCount(null)

        val userData = getUserData()
        // vip_expire is read as a code: 0 gets the same texts as a non-VIP user, -1 means lifetime
        // VIP, and any other value is a timestamp.
        if (userData != null && userData.userInfo != null && userData.userInfo.isVip) {
            when (userData.userInfo.vip_expire) {
                0L -> {
                    requireView().findViewById<TextView>(R.id.tv_vip_expire).setText(R.string.three_day_trial)
                    requireView().findViewById<TextView>(R.id.tv_try).setText(R.string.try_now)
                    requireView().findViewById<TextView>(R.id.vip).setText(R.string.become_vip)
                }
                -1L -> {
                    requireView().findViewById<TextView>(R.id.tv_vip_expire).setText(R.string.lifet_time_vip)
                    requireView().findViewById<TextView>(R.id.tv_try).setText(R.string.str_view)
                    requireView().findViewById<TextView>(R.id.vip).setText(R.string.garvavan_vip)
                }
                else -> {
                    // The stored value is multiplied by 1000 before formatDate, for example 2
                    // becomes 2000, which treats it as seconds being turned into milliseconds.
                    requireView().findViewById<TextView>(R.id.tv_vip_expire).text = getString(R.string.vip_expire_day, formatDate(userData.userInfo.vip_expire*1000))
                    requireView().findViewById<TextView>(R.id.tv_try).setText(R.string.str_view)
                    requireView().findViewById<TextView>(R.id.vip).setText(R.string.garvavan_vip)
                }
            }
        } else {
            // Users who are not logged in or not VIP get the trial and become-VIP texts.
            requireView().findViewById<TextView>(R.id.tv_vip_expire).setText(R.string.three_day_trial)
            requireView().findViewById<TextView>(R.id.tv_try).setText(R.string.try_now)
            requireView().findViewById<TextView>(R.id.vip).setText(R.string.become_vip)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateTrailCount(countEvent: TrailCountEvent?) {
        ConfigUtils.checkState(ConfigCenter.isInitialized(), "please call init method first")
        val remoteConfig = ConfigCenter.getRemoteConfig("base", "subscription")
        val useCount = PreferenceUtil.getInt("translate_use_count", 0)

        // An empty remote config falls back to 50, and a config without the key also defaults to
        // 50; for example, 50 with 12 uses gives 38.
        val trailCount = (if (remoteConfig.getAll().isNullOrEmpty()) {
            50
        } else {
            remoteConfig.getInt("trailCount", 50)
        }) - useCount
        // Negative results are shown as 0, so 50 allowed with 60 uses reads 0 and not -10.
        requireView().findViewById<TextView>(R.id.tvRemaining).text = if (trailCount > 0) trailCount.toString() else 0.toString()
        // The total is read again for the second label; debug builds render it as "50/" and
        // release builds as "/50", so the two labels read in opposite orders.
        requireView().findViewById<TextView>(R.id.tvAll).text = if (FeatureFlags.isDebug()) {
            ConfigUtils.checkState(ConfigCenter.isInitialized(), "please call init method first")
            val totalConfig = ConfigCenter.getRemoteConfig("base", "subscription")
            "${if (totalConfig.getAll().isNullOrEmpty()) 50 else totalConfig.getInt("trailCount", 50)}/"
        } else {
            ConfigUtils.checkState(ConfigCenter.isInitialized(), "please call init method first")
            val totalConfig = ConfigCenter.getRemoteConfig("base", "subscription")
            "/${if (totalConfig.getAll().isNullOrEmpty()) 50 else totalConfig.getInt("trailCount", 50)}"
        }
    }

    /**
     * The LiveData value is cast to Boolean, so only Boolean sources fit; false uses INVISIBLE,
     * which keeps the badge's layout space.
     */
    class VisibilityObserver<T>(val view: View) : Observer<T> {
        override fun onChanged(visible: T) {
            view.visibility = if (visible as Boolean) View.VISIBLE else View.INVISIBLE
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_setting, container, false)
        view.findViewById<ImageView>(R.id.vip_bg).setOnClickListener(this)
        view.findViewById<TextView>(R.id.itemTutorial).setOnClickListener(this)
        view.findViewById<TextView>(R.id.itemPraise).setOnClickListener(this)
        view.findViewById<TextView>(R.id.itemLike).setOnClickListener(this)
        view.findViewById<TextView>(R.id.itemShare).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.itemUpdate).setOnClickListener(this)
        view.findViewById<TextView>(R.id.itemFeedback).setOnClickListener(this)
        view.findViewById<TextView>(R.id.itemSetting).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.ivAvatar).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvName).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.ivLogout).setOnClickListener(this)
        view.findViewById<ConstraintLayout>(R.id.clFreeTrail).setOnClickListener(this)

        // The model is fetched here rather than in onAttach, so clicks and the observer below
        // depend on onCreateView having run.
        mActivityModel = ViewModelProvider(mActivity).get(MainViewModel::class.java)
        // Bound to viewLifecycleOwner, so the observer is dropped when the view is destroyed and
        // added again with each new view.
        mActivityModel.mSettingShowTip.observe(viewLifecycleOwner, VisibilityObserver(view.findViewById(R.id.updateRed)))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Events arrive only when state changes, so the first render is done here by calling the
        // subscriber directly, once the view exists for requireView.
        setUserInfo(null)
    }

}
