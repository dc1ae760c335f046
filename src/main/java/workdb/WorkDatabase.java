/*
 * Opens or creates the SQLite database on construction and hands the open writable database to the
 * h_2 base, along with the main-thread flag. The DAO fields are set after the base constructor
 * returns, each given this database.
 */
package workdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The work database: its three tables and their DAOs. */
public class WorkDatabase extends androidx.room.h_2 {
    private final PreferenceDao preferenceDao = new PreferenceDaoImpl(this);
    private final WorkNameDao workNameDao = new WorkNameDaoImpl(this);
    private final WorkProgressDao workProgressDao = new WorkProgressDaoImpl(this);

    /** {@code name} null keeps the database in memory. */
    public WorkDatabase(Context context, String name, boolean allowMainThreadQueries) {
        // Schema version 1. onCreate runs only when the database is first created, so the tables
        // are made once per file.
        super(new SQLiteOpenHelper(context, name, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `Preference` (`key` TEXT NOT NULL, `long_value` INTEGER, PRIMARY KEY(`key`))");
                // The primary key is the pair of name and spec id, so one name may list many spec
                // ids, but the same pair cannot be stored twice.
                db.execSQL("CREATE TABLE IF NOT EXISTS `WorkName` (`name` TEXT NOT NULL, `work_spec_id` TEXT NOT NULL, PRIMARY KEY(`name`, `work_spec_id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `WorkProgress` (`work_spec_id` TEXT NOT NULL, `progress` BLOB NOT NULL, PRIMARY KEY(`work_spec_id`))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase(), allowMainThreadQueries);
    }

    public PreferenceDao preferenceDao() {
        return preferenceDao;
    }

    public WorkNameDao workNameDao() {
        return workNameDao;
    }

    public WorkProgressDao workProgressDao() {
        return workProgressDao;
    }
}
