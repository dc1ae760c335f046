/*
 * Stores and reads a long per string key in the Preference table, binding both columns by hand and
 * treating SQL NULL and Java null alike.
 */
package workdb;

import android.database.Cursor;

/**
 * Implementation of preferenceDao
 */
@SuppressWarnings("unchecked")
public final class PreferenceDaoImpl implements PreferenceDao {
  private final androidx.room.h_2 __db;

  private final b0.a_2<Preference> __insertionAdapterOfPreference;

  public PreferenceDaoImpl(androidx.room.h_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfPreference = new b0.a_2<Preference>(__db) {
      @Override
      public String d() {
        // OR REPLACE means a row that clashes with a unique key already stored replaces it rather
        // than failing.
        return "INSERT OR REPLACE INTO `Preference` (`key`,`long_value`) VALUES (?,?)";
      }

      @Override
      public void g(e0.f_2 stmt, Preference value) {
        // Null fields go through a separate call from set ones, column by column.
        if (value.key == null) {
          stmt.i(1);
        } else {
          stmt.f(1, value.key);
        }
        if (value.longValue == null) {
          stmt.i(2);
        } else {
          stmt.B(2, value.longValue);
        }
      }
    };
  }

  @Override
  public void insert(Preference preference) {
    __db.b();
    __db.c();
    try {
      __insertionAdapterOfPreference.h(preference);
      __db.r();
    } finally {
      __db.g();
    }
  }

  @Override
  public Long getLongValue(String key) {
    final String _sql = "SELECT long_value FROM Preference where `key`=?";
    final b0.c_2 _statement = b0.c_2.c(_sql, 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.i(_argIndex);
    } else {
      _statement.f(_argIndex, key);
    }
    __db.b();
    final Cursor _cursor = d0.c_2.b(__db, _statement, false, null);
    try {
      final Long _result;
      // No matching row and a stored NULL both return null, so callers cannot tell the two apart;
      // only the first row is read.
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getLong(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing in finally releases the cursor even when reading throws.
      _cursor.close();
      _statement.g();
    }
  }
}
