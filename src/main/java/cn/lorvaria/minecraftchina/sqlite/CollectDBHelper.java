/*
 * Owns the minecraftchina.db database, creating its adverdata and collect tables, and puts a
 * simple reader and writer gate in front of it. Callers pass ReadDB or WritDB to getDataBase and
 * must pass the same type to closeDataBase afterwards: a read waits while isLockByExec is set and
 * then raises isLockByQuery, while a write sets isLockByExec at once. One shared instance is made
 * by init and returned by getInstance, which returns null until init has run.
 */
package cn.lorvaria.minecraftchina.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CollectDBHelper extends SQLiteOpenHelper {
    public static final int ReadDB = 1;
    public static final int WritDB = 2;
    private static CollectDBHelper helper = null;
    /**
     * Set by a writer in getDataBase and cleared in closeDataBase; readers poll it.
     */
    private boolean isLockByExec = false;
    /**
     * Number of readers between getDataBase and closeDataBase.
     */
    private int isLockByQuery = 0;
    public byte[] getConnKey = new byte[0];
    public byte[] closeConnKey = new byte[0];

    private static final int VERSION = 1;
    private static final String DBNAME = "minecraftchina.db";

    private CollectDBHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate only when the database file is first created; aid is the
        // primary key of both tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS adverdata (aid integer primary key , url varchar(200), litpic varchar(200), name varchar(100), token varchar(100),status integer)");
        db.execSQL("CREATE TABLE IF NOT EXISTS collect (aid integer primary key , title varchar(100), shorttitle varchar(100), desc varchar(100), pubdate varchar(100), litpic varchar(100), arcurl varchar(100))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * execType ReadDB opens for reading, WritDB for writing; any other value returns null.
     */
    public SQLiteDatabase getDataBase(int execType) {
        synchronized (this.getConnKey) {
            SQLiteDatabase db = null;
            switch (execType) {
                case ReadDB:
                    //等待写操作结束
                    while (this.isLockByExec) {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                        }
                    }
                    this.isLockByQuery += 1;
                    db = super.getReadableDatabase();
                    break;
                case WritDB:
                    this.isLockByExec = true;
                    db = super.getWritableDatabase();
                    break;
                default:
                    break;
            }
            this.getConnKey.notifyAll();
            return db;
        }

    }

    public void closeDataBase(int execType, SQLiteDatabase db) {
        // Uses a different monitor from getDataBase, so a writer can clear isLockByExec while a
        // reader is polling inside getDataBase; with one shared monitor that reader would never
        // see the flag drop.
        synchronized (this.closeConnKey) {
            switch (execType) {
                case ReadDB:
                    this.isLockByQuery -= 1;
                    break;
                case WritDB:
                    this.isLockByExec = false;
                    break;
                default:
                    break;
            }
            this.closeConnKey.notifyAll();
        }
    }

    public static void init(final Context context) {
        if (helper == null) {
            helper = new CollectDBHelper(context);
        }
    }

    public static CollectDBHelper getInstance() {
        return helper;
    }


    @Override
    public synchronized void close() {
        super.close();
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

}
