/*
 * Static helpers for the local file system, file names and log output. Writing goes through
 * createFile, which removes any existing file first, so writeText replaces content rather than
 * appending to it. deleteFolder recurses through deleteFile and itself. Time-based names come from
 * formatDateTime, which generateUniqueName, generateTimeStampName and getCurrentDateTime wrap with
 * fixed templates. Several methods catch exceptions, print the stack trace and report failure as
 * false, zero or an empty string instead of throwing.
 */
package app.util;

import android.text.TextUtils;
import android.util.Log;

import java.nio.charset.StandardCharsets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class FileUtils {
    
    /**
     * Tag for every logDebug message.
     */
    public static final String logTag = "CiNL9\u010cCiNL9\u0e50\u010c";
    
    /**
     * 向文件写入数据
     * @param fileName 文件名（路径）
     * @param text 写入的数据
     * @return True
     */
    public static boolean writeText(String fileName, String text) {
        // Any old file is removed first, so the new text replaces the old content.
        File file = createFile(fileName);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(text.getBytes());
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    /**
     * 复制文件
     * @param oldPathFile 准备复制的文件源
     * @param newPathFile 拷贝到新绝对路径带文件名
     * @return True
     */
    public static boolean copyFile(String oldPathFile, String newPathFile) {
        try {
            File f = new File(oldPathFile);
            // Returns false without touching the destination when the source is missing, is a
            // directory or can't be read.
            if (f.exists() && f.isFile() && f.canRead()) {
                int byteread = 0; // 读取的字节数
                InputStream in = new FileInputStream(oldPathFile);
                // FileOutputStream truncates an existing destination, so copying overwrites it.
                OutputStream out = new FileOutputStream(newPathFile);
                
                byte[] buffer = new byte[1024];
                
                // read returns how many bytes it filled, up to 1024, and -1 at the end; only that
                // many are written. A 2500-byte file, for example, may copy as chunks of 1024,
                // 1024 and 452.
                while ((byteread = in.read(buffer)) != -1) {
                    out.write(buffer, 0, byteread);
                }
                in.close();
                out.flush();
                out.close();
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * 创建文件夹（path 文件夹路径）
     * @param path 文件夹路径
     */
    public static String createFolder(String path) {
        boolean success = true;
        File file = new File(path);
        // For a missing path, mkdirs also creates any missing parents, and the returned text
        // reports its result.
        if (!file.exists()) {
            success = file.mkdirs();
            return success ? "创建文件夹成功" : "创建文件夹失败";
        } else {
            if (file.isFile()) {
                success = file.mkdirs();
                return success ? "创建文件夹成功" : "创建文件夹失败";
            } else {
                // An existing directory is left untouched.
                return "文件夹已存在，无需创建";
            }
        }
    }
    
    /**
     * 获取文件大小
     * @param fileName 文件名（路径）
     * @return 返回大小long
     */
    public static long getFileSize(File fileName) {
        long lengthSize = 0;
        try {
            // A missing file gives 0, as does any exception.
            if (fileName.exists()) {
                InputStream inputStream = null;
                inputStream = new FileInputStream(fileName);
                // The size is taken as available() on a fresh stream; its int result is widened to
                // long.
                lengthSize = inputStream.available();
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lengthSize;
    }
    
    /**
     * 从文件名获取后缀（带一个点）
     * @param fileName 文件名
     * @return 后缀
     */
    public static String getFileExtension(String fileName) {
        // Null or empty names, and names without a dot, give an empty string.
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        if (!fileName.contains(".")) {
            return "";
        }
        
        // Uses the last dot, so a.tar.gz gives .gz, dot included.
        int index = fileName.lastIndexOf(".");
        return fileName.substring(index);
    }
    
    /**
     * [输出日志]
     * @param msgs - 不定参数，要输出的消息
     */
    public static void logDebug(String... msgs) {
        final StringBuilder builder = new StringBuilder();
        // A null or empty varargs array logs an empty message; the pieces are joined with no
        // separator.
        if (msgs != null && msgs.length > 0) {
            for (String msg : msgs) builder.append(msg);
        }
        Log.d(logTag, builder.toString());
    }
    
    /**
     * 根据当前时间指定格式格式化
     */
    public static String formatDateTime(String template, boolean hasRandom) {
        // A null or empty template falls back to yyyyMMdd.
        template = TextUtils.isEmpty(template) ? "yyyyMMdd" : template;
        final String now = new SimpleDateFormat(template, Locale.CHINA).format(Calendar.getInstance().getTime());
        if (hasRandom) {
            // nextDouble is in [0, 1), so after truncation the suffix spans 10000 to 99999 and
            // always has five digits; 0.5 gives 55000.
            return now + "_" + (int) (new Random().nextDouble() * 90000 + 10000);
        }
        return now;
    }
    
    public static String getCurrentDateTime() {
        return formatDateTime("yyyyMMddHHmmss", false);
    }
    
    /**
     * 删除文件夹及其中的文件
     * @param folder 文件夹
     * @return True
     */
    public static boolean deleteFolder(String folder) {
        // The trailing separator is added before the File is built; the check below rejects
        // missing paths and plain files.
        if (!folder.endsWith(File.separator)) {
            folder = folder + File.separator;
        }
        File dirFile = new File(folder);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            logDebug("deleteFolder(): ", "删除目录失败, ", folder, "不存在！");
            return false;
        }
        boolean flag = true;
        File[] files = dirFile.listFiles();
        if (null != files && files.length > 0) {
            // Stops at the first child that fails to delete, leaving the remaining children and
            // this directory in place.
            for (int i = 0; i < files.length; i++) {
                // 删除子文件
                if (files[i].isFile()) {
                    flag = deleteFile(files[i].getAbsolutePath());
                    if (!flag) {
                        break;
                    }
                }
                // 删除子目录
                else if (files[i].isDirectory()) {
                    flag = deleteFolder(files[i].getAbsolutePath());
                    if (!flag) {
                        break;
                    }
                }
            }
        }
        if (!flag) {
            return false;
        }
        // The directory is deleted last because File.delete fails on a non-empty directory.
        return dirFile.delete();// 删除当前目录
    }
    
    public static String readText(String filePath) {
        String result = "";
        try {
            InputStream in = new FileInputStream(filePath);
            // The buffer is sized from available() and filled by one read; the logged value is the
            // count that read returned.
            int length = in.available();
            byte[] buff = new byte[length];
            logDebug("getText(): read " + in.read(buff));
            in.close();
            // Bytes are decoded as UTF-8; on any exception the result stays empty.
            result = new String(buff, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * 根据路径读取获取文件大小
     * @param filePath 文件路径
     * @return 返回大小long
     */
    public static long getFileSizeByPath(String filePath) {
        // Null or empty paths give 0 without touching the file system.
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }
        return getFileSize(new File(filePath));
    }
    
    /**
     * 转换单位：返回文件的大小
     * @param fileLen 文件大小
     * @return 转换后的值
     */
    public static String formatFileSize(long fileLen) {
        long MB = 1024 * 1024;
        long KB = 1024;
        DecimalFormat df = new DecimalFormat("#.00");
        String resultSize = "";
        // Thresholds are powers of 1024, and #.00 keeps two decimals. 1536 gives 1536/1024 = 1.5,
        // shown as 1.50KB, and 500 gives 500.00B. Zero is handled separately as 0B.
        if (fileLen == 0) {
            resultSize = "0B";
        } else if (fileLen < KB) {
            resultSize = df.format((double) fileLen) + "B";
        } else if (fileLen < MB) {
            resultSize = df.format((double) fileLen / KB) + "KB";
        } else if (fileLen < MB * 1024) {
            resultSize = df.format((double) fileLen / MB) + "MB";
        } else {
            resultSize = df.format((double) fileLen / (MB * 1024)) + "GB";
        }
        return resultSize;
    }
    
    /**
     * 根据模板获取唯一名称
     */
    public static String generateUniqueName(String template) {
        // Appends an underscore and five random digits to the formatted time, so two calls in the
        // same second usually differ.
        return formatDateTime(template, true);
    }
    
    /**
     * 获取当前系统时间戳用来当做文件名
     * @return 时间戳
     */
    public static String generateTimeStampName() {
        return generateUniqueName("yyyyMMdd_HHmmss");
    }
    
    /**
     * 删除文件
     * @param fileName 文件名
     * @return True
     */
    public static boolean deleteFile(String fileName) {
        // Null or empty names and missing files both count as success; only a failed File.delete
        // gives false.
        if (TextUtils.isEmpty(fileName)) {
            return true;
        }
        
        File file = new File(fileName);
        if (file.exists()) {
            return file.delete();
        }
        return true;
    }
    
    public static String removeExtension(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        if (!input.contains(".")) {
            return input;
        }
        // Only the text after the last dot is dropped, so a.tar.gz becomes a.tar; a name without a
        // dot comes back whole.
        int index = input.lastIndexOf(".");
        return input.substring(0, index);
    }
    
    /**
     * 重命名文件
     * @param oldName 文件原本的名字(路径)
     * @param newName 文件重命名的名字（路径）
     * @return True
     */
    public static boolean renameFile(String oldName, String newName) {
        // An empty old or new name returns true without renaming.
        if (TextUtils.isEmpty(oldName)) {
            return true;
        }
        if (TextUtils.isEmpty(newName)) {
            return true;
        }
        File oldFile = new File(oldName);
        File newFile = new File(newName);
        // renameTo reports failure as false rather than throwing.
        return oldFile.renameTo(newFile);
    }
    
    /**
     * 创建文件，存在则删除后新建
     * @param fileName 文件名（文件路径）
     * @return 文件
     */
    public static File createFile(String fileName) {
        File file = new File(fileName);
        // An existing file is deleted so the caller gets an empty file; both outcomes are logged.
        if (file.exists()) {
            final boolean delete = file.delete();
            logDebug("createFile(): ", "exists-delete=" + delete);
        }
        try {
            // createNewFile failures are only printed; the File is returned whether or not it now
            // exists.
            final boolean create = file.createNewFile();
            logDebug("createFile(): ", "create=" + create);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }
}
