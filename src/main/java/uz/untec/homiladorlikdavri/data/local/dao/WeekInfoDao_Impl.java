/*
 * Implements WeekInfoDao in Java against Room's runtime classes. Each write runs through
 * CoroutinesRoom.execute inside a transaction on the shared RoomDatabase. The insertion adapter
 * and the two delete statements are built once in the constructor and reused by every call. Both
 * reads turn cursor rows into WeekInfo objects through readWeekInfos. Suspend methods take the
 * Continuation as an explicit last argument, which is how a Kotlin suspend function looks from
 * Java.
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
import kotlinx.coroutines.flow.Flow;

import uz.untec.homiladorlikdavri.data.local.entity.WeekInfo;

/**
 * Room DAO for week_info_table: the week texts, sizes and weights per week number and language.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WeekInfoDao_Impl implements WeekInfoDao {
  // Every statement and query runs against this database, and its transaction calls bracket each
  // write.
  private final RoomDatabase db;

  // Binds one WeekInfo at a time to the INSERT OR REPLACE statement; both the single and the list
  // insert use it.
  private final EntityInsertionAdapter<WeekInfo> insertionAdapter;

  // A SharedSQLiteStatement compiles its SQL once and hands out a statement on acquire, so each
  // acquire below is matched by a release in finally.
  private final SharedSQLiteStatement clearAllStatement;

  private final SharedSQLiteStatement deleteWeekInfoStatement;

  public WeekInfoDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.insertionAdapter = new EntityInsertionAdapter<WeekInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next id to a new row.
        return "INSERT OR REPLACE INTO `week_info_table` (`week_id`,`week_number`,`week_length`,`week_weight`,`week_image`,`week_lang`,`qazo_time`,`week_text`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      // Every WeekInfo field is non-null, so each is bound as it is.
      @Override
      public void bind(SupportSQLiteStatement stmt, WeekInfo value) {
        // Example: a WeekInfo with id 5 makes REPLACE delete the stored row 5 and insert the new
        // one in its place, while id 0 always adds a row.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getWeek());
        stmt.bindString(3, value.getLength());
        stmt.bindString(4, value.getWeight());
        stmt.bindString(5, value.getImageId());
        stmt.bindString(6, value.getLanguage());
        stmt.bindString(7, value.getQuota());
        stmt.bindString(8, value.getText());
      }
    };
    this.clearAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM week_info_table";
        return _query;
      }
    };
    this.deleteWeekInfoStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM week_info_table WHERE week_id = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insertWeekInfo(final WeekInfo info, Continuation<? super Unit> continuation) {
    // The true argument has CoroutinesRoom run the callable on the database's transaction
    // executor, then resume the caller with its result.
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // setTransactionSuccessful is reached only if the insert did not throw; endTransaction in
        // finally commits when it was reached and rolls back when it was not.
        db.beginTransaction();
        try {
          insertionAdapter.insert(info);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertWeekInfos(final List<WeekInfo> infos, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // The whole list goes in under one transaction: if any row throws, no row of the list is
          // kept, and an empty list commits nothing.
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
        // Acquired before the transaction and released only after endTransaction, so the statement
        // is not handed to another call while it still runs.
        final SupportSQLiteStatement _stmt = clearAllStatement.acquire();
        db.beginTransaction();
        try {
          // Removing rows from week_info_table makes Room notify any getWeekInfo flow, which runs
          // its query again and emits an empty list.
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
  public Object deleteWeekInfo(final long id, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = deleteWeekInfoStatement.acquire();
        int _argIndex = 1;
        // The id is bound before the transaction opens; an id with no row deletes nothing and
        // raises no error.
        _stmt.bindLong(_argIndex, id);
        db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
          deleteWeekInfoStatement.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Flow<List<WeekInfo>> getWeekInfo(final int week, final String lang) {
    final String _sql = "SELECT * FROM week_info_table WHERE week_number = ? AND week_lang = ?";
    // The pooled query is acquired with room for two arguments, one for each ? in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, week);
    _argIndex = 2;
    // week_lang = NULL matches no row in SQL, so binding null here makes the flow emit empty
    // lists.
    if (lang == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, lang);
    }
    // The flow runs the query again each time week_info_table changes, so the statement is kept
    // until the callable itself is collected as garbage (finalize).
    return CoroutinesRoom.createFlow(db, false, new String[]{"week_info_table"}, new Callable<List<WeekInfo>>() {
      @Override
      public List<WeekInfo> call() throws Exception {
        // Each re-run opens a new cursor and closes it, while the same bound _statement is reused
        // for every run.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          return readWeekInfos(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object getAllWeekInfo(Continuation<? super List<WeekInfo>> continuation) {
    final String _sql = "SELECT * FROM week_info_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal lets CoroutinesRoom stop the running query when the calling coroutine is
    // cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<WeekInfo>>() {
      @Override
      public List<WeekInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          return readWeekInfos(_cursor);
        } finally {
          _cursor.close();
          // Unlike the flow, this query runs only once, so its statement goes back to the pool
          // right after the read.
          _statement.release();
        }
      }
    }, continuation);
  }

  // Column indexes are looked up by name once, before the loop; a column missing from the cursor
  // throws instead of reading the wrong field.
  private static List<WeekInfo> readWeekInfos(final Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "week_id");
    final int _cursorIndexOfWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "week_number");
    final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "week_length");
    final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "week_weight");
    final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "week_image");
    final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "week_lang");
    final int _cursorIndexOfQuota = CursorUtil.getColumnIndexOrThrow(_cursor, "qazo_time");
    final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "week_text");
    // Sized to the row count so the list does not grow while filling; a cursor with no rows gives
    // an empty list.
    final List<WeekInfo> _result = new ArrayList<WeekInfo>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final long _tmpId = _cursor.getLong(_cursorIndexOfId);
      final int _tmpWeek = _cursor.getInt(_cursorIndexOfWeek);
      final String _tmpLength = _cursor.getString(_cursorIndexOfLength);
      final String _tmpWeight = _cursor.getString(_cursorIndexOfWeight);
      final String _tmpImageId = _cursor.getString(_cursorIndexOfImageId);
      final String _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
      final String _tmpQuota = _cursor.getString(_cursorIndexOfQuota);
      final String _tmpText = _cursor.getString(_cursorIndexOfText);
      _result.add(new WeekInfo(_tmpId,_tmpWeek,_tmpLength,_tmpWeight,_tmpImageId,_tmpLanguage,_tmpQuota,_tmpText));
    }
    return _result;
  }

  // Room asks for this list; it is empty because every column maps to a plain type with no
  // TypeConverter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
