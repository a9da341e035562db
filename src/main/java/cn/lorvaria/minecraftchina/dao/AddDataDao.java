/*
 * Reads and writes the adverdata table, and also looks up rows in the collect table, through the
 * single shared DBHelper. Each method asks getDataBase for a connection with a read or write flag
 * and runs its statement inside a transaction. It then passes the same flag to closeDataBase,
 * which clears the helper's writer flag or lowers its reader count. Failures are caught here: a
 * query returns whatever rows it had already gathered, possibly none, and a failed save is dropped
 * without notice.
 */
package cn.lorvaria.minecraftchina.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.lorvaria.minecraftchina.data.CollectData;
import cn.lorvaria.minecraftchina.data.GGData;
import cn.lorvaria.minecraftchina.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AddDataDao {
    // 数据库类
    private static DBHelper openHelper;
    private final Context context;
    /**
     * Process-wide instance built by getInstance. The Context from the first call is the one it
     * keeps.
     */
    private static AddDataDao addDataDao;


    public AddDataDao(Context context) {
        super();
        this.context = context;
        // openHelper is static, so DBHelper.init runs only the first time any instance is built.
        // Every instance then shares the DBHelper singleton.
        if (openHelper == null) {
            DBHelper.init(context);
            openHelper = DBHelper.getInstance();
        }
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call,
     * whatever Context is passed.
     */
    public static AddDataDao getInstance(Context context) {
        if (addDataDao == null) {
            addDataDao = new AddDataDao(context);
        }
        return addDataDao;
    }

    /**
     * 按图片地址查询广告数据列表
     */
    @SuppressLint("NewApi")
    public List<GGData> getCollectList(String LitPic) {
        List<GGData> tmpList = new ArrayList<GGData>();
        String sql;

        // litpic is bound as a parameter and must match exactly. aid is the primary key, not
        // litpic, so several rows can match one picture address.
        sql = "select aid, url, litpic, name, token,status from adverdata where litpic=?";
        try {
            // A read connection. getDataBase waits here while a write connection holds the writer
            // flag.
            SQLiteDatabase mydatabase = openHelper.getDataBase(DBHelper.ReadDB);
            mydatabase.beginTransaction();
            Cursor cursor = mydatabase.rawQuery(sql,
                    new String[]{LitPic});
            while (cursor.moveToNext()) {
                GGData tmpts = new GGData();
                tmpts.setAid(cursor.getInt(cursor.getColumnIndex("aid")));
                tmpts.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                tmpts.setLitpic(cursor.getString(cursor.getColumnIndex("litpic")));
                tmpts.setName(cursor.getString(cursor.getColumnIndex("name")));
                tmpts.setToken(cursor.getString(cursor.getColumnIndex("token")));
                tmpts.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                tmpList.add(tmpts);
            }
            cursor.close();
            // The transaction is marked successful only after every row has been read, and then
            // the read count taken in getDataBase is released.
            mydatabase.setTransactionSuccessful();
            mydatabase.endTransaction();
            openHelper.closeDataBase(DBHelper.ReadDB, mydatabase);
        } catch (Exception ex) {
            // The exception is discarded, and the rows added before the failure are returned.
            ex.toString();
            return tmpList;
        }

        return tmpList;
    }

    /**
     * 保存广告数据
     */
    @SuppressLint("NewApi")
    public synchronized void saveAdverData(GGData mData, int status) {
        // The method is synchronized, so saves made through this instance run one at a time.
        SQLiteDatabase mydatabase = null;
        try {
            mydatabase = openHelper.getDataBase(DBHelper.WritDB);

            // With aid as the primary key, "replace" deletes any existing row with the same aid
            // before inserting. Saving aid 7 twice therefore leaves one row holding the second
            // call's values. The status column comes from the parameter, not from mData.
            String insertClsql = "replace into adverdata(aid, url, litpic, name, token,status) values(?,?,?,?,?,?) ";
            mydatabase.beginTransaction();
            mydatabase.execSQL(insertClsql, new Object[]{mData.getAid(),
                    mData.getUrl(), mData.getLitpic(), mData.getName(), mData.getToken(), status});
            mydatabase.setTransactionSuccessful();
            mydatabase.endTransaction();
            openHelper.closeDataBase(DBHelper.WritDB, mydatabase);
        } catch (SQLException ex) {
            // A failed save is ignored, and the caller gets no signal.
            ex.toString();
        }
    }

    /**
     * 删除对应的广告记录
     */
    public void delete(int aId) {
        SQLiteDatabase mydatabase = null;
        try {
            mydatabase = openHelper.getDataBase(DBHelper.WritDB);
            mydatabase.beginTransaction();
            // The nested finally ends the transaction even if execSQL throws. Because
            // setTransactionSuccessful is then skipped, the delete does not persist.
            try {
                // aId is an int, so only digits or a minus sign reach the SQL text. An aid with no
                // row deletes nothing and raises no error.
                String deleteSql = "delete from adverdata where aid = " + aId;
                mydatabase.execSQL(deleteSql);
                mydatabase.setTransactionSuccessful();
            } finally {
                mydatabase.endTransaction();
            }
            openHelper.closeDataBase(DBHelper.WritDB, mydatabase);
        } catch (SQLException e) {
            // Unlike the other methods here, a delete failure is logged rather than discarded.
            LogUtil.error(e);
        }
    }

    /**
     * 查询collect
     */
    public List<CollectData> queryCollectData(int aid) {
        List<CollectData> tmpList = new ArrayList<CollectData>();
        // This reads the collect table, not adverdata. Since aid is collect's primary key, the
        // list holds zero or one element.
        String sql = "select aid, title, shorttitle, desc, pubdate, litpic, arcurl from collect where aid="
                + aid;
        try {
            SQLiteDatabase mydatabase = openHelper.getDataBase(DBHelper.ReadDB);
            mydatabase.beginTransaction();
            // No selection arguments are needed, because the aid is already written into the SQL
            // text.
            Cursor cursor = mydatabase.rawQuery(sql, new String[0]);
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
            cursor.close();
            mydatabase.setTransactionSuccessful();
            mydatabase.endTransaction();
            openHelper.closeDataBase(DBHelper.ReadDB, mydatabase);
        } catch (Exception ex) {
            ex.toString();
            return tmpList;
        }

        return tmpList;
    }
}
