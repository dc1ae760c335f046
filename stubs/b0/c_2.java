// Stand-in for Room's query with bind arguments (obfuscated name kept); d0.c_2 runs it.
package b0;

import android.database.sqlite.SQLiteProgram;

public final class c_2 {
    public final String sql;
    private final Object[] args;

    private c_2(String sql, int argCount) {
        this.sql = sql;
        this.args = new Object[argCount];
    }

    public static c_2 c(String sql, int argCount) {
        return new c_2(sql, argCount);
    }

    public void i(int index) {
        args[index - 1] = null;
    }

    public void f(int index, String value) {
        args[index - 1] = value;
    }

    /** Binds the arguments (null included) to the compiled query. */
    public void bindTo(SQLiteProgram program) {
        for (int index = 1; index <= args.length; index++) {
            if (args[index - 1] == null) {
                program.bindNull(index);
            } else {
                program.bindString(index, (String) args[index - 1]);
            }
        }
    }

    public void g() {
        java.util.Arrays.fill(args, null);
    }
}
