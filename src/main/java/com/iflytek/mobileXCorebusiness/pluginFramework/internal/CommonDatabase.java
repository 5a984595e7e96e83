/*
 * Abstract base that gives subclasses synchronized insert, update, delete and query calls over the
 * tables of one SQLite database, turning each row into a T through the two abstract converters
 * obtainContentValues and obtainDBObject. Every method shares the mDatabase handle and locks on
 * the instance. A subclass must call open before anything else, then createTable with a statement
 * built from the string constants. Failures are logged and returned as fixed values: a count of 0,
 * -1, or a null list or object.
 */
package com.iflytek.mobileXCorebusiness.pluginFramework.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.mobileXCorebusiness.base.utils.LogUtil;

import java.util.ArrayList;

/**
 * 数据库操作类，提供了对同一个数据库的对应一组表实现增删改查的功能。
 * 注意：本应用对数据库有一些约定：
 * 1、必须得有个主键 id
 * 2、对数据库(或者表)的操作，大多使用 synchronized 保证线程安全。（多数情况下，不应该并发的操作数据库）
 * 3、本类将不对传入的参数进行校验，参数校验由调用者操作
 */
public abstract class CommonDatabase<T> {
    private static final String TAG = "CommonDatabase";
    /**
     * Fragments joined in order to build the createTable statement, e.g. SQL_CREATE + name +
     * SQL_LEFT_KUO + COLUMN_ID + SQL_INTEGERID + SQL_SEP + "title" + SQL_TEXT + SQL_RIGHT_KUO;
     * each fragment carries its own spaces, so no separator is needed between them.
     */
    public static final String SQL_CREATE = " CREATE TABLE IF NOT EXISTS ";
    /**
     * Primary key column that the id-based delete, update and queryById match on.
     */
    public static final String COLUMN_ID = "id";
    public static final String SQL_INTEGERID = " INTEGER DEFAULT '1' PRIMARY KEY AUTOINCREMENT ";
    public static final String SQL_TEXT = " TEXT ";
    public static final String SQL_LEFT_KUO = " ( ";
    public static final String SQL_RIGHT_KUO = " ) ";
    public static final String SQL_SEP = " , ";
    protected Context mContext;
    protected String mDatabaseName;
    /**
     * Set by open; the data methods use it without a null check, so open must have succeeded
     * first.
     */
    protected SQLiteDatabase mDatabase;

    public CommonDatabase(Context context, String databaseName) {
        mContext = context;
        mDatabaseName = databaseName;
    }

    /**
     * 打开数据库
     */
    protected synchronized boolean open(Context context) {
        // Reusing the open handle means repeated open calls share one connection.
        if (mDatabase != null && mDatabase.isOpen()) {
            // 避免重复打开
            return true;
        }
        if (context == null) {
            return false;
        }
        try {
            // Creates the database file in the app's private storage when it does not exist yet.
            mDatabase = context.openOrCreateDatabase(mDatabaseName, Context.MODE_PRIVATE, null);
        } catch (Exception e) {
            if (LogUtil.isDebugLogging()) {
                LogUtil.e(TAG, "", e);
            }
            return false;
        }
        return true;
    }

    /**
     * 关闭数据库
     */
    public synchronized void close() {
        // After closing, mDatabase stays non-null but not open, so a later open call reopens it.
        if (mDatabase != null && (mDatabase.isOpen())) {
            mDatabase.close();
        }
    }

    protected synchronized int delete(long id, String tableName) {
        // Builds a literal where clause with no args; for example, id 5 gives "id=5".
        return delete(COLUMN_ID + "=" + id, null, tableName);
    }

    protected synchronized int delete(String whereClause, String[] whereArgs, String tableName) {
        int count = 0;
        try {
            // Returns the number of rows removed. An exception is logged and gives 0, so a failure
            // looks the same as "no match".
            count = mDatabase.delete(tableName, whereClause, whereArgs);
        } catch (Exception e) {
            LogUtil.e(TAG, "", e);
        }
        return count;
    }

    protected synchronized int deleteAll(String tableName) {
        int count = 0;
        try {
            // A null where clause removes every row, and the count of removed rows is returned.
            count = mDatabase.delete(tableName, null, null);
        } catch (Exception e) {
            LogUtil.e(TAG, "", e);
        }

        return count;
    }

    @Override
    protected void finalize() throws Throwable {
        // Closes the connection when the object is collected, in case close was never called.
        close();
        super.finalize();
    }

    protected synchronized boolean createTable(String sql) {
        // Runs only on an open handle. With SQL_CREATE ("IF NOT EXISTS"), repeated calls leave an
        // existing table and its rows untouched.
        if (mDatabase != null && mDatabase.isOpen()) {
            try {
                mDatabase.execSQL(sql);
                return true;
            } catch (Exception e) {
                if (LogUtil.isDebugLogging()) {
                    LogUtil.e(TAG, "", e);
                }
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 插入对象
     */
    protected synchronized long insert(T ob, String tableName) {
        try {
            ContentValues cv = obtainContentValues(ob);
            // SQLiteDatabase.insert returns the new row id, or -1 on error. The shared -1 below
            // therefore covers a null conversion, an insert error and any exception.
            if (cv != null)
                return mDatabase.insert(tableName, null, cv);
        } catch (Exception e) {
            LogUtil.e(TAG, "", e);
        }
        return -1;
    }

    /**
     * 更新对象
     */
    protected synchronized int update(T ob, long id, String tableName) {
        // Same literal "id=N" clause as the id-based delete.
        return update(ob, COLUMN_ID + "=" + id, null, tableName);
    }

    protected synchronized int update(T ob, String where, String[] whereArgs, String tableName) {

        try {
            ContentValues cv = obtainContentValues(ob);
            if (cv != null) {
                // Returns the rows changed: 0 when nothing matches, and -1 (below) for null values
                // or an exception.
                return mDatabase.update(tableName, cv, where, whereArgs);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "", e);
        }

        return -1;
    }

    /**
     * 查询整个表
     */
    protected synchronized ArrayList<T> queryAll(String tableName) {
        try {
            // A null selection matches every row.
            return query(null, null, tableName);
        } catch (Exception e) {
            LogUtil.e(TAG, "", e);
            return null;
        }
    }

    protected synchronized ArrayList<T> query(String selection, String[] selectionArgs,
                                              String tableName) {
        ArrayList<T> array = null;
        Cursor cursor = null;

        try {
            // Null columns fetch all columns, so obtainDBObject can read any of them.
            cursor = mDatabase.query(tableName, null, selection, selectionArgs, null, null, null);
            // moveToFirst is false on an empty result, so array stays null and callers get null
            // rather than an empty list when no row matches.
            if (cursor != null && cursor.moveToFirst()) {
                array = new ArrayList<T>();
                do {
                    // Rows the converter maps to null are skipped, so the list can be shorter than
                    // the cursor count.
                    T tmp = obtainDBObject(cursor);
                    if (tmp != null) {
                        array.add(tmp);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "", e);
        } finally {
            // The cursor is closed in finally on both the success path and the error path.
            if (cursor != null) {
                cursor.close();
            }
        }

        return array;
    }

    /**
     * 查询单条记录
     */
    protected synchronized T queryById(long id, String tableName) {
        T ob = null;
        Cursor cursor = null;

        try {
            // Only the first matching row is converted. The result is null when nothing matches or
            // on an exception.
            cursor = mDatabase.query(tableName, null, COLUMN_ID + "=" + id, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                ob = obtainDBObject(cursor);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ob;
    }

    /**
     * 按排序结果从头开始查询指定条数记录
     *
     * @param tableName 表名
     * @param cnt       条数
     * @param orderBy   按什么排序，不能为空,必须传入合适的列
     */
    protected synchronized ArrayList<T> queryOldestByCnt(String tableName, int cnt, String orderBy) {
        ArrayList<T> array = null;
        Cursor cursor = null;

        try {
            // Loads the whole table sorted by orderBy; the cnt limit is applied in the loop, not
            // in SQL.
            cursor = mDatabase.query(tableName, null, null, null, null, null, orderBy);
            if (cursor != null && cursor.moveToFirst()) {

                array = new ArrayList<T>();
                int index = 0;

                do {
                    T tmp = obtainDBObject(cursor);
                    if (tmp != null) {
                        array.add(tmp);
                        ++index;
                        // Only non-null objects count toward cnt. With cnt 3 and rows A, null, B,
                        // C, D, the result is A, B, C. Because the check comes after the add, a
                        // cnt of 0 or less still returns the first non-null object.
                        if (index >= cnt) {
                            break;
                        }
                    }
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            LogUtil.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return array;
    }

    /**
     * 按排序结果从末尾倒序查询指定条数记录
     *
     * @param tableName 表名
     * @param cnt       条数
     * @param orderBy   对哪列进行排序
     */
    protected synchronized ArrayList<T> queryLatestByCnt(String tableName, int cnt, String orderBy) {
        ArrayList<T> array = null;
        Cursor cursor = null;

        try {
            cursor = mDatabase.query(tableName, null, null, null, null, null, orderBy);
            // Starting from moveToLast and stepping back with moveToPrevious returns rows in
            // reverse orderBy order: with an ascending sort, the last row comes first.
            if (cursor != null && cursor.moveToLast()) {

                array = new ArrayList<T>();
                int index = 0;

                do {
                    T tmp = obtainDBObject(cursor);
                    if (tmp != null) {
                        array.add(tmp);
                        ++index;
                        if (index >= cnt) {
                            break;
                        }
                    }
                } while (cursor.moveToPrevious());

            }
        } catch (Exception e) {
            LogUtil.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return array;
    }

    /**
     * 得到当前总的记录数
     */
    protected synchronized int getTableSize(String tableName) {

        int size = 0;
        Cursor cursor = null;

        try {
            // Counts by querying every row and reading getCount on the cursor.
            cursor = mDatabase.query(tableName, null, null, null, null, null, null);

            // A null cursor is reported as 0 rows.
            if (cursor == null) {
                return size;
            }

            size = cursor.getCount();

        } catch (Exception e) {
            LogUtil.e(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return size;
    }

    /**
     * Maps an object to column values for insert and update; returning null makes those calls
     * return -1 without writing.
     */
    protected abstract ContentValues obtainContentValues(T o);

    /**
     * Builds an object from the cursor's current row; returning null drops that row from query
     * results.
     */
    protected abstract T obtainDBObject(Cursor cursor);

}
