/*
 * Provides the single SQLiteOpenHelper for the whole app; it creates three tables on first open
 * and hands out connections under a read/write flag scheme. init must run before getInstance, or
 * getInstance returns null, and the DAO constructors call init for this reason. getDataBase makes
 * readers wait while the writer flag is set, then raises a reader count; closeDataBase clears the
 * flag or lowers the count. Each getDataBase call must therefore be paired with closeDataBase
 * using the same flag.
 */
package cn.lorvaria.minecraftchina.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * These flag values select the branch in both getDataBase and closeDataBase. Any other value
     * gets no connection and changes no state.
     */
    public static final int ReadDB = 1, WritDB = 2;
    private static final int VERSION = 1;
    private static final String DBNAME = "minecraftchina.db";
    private static DBHelper helper;

    /**
     * Set when a write connection is handed out and cleared by closeDataBase(WritDB). Readers poll
     * this flag.
     */
    private boolean isLockByExec = false; // 写表单标示
    private int isLockByQuery = 0; // 读表单计数器
    public byte[] getConnKey = new byte[0];
    /**
     * closeDataBase locks a different object from getDataBase. A reader that is polling while it
     * holds getConnKey therefore cannot block a writer from clearing the flag; with one shared
     * lock, that reader would wait forever.
     */
    public byte[] closeConnKey = new byte[0];

    private DBHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    /**
     * Only the first Context is used, and later calls do nothing.
     */
    public static void init(Context context) {
        if (helper == null) {
            helper = new DBHelper(context);
        }
    }

    public static DBHelper getInstance() {
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // All tables use aid as integer primary key, so one row per aid.
        String sql1 = "CREATE TABLE IF NOT EXISTS adverdata (aid integer primary key , url varchar(200), litpic varchar(200), " +
                "name varchar(100), token varchar(100),status integer)";
        sqLiteDatabase.execSQL(sql1);

        String sql2 = "CREATE TABLE IF NOT EXISTS collect (aid integer primary key , title varchar(100), shorttitle varchar(100), " +
                "desc varchar(100), pubdate varchar(100), litpic varchar(100), arcurl varchar(100))";
        sqLiteDatabase.execSQL(sql2);

        String sql3 = "CREATE TABLE IF NOT EXISTS rescollect (aid integer primary key , title varchar(100), shorttitle varchar(100), " +
                "typename varchar(100), writer varchar(100), litpic varchar(200), downios varchar(200), pubdate varchar(100), restype integer)";
        sqLiteDatabase.execSQL(sql3);

    }


    /**
     * onUpgrade is empty and VERSION is 1. Because onCreate runs only when the database file is
     * first created, changes to its table definitions reach only fresh installs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * 获取数据库
     */
    public SQLiteDatabase getDataBase(int RWFlag) {

        SQLiteDatabase result = null;
        synchronized (getConnKey) {
            switch (RWFlag) {
                case ReadDB: // 读数据库
                    // The reader polls every 100 ms until a writer calls closeDataBase. An
                    // interrupt is ignored and polling continues.
                    while (isLockByExec) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ex) {

                        }
                    }

                    isLockByQuery += 1;
                    result = super.getReadableDatabase();

                    break;
                case WritDB: // 写数据库

                    // The writer flag is set without waiting for readers or for another writer.
                    isLockByExec = true;
                    result = super.getWritableDatabase();

                    break;

            }

            getConnKey.notifyAll();
        }
        return result;
    }

    /**
     * 关闭数据库
     */
    public void closeDataBase(int RWFlag, SQLiteDatabase dbl) {
        synchronized (closeConnKey) {
            switch (RWFlag) {
                case ReadDB: // 读数据库
                    // The count taken in getDataBase(ReadDB) is released here. A call made without
                    // a matching get would drive the count below zero.
                    isLockByQuery -= 1;
                    break;
                case WritDB: // 写数据库
                    isLockByExec = false;
                    break;

            }
            closeConnKey.notifyAll();
        }
    }

    /**
     * Synchronized so that two threads cannot close the helper at the same time.
     */
    @Override
    public synchronized void close() {
        super.close();
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
}
