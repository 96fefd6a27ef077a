/*
 * Lets the user pick audio files, trim each one to a range, play each range or all of them joined,
 * and save the joined result as one mp3. Each picked MediaModel becomes a MergeModel in
 * mMergeList, with its own MediaPlayer and list row; the row's CropView writes startTime and
 * endTime back into the model. Merging runs ffmpeg through RxFFmpeg in two stages: exportClip cuts
 * each range into a temp file in the cache path, then concatClips joins those files into the save
 * path. The playingAll flag, set before a merge starts, decides whether the result is played in
 * tryMediaPlayer or kept while the screen closes. A 50 ms timer posts ticks to a main-looper
 * handler, which updates the preview progress and keeps item playback inside its range.
 */
package com.multi.type.rcd.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.contract.MediaPickerContract
import app.ads.AdHelper
import com.multi.type.rcd.App
import com.multi.type.rcd.R
import com.multi.type.rcd.base.BaseActivity
import com.multi.type.rcd.entity.MergeModel
import app.util.FileUtils
import com.doris.media.picker.utils.MediaUtils
import com.multi.type.rcd.util.PermissionUtils
import com.multi.type.rcd.view.CropView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber

import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

import kotlin.concurrent.thread

@SuppressLint("SetTextI18n")
class MergeActivity : BaseActivity() {

    /**
     * Set from the intent in init and refilled in place by picker results. It stays index-aligned
     * with mMergeList, so the item delete button removes the same index from both lists.
     */
    private lateinit var mMediaModelList: ArrayList<MediaModel>
    /**
     * Holds one MergeModel per picked file in merge order, which is also the order in which clips
     * are exported and joined.
     */
    private val mMergeList: ArrayList<MergeModel> = arrayListOf()
    /**
     * Index of the item whose playback the handler keeps in range. tryPlay sets it to -1, which
     * makes the handler skip the range check.
     */
    private var currentItemIndex = -1
    private val uiHandler = MessageHandler()
    /**
     * Set to true only by the merged-preview button. It is cleared by a save, by message 1 and by
     * item playback.
     */
    private var playingAll = false
    private var timerRunning = false
    private lateinit var tryMediaPlayer: MediaPlayer
    /**
     * Every stopTimer call that runs its body leaves a fresh idle executor here, so startTimer
     * always has one to schedule on.
     */
    private var timerExecutor: ScheduledThreadPoolExecutor? = null
    /**
     * Holds this run's exported clips and, after a preview, the joined file. It is cleared at the
     * start of each merge.
     */
    private val tempPaths = ArrayList<String>()
    /**
     * Separates the first data source from later ones. A MediaPlayer takes setDataSource only in
     * its idle state, so later sources need reset() first.
     */
    private var tryPlayerInitialized = false
    /**
     * Always the latest ffmpeg subscriber, so onDestroy can dispose the stage that is running.
     */
    private var mergeSubscriber: RxFFmpegSubscriber? = null

    override fun getLayoutId(): Int = R.layout.activity_merge

    /**
     * Handler for the save button. Posting to the top bar runs the merge on the main thread after
     * the click returns.
     */
    private fun saveAll() {
        findViewById<QMUITopBarLayout>(R.id.top_bar).post {
            // Treats this merge as a save, not a preview, so a successful merge ends the activity.
            playingAll = false
            validateAndMerge()
        }
    }

    /**
     * Reads the picked files, builds the rows and their players, and sets up the merged-preview
     * player, whose listeners feed the bottom preview views.
     */
    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.top_bar).setTitle("音频拼接")
        findViewById<QMUITopBarLayout>(R.id.top_bar)
            .addLeftImageButton(R.mipmap.icon_back, R.id.top_bar_left_image)
            .setOnClickListener { finish() }
        findViewById<QMUITopBarLayout>(R.id.top_bar)
            .addRightTextButton("保存", R.id.top_bar_right_text)
            .setOnClickListener { saveAll() }
        findViewById<QMUITopBarLayout>(R.id.top_bar)
            .findViewById<Button>(R.id.top_bar_right_text)
            .setTextColor(Color.parseColor("#5C99FF"))

        // The activity needs a parcelable list under "Model". If it is missing, the cast of null
        // to a non-null ArrayList throws.
        mMediaModelList = intent.getParcelableArrayListExtra<MediaModel>("Model") as ArrayList<MediaModel>
        // Swipe-back is turned off only when the content root's first child is a SwipeBackLayout.
        // Any other root is left unchanged.
        if (android.R.id.content.let { findViewById<View>(it) as? ViewGroup }?.getChildAt(0) is SwipeBackLayout) {
            (android.R.id.content.let { findViewById<View>(it) as? ViewGroup }?.getChildAt(0) as SwipeBackLayout).setEnableSwipeBack(false)
        }
        buildMergeList()

        setupListeners()
        AdHelper.getInstance().withActivity(this).showBannerBottom(findViewById<FrameLayout>(R.id.fl_banner))

        // A single player for the merged result, reused across previews. Its data source is set in
        // tryPlay.
        tryMediaPlayer = MediaPlayer()
        tryMediaPlayer.isLooping = false
        // When the merged file is prepared, shows its total length, resets the elapsed time and
        // passes the duration in ms to the bottom CropView.
        tryMediaPlayer.setOnPreparedListener {
            findViewById<TextView>(R.id.tv_try_all).text = MediaUtils.formatTime(it.duration)
            findViewById<TextView>(R.id.tv_try_play).text = "00:00"
            findViewById<CropView>(R.id.crop_view).setDuration(it.duration.toLong())
        }
        // On completion, message 1 resets the bottom preview views and clears playingAll.
        tryMediaPlayer.setOnCompletionListener { uiHandler.sendEmptyMessage(1) }

        // Posted, so refreshView runs on a later main-thread pass once the view is attached.
        findViewById<CropView>(R.id.crop_view).post {
            findViewById<CropView>(R.id.crop_view).refreshView()
        }
    }

    /**
     * The timer and pending messages are stopped before the players are released, so no later tick
     * reads a released player. Disposing mergeSubscriber ends the callbacks of a merge that is
     * still running.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Temp and preview files are deleted off the main thread; files written by a save are
        // never in tempPaths, so they stay.
        thread {
            for (path in tempPaths) {
                FileUtils.deleteFile(path)
            }
        }
        stopTimer()
        uiHandler.removeCallbacksAndMessages(null)
        mergeSubscriber?.dispose()
        mMergeList.forEach { it.mediaPlayer?.release() }
        tryMediaPlayer.release()
    }

    /**
     * Pauses only item players that are playing. The merged preview and the timer keep running.
     */
    override fun onPause() {
        super.onPause()
        for (model in mMergeList) {
            model.mediaPlayer?.let { mp ->
                if (mp.isPlaying) mp.pause()
            }
        }
    }

    /**
     * The picker launcher is registered here during init because activity result launchers must be
     * registered before the activity reaches STARTED.
     */
    private fun setupListeners() {
        val launcher = registerForActivityResult(MediaPickerContract()) { result ->
            if (result.isPicker) {
                mMediaModelList.clear()
                mMediaModelList.addAll(result.data)
                // The old items' players go with them; the rebuild makes new ones.
                mMergeList.forEach { it.mediaPlayer?.release() }
                mMergeList.clear()
                buildMergeList()
            }
        }

        // The picker opens only after permission is granted. It receives the current list through
        // pickerData and max(2).
        findViewById<QMUIAlphaImageButton>(R.id.ib_add).setOnClickListener {
            PermissionUtils.requestPermissions(this, "用于读取和保存音频文件", object : PermissionUtils.PermissionCallback {
                override fun onGranted() {
                    launcher.launch(MediaPickerParameter().audio().max(2).pickerData(mMediaModelList))
                }
            }, "android.permission.MANAGE_EXTERNAL_STORAGE")
        }

        // Toggles the merged preview. Starting needs at least two items, pauses any playing item
        // and runs a merge with playingAll set. Otherwise the button pauses playback and sends
        // message 1 to reset the preview.
        findViewById<QMUIAlphaImageButton>(R.id.ib_try_play).setOnClickListener {
            if (mMergeList.size < 2) {
                Toast.makeText(this, "请添加至少2个音频", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (!tryMediaPlayer.isPlaying && !playingAll) {
                // Row i matches mMergeList index i because rows are added in list order and
                // deleted at the same index as the models.
                for ((i, model) in mMergeList.withIndex()) {
                    val mp = model.mediaPlayer
                    if (mp != null && mp.isPlaying) {
                        mp.pause()
                        val view = findViewById<LinearLayout>(R.id.ll_music_list).getChildAt(i)
                        view.findViewById<QMUIAlphaImageButton>(R.id.ib_item_play)
                            .setImageResource(R.mipmap.ic_play)
                    }
                }
                playingAll = true
                validateAndMerge()
            } else {
                findViewById<QMUIAlphaImageButton>(R.id.ib_try_play).setImageResource(R.mipmap.ic_play)
                tryMediaPlayer.pause()
                uiHandler.sendEmptyMessage(1)
                playingAll = false
            }
        }

        // Removes the preview files and hides the bottom bar. It does nothing when tempPaths is
        // empty.
        findViewById<QMUIAlphaImageButton>(R.id.ib_delete).setOnClickListener {
            if (tempPaths.isNotEmpty()) {
                for (path in tempPaths) {
                    FileUtils.deleteFile(path)
                }
                findViewById<ConstraintLayout>(R.id.cl_bottom).visibility = View.INVISIBLE
                // Files are deleted but tempPaths keeps the paths, so onDestroy tries to delete
                // them again.
                Toast.makeText(this, "删除完成~", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Each picked file gets a fresh MergeModel, so ranges and volume start from the model's
     * defaults. The rows are then redrawn.
     */
    private fun buildMergeList() {
        mMergeList.clear()
        for (model in mMediaModelList) {
            mMergeList.add(MergeModel(model))
        }
        refreshMergeViews()
    }

    /**
     * Rebuilds every row from scratch and gives each MergeModel a new MediaPlayer. The row
     * listeners capture their model rather than an index and look up the index when they run.
     */
    private fun refreshMergeViews() {
        findViewById<LinearLayout>(R.id.ll_music_list).removeAllViews()
        for ((i, model) in mMergeList.withIndex()) {
            val view = LayoutInflater.from(this)
                .inflate(R.layout.item_music, findViewById<LinearLayout>(R.id.ll_music_list), false)

            // Only the last row hides its divider. With a single item, that row is both first and
            // last.
            if (i == mMergeList.size - 1) {
                view.findViewById<View>(R.id.item_line).visibility = View.INVISIBLE
            } else {
                view.findViewById<View>(R.id.item_line).visibility = View.VISIBLE
            }

            view.findViewById<CropView>(R.id.item_crop_view).post {
                view.findViewById<CropView>(R.id.item_crop_view).refreshView()
            }

            view.findViewById<TextView>(R.id.tv_title1).text = model.mediaModel.name

            // prepare() runs synchronously before the row is added and throws if the path cannot
            // be opened.
            val mediaPlayer = MediaPlayer()
            mediaPlayer.setDataSource(model.mediaModel.path)
            mediaPlayer.isLooping = false
            mediaPlayer.prepare()
            // Guarded by isPrepared, so the texts, the CropView duration, the listener and endTime
            // are set once per model. endTime starts at the full duration, so an untouched range
            // covers the whole clip.
            mediaPlayer.setOnPreparedListener {
                if (!model.isPrepared) {
                    view.findViewById<TextView>(R.id.tv_time1).text = MediaUtils.formatTime(it.duration)
                    view.findViewById<TextView>(R.id.tv_all).text = MediaUtils.formatTime(it.duration)

                    view.findViewById<CropView>(R.id.item_crop_view).setDuration(it.duration.toLong())
                    view.findViewById<CropView>(R.id.item_crop_view).setListener(
                        object : CropView.Listener {
                            // Converts the CropView's long ms values to int. Only a changed start
                            // seeks the player, so moving the end handle leaves playback where it
                            // is. Example: start 2000 and end 7500 put 2000 in tv_time, 7500 in
                            // tv_all, and the 5500 ms length in tv_time1, each formatted.
                            override fun onUpdateTime(startTime: Long, endTime: Long) {
                                val start = startTime.toInt()
                                val end = endTime.toInt()
                                if (model.startTime != start) {
                                    model.startTime = start
                                    model.mediaPlayer?.seekTo(start)
                                }
                                if (model.endTime != end) {
                                    model.endTime = end
                                }
                                view.findViewById<TextView>(R.id.tv_time).text = MediaUtils.formatTime(start)
                                view.findViewById<TextView>(R.id.tv_all).text = MediaUtils.formatTime(end)
                                val duration = MediaUtils.formatTime(end - start)
                                view.findViewById<TextView>(R.id.tv_time1).text = duration
                            }
                        })
                    model.endTime = it.duration
                    model.isPrepared = true
                }
            }
            mediaPlayer.setOnCompletionListener {
                view.findViewById<QMUIAlphaImageButton>(R.id.ib_item_play)
                    .setImageResource(R.mipmap.ic_play)
            }
            model.mediaPlayer = mediaPlayer

            // Releases this item's player and removes its current index from both lists and from
            // the row container, so all three stay aligned. The bottom preview bar is also hidden.
            view.findViewById<QMUIAlphaImageButton>(R.id.ib_item_delete).setOnClickListener {
                model.mediaPlayer?.let { mp ->
                    if (mp.isPlaying) {
                        mp.pause()
                    }
                    mp.release()
                }
                val index = mMergeList.indexOf(model)
                mMediaModelList.removeAt(index)
                mMergeList.removeAt(index)
                findViewById<LinearLayout>(R.id.ll_music_list).removeViewAt(index)
                findViewById<ConstraintLayout>(R.id.cl_bottom).visibility = View.INVISIBLE
            }

            // Pauses every other item and the merged preview, then toggles this item.
            // currentItemIndex and the timer let the handler stop it at endTime.
            view.findViewById<QMUIAlphaImageButton>(R.id.ib_item_play).setOnClickListener {
                for ((j, other) in mMergeList.withIndex()) {
                    if (other != model) {
                        val omp = other.mediaPlayer
                        if (omp != null && omp.isPlaying) {
                            omp.pause()
                            val view1 = findViewById<LinearLayout>(R.id.ll_music_list).getChildAt(j)
                            view1.findViewById<QMUIAlphaImageButton>(R.id.ib_item_play)
                                .setImageResource(R.mipmap.ic_play)
                        }
                    }
                }
                if (tryMediaPlayer.isPlaying) {
                    tryMediaPlayer.pause()
                    findViewById<QMUIAlphaImageButton>(R.id.ib_try_play).setImageResource(R.mipmap.ic_play)
                }
                playingAll = false
                // Items may have been removed since this view was built, so look up the current position
                currentItemIndex = mMergeList.indexOf(model)
                startTimer()

                model.mediaPlayer?.let { mp ->
                    if (mp.isPlaying) {
                        mp.pause()
                        view.findViewById<QMUIAlphaImageButton>(R.id.ib_item_play)
                            .setImageResource(R.mipmap.ic_play)
                    } else {
                        mp.start()
                        view.findViewById<QMUIAlphaImageButton>(R.id.ib_item_play)
                            .setImageResource(R.mipmap.ic_pause)
                    }
                }
            }

            // Rows are appended in list order, which keeps child index equal to list index.
            findViewById<LinearLayout>(R.id.ll_music_list).addView(view)
        }
    }

    // Message 0 is the periodic progress tick, message 1 resets the merged preview
    private inner class MessageHandler : Handler(Looper.getMainLooper()) {
        /**
         * Both message kinds continue to the range check after the when, so each 50 ms tick also
         * enforces the current item's range.
         */
        override fun handleMessage(msg: Message) {
            Log.i("aaa", "msg what ${msg.what}")
            when (msg.what) {
                0 -> {
                    if (tryMediaPlayer.isPlaying) {
                        findViewById<TextView>(R.id.tv_try_play).text =
                            MediaUtils.formatTime(tryMediaPlayer.currentPosition)
                        findViewById<CropView>(R.id.crop_view)
                            .refreshPlayLine(tryMediaPlayer.currentPosition.toLong(), true)
                    }
                }
                1 -> {
                    findViewById<TextView>(R.id.tv_try_play).text = "00:00:00"
                    tryMediaPlayer.pause()
                    playingAll = false
                    findViewById<CropView>(R.id.crop_view).refreshPlayLine(0, false)
                    findViewById<QMUIAlphaImageButton>(R.id.ib_try_play).setImageResource(R.mipmap.ic_play)
                }
            }

            // Keep the single-item preview inside its selected range
            if (currentItemIndex < 0 || currentItemIndex >= mMergeList.size) return
            // Example: with start 2000 and end 5000, a tick at position 5040 pauses the player,
            // stops the timer, resets the row icon and seeks back to 2000. While the item is not
            // playing, each tick seeks it to start, so a paused item resumes from its range start.
            val model = mMergeList[currentItemIndex]
            // The !! relies on every listed model having a player, which refreshMergeViews assigns
            // for each row.
            val mp = model.mediaPlayer!!
            val end = model.endTime
            val start = model.startTime
            val current = mp.currentPosition

            if (!mp.isPlaying || current >= end) {
                if (mp.isPlaying) {
                    mp.pause()
                    stopTimer()
                    val view = findViewById<LinearLayout>(R.id.ll_music_list).getChildAt(currentItemIndex)
                    view.findViewById<QMUIAlphaImageButton>(R.id.ib_item_play).setImageResource(R.mipmap.ic_play)
                }
                mp.seekTo(start)
            }
        }
    }

    private fun startTimer() {
        if (!timerRunning) {
            timerRunning = true
            // timerRunning is set first so that stopTimer runs its body, whose finally block
            // leaves the executor that the !! below reads. The stop clears it, so it is set again:
            // a later stopTimer, at a range's end or on destroy, then shuts this executor down.
            stopTimer()
            timerRunning = true
            // Message 0 is posted every 50 ms from the executor thread, and the handler does the
            // work on the main thread. Calling startTimer again while it runs does nothing.
            timerExecutor!!.scheduleAtFixedRate({
                uiHandler.sendEmptyMessage(0)
            }, 0, 50, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * shutdown stops further periodic ticks, but messages already sent still reach the handler.
     */
    private fun stopTimer() {
        if (timerRunning) {
            timerRunning = false
            try {
                timerExecutor?.also {
                    it.shutdown()
                    timerExecutor = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                timerExecutor = ScheduledThreadPoolExecutor(2)
            }
        }
    }

    /**
     * Checks the item count and every range length before asking for permission. Example: a range
     * from 2000 to 2800 is 800 ms and blocks the whole merge.
     */
    private fun validateAndMerge() {
        if (mMergeList.size < 2) {
            showWarningTip("请选择至少两个音频")
            return
        }
        var valid = true
        for (model in mMergeList) {
            // Each range must span at least 1000 ms.
            if (model.endTime - model.startTime < 1000) valid = false
        }
        if (valid) {
            PermissionUtils.requestPermissions(this, "用于读取和保存音频文件", object : PermissionUtils.PermissionCallback {
                override fun onGranted() {
                    showMessage("合并中")
                    tempPaths.clear()
                    // Clips are exported one after another: each onFinish starts the next index,
                    // and the last one starts the join. tempPaths is cleared first so only this
                    // run's temp files get joined.
                    exportClip(0)
                }
            }, "android.permission.MANAGE_EXTERNAL_STORAGE")
        } else {
            showWarningTip("裁剪时长最短1秒钟")
        }
    }

    // Cuts the selected range of one clip with its volume, then continues with the next clip
    private fun exportClip(position: Int) {
        // Temp names come from the position, so clip 0 is written to temp0.mp3 in the cache path.
        val dir = App.instance.cachePath
        val outputPath = "$dir/temp$position.mp3"
        val model = mMergeList[position]

        // -ss comes after -i, so ffmpeg seeks in the decoded input. -t gives the output length,
        // not an end time.
        val commands = RxFFmpegCommandList()
        commands.append("-i")
        commands.append(model.mediaModel.path)
        commands.append("-ss")
        // Start and length go to the millisecond: a range of 2500 to 5800 ms becomes
        // -ss 00:00:02.500 and -t 00:00:03.300.
        commands.append(MediaUtils.formatCmdTime(model.startTime.toLong(), true))
        commands.append("-t")
        commands.append(MediaUtils.formatCmdTime((model.endTime - model.startTime).toLong(), true))
        commands.append("-af")
        // model.volume is passed to ffmpeg's volume filter as written.
        commands.append("volume=${model.volume}")
        commands.append(outputPath)

        // Each export replaces mergeSubscriber, so onDestroy disposes only the stage that is
        // current.
        mergeSubscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                tempPaths.add(outputPath)
                if (position + 1 >= mMergeList.size) {
                    concatClips()
                } else {
                    exportClip(position + 1)
                }
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Merge-change-progress: $progress")
            }

            override fun onCancel() {
                println("Merge-change-onCancel")
            }

            // An export error stops the chain: no later clip is exported and no join runs. Clips
            // already exported stay in tempPaths.
            override fun onError(message: String?) {
                dismissAlertDialog()
                showWarningTip("音频有误或已被处理过！")
            }
        }

        RxFFmpegInvoke.getInstance().runCommandRxJava(commands.build()).subscribe(mergeSubscriber!!)
    }

    // Joins the exported clips with ffmpeg's concat protocol
    private fun concatClips() {
        // The joined file goes to savePath under a timestamp name for both saves and previews.
        val dir = App.instance.savePath
        val name = FileUtils.generateTimeStampName()
        val finalPath = "$dir/$name.mp3"

        val commands = RxFFmpegCommandList()
        commands.append("-i")
        // Example: temp paths a and b become "concat:a|b" once the trailing "|" is cut off. The
        // concat protocol joins the files byte for byte, and -acodec copy writes them without
        // re-encoding. validateAndMerge guarantees at least two paths.
        val strPath = StringBuffer("concat:")
        for (path in tempPaths) {
            strPath.append(path).append("|")
        }
        commands.append(strPath.substring(0, strPath.length - 1))
        commands.append("-acodec")
        commands.append("copy")
        commands.append(finalPath)

        mergeSubscriber = object : RxFFmpegSubscriber() {
            // The temp clips are deleted on a worker thread, and the UI step then runs on the main
            // thread. The loop has already finished before finalPath is added.
            override fun onFinish() {
                thread {
                    for (path in tempPaths) {
                        FileUtils.deleteFile(path)
                    }
                    runOnUiThread {
                        dismissAlertDialog()
                        // For a preview the joined file goes into tempPaths, so the delete button
                        // and onDestroy remove it; a save instead keeps the file, scans it and
                        // closes the screen.
                        if (playingAll) {
                            tempPaths.add(finalPath)
                            tryPlay(finalPath)
                        } else {
                            MediaUtils.scanFile(mContext, finalPath)
                            Toast.makeText(this@MergeActivity, "保存成功~", Toast.LENGTH_SHORT).show()
                            finish()
                        }
                    }
                }
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Merge-progress: $progress")
            }

            override fun onCancel() {
                println("Merge-onCancel")
            }

            // On a join error, the exported clips are deleted off the main thread while the dialog
            // is closed and a warning shown.
            override fun onError(message: String?) {
                thread {
                    for (path in tempPaths) {
                        FileUtils.deleteFile(path)
                    }
                }
                dismissAlertDialog()
                showWarningTip("音频有误或已被处理过！")
            }
        }

        RxFFmpegInvoke.getInstance().runCommandRxJava(commands.build()).subscribe(mergeSubscriber!!)
    }

    /**
     * Starts the merged file from the beginning, starts the timer so message 0 moves the bottom
     * play line, and shows the bottom bar that the delete button hides again.
     */
    private fun tryPlay(path: String) {
        currentItemIndex = -1
        findViewById<QMUIAlphaImageButton>(R.id.ib_try_play).setImageResource(R.mipmap.ic_pause)
        if (!tryPlayerInitialized) {
            tryPlayerInitialized = true
            tryMediaPlayer.setDataSource(path)
        } else {
            tryMediaPlayer.reset()
            tryMediaPlayer.setDataSource(path)
        }
        tryMediaPlayer.prepare()
        tryMediaPlayer.start()
        startTimer()
        findViewById<ConstraintLayout>(R.id.cl_bottom).visibility = View.VISIBLE
    }
}
