/*
 * Keeps the accounts that have logged in on this device in one SQLite table, newest first. The
 * order comes from rowid: saveUserInfo deletes an account's old row and inserts a new one in one
 * transaction, so the fresh row normally gets a higher rowid than the rest, and query sorts by
 * rowid descending. db lazily creates the open helper for the application context, and the public
 * methods get the database only through it.
 */
package cn.mividor.gyyxsdk.utils.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import cn.mividor.gyyxsdk.bean.UserInfo;

/**
 * 本机登录过的帐号（SQLite）。最近登录的帐号排在最前。
 */
public class DbHelper {
    private static final String TABLE = "gyyx_user";
    private static DbHelper instance;
    /**
     * Rebuilt by db whenever a different application context is used.
     */
    private OpenHelper openHelper;

    private DbHelper() {
    }

    public static synchronized DbHelper getInstance() {
        if (instance == null) {
            instance = new DbHelper();
        }
        return instance;
    }

    private synchronized SQLiteDatabase db(Context context) {
        Context app = context.getApplicationContext();
        // Contexts are compared by identity, so a new OpenHelper is made only for a different
        // application context.
        if (openHelper == null || openHelper.context != app) {
            openHelper = new OpenHelper(app);
        }
        // Opening the database the first time creates the table through onCreate.
        return openHelper.getWritableDatabase();
    }

    /**
     * 保存登录的帐号，保留它已有的实名状态，并把它记为最近登录
     */
    public void saveUserInfo(Context context, UserInfo userInfo) {
        SQLiteDatabase db = db(context);
        // String.valueOf turns a null account into the text "null", which never matches a stored
        // NULL.
        String[] args = {String.valueOf(userInfo.getAccount())};
        String realNameState = null;
        // The old real-name state is read first because the delete-and-insert below would
        // otherwise lose it.
        Cursor cursor = db.query(TABLE, new String[]{"real_name_state"}, "account = ?", args, null, null, null);
        if (cursor.moveToFirst()) {
            realNameState = cursor.getString(0);
        }
        cursor.close();
        ContentValues values = new ContentValues();
        values.put("account", userInfo.getAccount());
        values.put("mask_user_id", userInfo.getMaskUserId());
        values.put("token", userInfo.getToken());
        values.put("login_type", userInfo.getLoginType());
        // Null for an account not yet stored, so a new account starts with no real-name state.
        values.put("real_name_state", realNameState);
        // Delete and insert share one transaction, so a failure between them cannot drop the
        // account.
        db.beginTransaction();
        try {
            // Removing the old row instead of updating it gives the account a new rowid, which
            // moves it to the top of the list.
            db.delete(TABLE, "account = ?", args);
            db.insert(TABLE, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * @return 最近登录的帐号，没有时为 null
     */
    public UserInfo getLastTimeLoginAccount(Context context) {
        // Limit "1" with rowid descending returns only the most recently saved account.
        List<UserInfo> list = query(context, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public void updateUserRealNameStateWithToken(Context context, String token, String state) {
        ContentValues values = new ContentValues();
        values.put("real_name_state", state);
        // Every row with this token gets the state; a token that matches no row changes nothing.
        db(context).update(TABLE, values, "token = ?", new String[]{String.valueOf(token)});
    }

    public List<UserInfo> getUserInfoList(Context context) {
        return query(context, null);
    }

    private List<UserInfo> query(Context context, String limit) {
        List<UserInfo> list = new ArrayList<>();
        // A null limit returns every row, newest first.
        Cursor cursor = db(context).query(TABLE, new String[]{"account", "mask_user_id", "token", "login_type", "real_name_state"},
                null, null, null, null, "rowid DESC", limit);
        // Column indexes follow the projection order above.
        while (cursor.moveToNext()) {
            UserInfo info = new UserInfo();
            info.setAccount(cursor.getString(0));
            info.setMaskUserId(cursor.getString(1));
            info.setToken(cursor.getString(2));
            info.setLoginType(cursor.getString(3));
            info.setRealNameState(cursor.getString(4));
            list.add(info);
        }
        cursor.close();
        return list;
    }

    private static class OpenHelper extends SQLiteOpenHelper {
        final Context context;

        OpenHelper(Context context) {
            // Schema version 1. onUpgrade is empty, so a higher version would keep the existing
            // table as it is.
            super(context, "gyyx_sdk.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // No key or unique constraint; only saveUserInfo's delete before insert keeps one row
            // per account.
            db.execSQL("CREATE TABLE " + TABLE + " (account TEXT, mask_user_id TEXT, token TEXT, login_type TEXT, real_name_state TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
