// Stand-in for Room's shared SQL statement (obfuscated name kept): compiles d() on the database on
// acquire, closes it on release.
package b0;

import androidx.room.h_2;

import e0.f_2;

public abstract class d_2 {
    private final h_2 database;

    public d_2(h_2 database) {
        this.database = database;
    }

    public abstract String d();

    public f_2 a() {
        return new f_2(database.getDatabase().compileStatement(d()));
    }

    public void f(f_2 statement) {
        statement.close();
    }
}
