/*
 * Keeps event settings for each page in a local SQLite file with three tables: native, ce and
 * hybrid. Each table maps a text key to an events string. One shared instance opens the file under
 * a reference count: open adds a reference, and closeIfUnused removes one and closes the handle
 * when none remain. saveConfig and updateConfig turn a type word into a table and key column, then
 * pass the write to executeWrite, which runs it inside a transaction. getEvents reads values back
 * through the same mapping. open must succeed before any read or write, because all of them use
 * the static handle.
 */
package app.codeless.config.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.BaseColumns;

import java.io.File;

public final class ConfigDatabase {

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    public static volatile ConfigDatabase INSTANCE = null;
    /**
     * Number of open calls not yet matched by closeIfUnused; the handle closes when this reaches
     * zero.
     */
    public static int sOpenCounter;
    /**
     * Shared handle, null until open succeeds and null again after the last close.
     */
    public static SQLiteDatabase sQLiteDatabase;

    /**
     * Sets the version to 1 and then drops all three tables; callers follow with createTables to
     * rebuild them empty.
     */
    public static void dropTables() {
        sQLiteDatabase.setVersion(1);
        NativeTable.drop(sQLiteDatabase);
        CeTable.drop(sQLiteDatabase);
        HybridTable.drop(sQLiteDatabase);
    }

    public static ConfigDatabase getInstance() {
        if (INSTANCE == null) {
            synchronized (ConfigDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ConfigDatabase();
                }
            }
        }

        return INSTANCE;
    }

    /**
     * Does nothing when no context is held. Every exception is swallowed, so the handle stays null
     * if opening failed.
     */
    public final synchronized void open() {
        try {
            if (AppHolder.context != null) {
                if (sQLiteDatabase == null) {
                    sQLiteDatabase = AppHolder.context.openOrCreateDatabase("TDcodeless_config.db", 0, null);
                    File databasePath = AppHolder.context.getDatabasePath("TDcodeless_config.db");
                    boolean exists = databasePath.exists();
                    if (!databasePath.getParentFile().exists()) {
                        databasePath.getParentFile().mkdirs();
                    }

                    // Sizes are in bytes. A file larger than 20377600 bytes has its tables dropped
                    // and recreated, which discards all stored events. The outer 18432000 test
                    // always passes when the inner one does.
                    if (databasePath.length() > 18432000L) {
                        if (databasePath.length() > 20377600L) {
                            dropTables();
                            createTables();
                        }
                    }

                    // Caps the file at 20480000 bytes, so writes beyond that size fail instead of
                    // growing it.
                    sQLiteDatabase.setMaximumSize(20480000L);
                    // The first opener starts the count at 1; later calls only increment it, in
                    // the else branch.
                    sOpenCounter = 1;
                    if (!exists) {
                        createTables();
                    } else if (1 > sQLiteDatabase.getVersion()) {
                        dropTables();
                        createTables();
                    }
                } else {
                    ++sOpenCounter;
                }

            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Maps type to table and key column: for "hybrid", config goes into url and data into events
     * of table hybrid. Each key column is a primary key, so inserting a key that already exists
     * makes insert return -1; updateConfig changes existing keys. Any exception also gives -1.
     */
    public synchronized long saveConfig(String config, String data, String type) {
        try {
            ContentValues values = new ContentValues();
            String i;
            switch (type) {
                case "native":
                    i = "native";
                    values.put("page_name", config);
                    values.put("events", data);
                    break;
                case "currentElements":
                    i = "ce";
                    values.put("value", config);
                    values.put("events", data);
                    break;
                case "hybrid":
                    i = "hybrid";
                    values.put("url", config);
                    values.put("events", data);
                    break;
                default:
                    i = "";
                    break;
            }

            CodelessLogger.log("[CodelessSQLiteDataSaver] saveConfig :tableName: " + i + "\nevents: " + data + "\n");
            return executeWrite(i, values, null, null, 1);
        } catch (Throwable ignored) {
        }
        return -1L;
    }

    /**
     * Replaces only the events of the row whose key equals config. Returns the number of rows
     * changed: 0 when no row has that key, and -1 for a null config or an unknown type.
     */
    public synchronized long updateConfig(String config, String events, String type) {
        if (config == null) {
            return -1L;
        } else {
            ContentValues values = new ContentValues();
            String tableName;
            String whereClause;
            String[] whereArgs;
            switch (type) {
                case "native":
                    whereArgs = new String[]{config};
                    whereClause = "page_name=?";
                    tableName = "native";
                    values.put("events", events);
                    break;
                case "currentElements":
                    whereArgs = new String[]{config};
                    whereClause = "value=?";
                    tableName = "ce";
                    values.put("events", events);
                    break;
                case "hybrid":
                    whereArgs = new String[]{config};
                    whereClause = "url=?";
                    tableName = "hybrid";
                    values.put("events", events);
                    break;
                default:
                    return -1L;
            }

            return this.executeWrite(tableName, values, whereClause, whereArgs, 2);
        }
    }

    /**
     * Creates all three tables and stamps version 1, which open checks on later runs. The
     * statements have no IF NOT EXISTS, so running this while the tables exist throws.
     */
    public final void createTables() {
        sQLiteDatabase.setVersion(1);
        NativeTable.create(sQLiteDatabase);
        CeTable.create(sQLiteDatabase);
        HybridTable.create(sQLiteDatabase);
    }

    /**
     * Gives back one reference taken by open or init.
     */
    public void release() {
        this.closeIfUnused();
    }

    /**
     * Operation 1 inserts and returns the new row id; 2 updates and 3 deletes, both returning the
     * rows affected. Any other code commits an empty transaction and returns 0. On an exception
     * the transaction is never marked successful, so endTransaction rolls it back and 0 is
     * returned.
     */
    public final synchronized long executeWrite(String table, ContentValues values, String whereClause, String[] whereArgs, int operation) {
        if (StringUtil.isEmpty(table)) {
            return 0L;
        }
        long result = 0L;
        sQLiteDatabase.beginTransaction();

        try {
            switch (operation) {
                case 1:
                    // Insert
                    result = sQLiteDatabase.insert(table, null, values);
                    break;
                case 2:
                    // update
                    result = sQLiteDatabase.update(table, values, whereClause, whereArgs);
                    break;
                case 3:
                    // delete
                    result = sQLiteDatabase.delete(table, whereClause, whereArgs);
                    break;
            }

            sQLiteDatabase.setTransactionSuccessful();
        } catch (Throwable ignored) {
        } finally {
            // Placed in finally so the transaction always ends, even after a failed write.
            sQLiteDatabase.endTransaction();
        }

        return result;
    }

    public final synchronized void closeIfUnused() {
        // Clamped so that extra calls leave the count at zero instead of negative.
        sOpenCounter = Math.max(0, --sOpenCounter);
        // The null check also covers a close when open never succeeded.
        if (sOpenCounter == 0 && sQLiteDatabase != null) {
            sQLiteDatabase.close();
            sQLiteDatabase = null;
        }

    }

    /**
     * Looks up events by key in the table chosen by pageType; for example, page "home" with
     * "native" queries native where page_name = home. Returns "" for null arguments, no match or
     * any error.
     */
    public synchronized String getEvents(String page, String pageType) {
        if ((page == null) || (pageType == null)) {
            return "";
        }

        String sql1 = "";
        String sql2 = "";
        Cursor cursor = null;
        String events = "";

        try {
            switch (pageType) {
                case "currentElements":
                    sql1 = "ce";
                    sql2 = "value";
                    break;
                case "native":
                    sql1 = "native";
                    sql2 = "page_name";
                    break;
                case "hybrid":
                    sql1 = "hybrid";
                    sql2 = "url";
                    break;
            }

            String[] selectionArgs = {page};
            cursor = sQLiteDatabase.query(
                    sql1,
                    new String[]{"events"},
                    sql2 + " = ?",
                    selectionArgs,
                    null,
                    null,
                    null);

            // Walks every matching row and keeps the last value; because the key is a primary key,
            // at most one row matches. A row that fails to read is skipped.
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    try {
                        events = cursor.getString(0);
                        cursor.moveToNext();
                    } catch (Throwable e) {
                        cursor.moveToNext();
                    }
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return events;
    }

    public void init() {
        open();
    }

    /**
     * Drops one reference before deleting, so the handle is closed only if that was the last one.
     * A missing file counts as success; errors return false.
     */
    public synchronized boolean deleteDatabase() {
        try {
            closeIfUnused();
            File databasePath = AppHolder.context.getDatabasePath("TDcodeless_config.db");
            if (!databasePath.exists()) {
                return true;
            }

            // From API 16 the platform helper is used, which also removes the journal and related
            // files; older versions delete only the main file.
            if (Build.VERSION.SDK_INT >= 16) {
                return SQLiteDatabase.deleteDatabase(databasePath);
            } else {
                return databasePath.delete();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Schema for hybrid: url is the primary key, events the stored string.
     */
    public static final class HybridTable implements BaseColumns {
        public static void create(SQLiteDatabase database) {
            createTable(database);
        }

        public static void drop(SQLiteDatabase database) {
            dropTable(database);
        }

        public static void dropTable(SQLiteDatabase database) {
            database.execSQL("DROP TABLE IF EXISTS hybrid");
        }

        public static void createTable(SQLiteDatabase database) {
            database.execSQL("CREATE TABLE hybrid (url TEXT PRIMARY KEY,events TEXT)");
        }
    }

    /**
     * Schema for ce, keyed by value.
     */
    public static final class CeTable implements BaseColumns {
        public static void create(SQLiteDatabase database) {
            createTable(database);
        }

        public static void drop(SQLiteDatabase database) {
            dropTable(database);
        }

        public static void dropTable(SQLiteDatabase database) {
            database.execSQL("DROP TABLE IF EXISTS ce");
        }

        public static void createTable(SQLiteDatabase database) {
            database.execSQL("CREATE TABLE ce (value TEXT PRIMARY KEY,events TEXT)");
        }
    }

    /**
     * Schema for native, keyed by page_name.
     */
    public static final class NativeTable implements BaseColumns {
        public static void create(SQLiteDatabase database) {
            createTable(database);
        }

        public static void drop(SQLiteDatabase database) {
            dropTable(database);
        }

        public static void dropTable(SQLiteDatabase database) {
            database.execSQL("DROP TABLE IF EXISTS native");
        }

        public static void createTable(SQLiteDatabase database) {
            database.execSQL("CREATE TABLE native (page_name TEXT PRIMARY KEY,events TEXT)");
        }
    }
}
