/*
 * Builds a send intent for a local file and opens the system chooser. shareAudio, shareFile and
 * shareDocument only pick a MIME type and a chooser title before delegating to shareFileWithType.
 * That method checks that the file exists and otherwise shows a toast naming the title.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 分享文件工具类
 */
public class ShareUtils
{

    /**
     * 分享音频
     */
    public static void shareAudio(Context context, String filePath)
    {
        shareFileWithType(context, filePath, "audio/*", "分享音频");
    }

    /**
     * 分享文件
     */
    public static void shareFile(Context context, String filePath)
    {
        shareDocument(context, filePath, "分享文件");
    }

    /**
     * 分享文档类型文件
     */
    public static void shareDocument(Context context, String filePath, String title)
    {
        shareFileWithType(context, filePath, "application/*", title);
    }

    /**
     * 分享文件
     *
     * @param type     资源类型
     */
    public static void shareFileWithType(Context context, String filePath, String type, String title)
    {
        File file = new File(filePath);
        if (file.exists())
        {
            // 构建Intent
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.multi.type.rcd.fileprovider", file));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else
            {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            intent.setType(type);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // setFlags 会覆盖之前的标志，重新加上读取权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // NEW_TASK on the chooser lets a non-Activity context start it.
            context.startActivity(Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else
        {
            // The toast text is the title plus a suffix saying it does not exist.
            Toast.makeText(context, title + "不存在", Toast.LENGTH_SHORT).show();
        }
    }
}
