// Stand-in for the Room database base class (obfuscated name kept), on android.database.sqlite:
// the main-thread check and the transaction calls the generated DAOs make.
package androidx.room;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

public abstract class h_2 {
    private final SQLiteDatabase database;
    private final boolean allowMainThreadQueries;

    protected h_2(SQLiteDatabase database, boolean allowMainThreadQueries) {
        this.database = database;
        this.allowMainThreadQueries = allowMainThreadQueries;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /** Refuses queries on the main thread unless they were allowed. */
    public void b() {
        if (!allowMainThreadQueries && Looper.getMainLooper().isCurrentThread()) {
            throw new IllegalStateException("Cannot access database on the main thread");
        }
    }

    public void c() {
        database.beginTransaction();
    }

    public void r() {
        database.setTransactionSuccessful();
    }

    public void g() {
        database.endTransaction();
    }
}
