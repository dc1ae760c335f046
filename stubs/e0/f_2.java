// Stand-in for the SQLite statement interface (obfuscated name kept): an android SQLiteStatement.
package e0;

import android.database.sqlite.SQLiteStatement;

public final class f_2 {
    private final SQLiteStatement statement;

    public f_2(SQLiteStatement statement) {
        this.statement = statement;
    }

    public void i(int index) {
        statement.bindNull(index);
    }

    public void f(int index, String value) {
        statement.bindString(index, value);
    }

    public void B(int index, long value) {
        statement.bindLong(index, value);
    }

    public void H(int index, byte[] value) {
        statement.bindBlob(index, value);
    }

    public int r() {
        return statement.executeUpdateDelete();
    }

    public long executeInsert() {
        return statement.executeInsert();
    }

    public void close() {
        statement.close();
    }
}
