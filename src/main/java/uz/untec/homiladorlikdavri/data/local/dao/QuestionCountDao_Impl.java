/*
 * Keeps a per-question counter in the `question_count` table, with a question id string and an
 * integer count, through Room. insert writes or replaces one row and clearAll empties the table.
 * getCountNew looks up a single count, and loadAll returns every row as a QuestionCount entity.
 * Writes each run in their own transaction on Room's transaction executor, while reads run outside
 * a transaction and can be cancelled along with the calling coroutine.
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

import uz.untec.homiladorlikdavri.data.local.entity.QuestionCount;

@SuppressWarnings({"unchecked", "deprecation"})
public final class QuestionCountDao_Impl implements QuestionCountDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<QuestionCount> insertionAdapter;

  private final SharedSQLiteStatement clearAllStatement;

  public QuestionCountDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.insertionAdapter = new EntityInsertionAdapter<QuestionCount>(__db) {
      @Override
      public String createQuery() {
        // A row that conflicts on a unique or primary key is replaced instead of raising an error,
        // so this insert behaves as an upsert.
        return "INSERT OR REPLACE INTO `question_count` (`questionId`,`questionCount`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuestionCount value) {
        if (value.getQuestionId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getQuestionId());
        }
        // The count is bound without a null check and widened to long for SQLite's integer
        // storage.
        stmt.bindLong(2, value.getQuestionCount());
      }
    };
    this.clearAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM question_count";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final QuestionCount item, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Only commits when setTransactionSuccessful is reached; an exception skips it and
        // endTransaction rolls the insert back.
        db.beginTransaction();
        try {
          insertionAdapter.insert(item);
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
        // The statement is shared across calls; releasing it in finally returns it for reuse even
        // if the delete fails.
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
  public Object getCountNew(String question, Continuation<? super Integer> continuation) {
    // LIMIT 1 yields at most one count even if several rows share a questionId.
    final String _sql = "SELECT questionCount FROM question_count WHERE questionId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null question binds SQL NULL; since `questionId = NULL` is never true in SQL, no row
    // matches and the result is null.
    if (question == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, question);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final Integer _result;
          // A boxed Integer lets both "no row" and "NULL column" come back as null, distinct from
          // a stored 0: an id never inserted returns null, while one saved with count 0 returns 0.
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Releasing in finally returns the pooled query whether or not reading succeeded.
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object loadAll(Continuation<? super List<QuestionCount>> continuation) {
    final String _sql = "SELECT * FROM question_count";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<QuestionCount>>() {
      @Override
      public List<QuestionCount> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "questionId");
          final int _cursorIndexOfQuestionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "questionCount");
          // Presized to the row count; an empty table gives an empty list, never null.
          final List<QuestionCount> _result = new ArrayList<QuestionCount>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final QuestionCount _item;
            final String _tmpQuestionId;
            if (_cursor.isNull(_cursorIndexOfQuestionId)) {
              _tmpQuestionId = null;
            } else {
              _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
            }
            final int _tmpQuestionCount;
            // Read with getInt and no isNull check, matching the plain int that the QuestionCount
            // constructor takes.
            _tmpQuestionCount = _cursor.getInt(_cursorIndexOfQuestionCount);
            _item = new QuestionCount(_tmpQuestionId,_tmpQuestionCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Empty because only string and integer columns are stored, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
