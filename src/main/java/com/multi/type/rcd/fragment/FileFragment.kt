/*
 * Shows the user's cloud file list with filters, paging and per-file actions. initData wires the
 * filter views and the adapter, then loadFileList pages through the server list; pageNum,
 * cloudFileType, timeFilter and fileSuffix are the query state, and each filter change resets
 * paging to page 1. A first page that loads or fails calls loadUseConfig, which stores the usage
 * model in ThisUtils.cloudDriveModel and may show a dialog once the page is visible. File actions
 * go through saveOssFile, which returns an existing local path or downloads the file and reports
 * the result after 500 ms. A result from an activity started through launcher redraws the last
 * selected row.
 */
package com.multi.type.rcd.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.multi.type.rcd.adapter.FileAdapter
import com.common.lib.base.dialog.OssLoadingDialog
import app.ui.dialog.ConfirmDialog
import app.ui.dialog.RenameDialog
import app.kf.crypto.SpeakerTextFormatter
import com.app.base.core.util.oss.OssCallback
import com.app.base.core.util.oss.OssManager
import app.ads.BaseAdFragment
import app.login.onepass.UserSession
import com.doris.media.picker.utils.MediaUtils
import com.multi.type.rcd.R
import com.multi.type.rcd.activity.toolbox.TextActivity
import com.multi.type.rcd.activity.toolbox.TextMiddleActivity
import com.multi.type.rcd.entity.CloudDriveResp
import com.multi.type.rcd.entity.CommonModel
import com.multi.type.rcd.entity.FileListModel
import com.multi.type.rcd.entity.FileModel
import com.multi.type.rcd.entity.RecognizeTextRecordModel
import com.multi.type.rcd.entity.event.EventBusBean
import com.multi.type.rcd.util.FuncSwitchUtils
import com.multi.type.rcd.util.ThisUtils
import com.multi.type.rcd.view.CommonListPopupWindow
import com.multi.type.rcd.view.DatePopupWindow
import com.multi.type.rcd.view.FileFuncDialog
import com.rxjava.rxlife.RxLife
import com.multi.type.rcd.util.PermissionUtils
import java.io.File
import kotlinx.android.synthetic.main.fragment_file.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal
import rxhttp.wrapper.param.RxHttp

/**
 * The fragment handles clicks on the three filter views itself, and onEvent receives EventBus
 * posts on the main thread.
 */
class FileFragment : BaseAdFragment(), View.OnClickListener {
    /**
     * The next page to request. It starts at 1, every filter change and refresh sets it back to 1,
     * and it rises only after a page that is not the last one arrives.
     */
    private var pageNum = 1
    /**
     * The id of the chosen file-type entry, sent as cloudFileType; 0 until one is picked.
     */
    private var cloudFileType = 0
    /**
     * The date string returned by DatePopupWindow, sent unchanged as the time parameter.
     */
    private var timeFilter = ""
    /**
     * The title of the chosen format entry, sent as fileSuffix; the entry with id 0 clears it.
     */
    private var fileSuffix: String = ""
    private lateinit var mAdapter: FileAdapter
    /**
     * The row last tapped or opened through the more menu; handleActivityResult redraws it. The
     * value -1 fails that method's range check, so nothing is redrawn.
     */
    private var selectedPosition = -1
    /**
     * Set once the dialog in showVipDialogIfNeeded has been shown, so it is not shown again by
     * this instance.
     */
    private var vipDialogShown = false
    /**
     * Updated by setPageSelected; the dialog is shown only while this is true.
     */
    private var isVisibleToUser = false
    /**
     * Registered in onAttach and null before that; the launch at the item click uses ?. and is
     * skipped while it is null.
     */
    internal var launcher: ActivityResultLauncher<Intent>? = null


    companion object {
        /**
         * Lives in the companion, so it is shared by every instance. Any posted value resets to
         * page 1 and reloads, and the Boolean becomes isLoadMore.
         */
        val refreshEvent = MutableLiveData<Boolean>()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_file
    }

    // The views are looked up on the fragment's view, which the base sets only after
    // initViews, so the set-up runs in initData (once, right after).
    override fun initData() {
        topBar.setTitleGravity(Gravity.START)
        topBar.setTitle(getString(R.string.app_name) + "文件中心")
        initTopFilters()
        initAdapter()
        loadFileList()

        // LiveData delivers its latest value to a new active observer, so a value posted earlier
        // triggers a second load right after the one above.
        refreshEvent.observe(this) {
            pageNum = 1
            loadFileList(isLoadMore = it)
        }
    }

    /**
     * The usage model may have arrived while the page was hidden, so the dialog check is repeated
     * whenever visibility changes.
     */
    override fun setPageSelected(isVisibleToUser: Boolean) {
        this.isVisibleToUser = isVisibleToUser
        showVipDialogIfNeeded()
    }

    override fun onClick(v: View?) {
        when (v) {
            tvFilterDate -> showDateFilter()

            tvFilterFileType -> {
                // Picking a type resets to page 1 and reloads with the blocking tip, because
                // isShowTip is true and pageNum is 1.
                showFilterList(tvFilterFileType, ThisUtils.fileTypes, "文件类型") {
                    cloudFileType = it.id
                    pageNum = 1
                    loadFileList(true)
                }
            }

            tvFilterFormat -> {
                // For example, the entry with id 0 leaves fileSuffix empty, so the server gets no
                // format filter; any other entry sends its title.
                showFilterList(tvFilterFormat, ThisUtils.audioFormats, "格式类型") {
                    fileSuffix = it.title
                    if (it.id == 0) {
                        fileSuffix = ""
                    }
                    pageNum = 1
                    loadFileList(true)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventBusBean) {
        // Only events tagged 10002 are handled. They redraw cloudView from the cached model
        // without a network call.
        if (event.tag == 10002) {
            cloudView?.setData(ThisUtils.cloudDriveModel, true)
        }
    }

    private fun initTopFilters() {
        tvFilterDate.setOnClickListener(this)
        tvFilterFileType.setOnClickListener(this)
        tvFilterFormat.setOnClickListener(this)
    }

    private fun initAdapter() {
        mAdapter = FileAdapter()
        // Taps on the iv_more child open the action menu in showMore instead of the item click
        // below.
        mAdapter.addChildClickViewIds(R.id.iv_more)
        mAdapter.setOnItemChildClickListener { _, _, position ->
            showMore(position)
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            selectedPosition = position
            val item = mAdapter.getItem(position)
            // A file without a transcript opens the file detail screen; one with a transcript
            // opens TextActivity on the downloaded audio.
            if (TextUtils.isEmpty(item.coverFileId)) {
                TextLauncherAction(this, item).invoke()
                return@setOnItemClickListener
            }
            requestStoragePermission("用于保存文件以便播放音频和查看文字") {
                // The download is stored under the file's own name. On success msg holds the local
                // path, which is handed to TextActivity.
                saveOssFile(item.fileId, "", item) { code, msg ->
                    if (code == 1) {
                        launcher?.launch(TextActivity.createIntent(mContext, item, msg))
                    } else {
                        showErrorDialog(msg)
                    }
                }
            }
        }
        mAdapter.setEmptyView(createEmptyView())
        recycler_file.layoutManager = LinearLayoutManager(mContext)
        recycler_file.adapter = mAdapter
        // Load-more may fire even when the first page does not fill the screen. The listener
        // passes isLoadMore = true, so the module stays enabled for later pages.
        mAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = true
        mAdapter.loadMoreModule.setOnLoadMoreListener { loadFileList(isLoadMore = true) }
    }

    private fun createEmptyView(): View {
        val view = ImageView(mContext)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        view.setImageResource(R.mipmap.ic_file_empty)
        view.scaleType = ImageView.ScaleType.CENTER_INSIDE
        return view
    }

    /**
     * 获取云端列表
     */
    private fun loadFileList(isShowTip: Boolean = false, isLoadMore: Boolean = false) {
        // The blocking tip is shown only for a first-page load that asks for it; load-more pages
        // load silently.
        if (isShowTip && pageNum <= 1) showNonCancelableTip("正在加载...")
        // Calls with isLoadMore = false switch the load-more module off, and only load-more calls
        // and refreshes posted with true keep it on.
        mAdapter.loadMoreModule.isEnableLoadMore = isLoadMore
        // The answer is placed by the page it was asked for, even when another load ran meanwhile.
        val page = pageNum
        // Pages hold 10 records. For example, with pages = 3: page 1 sets pageNum to 2, page 2
        // sets it to 3, and page 3 equals pages, so loadMoreEnd stops further requests.
        RxHttp.postForm("api/bsCloudFile/getUserFileList")
            .add("appid", "YOUR_APP_ID")
            .add("userId", UserSession.instance.userId)
            .add("pageSize", 10)
            .add("page", page)
            .add("cloudFileType", cloudFileType)
            .add("time", timeFilter)
            .add("fileSuffix", fileSuffix)
            .asParser(FileListParser())
            .to(RxLife.toMain(this))
            .subscribe(
                { result: FileListModel ->
                    if (result.code == 200) {
                        // An empty page is handled as an error: the adapter is cleared when it
                        // was the first page.
                        if (result.data.records.isEmpty()) {
                            toLoadError()
                        } else {
                            if (page == 1) {
                                mAdapter.setList(result.data.records)
                                // The usage config is refreshed only when a first page replaces
                                // the list, not on every appended page.
                                loadUseConfig()
                            } else mAdapter.addData(result.data.records)
                            if (result.data.pages == page) {
                                mAdapter.loadMoreModule.loadMoreEnd()
                            } else {
                                pageNum = page + 1
                                mAdapter.loadMoreModule.loadMoreComplete()
                            }
                        }
                        // The tip is dismissed only on the non-empty path here; empty and error
                        // paths dismiss it in toLoadError.
                        dismissTipDialog()
                    } else toLoadError()
                }, // 处理错误
                {
                    toLoadError()
                })
    }

    private fun toLoadError() {
        dismissTipDialog()
        // pageNum advances only on a good page, so it still names the page that failed and a
        // later load-more asks for it again; it is clamped so it never drops below 1. A failure
        // while pageNum is 1 clears the list and still refreshes the usage config.
        if (pageNum < 1) pageNum = 1
        if (pageNum == 1) {
            mAdapter.setList(null)
            loadUseConfig()
        } else mAdapter.loadMoreModule.loadMoreFail()
    }

    /**
     * 加载完文件列表之后请求获取是否需要提示会员过期
     */
    private fun loadUseConfig() {
        // The response object is stored in ThisUtils.cloudDriveModel, where onEvent and
        // showVipDialogIfNeeded read it. A failed request resets it to null, which also keeps the
        // dialog from showing.
        RxHttp.get("featureUse/getUserUseConfig")
            .add("userId", UserSession.instance.userId)
            .asClass(CloudDriveResp::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ user ->
                ThisUtils.cloudDriveModel = user.`object`
                // This call comes after the store above because showVipDialogIfNeeded reads the
                // global model, not the response.
                showVipDialogIfNeeded()
                cloudView?.setData(user.`object`, true)
            }, {
                ThisUtils.cloudDriveModel = null
                cloudView?.setData(null, true)
            })
    }

    private fun showDateFilter() {
        DatePopupWindow(mContext).apply {
            this.showAsDropDown(viewFilter)
            setIClickListener(object : DatePopupWindow.IClickListener {
                override fun onResult(date: String) {
                    // An empty result puts back the default label. Every result, empty or not,
                    // becomes the time filter and reloads from page 1.
                    if (TextUtils.isEmpty(date)) {
                        tvFilterDate.text = "日期筛选"

                    } else {
                        tvFilterDate.text = date
                    }
                    timeFilter = date
                    pageNum = 1
                    loadFileList(true)
                }
            })
        }
    }

    private fun showFilterList(
        view: TextView,
        data: MutableList<CommonModel>,
        title: String,
        onClickListener: (CommonModel) -> Unit
    ) {
        // The popup is anchored under viewFilter, not under the clicked label. The label and title
        // go to FilterItemClickListener along with the caller's callback, which updates its filter
        // and reloads.
        CommonListPopupWindow(mContext, data).apply {
            this.showAsDropDown(viewFilter)
            setItemClickListener(FilterItemClickListener(view, title, onClickListener))
        }
    }

    /**
     * 删除文件
     */
    internal fun deleteFile(item: FileModel) {
        // On code 200 the following run in order: usage refresh, load-more off, removal of local
        // LitePal records whose objectKey is the fileId, deletion of both stored objects, the
        // success dialog, and removal of the row. Any failure leaves the list as it was.
        showNonCancelableTip("正在删除")
        RxHttp.postForm("api/bsCloudFile/delCloudFile")
            .add("appid", "YOUR_APP_ID")
            .add("userId", UserSession.instance.userId)
            .add("fileId", item.fileId)
            .asParser(DeleteFileParser())
            .to(RxLife.toMain(this))
            .subscribe({ model: FileListModel ->
                if (model.code == 200) {
                    loadUseConfig()
                    mAdapter.loadMoreModule.isEnableLoadMore = false
                    LitePal.deleteAll(RecognizeTextRecordModel::class.java, "objectKey=?", item.fileId)
                    OssManager.getInstance().deleteObject(item.fileId)
                    OssManager.getInstance().deleteObject(item.coverFileId)
                    showSuccessDialog("删除成功")
                    mAdapter.remove(item)
                } else {
                    showErrorDialog("删除失败，请稍后重试")
                }
            }, {
                showErrorDialog("删除失败，请稍后重试")
            })
    }


    /**
     * 修改文件名称
     */
    internal fun renameFile(item: FileModel, newName: String, position: Int) {
        showProgressDialog()
        // The new name goes to the addCloudFile endpoint. The local item and its row change only
        // after code 200, and position must still be the item's index for the right row to redraw.
        RxHttp.postForm("api/bsCloudFile/addCloudFile")
            .add("appid", "YOUR_APP_ID")
            .add("userId", UserSession.instance.userId)
            .add("fileId", item.fileId)
            .add("fileName", newName)
            .asParser(RenameFileParser())
            .to(RxLife.toMain(this))
            .subscribe({ model: FileListModel ->
                if (model.code == 200) {
                    showSuccessDialog("修改成功")
                    item.fileName = newName
                    mAdapter.notifyItemChanged(position)
                } else {
                    showErrorDialog("修改失败，请稍后重试")
                }
            }, {
                showErrorDialog("修改失败，请稍后重试")
            })
    }


    /**
     * 更多功能列表
     */
    private fun showMore(position: Int) {
        selectedPosition = position
        val item = mAdapter.getItem(position)
        // The item is captured when the menu opens. The ids 101 to 107 choose the action; an
        // unknown id does nothing.
        FileFuncDialog(mContext, item.coverFileId, object : FileFuncDialog.IClickListener {
            override fun onFuncClick(id: Int) {
                when (id) {
                    101 -> requestStoragePermission("用于保存文件以便查看文字") {
                        // Downloads the coverFileId object as a .txt file. On success msg is the
                        // local path, whose text is shown; otherwise msg is the error.
                        saveOssFile(item.coverFileId, ".txt") { code, msg ->
                            if (code == 1) convertJsonTxt2ShowTxt(msg, item.fileName) else showErrorDialog(msg)
                        }
                    }

                    // CopyTextAction is passed directly as the block, so it runs only after
                    // permission is granted.
                    102 -> requestStoragePermission("用于保存文件以便复制文件文字内容", CopyTextAction(this@FileFragment, item))

                    103 -> saveOrShareFile(item.fileId, share = true, audio = true, fileModel = item)
                    104 -> {
                        // When the funcShareText switch refuses, showAdOnStart is called and
                        // nothing is shared.
                        if (!FuncSwitchUtils.canUseFunc("funcShareText")) {
                            showAdOnStart()
                            return
                        }
                        // No fileModel is passed, so the local name comes from the object key
                        // alone.
                        saveOrShareFile(item.coverFileId, ".txt", true, false)
                    }

                    105 -> {
                        RenameDialog(mContext, content = item.fileName, event = RenameFileCallback(this@FileFragment, item, position)).show()
                    }

                    106 -> {
                        ConfirmDialog.show(
                            mContext,
                            "删除文件",
                            "请确定是否删除文件“${item.fileName}”？删除后文件将无法还原。",
                            "退出",
                            cancelBgRes = R.drawable.selector_button01,
                            confirmText = "删除文件",
                            confirmTextColor = R.color.white,
                            listener = ConfirmActionListener {
                                deleteFile(item)
                            },
                            confirmBgRes = R.drawable.bg_button_delete
                        )
                    }

                    107 -> OpenTextAction(this@FileFragment, item).invoke()
                }
            }
        }).show()
    }

    // 申请存储权限，授权后执行 block
    private fun requestStoragePermission(reason: String, block: () -> Unit) {
        // The block runs only from the granted callback; a denial never reaches it.
        PermissionUtils.requestPermissions(
            this,
            reason,
            { block.invoke() },
            "android.permission.WRITE_EXTERNAL_STORAGE"
        )
    }

    /**
     * 从云端下载文件
     * @param objectKey 云端文件标识
     * @param savePath 本地保存路径
     * @param downloadCallback 回调
     */
    private fun downloadFile(objectKey: String, savePath: String, downloadCallback: (Int, String) -> Unit) {
        showNonCancelableTip("正在保存文件")
        // Code 1 means success with an empty message, and 0 means failure with the library's
        // message. The tip is dismissed before either callback.
        OssManager.getInstance().downloadFile(objectKey, savePath, object : OssCallback {
            override fun onFailure(msg: String) {
                dismissTipDialog()
                downloadCallback.invoke(0, msg)
            }

            override fun onSuccess() {
                dismissTipDialog()
                downloadCallback.invoke(1, "")
            }
        })
    }

    internal fun copyContent(objectKey: String) {
        // The transcript is saved as a .txt file first. On failure the download message is
        // appended to the error text.
        saveOssFile(objectKey, ".txt") { code, msg ->
            if (code == 1) {
                // The file is read and formatted off the main thread; the clipboard is written on
                // the main thread.
                lifecycleScope.launch(Dispatchers.IO) {
                    copyContentMessage(msg, this@FileFragment)
                }
            } else showErrorDialog("保存失败，无法复制，$msg")
        }
    }

    private fun convertJsonTxt2ShowTxt(filePath: String, fileName: String) {
        // The whole file is read on the IO dispatcher. The text is passed to TextActivity.showText
        // unchanged, posted back through handler.
        lifecycleScope.launch(Dispatchers.IO) {
            val content = File(filePath).readText()
            handler.post { TextActivity.showText(mContext, fileName, content) }
        }
    }

    /**
     * 保存或分享文件
     * @param share 是否分享
     * @param audio 是否为音频
     */
    private fun saveOrShareFile(
        objectKey: String,
        suffix: String = "",
        share: Boolean,
        audio: Boolean,
        fileModel: FileModel? = null
    ) {
        // The permission reason depends on share. Handling the result is left to
        // SaveOrShareCallback with the audio and share flags.
        requestStoragePermission(if (share) "用于保存文件到手机本地以便分享" else "用于保存文件到手机本地") {
            saveOssFile(objectKey, suffix, fileModel, SaveOrShareCallback(audio, share, this, objectKey))
        }
    }

    /**
     * 保存到手机，已存在时直接返回本地路径
     */
    private fun saveOssFile(
        objectKey: String,
        suffix: String = "",
        fileModel: FileModel? = null,
        event: (Int, String) -> Unit
    ) {
        // The path depends on the key, the suffix and the file name, or an empty name when there
        // is no model. A file already at that path short-circuits: the event gets (1, path) at
        // once, with no download or delay.
        val downloadFilePath =
            SpeakerTextFormatter.buildStoragePath(objectKey, suffix, customName = fileModel?.fileName ?: "")
        if (File(downloadFilePath).exists()) {
            event.invoke(1, downloadFilePath)
            return
        }
        downloadFile(objectKey, downloadFilePath) { code, msg ->
            MediaUtils.scanFile(mContext, downloadFilePath)
            handler.postDelayed({
                if (code == 1) {
                    event.invoke(code, downloadFilePath)
                } else {
                    event.invoke(code, msg)
                }
            }, 500L)
        }
    }

    private fun showVipDialogIfNeeded() {
        // The check and set make the dialog appear at most once per fragment instance.
        synchronized(this) {
            if (isVisibleToUser && !vipDialogShown && ThisUtils.cloudDriveModel != null) {
                // For example, effectiveDays of 7 shows the dialog, while 0 or 8 does not. In
                // those cases vipDialogShown stays false, so later calls check again.
                if ((ThisUtils.cloudDriveModel?.effectiveDays ?: 0) > 0
                    && (ThisUtils.cloudDriveModel?.effectiveDays ?: 0) <= 7
                ) {
                    OssLoadingDialog(mContext).show()
                    vipDialogShown = true
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering here happens before the fragment is created, which registerForActivityResult
        // requires.
        launcher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    handleActivityResult()
                }
            }
    }

    /**
     * Converts the downloaded transcript at path into display text and shares it.
     */
    internal fun shareText(objectKey: String, path: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            // The qualified name picks the package-level three-argument function, not the
            // two-argument member of the same name.
            com.multi.type.rcd.fragment.convertJsonTxt2ShowTxt(path, objectKey, this@FileFragment)
        }
    }

    private fun handleActivityResult() {
        try {
            val totalCount = mAdapter.itemCount
            val position = selectedPosition
            // The range check skips -1 and any position that no longer exists, for example after
            // the list has shrunk.
            if (position in 0 until totalCount) {
                mAdapter.notifyItemChanged(position)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
