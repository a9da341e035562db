/*
 * Reads tp_terraria_hcb rows into TrlyData objects by type, by a name substring or by id, using
 * the database managed by DBHelper. The private constructor, reached through getInstance,
 * initialises DBHelper once, calls its createDataBase and opens the database for reading. Each
 * query method reopens a readable database into the db field, reads inside a transaction and
 * closes the database after a successful read. None of these methods goes through
 * CollectDBHelper's reader and writer flags.
 */
package cn.lorvaria.minecraftchina.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.lorvaria.minecraftchina.data.TrlyData;
import cn.lorvaria.minecraftchina.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SqliteDao {
    private final Context mContext;
    private static SqliteDao sqliteDao = null;
    /**
     * Static, so it is set up once and shared across the process.
     */
    private static DBHelper openHelper = null;
    /**
     * Overwritten by each query method, so it holds only the database opened most recently.
     */
    private SQLiteDatabase db;

    private SqliteDao(final Context context) { //构造函数
        this.mContext = context;
        if (openHelper == null) {
            DBHelper.init(mContext);
            openHelper = DBHelper.getInstance();
        }
        // An IOException from createDataBase is printed, and construction still goes on to open
        // the database the helper provides.
        try {
            openHelper.createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.db = openHelper.getReadableDatabase();
    }

    public static SqliteDao getInstance(final Context context) { //单例模式
        if (sqliteDao == null) {
            sqliteDao = new SqliteDao(context);
        }
        return sqliteDao;
    }

    /*
     * 按类型获得数据列表
     * @param infoId
     * @return
     */
    public List<TrlyData> getHcbDatas(int infoId) {
        // The previous call closed the database, and getReadableDatabase opens a new one when the
        // old one is closed, so this reopen is needed on every call.
        db = openHelper.getReadableDatabase();
        db.beginTransaction();
        List<TrlyData> trlyDataList = new ArrayList<>();
        try {
            // infoId is joined in as an int, e.g. 3 gives where type = 3 order by id, so rows come
            // back in ascending id.
            Cursor cursor = db.rawQuery("select id, name, icon, type, component, property, remarks, senddate, pubdate, uid, uuid from tp_terraria_hcb where type = " + infoId + " order by id", new String[]{});
            while (cursor.moveToNext()) {
                TrlyData trlyData = new TrlyData();
                trlyData.setId(cursor.getInt(cursor.getColumnIndex("id")));
                trlyData.setName(cursor.getString(cursor.getColumnIndex("name")));
                trlyData.setComponent(cursor.getString(cursor.getColumnIndex("component")));
                trlyData.setProperty(cursor.getString(cursor.getColumnIndex("property")));
                trlyData.setRemarks(cursor.getString(cursor.getColumnIndex("remarks")));
                trlyData.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
                trlyData.setType(cursor.getInt(cursor.getColumnIndex("type")));
                trlyData.setSenddata(cursor.getInt(cursor.getColumnIndex("senddate")));
                trlyData.setPubdata(cursor.getInt(cursor.getColumnIndex("pubdate")));
                trlyData.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
                trlyData.setUuid(cursor.getInt(cursor.getColumnIndex("uuid")));
                trlyDataList.add(trlyData);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();//关闭数据库；
        } catch (Exception e) {
            // After a failure part-way through, the rows already added are still returned.
            LogUtil.error(e);
        }
        return trlyDataList;
    }

    public List<TrlyData> queryNameDatas(String name) {
        db = openHelper.getReadableDatabase();
        db.beginTransaction();
        List<TrlyData> trlyDataList = new ArrayList<>();
        try {
            Cursor cursor = db.rawQuery("select id, name, icon, type, component, property, remarks, senddate, pubdate, uid, uuid from tp_terraria_hcb where name like ? order by id",
                    new String[]{"%" + name + "%"});
            while (cursor.moveToNext()) {
                TrlyData trlyData = new TrlyData();
                trlyData.setId(cursor.getInt(cursor.getColumnIndex("id")));
                trlyData.setName(cursor.getString(cursor.getColumnIndex("name")));
                trlyData.setComponent(cursor.getString(cursor.getColumnIndex("component")));
                trlyData.setProperty(cursor.getString(cursor.getColumnIndex("property")));
                trlyData.setRemarks(cursor.getString(cursor.getColumnIndex("remarks")));
                trlyData.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
                trlyData.setType(cursor.getInt(cursor.getColumnIndex("type")));
                trlyData.setSenddata(cursor.getInt(cursor.getColumnIndex("senddate")));
                trlyData.setPubdata(cursor.getInt(cursor.getColumnIndex("pubdate")));
                trlyData.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
                trlyData.setUuid(cursor.getInt(cursor.getColumnIndex("uuid")));
                trlyDataList.add(trlyData);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();//关闭数据库；
        } catch (Exception e) {
            LogUtil.error(e);
        }
        return trlyDataList;
    }

    /*
     * 通过id获得单个数据内容
     * @param id
     * @return
     */
    public TrlyData getById(int id) {
        db = openHelper.getReadableDatabase();
        db.beginTransaction();
        // Created before the query, so an id with no row returns an object with default field
        // values rather than null.
        TrlyData trlyData = new TrlyData();
        try {
            Cursor cursor = db.rawQuery("select id, name, icon, type, component, property, remarks, senddate, pubdate, uid, uuid from tp_terraria_hcb where id = " + id,
                    new String[]{});
            // Every row writes into the same object, so if several rows shared the id, the last
            // one read would win.
            while (cursor.moveToNext()) {
                trlyData.setId(cursor.getInt(cursor.getColumnIndex("id")));
                trlyData.setName(cursor.getString(cursor.getColumnIndex("name")));
                trlyData.setComponent(cursor.getString(cursor.getColumnIndex("component")));
                trlyData.setProperty(cursor.getString(cursor.getColumnIndex("property")));
                trlyData.setRemarks(cursor.getString(cursor.getColumnIndex("remarks")));
                trlyData.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
                trlyData.setType(cursor.getInt(cursor.getColumnIndex("type")));
                trlyData.setSenddata(cursor.getInt(cursor.getColumnIndex("senddate")));
                trlyData.setPubdata(cursor.getInt(cursor.getColumnIndex("pubdate")));
                trlyData.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
                trlyData.setUuid(cursor.getInt(cursor.getColumnIndex("uuid")));
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();//关闭数据库；
        } catch (Exception e) {
            // On failure the object is returned with whatever fields were set before the error.
            LogUtil.error(e);
        }
        return trlyData;
    }

}
