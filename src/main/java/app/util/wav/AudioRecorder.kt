/*
 * Records mono 16 kHz 16-bit PCM from the microphone in segments and merges them into one WAV
 * file. start() queues recordLoop on a single-thread executor, and each loop writes one segment to
 * its own timestamp-named .pcm file in the app temp folder. pause() and finish() change state and
 * stop the recorder, so the loop breaks and closes its file. finish() then queues saveRecording on
 * that same executor, so the merge runs only after the loop has exited. The state field is the
 * only signal between callers and the loop, and release() deletes the temp folder and resets the
 * timing fields.
 */
package app.util.wav

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers

import android.Manifest.permission.RECORD_AUDIO
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Log
import androidx.core.content.ContextCompat

import app.util.FileUtils

import com.doris.media.picker.utils.MediaUtils
import com.multi.type.rcd.App

import java.io.File
import java.io.FileOutputStream
import java.util.LinkedList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 音频录制器
 * 子线程循环读取麦克风数据
 */
class AudioRecorder(private val mContext: Context) {

    /**
     * onAudioData is called on the recording thread with a fresh array per read. onResult comes
     * from the main thread after a merge, from the recording thread when recordLoop throws, and
     * from finish's caller when no segment exists.
     */
    interface RecordListener {
        // 实时音频数据
        fun onAudioData(data: ByteArray)
        // 录制结果
        fun onResult(success: Boolean, path: String)
    }

    /**
     * Null until the first start() and again after release(). It stays null if RECORD_AUDIO is not
     * granted.
     */
    private var recorder: AudioRecord? = null

    /**
     * Holds one of the STATE_ constants. Callers write it, and recordLoop reads it on every pass
     * to decide whether to keep reading.
     */
    private var state = STATE_IDLE

    private var listener: RecordListener? = null
    private val audioSource = MediaRecorder.AudioSource.MIC


    // 参数配置
    private val sampleRate = 16000  // 采样率
    private val channelConfig: Int = AudioFormat.CHANNEL_IN_MONO  // 单声道
    private val audioFormat: Int = AudioFormat.ENCODING_PCM_16BIT  //16位 PCM
    /**
     * Set by initRecorder from getMinBufferSize. It sizes both the AudioRecord and the read array
     * in recordLoop.
     */
    private var bufferSize: Int = 0
    //录制的文件列表名
    private  val segmentFiles: LinkedList<String> = LinkedList()
    //专用单线程/后台处理
    var executor: ExecutorService = Executors.newSingleThreadExecutor()

    private var segmentStartTime: Long = 0  // 本段录音的开始时间
    private var bankedDuration: Long = 0  // 暂停时累加的时间
    /**
     * Refreshed only inside recordLoop, as banked time plus the current segment's elapsed time.
     * For example, 3000 ms banked and 2000 ms into the second segment gives 5000.
     */
    private var totalRecordDuration: Long = 0


    private fun initRecorder() {

        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)
        //检测权限，有权限才创建录音对象
        if (ContextCompat.checkSelfPermission(mContext, RECORD_AUDIO)
            == PackageManager.PERMISSION_GRANTED
        ) {
            recorder = AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize)
        }

    }

    //录音⬇️=============================================================

    fun release() {
        recorder?.release()
        recorder = null
        //音频文件的列表清空
        segmentFiles.clear()
        // Segment .pcm files live in this folder, so release discards any audio not yet merged.
        FileUtils.deleteFolder(App.instance.getAppTempPath())
        totalRecordDuration = 0
        bankedDuration = 0
        segmentStartTime = 0
    }


    fun setListener(listener: RecordListener) {
        this.listener = listener
    }

    fun getState(): Int {
        return state
    }

    fun getRecordDuration(): Long {
        Log.d("testXX", "---------------getRecordDuration:totalRecordDuration:$totalRecordDuration")
        return totalRecordDuration
    }

    fun removeListener() {
        listener = null
    }


    /**
     * Each call opens a new segment. The recorder is created only when it is missing, and the loop
     * waits behind any task still on the executor.
     */
    fun start() {
        if (recorder == null) {
            initRecorder()
        }
        state = STATE_RECORDING
        segmentStartTime = System.currentTimeMillis()
        executor.execute { this.recordLoop() }
    }

    //暂停录音，录音线程随之退出
    fun pause() {
        // This guard keeps a second pause from banking the same interval twice.
        if (state != STATE_RECORDING) return
        state = STATE_PAUSED
        // With state no longer RECORDING, recordLoop breaks on its next pass and closes this
        // segment's file.
        recorder?.stop()
        // The current segment's length is banked, so that the next start can reset
        // segmentStartTime without losing time.
        bankedDuration += System.currentTimeMillis() - segmentStartTime // 累加已录制的时间
    }


    /**
     * 结束录音，开启线程保存wav文件，切换state状态
     */
    fun finish() {
        // Only an active recording still has unbanked time. A paused recording has already added
        // its time to bankedDuration.
        if (state == STATE_RECORDING) {
            recorder?.stop()
            bankedDuration += System.currentTimeMillis() - segmentStartTime // 累加已录制的时间
        }
        // FINISHED makes recordLoop exit, and the save queued next on the same executor runs only
        // after that exit.
        state = STATE_FINISHED
        saveRecording() //最后一次的文件
    }

    //取消录音，丢弃已录制的数据
    fun cancel() {
        if (state == STATE_RECORDING) {
            recorder?.stop()
        }
        state = STATE_IDLE
        // shutdownNow interrupts the running loop and drops queued tasks such as a pending save. A
        // new executor is created so a later start() still has a thread.
        executor.shutdownNow()
        executor = Executors.newSingleThreadExecutor()
        release()
    }

    fun recordLoop() {
        try {
            recorder?.startRecording()
            // This array is reused for every read, which is why the listener gets a trimmed copy
            // instead.
            val data = ByteArray(bufferSize)
            //记录新的文件名
            segmentFiles.addLast("${System.currentTimeMillis()}.pcm")
            //清空文件
            val fos = FileOutputStream(File(App.instance.getAppTempPath(), segmentFiles.last))
            // Counts consecutive reads that returned no data.
            var silentCount = 0

            while (true) {
                //只在录音中读取数据，暂停或结束后退出循环
                if (state == STATE_RECORDING) {
                    totalRecordDuration = bankedDuration + (System.currentTimeMillis() - segmentStartTime)

                    val read: Int = recorder?.read(data, 0, bufferSize) ?: 0
                    // Only positive counts are audio. Zero or an error code falls through to the
                    // retry branch.
                    if (read > 0 && read != AudioRecord.ERROR_INVALID_OPERATION) {
                        fos.write(data, 0, read)
                        listener?.onAudioData(data.copyOf(read))
                        silentCount = 0
                    } else if (state == STATE_RECORDING && recorder != null) {
                        //连续三次读取失败时重启录音
                        if (++silentCount >= 3) {
                            // After three failed reads in a row the recorder is stopped and
                            // restarted. Any successful read resets the count.
                            recorder?.stop()
                            recorder?.startRecording()
                            silentCount = 0
                        }
                    } else {
                        // Reached when recorder is null, as when permission was denied, or when
                        // state changed during the read. In that case the segment file is left
                        // empty.
                        break
                    }
                } else {
                    break
                }
            }
            fos.close()
            // After cancel() the loop deletes the temp folder itself, and only once the stream is
            // closed.
            if (state == STATE_IDLE) {
                release() // 关闭流后文件已保存，释放安全
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Cancelled runs stay silent. Otherwise failure is reported from this background
            // thread.
            if (state != STATE_IDLE) {
                listener?.onResult(false, "")
            }
        }
    }

    //合并录制的文件并保存
    //只有保存后，才调用结束回调，并放开麦克风
    fun saveRecording(isMultiTalk: Boolean = false) {
        // Nothing was recorded, so failure is reported at once on the calling thread and
        // everything is reset.
        if (segmentFiles.isEmpty()) {
            listener?.onResult(false, "")
            state = AudioRecorder.STATE_IDLE
            release()
            return
        }
        val outputPath: String
        // isMultiTalk picks the continued-recording folder and file prefix. Both names carry the
        // current date-time.
        outputPath = if (isMultiTalk) {
            "${App.instance.getAppMultiTalkRecordPath()}/续录文件_${FileUtils.getCurrentDateTime()}.wav"
        } else {
            "${App.instance.getAppRecordPath()}/录音文件${FileUtils.getCurrentDateTime()}.wav"
        }

        Observable.create { emitter: ObservableEmitter<Boolean> ->

                val pcmFileList: MutableList<String> = ArrayList()
                // Each entry in segmentFiles is one recording segment, with one added per
                // start. Missing files are skipped, so segments are merged in the order they were
                // recorded, and only those still on disk are included.
                for (name in  segmentFiles) {
                        val fullPath = "${App.instance.getAppTempPath()}/${name}"
                        if(File(fullPath).exists()) {
                                pcmFileList.add(fullPath)
                            }
                }
                // WavConcat merges the PCM files, in list order, into outputPath. A false result
                // skips the media scan.
                val success = WavConcat.concat(pcmFileList, outputPath)

            // 录音成功后追加保存到媒体库
            if (success) {
                MediaUtils.scanFile(mContext, outputPath)
            }
            emitter.onNext(success)
            emitter.onComplete()
        }
            // On the recording thread, so the merge waits for the loop to close the last segment.
            .subscribeOn(Schedulers.from(executor))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ aBoolean: Boolean ->
                listener?.onResult(aBoolean, outputPath)
                // Reached for both true and false merge results, so the temp segments are deleted
                // either way. Only the error callback keeps them.
                state = AudioRecorder.STATE_IDLE
                release()
            }, { throwable: Throwable? ->
                listener?.onResult(false, "")
            })
    }

    /**
     * These constants are private, so outside code compares getState() against the raw values 0 to
     * 3.
     */
    companion object {
        // 空闲
        private const val STATE_IDLE = 0

        // 录音中
        private const val STATE_RECORDING = 1

        // 暂停中
        private const val STATE_PAUSED = 2

        // 结束录音，不可录音了
        private const val STATE_FINISHED = 3
    }
}
