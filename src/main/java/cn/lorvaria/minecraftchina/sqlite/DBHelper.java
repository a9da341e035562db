package cn.lorvaria.minecraftchina.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Open helper of the item database that ships with the app (assets/terraria_hcb.db, table
 * tp_terraria_hcb); createDataBase copies it into the app's databases folder on first use.
 */
public class DBHelper extends SQLiteOpenHelper {
    public static final String DBNAME = "terraria_hcb.db";
    private static final int VERSION = 1;
    private static DBHelper helper = null;
    private final Context context;

    /**
     * Private: one helper per process, made through init.
     */
    private DBHelper(Context context) {
        super(context, DBNAME, null, VERSION);
        this.context = context;
    }

    /**
     * Later calls are ignored, so the first context passed wins.
     */
    public static void init(Context context) {
        if (helper == null) {
            // The application context is kept so the static helper holds no activity.
            helper = new DBHelper(context.getApplicationContext());
        }
    }

    public static DBHelper getInstance() {
        return helper;
    }

    /**
     * Copies the shipped database unless a copy is already there.
     */
    public void createDataBase() throws IOException {
        File file = context.getDatabasePath(DBNAME);
        // An existing copy is never replaced, so a changed asset takes effect only once the old
        // file is gone.
        if (file.exists()) {
            return;
        }
        // The databases folder need not exist before the first database is opened.
        file.getParentFile().mkdirs();
        InputStream in = context.getAssets().open(DBNAME);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
    }

    /**
     * Empty because the tables come from the copied file. createDataBase must run before the first
     * getReadableDatabase or getWritableDatabase, or SQLite creates an empty file and the copy is
     * then skipped.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Only VERSION 1 exists, so there is nothing to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
