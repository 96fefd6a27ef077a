/*
 * Keeps cached records for each OperationType in per-type folders under the app's files directory,
 * loads the ones whose checksum matches into an in-memory sorted set per type, and deletes them
 * again. Construction opens a lock file per type and gives every type an empty TreeSet, and
 * getInstance shares that state. readFileSet fills the shared set and hands it to the caller, and
 * clearFiles then deletes every file named in the set and empties it. Files that fail the checksum
 * or throw while being read are queued for deletion on one background thread.
 */
package app.codeless.config.db;

import android.text.TextUtils;

import com.tendcloud.tenddata.fd;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.CRC32;

public class FileCacheManager {
    public static FileCacheManager instance;
    /**
     * Keyed by OperationType.getType(), each entry is an open read-write handle to that type's
     * lock file, and it stays open for the life of the manager.
     */
    public Map<Integer, RandomAccessFile> lockFiles;
    /**
     * Every type gets a set up front, so get() on a known type finds a set. readFileSet adds to
     * it, ClearFilesTask drains it, and callers receive this live set, not a copy.
     */
    public HashMap<Integer, TreeSet<fd>> fileSetsByType;
    /**
     * A single thread, so queued DeleteFileTask runs happen one after another in submission order.
     */
    public ExecutorService executor;
    /**
     * Shared across reads and reset before each file; readFileSet is synchronized, so two reads
     * never interleave on it.
     */
    public CRC32 crc;

    public FileCacheManager() {
        new ReentrantLock();
        initLockFiles();
        fileSetsByType = new HashMap<>();
        for (OperationType t : OperationType.values()) {
            fileSetsByType.put(t.getType(), new TreeSet<fd>());
        }
        executor = Executors.newSingleThreadExecutor();
        crc = new CRC32();
    }

    /**
     * The null check and the creation both happen under the class lock, so concurrent first calls
     * build only one instance.
     */
    public static FileCacheManager getInstance() {
        synchronized (FileCacheManager.class) {
            if (instance == null) {
                instance = new FileCacheManager();
            }
        }
        return instance;
    }

    public final void initLockFiles() {
        lockFiles = new HashMap<Integer, RandomAccessFile>();
        new HashMap<Integer, File>();
        // Any exception, including a missing context, is swallowed, and lockFiles keeps whatever
        // entries were added before it.
        try {
            for (OperationType t : OperationType.values()) {
                // Data goes to filesDir/submitEvent/folderName and the lock file to
                // filesDir/submitEvent/Lock followed by getType(), so both sit under the same
                // event directory.
                File eventRootDir = new File(ContextHolder.context.getFilesDir(), t.submitEvent());
                File submitFolder = new File(eventRootDir, t.getFolderName());
                if (!submitFolder.exists()) {
                    boolean result = submitFolder.mkdirs();
                    if (!result) {
                        // If a folder can't be created the whole method stops, so this type and
                        // every later type in values() order get no lock file entry.
                        return;
                    }
                }
                File lockFile = new File(eventRootDir, "Lock" + t.getType());
                lockFiles.put(t.getType(), new RandomAccessFile(lockFile, "rw"));
            }
        } catch (Throwable e) {
        }
    }

    public synchronized void clearFiles(final OperationType type) {
        // Runs the task on the calling thread while holding this manager's lock, not on the
        // executor, so deletion finishes before the method returns.
        new ClearFilesTask(type).run();
    }

    public final synchronized void addFileToSet(fd bean, OperationType type) {
        if (type == null || bean == null)
            return;
        try {
            // Errors are dropped. TreeSet does not add an element that compares equal to one
            // already present.
            fileSetsByType.get(type.getType()).add(bean);
        } catch (Throwable ignore) {
        }
    }

    public synchronized void clearFileSet(final OperationType type) {
        try {
            // Only the in-memory set is emptied; the files on disk stay.
            fileSetsByType.get(type.getType()).clear();
        } catch (Throwable ignore) {
        }
    }

    public synchronized TreeSet<fd> readFileSet(final OperationType type, final int count, String filePath) {
        File dataFolder;
        RandomAccessFile r = null;
        FileLock lock = null;
        fd bean = null;
        File rootDir = ContextHolder.context.getFilesDir();
        // filePath, when given, adds an extra directory between filesDir and the type folder, the
        // same path DeleteFileTask builds.
        if (filePath != null) {
            rootDir = new File(rootDir, filePath);
        }
        dataFolder = new File(rootDir, type.getFolderName());
        if (!dataFolder.exists()) {
            LogUtil.logError("operationFolder is not exists: " + dataFolder);
        } else {
            String[] files = dataFolder.list();
            if (files != null && files.length > 0) {
                // Only the first count names from list() are examined, and empty or locked files
                // still use up a slot; count 10 with 25 files looks at 10 files at most.
                int length = Math.min(files.length, count);
                for (int i = 0; i < length; i++) {
                    try {
                        File f = new File(dataFolder, files[i]);
                        if (f.length() == 0) {
                            continue;
                        }
                        bean = new fd(files[i]);
                        r = new RandomAccessFile(f, "rw");
                        // tryLock returns null when another program holds the lock, so that file
                        // is skipped rather than waited on.
                        lock = r.getChannel().tryLock();
                        if (lock == null) {
                            continue;
                        }
                        // Layout: one byte skipped, a 4-byte checksum at offset 1, a 4-byte length
                        // at offset 5, then that many payload bytes from offset 9; a length of 4
                        // reads bytes 9 to 12.
                        r.seek(1);
                        int headerCheckSum = r.readInt();
                        int size = r.readInt();
                        byte[] bytes = new byte[size];
                        r.readFully(bytes);
                        crc.reset();
                        crc.update(bytes);
                        // CRC32 gives an unsigned 32-bit value in a long, so it is cast to int to
                        // compare with the stored signed int.
                        if (headerCheckSum == (int) crc.getValue()) {
                            bean.writeData(bytes);
                            addFileToSet(bean, type);
                        } else {
                            // A file whose checksum does not match is queued for deletion on the
                            // background thread rather than deleted here.
                            executor.execute(new DeleteFileTask(bean, type, filePath));
                        }

                    } catch (Throwable e) {
                        try {
                            // Any read failure, such as a length larger than the file holds, also
                            // queues the file for deletion.
                            executor.execute(new DeleteFileTask(bean, type, filePath));
                        } finally {
                            try {
                                if (lock != null) {
                                    lock.release();
                                }
                            } catch (Throwable ignore) {
                            }
                            try {
                                if (r != null) {
                                    r.close();
                                }
                            } catch (Throwable ignore) {
                            }
                            // Nulling both keeps the outer finally from releasing or closing them
                            // a second time.
                            lock = null;
                            r = null;
                        }
                    } finally {
                        try {
                            if (lock != null)
                                lock.release();
                        } catch (Throwable ignore) {
                        }
                        try {
                            if (r != null)
                                r.close();
                        } catch (Throwable ignore) {
                        }
                        // Cleared so the next file starts with no leftover handle.
                        lock = null;
                        r = null;
                    }
                }
            }
        }
        // Returns the live set, which holds the files from this call plus any added earlier and
        // not yet cleared.
        if (fileSetsByType != null) {
            return fileSetsByType.get(type.getType());
        }
        return null;
    }

    /**
     * Deletes each file named in a type's set from two folders, filesDir/folderName and
     * filesDir/submitEvent/folderName; the filePath that readFileSet takes is not used here.
     */
    public class ClearFilesTask implements Runnable {

        public final String folderPath;
        public final String dataPath;
        public final TreeSet<fd> fileSet;

        public ClearFilesTask(OperationType type) {
            this.folderPath = ContextHolder.context.getFilesDir() + File.separator +
                    type.getFolderName();
            this.dataPath = ContextHolder.context.getFilesDir() + File.separator + type.submitEvent()
                    + File.separator + type.getFolderName();
            // Holds the manager's own set, so draining it here empties what readFileSet returned.
            this.fileSet = fileSetsByType.get(type.getType());
        }

        public final void deleteFile(String dirPath, fd bean) {
            String filePath = dirPath + File.separator + bean.b();
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }

        @Override
        public void run() {
            try {
                if (fileSet != null) {
                    if (!fileSet.isEmpty()) {
                        while (!fileSet.isEmpty()) {
                            // pollFirst removes entries as it goes, so the loop ends once every
                            // entry is handled.
                            fd bean = fileSet.pollFirst();
                            if (null == bean) {
                                continue;
                            }
                            File caFolder = new File(folderPath);
                            if (caFolder.exists()) {
                                deleteFile(caFolder.getAbsolutePath(), bean);
                            }
                            caFolder = new File(dataPath);
                            if (caFolder.exists()) {
                                deleteFile(caFolder.getAbsolutePath(), bean);
                            }
                        }
                        fileSet.clear();
                    }
                }
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * Removes one file from filesDir, then the optional filePath directory, then the type folder,
     * the same layout readFileSet reads from.
     */
    public class DeleteFileTask implements Runnable {

        public final String folderPath;
        public final fd file;

        public DeleteFileTask(fd bean, OperationType type, String filePath) {
            String parentPath = ContextHolder.context.getFilesDir().getAbsolutePath();
            // Empty and null filePath both mean no extra directory.
            if(!TextUtils.isEmpty(filePath)){
                parentPath += File.separator + filePath;
            }
            this.folderPath = parentPath + File.separator + type.getFolderName();
            this.file = bean;
        }

        @Override
        public void run() {
            try {
                String filePath = folderPath + File.separator + file.b();
                File targetFile = new File(filePath);
                if (targetFile.exists()) {
                    // The result of delete is ignored, so a file that can't be deleted stays and a
                    // later readFileSet reads it again.
                    targetFile.delete();
                }
            } catch (Throwable ignore) {
            }
        }
    }
}
