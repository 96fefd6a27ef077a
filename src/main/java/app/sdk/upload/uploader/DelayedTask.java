/*
 * Posts an upload job to the main-thread handler, optionally after a delay, but only when the
 * current process name equals the package name. When it runs, it builds a payload from the stored
 * context and hands it to an UploadRunner, logging any throwable.
 */
package app.sdk.upload.uploader;

import android.content.Context;

import app.sdk.upload.uploader.common.Log;
import app.sdk.upload.uploader.common.Payload;
import app.sdk.upload.uploader.report.ReportTask;
import app.sdk.upload.uploader.worker.MainHandler;
import app.sdk.upload.uploader.worker.UploadRunner;

public final class DelayedTask implements Runnable {
    public Context context;

    public DelayedTask(Context context) {
        this.context = context;
    }

    public static void scheduleDelayed(Context context, int delayMillis) {
        // If the process name cannot be read or compared, the exception is swallowed and the task
        // is still posted.
        try {
            // Only schedule from the main process
            String processName = Config.getEnv().getProcessName();
            String packageName = context.getPackageName();
            if (!processName.equals(packageName)) {
                return;
            }
        } catch (Exception e) {
        }
        MainHandler.getHandler().postDelayed(new DelayedTask(context), delayMillis);
    }

    public static void schedule(Context context) {
        scheduleDelayed(context, 0);
    }

    @Override
    public void run() {
        try {
            new UploadRunner(context).execute(Payload.build(context));
        } catch (Throwable e) {
            Log.error(e);
        } finally {
            // Runs in finally, so the report is sent after every run, whether the upload finished
            // or threw.
            ReportTask.report(MainHandler.getHandler(), context).send();
        }
    }
}
