/*
 * Stores, lists, finds and deletes favourites in the collect table through the shared DBHelper.
 * Every method takes a connection with a read or write flag and works inside a transaction. Once
 * the connection is obtained, a finally block closes any cursor, ends the transaction and calls
 * closeDataBase with the same flag. This means the helper's writer flag and reader count are
 * released even when the statement throws. Read errors return the rows gathered so far, a failed
 * save is ignored, and a failed delete is logged.
 */
package cn.lorvaria.minecraftchina.dao;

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
    // 数据库类
    private static DBHelper openHelper;
    /**
     * Process-wide instance from getInstance. The Context from the first call is kept.
     */
    private static CollectDao collectDao;

    public CollectDao(Context context) {
        super();
        this.context = context;
        // This static field is separate from AddDataDao's, but both end up holding the same
        // DBHelper.getInstance() object.
        if (openHelper == null) {
            DBHelper.init(context);
            openHelper = DBHelper.getInstance();
        }
    }

    public static CollectDao getInstance(Context context) {
        if (collectDao == null) {
            collectDao = new CollectDao(context);
        }
        return collectDao;
    }

    /**
     * 获取收藏列表
     */
    @SuppressLint("NewApi")
    public List<CollectData> getCollectList() {
        List<CollectData> tmpList = new ArrayList<CollectData>();
        String sql;

        // With no WHERE or ORDER BY clause, every favourite is returned, in whatever order SQLite
        // yields the rows.
        sql = "select aid, title, shorttitle, desc, pubdate, litpic, arcurl from collect ";
        try {
            SQLiteDatabase mydatabase = openHelper.getDataBase(DBHelper.ReadDB);
            mydatabase.beginTransaction();
            // The cursor starts as null so that the finally block can skip close() if rawQuery
            // itself throws.
            Cursor cursor = null;
            try {
                cursor = mydatabase.rawQuery(sql,
                        new String[0]);
                while (cursor.moveToNext()) {
                    CollectData tmpts = new CollectData();
                    tmpts.setAid(cursor.getInt(cursor.getColumnIndex("aid")));
                    tmpts.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    tmpts.setShortTitle(cursor.getString(cursor.getColumnIndex("shorttitle")));
                    tmpts.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
                    tmpts.setPubdate(cursor.getString(cursor.getColumnIndex("pubdate")));
                    tmpts.setLitpic(cursor.getString(cursor.getColumnIndex("litpic")));
                    tmpts.setArcurl(cursor.getString(cursor.getColumnIndex("arcurl")));
                    tmpList.add(tmpts);
                }
                // Reached only after the whole cursor has been read. An exception midway skips it
                // and goes straight to the finally block.
                mydatabase.setTransactionSuccessful();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                mydatabase.endTransaction();
                openHelper.closeDataBase(DBHelper.ReadDB, mydatabase);
            }
        } catch (Exception ex) {
            // Any exception is discarded, and the rows added before the failure are returned.
            ex.toString();
            return tmpList;
        }

        return tmpList;
    }

    /**
     * 保存收藏数据
     */
    @SuppressLint("NewApi")
    public synchronized void saveCollectData(CollectData mData) {
        // The method is synchronized, so saves through this instance run one at a time.
        SQLiteDatabase mydatabase = null;
        try {
            mydatabase = openHelper.getDataBase(DBHelper.WritDB);

            // This is a plain insert and aid is the primary key. Saving an aid that already exists
            // raises a constraint SQLException, which is caught below, so the original row stays
            // unchanged.
            String insertClsql = "insert into collect(aid, title, shorttitle, desc, pubdate, litpic, arcurl) values(?,?,?,?,?,?,?) ";
            mydatabase.beginTransaction();
            try {
                mydatabase.execSQL(insertClsql, new Object[]{mData.getAid(),
                        mData.getTitle(), mData.getShortTitle(), mData.getDesc(), mData.getPubdate(), mData.getLitpic(),
                        mData.getArcurl()});
                mydatabase.setTransactionSuccessful();
            } finally {
                mydatabase.endTransaction();
                openHelper.closeDataBase(DBHelper.WritDB, mydatabase);
            }
        } catch (SQLException ex) {
            // A failed insert, including a duplicate aid, is ignored and the caller gets no
            // signal.
            ex.toString();
        }
    }

    /**
     * 删除对应的收藏记录
     */
    public void delete(int aId) {
        SQLiteDatabase mydatabase = null;
        try {
            mydatabase = openHelper.getDataBase(DBHelper.WritDB);
            mydatabase.beginTransaction();
            // The finally guarantees endTransaction and closeDataBase; without
            // setTransactionSuccessful the delete is rolled back.
            try {
                // aId is an int concatenated into the SQL. An aid with no row deletes nothing.
                String deleteSql = "delete from collect where aid = " + aId;
                mydatabase.execSQL(deleteSql);
                mydatabase.setTransactionSuccessful();
            } finally {
                mydatabase.endTransaction();
                openHelper.closeDataBase(DBHelper.WritDB, mydatabase);
            }
        } catch (SQLException e) {
            LogUtil.error(e);
        }
    }

    /**
     * 查询collect
     */
    public List<CollectData> queryCollectData(int aid) {
        List<CollectData> tmpList = new ArrayList<CollectData>();
        // Because aid is the primary key, the result has zero or one element, so an empty list
        // means the item is not saved.
        String sql = "select aid, title, shorttitle, desc, pubdate, litpic, arcurl from collect where aid="
                + aid;
        try {
            SQLiteDatabase mydatabase = openHelper.getDataBase(DBHelper.ReadDB);
            mydatabase.beginTransaction();
            Cursor cursor = null;
            try {
                // Empty selection arguments, since the aid is already part of the SQL text.
                cursor = mydatabase.rawQuery(sql, new String[0]);
                while (cursor.moveToNext()) {
                    CollectData tmpts = new CollectData();
                    tmpts.setAid(cursor.getInt(cursor.getColumnIndex("aid")));
                    tmpts.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    tmpts.setShortTitle(cursor.getString(cursor.getColumnIndex("shorttitle")));
                    tmpts.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
                    tmpts.setPubdate(cursor.getString(cursor.getColumnIndex("pubdate")));
                    tmpts.setLitpic(cursor.getString(cursor.getColumnIndex("litpic")));
                    tmpts.setArcurl(cursor.getString(cursor.getColumnIndex("arcurl")));
                    tmpList.add(tmpts);
                }
                mydatabase.setTransactionSuccessful();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                mydatabase.endTransaction();
                openHelper.closeDataBase(DBHelper.ReadDB, mydatabase);
            }
        } catch (Exception ex) {
            ex.toString();
            return tmpList;
        }

        return tmpList;
    }
}
