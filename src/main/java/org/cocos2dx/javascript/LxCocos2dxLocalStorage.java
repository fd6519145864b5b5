/*
 * A static key-value store over one SQLite table. init opens the named database, creating it with
 * a table of a primary-key key column and a value column if needed; setItem writes with replace,
 * so a repeated key overwrites its row; getItem returns null for a missing key. setItem and
 * getItem need init to have run first.
 */
package org.cocos2dx.javascript;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 游戏 JS localStorage 所用的 SQLite 数据库（jsb.sqlite），可在引擎启动前按 Context 打开
 */
public class LxCocos2dxLocalStorage {

    private static final int DATABASE_VERSION = 1;
    private static String tableName = "data";
    private static DBOpenHelper dbOpenHelper = null;
    private static SQLiteDatabase database = null;

    public static boolean init(Context context, String dbName, String table) {
        // tableName must be set before the helper opens the database, because onCreate builds the
        // table from this static field.
        tableName = table;
        dbOpenHelper = new DBOpenHelper(context, dbName);
        // Opening here runs onCreate on a new file; a failure to open throws rather than returning
        // false.
        database = dbOpenHelper.getWritableDatabase();
        return true;
    }

    public static boolean isOpen() {
        return database != null && database.isOpen();
    }

    public static void destroy() {
        if (database != null) {
            database.close();
        }
        // Clearing both fields makes isOpen false and a second destroy harmless.
        database = null;
        dbOpenHelper = null;
    }

    public static void setItem(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        database.replace(tableName, null, values);
    }

    public static String getItem(String key) {
        String ret = null;
        Cursor c = database.query(tableName, new String[]{"value"}, "key=?", new String[]{key}, null, null, null);
        if (c.moveToFirst()) {
            ret = c.getString(0);
        }
        c.close();
        return ret;
    }

    private static class DBOpenHelper extends SQLiteOpenHelper {

        DBOpenHelper(Context context, String dbName) {
            super(context, dbName, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "(key TEXT PRIMARY KEY,value TEXT);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
