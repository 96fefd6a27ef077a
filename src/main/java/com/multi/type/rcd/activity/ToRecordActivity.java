/*
 * Lets the user play back a recording, trim it, and then either save the trimmed part under a new
 * name or delete it. init wires the buttons and loads the intent's "path" file into a MediaPlayer.
 * CropView reports the chosen range through onUpdateTime, which sets cropStart and cropEnd. While
 * playback runs, an executor sends a message to uiHandler every 50 ms; uiHandler updates the time
 * label and pauses at cropEnd. Saving asks for storage permission and a name, then runs FFmpeg to
 * cut cropStart to cropEnd into a new .wav file, saves the RecordBean and closes the screen.
 */
package com.multi.type.rcd.activity;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.dialog.RenameDialog;
import com.multi.type.rcd.App;
import com.multi.type.rcd.R;
import com.multi.type.rcd.base.BaseActivity;
import com.multi.type.rcd.entity.RecordBean;
import app.util.FileUtils;
import com.doris.media.picker.utils.MediaUtils;
import com.multi.type.rcd.util.PermissionUtils;
import com.multi.type.rcd.view.CropView;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ToRecordActivity extends BaseActivity implements CropView.Listener {

    /**
     * Starts empty; init fills in the type and source path, and the save flow adds the name, date
     * and final path before record.save().
     */
    private final RecordBean record = new RecordBean();
    /**
     * Created lazily by stopProgressTimer(false) and set to null on shutdown, so it exists only
     * while a timer run is set up.
     */
    private ScheduledThreadPoolExecutor progressExecutor;
    /**
     * Guards launchProgressTimer, so repeated play clicks do not stack extra fixed-rate tasks
     * while one is already scheduled.
     */
    private boolean timerRunning;
    private final MediaPlayer player = new MediaPlayer();
    /**
     * cropStart and cropEnd are playback positions in milliseconds, the unit MediaPlayer uses.
     * cropEnd starts as the full duration, and playback is limited to the range between the two.
     */
    private int cropStart;
    private int cropEnd;
    /**
     * Makes the prepared listener's setup run only once, even if the player reports prepared
     * again.
     */
    private boolean prepared;

    private RxFFmpegSubscriber exportSubscriber;

    // Updates the play time on each tick and pauses once the crop end is reached
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // This runs on the main thread for each 50 ms tick. The else branch handles both
            // reaching cropEnd and ticks that arrive after the player was paused elsewhere; in
            // both cases it resets the play icon and shows the total length.
            int progress = player.getCurrentPosition();
            if (player.isPlaying() && progress < cropEnd) {
                TextView tv_time = (TextView) findViewCached(R.id.tv_time);
                tv_time.setText(MediaUtils.formatTime(progress));
            } else {
                if (player.isPlaying()) {
                    player.pause();
                }
                ((QMUIAlphaImageButton) findViewCached(R.id.qib_play)).setImageResource(R.mipmap.icon_play);
                TextView tv_time = (TextView) findViewCached(R.id.tv_time);
                tv_time.setText(MediaUtils.formatTime(player.getDuration()));
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_to_record;
    }

    /**
     * The dialog is posted to the top bar's message queue, so it opens after the current click
     * handling has returned.
     */
    private void requestSave() {
        ((QMUITopBarLayout) findViewCached(R.id.top_bar)).post(new Runnable() {
            @Override
            public final void run() {
                showSaveNameDialog();
            }
        });
    }

    /**
     * A lookup cache keyed by view id. A null result from findViewById is stored too, so an id
     * that is missing from the layout is looked up again on each call.
     */
    public View findViewCached(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            viewCache.put(i, view);
        }
        return view;
    }

    private HashMap viewCache;

    @Override
    public void init() {
        try {
            ((QMUITopBarLayout) findViewCached(R.id.top_bar)).setTitle("录音");
            ((QMUITopBarLayout) findViewCached(R.id.top_bar)).addLeftImageButton(R.mipmap.icon_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    confirmExit();
                }
            });
            ((QMUITopBarLayout) findViewCached(R.id.top_bar)).addRightImageButton(R.mipmap.icon_right, R.id.top_bar_right_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    requestSave();
                }
            });

            // Type 1, which is also used when the extra is absent, shows the meeting label; 2
            // shows the default label; any other value shows the evidence label.
            record.setType(getIntent().getIntExtra("type", 1));
            TextView tv_model = (TextView) findViewCached(R.id.tv_model);
            switch (record.getType()) {
                case 1:
                    tv_model.setText("会议模式");
                    break;
                case 2:
                    tv_model.setText("默认模式");
                    break;
                default:
                    tv_model.setText("采证模式");
                    break;
            }

            // A null "path" extra is stored as an empty string rather than null.
            record.setFilePath(getIntent().getStringExtra("path") == null ? "" : getIntent().getStringExtra("path"));
            ((QMUIAlphaImageButton) findViewCached(R.id.qib_delete)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    showDeleteDialog();
                }
            });
            ((QMUIAlphaImageButton) findViewCached(R.id.qib_play)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Each new start seeks to cropStart, so playing again after a pause restarts
                    // from the crop start instead of the paused position.
                    if (player.isPlaying()) {
                        ((QMUIAlphaImageButton) findViewCached(R.id.qib_play)).setImageResource(R.mipmap.icon_pause);
                        player.pause();
                    } else {
                        ((QMUIAlphaImageButton) findViewCached(R.id.qib_play)).setImageResource(R.mipmap.icon_pause);
                        player.seekTo(cropStart);
                        player.start();
                        launchProgressTimer();
                    }
                }
            });

            // reset() returns the player to its idle state, which setDataSource requires;
            // prepare() runs synchronously, so any IOException it throws is caught below and
            // rethrown from init.
            player.reset();
            player.setDataSource(record.getFilePath());
            player.setLooping(false);
            player.prepare();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public final void onPrepared(MediaPlayer mediaPlayer) {
                    if (!prepared) {
                        TextView tv_time = (TextView) findViewCached(R.id.tv_time);
                        tv_time.setText(MediaUtils.formatTime(player.getDuration()));
                        prepared = true;
                        // Until the user drags the crop handles, the whole file is selected:
                        // cropStart is still 0 and cropEnd is the duration. Registering this
                        // activity as the CropView listener only here keeps onUpdateTime from
                        // running before the duration is known.
                        cropEnd = player.getDuration();
                        TextView tv_crop = (TextView) findViewCached(R.id.tv_crop);
                        tv_crop.setText(MediaUtils.formatTime(cropEnd - cropStart));
                        TextView tv_crop_end = (TextView) findViewCached(R.id.tv_crop_end);
                        tv_crop_end.setText(MediaUtils.formatTime(cropEnd));
                        ((CropView) findViewCached(R.id.crop_view)).setDuration(player.getDuration());
                        ((CropView) findViewCached(R.id.crop_view)).setListener(ToRecordActivity.this);
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public final void onCompletion(MediaPlayer mediaPlayer) {
                    ((QMUIAlphaImageButton) findViewCached(R.id.qib_play)).setImageResource(R.mipmap.icon_pause);
                }
            });
            ((CropView) findViewCached(R.id.crop_view)).post(new Runnable() {
                @Override
                public final void run() {
                    ((CropView) findViewCached(R.id.crop_view)).refreshView();
                }
            });
        } catch (Throwable t) {
            // The try block exists because setDataSource and prepare throw checked exceptions;
            // sneakyThrow passes them on unchanged, since init does not declare them.
            throw sneakyThrow(t);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true shuts the executor down without creating a new one. Removing queued
        // messages before release() keeps a late tick from calling getCurrentPosition on a
        // released player.
        stopProgressTimer(true);
        uiHandler.removeCallbacksAndMessages(null);
        player.release();
    }

    @Override
    protected void onPause() {
        // Only playback is paused; the tick timer keeps running, and later ticks take the
        // not-playing branch in uiHandler.
        if (player.isPlaying()) {
            ((QMUIAlphaImageButton) findViewCached(R.id.qib_play)).setImageResource(R.mipmap.icon_play);
            player.pause();
        }
        super.onPause();
    }

    private void launchProgressTimer() {
        if (!timerRunning) {
            // Example: on the first play, progressExecutor is null. stopProgressTimer(false)
            // therefore creates a two-thread executor, and the fixed-rate task is scheduled on it.
            // Later clicks find timerRunning true and schedule nothing more.
            timerRunning = true;
            stopProgressTimer(false);
            // The stop call cleared the flag; set again, the final stop shuts this executor down.
            timerRunning = true;
            // The 0 ms initial delay makes the first UI update happen right away; after that,
            // updates come about 20 times per second.
            progressExecutor.scheduleAtFixedRate(new Runnable() {
                @Override
                public final void run() {
                    uiHandler.sendEmptyMessage(0);
                }
            }, 0, 50, TimeUnit.MILLISECONDS);
        }
    }

    private void stopProgressTimer(boolean isDestroy) {
        // Does nothing when no timer is marked as running. The finally block creates a fresh
        // executor whenever isDestroy is false, even if shutdown failed, so launchProgressTimer
        // always has one to schedule on.
        if (timerRunning) {
            timerRunning = false;
            try {
                if (progressExecutor != null) {
                    progressExecutor.shutdown();
                    progressExecutor = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (!isDestroy) {
                    progressExecutor = new ScheduledThreadPoolExecutor(2);
                }
            }
        }
    }

    @Override
    public void onUpdateTime(long startTime, long endTime) {
        // The long values from CropView are narrowed to int. They are expected to fit because
        // CropView's range was set from player.getDuration(), which is an int.
        int start = (int) startTime;
        int end = (int) endTime;
        // Only a moved start seeks the player, so dragging the end handle does not jump playback.
        // A new end takes effect on the next tick, when uiHandler compares the position with
        // cropEnd.
        if (cropStart != start) {
            cropStart = start;
            player.seekTo(cropStart);
        }
        if (cropEnd != end) {
            cropEnd = end;
        }
        TextView tv_crop = (TextView) findViewCached(R.id.tv_crop);
        // Example: start 1000 and end 4000 make the length label show formatTime(3000).
        tv_crop.setText(MediaUtils.formatTime(cropEnd - cropStart));
        TextView tv_crop_start = (TextView) findViewCached(R.id.tv_crop_start);
        tv_crop_start.setText(MediaUtils.formatTime(cropStart));
        TextView tv_crop_end = (TextView) findViewCached(R.id.tv_crop_end);
        tv_crop_end.setText(MediaUtils.formatTime(cropEnd));
    }

    /**
     * Builds the arguments "-i source -ss start -t length output". -t takes a length, not an end
     * time, so it receives cropEnd - cropStart; with cropStart 2000 and cropEnd 7000, FFmpeg
     * copies 5000 ms beginning at 2000 ms.
     */
    private void exportCroppedAudio(String path) {
        showMessage("正在保存");
        RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
        cmdlist.append("-i");
        cmdlist.append(record.getFilePath());
        cmdlist.append("-ss");
        cmdlist.append(MediaUtils.formatCmdTime(cropStart, true));
        cmdlist.append("-t");
        cmdlist.append(MediaUtils.formatCmdTime(cropEnd - cropStart, true));
        cmdlist.append(path);
        // The subscriber is kept in a field, which keeps a reference to it after subscribe
        // returns.
        exportSubscriber = new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                dismissAlertDialog();
                // Once the file is written, it is registered with the media scanner. The record's
                // path then switches from the source recording to the new file before saving, and
                // the activity closes.
                MediaUtils.scanFile(mContext, path);
                record.setFilePath(path);
                record.save();
                Toast.makeText(ToRecordActivity.this, "已保存", Toast.LENGTH_SHORT).show();
                ToRecordActivity.this.finish();
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                System.out.println("Audio-progress: " + progress);
            }

            @Override
            public void onCancel() {
                System.out.println("Audio-onCancel");
            }

            @Override
            public void onError(String message) {
                // On failure, the activity stays open and the record is not saved.
                dismissAlertDialog();
                showWarningTip("音频有误或已被处理过！");
            }
        };
        RxFFmpegInvoke.getInstance().runCommandRxJava(cmdlist.build()).subscribe(exportSubscriber);
    }

    private void showDeleteDialog() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this);
        builder.setMessage("确认删除此音频？");
        builder.addAction("取消", DeleteCancelListener.INSTANCE);
        builder.addAction("确定", new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog qmuiDialog, int index) {
                // Deletes the source recording before closing the screen; nothing is saved to the
                // database on this path.
                FileUtils.deleteFile(record.getFilePath());
                qmuiDialog.dismiss();
                finish();
            }
        });
        builder.show();
    }

    private void showSaveNameDialog() {
        PermissionUtils.requestPermissions(this, "用于读取和保存音频文件", new PermissionUtils.PermissionCallback() {
            @Override
            public final void onGranted() {
                // The name dialog opens only after the permission callback reports that access was
                // granted.
                new RenameDialog(ToRecordActivity.this, "新建录音", "请输入名称", "", "取消", "确定",
                        R.drawable.ic_alpha_bg, R.drawable.bg_button_confirm, name -> {
                        record.setName(name);
                        record.setDate(FileUtils.formatDateTime("yyyy-MM-dd HH:mm:ss", false));
                        // Example: the name "memo" gives the recording path plus "/memo.wav".
                        String path = App.getInstance().getAppRecordPath() + "/" + name + ".wav";
                        File file = new File(path);
                        // An existing file with the same name makes the callback return false
                        // without exporting. Otherwise the export starts and it returns true.
                        if (file.exists()) {
                            Toast.makeText(ToRecordActivity.this, "存在相同名字的文件~", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        exportCroppedAudio(path);
                        return true;
                }).show();
            }
        }, "android.permission.MANAGE_EXTERNAL_STORAGE");
    }

    private void confirmExit() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this);
        builder.setMessage("音频未保存，确定退出？");
        builder.addAction("取消", ExitCancelListener.INSTANCE);
        builder.addAction("确定", new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog qmuiDialog, int index) {
                // Exiting without saving removes the recorded file, so an unsaved recording does
                // not remain on disk.
                FileUtils.deleteFile(record.getFilePath());
                finish();
                qmuiDialog.dismiss();
            }
        });
        builder.show();
    }

    // Rethrows checked exceptions from init() without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, and the cast is erased at runtime,
        // so the original checked exception is thrown unchanged. The RuntimeException return type
        // lets callers write "throw sneakyThrow(t)" so the compiler treats the path as ending
        // there.
        throw (T) thrown;
    }

}
