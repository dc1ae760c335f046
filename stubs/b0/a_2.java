// Stand-in for Room's insertion adapter (obfuscated name kept): binds one entity with g() and inserts it.
package b0;

import androidx.room.h_2;

import e0.f_2;

public abstract class a_2<T> extends d_2 {
    public a_2(h_2 database) {
        super(database);
    }

    public abstract void g(f_2 statement, T entity);

    public final void h(T entity) {
        f_2 statement = a();
        try {
            g(statement, entity);
            statement.executeInsert();
        } finally {
            f(statement);
        }
    }
}
