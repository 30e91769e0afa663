/*
 * Implements AnswerLikeDao on the RoomDatabase it is given: each suspend method wraps its SQL in a
 * Callable and passes it to CoroutinesRoom.execute, which runs it off the caller's thread and
 * resumes the coroutine with the result. insert and delete pass true, so they run as transactions
 * on Room's transaction executor; getLikedAnswers passes false and a cancellation signal, so
 * cancelling the coroutine can stop the query. The insert adapter and the shared delete statement
 * are built once in the constructor and reused on every call.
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

import uz.untec.homiladorlikdavri.data.local.entity.AnswersLike;

/**
 * Room DAO for the answers_like table: the answers this user has liked, by question.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AnswerLikeDao_Impl implements AnswerLikeDao {
  private final RoomDatabase db;

  // Compiled INSERT OR REPLACE statement, prepared once and reused by every insert.
  private final EntityInsertionAdapter<AnswersLike> insertionAdapter;

  // Lets calls reuse one compiled DELETE; acquire and release hand it out, and a caller that
  // arrives while it is in use gets a fresh statement.
  private final SharedSQLiteStatement deleteStatement;

  public AnswerLikeDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.insertionAdapter = new EntityInsertionAdapter<AnswersLike>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `answers_like` (`answerId`,`questionId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AnswersLike value) {
        // Both ids are bound without a null check, in line with the NOT NULL columns of
        // answers_like.
        stmt.bindString(1, value.getAnswerId());
        stmt.bindString(2, value.getQuestionId());
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM answers_like WHERE answerId = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final AnswersLike item, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The insert commits only if setTransactionSuccessful is reached; if the insert throws,
        // endTransaction rolls it back.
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
  public Object delete(final String answerId, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = deleteStatement.acquire();
        int _argIndex = 1;
        // Kotlin callers cannot pass null, but a null here would bind SQL NULL, and since answerId
        // = NULL is never true, nothing would be deleted.
        if (answerId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, answerId);
        }
        db.beginTransaction();
        try {
          // An answerId that is not stored deletes zero rows, which is not an error.
          _stmt.executeUpdateDelete();
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
          // The statement is released only after the transaction ends, so it stays reserved for
          // this call until then.
          deleteStatement.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getLikedAnswers(final String questionId, Continuation<? super List<AnswersLike>> continuation) {
    final String _sql = "SELECT * FROM answers_like WHERE questionId = ?";
    // Takes a pooled query with one argument slot; the release in the finally block returns it to
    // the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (questionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, questionId);
    }
    // Lets cancelling the coroutine interrupt the running SQLite query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<AnswersLike>>() {
      @Override
      public List<AnswersLike> call() throws Exception {
        // false means the cursor is read directly rather than copied into memory first; it is
        // closed in the finally block.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Column indices are looked up by name once, before the loop; a missing column throws
          // IllegalArgumentException.
          final int _cursorIndexOfAnswerId = CursorUtil.getColumnIndexOrThrow(_cursor, "answerId");
          final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "questionId");
          // A questionId with no stored likes yields an empty list, not null.
          final List<AnswersLike> _result = new ArrayList<AnswersLike>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpAnswerId = _cursor.getString(_cursorIndexOfAnswerId);
            final String _tmpQuestionId = _cursor.getString(_cursorIndexOfQuestionId);
            _result.add(new AnswersLike(_tmpAnswerId,_tmpQuestionId));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Reported to the database class through getRequiredTypeConverters; this DAO needs no
  // converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
