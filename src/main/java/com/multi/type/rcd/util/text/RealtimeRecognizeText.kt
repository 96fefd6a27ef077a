/*
 * Runs real-time speech recognition through the Tencent AAI client and can save the microphone
 * audio as WAV files. The first startRecognize builds the client, configuration, listeners and
 * request once, and SDK calls run on new threads. Listener callbacks are posted to the main thread
 * for the RecognizeCallback, while text is kept in segmentTexts and content. When saving is on,
 * each recording gets its own pcm file, written and later converted to WAV on one single-thread
 * executor. mergeRecordedAudio then joins the WAV files that exist into one file in the record
 * folder.
 */
package com.multi.type.rcd.util.text

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import android.content.Context
import android.os.Handler
import android.os.Looper

import app.util.FileUtils

import com.doris.media.picker.utils.MediaUtils
import com.multi.type.rcd.App
import com.tencent.aai.AAIClient
import com.tencent.aai.audio.data.AudioRecordDataSource
import com.tencent.aai.audio.utils.PcmToWav
import com.tencent.aai.audio.utils.WavCache
import com.tencent.aai.auth.LocalCredentialProvider
import com.tencent.aai.exception.ClientException
import com.tencent.aai.exception.ServerException
import com.tencent.aai.listener.AudioRecognizeResultListener
import com.tencent.aai.listener.AudioRecognizeStateListener
import com.tencent.aai.model.AudioRecognizeConfiguration
import com.tencent.aai.model.AudioRecognizeRequest
import com.tencent.aai.model.AudioRecognizeResult

import java.io.DataOutputStream
import java.io.File
import java.util.LinkedList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.concurrent.thread

class RealtimeRecognizeText(
    private val mContext: Context,
    //保存录音文件
    private val saveAudio: Boolean = true
) {
    interface RecognizeCallback {
        fun onText(text: String)
        fun onSuccess()
        fun onRecordStart()
        fun onRecordStop()
        fun onSegmentEnd()
        fun onAudioData(audioData: ShortArray)
    }

    /**
     * Gets each final result in onSuccess and grows across recognitions; startRecognize clears
     * segmentTexts but not this buffer.
     */
    private val content: StringBuffer = StringBuffer()

    val contentString: String get() = content.toString()

    /**
     * SDK listener callbacks arrive off the main thread, so every RecognizeCallback call is posted
     * through this handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Keyed by the segment index from onSegmentSuccess, so a later result for the same segment
     * replaces the earlier text.
     */
    val segmentTexts: HashMap<Int, String> = HashMap()

    // 写入pcm数据的输出流
    private lateinit var outputStream: DataOutputStream

    // 录音文件名称缓存
    private val pcmFileNames = LinkedList<String>()
    /**
     * Made lazily on the first saved recording; its single thread keeps pcm writes, the stream
     * close and the WAV conversion in order.
     */
    private lateinit var executor: ExecutorService

    /**
     * 开始识别
     */
    fun startRecognize() {
        segmentTexts.clear()
        // The client is the only field checked, so init must set every other lateinit field before
        // it returns.
        if (!::client.isInitialized) {
            init()
        }

        // The SDK start call runs on a new thread each time rather than on the caller's thread.
        thread {
            client.startAudioRecognize(
                recognizeRequest,
                resultListener,
                stateListener,
                recognizeConfiguration
            )
        }
    }

    /**
     * Does nothing if recognition was never started, because the client would not exist yet.
     */
    fun stopRecognize() {
        if (!::client.isInitialized) {
            return
        }
        thread {
            client.stopAudioRecognize()
        }
    }

    private lateinit var client: AAIClient
    private lateinit var recognizeConfiguration: AudioRecognizeConfiguration
    private lateinit var recognizeRequest: AudioRecognizeRequest
    private lateinit var resultListener: AudioRecognizeResultListener
    private lateinit var stateListener: AudioRecognizeStateListener

    //项目ID
    private var projectId: Int = 0

    private var callback: RecognizeCallback? = null

    fun setRecognizeCallback(listener: RecognizeCallback) {
        callback = listener
    }

    /**
     * Uses the 16k_zh engine by default, and passes saveAudio to the data source.
     */
    private fun buildRecognizeRequest(engineModelType: String = "16k_zh") {
        recognizeRequest = AudioRecognizeRequest.Builder()
            .pcmAudioDataSource(AudioRecordDataSource(saveAudio)) //pcm录音
            .setEngineModelType(engineModelType) // 根据您的需求配置是否使用过滤脏词功能（仅对中文引擎有效）
            .setFilterDirty(1) // 根据您的需求配置是否使用过滤语气词功能（仅对中文引擎有效）
            .setFilterModal(0) // 根据您的需求配置是否使用标点符号功能（仅对中文引擎有效）
            .setFilterPunc(0)
            .setConvert_num_mode(1)   // 自动人声检测
            .setNeedvad(1).build()
    }


    /**
     * Forgets the pcm names first, so a later merge sees an empty list and returns without
     * deleting anything further.
     */
    fun clearCache() {
        pcmFileNames.clear()
        FileUtils.deleteFolder(App.instance.getAppTempPath())
    }

    /**
     * 合并录音文件
     * */
    fun mergeRecordedAudio(event: (success: Boolean, savePath: String) -> Unit) {
        // With no recordings the event callback is never called.
        if (pcmFileNames.isEmpty()) return
        // The target path is built before the background work, so the event gets the same path
        // whether the merge succeeds or fails.
        val wavFileName = "${App.instance.getAppRecordPath()}/实时录音转文字${FileUtils.generateTimeStampName()}.wav"
        Observable.create<Boolean> {
            val wavFilePaths: MutableList<String> = ArrayList()
            for (pcmFileName in pcmFileNames) {
                //pcm文件名转wav文件路径
                val fileName = App.instance.getAppTempPath() + "/" + pcmFileName.replace("pcm", "wav")
                // WAV conversion runs later on the executor, so a recording whose conversion has
                // not finished or failed is left out of the merge.
                if (File(fileName).exists()) {
                    wavFilePaths.add(fileName)
                }
            }

            val isMergePcmFileToWavFileSuccess =
                PcmToWav.mergePCMFilesToWAVFile(wavFilePaths, wavFileName)
            if (isMergePcmFileToWavFileSuccess) {
                // The media scan runs only when the merge succeeded.
                MediaUtils.scanFile(mContext,wavFileName)
            }
            it.onNext(isMergePcmFileToWavFileSuccess)
            it.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe { event.invoke(it, wavFileName) }
    }

    /**
     * Like stopRecognize, it returns at once when no client has been built.
     */
    fun cancelRecognize() {
        if (!::client.isInitialized) {
            return
        }
        thread {
            client.cancelAudioRecognize()
        }
    }

    private fun initConfiguration() {
        // Silence detection is turned off, the audio flow silence timeout is 5000, and volume
        // callbacks come at most every 80.
        recognizeConfiguration = AudioRecognizeConfiguration.Builder().setSilentDetectTimeOut(false) // 不使用静音检测
            .audioFlowSilenceTimeOut(5000)
            /**
             * 获取音量大小回调频率
             */
            .minVolumeCallbackTime(80)
            .build()
    }

    private fun init() {
        var secretId = "YOUR_SECRET_ID"
        var secretKey = "YOUR_SECRET_KEY"
        val appId = 0

        val credentialProvider = LocalCredentialProvider(secretKey)
        // The configuration, listeners and request are built after the client, and all of them are
        // passed to startAudioRecognize.
        client = AAIClient(mContext, appId, projectId, secretId, credentialProvider)
        initConfiguration()
        initStateListener()
        initResultListener()
        buildRecognizeRequest()
    }

    private fun initResultListener() {
        resultListener = object : AudioRecognizeResultListener {
            override fun onSliceSuccess(
                request: AudioRecognizeRequest,
                result: AudioRecognizeResult?,
                seq: Int
            ) { //客户端防止空回包
                // Partial slice text goes only to the callback and is not stored.
                if (result == null || result.text.isNullOrEmpty()) return
                mainHandler.post { callback?.onText(result.text) }
            }

            override fun onSegmentSuccess(
                request: AudioRecognizeRequest,
                result: AudioRecognizeResult?,
                segment: Int
            ) {
                //防止回包为空
                if (result == null || result.text.isNullOrEmpty()) {
                    return
                }

                // The segment text is stored before posting, so onSegmentEnd can read
                // segmentTexts.
                segmentTexts[segment] = result.text
                mainHandler.post { callback?.onSegmentEnd() }
            }

            override fun onSuccess(request: AudioRecognizeRequest, result: String?) {
                // An empty or null final result is ignored, and then onSuccess is not posted.
                if (result.isNullOrEmpty()) return
                content.append(result)
                mainHandler.post { callback?.onSuccess() }
            }

            override fun onFailure(
                request: AudioRecognizeRequest,
                clientException: ClientException?,
                serverException: ServerException?,
                response: String?
            ) {
                // Failures are only printed, and no callback is sent.
                println("onFailure: clientException=$clientException, serverException=$serverException, response=$response")
            }
        }
    }

    private fun initStateListener() {
        stateListener = object : AudioRecognizeStateListener {
            // 开始录音回调
            override fun onStartRecord(request: AudioRecognizeRequest) { // 在onStartRecord中获取录音文件的写入句柄
                mainHandler.post { callback?.onRecordStart() }
                // With saving off, the executor and pcm files are never created, and onStopRecord
                // and onNextAudioData return early too.
                if (!saveAudio)return
                if (!::executor.isInitialized) {
                    executor = Executors.newSingleThreadExecutor()
                }
                //录音开始创建文件
                pcmFileNames.addLast(System.currentTimeMillis().toString() + ".pcm")
                // Each recording gets a new pcm file named by the current time in milliseconds,
                // and outputStream is replaced by its stream.
                outputStream = WavCache.creatPmcFileByPath(App.instance.getAppTempPath(), pcmFileNames.last)
            }

            // 结束录音回调
            override fun onStopRecord(request: AudioRecognizeRequest) { // 关闭写入句柄
                mainHandler.post { callback?.onRecordStop() }
                if (!saveAudio) return
                // Guards against a stop with no recording file started, where pcmFileNames.last
                // would throw.
                if (pcmFileNames.isEmpty()) return
                // Runs on the same single-thread executor as the writes, so the stream is closed
                // and converted only after every queued chunk of this recording is written. The
                // stream and name are taken now, as a new recording may replace them before it runs.
                val stream = outputStream
                val pcmFileName = pcmFileNames.last
                executor.execute {
                    //关闭文件的写入句柄
                    WavCache.closeDataOutputStream(stream)
                    //把当前的pcm文件转化成wav文件供播放
                    WavCache.makePCMFileToWAVFile(App.instance.getAppTempPath(), pcmFileName)
                }
            }

            // 录音音量回调
            override fun onVoiceVolume(request: AudioRecognizeRequest, volume: Int) {
            }

            // 录音的实时二进制流回调
            override fun onNextAudioData(audioDatas: ShortArray, readBufferSize: Int) {
                // With saving off, the audio data is not sent to the callback either.
                if (!saveAudio)return
                mainHandler.post { callback?.onAudioData(audioDatas) }
                // Chunks are queued in arrival order on one thread, so the pcm file keeps the
                // recorded sample order; each goes to the stream of the recording it came from.
                val stream = outputStream
                executor.execute {
                    //将当前的音频数据直接写入pcm数据文件
                    WavCache.savePcmData(stream, audioDatas, readBufferSize)
                }
            }

            // Volume, decibel and silence timeout events are received but not used.
            override fun onVoiceDb(db: Float) {
            }

            // 静音监测
            override fun onSilentDetectTimeOut() {
            }
        }
    }
}
