/*
 * Reads card records from the tp_ls_card table of the database held by DBHelperKP and copies each
 * row into a KaPaiData object. One instance is shared through getInstance. Its constructor sets up
 * the static helper once, asks it to create the database and opens a readable handle. Each query
 * method then fetches a fresh readable database and runs one parameterized select inside a
 * transaction. It copies all twenty-two selected columns into KaPaiData setters, and in a finally
 * block closes the cursor, ends the transaction and closes the database. Query errors are logged
 * rather than thrown, so callers get an empty or partial list, or null, instead of an exception.
 */
package cn.lorvaria.minecraftchina.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.lorvaria.minecraftchina.data.KaPaiData;
import cn.lorvaria.minecraftchina.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class KaPaiDao {

    private final Context context;
    /**
     * Replaced at the start of every query method, so the handle opened in the constructor is only
     * used until the first query.
     */
    private SQLiteDatabase db;
    private static KaPaiDao sqliteDao;
    /**
     * Static and shared by all instances, so DBHelperKP.init runs only on the first construction.
     */
    private static DBHelperKP openHelper;

    private KaPaiDao(Context context) {
        this.context = context;
        if (openHelper == null) {
            // init has to run before getInstance, which is why the two calls stay in this order
            // inside the null check.
            DBHelperKP.init(context);
            openHelper = DBHelperKP.getInstance();
        }

        try {
            // This runs on every construction; an IOException is only printed, and construction
            // still goes on to open the database.
            openHelper.createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }

        db = openHelper.getReadableDatabase();
    }

    /**
     * Creates the single instance on the first call; later calls ignore their context argument and
     * return that same object.
     */
    public static KaPaiDao getInstance(Context context) {
        if (sqliteDao == null) {
            sqliteDao = new KaPaiDao(context);
        }
        return sqliteDao;
    }


    // type: 0 = card type, 1 = profession, 2 = race, 3 = quality
    public List<KaPaiData> getKaPaiDatas(int start, int limit, int type, String text) {
        // A database is fetched on every call because each call closes it at the end.
        db = openHelper.getReadableDatabase();
        // The select runs inside a transaction that is marked successful only after every row has
        // been copied; the finally block ends it either way.
        db.beginTransaction();

        List<KaPaiData> kaPaiList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // type picks which column text must equal, and rows come highest id first. SQLite
            // reads "limit ?,?" as offset then count, so start 20 and limit 10 return the 21st to
            // 30th rows in that order.
            if (type == 0) {
                cursor = db.rawQuery("select id, name, nameen, nametai, type, profession, cardpicthumb, cardpicthumb2, painter, gain, need, race, iscollect, camp, quality, cost, attack, health, durable, source, feature, description from tp_ls_card where type = ? order by id desc limit ?,? ", new String[]{String.valueOf(text), String.valueOf(start), String.valueOf(limit)});
            } else if (type == 1) {
                cursor = db.rawQuery("select id, name, nameen, nametai, type, profession, cardpicthumb, cardpicthumb2, painter, gain, need, race, iscollect, camp, quality, cost, attack, health, durable, source, feature, description from tp_ls_card where profession = ? order by id desc limit ?,? ", new String[]{String.valueOf(text), String.valueOf(start), String.valueOf(limit)});
            } else if (type == 2) {
                cursor = db.rawQuery("select id, name, nameen, nametai, type, profession, cardpicthumb, cardpicthumb2, painter, gain, need, race, iscollect, camp, quality, cost, attack, health, durable, source, feature, description from tp_ls_card where race = ? order by id desc limit ?,? ", new String[]{String.valueOf(text), String.valueOf(start), String.valueOf(limit)});
            } else if (type == 3) {
                cursor = db.rawQuery("select id, name, nameen, nametai, type, profession, cardpicthumb, cardpicthumb2, painter, gain, need, race, iscollect, camp, quality, cost, attack, health, durable, source, feature, description from tp_ls_card where quality = ? order by id desc limit ?,? ", new String[]{String.valueOf(text), String.valueOf(start), String.valueOf(limit)});
            }

            // For a type other than 0 to 3 no query runs and cursor is still null here; the
            // exception this raises is caught below and an empty list is returned.
            while (cursor.moveToNext()) {
                KaPaiData data = new KaPaiData();
                // Column indexes are looked up by name, so this mapping does not depend on the
                // order of the select list; every name read here appears in that list.
                data.setId(cursor.getInt(cursor.getColumnIndex("id")));
                data.setName(cursor.getString(cursor.getColumnIndex("name")));
                data.setNameen(cursor.getString(cursor.getColumnIndex("nameen")));
                data.setNametai(cursor.getString(cursor.getColumnIndex("nametai")));
                data.setType(cursor.getString(cursor.getColumnIndex("type")));
                data.setProfession(cursor.getString(cursor.getColumnIndex("profession")));
                data.setCardpicthumb(cursor.getString(cursor.getColumnIndex("cardpicthumb")));
                data.setCardpicthumb2(cursor.getString(cursor.getColumnIndex("cardpicthumb2")));
                data.setPainter(cursor.getString(cursor.getColumnIndex("painter")));
                data.setGain(cursor.getString(cursor.getColumnIndex("gain")));
                data.setNeed(cursor.getString(cursor.getColumnIndex("need")));
                data.setRace(cursor.getString(cursor.getColumnIndex("race")));
                data.setIscollect(cursor.getString(cursor.getColumnIndex("iscollect")));
                data.setCamp(cursor.getString(cursor.getColumnIndex("camp")));
                data.setQuality(cursor.getString(cursor.getColumnIndex("quality")));
                // cost, attack, health and durable are read as ints; all other fields except id
                // are read as strings.
                data.setCost(cursor.getInt(cursor.getColumnIndex("cost")));
                data.setAttack(cursor.getInt(cursor.getColumnIndex("attack")));
                data.setHealth(cursor.getInt(cursor.getColumnIndex("health")));
                data.setDurable(cursor.getInt(cursor.getColumnIndex("durable")));
                data.setSource(cursor.getString(cursor.getColumnIndex("source")));
                data.setFeature(cursor.getString(cursor.getColumnIndex("feature")));
                data.setDescription(cursor.getString(cursor.getColumnIndex("description")));

                kaPaiList.add(data);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // A failure part way through the rows is logged, and the rows copied so far are still
            // returned.
            LogUtil.error(e);
        } finally {
            // The cursor, the transaction and the database are released on failure too.
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
            db.close();
        }

        return kaPaiList;
    }

    /**
     * Returns every card whose name or nameen contains text, with no ordering or paging. text is
     * wrapped in % wildcards, so "fire" becomes "%fire%", and any % or _ inside text also acts as
     * a wildcard. A null text becomes the pattern "%null%" through Java string concatenation. It
     * follows the same open, transaction and close steps as getKaPaiDatas.
     */
    public List<KaPaiData> getSearchKaPaiDatas(String text) {
        db = openHelper.getReadableDatabase();
        db.beginTransaction();

        List<KaPaiData> kaPaiList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select id, name, nameen, nametai, type, profession, cardpicthumb, cardpicthumb2, painter, gain, need, race, iscollect, camp, quality, cost, attack, health, durable, source, feature, description from tp_ls_card where name like ? or nameen like ? ",new String[]{"%" + text + "%", "%" + text + "%"});

            while (cursor.moveToNext()) {
                KaPaiData data = new KaPaiData();
                data.setId(cursor.getInt(cursor.getColumnIndex("id")));
                data.setName(cursor.getString(cursor.getColumnIndex("name")));
                data.setNameen(cursor.getString(cursor.getColumnIndex("nameen")));
                data.setNametai(cursor.getString(cursor.getColumnIndex("nametai")));
                data.setType(cursor.getString(cursor.getColumnIndex("type")));
                data.setProfession(cursor.getString(cursor.getColumnIndex("profession")));
                data.setCardpicthumb(cursor.getString(cursor.getColumnIndex("cardpicthumb")));
                data.setCardpicthumb2(cursor.getString(cursor.getColumnIndex("cardpicthumb2")));
                data.setPainter(cursor.getString(cursor.getColumnIndex("painter")));
                data.setGain(cursor.getString(cursor.getColumnIndex("gain")));
                data.setNeed(cursor.getString(cursor.getColumnIndex("need")));
                data.setRace(cursor.getString(cursor.getColumnIndex("race")));
                data.setIscollect(cursor.getString(cursor.getColumnIndex("iscollect")));
                data.setCamp(cursor.getString(cursor.getColumnIndex("camp")));
                data.setQuality(cursor.getString(cursor.getColumnIndex("quality")));
                data.setCost(cursor.getInt(cursor.getColumnIndex("cost")));
                data.setAttack(cursor.getInt(cursor.getColumnIndex("attack")));
                data.setHealth(cursor.getInt(cursor.getColumnIndex("health")));
                data.setDurable(cursor.getInt(cursor.getColumnIndex("durable")));
                data.setSource(cursor.getString(cursor.getColumnIndex("source")));
                data.setFeature(cursor.getString(cursor.getColumnIndex("feature")));
                data.setDescription(cursor.getString(cursor.getColumnIndex("description")));

                kaPaiList.add(data);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.error(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
            db.close();
        }

        return kaPaiList;
    }

    /**
     * Looks up one card by id and returns null when no row matches or the query fails; if several
     * rows matched, each pass replaces data, so the last row wins.
     */
    public KaPaiData getByIdKaPaiDatas(int id) {
        db = openHelper.getReadableDatabase();
        db.beginTransaction();

        KaPaiData data = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select id, name, nameen, nametai, type, profession, cardpicthumb, cardpicthumb2, painter, gain, need, race, iscollect, camp, quality, cost, attack, health, durable, source, feature, description from tp_ls_card where id = ? ", new String[]{String.valueOf(id)});

            while (cursor.moveToNext()) {
                data = new KaPaiData();
                data.setId(cursor.getInt(cursor.getColumnIndex("id")));
                data.setName(cursor.getString(cursor.getColumnIndex("name")));
                data.setNameen(cursor.getString(cursor.getColumnIndex("nameen")));
                data.setNametai(cursor.getString(cursor.getColumnIndex("nametai")));
                data.setType(cursor.getString(cursor.getColumnIndex("type")));
                data.setProfession(cursor.getString(cursor.getColumnIndex("profession")));
                data.setCardpicthumb(cursor.getString(cursor.getColumnIndex("cardpicthumb")));
                data.setCardpicthumb2(cursor.getString(cursor.getColumnIndex("cardpicthumb2")));
                data.setPainter(cursor.getString(cursor.getColumnIndex("painter")));
                data.setGain(cursor.getString(cursor.getColumnIndex("gain")));
                data.setNeed(cursor.getString(cursor.getColumnIndex("need")));
                data.setRace(cursor.getString(cursor.getColumnIndex("race")));
                data.setIscollect(cursor.getString(cursor.getColumnIndex("iscollect")));
                data.setCamp(cursor.getString(cursor.getColumnIndex("camp")));
                data.setQuality(cursor.getString(cursor.getColumnIndex("quality")));
                data.setCost(cursor.getInt(cursor.getColumnIndex("cost")));
                data.setAttack(cursor.getInt(cursor.getColumnIndex("attack")));
                data.setHealth(cursor.getInt(cursor.getColumnIndex("health")));
                data.setDurable(cursor.getInt(cursor.getColumnIndex("durable")));
                data.setSource(cursor.getString(cursor.getColumnIndex("source")));
                data.setFeature(cursor.getString(cursor.getColumnIndex("feature")));
                data.setDescription(cursor.getString(cursor.getColumnIndex("description")));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.error(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
            db.close();
        }

        return data;
    }


}
