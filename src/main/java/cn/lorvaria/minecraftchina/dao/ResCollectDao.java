/*
 * Stores, lists, finds and deletes collected NewsRaiders entries in the rescollect table. Each
 * method takes a handle from the shared helper and runs one statement in a transaction, marking it
 * successful only after the work is done. In a finally block it then ends the transaction and
 * hands the handle back through closeDataBase. Failures are caught inside each method, so callers
 * see an empty or partial list, or nothing happening, rather than an exception.
 */
package cn.lorvaria.minecraftchina.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.lorvaria.minecraftchina.data.NewsRaiders;
import cn.lorvaria.minecraftchina.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to the rescollect table through a statically shared DBHelper. getDataBase and
 * closeDataBase are called with ReadDB for reads and WritDB for writes; each open is paired with
 * a close using the same flag.
 */
public class ResCollectDao {
	private final Context context;
	/**
	 * Static and shared by every instance, whether made through the public constructor or through
	 * getInstance; only the first construction calls DBHelper.init.
	 */
	private static DBHelper openHelper;
	private static ResCollectDao collectDao;

	public ResCollectDao(Context context) {
		this.context = context;
		if (openHelper == null) {
			DBHelper.init(context);
			openHelper = DBHelper.getInstance();
		}
	}

	/**
	 * Creates the shared instance on first use; because the constructor is also public, other
	 * instances can exist, but they all use the same openHelper.
	 */
	public static ResCollectDao getInstance(Context context) {
		if (collectDao == null) {
			collectDao = new ResCollectDao(context);
		}
		return collectDao;
	}

	@SuppressLint("NewApi")
	public List<NewsRaiders> getCollectList() {

		List<NewsRaiders> newsList = new ArrayList<NewsRaiders>();
		try {

		// Reads every row of rescollect; with no order by clause, SQLite does not guarantee the
		// order of the list.
		SQLiteDatabase db = openHelper.getDataBase(DBHelper.ReadDB);
		db.beginTransaction();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"select aid, title, shorttitle, typename, writer, litpic, downios, pubdate, restype from rescollect ",
					new String[] {});
			while (cursor.moveToNext()) {
				NewsRaiders news = new NewsRaiders();
				news.setAid(cursor.getString(cursor.getColumnIndex("aid")));
				news.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				news.setShortTitle(cursor.getString(cursor.getColumnIndex("shorttitle")));
				news.setTypename(cursor.getString(cursor.getColumnIndex("typename")));
				news.setWriter(cursor.getString(cursor.getColumnIndex("writer")));
				news.setLitpic(cursor.getString(cursor.getColumnIndex("litpic")));
				news.setDownios(cursor.getString(cursor.getColumnIndex("downios")));
				news.setPubdate(cursor.getString(cursor.getColumnIndex("pubdate")));
				news.setRestype(cursor.getInt(cursor.getColumnIndex("restype")));
				newsList.add(news);
			}
			db.setTransactionSuccessful();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
			openHelper.closeDataBase(DBHelper.ReadDB, db);
		}
	} catch (Exception e) {
			// The exception is caught but not logged, and the rows read before the failure are
			// returned.
			e.toString();
		}
		return newsList;
	}

	/**
	 * 将收藏信息插入本地数据库
	 * 
	 * @param news
	 */
	@SuppressLint("NewApi")
	public synchronized void saveCollectData(NewsRaiders news) {
		// Synchronized on this instance, so two saves through it do not overlap. Only SQLException
		// is caught; any other exception, such as one raised by a null news, still ends the
		// transaction and closes the handle before reaching the caller.
		try {
			SQLiteDatabase db = openHelper.getDataBase(DBHelper.WritDB);
			db.beginTransaction();
			try {
			db.execSQL(
					"insert into rescollect(aid, title, shorttitle, typename, writer, litpic, downios, pubdate, restype) "
							+ "values(?,?,?,?,?,?,?,?,?) ",
					new Object[] { news.getAid(), news.getTitle(),
							news.getShortTitle(), news.getTypename(),
							news.getWriter(), news.getLitpic(),
							news.getDownios(), news.getPubdate(),
							news.getRestype() });

			db.setTransactionSuccessful();
			} finally {
			db.endTransaction();
			openHelper.closeDataBase(DBHelper.WritDB, db);
			}
		} catch (SQLException e) {
			e.toString();
		}

	}

	/**
	 * 删除收藏信息
	 * 
	 * @param id
	 */
	public void delete(int id) {

		try {
			SQLiteDatabase db = openHelper.getDataBase(DBHelper.WritDB);
			db.beginTransaction();
			try {
				// id is written into the SQL as a decimal number, so every row whose aid equals it
				// is removed; a delete that matches no row is not an error.
				db.execSQL("delete from rescollect where aid = " + id);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				openHelper.closeDataBase(DBHelper.WritDB, db);
			}
		} catch (SQLException e) {
			LogUtil.error(e);
		}
	}

	/**
	 * 通过ID查询已经被收藏的信息
	 * 
	 * @param id
	 */
	public List<NewsRaiders> queryCollectData(int id) {
		// Returns the rows whose aid equals id, so an empty list means either that id has not been
		// collected or that the query failed.
		List<NewsRaiders> newsList = new ArrayList<NewsRaiders>();
		try {
			SQLiteDatabase db = openHelper.getDataBase(DBHelper.ReadDB);
			db.beginTransaction();
			Cursor cursor = null;
			try {
				cursor = db
						.rawQuery(
								"select aid, title, shorttitle, typename, writer, litpic, downios, pubdate, restype from rescollect where aid="
										+ id, new String[] {});

				while (cursor.moveToNext()) {
					NewsRaiders news = new NewsRaiders();
					news.setAid(cursor.getString(cursor.getColumnIndex("aid")));
					news.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					news.setShortTitle(cursor.getString(cursor
							.getColumnIndex("shorttitle")));
					news.setTypename(cursor.getString(cursor.getColumnIndex("typename")));
					news.setWriter(cursor.getString(cursor.getColumnIndex("writer")));
					news.setLitpic(cursor.getString(cursor.getColumnIndex("litpic")));
					news.setDownios(cursor.getString(cursor.getColumnIndex("downios")));
					news.setPubdate(cursor.getString(cursor.getColumnIndex("pubdate")));
					news.setRestype(cursor.getInt(cursor.getColumnIndex("restype")));
					newsList.add(news);
				}
				db.setTransactionSuccessful();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				db.endTransaction();
				openHelper.closeDataBase(DBHelper.ReadDB, db);
			}
		} catch (Exception e) {
			e.toString();
		}
		
		return newsList;
	}
}
