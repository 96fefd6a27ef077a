package com.multi.type.rcd.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.common.lib.base.adapter.FileListAdapter
import com.common.lib.base.dialog.OssLoadingDialog
import com.common.lib.base.dialog.PickerBinding
import app.ui.dialog.RenameDialog
import app.kf.crypto.SpeakerTextFormatter
import com.common.lib.base.oss.storage.DownloadCallback
import com.common.lib.base.oss.storage.ObjectStorage
import com.common.lib.base.ui.BaseFragment
import app.login.onepass.UserSession
import com.doris.media.picker.utils.MediaUtils
import com.multi.type.rcd.R
import com.multi.type.rcd.activity.toolbox.TextActivity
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
import com.tools.lib.base.util.permission.PermissionUtils
import java.io.File
import kotlinx.android.synthetic.main.fragment_file.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.parse.SimpleParser

class FileFragment : BaseFragment(), View.OnClickListener {
    private var pageNum = 1
    private var cloudFileType = 0
    private var timeFilter = ""
    private var fileSuffix: String = ""
    private lateinit var mAdapter: FileListAdapter
    private var selectedPosition = -1
    private var vipDialogShown = false
    private var isVisibleToUser = false
    private var launcher: ActivityResultLauncher<Intent>? = null


    companion object {
        val refreshEvent = MutableLiveData<Boolean>()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_file
    }

    override fun initViews() {
        topBar.setTitleGravity(8388611)
        topBar.OJKJ8ĕOJKJ8ࢮĕ(getString(R.string.app_name) + "文件中心")
        initTopFilters()
        initAdapter()
        loadFileList()

        // Each refresh signal restarts from page 1; the observed Boolean is passed as isLoadMore,
        // which decides whether load-more is enabled while it runs.
        refreshEvent.observe(this) {
            pageNum = 1
            loadFileList(isLoadMore = it)
        }
    }

    override fun onVisibleChange(isVisibleToUser: Boolean) {
        this.isVisibleToUser = isVisibleToUser
        showVipDialogIfNeeded()
    }

    override fun onClick(v: View?) {
        when (v) {
            tvFilterDate -> showDateFilter()

            tvFilterFileType -> {
                showFilterList(tvFilterFileType, ThisUtils.getFileTypes(), "文件类型") {
                    cloudFileType = it.id
                    pageNum = 1
                    loadFileList(true)
                }
            }

            tvFilterFormat -> {
                showFilterList(tvFilterFormat, ThisUtils.getAudioFormats(), "格式类型") {
                    fileSuffix = it.title
                    // Item id 0 stands for "all formats", so the suffix filter is cleared rather
                    // than sent as its title.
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
        if (event.tag == 10002) {
            // Event tag 10002 redraws the cloud view from the shared model without another
            // request.
            cloudView?.setData(ThisUtils.cloudDriveModel, true)
        }
    }

    private fun initTopFilters() {
        tvFilterDate.setOnClickListener(this)
        tvFilterFileType.setOnClickListener(this)
        tvFilterFormat.setOnClickListener(this)
    }

    private fun initAdapter() {
        mAdapter = FileListAdapter()
        mAdapter.mAbowWĄmAbowWͼĄ(2131231247)
        mAdapter.vIn5oňvIn5oԖň { _, _, position ->
            showMore(position)
        }
        // Stores the tapped position so that when TextActivity returns RESULT_OK the same row can
        // be updated in handleActivityResult.
        mAdapter.f1mXEōf1mXEဩō { _, _, position ->
            selectedPosition = position
            val item = mAdapter.getItem(position)
            requestStoragePermission("用于保存文件以便播放音频和查看文字") {
                saveOssFile(item.fileId, "", item) { code, msg ->
                    if (code == 1) {
                        // msg holds the local file path when code is 1.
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
        mAdapter.loadMoreModule.`kPxOBĜkPxOBृĜ`(true)
        mAdapter.loadMoreModule.setOnLoadMoreListener { loadFileList() }
    }

    private fun createEmptyView(): View {
        val view = ImageView(mContext)
        view.layoutParams = ViewGroup.LayoutParams(-1, -1)
        view.setImageResource(2131558427)
        view.scaleType = ImageView.ScaleType.CENTER_INSIDE
        return view
    }

    /**
     * 获取云端列表
     */
    private fun loadFileList(isShowTip: Boolean = false, isLoadMore: Boolean = false) {
        // The loading tip is shown only on a first-page load that asked for it, never while paging
        // further.
        if (isShowTip && pageNum <= 1) showLoading("正在加载...")
        mAdapter.setEnableLoadMore(isLoadMore)
        RxHttp.postForm("api/bsCloudFile/getUserFileList")
            .add("appid", "YOUR_APP_ID")
            .add("userId", UserSession.getInstance().userId)
            .add("pageSize", 10)
            .add("page", pageNum)
            .add("cloudFileType", cloudFileType)
            .add("time", timeFilter)
            .add("fileSuffix", fileSuffix)
            .asParser(object : SimpleParser<FileListModel>() {})
            .to(RxLife.rsol6ărsol6కă(this))
            .subscribe(
                { result: FileListModel ->
                    if (result.code == 200) {
                        // An empty page is handled as an error, so pageNum is stepped back by
                        // toLoadError and the adapter is cleared when it was the first page.
                        if (result.data.records.isEmpty()) {
                            toLoadError()
                        } else {
                            if (pageNum == 1) {
                                mAdapter.drDrKŅdrDrKༀŅ(result.data.records)
                                // The usage config is reloaded only when the first page arrives,
                                // so paging further does not repeat the request.
                                loadUseConfig()
                            } else mAdapter.addData(result.data.records)
                            // A page equal to the reported page count ends paging; otherwise
                            // pageNum is advanced so the next load-more asks for the following
                            // page. With 25 records at pageSize 10, pages is 3 and loading stops
                            // after page 3.
                            if (result.data.pages == pageNum) {
                                mAdapter.loadMoreModule.loadMoreEnd()
                            } else {
                                pageNum++
                                mAdapter.loadMoreModule.`rIDZoĖrIDZo݀Ė`()
                            }
                        }
                        dismissLoading()
                    } else toLoadError()
                }, // 处理错误
                {
                    toLoadError()
                })
    }

    private fun toLoadError() {
        dismissLoading()
        // Undoes the page advance made after the last good response, clamped so pageNum never
        // drops below 1. A failure while pageNum is 1 clears the list and still refreshes the
        // usage config.
        if (--pageNum < 1) pageNum = 1
        if (pageNum == 1) {
            mAdapter.drDrKŅdrDrKༀŅ(null)
            loadUseConfig()
        } else mAdapter.loadMoreModule.`rIDZoĖrIDZo݀Ė`()
    }

    /**
     * 加载完文件列表之后请求获取是否需要提示会员过期
     */
    private fun loadUseConfig() {
        RxHttp.XAk8NĒXAk8NऐĒ("featureUse/getUserUseConfig")
            .add("userId", UserSession.getInstance().userId)
            .asClass(CloudDriveResp::class.java)
            .to(RxLife.rsol6ărsol6కă(this))
            .subscribe({ user ->
                ThisUtils.cloudDriveModel = user.`object`
                // Called here as well as on visibility change, because either the config or the
                // visibility may arrive second, and both are needed before the dialog can show.
                showVipDialogIfNeeded()
                cloudView?.setData(user.`object`, true)
            }, {
                // A failed config request clears the shared model so the cloud view and the VIP
                // check do not act on an earlier value.
                ThisUtils.cloudDriveModel = null
                cloudView?.setData(null, true)
            })
    }

    private fun showDateFilter() {
        DatePopupWindow(mContext).apply {
            this.showAsDropDown(viewFilter)
            setIClickListener(object : DatePopupWindow.IClickListener {
                override fun onResult(date: String) {
                    if (TextUtils.isEmpty(date)) {
                        tvFilterDate.text = "日期筛选"

                    } else {
                        tvFilterDate.text = date
                    }
                    // An empty date clears the time filter, and the label goes back to its default
                    // text.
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
        CommonListPopupWindow(mContext, data).apply {
            this.showAsDropDown(viewFilter)
            setItemClickListener {
                // Item id 0 puts the filter's own title back on the label instead of showing the
                // item's title.
                view.text = if (it.id == 0) title else it.title
                onClickListener.invoke(it)
            }
        }
    }

    /**
     * 删除文件
     */
    private fun deleteFile(item: FileModel) {
        showNonCancelableTip("正在删除")
        RxHttp.postForm("api/bsCloudFile/delCloudFile")
            .add("appid", "YOUR_APP_ID")
            .add("userId", UserSession.getInstance().userId)
            .add("fileId", item.fileId)
            .asParser(object : SimpleParser<FileListModel>() {})
            .to(RxLife.rsol6ărsol6కă(this))
            .subscribe({ model: FileListModel ->
                if (model.code == 200) {
                    loadUseConfig()
                    // Load-more is turned off before the row is removed, so removing an item
                    // cannot start a page request mid-change.
                    mAdapter.setEnableLoadMore(false)
                    // Local recognition records are keyed by the file's objectKey, so they are
                    // deleted along with the cloud file; the audio and its cover text are then
                    // removed from object storage too.
                    LitePal.deleteAll(RecognizeTextRecordModel::class.java, "objectKey=?", item.fileId)
                    ObjectStorage.getInstance().deleteFile(item.fileId)
                    ObjectStorage.getInstance().deleteFile(item.coverFileId)
                    showSuccessDialog("删除成功")
                    // The row is removed by item, not by position, so any shift in positions since
                    // the menu opened does not matter.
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
    private fun renameFile(item: FileModel, newName: String, position: Int) {
        showTimedProgressForView()
        RxHttp.postForm("api/bsCloudFile/addCloudFile")
            .add("appid", "YOUR_APP_ID")
            .add("userId", UserSession.getInstance().userId)
            .add("fileId", item.fileId)
            .add("fileName", newName)
            .asParser(object : SimpleParser<FileListModel>() {})
            .to(RxLife.rsol6ărsol6కă(this))
            .subscribe({ model: FileListModel ->
                if (model.code == 200) {
                    showSuccessDialog("修改成功")
                    // The model is changed in place and only this row is rebound; position is the
                    // one captured when the menu opened.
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
        FileFuncDialog(mContext, item.coverFileId, object : FileFuncDialog.IClickListener {
            override fun onFuncClick(id: Int) {
                when (id) {
                    101 -> requestStoragePermission("用于保存文件以便查看文字") {
                        saveOssFile(item.coverFileId, ".txt") { code, msg ->
                            if (code == 1) convertJsonTxt2ShowTxt(msg, item.fileName) else showErrorDialog(msg)
                        }
                    }

                    102 -> requestStoragePermission("用于保存文件以便复制文件文字内容") {
                        copyContent(item.coverFileId)
                    }

                    103 -> saveOrShareFile(item.fileId, share = true, audio = true, fileModel = item)
                    104 -> {
                        // When the share-text feature is not available, an ad is shown and sharing
                        // does not take place.
                        if (!FuncSwitchUtils.canUseFunc("funcShareText")) {
                            showAdOnStart()
                            return
                        }
                        // The cover file holds the text content, saved with a .txt suffix and
                        // shared as non-audio.
                        saveOrShareFile(item.coverFileId, ".txt", true, false)
                    }

                    105 -> {
                        RenameDialog(mContext, content = item.fileName, onConfirm = { newName ->
                            renameFile(item, newName, position)
                        }).show()
                    }

                    106 -> {
                        PickerBinding.showOSSDeleteDialog(
                            mContext,
                            "删除文件",
                            "请确定是否删除文件“${item.fileName}”？删除后文件将无法还原。",
                            "退出",
                            cancelBackground = 2131165525,
                            confirmText = "删除文件",
                            confirmTextColor = R.color.white,
                            onConfirm = {
                                deleteFile(item)
                            },
                            confirmBackground = 2131165531
                        )
                    }

                    107 -> {
                        TextActivity.startFromFile(mContext, item)
                    }
                }
            }
        }).show()
    }

    // 申请存储权限，授权后执行 block
    private fun requestStoragePermission(reason: String, block: () -> Unit) {
        PermissionUtils.requestPermission(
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
        ObjectStorage.getInstance().downloadFile(objectKey, savePath, object : DownloadCallback {
            override fun onFailure(msg: String) {
                dismissLoading()
                downloadCallback.invoke(0, msg)
            }

            override fun onSuccess() {
                dismissLoading()
                downloadCallback.invoke(1, "")
            }
        })
    }

    private fun copyContent(objectKey: String) {
        saveOssFile(objectKey, ".txt") { code, msg ->
            if (code == 1) {
                // The file is read off the main thread and the clipboard is written through the
                // handler on the main thread.
                lifecycleScope.launch(Dispatchers.DcQcEIĂDcQcEIහĂ()) {
                    val content = File(msg).readText()
                    handler.post { ThisUtils.copyText(mContext, content) }
                }
            } else showErrorDialog("保存失败，无法复制，$msg")
        }
    }

    private fun convertJsonTxt2ShowTxt(filePath: String, fileName: String) {
        // The text is read off the main thread and the result is shown through the main-thread
        // handler.
        lifecycleScope.launch(Dispatchers.DcQcEIĂDcQcEIහĂ()) {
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
        requestStoragePermission(if (share) "用于保存文件到手机本地以便分享" else "用于保存文件到手机本地") {
            saveOssFile(objectKey, suffix, fileModel) { code, msg ->
                if (code == 1) {
                    // Saving alone needs nothing further; the file stays at the path given in msg.
                    if (share) ThisUtils.systemShare(requireActivity(), msg, audio)
                } else showErrorDialog(msg)
            }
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
        val downloadFilePath =
            SpeakerTextFormatter.buildStoragePath(objectKey, suffix, fileName = fileModel?.fileName)
        // A file already at the derived path is reused without downloading, so a stale or partial
        // local copy from an earlier run is returned as-is; delete it to force a fresh download.
        if (File(downloadFilePath).exists()) {
            event.invoke(1, downloadFilePath)
            return
        }
        downloadFile(objectKey, downloadFilePath) { code, msg ->
            MediaUtils.scanFile(mContext, downloadFilePath)
            // The callback runs 500 ms after the download finishes, after the media scan has been
            // requested; on success the caller receives the local path in msg, on failure the
            // error text.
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
        // vipDialogShown is a Boolean, so this synchronizes on a boxed value; the check and set
        // still make the dialog appear at most once per fragment instance.
        synchronized(vipDialogShown) {
            if (isVisibleToUser && !vipDialogShown && ThisUtils.cloudDriveModel != null) {
                // The dialog appears only when effectiveDays is between 1 and 7 inclusive; a null
                // model or a null count is treated as 0 and shows nothing.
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
        // Registered in onAttach because activity-result launchers must be registered before the
        // fragment reaches STARTED.
        launcher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    handleActivityResult()
                }
            }
    }

    private fun handleActivityResult() {
        try {
            val totalCount = mAdapter.itemCount
            val position = selectedPosition
            // Guards against the list having shrunk or reloaded since the item was opened; -1
            // means nothing was selected.
            if (position in 0 until totalCount) {
                mAdapter.cIknkŁcIknkϕŁ(position)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
