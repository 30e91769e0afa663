/*
 * Stores and reads hotline contact records in the local SQLite table `hotline` through Room. Each
 * operation is a suspend-style call that takes a Continuation. Writes go through one reusable
 * insertion adapter or one shared delete statement, both built once in the constructor against the
 * same database. Each write runs inside its own transaction. Reads turn every row into a domain
 * Hotline object, not the HotlineLocal entity that writes accept.
 */
package uz.untec.homiladorlikdavri.data.local.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import uz.untec.homiladorlikdavri.data.local.entity.HotlineLocal;
import uz.untec.homiladorlikdavri.domain.dto.users.Hotline;

@SuppressWarnings({"unchecked", "deprecation"})
public final class HotlineDao_Impl implements HotlineDao {
  // The database that every statement, transaction and query in this class runs against, held for
  // the life of the DAO.
  private final RoomDatabase db;

  private final EntityInsertionAdapter<HotlineLocal> insertionAdapter;

  private final SharedSQLiteStatement clearAllStatement;

  public HotlineDao_Impl(RoomDatabase __db) {
    this.db = __db;
    // Compiled once and reused by both insert and insertAll; values are bound by 1-based position
    // matching the VALUES list.
    this.insertionAdapter = new EntityInsertionAdapter<HotlineLocal>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that conflicts on a unique or primary key is deleted and the new
        // one written, so saving the same record twice leaves one row instead of raising an error.
        return "INSERT OR REPLACE INTO `hotline` (`id`,`country`,`discription`,`language`,`telOne`,`telTwo`,`title`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HotlineLocal value) {
        // Each nullable string is bound as SQL NULL rather than passed on, since bindString does
        // not accept null; positions 1 to 7 must keep the order of the column list in the query.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }

        if (value.getCountry() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCountry());
        }

        if (value.getDiscription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDiscription());
        }

        if (value.getLanguage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLanguage());
        }

        if (value.getTelOne() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTelOne());
        }

        if (value.getTelTwo() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTelTwo());
        }

        if (value.getTitle() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTitle());
        }
      }
    };
    // One shared compiled DELETE that repeated clearAll calls reuse instead of preparing it each
    // time.
    this.clearAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM hotline";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final HotlineLocal item, Continuation<? super Unit> continuation) {
    // The true flag runs the callable on Room's transaction executor; the explicit begin/end pair
    // then makes the row either written or, on an exception, rolled back.
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          insertionAdapter.insert(item);
          // Only reaching this line before endTransaction commits; if insert throws, it is skipped
          // and the finally block rolls back.
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertAll(final List<HotlineLocal> infos, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // The whole list goes in one transaction, so a failure partway leaves none of it
          // written; an empty list writes nothing.
          insertionAdapter.insert(infos);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object clearAll(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquired before the transaction and released in finally after it ends, so the shared
        // statement goes back for reuse even when the delete throws.
        final SupportSQLiteStatement _stmt = clearAllStatement.acquire();
        db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
          clearAllStatement.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getAll(Continuation<? super List<Hotline>> continuation) {
    final String _sql = "SELECT * FROM hotline";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Runs outside a transaction (false) and with a cancellation signal, so cancelling the calling
    // coroutine can abort a running query.
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<Hotline>>() {
      @Override
      public List<Hotline> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Looking columns up by name keeps the mapping right whatever order SELECT * returns
          // them in; a missing column throws instead of reading the wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
          final int _cursorIndexOfDiscription = CursorUtil.getColumnIndexOrThrow(_cursor, "discription");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfTelOne = CursorUtil.getColumnIndexOrThrow(_cursor, "telOne");
          final int _cursorIndexOfTelTwo = CursorUtil.getColumnIndexOrThrow(_cursor, "telTwo");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          // Presized to the row count; an empty table yields an empty list, never null.
          final List<Hotline> _result = new ArrayList<Hotline>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpCountry;
            if (_cursor.isNull(_cursorIndexOfCountry)) {
              _tmpCountry = null;
            } else {
              _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            }
            final String _tmpDiscription;
            if (_cursor.isNull(_cursorIndexOfDiscription)) {
              _tmpDiscription = null;
            } else {
              _tmpDiscription = _cursor.getString(_cursorIndexOfDiscription);
            }
            final String _tmpLanguage;
            if (_cursor.isNull(_cursorIndexOfLanguage)) {
              _tmpLanguage = null;
            } else {
              _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            }
            final String _tmpTelOne;
            if (_cursor.isNull(_cursorIndexOfTelOne)) {
              _tmpTelOne = null;
            } else {
              _tmpTelOne = _cursor.getString(_cursorIndexOfTelOne);
            }
            final String _tmpTelTwo;
            if (_cursor.isNull(_cursorIndexOfTelTwo)) {
              _tmpTelTwo = null;
            } else {
              _tmpTelTwo = _cursor.getString(_cursorIndexOfTelTwo);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            // The Hotline constructor takes its arguments in a different order from the columns:
            // country, description, id, language, telOne, telTwo, title. For a row with id "7" and
            // country "UZ", "UZ" is passed first and "7" third; reordering here would silently
            // swap fields.
            _result.add(new Hotline(_tmpCountry,_tmpDiscription,_tmpId,_tmpLanguage,_tmpTelOne,_tmpTelTwo,_tmpTitle));
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the query in finally returns the pooled
          // RoomSQLiteQuery even if mapping a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Empty because every column is a plain string, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
