// Stand-in for Room's DB utility (obfuscated name kept): runs a query with its bound arguments.
package d0;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.os.CancellationSignal;

import androidx.room.h_2;

public final class c_2 {
    private c_2() {
    }

    /**
     * maybeCopy is ignored; Room may copy the cursor into memory.
     */
    public static Cursor b(h_2 database, b0.c_2 query, boolean maybeCopy, CancellationSignal signal) {
        return database.getDatabase().rawQueryWithFactory((db, driver, editTable, sqlQuery) -> {
            query.bindTo(sqlQuery);
            return new SQLiteCursor(driver, editTable, sqlQuery);
        }, query.sql, null, null, signal);
    }
}
