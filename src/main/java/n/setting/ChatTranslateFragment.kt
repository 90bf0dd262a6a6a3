/*
 * Runs a chat-style translation screen: typed text, held-to-talk speech and picked documents go to
 * ChatTranslateViewModel, whose LiveData streams (chat items, translating state, toasts,
 * navigation, scroll requests) are observed in initView and drawn through ChatAdapter into the
 * RecyclerView. Input-bar clicks and the ids of the menus and dialogs built with this fragment
 * reach onClick, while bubble buttons reach the adapter's ItemClickListener; both dispatch on view
 * ids. Other activities report back through onActivityResult, keyed by the request codes this
 * fragment hands out. initListener reads mAdapter and initView reads mViewModel, so initViewModel
 * and initView must both have run before initListener. EventBus, LanguageChangeNotifier and the
 * network listener are hooked up during setup and released in onDestroy.
 */
package n.setting

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.speech.RecognizerIntent
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.analytics.Analytics
import app.config.ConfigUtils
import app.config.ConfigManager
import app.util.formatFileSize
import app.user.getUserData
import app.util.prepareInterstitialAd
import app.util.shareTextChooser
import app.util.showShortToast
import app.analytics.AnalyticsEvent
import app.text.translator.core.base.BaseFragment
import app.log.Logger
import app.text.translator.core.entity.ChatItem
import app.text.translate.core.event.FavStatusEvent
import app.text.translate.core.event.LoginEvent
import app.text.translator.core.feature.voice.speech.SpeechPlayer
import app.text.translator.core.feature.voice.speech.SpeechRecognizerHelper
import app.text.translator.core.file.FileTransInfo
import app.text.translator.core.ui.adapter.ChatAdapter
import app.text.translator.core.ui.adapter.ChatItemDecoration
import ui.dialog.ConfirmDialog
import ui.dialog.SourceDialog
import ui.dialog.VoiceDialog
import app.text.translator.core.ui.helper.keyboard.KeyboardObserver
import app.text.translator.core.ui.popup.DeleteDialog
import app.text.translator.core.ui.popup.ItemMenu
import app.text.translator.core.ui.popup.OptionMenu
import app.translator.core.common.event.LanguageChangeNotifier
import app.util.AppInfo
import app.util.ClipboardUtil
import app.util.LanguageConfig
import app.util.LanguageSwitchParser
import app.text.translator.core.util.PermissionChecker
import app.util.SpeechHelper
import app.util.buildTranslateUrl
import app.util.dpToPixels
import app.util.getResourceColor
import app.util.getColorRes
import app.util.hideSoftKeyboard
import app.text.translator.core.viewmodel.ChatTranslateViewModel
import app.text.translator.core.viewmodel.MainViewModel
import app.support.core.tools.prefs.PreferenceUtil
import com.garvavan.text.translate.MyApp
import com.garvavan.text.translate.R
import com.garvavan.text.translate.floatball.NetworkChangeReceiver
import com.garvavan.text.translate.model.Document
import com.garvavan.text.translate.ui.activity.DestinyResultActivity
import com.garvavan.text.translate.ui.activity.FavActivity
import com.garvavan.text.translate.ui.activity.FileChooserActivity
import com.garvavan.text.translate.ui.activity.FileTransActivity
import com.garvavan.text.translate.ui.activity.LanguageListActivity
import com.garvavan.text.translate.ui.activity.MainActivity
import com.garvavan.text.translate.ui.activity.TranslateSettingActivity
import com.garvavan.text.translate.ui.widget.CustomLinearLayoutManager
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.EventObserver
import unnamed.NavObserver
import unnamed.StateObserver
import java.util.Locale

class ChatTranslateFragment : BaseFragment(), View.OnClickListener {
    /**
     * Assigned in initView; initListener, the layout listener and the click handlers all read it,
     * so any of them running before initView would hit an uninitialized lateinit.
     */
    lateinit var mAdapter: ChatAdapter
    /**
     * Scoped to this fragment, so chat history and translation state live as long as the fragment
     * does.
     */
    lateinit var mViewModel: ChatTranslateViewModel
    /**
     * Scoped to the hosting activity, so voice mode and voice events are shared with the activity
     * and other screens in it.
     */
    lateinit var mActivityModel: MainViewModel

    /**
     * Built on first show; the menu gets this fragment, and its item ids (wordFavo, clear,
     * dictSetting) are handled in onClick.
     */
    private val optionMenu by lazy { OptionMenu(R.layout.chat_trans_option_menu, this) }
    private val itemMenu by lazy { ItemMenu(this) }
    private val deleteDialog by lazy { DeleteDialog(this) }
    /**
     * May be null, so every use goes through a safe call and a missing receiver simply means no
     * live network updates.
     */
    private val networkReceiver: NetworkChangeReceiver? by lazy {
        NetworkChangeReceiver.create()
    }
    /**
     * Set by handleDocumentIntent when a document passes the size check; read when the file
     * translation page returns with request code 1, and if still null that result is ignored.
     */
    private var fileInfo: FileTransInfo? = null
    // a language picked outside this tab (LanguageListActivity) shows in its language bar
    private val languageListener: () -> Unit = { mViewModel.postLanguages() }
    /**
     * Created once and reused by showEnableAudioDialog.
     */
    private var permissionDialog: ConfirmDialog? = null
    /**
     * Only one player is kept; speak replaces it on each new item and onPause stops it.
     */
    private var speechPlayer: SpeechPlayer? = null
    /**
     * Language used for speech recognition and for translating its result; startRecording
     * overwrites it before each recording.
     */
    private var currentLang = LanguageConfig.defaultLang()
    /**
     * When false, sendText refuses to translate and updateSendButton shows the disabled icon even
     * with text entered.
     */
    var networkOk = true
    /**
     * Gates layoutListener; while true every global layout jumps the list to its last item.
     */
    var autoScroll = true

    // keeps the newest message in sight while auto scrolling is on
    val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        // The view lookup guards against a layout pass arriving after the fragment's view is gone.
        if (autoScroll && view?.findViewById<RecyclerView>(R.id.recyclerView) != null) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(mAdapter.itemCount - 1)
        }
    }

    companion object {
        fun newInstance() = ChatTranslateFragment()
    }

    /**
     * Click action for the audio permission dialog: action 0 asks for the permission again, action
     * 1 opens this app's system settings page; any other value throws.
     */
    class PermissionClickListener constructor(private val action: Int, private val fragment: ChatTranslateFragment) :
        View.OnClickListener {
        override fun onClick(view: View) {
            when (action) {
                0 -> fragment.requestRecordPermission()
                1 -> {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    // A "package" scheme URI naming this app is what the application details
                    // settings screen needs to open the right page.
                    val uri: Uri = Uri.fromParts("package", AppInfo.packageName(), null)
                    intent.data = uri
                    fragment.startActivity(intent)
                }
                else -> throw NullPointerException()
            }
        }

    }

    /**
     * Besides creating both view models and loading stored history, this marks the first-chat flag
     * as seen on every setup.
     */
    override fun initViewModel() {
        mViewModel = ViewModelProvider(this).get(ChatTranslateViewModel::class.java)
        mActivityModel = ViewModelProvider(activity!!).get(MainViewModel::class.java)
        mViewModel.loadHistory()
        PreferenceUtil.putBoolean("is_first_ai_chat", false)
        // The check keeps a second setup of the same instance from registering twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        LanguageChangeNotifier.listeners.add(languageListener)
        // The flag is true while the soft keyboard is shown; the activity's bottom bar is hidden
        // then so it does not ride above the keyboard. The cast assumes the host is MainActivity.
        KeyboardObserver.observe(requireActivity()) {
            (activity as MainActivity).findViewById<ConstraintLayout>(R.id.bottom_cl).visibility =
                if (it) View.GONE else View.VISIBLE
        }
    }

    override fun initListener() {
        requireView().findViewById<ImageView>(R.id.ivSend).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivMore).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.source).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.target).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivSwitch).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvNetCheck).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_trans_file).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivKeyboard).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivVoiceSwitch).setOnClickListener(this)
        requireView().findViewById<View>(R.id.voiceInFromSource).setOnClickListener(this)
        requireView().findViewById<View>(R.id.voiceInFromTarget).setOnClickListener(this)
        // Network changes are reported to NetworkStateListener; onDestroy clears it again.
        networkReceiver?.setListener(NetworkStateListener(this))
        // Reading a bubble aloud re-translates its original text and passes the item itself,
        // unlike sendText which passes null.
        mAdapter.speakListener = { mViewModel.translateText(it.data.originalText, it) }
        requireView().findViewById<EditText>(R.id.edit).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // Re-evaluates the send icon after every edit, so clearing the field disables it right
            // away.
            override fun afterTextChanged(s: Editable) {
                updateSendButton()
            }
        })
        // Handles taps on the buttons inside a chat bubble; mAdapter.currentItem() is taken as the
        // bubble that was tapped.
        mAdapter.itemClickListener = object : ChatAdapter.ItemClickListener {
            override fun onItemClick(view: View) {
                when (view.id) {
                    R.id.cl_word_item -> {//文案气泡点击事件，触发删除弹窗
                        deleteDialog.show(view)
                    }
                    R.id.ivCopy -> {//复制图标
                        mAdapter.currentItem()?.data?.translatedText?.let { ClipboardUtil.copy(it) }
                        showShortToast(requireActivity(), R.string.copy_success)
                        AnalyticsEvent("chat_item_copy_result").report()
                    }
                    R.id.ivRead -> {
                        mAdapter.currentItem()?.run {
                            speak(this,Locale(this.data.langCode))
                        }
                        Analytics.track("chat_item_speech_click")
                    }
                    // Both icons toggle the favorite flag; only the analytics tag differs.
                    R.id.ivFavorite,
                    R.id.ivCollect -> {//收藏图标
                        toggleFavorite(if (R.id.ivFavorite == view.id) "dict_collect" else "chat_item_collect_click")
                    }
                    R.id.ivMoreOption -> {//更多
                        itemMenu.show(view)
                        AnalyticsEvent("chat_item_more_click").report()
                    }
                    // Opens the result page for the tapped bubble with its translated text,
                    // original text and destiny data; a missing item ends the handler.
                    R.id.clDestiny-> {
                        val item = mAdapter.currentItem()
                        item?:return
                        DestinyResultActivity.start(requireActivity(),item.data.translatedText!!,item.data.originalText,true,item.data.destiny)
                    }
                }
            }
        }
        //软键盘发送按钮
        requireView().findViewById<EditText>(R.id.edit).setOnEditorActionListener { v, actionId, event ->
            if (event != null) {
                // Only a hardware-style Enter key event sends; returning false lets the EditText
                // keep its default action handling.
                val keyCode = event.keyCode
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    sendText()
                }
            }
            false
        }
    }

    /**
     * Shared handler for the input bar, the option menu, the long-press item menu and the delete
     * dialog; ids from closed popups are dismissed after their action.
     */
    override fun onClick(view: View?) {
        if (view == null) return
        when (view.id) {
            R.id.ivSend -> {//发送按钮
                if (!PermissionChecker.checkAudio(true)) return
                sendText()
                AnalyticsEvent("chat_ai_trans").report()
            }
            // Anchored to the ivMore icon itself.
            R.id.ivMore -> optionMenu.show(requireView().findViewById(R.id.ivMore)) //更多菜单

            R.id.wordFavo -> {//收藏
                AnalyticsEvent("chat_ai_fav").report()
                startActivity(Intent(requireActivity(), FavActivity::class.java))
                optionMenu.popup.dismiss()
            }
            R.id.clear -> {//清空
                //show confirm dialog
                val dialog = ConfirmDialog(requireActivity())
                dialog.sureColor = getColorRes(R.color.color_red_ff)
                dialog.setSureText(R.string.str_clear)
                dialog.setCancelText(R.string.cancel)
                // History is cleared only when the user confirms in the dialog.
                dialog.sureListener = View.OnClickListener {
                    mViewModel.clearHistory()
                }
                dialog.show()
                optionMenu.popup.dismiss()
                AnalyticsEvent("chat_clear_all_history").report()
            }
            R.id.dictSetting-> {//设置
                AnalyticsEvent("chat_ai_setting").report()
                startActivity(Intent(requireActivity(), TranslateSettingActivity::class.java))
                optionMenu.popup.dismiss()
            }
            R.id.ivSwitch -> mViewModel.switchLanguage()//切换翻译方向
            // Request codes 1022 and 1023 come back in onActivityResult to set the source or the
            // target language respectively.
            R.id.source -> openLanguageList(1022, LanguageConfig.sourceLang())
            R.id.target -> openLanguageList(1023, LanguageConfig.targetLang())
            R.id.tvNetCheck -> {//进入网络设置页面
                AnalyticsEvent("chat_into_network_setting").report()
                val setIntent = Intent(Settings.ACTION_SETTINGS)
                requireActivity().startActivity(setIntent)
            }
            R.id.iv_trans_file -> {//文件翻译
                // Clearing focus on the input keeps the keyboard from staying up behind the source
                // dialog.
                if(!PermissionChecker.checkAudio(true)) return
                val dialog = SourceDialog(requireActivity(), SourceSelectedListener(this))
                dialog.show()
                requireView().findViewById<EditText>(R.id.edit).clearFocus()
            }
            R.id.tv_add_doc -> {//文件翻译选择文件
                Analytics.track("file_trans_upload_file")
                FileChooserActivity.start(requireActivity(),1,this)
            }
            R.id.ivKeyboard -> {  //文本转语音按钮,显示文本翻译UI
                // Switches to text mode: the voice buttons hide, the text input shows, and the
                // voice switch icon becomes available again.
                requireView().findViewById<View>(R.id.voiceGroup).visibility = View.GONE
                requireView().findViewById<View>(R.id.textTranGroup).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.ivVoiceSwitch).visibility = View.VISIBLE
                AnalyticsEvent("chat_text_switch").report()
            }
            R.id.ivVoiceSwitch -> {  //语音转文本按钮,显示按住说活UI
                // Switches to voice mode; the switch icon is hidden because ivKeyboard is the way
                // back.
                requireView().findViewById<View>(R.id.textTranGroup).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.ivVoiceSwitch).visibility = View.GONE
                requireView().findViewById<View>(R.id.voiceGroup).visibility = View.VISIBLE
                hideSoftKeyboard(view)
                AnalyticsEvent("chat_voice_switch").report()
            }
            R.id.voiceInFromSource -> {
                if(!PermissionChecker.checkAudio(true)) return
                //左侧按住说话按钮 源语言识别
                startRecording(LanguageConfig.sourceLang())
                AnalyticsEvent("voice_record_left").report()
            }
            R.id.voiceInFromTarget -> {
                if(!PermissionChecker.checkAudio(true)) return
                //右侧按住说话按钮 目标语言识别
                startRecording(LanguageConfig.targetLang())
                AnalyticsEvent("voice_record_right").report()
            }
            //长按菜单
            R.id.copy_origin -> {
                // The toast and dismissal happen whether or not a current item exists; only the
                // copy depends on it.
                val item = mAdapter.currentItem()
                item?.run {
                    ClipboardUtil.copy(this.data.originalText)
                }
                showShortToast(requireActivity(), R.string.copy_success)
                AnalyticsEvent("chat_item_copy_origin").report()
                itemMenu.popup.dismiss()
            }
            R.id.delete -> {
                val item = mAdapter.currentItem()
                item?.run {
                    mViewModel.deleteItem(this)
                }
                showShortToast(requireActivity(), R.string.del_suc)
                AnalyticsEvent("chat_item_delete").report()
                itemMenu.popup.dismiss()
            }
            // Shares the original text, plus a newline and the translation when one exists; e.g.
            // "hello" and "hola" become "hello\nhola".
            R.id.share -> {
                val item = mAdapter.currentItem()
                item?.run {
                    val shareBuilder = StringBuilder()
                    shareBuilder.append(this.data.originalText)
                    if (this.data.translatedText != null) {
                        shareBuilder.append("\n")
                        shareBuilder.append(this.data.translatedText)
                    }
                    val share = shareBuilder.toString()
                    val title = getString(R.string.share)
                    shareTextChooser(requireActivity(), share, title)
                }
                AnalyticsEvent("chat_item_share").report()
                itemMenu.popup.dismiss()
            }
            // Delete from the bubble tap dialog, as opposed to the delete entry of the long-press
            // menu above.
            R.id.tv_del_dic -> {
                val item = mAdapter.currentItem()
                item?.run {
                    mViewModel.deleteItem(this)
                }
                showShortToast(requireActivity(), R.string.del_suc)
                deleteDialog.dialog.dismiss()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_chat_translate
    }

    /**
     * Builds the list, applies remote config, binds every view model stream and checks the network
     * once at startup.
     */
    override fun initView() {
        Logger.log("ChatTranslateActivity", "initView")
        ConfigUtils.checkState(ConfigManager.instance.isInitialized(), "please call init method first")
        ConfigManager.instance.refresh()
        ConfigUtils.checkState(ConfigManager.instance.isInitialized(), "please call init method first")
        val fileTransConf =
            ConfigManager.instance.getConfig("base", "file_tran_conf")
        // The file icon disappears only when the config explicitly sets the flag to false; a
        // missing key keeps it.
        if (!fileTransConf.getBoolean("file_trans_enable", true)) {
            requireView().findViewById<ImageView>(R.id.iv_trans_file).visibility = View.GONE
        }
        AnalyticsEvent("chat_ai_home").report()
        val container = requireView().findViewById<ConstraintLayout>(R.id.container)
        // The listener hands insets back untouched and applies none of them to the container.
        ViewCompat.setOnApplyWindowInsetsListener(container) { _, insets -> insets }
        mAdapter = ChatAdapter()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
            .setColorSchemeColors(
                getResourceColor(
                    resources,
                    R.color.green_gradient_end
                )
            )
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener {
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            CustomLinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // Adds 20 dp spacing between chat bubbles in the vertical list.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .addItemDecoration(
                ChatItemDecoration(
                    dpToPixels(20f).toInt(),
                    RecyclerView.VERTICAL
                )
            )
        // With the default language unsupported by the recognizer, voice mode cannot be entered
        // from the text bar.
        if (!SpeechRecognizerHelper.isLanguageSupported(currentLang)){
            requireView().findViewById<ImageView>(R.id.ivVoiceSwitch).visibility = View.GONE
        }
        // Each observer is tied to this fragment's lifecycle and receives the fragment to act on.
        mViewModel.chatItems.observe(this,ChatListObserver(this))
        mViewModel.translating.observe(this,StateObserver(0,this))
        mViewModel.sendEvent.observe(this,StateObserver(1,this))
        mViewModel.pageEvent.observe(this,ItemChangedObserver(this))
        mViewModel.toastEvent.observe(this,StateObserver(2,this))
        mViewModel.navEvent.observe(this,NavObserver(0,this))
        mViewModel.dialogEvent.observe(this,NavObserver(1,this))
        mViewModel.errorEvent.observe(this,EventObserver(1,this))
        mViewModel.scrollEvent.observe(this,ScrollToLastObserver(this))
        mActivityModel.voiceEvent.observe(this,EventObserver(0,this))
        // Startup check only: offline at launch disables sending, shows the network hint and greys
        // the send icon.
        if (!NetworkChangeReceiver.isNetworkAvailable()) {
            Analytics.track("chat_no_network")
            networkOk = false
            requireView().findViewById<TextView>(R.id.tvNetCheck).visibility = View.VISIBLE
            updateSendButton()
        }
    }

    /**
     * Icon rules: blank or whitespace-only input, or no network, gives the disabled icon;
     * otherwise the active one.
     */
    fun updateSendButton(){
        val input = requireView().findViewById<EditText>(R.id.edit).text
        // Trimming makes "   " count as empty. Disabled branches also clear animation, stopping
        // the spinner sendText starts.
        if (input.trim().isEmpty()){
            requireView().findViewById<ImageView>(R.id.ivSend).apply {
                clearAnimation()
                setImageResource(R.mipmap.iv_trans_send_disable)
            }
        }else{
            if (networkOk)
                requireView().findViewById<ImageView>(R.id.ivSend).setImageResource(R.mipmap.iv_trans_send)
            else{
                requireView().findViewById<ImageView>(R.id.ivSend).apply {
                    clearAnimation()
                    setImageResource(R.mipmap.iv_trans_send_disable)
                }
            }
        }
    }

    /**
     * The chosen language returns in onActivityResult under the same request code; the current
     * code preselects the list.
     */
    fun openLanguageList(requestCode: Int,current:String) {
        val intent = Intent(requireActivity(), LanguageListActivity::class.java)
        intent.putExtra("req_code", requestCode)
        intent.putExtra("cur_select_lang", current)
        intent.putExtra("from_page",1120)
        startActivityForResult(intent, requestCode)
    }

    /**
     * Delivered on the main thread, so the view model is updated from UI thread callers only.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshFavStatus(event : FavStatusEvent){
        mViewModel.refreshFavorite(event.value,event.id)
    }

    /**
     * Only a VIP user triggers a refresh; logging out or a non-VIP login leaves the current state
     * unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun userChangeEvent(event: LoginEvent){
        getUserData()?.userInfo?.let {
            if (it.isVip())mViewModel.refreshVip()
        }
    }

    /**
     * Undoes the registrations made in initViewModel and initListener so the destroyed fragment is
     * no longer called back.
     */
    override fun onDestroy() {
        Logger.log("ChatTranslateActivity","onDestroy")
        super.onDestroy()
        networkReceiver?.setListener(null)
        LanguageChangeNotifier.listeners.remove(languageListener)
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Focuses the input and raises the keyboard when the translate tab is showing, then applies a
     * pending voice-mode request.
     */
    override fun onResume() {
        super.onResume()
        // Runs 100 ms later. The activity and view are checked again inside the callback because
        // the fragment may be detached (e.g. recreated) and its view gone by then.
        requireView().findViewById<EditText>(R.id.edit).postDelayed({
            val mainActivity = activity as? MainActivity ?: return@postDelayed
            if (mainActivity.isTranslateTab()){
                if (view?.findViewById<EditText>(R.id.edit)!= null){
                    requireView().findViewById<EditText>(R.id.edit).apply {
                        requestFocus()
                        MyApp.appContext.getSystemService(
                            Context.INPUT_METHOD_SERVICE
                        ).let {
                            val imm = it as InputMethodManager
                            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
                        }
                    }
                }
                mainActivity.setBottomBarVisible(false)
            }
        },100)
        // A voice-mode request from the activity is consumed once and reset, so later resumes do
        // not switch modes again.
        if (mActivityModel.isVoiceMode()&& SpeechRecognizerHelper.isLanguageSupported(currentLang)){
            requireView().findViewById<View>(R.id.textTranGroup).visibility = View.GONE
            requireView().findViewById<View>(R.id.ivVoiceSwitch).visibility = View.GONE
            requireView().findViewById<View>(R.id.voiceGroup).visibility = View.VISIBLE
            mActivityModel.setVoiceMode(false)
        }
    }

    /**
     * Requires chatItems to hold a value already; an empty list gives position -1.
     */
    fun scrollToLast(){
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            scrollToPosition(mViewModel.chatItems.value!!.size-1)
        }
    }

    /**
     * Uses request code 1 on the chooser.
     */
    fun openFileChooser() {
        FileChooserActivity.start(requireActivity(), 1, this)
    }

    /**
     * A recognized language-switch command is handled instead of being translated, and the input
     * is cleared.
     */
    fun sendText() {
        val src = requireView().findViewById<EditText>(R.id.edit).editableText.toString()
        // When the parser matches, second equal to its keyword means "speak the language first";
        // otherwise a non-empty pair opens the voice dialog.
        val switchOpt = LanguageSwitchParser.parse(src)
        switchOpt?.run{
            if (LanguageSwitchParser.keyword()==second){
                SpeechHelper.speakLanguage(first)
            }else{
                AnalyticsEvent("des_ai_show").report()
                if (first.isNotEmpty() && second.isNotEmpty()) {
                    val dialog = VoiceDialog(requireActivity())
                    dialog.callback = VoiceDialogCallback(this@ChatTranslateFragment,dialog,first,second)
                    dialog.show()
                }
            }
            requireView().findViewById<EditText>(R.id.edit).setText("")
            return
        }
        // Leading and trailing spaces are dropped before translating; blank input or no network
        // does nothing at all.
        val trimmed = src.trim()
        if (trimmed.isNotEmpty() && networkOk) {
            // The send icon turns into a spinning loader. It spins until the translation ends or
            // is refused.
            requireView().findViewById<ImageView>(R.id.ivSend).setImageResource(R.mipmap.ic_trans_loading)
            val rotate = AnimationUtils.loadAnimation(requireActivity(), R.anim.rotate_anim)
            requireView().findViewById<ImageView>(R.id.ivSend).startAnimation(rotate)
            mViewModel.translateText(trimmed, null)
        }
    }

    /**
     * Shows an in-layout overlay, not a window dialog; the two report names are the analytics
     * events for confirm and cancel. Listeners are set anew on every call.
     */
    fun showFileTransDialog(fileInfo: FileTransInfo, sure_report: String, cancel_report: String) {
        requireView().findViewById<LinearLayout>(R.id.cl_dialog_bg).visibility = View.VISIBLE
        // The label shows the stored target language name, falling back to the default target
        // language.
        requireView().findViewById<TextView>(R.id.tv_lan).text = PreferenceUtil.getString(
            "file_trans_target_lan",
            LanguageConfig.defaultTargetLang()
        )
        AnalyticsEvent("file_trans_dialog").report()
        requireView().findViewById<TextView>(R.id.tv_selected).text = fileInfo.name
        requireView().findViewById<TextView>(R.id.tv_size).text = formatFileSize(fileInfo.size)

        // Request code 1024 marks a file target language pick; the stored code, or "en",
        // preselects the list.
        requireView().findViewById<LinearLayout>(R.id.ly_lan).setOnClickListener {
            val event = AnalyticsEvent("file_trans_dialog")
            event.params.put("content", "1")
            event.report()

            openLanguageList(
                1024,
                PreferenceUtil.getString("file_trans_target_lan_code", "en")
            )
        }

        // Cancel only hides the overlay; fileInfo keeps its value.
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.cl_dialog_bg).visibility = View.GONE
            AnalyticsEvent(cancel_report).report()
        }

        // Confirm opens the file translation page with request code 1, whose result is read back
        // in onActivityResult to start the translation.
        requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            AnalyticsEvent(sure_report).report()
            // 打开文件翻译结果页面
            val intent = Intent(getActivity(), FileTransActivity::class.java).apply {
                putExtra("trans.file.uri", Uri.parse(fileInfo.uri))
                putExtra("trans.url", buildTranslateUrl())
                putExtra("trans.file.cache", "")
                putExtra("req_result", true)
            }
            startActivityForResult(intent, 1)
            requireView().findViewById<LinearLayout>(R.id.cl_dialog_bg).visibility = View.GONE
            prepareInterstitialAd("file_trans_interstitial_ad")
        }
    }

    /**
     * Routes each returning activity by request code; the super call runs last for codes not
     * handled here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode==2011&&resultCode==Activity.RESULT_OK&&data!=null){
            handleDocumentIntent(data)
        }

        // Source (1022) and target (1023) picks go to the view model; a file pick (1024) only
        // refreshes the overlay label. Nothing changes unless both name and code are non-empty.
        if (requestCode == 1022 || requestCode == 1023
            || requestCode == 1024
        ) {
            // 选中一个语言，更新默认语言, 保存语言选择结果
            if (resultCode == Activity.RESULT_OK) {
                val languageName = data?.getStringExtra("name_result")
                val languageCode =data?.getStringExtra("code_result")
                if (!languageName.isNullOrEmpty() && !languageCode.isNullOrEmpty()) {
                    if (requestCode == 1022)
                        mViewModel.setSourceLang(languageName,languageCode)
                    else if (requestCode == 1023)
                        mViewModel.setTargetLang(languageName,languageCode)
                    else if (requestCode == 1024) {
                        // The label is re-read from preferences, falling back to the stored source
                        // language, not taken from the returned name.
                        requireView().findViewById<TextView>(R.id.tv_lan).text = PreferenceUtil.getString(
                            "file_trans_target_lan",
                            PreferenceUtil.getString("source_lang", "")
                        )
                    }
                }
            }
        }
        // 文件翻译页面返回
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            // The cached path may be null; the file translation also takes the current target
            // language from preferences.
            val filePath = data.getStringExtra("trans.file.cache")
            fileInfo?.let {
                it.targetLang = PreferenceUtil.getString("file_trans_target_lan", "")
                mViewModel.translateFile(it,filePath)
            }
        }

        if (requestCode == 1012 && resultCode == Activity.RESULT_OK && data!=null) {
            // Only the first recognition result is used; a null or empty list, or an empty first
            // result, translates nothing.
            val results : List<String>? = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            var voiceText : String? = null
            results?.let {
                if (it.isNotEmpty()) {
                    Logger.log("Voice Recorder","result $it")
                    voiceText = it[0]
                }
            }
            if (!voiceText.isNullOrEmpty()){
                mViewModel.translateVoice(voiceText!!,currentLang)
            }
            Logger.log("ChatTranslateActivity","voice result "+voiceText)
        }

        // The player gets the data for any result code, so it can react to cancellations too.
        if (requestCode == 1013 && data!=null) {
            speechPlayer?.handleResult(requireActivity(),data,resultCode)
        }

        // A destiny is applied only when name, destiny and image extras are all present.
        if (requestCode== 1020){
            if (data!=null){
                val showName = data.getStringExtra("extra_show_name")
                val destiny = data.getStringExtra("extra_destiny")
                val img = data.getStringExtra("extra_img")
               if (showName!=null&&destiny!=null&&img!=null)mViewModel.applyDestiny(showName,destiny,img)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Turns a picked document into fileInfo and opens the confirm overlay; files of 10 MB or more
     * are refused.
     */
    fun handleDocumentIntent(data: Intent) {
        val doc = data.getParcelableExtra<Document>("extra_doc")
        doc?.let {
            // 10*1024*1024 is 10,485,760 bytes; a file of exactly that size is already rejected
            // because the test is >=.
            if (doc.size>=10*1024*1024){
                showShortToast(requireActivity(),R.string.doc_too_large)
                return
            }
            // The display name gets the extension matching its MIME type, e.g. "report" with a PDF
            // type becomes "report.pdf".
            val suffix = MimeTypeMap.getSingleton().getExtensionFromMimeType(doc.mimeType)
            fileInfo = FileTransInfo(doc.uri.toString(),"${doc.name}.$suffix",doc.size)
            showFileTransDialog(fileInfo!!,"sel_file_confirm","sel_file_cancel")
            AnalyticsEvent("sel_file_trans_show").report()
        }
    }

    /**
     * Plays an item's translation, or stops it if it is already playing; items without a
     * translation are ignored.
     */
    fun speak(item: ChatItem,locale: Locale){
        val text = item.data.translatedText
        text?:return
        val callback = object : SpeechPlayer.Callback {
            override fun onStart() {
                lifecycleScope.launch{
                    mViewModel.setSpeaking(item,false)
                }
            }

            override fun onEnd() {
                lifecycleScope.launch{
                    mViewModel.setSpeaking(item,true)
                }
            }
        }
        // Players are matched to items by timestamp; a new SpeechPlayer is built for each start
        // rather than reused.
        if (speechPlayer==null){
            speechPlayer = SpeechPlayer(item.data.timestamp,text,locale,callback)
            speechPlayer!!.start(this,requireActivity())
        }else{
            // Tapping the playing item stops it only; tapping another item while one plays stops
            // the first and starts the second.
            if (speechPlayer!!.isPlaying()){
                speechPlayer!!.stop()
                if (speechPlayer!!.id==item.data.timestamp)return
                speechPlayer = SpeechPlayer(item.data.timestamp,text,locale,callback)
                speechPlayer!!.start(this,requireActivity())
            }else{
                speechPlayer = SpeechPlayer(item.data.timestamp,text,locale,callback)
                speechPlayer!!.start(this,requireActivity())
            }
        }
    }

    /**
     * Flips the favorite flag of the current item in place, then saves it with its adapter
     * position.
     */
    fun toggleFavorite(eventTag: String){
        val item = mAdapter.currentItem()
        item?:return
        val pos = mAdapter.position
        // is_open is "1" when a favorite is removed and "0" when one is added.
        val isOpen = if (item.data.isFavorite()){
            item.data.setFavorite(0)
            showShortToast(requireActivity(),R.string.cancel_collect_suc)
            "1"
        }else{
            item.data.setFavorite(1)
            showShortToast(requireActivity(),R.string.collect_suc)
            "0"
        }
        // The adapter position lets the view model refresh that one row.
        mViewModel.saveFavorite(item.data, pos,true)
        AnalyticsEvent(eventTag).apply {
            params.put("is_open", isOpen)
        }.report()
    }

    /**
     * Unsupported languages start nothing; results come back under request code 1012.
     */
    fun startVoiceRecognition() {
        if (SpeechRecognizerHelper.isLanguageSupported(currentLang)) {
            val speechRecognizerIntent = SpeechRecognizerHelper.createRecognizerIntent(currentLang)
            startActivityForResult(speechRecognizerIntent, 1012)
        }
    }

    /**
     * Handles only request code 1011: a grant starts recognition, a denial shows the enable
     * dialog.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == 1011) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //权限通过
                startVoiceRecognition()
            } else {
                // 权限被拒绝，显示引导弹窗
                if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.RECORD_AUDIO)) {
                    // Rationale still allowed means the user can be asked again; otherwise the
                    // system will not prompt, so the dialog sends them to settings instead.
                    showEnableAudioDialog(PermissionClickListener(0, this))
                } else {
                    //再也不会提示权限的处理
                    showEnableAudioDialog(PermissionClickListener(1, this))
                }
            }
            return
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The answer arrives in onRequestPermissionsResult under code 1011.
     */
    fun requestRecordPermission() {
        requestPermissions(
            arrayOf(Manifest.permission.RECORD_AUDIO),
            1011
        )
    }

    fun showEnableAudioDialog(clickListener: View.OnClickListener){
        // One dialog is kept for the fragment's life. It is shown only if not already visible, so
        // repeated denials never stack dialogs; its "Yes" takes the latest denial's action.
        if (permissionDialog==null){
            permissionDialog = ConfirmDialog(requireActivity()).apply {
                setDescText(R.string.enable_audio_record)
                setCancelText(R.string.str_no)
                setSureText(R.string.str_yes)
            }
        }
        permissionDialog!!.sureListener = clickListener
        if (!permissionDialog!!.isShowing)permissionDialog!!.show()
    }


    /**
     * currentLang is set before asking for permission so the later recognition and its translation
     * use this language.
     */
    fun startRecording(lang: String) {
        currentLang = lang
        Logger.log("ChatTranslateActivity","recordAudio lan $lang")
        // 检查是否有权限录音
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            // 权限已授予，开始录音
            startVoiceRecognition()
        } else {
            // 请求权限
            requestRecordPermission()
        }
    }

    /**
     * Stops speech when the fragment leaves the foreground so audio does not continue behind other
     * screens.
     */
    override fun onPause() {
        super.onPause()
        speechPlayer?.stop()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }
}
