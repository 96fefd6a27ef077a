// Stand-in for LitePal (org.litepal.LitePal): static queries over the app's SQLite database, one
// table per model class (see crud/LitePalSupport). Call initialize(Context) before any use.
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.LitePalSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LitePal {

    private static Context appContext;
    private static SQLiteOpenHelper helper;
    private static final Set<String> createdTables = new HashSet<>();

    private LitePal() {
    }

    /** Binds to the application's database; another application (a new run) gets its own. */
    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext();
        if (app == appContext) {
            return;
        }
        appContext = app;
        createdTables.clear();
        // The name and version are fixed, and there is no upgrade. litepal.xml is never read,
        // unlike LitePal, which takes the database name and version from it. A column added to a
        // model later is not added to an existing table.
        helper = new SQLiteOpenHelper(app, "litepal.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created on first use of each model class.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        List<T> list = new ArrayList<>();
        String table = LitePalSupport.tableFor(modelClass);
        try (Cursor cursor = database(modelClass).query(table, null, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                list.add(LitePalSupport.fromCursor(modelClass, cursor));
            }
        }
        return list;
    }

    /** conditions: a where clause with ? placeholders, then its values; none deletes every row. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String where = conditions.length > 0 ? conditions[0] : null;
        String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        return database(modelClass).delete(LitePalSupport.tableFor(modelClass), where, args);
    }

    /** The database, with the model class's table created if it is not there yet. */
    public static synchronized SQLiteDatabase database(Class<?> modelClass) {
        if (helper == null) {
            throw new IllegalStateException("LitePal.initialize(Context) has not been called");
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        String table = LitePalSupport.tableFor(modelClass);
        if (createdTables.add(table)) {
            db.execSQL(LitePalSupport.createTableSql(modelClass));
        }
        return db;
    }
}
