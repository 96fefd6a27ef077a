/*
 * Shows speech-recognition text for a picked media item or a cloud file, or displays saved text
 * passed in by the caller. init reads the intent extras into params and fileModel, prepares audio
 * playback, and lets startRecognition choose a path from which of media model, fileModel and
 * params are present. Recognition results arrive through the RecognizeText listener callbacks, and
 * the text is formatted off the main thread before it is shown. Choosing new settings stores the
 * returned params, shows an ad, and on onAdClosed runs recognition again. For non-VIP users, text
 * longer than two lines is blurred.
 */
package com.multi.type.rcd.activity.toolbox

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.utils.MediaUtils
import com.multi.type.rcd.util.PermissionUtils
import com.multi.type.rcd.App
import com.multi.type.rcd.R
import com.multi.type.rcd.base.BaseToolboxActivity
import com.multi.type.rcd.entity.FileModel
import com.multi.type.rcd.entity.RecognizeTextParams
import com.multi.type.rcd.entity.TxtContentModel
import com.multi.type.rcd.entity.event.EventBusBean
import com.multi.type.rcd.util.FuncSwitchUtils
import com.multi.type.rcd.util.text.RecognizeText
import com.multi.type.rcd.view.ContentScrollView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import app.login.onepass.UserSession
import app.util.click.singleClick
import com.app.base.core.util.oss.OssCallback
import com.app.base.core.util.oss.OssManager
import app.kf.crypto.SpeakerTextFormatter
import io.microshow.rxffmpeg.RxFFmpegCommandList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.center.blurview.ShapeBlurView
import org.greenrobot.eventbus.EventBus
import java.io.File

class TextActivity : BaseToolboxActivity(), RecognizeText.RecognizeListener {
    /**
     * Created in startRecognition, so getObjectKey and onAdClosed read the instance made by the
     * latest call.
     */
    lateinit var mRecognizeText: RecognizeText
    lateinit var resultLauncher: ActivityResultLauncher<Intent>

    /**
     * Each view property is a getter, so every access runs findViewById again rather than caching
     * the view.
     */
    private val topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
    private val tvContent: TextView get() = findViewById(R.id.tv_content)
    private val ivCopy: ImageView get() = findViewById(R.id.ivCopy)
    private val ivSpokesmanSet: ImageView get() = findViewById(R.id.ivSpokesmanSet)
    private val ivUnlock: ImageView get() = findViewById(R.id.iv_unlock)
    private val clContent: ConstraintLayout get() = findViewById(R.id.cl_content)
    private val scrollView: ContentScrollView get() = findViewById(R.id.scroll_view)
    private val blurView: ShapeBlurView get() = findViewById(R.id.blur_view)
    private val tvVipTip: TextView get() = findViewById(R.id.tv_vip_tip)

    /**
     * Intent extra keys and limits shared by the start helpers and by init, so each putExtra
     * matches its read.
     */
    private class Constants {
        companion object {
            // 视频裁剪时长（毫秒）
            const val VIDEO_CROP_DURATION_MS: Long = 30000
            /**
             * Used when a caller gives no page type; startRecognize reads the extra with a
             * fallback of 1, so intents from startFromMedia or showText are recognized with page
             * type 1.
             */
            const val PAGE_TYPE_DEFAULT: Int = 2

            const val EXTRA_PARAMS: String = "params"
            const val EXTRA_FILE_MODEL: String = "file_model"
            const val EXTRA_PAGE_TYPE: String = "pageType"
            const val EXTRA_TITLE: String = "title"
            const val EXTRA_CONTENT: String = "content"
        }
    }

    companion object {
        /**
         * Puts no params, so startRecognition takes the saved-text branch and loads the file's
         * cover text instead of recognizing audio.
         */
        fun startFromFile(
            context: Context?,
            fileModel: FileModel,
            pageType: Int = Constants.PAGE_TYPE_DEFAULT
        ) {
            context?.startActivity(
                Intent(context, TextActivity::class.java)
                    .putExtra(Constants.EXTRA_FILE_MODEL, fileModel)
                    .putExtra(Constants.EXTRA_PAGE_TYPE, pageType)
            )
        }

        /**
         * Carries params but no page type, so recognition runs on the media and startRecognize
         * falls back to page type 1.
         */
        fun startFromMedia(context: Context?, mediaModel: MediaModel, params: RecognizeTextParams) {
            context?.startActivity(
                Intent(context, TextActivity::class.java)
                    .putExtra("media_model", mediaModel).putExtra(
                        Constants.EXTRA_PARAMS,
                        params
                    )
            )
        }

        /**
         * With both a file model and params present, startRecognition takes the cloud-file
         * recognition branch.
         */
        fun startFromFileWithParams(
            context: Context?,
            fileModel: FileModel,
            params: RecognizeTextParams,
            pageType: Int = Constants.PAGE_TYPE_DEFAULT
        ) {
            context?.startActivity(
                Intent(context, TextActivity::class.java)
                    .putExtra(Constants.EXTRA_FILE_MODEL, fileModel)
                    .putExtra(Constants.EXTRA_PARAMS, params)
                    .putExtra(Constants.EXTRA_PAGE_TYPE, pageType)
            )
        }

        /** Opens a cloud file from the file list, for a result; path is where its audio was saved. */
        fun createIntent(context: Context, fileModel: FileModel, path: String): Intent =
            Intent(context, TextActivity::class.java)
                .putExtra(Constants.EXTRA_FILE_MODEL, fileModel)
                .putExtra(Constants.EXTRA_PAGE_TYPE, Constants.PAGE_TYPE_DEFAULT)

        /** Shows the text of a file (its saved JSON content) under its name. */
        fun showText(context: Context, fileName: String, content: String) {
            // Sets neither file model nor params, so no recognition branch runs; init shows the
            // given content under the given title.
            context.startActivity(
                Intent(context, TextActivity::class.java)
                    .putExtra(Constants.EXTRA_TITLE, fileName)
                    .putExtra(Constants.EXTRA_CONTENT, content)
            )
        }
    }

    /**
     * Null until set from the intent or from the settings screen's result; whether it is null
     * decides the branch in startRecognition and getObjectKey.
     */
    private var params: RecognizeTextParams? = null

    var fileModel: FileModel? = null

    // 布局资源ID
    override fun getLayoutId(): Int {
        return R.layout.activity_toolbox_text
    }

    override fun init() {
        loadMediaModel(false)
        // These two fields must be read before the top bar, media and recognition setup below,
        // since each of those reads them.
        params = getParcelableExtra(Constants.EXTRA_PARAMS)
        fileModel = getParcelableExtra(Constants.EXTRA_FILE_MODEL)

        topBar.setup(fileModel)
        prepareMedia()
        startRecognition()
        setupSwitchButton()
        registerResultLauncher()
        ivUnlock.setOnClickListener(VipClickListener(ivUnlock, 200L, this))
        initClickListeners()
        // Only intents built by showText carry content; the text is formatted with the flag true
        // here, while recognizeSuccess passes false.
        intent.getStringExtra(Constants.EXTRA_CONTENT)?.let {
            topBar.setTitle(intent.getStringExtra(Constants.EXTRA_TITLE))
            showLocalText(SpeakerTextFormatter.getShowTextSpannable(it, true))
        }
    }

    // 准备媒体文件
    private fun prepareMedia() {
        // With neither a media model nor a file model, as in the showText case, no audio is
        // prepared.
        if (hasMediaModel()) {
            initAudioPlay()
        } else {
            fileModel?.let { file ->
                val cloudKey = file.fileId
                // The local cache path keeps everything after the first "/" of the cloud key, so
                // "audio/x.mp3" maps to cachePath + "/x.mp3"; a key with no "/" is kept whole.
                val localPath = App.instance.cachePath + "/" + cloudKey.substringAfter("/")

                // A cached copy is reused, so the audio is downloaded only the first time a given
                // cloud key is opened.
                if (File(localPath).exists()) {
                    initAudioPlay(localPath)
                } else {
                    OssManager.getInstance()
                        .downloadFile(cloudKey, localPath, object : OssCallback {
                            override fun onSuccess() {
                                MediaUtils.scanFile(applicationContext, localPath)
                                // initAudioPlay works with views, so it is posted to the main
                                // thread; runOnUiThread runs it at once if already on that thread.
                                runOnUiThread { initAudioPlay(localPath) }
                            }

                            override fun onFailure(msg: String) {
                                handler.postDelayed({ showMessage("音频加载失败") }, 500)
                            }
                        })
                }
            }
        }
    }

    // 设置顶部栏
    private fun QMUITopBarLayout.setup(fileModel: FileModel?) {
        setupTopBar(this)
        fileModel?.let { setTitle(it.fileName) }
    }

    // 开始语音识别
    private fun startRecognition() {
        mRecognizeText = RecognizeText(this)
        mRecognizeText.setListener(this)

        // Branches are checked in order, so a media model with params wins over a file model; with
        // params but neither source, nothing runs.
        when {
            hasMediaModel() && params != null -> {
                mRecognizeText.recognizeMedia(mMediaModel, params!!)
            }

            fileModel != null && params != null -> {
                mRecognizeText.recognizeCloudFile(fileModel!!, params!!)
            }

            params == null && fileModel != null -> {
                // A null or empty cover key skips loading and disables copying; otherwise the text
                // file is read from its storage path, after it is downloaded if not yet present.
                fileModel!!.coverFileId?.takeIf { it.isNotEmpty() }?.let { cloudKey ->
                    val localPath = SpeakerTextFormatter.buildStoragePath(cloudKey, ".txt")
                    if (File(localPath).exists()) {
                        localText(localPath)
                    } else {
                        OssManager.getInstance()
                            .downloadFile(cloudKey, localPath, object : OssCallback {
                                override fun onSuccess() {
                                    // localText launches its own IO coroutine, so it can be called
                                    // from whichever thread delivers this callback.
                                    localText(localPath)
                                }

                                override fun onFailure(msg: String) {
                                    handler.postDelayed({ showMessage("文字内容加载失败") }, 500)
                                }
                            })
                    }
                } ?: disableCopy()
            }
        }
    }

    // 识别成功后格式化文本并显示
    override fun recognizeSuccess() {
        // Empty text skips formatting and still shows the content area, with an empty body.
        if (mRecognizeText.result.text.isEmpty()) {
            handleEmptyRecognition()
            return
        }
        // Formatting runs on the IO dispatcher and the result is applied on Main; lifecycleScope
        // cancels the job if the activity is destroyed first.
        lifecycleScope.launch(Dispatchers.IO) {
            val formattedContent = SpeakerTextFormatter.getShowTextSpannable(
                mRecognizeText.result.text,
                false
            )

            withContext(Dispatchers.Main) {
                applyRecognizeSuccess(formattedContent)
            }
        }
    }

    // 处理识别为空的情况
    private fun handleEmptyRecognition() {
        dismissAlertDialog()
        tvContent.text = ""
        ivCopy.isEnabled = true
        clContent.visibility = View.VISIBLE
        EventBus.getDefault().post(EventBusBean(10001))
    }

    // 准备开始识别
    override fun onReady() {
        FuncSwitchUtils.countFuncUse("TextActivity")
        // Makes a fresh RecognizeText and chooses the branch again from the current params and
        // fileModel.
        startRecognition()
    }

    // 设置切换按钮
    private fun setupSwitchButton() {
        val button = topBar.addRightTextButton("切换语音识别", R.id.top_bar_right_text)

        button.setTextColor(ContextCompat.getColor(applicationContext, R.color.toolbox_switch_text))
        button.textSize = 12f
        button.singleClick({
            resultLauncher.launch(Intent(applicationContext, RecognitionSettingsActivity::class.java))
        })
    }

    // 注册结果启动器
    private fun registerResultLauncher() {
        resultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            result.data?.getParcelableExtra<RecognizeTextParams>(Constants.EXTRA_PARAMS)?.let { applyParams(it) }
            // The returned params are stored whatever the result code, but recognition restarts
            // only on RESULT_OK with params set, going through the ad and then onAdClosed.
            if (result.resultCode == Activity.RESULT_OK && params != null) {
                callShowError("TextActivity")
            }
        }
    }

    // 初始化点击监听
    private fun initClickListeners() {
        ivSpokesmanSet.setOnClickListener(ModifySpokesmanClickListener(ivSpokesmanSet, 200L, this))
        ivCopy.setOnClickListener(CopyClickListener(ivCopy, 200L, this))
    }

    // 更新VIP视图状态
    private fun updateVipViews(showVipLimit: Boolean) {
        scrollView.setCanScroll(!showVipLimit)
        blurView.visibility = if (showVipLimit) View.VISIBLE else View.GONE
        tvVipTip.visibility = if (showVipLimit) View.VISIBLE else View.GONE
        ivUnlock.visibility = if (showVipLimit) View.VISIBLE else View.GONE
    }

    // 非VIP用户内容超过两行时显示遮挡
    fun checkCopyAllowed() {
        if (UserSession.instance.isVip()) {
            updateVipViews(false)
        } else {
            // lineCount is only known after layout, so the check is posted to the view; for
            // example, five lines show the blur, tip and unlock icon and stop scrolling, while two
            // lines hide them.
            tvContent.post(Runnable { updateVipViews(tvContent.lineCount > 2) })
        }
    }

    // 加载本地文本
    private fun localText(filePath: String) {
        // The file read runs on the IO dispatcher, tied to the activity's lifecycle.
        lifecycleScope.launch(Dispatchers.IO) {
            loadLocalText(filePath)
        }
    }

    // 获取对象键（用于后续操作）
    fun getObjectKey(): String? {
        return when {
            // A media recognition takes its key from the recognition result, otherwise the file
            // model's cover key is used; with neither, the result is null.
            hasMediaModel() && params != null -> mRecognizeText.result.objectKeyTxt
            fileModel != null -> fileModel?.coverFileId
            else -> null
        }
    }

    // 修改发言人
    fun callModifySpokesman(listModel: List<TxtContentModel>) {
        // Saving runs only once the storage permission is granted; the save shows the edited
        // speakers and uploads the text again.
        requestStoragePermission("用于保存修改发言人") {
            // The message shows before saving starts; the save runs on the IO dispatcher.
            showMessage("正在保存...")
            lifecycleScope.launch(Dispatchers.IO) {
                saveSpokesmanContent(listModel)
            }
        }
    }

    // 修改发言人上传完成
    fun reloadContent() {
        dismissAlertDialog()
    }

    // 换参数重新识别
    fun applyParams(params: RecognizeTextParams) {
        this.params = params
    }

    // 识别前先过付费墙
    fun callShowError(funcKey: String) {
        showAdForKey(funcKey)
    }

    override fun onAdClosed() {
        super.onAdClosed()
        if (hasMediaModel()) {
            // Requires params to be set, as in the settings result path; a null value makes the !!
            // throw.
            mRecognizeText.recognizeMedia(mMediaModel, params!!)
        } else {
            mRecognizeText.recognizeCloudFile(fileModel, params!!)
        }
    }

    // 请求存储权限，授权后执行回调
    fun requestStoragePermission(reason: String, pass: () -> Unit) {
        PermissionUtils.requestPermissions(this, reason, StoragePermissionCallback(pass), "android.permission.MANAGE_EXTERNAL_STORAGE")
    }

    // 禁用复制功能
    private fun disableCopy() {
        ivCopy.isEnabled = false
    }

    // 开始语音识别
    override fun startRecognize() {
        // Read on each call, so the page type follows the intent the activity was started with.
        val pageType = intent.getIntExtra(Constants.EXTRA_PAGE_TYPE, 1)

        when {
            // The limit is strict: a non-VIP 45000 ms clip is cropped, while a 30000 ms clip, or
            // any clip for a VIP, is recognized whole.
            hasMediaModel() -> {
                // 先检查是否需要裁剪（非VIP且时长超过30秒）
                if (mMediaModel.duration > Constants.VIDEO_CROP_DURATION_MS &&
                    !UserSession.instance.isVip()
                ) {

                    crop30s()
                } else {
                    // 直接识别原文件
                    mRecognizeText.startRecognize(
                        mMediaModel.path,
                        mMediaModel.duration,
                        pageType = pageType
                    )
                }
            }

            else -> {
                fileModel?.let {
                    // A file model is recognized by its fileId; with no file model, nothing
                    // starts.
                    mRecognizeText.startRecognizeFile(it.fileId, pageType = pageType)
                }
            }
        }
    }

    // 截取前30秒后再识别
    fun crop30s(mediaPath: String = mMediaModel.path) {
        val outputPath = generateOutputPath(mediaPath)
        // The command reads the input and writes the span from 00:00:00 lasting 30 seconds to
        // outputPath; when it finishes, the cropped file is recognized with a fixed 30000 ms
        // duration.
        val cmd = RxFFmpegCommandList()
        cmd.append("-i")
        cmd.append(mediaPath)
        cmd.append("-ss")
        cmd.append("00:00:00")
        cmd.append("-t")
        cmd.append("00:00:30")
        cmd.append(outputPath)

        // 执行命令
        runFFmpegRxJava(cmd.build()) {
            // 裁剪完成后识别30秒音频
            mRecognizeText.startRecognize(outputPath, Constants.VIDEO_CROP_DURATION_MS, true)
        }
    }

    // 生成唯一的输出路径
    private fun generateOutputPath(mediaPath: String): String {
        val cacheDir = App.instance.getAppTempPath()
        val timestamp = System.currentTimeMillis()
        // The output keeps the file name's extension, so it keeps the source container; a name
        // without one gets ".mp3", as ffmpeg needs an extension to choose the output format.
        val extension = "." + File(mediaPath).extension.ifEmpty { "mp3" }

        // For example, "/a/clip.mp4" gives the temp path plus "/crop30s", the current millisecond
        // time and ".mp4"; two crops in the same millisecond would share a path.
        return "$cacheDir/crop30s$timestamp$extension"
    }
}
