/*
 * Writes and deletes progress rows keyed by work spec id in the WorkProgress table. Its two DELETE
 * statements are built once in the constructor and reused by each call, while progress data is
 * turned into bytes before it is stored.
 */
package workdb;

/**
 * Implementation for {@link WorkProgressDao}.
 */
@SuppressWarnings("unchecked")
public final class WorkProgressDaoImpl implements WorkProgressDao {
  private final androidx.room.h_2 __db;

  private final b0.a_2<WorkProgress> __insertionAdapterOfWorkProgress;

  private final b0.d_2 __deleteByIdStatement;

  private final b0.d_2 __deleteAllStatement;

  public WorkProgressDaoImpl(androidx.room.h_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfWorkProgress = new b0.a_2<WorkProgress>(__db) {
      @Override
      public String d() {
        return "INSERT OR REPLACE INTO `WorkProgress` (`work_spec_id`,`progress`) VALUES (?,?)";
      }

      @Override
      public void g(e0.f_2 stmt, WorkProgress value) {
        if (value.workSpecId == null) {
          stmt.i(1);
        } else {
          stmt.f(1, value.workSpecId);
        }
        final byte[] _tmp;
        // progress goes through androidx.work.b_2.k first; a null result is written through the
        // null branch rather than as bytes.
        _tmp = androidx.work.b_2.k(value.progress);
        if (_tmp == null) {
          stmt.i(2);
        } else {
          stmt.H(2, _tmp);
        }
      }
    };
    // Built once here and shared by every deleteByWorkSpecId call.
    this.__deleteByIdStatement = new b0.d_2(__db) {
      @Override
      public String d() {
        final String _query = "DELETE from WorkProgress where work_spec_id=?";
        return _query;
      }
    };
    this.__deleteAllStatement = new b0.d_2(__db) {
      @Override
      public String d() {
        // No WHERE clause: every progress row is removed.
        final String _query = "DELETE FROM WorkProgress";
        return _query;
      }
    };
  }

  @Override
  public void deleteByWorkSpecId(String workSpecId) {
    __db.b();
    // Whatever a() returns is handed back to f() in the finally block, so the hand-back happens on
    // success and failure alike.
    final e0.f_2 _stmt = __deleteByIdStatement.a();
    int _argIndex = 1;
    if (workSpecId == null) {
      _stmt.i(_argIndex);
    } else {
      _stmt.f(_argIndex, workSpecId);
    }
    __db.c();
    try {
      _stmt.r();
      __db.r();
    } finally {
      __db.g();
      __deleteByIdStatement.f(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.b();
    final e0.f_2 _stmt = __deleteAllStatement.a();
    __db.c();
    try {
      _stmt.r();
      __db.r();
    } finally {
      __db.g();
      __deleteAllStatement.f(_stmt);
    }
  }

}
