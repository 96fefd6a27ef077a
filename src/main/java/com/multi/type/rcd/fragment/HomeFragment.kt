/*
 * Home screen for a recording session held by a bound AudioRecordService. It binds in onAttach
 * and, once connected, registers itself as the recorder's listener so audio bytes reach the
 * visualizer. Its controls and timer mirror the service's state: 0 idle, 1 recording, 2 paused. A
 * main-looper Handler ticks once per second while recording, updating the shown elapsed time and a
 * used-seconds counter. Cancel subtracts the discarded seconds and confirm saves the counter
 * before asking the service to stop. When onResult reports the saved file, the file is uploaded
 * and tab 2 is selected on success.
 */
package com.multi.type.rcd.fragment

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.ads.AdHelper
import app.ads.BaseAdFragment
import app.ui.dialog.RecordingModeDialog
import app.login.onepass.UserSession
import app.util.EventTracker
import app.util.PrefsHelper
import app.util.click.singleClick
import app.util.wav.AudioRecorder
import com.multi.type.rcd.util.PermissionUtils
import com.doris.media.picker.utils.MediaUtils
import com.lxj.xpopup.XPopup
import com.multi.type.rcd.R
import com.multi.type.rcd.activity.MainActivity
import com.multi.type.rcd.entity.RecordingMode
import com.multi.type.rcd.loginAndVip.model.SwitchTimeModel
import com.multi.type.rcd.loginAndVip.model.UserEvent
import com.multi.type.rcd.util.ThisUtils
import com.multi.type.rcd.util.UploadUtils
import com.multi.type.rcd.util.record.AudioRecordService
import com.multi.type.rcd.view.AudioVisualizer
import com.multi.type.rcd.view.RecordNoticeView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.rxjava.rxlife.RxLife
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.runOnUiThread
import rxhttp.wrapper.param.RxHttp

@SuppressLint("SetTextI18n")
class HomeFragment : BaseAdFragment(), AudioRecorder.RecordListener {

    /**
     * Created on the first showModeDialog call and reused after that, so the selection callback is
     * set up only once.
     */
    private lateinit var mModeDialog: RecordingModeDialog
    /**
     * Set only by requestConfigNum, only for logged-out users and only when the response code is
     * 200; otherwise it stays 0.
     */
    private var configNum = 0

    override fun getLayoutId(): Int = R.layout.fragment_home


    /**
     * The recorder calls this with each chunk of audio bytes. It returns early once the fragment
     * is detached and posts the visualizer update through the base class's handler rather than
     * drawing directly.
     */
    override fun onAudioData(audioDatas: ByteArray) {

        if (!isAdded) return

        handler.post {
            view?.findViewById<AudioVisualizer>(R.id.audio_visualize)
                ?.setAudioByteArray(audioDatas)
        }

    }


    /**
     * Elapsed time in milliseconds shown in tv_time. It is resynced from the service's recorded
     * duration on start, on UI refresh and on each timer tick.
     */
    private var recordTime = 0L

    /**
     * Set together with bound in serviceConnection and cleared on disconnect. Most calls go
     * through safe calls, so they do nothing while the service is unbound.
     */
    private var recordService: AudioRecordService? = null
    private var bound = false
    /**
     * Seconds counter loaded from preferences, raised by one on every timer tick and lowered on
     * cancel. It is written back only by the confirm button.
     */
    private var audioUseTime = 0
    private lateinit var mSpUtils: PrefsHelper


    override fun initData() {
        // Must come first, because the next line reads the stored counter through it.
        mSpUtils = PrefsHelper(mContext, "sp_name_audio_constant")


        audioUseTime = mSpUtils.getInt("KEY_AUDIO_USE_TIME", 0)


        requireView().findViewById<QMUIAlphaTextView>(R.id.qtv_mode).singleClick({
            showModeDialog()
        })

        // After the tracking event and granted permissions, the toggle runs and the notice popup
        // is shown on every tap, whether that tap starts or pauses the recording.
        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_record).singleClick({

            EventTracker.trackVipEvent("A00001", "A00002")

            requestRecordPermission {
                toggleRecordingState()

                val context = mContext
                val popup = RecordNoticeView(context)
                XPopup.Builder(context)
                    .isDestroyOnDismiss(true)
                    .shadowBgColor(XPopup.getShadowBgColor())
                    .asCustom(popup)
                    .show()
            }

        })

        // Cancel restores the idle UI, gives back the discarded seconds and asks the service to
        // cancel. The counter is not saved here, so the stored value keeps its last confirmed
        // amount.
        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_cancel).singleClick({

            requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_record)
                .setImageResource(R.mipmap.ic_record_start)

            requireView().findViewById<TextView>(R.id.tv_record_tip)
                .text = "点击下方按钮开始录音"

            setWaveformVisible(false)

            setActionButtonsVisibility(false)

            // The discarded recording's seconds no longer count as used time
            val usedSeconds = (recordTime / 1000).toInt()

            // Clamped at zero. For example, audioUseTime 5 and recordTime 8500 ms give usedSeconds
            // 8, so the counter becomes 0 instead of -3.
            if (audioUseTime >= usedSeconds) {
                audioUseTime -= usedSeconds

            } else {
                audioUseTime = 0
            }
            // Removes any pending tick before cancelling, so no later tick can bring back the
            // discarded time.
            resetRecordTime()
            if (bound && recordService != null) {
                recordService?.cancelRecording()
            }
        })

        // Confirm saves the counter, resets the UI and shows a progress dialog. That dialog stays
        // up until onResult dismisses it.
        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_sure).singleClick({

            mSpUtils.putInt("KEY_AUDIO_USE_TIME", audioUseTime)


            requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_record).
            setImageResource(R.mipmap.ic_record_start)

            requireView().findViewById<TextView>(R.id.tv_record_tip).text = "点击下方按钮开始录音"

            setWaveformVisible(false)
            setActionButtonsVisibility(false)

            resetRecordTime()
            showProgressDialog()

            recordService?.stopRecording()

        })

        // If a recording is running, it is paused with the same UI changes as pauseRecording
        // before the login/VIP check opens.
        requireView().findViewById<TextView>(R.id.home_vip_open).singleClick({
            if (recordService?.getRecordingState() == 1) {
                requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_record)
                    .setImageResource(R.mipmap.ic_record_resume)
                requireView().findViewById<TextView>(R.id.tv_record_tip)
                    .text = "点击下方按钮继续录音"
                setWaveformVisible(false)
                setActionButtonsVisibility(true)
                timerHandler.removeTimerMessage()
                recordService?.pauseRecording()
            }

            AdHelper.getInstance().checkLoginAndVip(mActivity)
        })

        // The feature-count config is fetched only for users who are not logged in.
        if (!UserSession.instance.isLogin()) {
            requestConfigNum()
        }


    }


    /**
     * The block runs only from onGranted. Nothing in this method handles a denial.
     */
    private fun requestRecordPermission(block: () -> Unit) {
        PermissionUtils.requestPermissions(
            this,
            "用于录制和保存音频",
            object : PermissionUtils.PermissionCallback {
                override fun onGranted() {
                    block()
                }
            },
            "android.permission.RECORD_AUDIO",
            "android.permission.WRITE_EXTERNAL_STORAGE"
        )
    }


    private fun toggleRecordingState() {

        // A missing service counts as state 0, so a tap before binding still goes through
        // startRecording.
        val status = recordService?.getRecordingState() ?: 0

        Log.d("testXX", "---------------status:$status")


        // 0: idle, 1: recording, 2: paused
        when (status) {
            // Both 0 and 2 go through startRecording, which also starts the foreground service. In
            // state 1, pauseRecording runs instead, and its UI shows the paused look.
            0, 2 -> startRecording()
            1 -> pauseRecording()
        }

    }


    /**
     * Order matters here. The service state is reset and the service is started in the foreground
     * (API 26+) or normally. Then the UI switches to the recording look and recordTime is read
     * from the service's duration. The tick starts before recording begins.
     */
    private fun startRecording() {
        recordService?.resetState()
        val intent = Intent(mContext, AudioRecordService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.startForegroundService(intent)
        } else {
            mContext.startService(intent)
        }


        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_record)
            .setImageResource(R.mipmap.ic_record_pause)
        requireView().findViewById<TextView>(R.id.tv_record_tip)
            .text = "点击下方按钮暂停录音"
        setWaveformVisible(true)
        setActionButtonsVisibility(true)

        recordTime = recordService?.audioRecordUtils?.getRecordDuration() ?: 0L
        requireView().findViewById<TextView>(R.id.tv_time)
            .text = MediaUtils.formatTime(recordTime, true).replace(":", " : ")
        timerHandler.startTimer()
        recordService?.startRecording()
    }

    /**
     * The UI switches to the paused look and the tick stops, but recordTime is kept, so the
     * display freezes at the paused value.
     */
    private fun pauseRecording() {

        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_record)
            .setImageResource(R.mipmap.ic_record_resume)
        requireView().findViewById<TextView>(R.id.tv_record_tip)
            .text = "点击下方按钮继续录音"
        setWaveformVisible(false)
        setActionButtonsVisibility(true)
        timerHandler.removeTimerMessage()

        recordService?.pauseRecording()
    }


    /**
     * Uses view?. so it is harmless when the view is gone. It clears the pending tick before
     * zeroing, so a queued tick cannot overwrite the zero.
     */
    private fun resetRecordTime() {
        timerHandler.removeTimerMessage()
        view?.findViewById<TextView>(R.id.tv_time)?.text = "00 : 00 : 00"
        recordTime = 0L
        notifyTick()
    }


    /**
     * True for state 1 or 2. It is false when the service is unbound, because status is then null.
     */
    fun isRecordingActive(): Boolean {
        val status = recordService?.getRecordingState()
        return status == 1 || status == 2
    }

    private fun setActionButtonsVisibility(visible: Boolean) {
        view?.findViewById<QMUIAlphaImageButton>(R.id.qib_cancel)?.visibility = if (visible) View.VISIBLE else View.GONE
        view?.findViewById<QMUIAlphaImageButton>(R.id.qib_sure)?.visibility = if (visible) View.VISIBLE else View.GONE
    }


    /**
     * The static wave image and the live visualizer are shown one at a time. The image is made
     * INVISIBLE, not GONE, so it keeps its layout space.
     */
    private fun setWaveformVisible(visible: Boolean) {
        view?.findViewById<ImageView>(R.id.iv_audio_wave)?.visibility =
            if (visible) View.INVISIBLE else View.VISIBLE
        view?.findViewById<AudioVisualizer>(R.id.audio_visualize)?.let {
            if (visible) it.show() else it.hide()
        }
    }


    private fun showModeDialog() {
        if (::mModeDialog.isInitialized) {
            if (!mModeDialog.isShowing) mModeDialog.show()
            return
        }

        // The callback copies the chosen mode's name and description into the two labels.
        mModeDialog = RecordingModeDialog(mContext) { selectedMode: RecordingMode ->
            requireView().findViewById<QMUIAlphaTextView>(R.id.qtv_mode).text = selectedMode.mode
            requireView().findViewById<TextView>(R.id.tv_mode_des).text = selectedMode.des
        }
        mModeDialog.show()
    }


    // ------------------------- 生命周期 & Service Binding -------------------------
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // BIND_AUTO_CREATE creates the service if needed. The connection arrives asynchronously,
        // so recordService stays null until onServiceConnected runs.
        context.bindService(
            Intent(context, AudioRecordService::class.java),
            serviceConnection, Context.BIND_AUTO_CREATE
        )
    }

    /**
     * Pauses the recording instead of stopping it, then unbinds. Resetting bound keeps any later
     * call from unbinding a second time.
     */
    override fun onDestroy() {
        super.onDestroy()
        timerHandler.removeTimerMessage()
        if (bound) {
            recordService?.pauseRecording()
            mContext.unbindService(serviceConnection)
            bound = false
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-adds itself as listener on each resume once bound, then refreshes the UI from the
        // service state.
        if (bound) recordService?.addRecordListener(this)

        updateRecordingUi()
    }

    override fun onStart() {
        super.onStart()

        updateRecordingUi()
    }

    /**
     * Returns early when unbound or when the service's fromPage is "continueRecording". Otherwise
     * it rebuilds the controls and time from the service's state and duration.
     */
    private fun updateRecordingUi() {
        if (!bound) return
        val service = recordService ?: return
        if (service.fromPage == "continueRecording") return

        val status = service.getRecordingState()
        val recordedTime = service.audioRecordUtils?.getRecordDuration() ?: 0L

        when (status) {
            1 -> {
                view?.findViewById<QMUIAlphaImageButton>(R.id.qib_record)
                    ?.setImageResource(R.mipmap.ic_record_pause)
                view?.findViewById<TextView>(R.id.tv_record_tip)
                    ?.text = "点击下方按钮暂停录音"
                setWaveformVisible(true)
                setActionButtonsVisibility(true)
                recordTime = recordedTime
                view?.findViewById<TextView>(R.id.tv_time)
                    ?.text = MediaUtils.formatTime(recordTime, true).replace(":", " : ")
                // A tick is started only if no message 101 is queued, so returning to the screen
                // never runs two timers at once.
                if (!timerHandler.hasMessages(101)) {
                    timerHandler.startTimer()
                }
            }

            2 -> {
                view?.findViewById<QMUIAlphaImageButton>(R.id.qib_record)
                    ?.setImageResource(R.mipmap.ic_record_resume)
                view?.findViewById<TextView>(R.id.tv_record_tip)
                    ?.text = "点击下方按钮继续录音"
                setWaveformVisible(false)
                setActionButtonsVisibility(true)
                timerHandler.removeTimerMessage()

                recordTime = recordedTime
                view?.findViewById<TextView>(R.id.tv_time)
                    ?.text = MediaUtils.formatTime(recordTime, true).replace(":", " : ")
            }

            else -> {
                view?.findViewById<QMUIAlphaImageButton>(R.id.qib_record)
                    ?.setImageResource(R.mipmap.ic_record_start)
                view?.findViewById<TextView>(R.id.tv_record_tip)
                    ?.text = "点击下方按钮开始录音"
                setWaveformVisible(false)
                setActionButtonsVisibility(false)
                // Any state other than 1 or 2, including 0, falls back to the idle UI and a zeroed
                // time.
                resetRecordTime()
            }
        }
    }


    /**
     * updateRecordingUi is called after bound is set, because it returns early while bound is
     * false.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as AudioRecordService.LocalBinder
            recordService = binder.getService()
            recordService?.addRecordListener(this@HomeFragment)
            bound = true
            updateRecordingUi()
        }

        override fun onServiceDisconnected(className: ComponentName) {
            bound = false
            recordService = null
        }
    }

    /**
     * The service reports here whether saving worked and gives the saved file path. The progress
     * dialog from confirm is dismissed on both the failure and upload paths.
     */
    override fun onResult(result: Boolean, path: String) {
        Log.d("testXX", "---------------Home onSave path:$path ")

        if (!isAdded) {
            return
        }

        mContext.runOnUiThread {
            // onResult may arrive off the main thread, so all UI work and toasts are moved onto it
            // here.
            if (!result) {
                dismissProgressDialog()

                Toast.makeText(requireActivity(), "保存失败！", Toast.LENGTH_SHORT).show()
                return@runOnUiThread
            }
            // Builds the object key from the user id, then "/record", then the file's name from its
            // last "/" onwards. Example: "/storage/a.wav" gives "<userId>/record/a.wav". If the
            // path has no "/", lastIndexOf returns -1 and substring throws.
            val objectKey = UserSession.instance.userId + "/record" + path.substring(path.lastIndexOf("/"))

            Log.d("testXX", "---------------Home onSave objectKey:$objectKey ")
            // The upload is tied to this fragment as owner. On its result, the dialog is dismissed
            // after a 500 ms delay. Code 0 switches MainActivity to tab 2; any other code shows
            // the returned message.
            UploadUtils.uploadFile(
                objectKey,
                path,
                ThisUtils.EnumFileType.TYPE_RECORD_AUDIO.fileKey,
                owner = this@HomeFragment,
                saveSuccess = { msg: String, code: Int ->
                    handler.postDelayed({
                        dismissProgressDialog()
                        if (code == 0) {
                            (mActivity as? MainActivity)?.selectTab(2)
                        } else {
                            Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show()
                        }

                    }, 500)
                }
            )
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doUserEvent(event: UserEvent) {
    }

    private fun notifyTick() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * The form post is bound to the fragment's lifecycle through RxLife.toMain, so the result is
     * handled on the main thread. Only a 200 response changes configNum.
     */
    private fun requestConfigNum() {
        RxHttp.postForm("api/featureUseConfig/getConfigNum")
            .add("appid", "YOUR_APP_ID")
            .add("type", "2")
            .asClass(SwitchTimeModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe { result: SwitchTimeModel ->
                if (result.code == 200) {
                    configNum = result.data.configNum
                }
            }
    }


    /**
     * Ticks use message what 101. startTimer removes any queued tick before sending a new one, so
     * at most one tick is pending.
     */
    private val timerHandler = object : Handler(Looper.getMainLooper()) {

        fun removeTimerMessage() {
            removeMessages(101)
        }

        fun startTimer() {
            removeTimerMessage()
            sendEmptyMessageDelayed(101, 1000)
        }

        // While recording, the time moves to the service's duration when that is ahead, and
        // otherwise adds one second. For example, recordTime 5000 with duration 4000 becomes 6000,
        // but with duration 7000 it becomes 7000. When not recording, the time snaps to the
        // service's duration.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val realRecordTime = recordService?.audioRecordUtils?.getRecordDuration() ?: 0L
            if (recordService != null && recordService!!.getRecordingState() == 1) {
                if (realRecordTime > recordTime) {
                    recordTime = realRecordTime
                } else {
                    recordTime += 1000L
                }
            } else {
                recordTime = realRecordTime
            }

            // Raised on every tick that runs, including the last one after the state has left 1.
            audioUseTime++

            notifyTick()

            view?.findViewById<TextView>(R.id.tv_time)?.text = MediaUtils.formatTime(recordTime, true).replace(":", " : ")

            // The next tick is scheduled only while the state is still 1, so the loop ends on its
            // own after a pause or stop.
            if (recordService?.getRecordingState() == 1)
                startTimer()

        }

    }


}
