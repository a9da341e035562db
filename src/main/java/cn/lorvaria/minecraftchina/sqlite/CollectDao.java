/*
 * Stores and reads favourite entries in the collect table through the shared CollectDBHelper,
 * whose static instance is set up by the first constructor call. Each method takes a database from
 * getDataBase as a reader or a writer and runs one statement inside a transaction. Inside finally
 * it ends the transaction and calls closeDataBase with the same type. Errors are caught inside
 * each method: reads then return the rows read so far, and a failed write returns normally after
 * the transaction rolls back.
 */
package cn.lorvaria.minecraftchina.sqlite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.lorvaria.minecraftchina.data.CollectData;
import cn.lorvaria.minecraftchina.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class CollectDao {
    private final Context context;
    /**
     * Shared instance from getInstance; the public constructor can still make more instances, and
     * they all use the same openHelper.
     */
    private static CollectDao collectDao = null;
    private static CollectDBHelper openHelper = null;

    public CollectDao(final Context context) {
        this.context = context;
        if (openHelper == null) {
            CollectDBHelper.init(context);
            openHelper = CollectDBHelper.getInstance();
        }
    }

    /**
     * Created on the first call; the Context of that call is the one used to set up the helper.
     */
    public static CollectDao getInstance(final Context context) {
        if (collectDao == null) {
            collectDao = new CollectDao(context);
        }
        return collectDao;
    }

    @SuppressLint("NewApi")
    public List<CollectData> getCollectList() {
        // Starts empty and stays empty if the table has no rows or the query fails before the
        // first row.
        List<CollectData> collectList = new ArrayList<>();
        try {
            SQLiteDatabase db = openHelper.getDataBase(CollectDBHelper.ReadDB);
            db.beginTransaction();
            Cursor cursor = null;
            try {
                // No WHERE clause, so every collect row is returned; with no ORDER BY the order is
                // whatever SQLite reads.
                cursor = db.rawQuery("select aid, title, shorttitle, desc, pubdate, litpic, arcurl from collect ", new String[]{});
                while (cursor.moveToNext()) {
                    CollectData data = new CollectData();
                    data.setAid(cursor.getInt(cursor.getColumnIndex("aid")));
                    data.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    data.setShortTitle(cursor.getString(cursor.getColumnIndex("shorttitle")));
                    data.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
                    data.setPubdate(cursor.getString(cursor.getColumnIndex("pubdate")));
                    data.setLitpic(cursor.getString(cursor.getColumnIndex("litpic")));
                    data.setArcurl(cursor.getString(cursor.getColumnIndex("arcurl")));
                    collectList.add(data);
                }
                db.setTransactionSuccessful();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.endTransaction();
                // Runs even when a step above throws, so the reader count is always released.
                openHelper.closeDataBase(CollectDBHelper.ReadDB, db);
            }
        } catch (Exception e) {
            e.toString();
        }
        return collectList;
    }

    @SuppressLint("NewApi")
    public synchronized void saveCollectData(CollectData data) {
        // Synchronized on this DAO, so saves through one instance do not overlap; delete is not
        // synchronized and relies only on the helper's write flag.
        try {
            SQLiteDatabase db = openHelper.getDataBase(CollectDBHelper.WritDB);
            db.beginTransaction();
            try {
                // aid is the primary key of collect, so saving an entry whose aid is already
                // stored fails with a constraint error, caught below as SQLException, and nothing
                // is inserted.
                db.execSQL("insert into collect(aid, title, shorttitle, desc, pubdate, litpic, arcurl) values(?,?,?,?,?,?,?) ",
                        new Object[]{data.getAid(), data.getTitle(), data.getShortTitle(), data.getDesc(), data.getPubdate(), data.getLitpic(), data.getArcurl()});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                openHelper.closeDataBase(CollectDBHelper.WritDB, db);
            }
        } catch (SQLException e) {
            e.toString();
        }
    }

    public void delete(int aid) {
        try {
            SQLiteDatabase db = openHelper.getDataBase(CollectDBHelper.WritDB);
            db.beginTransaction();
            try {
                // The int is joined into the statement, e.g. aid 42 gives delete from collect
                // where aid = 42; a missing aid deletes nothing.
                db.execSQL("delete from collect where aid = " + aid);
                db.setTransactionSuccessful();
            } finally {
                // Ends the transaction and clears the write flag even on failure.
                db.endTransaction();
                openHelper.closeDataBase(CollectDBHelper.WritDB, db);
            }
        } catch (SQLException e) {
            LogUtil.error(e);
        }
    }

    /**
     * 查询
     *
     * @param aid
     * @return
     */
    public List<CollectData> queryCollectData(int aid) {
        List<CollectData> collectList = new ArrayList<>();
        try {
            SQLiteDatabase db = openHelper.getDataBase(CollectDBHelper.ReadDB);
            db.beginTransaction();
            Cursor cursor = null;
            try {
                // Returns at most one entry because aid is unique; an empty list means no row with
                // that aid exists or the query failed.
                cursor = db.rawQuery("select aid, title, shorttitle, desc, pubdate, litpic, arcurl from collect where aid=" + aid, new String[]{});
                while (cursor.moveToNext()) {
                    CollectData data = new CollectData();
                    data.setAid(cursor.getInt(cursor.getColumnIndex("aid")));
                    data.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    data.setShortTitle(cursor.getString(cursor.getColumnIndex("shorttitle")));
                    data.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
                    data.setPubdate(cursor.getString(cursor.getColumnIndex("pubdate")));
                    data.setLitpic(cursor.getString(cursor.getColumnIndex("litpic")));
                    data.setArcurl(cursor.getString(cursor.getColumnIndex("arcurl")));
                    collectList.add(data);
                }
                db.setTransactionSuccessful();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.endTransaction();
                openHelper.closeDataBase(CollectDBHelper.ReadDB, db);
            }
        } catch (Exception e) {
            e.toString();
        }
        return collectList;
    }
}
