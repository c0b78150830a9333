/*
 * Key-value store backed by a SQLite file named jsb.sqlite under the app files directory in
 * store/<gameId>, with one table per user named data_<userid>. A ContextWrapper redirects the open
 * helper's database lookups to that directory and creates it when it is missing. init opens the
 * database and makes sure the current user's table exists. Only setItem re-runs init when no
 * database is open, so the other operations depend on an earlier successful init. Every operation
 * catches its exceptions, prints the stack trace and returns null, 0 or nothing instead of
 * throwing.
 */
package com.calsanex.libs.maxad.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;

public class LocalStorage {
    private static final String TAG = "LittleLocalStorage";
    /**
     * Held weakly; init returns false once it has been cleared.
     */
    private WeakReference<Context> mContextReference;

    private DBOpenHelper mDatabaseOpenHelper = null;
    private SQLiteDatabase mDatabase = null;

    private String userid;
    private String gameId;

    public LocalStorage(Context context, String gameId1, String userid1) {
        this.mContextReference = new WeakReference<>(context);
        this.userid = userid1;
        this.gameId = gameId1;
    }

    public void setContext(Context context){
        if (mContextReference != null) {
            mContextReference.clear();
            mContextReference = null;
        }
        this.mContextReference = new WeakReference<>(context);
    }

    private static final int DATABASE_VERSION = 1;
    private static String DATABASE_NAME = "jsb.sqlite";
    private static String TABLE_NAME = "data";

    /**
     * Example: userid 100000 gives the table name data_100000.
     */
    private String getTableName() {
        return TABLE_NAME + "_" + userid;
    }

    /**
     * Example: gameId 100000 gives <filesDir>/store/100000. It dereferences the weak reference, so
     * the context must still be reachable when called.
     */
    private String getDBPath() {
        return mContextReference.get().getFilesDir().getPath() + "/store/" + gameId;
    }

    private class DBOpenHelper extends SQLiteOpenHelper {

        DBOpenHelper(Context context) {
            // The helper opens its file through this wrapper, whose overrides point
            // getDatabasePath and both openOrCreateDatabase variants at the per-game directory.
            super(new CustomPathDatabaseContext(context, getDBPath()), DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // IF NOT EXISTS lets this run again on an existing file. key is the primary key, so
            // each table holds at most one row per key.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + getTableName() + "(key TEXT PRIMARY KEY,value TEXT);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
        }

    }

    private class CustomPathDatabaseContext extends ContextWrapper {
        private String mDirPath;

        public CustomPathDatabaseContext(Context base, String dirPath) {
            super(base);
            mDirPath = dirPath;
        }

        @Override
        public File getDatabasePath(String name) {
            // Missing parent directories are created before the path is returned, because SQLite
            // does not create directories when it opens a file.
            File result = new File(mDirPath + File.separator + name);
            if (result.getParentFile().exists() == false) {
                result.getParentFile().mkdirs();
            }
            return result;
        }

        @Override
        public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
            // The mode argument is not used; only the redirected path and the factory (plus the
            // error handler in the overload below) are passed on.
            return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
        }

        @Override
        public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
            return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getAbsolutePath(), factory, errorHandler);
        }
    }

    public boolean init() {
        boolean result = true;

        // Returns false when the context has been cleared or when opening or creating the table
        // throws.
        if (mContextReference.get() != null) {
            try {
                mDatabaseOpenHelper = new DBOpenHelper(mContextReference.get().getApplicationContext());
                mDatabase = mDatabaseOpenHelper.getWritableDatabase();
                // SQLiteOpenHelper runs onCreate by itself only when the file is new, so calling
                // it directly is what adds this user's table to a file created earlier.
                mDatabaseOpenHelper.onCreate(mDatabase); // the file may exist for another user only
            } catch (Exception e) {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    public void destroy(){
        if (mDatabase!=null) mDatabase.close();
    }

    public void setItem(String key, String value) {
        try {
            // REPLACE removes any row with the same primary key before inserting, so a key keeps
            // one value and the new row gets a fresh rowid.
            String sql = "replace into " + getTableName() + "(key,value)values(?,?)";

            // Lazily retries opening. If that fails again, mDatabase stays null, the execSQL below
            // throws, and the catch swallows the exception.
            if (null == mDatabase) {
                init();
            }

            mDatabase.execSQL(sql, new Object[]{key, value});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public String getItem(String key) {
        String value = null;
        try {
            String sql = "select value from " + getTableName() + " where key=?";
            Cursor cursor = mDatabase.rawQuery(sql, new String[]{key});

            // The primary key allows at most one matching row; the second-row check only logs and
            // stops. A missing key leaves value null.
            while (cursor.moveToNext()) {
                if (value != null) {
                    Log.e(TAG, "The key contains more than one value.");
                    break;
                }
                value = cursor.getString(cursor.getColumnIndex("value"));
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }


    public void removeItem(String key) {
        try {
            String sql = "delete from " + getTableName() + " where key=?";
            mDatabase.execSQL(sql, new Object[]{key});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void clear() {
        try {
            String sql = "delete from " + getTableName();
            mDatabase.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public String getKey(int nIndex) {
        String retKey = null;
        try {
            // Rows come back in rowid order, which is insertion order except that a replaced key
            // moves to the end. Example: set a, set b, then set a again, and getKey(0) returns b.
            String sql = "select key from " + getTableName() + " order by rowid asc";
            Cursor cursor = mDatabase.rawQuery(sql, null);

            // Negative or out-of-range indexes return null without scanning.
            if ((nIndex < 0) || (nIndex >= cursor.getCount())) {
                cursor.close();
                return null;
            }

            int i = 0;
            while (cursor.moveToNext()) {
                if (i == nIndex) {
                    retKey = cursor.getString(cursor.getColumnIndex("key"));
                    break;
                }

                i++;
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retKey;
    }


    public int getLength() {
        int length = 0;
        try {
            // The count is aliased as nums so it can be read by column name; on any error the
            // length stays 0.
            String sql = "select count(*) as nums from " + getTableName();
            Cursor cursor = mDatabase.rawQuery(sql, null);

            if (cursor.moveToNext()) {
                length = cursor.getInt(cursor.getColumnIndex("nums"));
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return length;
    }
}
