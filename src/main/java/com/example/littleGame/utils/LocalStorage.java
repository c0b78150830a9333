/*
 * Stores string key/value pairs in SQLite. Each user id gets its own table, and each game id gets
 * its own folder under the app's files directory. The constructor records the ids and a weak
 * context reference. init builds a helper whose wrapped context redirects the database path, opens
 * the database and makes sure the user's table exists. Only setItem reopens on demand; the other
 * item methods use the connection that init opened, and each one prints and swallows its
 * exceptions.
 */
package com.example.littleGame.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;

// LocalStorage API的实现使用sqlite数据库实现
public class LocalStorage {
    /**
     * getTableName appends "_" and the user id to this prefix, so user "42" reads and writes table
     * data_42.
     */
    private static String TABLE_NAME = "data";
    private static final int DATABASE_VERSION = 1;
    private static final String TAG = "LittleLocalStorage";
    /**
     * Held weakly so this object does not keep the context alive; init returns false once the
     * reference has been cleared.
     */
    private WeakReference<Context> mContextReference;
    private String userid;
    private String gameId;
    /**
     * One file is shared by every user of a game, and users are kept apart by table.
     */
    private static String DATABASE_NAME = "jsb.sqlite";
    private DBOpenHelper mDatabaseOpenHelper = null;
    private SQLiteDatabase mDatabase = null;

    public LocalStorage(Context context, String gameId, String userid) {
        mContextReference = new WeakReference<Context>(context);
        this.userid = userid;
        this.gameId = gameId;
    }

    /**
     * Only later calls to getDBPath or init see the new context; a database that is already open
     * stays as it is.
     */
    public void setContext(Context c) {
        if (null != mContextReference) {
            mContextReference.clear();
            mContextReference = null;
        }
        mContextReference = new WeakReference<Context>(c);
    }

    private String getTableName() {
        return TABLE_NAME + "_" + userid;
    }

    /**
     * For game id "7" this gives <filesDir>/store/7, and DBOpenHelper puts jsb.sqlite inside it.
     */
    private String getDBPath() {
        return mContextReference.get().getFilesDir().getPath() + "/store" + "/" + this.gameId;
    }

    /**
     * SQLiteOpenHelper finds and opens its file through its context, so overriding the path lookup
     * and both open calls moves the database out of the default folder.
     */
    private class CustomPathDatabaseContext extends ContextWrapper {
        private String mDirPath;

        public CustomPathDatabaseContext(Context base, String dirPath) {
            super(base);
            this.mDirPath = dirPath;
        }

        @Override
        public File getDatabasePath(String name) {//返回 mDirPath/name，目录不存在时先创建
            File dir = new File(mDirPath + File.separator + name);
            // The folder is created first because SQLite does not create missing directories when
            // it opens a file.
            if (!dir.getParentFile().exists()) {
                dir.getParentFile().mkdirs();
            }
            return dir;
        }

        @Override
        public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
            // The mode argument is not used; the file is opened directly at the redirected path.
            return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
        }

        @Override
        public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
                DatabaseErrorHandler errorHandler) {
            return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getAbsolutePath(), factory, errorHandler);
        }
    }

    private class DBOpenHelper extends SQLiteOpenHelper {


        //数据库存放在 getDBPath() 目录下，文件名为 DATABASE_NAME
        DBOpenHelper(Context context) {
            // getDBPath runs here, so the context reference must still be live when the helper is
            // built.
            super(new CustomPathDatabaseContext(context, getDBPath()), DATABASE_NAME, null, DATABASE_VERSION);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // IF NOT EXISTS lets init run this again on a file that already holds other users'
            // tables.
            String sql = "CREATE TABLE IF NOT EXISTS " + getTableName() + "(key TEXT PRIMARY KEY,value TEXT);";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG,
                    "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        }

    }

    /**
     * Returns true only when the context is still there and opening plus table creation both
     * succeed; any exception gives false.
     */
    public boolean init() {

        if (null != mContextReference.get()) {
            try {
                mDatabaseOpenHelper = new DBOpenHelper(mContextReference.get().getApplicationContext());
                mDatabase = mDatabaseOpenHelper.getWritableDatabase();
                // SQLiteOpenHelper calls onCreate only for a brand-new file, so the user's table
                // is created here explicitly.
                mDatabaseOpenHelper.onCreate(mDatabase); // the file may exist for another user only
            } catch (Exception ex) {
                return false;
            }
            return true;
        }

        return false;
    }

    public void destroy() {
        if (null != mDatabase) {
            mDatabase.close();
        }
    }

    /**
     * REPLACE on the primary key deletes any row with the same key and inserts a new one, so the
     * rewritten key also gets a new rowid and moves to the end of getKey's order.
     */
    public void setItem(String key, String value) {
        try {
            String sql = "replace into " + getTableName() + "(key,value)values(?,?)";
            // If init fails again, mDatabase stays null and execSQL throws; the exception is
            // caught and printed, so the write is dropped.
            if (null == mDatabase) {
                init();
            }
            mDatabase.execSQL(sql, new Object[] {
                key, value
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null when the key is absent, when the stored value is null, or on any error,
     * including a database that was never opened.
     */
    public String getItem(String key) {
        String value = null;
        try {
            String sql = "select value from " + getTableName() + " where key=?";
            Cursor c = mDatabase.rawQuery(sql, new String[] {
                key
            });

            // key is the primary key, so at most one row can match; the loop stops at a second row
            // anyway.
            while (c.moveToNext()) {
                if (null != value) {
                    Log.e(TAG, "The key contains more than one value.");
                    break;
                }
                value = c.getString(c.getColumnIndex("value"));
            }

            c.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return value;
    }

    public void removeItem(String key) {
        try {
            // Deleting a key that is not there changes nothing.
            String sql = "delete from " + getTableName() + " where key=?";
            mDatabase.execSQL(sql, new Object[] {
                key
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void clear() {
        try {
            // Rows are removed but the table stays, so later writes need no re-creation.
            String sql = "delete from " + getTableName();
            mDatabase.execSQL(sql);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keys are counted in rowid order: after inserting a, b, c, getKey(1) gives b; after
     * setItem("a", …), getKey(0) gives b and getKey(2) gives a.
     */
    public String getKey(int nIndex) {

        String key = null;
        try {
            String sql = "select key from " + getTableName() + " order by rowid asc";
            Cursor c = mDatabase.rawQuery(sql, null);

            // An index that is negative or at least the row count returns null without walking the
            // cursor.
            if (nIndex < 0 || nIndex >= c.getCount()) {
                c.close();
                return null;
            }

            int index = 0;
            while (c.moveToNext()) {
                if (index == nIndex) {
                    key = c.getString(c.getColumnIndex("key"));
                    break;
                }

                ++index;
            }

            c.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return key;
    }

    /**
     * count(*) always yields one row, which the loop reads once; the result stays 0 if the query
     * fails.
     */
    public int getLength() {
        int len = 0;
        try {
            String sql = "select count(*) as nums from " + getTableName();
            Cursor c = mDatabase.rawQuery(sql, null);

            while (c.moveToNext()) {
                len = c.getInt(c.getColumnIndex("nums"));
                break;
            }

            c.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return len;
    }
}
