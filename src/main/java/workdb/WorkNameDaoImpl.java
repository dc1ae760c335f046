/*
 * Maps names to work spec ids in the WorkName table: insert adds one pair and getNamesByWorkSpecId
 * lists every name stored for an id.
 */
package workdb;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation for WorkNameDao
 */
@SuppressWarnings("unchecked")
public final class WorkNameDaoImpl implements WorkNameDao {
  private final androidx.room.h_2 __db;

  private final b0.a_2<WorkName> __insertionAdapterOfWorkName;

  public WorkNameDaoImpl(androidx.room.h_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfWorkName = new b0.a_2<WorkName>(__db) {
      @Override
      public String d() {
        // OR IGNORE drops a row that clashes with a unique key already stored, leaving the
        // existing row unchanged, with no error to the caller.
        return "INSERT OR IGNORE INTO `WorkName` (`name`,`work_spec_id`) VALUES (?,?)";
      }

      @Override
      public void g(e0.f_2 stmt, WorkName value) {
        if (value.name == null) {
          stmt.i(1);
        } else {
          stmt.f(1, value.name);
        }
        if (value.workSpecId == null) {
          stmt.i(2);
        } else {
          stmt.f(2, value.workSpecId);
        }
      }
    };
  }

  @Override
  public void insert(WorkName workName) {
    __db.b();
    __db.c();
    try {
      __insertionAdapterOfWorkName.h(workName);
      __db.r();
    } finally {
      __db.g();
    }
  }

  @Override
  public List<String> getNamesByWorkSpecId(String workSpecId) {
    final String _sql = "SELECT name FROM workname WHERE work_spec_id=?";
    final b0.c_2 _statement = b0.c_2.c(_sql, 1);
    int _argIndex = 1;
    if (workSpecId == null) {
      _statement.i(_argIndex);
    } else {
      _statement.f(_argIndex, workSpecId);
    }
    __db.b();
    final Cursor _cursor = d0.c_2.b(__db, _statement, false, null);
    try {
      // Sized from the row count up front; no matches yield an empty list, never null, and row
      // order is unspecified since the query has no ORDER BY.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(_cursor.getString(0));
      }
      return _result;
    } finally {
      // Closed in finally so the cursor is released even if reading a row throws.
      _cursor.close();
      _statement.g();
    }
  }
}
