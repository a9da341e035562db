/*
 * Reads and writes rows of the adverdata table, and also reads the collect table, through the
 * shared CollectDBHelper. The constructor makes sure that helper exists and keeps it in a static
 * field that every instance shares. Each data method follows the same order: it takes a database
 * from getDataBase with a read or write type, runs its SQL inside a transaction, ends the
 * transaction, then calls closeDataBase with the same type so the helper's reader count or writer
 * flag is restored. Errors are caught inside each method, so reads return the rows gathered before
 * the failure and writes simply return.
 */
package cn.lorvaria.minecraftchina.sqlite;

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
    private final Context context;
    /**
     * Instance handed out by getInstance; the constructor is public, so other instances can exist,
     * but they all share openHelper.
     */
    private static AddDataDao addDataDao = null;
    private static CollectDBHelper openHelper = null;

    /**
     * Only the first construction initialises the helper from its Context; later constructions
     * find openHelper already set and reuse it, whatever Context they pass.
     */
    public AddDataDao(final Context context) {
        this.context = context;
        if (openHelper == null) {
            CollectDBHelper.init(context);
            openHelper = CollectDBHelper.getInstance();
        }
    }

    /**
     * Creates the shared instance on the first call; the Context from that first call is the one
     * kept.
     */
    public static AddDataDao getInstance(final Context context) {
        if (addDataDao == null) {
            addDataDao = new AddDataDao(context);
        }
        return addDataDao;
    }

    /**
     * 按图片地址查询广告数据
     *
     * @param litpic
     * @return
     */
    @SuppressLint("NewApi")
    public List<GGData> getCollectList(String litpic) {
        // Stays empty when no row matches litpic or when the query fails before any row is copied.
        List<GGData> collectList = new ArrayList<>();
        try {
            // ReadDB counts a reader in the helper and waits while a writer holds the flag; the
            // matching closeDataBase with ReadDB must run to release that count.
            SQLiteDatabase db = openHelper.getDataBase(CollectDBHelper.ReadDB);
            db.beginTransaction();
            Cursor cursor = null;
            try {
                // litpic is bound as a parameter and must match exactly; only aid is the primary
                // key, so several rows can share a litpic and all of them are returned.
                cursor = db.rawQuery("select aid, url, litpic, name, token,status from adverdata where litpic=?", new String[]{litpic});
                while (cursor.moveToNext()) {
                    GGData data = new GGData();
                    data.setAid(cursor.getInt(cursor.getColumnIndex("aid")));
                    data.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    data.setLitpic(cursor.getString(cursor.getColumnIndex("litpic")));
                    data.setName(cursor.getString(cursor.getColumnIndex("name")));
                    data.setToken(cursor.getString(cursor.getColumnIndex("token")));
                    data.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    collectList.add(data);
                }
                // Marked successful only after every row is copied; the transaction writes
                // nothing, so commit or rollback leave the table the same.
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

    /**
     * 保存广告数据
     *
     * @param data
     */
    @SuppressLint("NewApi")
    public synchronized void saveAdverData(GGData data, int status) {
        // Synchronized on this DAO, so saves through one instance run one at a time;
        // getDataBase(WritDB) sets the helper's write flag without waiting for readers.
        try {
            SQLiteDatabase db = openHelper.getDataBase(CollectDBHelper.WritDB);
            db.beginTransaction();
            try {
                // The stored status is the status argument, not the status field of data. aid is
                // the table's integer primary key, so inserting an aid that already exists raises
                // a constraint error, a SQLException subclass, which the catch below takes, and
                // the existing row stays as it was.
                db.execSQL("insert into adverdata(aid, url, litpic, name, token,status) values(?,?,?,?,?,?) ",
                        new Object[]{data.getAid(), data.getUrl(), data.getLitpic(), data.getName(), data.getToken(), status});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                // Clears the write flag so waiting readers can proceed, also when the insert
                // throws.
                openHelper.closeDataBase(CollectDBHelper.WritDB, db);
            }
        } catch (SQLException e) {
            e.toString();
        }
    }

    /**
     * The int is joined into the statement, e.g. aid 7 gives delete from adverdata where aid = 7;
     * an aid with no row deletes nothing and raises no error.
     */
    public void delete(int aid) {
        try {
            SQLiteDatabase db = openHelper.getDataBase(CollectDBHelper.WritDB);
            db.beginTransaction();
            try {
                db.execSQL("delete from adverdata where aid = " + aid);
                db.setTransactionSuccessful();
            } finally {
                // The transaction is always ended and the write flag cleared here.
                db.endTransaction();
                openHelper.closeDataBase(CollectDBHelper.WritDB, db);
            }
        } catch (SQLException e) {
            LogUtil.error(e);
        }
    }

    /**
     * 查询收藏数据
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
                // Reads the collect table, not adverdata; because aid is that table's primary key
                // the list has at most one entry, e.g. aid 12 selects only the row where aid=12.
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
